/*
 * Defines a crafting recipe tied to one coin metal. It matches a ring of eight coins of that metal
 * around an empty centre and yields a coin stack item holding eight. matches checks every slot in
 * the grid. assemble and m_8043_ both look up the block named "coin_stack_" plus the metal id.
 * m_5874_ and m_5818_ only forward to assemble and matches. The nested serializer builds recipes
 * from JSON (category and metal) and sends the category and then the metal id over the network.
 */
package net.lanriren.ancientwarfare.fabric.crafting;

import com.google.gson.JsonObject;

import java.util.Locale;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.inventory.CraftingContainer;
import net.lanriren.ancientwarfare.core.block.CoinStackBlock;
import net.lanriren.ancientwarfare.core.common.npc.CoinMetal;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.item.CoinItem;

/**
 * Holds no crafting state beyond the metal, so one instance serves every craft of that metal.
 */
public final class FabricCoinStackRecipe extends CustomRecipe {
    /**
     * Set once at construction from the "metal" JSON key or the network string; every ring slot
     * must report this metal.
     */
    private final CoinMetal metal;

    public FabricCoinStackRecipe(ResourceLocation id, CraftingBookCategory category, CoinMetal metal) {
        super(id, category);
        this.metal = metal;
    }

    public boolean matches(CraftingContainer inventory, Level level) {
        // A grid smaller than 3 in either direction cannot hold the ring, so it is rejected before
        // any slot is read.
        if (inventory.m_39347_() < 3 || inventory.m_39346_() < 3) {
            return false;
        }
        for (int y = 0; y < inventory.m_39346_(); y++) {
            for (int x = 0; x < inventory.m_39347_(); x++) {
                // Slots are read row by row: index = x + y * m_39347_, so in a grid 3 wide, x=2,
                // y=1 is slot 5.
                ItemStack stack = inventory.m_8020_(x + y * inventory.m_39347_());
                // Eight coins of this metal around an empty centre in the top-left 3x3; everything else empty
                boolean ringSlot = x < 3 && y < 3 && (x != 1 || y != 1);
                // Trace: (1,1) gives ringSlot false, so the centre falls to the else branch and
                // must be empty; (0,1) gives true and must hold a coin.
                if (ringSlot) {
                    // Both checks must pass: a coin of another metal fails just as a non-coin item
                    // does.
                    if (!AWCoreRegistryAccess.is(stack, AWCoreIds.COIN) || CoinItem.getMetal(stack) != metal) {
                        return false;
                    }
                } else if (!stack.m_41619_()) {
                    return false;
                }
            }
        }
        return true;
    }

    public ItemStack assemble(CraftingContainer inventory, RegistryAccess registryAccess) {
        // If the looked-up block is not a CoinStackBlock, the result falls back to
        // ItemStack.f_41583_ instead of throwing.
        Block block = AWCoreRegistryAccess.block(AWCoreIds.id("coin_stack_" + metal.id()));
        return block instanceof CoinStackBlock pile ? pile.stackItem(8) : ItemStack.f_41583_;
    }

    @Override
    public boolean m_8004_(int width, int height) {
        // Accepts only grids at least 3 by 3, the same bound matches enforces.
        return width >= 3 && height >= 3;
    }

    @Override
    public ItemStack m_8043_(RegistryAccess registryAccess) {
        // Mirrors assemble; if the output changes, both must change together.
        Block block = AWCoreRegistryAccess.block(AWCoreIds.id("coin_stack_" + metal.id()));
        return block instanceof CoinStackBlock pile ? pile.stackItem(8) : ItemStack.f_41583_;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return FabricCoinStackRecipeSerializer.INSTANCE;
    }

    public CoinMetal metal() {
        return metal;
    }

    @Override
    public ItemStack m_5874_(CraftingContainer inventory, RegistryAccess registryAccess) {
        return assemble(inventory, registryAccess);
    }

    public boolean m_5818_(CraftingContainer inventory, Level level) {
        return matches(inventory, level);
    }

    public static final class FabricCoinStackRecipeSerializer implements RecipeSerializer<FabricCoinStackRecipe> {
        /**
         * One shared instance; m_7707_ returns it for every recipe of this type.
         */
        public static final FabricCoinStackRecipeSerializer INSTANCE = new FabricCoinStackRecipeSerializer();

        @Override
        public FabricCoinStackRecipe m_6729_(ResourceLocation id, JsonObject object) {
            // A missing category means "misc". Names are upper-cased with Locale.ROOT so the
            // system locale cannot change the match. An unknown name falls back to MISC
            // instead of failing the load.
            String categoryName = object.has("category") ? object.get("category").getAsString() : "misc";
            CraftingBookCategory category;
            try {
                category = CraftingBookCategory.valueOf(categoryName.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ignored) {
                category = CraftingBookCategory.MISC;
            }
            // Unlike category, metal has no default: without the key, get returns null and
            // getAsString throws, so the recipe fails to load.
            return new FabricCoinStackRecipe(id, category, CoinMetal.byId(object.get("metal").getAsString()));
        }

        @Override
        public FabricCoinStackRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buffer) {
            // Fields must be read in the order m_6178_ writes them, with the same 16-character
            // limit.
            return new FabricCoinStackRecipe(id, buffer.m_130066_(CraftingBookCategory.class), CoinMetal.byId(buffer.m_130136_(16)));
        }

        @Override
        public void m_6178_(FriendlyByteBuf buffer, FabricCoinStackRecipe recipe) {
            // The category comes from the value passed to the CustomRecipe constructor.
            buffer.m_130068_(recipe.category());
            buffer.m_130072_(recipe.metal.id(), 16);
        }
    }
}
