/*
 * Plugs Forge-based implementations into AWCorePlatform: install hands it a menu opener, a chunk
 * loader, and accessors for attributes, entity spawn packets, loaded mods, the config directory,
 * fuel, inventories and tags. Most of these are thin wrappers that forward straight to Forge hooks
 * such as NetworkHooks, ForgeChunkManager, ModList, FMLPaths and ForgeHooks. The inventory
 * accessor looks up a block entity's item-handler capability. It returns the handler itself when
 * it already implements ItemHandlerAccess, and otherwise wraps it in a forwarding record. The tag
 * accessor maps each BiomeTag constant to the matching Forge biome tag.
 */
package net.lanriren.ancientwarfare.core.neoforge;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.Tags;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.world.ForgeChunkManager;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.network.NetworkHooks;
import net.lanriren.ancientwarfare.core.common.inventory.ItemHandlerAccess;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.common.platform.PlatformAttributeAccess;
import net.lanriren.ancientwarfare.core.common.platform.PlatformEntitySpawnPacket;
import net.lanriren.ancientwarfare.core.common.platform.PlatformInventoryAccess;
import net.lanriren.ancientwarfare.core.common.platform.PlatformMenuOpener;
import net.lanriren.ancientwarfare.core.common.platform.PlatformTagAccess;

public final class NeoForgePlatformAdapters {
    private NeoForgePlatformAdapters() {}

    public static void install() {
        AWCorePlatform.setMenuOpener(new MenuOpener());
        // The chunk loader forwards to ForgeChunkManager.forceChunk under the mod id
        // "ancientwarfare", passing the chunk's f_45578_ and f_45579_ fields. The add and block
        // flags pass straight through, so this one lambda both forces and releases chunks
        // depending on add.
        AWCorePlatform.setChunkLoader((level, owner, chunk, add, block) -> ForgeChunkManager.forceChunk(level,
                "ancientwarfare", owner, chunk.f_45578_, chunk.f_45579_, add, block));
        AWCorePlatform.setAttributeAccess(new AttributeAccess());
        AWCorePlatform.setEntitySpawnPacket(new EntitySpawnPacket());
        // A null mod id answers false without calling ModList, so a caller holding an unset id
        // gets "not loaded" instead of an exception.
        AWCorePlatform.setModLoader(id -> id != null && ModList.get().isLoaded(id));
        // The supplier reads FMLPaths.CONFIGDIR each time it is asked, not once when install runs.
        AWCorePlatform.setConfigDirectory(() -> FMLPaths.CONFIGDIR.get());
        // Burn time comes from ForgeHooks.getBurnTime with the recipe type f_44108_, so items
        // whose burn time Forge overrides are reported with that value.
        AWCorePlatform.setFuel(stack -> ForgeHooks.getBurnTime(stack, RecipeType.f_44108_));
        AWCorePlatform.setInventoryAccess(new InventoryAccess());
        AWCorePlatform.setTagAccess(new TagAccess());
    }

    /**
     * Both methods do nothing for a player that is not a ServerPlayer, so a call made with a
     * client-side player is silently ignored.
     */
    private static final class MenuOpener implements PlatformMenuOpener {
        @Override
        public void openMenu(Player player, MenuProvider provider, Consumer<FriendlyByteBuf> data) {
            if (player instanceof ServerPlayer serverPlayer) {
                NetworkHooks.openScreen(serverPlayer, provider, data);
            }
        }

        @Override
        public void openBlockMenu(Player player, MenuProvider provider, BlockPos pos) {
            if (player instanceof ServerPlayer serverPlayer) {
                NetworkHooks.openScreen(serverPlayer, provider, pos);
            }
        }
    }

    private static final class AttributeAccess implements PlatformAttributeAccess {
        @Override
        public Attribute entityReachAttribute() {
            // Read through the registry object on every call instead of being cached.
            return ForgeMod.ENTITY_REACH.get();
        }
    }

    private static final class EntitySpawnPacket implements PlatformEntitySpawnPacket {
        @Override
        public Packet<ClientGamePacketListener> create(Entity entity) {
            return NetworkHooks.getEntitySpawningPacket(entity);
        }
    }

    private static final class InventoryAccess implements PlatformInventoryAccess {
        @Override
        public ItemHandlerAccess find(BlockEntity tile, Direction direction) {
            // resolve() turns the lazy capability into an Optional. An absent handler for this
            // side yields null rather than an empty wrapper, so callers must null-check the
            // result.
            IItemHandler handler = tile.getCapability(ForgeCapabilities.ITEM_HANDLER, direction).resolve().orElse(null);
            if(handler == null) {
                return null;
            }
            // A handler that already implements ItemHandlerAccess is returned as is, which avoids
            // a second layer of forwarding.
            if (handler instanceof ItemHandlerAccess common) {
                return common;
            }
            return new ItemHandlerAdapter(handler);
        }
    }

    /**
     * Forwards every ItemHandlerAccess call unchanged to the Forge handler, so slot indexes,
     * simulate behaviour and returned remainder stacks are exactly the delegate's.
     */
    private record ItemHandlerAdapter(IItemHandler delegate) implements ItemHandlerAccess {
        @Override
        public int getSlots() {
            return this.delegate.getSlots();
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return this.delegate.getStackInSlot(slot);
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            return this.delegate.insertItem(slot, stack, simulate);
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            return this.delegate.extractItem(slot, amount, simulate);
        }

        @Override
        public int getSlotLimit(int slot) {
            return this.delegate.getSlotLimit(slot);
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return this.delegate.isItemValid(slot, stack);
        }
    }

    private static final class TagAccess implements PlatformTagAccess {
        @Override
        public boolean isOre(BlockState state) {
            // Membership in Forge's common ORES block tag is tested through m_204336_, so any
            // block placed in that tag counts as ore.
            return state.m_204336_(Tags.Blocks.ORES);
        }

        @Override
        public boolean isBiome(Holder<Biome> biome, BiomeTag tag) {
            // A switch expression over an enum must cover every constant, so adding a BiomeTag
            // constant stops compilation until it is mapped here. A null tag throws
            // NullPointerException.
            return switch (tag) {
                case MOUNTAIN -> biome.m_203656_(Tags.Biomes.IS_MOUNTAIN);
                case PEAK -> biome.m_203656_(Tags.Biomes.IS_PEAK);
                case SLOPE -> biome.m_203656_(Tags.Biomes.IS_SLOPE);
                case CONIFEROUS -> biome.m_203656_(Tags.Biomes.IS_CONIFEROUS);
                case PLAINS -> biome.m_203656_(Tags.Biomes.IS_PLAINS);
                case DESERT -> biome.m_203656_(Tags.Biomes.IS_DESERT);
                case SWAMP -> biome.m_203656_(Tags.Biomes.IS_SWAMP);
                case SNOWY -> biome.m_203656_(Tags.Biomes.IS_SNOWY);
                case MUSHROOM -> biome.m_203656_(Tags.Biomes.IS_MUSHROOM);
                case WASTELAND -> biome.m_203656_(Tags.Biomes.IS_WASTELAND);
                case DEAD -> biome.m_203656_(Tags.Biomes.IS_DEAD);
                case SPOOKY -> biome.m_203656_(Tags.Biomes.IS_SPOOKY);
                case MAGICAL -> biome.m_203656_(Tags.Biomes.IS_MAGICAL);
            };
        }
    }
}
