/*
 * Creative-mode editing tool for loot containers that keeps its state on its own stack as a
 * "LootSettings" compound and a "Container" id limited to CONTAINERS. Using it on a block does one
 * of two things. While sneaking on a container, it copies that container's settings onto the
 * stack. Otherwise it validates the stack's settings and writes them into the clicked container,
 * first placing a new container block when the target holds none. Using it in the air opens the
 * editor menu seeded from the same tags plus a list of chest loot tables. Sneak-using it on a
 * non-player mob stores that mob's type and data in the settings.
 */
package net.lanriren.ancientwarfare.core.item;

import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.storage.loot.LootDataType;
import net.minecraft.world.phys.BlockHitResult;
import net.lanriren.ancientwarfare.core.block.AdvancedLootChestBlock;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.menu.LootChestPlacerMenu;
import net.lanriren.ancientwarfare.core.structure.SpecialLootSettings;
import net.lanriren.ancientwarfare.core.tile.StructureContainerBlockEntity;

public class LootChestPlacerItem extends Item {
    /**
     * Container block ids the placer may copy, save or place; an id read from a stack or block
     * that is not listed here falls back to the advanced loot chest.
     */
    public static final List<ResourceLocation> CONTAINERS = List.of(AWCoreIds.ADVANCED_LOOT_CHEST,
            AWCoreIds.LOOT_BASKET, AWCoreIds.URN, AWCoreIds.WOODEN_COFFIN, AWCoreIds.STONE_COFFIN);

    public LootChestPlacerItem() {
        // Limits the placer to a stack size of one.
        super(new Properties().m_41487_(1));
    }

    /**
     * Editing needs both creative-mode abilities and permission level 2; a null player, which a
     * use context can supply, is refused.
     */
    public static boolean canEdit(Player player) {
        return player != null && player.m_150110_().f_35937_ && player.m_20310_(2);
    }

    /**
     * Returns a copy of the stored settings, so changes to the result do not reach the stack until
     * save writes them back; a stack without a tag yields a fresh empty compound.
     */
    public static CompoundTag settings(ItemStack stack) {
        return stack.m_41782_() ? stack.m_41783_().m_128469_("LootSettings").m_6426_() : new CompoundTag();
    }

    /**
     * Falls back to the advanced loot chest when the stack has no tag, the stored id does not
     * parse, or it is not in CONTAINERS, so the result is always a listed id.
     */
    public static ResourceLocation container(ItemStack stack) {
        ResourceLocation result = stack.m_41782_() ? ResourceLocation.m_135820_(stack.m_41783_().m_128461_("Container"))
                : null;
        return result != null && CONTAINERS.contains(result) ? result : AWCoreIds.ADVANCED_LOOT_CHEST;
    }

    /**
     * An unlisted container throws before the stack is touched, and the settings pass through
     * SpecialLootSettings.validate before anything is written, so a throw from validate also
     * leaves both tags unchanged.
     */
    public static void save(ItemStack stack, ResourceLocation container, CompoundTag settings) {
        if (!CONTAINERS.contains(container))
            throw new IllegalArgumentException("container");
        stack.m_41784_().m_128365_("LootSettings", SpecialLootSettings.validate(settings));
        stack.m_41784_().m_128359_("Container", container.toString());
    }

    /**
     * Any other block entity, including null, gives an empty compound.
     */
    public static CompoundTag readContainer(BlockEntity blockEntity) {
        if (blockEntity instanceof ChestBlockEntity chest)
            return AdvancedLootChestBlock.lootSettings(chest);
        if (blockEntity instanceof StructureContainerBlockEntity container)
            return container.lootSettings();
        return new CompoundTag();
    }

    /**
     * Only these two block entity kinds hold settings; readContainer and the apply branch in useOn
     * test the same pair.
     */
    public static boolean isContainer(BlockEntity blockEntity) {
        return blockEntity instanceof ChestBlockEntity || blockEntity instanceof StructureContainerBlockEntity;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        // A refused player gets the action-bar message from the server side only, and the use
        // fails on both sides.
        Player player = context.m_43723_();
        if (!canEdit(player)) {
            if (player != null && !context.m_43725_().f_46443_)
                player.m_5661_(Component.m_237115_("loot_editor.permission"), true);
            return InteractionResult.FAIL;
        }
        Level level = context.m_43725_();
        // All changes happen on the server; the client only reports success.
        if (level.f_46443_)
            return InteractionResult.SUCCESS;
        BlockPos pos = context.m_8083_();
        BlockEntity target = level.m_7702_(pos);
        ItemStack placer = context.m_43722_();
        try {
            // Sneaking on an existing container copies from it instead of writing into it.
            if (isContainer(target) && player.m_6144_()) {
                // The block's registry id becomes the stored container; a block outside CONTAINERS
                // is stored as the advanced loot chest.
                ResourceLocation copiedContainer = BuiltInRegistries.f_256975_.m_7981_(target.m_58900_().m_60734_());
                if (!CONTAINERS.contains(copiedContainer))
                    copiedContainer = AWCoreIds.ADVANCED_LOOT_CHEST;
                CompoundTag settings = readContainer(target);
                // Copied settings are size-checked rather than validated: more than 8192
                // characters of text, or more than 16000 bytes once UTF-8 encoded, throws
                // settings_size, which the catch below reports before anything is stored.
                if (settings.toString().length() > 8192
                        || settings.toString().getBytes(StandardCharsets.UTF_8).length > 16_000)
                    throw new IllegalArgumentException("settings_size");
                // Written directly rather than through save because the container id has already
                // been forced into CONTAINERS above.
                placer.m_41784_().m_128365_("LootSettings", settings);
                placer.m_41784_().m_128359_("Container", copiedContainer.toString());
                player.m_5661_(Component.m_237115_("loot_editor.copied"), true);
                return InteractionResult.CONSUME;
            }

            // Validation runs before any block is placed, so invalid stored settings are reported
            // without leaving a new container behind.
            CompoundTag settings = SpecialLootSettings.validate(settings(placer));
            if (!isContainer(target)) {
                // Sneaking on a non-container block does nothing, so the click can fall through to
                // other handling.
                if (player.m_6144_())
                    return InteractionResult.PASS;
                // Relies on each CONTAINERS id being registered as a BlockItem for this cast to
                // succeed.
                BlockItem item = (BlockItem) AWCoreRegistryAccess.item(container(placer));
                // Placement uses a fresh one-item stack of the container together with the
                // original click, so the placer stack itself is not consumed.
                BlockPlaceContext placeContext = new BlockPlaceContext(level, player, context.m_43724_(),
                        new ItemStack(item),
                        new BlockHitResult(context.m_43720_(), context.m_43719_(),
                                context.m_8083_(), context.m_43721_()));
                // The place context can move the position to the neighbour on the clicked face
                // when the clicked block cannot be replaced, so the position is read back before
                // the new block entity is looked up.
                pos = placeContext.m_8083_();
                // A placement that does not consume an action, such as one into an obstructed
                // spot, fails the use.
                if (!item.m_40576_(placeContext).m_19077_())
                    return InteractionResult.FAIL;
                target = level.m_7702_(pos);
            }
            // Existing and freshly placed containers receive the same validated settings.
            if (target instanceof ChestBlockEntity chest)
                AdvancedLootChestBlock.applyLootSettings(chest, settings);
            else if (target instanceof StructureContainerBlockEntity container)
                container.applyLootSettings(settings);
            player.m_5661_(Component.m_237115_("loot_editor.applied"), true);
        } catch (IllegalArgumentException e) {
            // Errors go to chat rather than the action bar, with the exception message (for
            // example settings_size) as the translation argument.
            player.m_5661_(Component.m_237110_("loot_editor.invalid", e.getMessage()), false);
        }
        // Server-side block uses end with CONSUME whether the settings were applied or an error
        // was reported.
        return InteractionResult.CONSUME;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level world, Player player, InteractionHand hand) {
        // Unpermitted players fail here without the message that useOn sends.
        if (!canEdit(player))
            return InteractionResultHolder.m_19100_(player.m_21120_(hand));
        if (!world.f_46443_) {
            ItemStack placer = player.m_21120_(hand);
            // The provider builds the server-side menu from the stack's current settings and
            // container, and the buffer callback sends the same data to the client.
            AWCorePlatform.openMenu(player, new SimpleMenuProvider((id, inventory, menuPlayer) -> {
                return new LootChestPlacerMenu(id, inventory, hand, settings(placer), container(placer));
            }, Component.m_237115_("item.ancientwarfare.loot_chest_placer")), buffer -> {
                // Fields are written in a fixed order: hand, settings, container id, table count,
                // then table names; the reading side has to consume them in that order.
                buffer.m_130068_(hand);
                buffer.m_130079_(settings(placer));
                buffer.m_130085_(container(placer));
                // Offers at most 64 loot table ids that contain "chest" and are no longer than 128
                // characters. The comparator sorts false before true, so ancientwarfare: ids come
                // first, and each group is alphabetical. For example, ancientwarfare:chests/a
                // precedes minecraft:chests/simple_dungeon.
                List<String> tables = world.m_7654_().m_278653_().m_278706_(LootDataType.f_278413_).stream()
                        .map(ResourceLocation::toString).filter(key -> key.length() <= 128 && key.contains("chest"))
                        .sorted(Comparator.comparing((String key) -> !key.startsWith("ancientwarfare:"))
                                .thenComparing(key -> key))
                        .limit(64).toList();
                buffer.m_130130_(tables.size());
                // Each name is written with a 256-character limit, which is above the
                // 128-character filter.
                tables.forEach(table -> buffer.m_130072_(table, 256));
            });
        }
        // Returns success on the client and consume on the server.
        return InteractionResultHolder.m_19092_(player.m_21120_(hand), world.f_46443_);
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity entity,
            InteractionHand hand) {
        // Only sneaking editors capture mobs; players cannot be captured, and every other case
        // passes to normal interaction.
        if (player.m_6144_() && canEdit(player) && !(entity instanceof Player)) {
            if (!player.m_9236_().f_46443_) {
                // Starts from the stack's current settings, so the other entries are kept and only
                // the spawn entries are replaced.
                CompoundTag settings = settings(stack);
                settings.m_128379_("spawnEntity", true);
                settings.m_128359_("entity", BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_()).toString());
                // The mob's saved data, which excludes its type id, is passed through
                // cleanEntityNbt before it is stored.
                settings.m_128365_("entityNBT", SpecialLootSettings.cleanEntityNbt(entity.m_20240_(new CompoundTag())));
                try {
                    // save validates the whole settings compound again, so a capture that makes it
                    // invalid is reported and the stack keeps its previous settings.
                    save(stack, container(stack), settings);
                    player.m_5661_(Component.m_237115_("loot_editor.captured"), true);
                } catch (IllegalArgumentException e) {
                    player.m_5661_(Component.m_237110_("loot_editor.invalid", e.getMessage()), false);
                }
            }
            return InteractionResult.m_19078_(player.m_9236_().f_46443_);
        }
        return InteractionResult.PASS;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        // Four help lines, one for each use: air, block, copy and mob capture.
        tooltip.add(Component.m_237115_("loot_editor.help.air"));
        tooltip.add(Component.m_237115_("loot_editor.help.block"));
        tooltip.add(Component.m_237115_("loot_editor.help.copy"));
        tooltip.add(Component.m_237115_("loot_editor.help.entity"));
    }
}
