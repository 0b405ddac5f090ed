/*
 * Lets a player pick NPCs they may command and send them group orders, with all state kept in the
 * stack's tag: a mode name, a list of selected UUIDs, a separate combat-group UUID list and a
 * combat-group type string. Interacting with an NPC toggles it in the list that fits the current
 * mode. Sneaking while using either cycles the mode. Otherwise, using on a block or in the air
 * runs the current mode's order against the stored UUIDs. The move, attack, clear, dismount and
 * mount orders look each UUID up on the server level, act on those found and permitted, and write
 * back only the found and permitted ones, so stale entries fall out. Public static helpers let
 * other code test the mode, test membership, issue attack or mount orders and clear selections.
 */
package net.lanriren.ancientwarfare.core.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.lanriren.ancientwarfare.core.AncientWarfareCore;
import net.lanriren.ancientwarfare.core.common.npc.NpcEquipmentResolver;
import net.lanriren.ancientwarfare.core.common.npc.NpcProfessionTool;
import net.lanriren.ancientwarfare.core.compat.IceAndFireDragonCompat;
import net.lanriren.ancientwarfare.core.compat.IceAndFireHippocampusCompat;
import net.lanriren.ancientwarfare.core.compat.IceAndFireHippogryphCompat;
import net.lanriren.ancientwarfare.core.entity.CombatNpcEntity;
import net.lanriren.ancientwarfare.core.entity.DragonRiderController;
import net.lanriren.ancientwarfare.core.entity.HippocampusRiderController;
import net.lanriren.ancientwarfare.core.entity.HippogryphRiderController;
import net.lanriren.ancientwarfare.core.entity.ModernSoldierNpcEntity;
import net.lanriren.ancientwarfare.core.entity.PlayerOwnedNpcEntity;

/**
 * Also works as a weapon: the constructor sets stack size, durability and main-hand modifiers from
 * the tier, and npcToolRole reports ToolRole.COMMANDER through NpcProfessionTool.
 */
public class CommandBatonItem extends Item implements NpcProfessionTool {
    /**
     * Selected and combat-group UUIDs live under separate keys, so switching between COMBAT_GROUP
     * and the other modes keeps both sets intact.
     */
    private static final String SELECTED_NPCS_TAG = "SelectedNpcs";
    private static final String COMBAT_GROUP_NPCS_TAG = "CombatGroupNpcs";
    private static final String COMBAT_GROUP_TYPE_TAG = "CombatGroupType";
    private static final String MODE_TAG = "Mode";
    /**
     * The cap applies to each list on its own, so one stack can hold up to 16 selected UUIDs plus
     * 16 combat-group UUIDs.
     */
    private static final int MAX_SELECTED = 16;

    private final Tier tier;
    /**
     * Built once per item instance and shared by every stack of it; m_7167_ returns it only for
     * MAINHAND.
     */
    private final Multimap<Attribute, AttributeModifier> defaultModifiers;

    public CommandBatonItem(Tier tier) {
        super(new Properties()
                .m_41487_(1)
                .m_41503_(tier.m_6609_()));
        this.tier = tier;

        ImmutableMultimap.Builder<Attribute, AttributeModifier> builder = ImmutableMultimap.builder();
        // Value is 4.0 plus the tier's m_6631_ result, for example a tier returning 2.0 gives 6.0;
        // the second modifier below is a fixed -2.3, and both use ADDITION.
        builder.put(Attributes.f_22281_, new AttributeModifier(f_41374_, "Weapon modifier", 4.0D + tier.m_6631_(), AttributeModifier.Operation.ADDITION));
        builder.put(Attributes.f_22283_, new AttributeModifier(f_41375_, "Weapon modifier", -2.3D, AttributeModifier.Operation.ADDITION));
        defaultModifiers = builder.build();
    }

    @Override
    public ToolRole npcToolRole() {
        return ToolRole.COMMANDER;
    }

    /**
     * Delegates to the tier, so every baton of one tier reports the same value.
     */
    @Override
    public int m_6473_() {
        return tier.m_6601_();
    }

    /**
     * A repair candidate is accepted if it matches the tier's m_6282_ ingredient, or otherwise if
     * the superclass accepts it.
     */
    @Override
    public boolean m_6832_(ItemStack stack, ItemStack repairCandidate) {
        return tier.m_6282_().test(repairCandidate) || super.m_6832_(stack, repairCandidate);
    }

    /**
     * Each hit calls m_41622_ with 1 on the attacker; the callback passes MAINHAND to m_21166_.
     */
    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        stack.m_41622_(1, attacker, entity -> entity.m_21166_(EquipmentSlot.MAINHAND));
        return true;
    }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? defaultModifiers : super.m_7167_(slot);
    }

    /**
     * Returns SUCCESS straight away when the level's f_46443_ flag is set, so selection and mount
     * changes to the tag are made only where that flag is false.
     */
    @Override
    public InteractionResult m_6880_(ItemStack stack, net.minecraft.world.entity.player.Player player, LivingEntity target, InteractionHand hand) {
        if (player.m_9236_().f_46443_) {
            return InteractionResult.SUCCESS;
        }

        BatonMode mode = getMode(stack);
        // A commandable NPC is always toggled whatever the mode, so clicking one of your own NPCs
        // in MOUNT mode selects it instead of using it as a mount.
        if (target instanceof PlayerOwnedNpcEntity npc && npc.hasCommandPermission(player)) {
            toggleNpcSelection(stack, player, npc);
            return InteractionResult.SUCCESS;
        }
        // Only other targets reach this branch, and only MOUNT mode acts on them; in any other
        // mode a non-commandable entity gives PASS.
        if (mode == BatonMode.MOUNT && target != player) {
            int commanded = issueMountCommand((ServerLevel) player.m_9236_(), player, stack, target);
            player.m_5661_(Component.m_237110_("guistrings.npc.baton.mount_command", commanded), true);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    /**
     * In COMBAT_GROUP mode the combat-group list is edited instead. In ATTACK mode, NPCs failing
     * canReceiveAttackCommand are refused before the list is read. In DISMOUNT mode, NPCs failing
     * isMountedNpc are refused the same way. In both cases an NPC already in the list stays in it.
     */
    public static void toggleNpcSelection(ItemStack stack, Player player, PlayerOwnedNpcEntity npc) {
        if (getMode(stack) == BatonMode.COMBAT_GROUP) {
            toggleCombatGroupSelection(stack, player, npc);
            return;
        }
        if (getMode(stack) == BatonMode.ATTACK && !npc.canReceiveAttackCommand()) {
            player.m_5661_(Component.m_237115_("guistrings.npc.baton.attack_selection_invalid"), true);
            return;
        }
        if (getMode(stack) == BatonMode.DISMOUNT && !isMountedNpc(npc)) {
            player.m_5661_(Component.m_237115_("guistrings.npc.baton.dismount_invalid"), true);
            return;
        }
        UUID npcId = npc.m_20148_();
        List<UUID> selected = getSelectedNpcs(stack);
        // remove returns true when the UUID was present, so a second click deselects; a new UUID
        // is added only while fewer than 16 are held. The list is written back on every path, even
        // when it is full and unchanged.
        if (selected.remove(npcId)) {
            player.m_5661_(Component.m_237110_("guistrings.npc.baton.deselected", npc.m_5446_()), true);
        } else if (selected.size() < MAX_SELECTED) {
            selected.add(npcId);
            player.m_5661_(Component.m_237110_("guistrings.npc.baton.selected", npc.m_5446_()), true);
        } else {
            player.m_5661_(Component.m_237115_("guistrings.npc.baton.selection_full"), true);
        }
        setSelectedNpcs(stack, selected);
    }

    /**
     * Keeps the combat group to one type string. The NPC must pass isCombatGroupEligible, and its
     * type from combatGroupType must match the group's stored type or, failing that, the type of
     * the first member still found.
     */
    private static void toggleCombatGroupSelection(ItemStack stack, Player player, PlayerOwnedNpcEntity npc) {
        if (!npc.isCombatGroupEligible()) {
            player.m_5661_(Component.m_237115_("guistrings.npc.baton.combat_group_invalid"), true);
            return;
        }
        UUID npcId = npc.m_20148_();
        List<UUID> selected = getCombatGroupNpcs(stack);
        // After a removal, refreshCombatGroupType clears the stored type once the list is empty,
        // so the next NPC added starts a fresh group of any type.
        if (selected.remove(npcId)) {
            player.m_5661_(Component.m_237110_("guistrings.npc.baton.combat_group_removed", npc.m_5446_()), true);
            refreshCombatGroupType(stack, player, selected);
        } else if (selected.size() < MAX_SELECTED) {
            String selectedType = getCombatGroupType(stack);
            // The fallback only runs when the player's level is a ServerLevel; members not found
            // there are skipped, and if none is found selectedType stays null.
            if (selectedType == null || selectedType.isBlank()) {
                // Fall back to the type of the first member still loaded on the server
                selectedType = selected.stream()
                        .map(id -> player.m_9236_() instanceof ServerLevel level ? level.m_8791_(id) : null)
                        .filter(PlayerOwnedNpcEntity.class::isInstance)
                        .map(PlayerOwnedNpcEntity.class::cast)
                        .map(CommandBatonItem::combatGroupType)
                        .findFirst()
                        .orElse(null);
            }
            String npcType = combatGroupType(npc);
            // A null selectedType accepts any NPC. Example: a group typed "archer" and a clicked
            // NPC classed as "cavalry" gives the mismatch message, and neither the list nor the
            // type changes.
            if (selectedType != null && !selectedType.equals(npcType)) {
                player.m_5661_(Component.m_237110_("guistrings.npc.baton.combat_group_type_mismatch",
                        Component.m_237115_(combatGroupTypeTranslationKey(selectedType)),
                        Component.m_237115_(combatGroupTypeTranslationKey(npcType))), true);
                return;
            }
            // Writing the NPC's type on every accepted add is what seeds the type when the first
            // member joins.
            setCombatGroupType(stack, npcType);
            selected.add(npcId);
            player.m_5661_(Component.m_237110_("guistrings.npc.baton.combat_group_added", npc.m_5446_()), true);
        } else {
            player.m_5661_(Component.m_237115_("guistrings.npc.baton.selection_full"), true);
        }
        setUuidList(stack, COMBAT_GROUP_NPCS_TAG, selected);
    }

    /**
     * Checks run in a fixed order and the first match wins: siege engineer, then
     * ModernSoldierNpcEntity's own getNpcType, then the three rider flags, then a ranged weapon in
     * m_21205_, then m_20159_, then the subtype strings. Example: a CombatNpcEntity with subtype
     * "swordsman" holding a weapon that NpcEquipmentResolver counts as ranged becomes "archer", or
     * "mounted_archer" when m_20159_ is true. An NPC that is not a CombatNpcEntity becomes
     * "combat".
     */
    private static String combatGroupType(PlayerOwnedNpcEntity npc) {
        if (npc.isSiegeEngineerProfession()) {
            return "siege_engineer";
        }
        if (npc instanceof ModernSoldierNpcEntity) {
            return npc.getNpcType();
        }
        if (npc instanceof CombatNpcEntity combat) {
            if (combat.isLogicalDragonRider()) {
                return "dragon_rider";
            }
            if (combat.isHippogryphRider()) {
                return "hippogryph_rider";
            }
            if (combat.isHippocampusRider()) {
                return "hippocampus_rider";
            }
            String subtype = combat.getNpcSubtype();
            if (NpcEquipmentResolver.isRangedWeapon(combat.m_21205_())) {
                return combat.m_20159_() ? "mounted_archer" : "archer";
            }
            if (combat.m_20159_()) {
                return "cavalry";
            }
            if ("swordsman".equals(subtype)) {
                return "swordsman";
            }
            if ("commander".equals(subtype)) {
                return "commander";
            }
            if ("medic".equals(subtype)) {
                return "medic";
            }
            if ("engineer".equals(subtype)) {
                return "engineer";
            }
            return "soldier";
        }
        return "combat";
    }

    /**
     * Builds the key by appending the type to a fixed prefix, so every value combatGroupType can
     * return, including whatever getNpcType yields, needs its own entry under that prefix.
     */
    private static String combatGroupTypeTranslationKey(String type) {
        return "guistrings.npc.baton.combat_group_type." + type;
    }

    /**
     * Returns null both when the stack has no tag and when the key is absent or is not a string
     * tag.
     */
    @Nullable
    private static String getCombatGroupType(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // 8 = string tag
        return tag != null && tag.m_128425_(COMBAT_GROUP_TYPE_TAG, 8) ? tag.m_128461_(COMBAT_GROUP_TYPE_TAG) : null;
    }

    /**
     * A null or blank type removes the key instead of storing it, so readers only need to handle
     * absent or non-blank values.
     */
    private static void setCombatGroupType(ItemStack stack, String type) {
        if (type != null && !type.isBlank()) {
            stack.m_41784_().m_128359_(COMBAT_GROUP_TYPE_TAG, type);
        } else {
            stack.m_41784_().m_128473_(COMBAT_GROUP_TYPE_TAG);
        }
    }

    /**
     * With an empty list the type is cleared. With a non-blank stored type nothing changes, so
     * removing members never retypes a group. Otherwise, on a ServerLevel, the type is taken from
     * the first member found, or cleared when none is found.
     */
    private static void refreshCombatGroupType(ItemStack stack, Player player, List<UUID> selected) {
        if (selected.isEmpty()) {
            setCombatGroupType(stack, null);
            return;
        }
        String existingType = getCombatGroupType(stack);
        if (existingType != null && !existingType.isBlank()) {
            return;
        }
        if (player.m_9236_() instanceof ServerLevel level) {
            selected.stream()
                    .map(level::m_8791_)
                    .filter(PlayerOwnedNpcEntity.class::isInstance)
                    .map(PlayerOwnedNpcEntity.class::cast)
                    .map(CommandBatonItem::combatGroupType)
                    .findFirst()
                    .ifPresentOrElse(type -> setCombatGroupType(stack, type), () -> setCombatGroupType(stack, null));
        }
    }

    /**
     * Declaration order is the cycle order used by next(). Saved stacks store the name string
     * rather than the ordinal, so reordering the constants changes the cycle but not how stored
     * modes are read.
     */
    private enum BatonMode {
        CLEAR_COMMAND("clear", "guistrings.npc.baton.clear"),
        DISMOUNT("dismount", "guistrings.npc.baton.dismount"),
        ATTACK("attack", "guistrings.npc.baton.attack"),
        MOVE("move", "guistrings.npc.baton.move"),
        MOUNT("mount", "guistrings.npc.baton.mount"),
        COMBAT_GROUP("combatGroup", "guistrings.npc.baton.combat_group");

        /**
         * This string is what changeMode writes under MODE_TAG and what byName matches against.
         */
        private final String name;
        private final String translationKey;

        BatonMode(String name, String translationKey) {
            this.name = name;
            this.translationKey = translationKey;
        }

        private BatonMode next() {
            BatonMode[] modes = values();
            // Wraps at the end. Example: COMBAT_GROUP has ordinal 5 of 6 constants, (5 + 1) % 6 =
            // 0, giving CLEAR_COMMAND.
            return modes[(ordinal() + 1) % modes.length];
        }

        /**
         * An unrecognised stored name falls back to MOVE, the same default getMode uses when no
         * mode is stored.
         */
        private static BatonMode byName(String name) {
            for (BatonMode mode : values()) {
                if (mode.name.equals(name)) {
                    return mode;
                }
            }
            return MOVE;
        }
    }

    /**
     * Block use. A null player or a set f_46443_ flag gives SUCCESS with no effect. Sneaking
     * cycles the mode. Otherwise the mode's order runs against a block position.
     */
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        Player player = context.m_43723_();
        if (level.f_46443_ || player == null) {
            return InteractionResult.SUCCESS;
        }

        ItemStack stack = context.m_43722_();
        if (player.m_6144_()) {
            changeMode(stack, player, getMode(stack).next());
            return InteractionResult.SUCCESS;
        }

        // The target is the clicked position moved by m_121945_ toward the clicked face m_43719_.
        BlockPos target = context.m_8083_().m_121945_(context.m_43719_());
        int commanded = executeBlockCommand((ServerLevel) level, player, context.m_43722_(), target);
        // The message is chosen from the mode and filled with the count returned by
        // executeBlockCommand.
        player.m_5661_(commandMessage(getMode(context.m_43722_()), commanded), true);
        return InteractionResult.SUCCESS;
    }

    /**
     * The count on the last line comes from the combat-group list in COMBAT_GROUP mode and from
     * the selected list in every other mode.
     */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.ancientwarfare.command_baton.select")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237110_("tooltip.ancientwarfare.command_baton.mode", Component.m_237115_(getMode(stack).translationKey))
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("tooltip.ancientwarfare.command_baton.execute")
                .m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237115_("tooltip.ancientwarfare.command_baton.cycle")
                .m_130940_(ChatFormatting.DARK_GRAY));
        int selectedCount = getMode(stack) == BatonMode.COMBAT_GROUP
                ? getCombatGroupNpcs(stack).size()
                : getSelectedNpcs(stack).size();
        tooltip.add(Component.m_237110_("tooltip.ancientwarfare.command_baton.selected", selectedCount)
                .m_130940_(ChatFormatting.DARK_GRAY));
    }

    /**
     * Air use, checked in order: sneak cycles the mode; CLEAR_COMMAND runs at once; DISMOUNT and
     * COMBAT_GROUP only report their list sizes; MOUNT looks for an entity up to 120.0 away. Any
     * case not handled returns m_19098_ rather than m_19090_.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, net.minecraft.world.entity.player.Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) {
            return InteractionResultHolder.m_19090_(stack);
        }
        if (player.m_6144_()) {
            changeMode(stack, player, getMode(stack).next());
            return InteractionResultHolder.m_19090_(stack);
        }

        if (getMode(stack) == BatonMode.CLEAR_COMMAND) {
            int commanded = issueClearCommand((ServerLevel) level, player, stack);
            player.m_5661_(Component.m_237110_("guistrings.npc.baton.clear_command", commanded), true);
            return InteractionResultHolder.m_19090_(stack);
        }

        if (getMode(stack) == BatonMode.DISMOUNT) {
            player.m_5661_(Component.m_237110_("guistrings.npc.baton.dismount_ready", getSelectedNpcs(stack).size()), true);
            return InteractionResultHolder.m_19090_(stack);
        }

        if (getMode(stack) == BatonMode.COMBAT_GROUP) {
            player.m_5661_(Component.m_237110_("guistrings.npc.baton.combat_group_ready", getCombatGroupNpcs(stack).size()), true);
            return InteractionResultHolder.m_19090_(stack);
        }

        // The ray is cast before the mode test, so it runs in MOVE and ATTACK modes too, but only
        // MOUNT acts on the result.
        EntityHitResult hit = getLookedAtEntity(level, player, 120.0D);
        if (hit != null && hit.m_82443_() instanceof LivingEntity target && getMode(stack) == BatonMode.MOUNT) {
            int commanded = issueMountCommand((ServerLevel) level, player, stack, target);
            player.m_5661_(Component.m_237110_("guistrings.npc.baton.mount_command", commanded), true);
            return InteractionResultHolder.m_19090_(stack);
        }

        return InteractionResultHolder.m_19098_(stack);
    }

    /**
     * ATTACK and MOUNT need an entity target, so against a block they return 0; COMBAT_GROUP
     * issues nothing and just returns the group size for the message.
     */
    private static int executeBlockCommand(ServerLevel level, Player player, ItemStack stack, BlockPos target) {
        return switch (getMode(stack)) {
            case CLEAR_COMMAND -> issueClearCommand(level, player, stack);
            case DISMOUNT -> issueDismountCommand(level, player, stack, target);
            case MOVE -> issueMoveCommand(level, player, stack, target);
            case ATTACK -> 0;
            case MOUNT -> 0;
            case COMBAT_GROUP -> getCombatGroupNpcs(stack).size();
        };
    }

    /**
     * Each found and permitted NPC gets the same target position. UUIDs that are not found on this
     * level or lack permission are dropped. Example: three selected with one not found gives 2
     * commanded, and the stored list shrinks to 2.
     */
    private static int issueMoveCommand(ServerLevel level, Player player, ItemStack stack, BlockPos target) {
        List<UUID> selected = getSelectedNpcs(stack);
        List<UUID> stillValid = new ArrayList<>();
        int commanded = 0;
        for (UUID uuid : selected) {
            Entity entity = level.m_8791_(uuid);
            if (entity instanceof PlayerOwnedNpcEntity npc && npc.hasCommandPermission(player)) {
                npc.setMoveCommand(target);
                stillValid.add(uuid);
                commanded++;
            }
        }
        setSelectedNpcs(stack, stillValid);
        return commanded;
    }

    /**
     * Same pruning as the move order, but NPCs failing canReceiveAttackCommand are also dropped
     * from the stored list.
     */
    private static int issueAttackCommand(ServerLevel level, Player player, ItemStack stack, LivingEntity target) {
        List<UUID> selected = getSelectedNpcs(stack);
        List<UUID> stillValid = new ArrayList<>();
        int commanded = 0;
        for (UUID uuid : selected) {
            Entity entity = level.m_8791_(uuid);
            if (entity instanceof PlayerOwnedNpcEntity npc && npc.canReceiveAttackCommand() && npc.hasCommandPermission(player)) {
                npc.setAttackCommand(target);
                stillValid.add(uuid);
                commanded++;
            }
        }
        setSelectedNpcs(stack, stillValid);
        return commanded;
    }

    /**
     * Public entry to issueMountCommand for callers outside this class; it skips the mode check
     * that isMountMode offers.
     */
    public static int commandMount(ServerLevel level, Player player, ItemStack stack, LivingEntity mount) {
        return issueMountCommand(level, player, stack, mount);
    }

    /**
     * False for null, for an empty stack per m_41619_, and for stacks of any other item.
     */
    public static boolean isMountMode(ItemStack stack) {
        return stack != null
                && !stack.m_41619_()
                && stack.m_41720_() instanceof CommandBatonItem
                && getMode(stack) == BatonMode.MOUNT;
    }

    /**
     * Targets that are PlayerOwnedNpcEntity or fail m_6084_ return 0 before the selection is read
     * or rewritten.
     */
    private static int issueMountCommand(ServerLevel level, Player player, ItemStack stack, LivingEntity mount) {
        if (mount instanceof PlayerOwnedNpcEntity || !mount.m_6084_()) {
            return 0;
        }

        List<UUID> selected = getSelectedNpcs(stack);
        AncientWarfareCore.LOG.info("Mount command: selected={}, target={}, targetId={}, distance={}",
                selected.size(),
                mount.m_6095_().m_204041_().m_205785_().m_135782_(),
                mount.m_19879_(),
                player.m_20270_(mount));
        List<UUID> stillValid = new ArrayList<>();
        int commanded = 0;
        for (UUID uuid : selected) {
            Entity entity = level.m_8791_(uuid);
            // UUIDs that are not found, or whose NPC lacks permission, are left out of stillValid
            // and so are dropped from the stored list.
            if (!(entity instanceof PlayerOwnedNpcEntity npc)) {
                AncientWarfareCore.LOG.info("Mount candidate {} not found on server", uuid);
                continue;
            }
            if (!npc.hasCommandPermission(player)) {
                AncientWarfareCore.LOG.info("Mount candidate {} rejected: permission", npc.m_19879_());
                continue;
            }
            // Kept even when it does not end up mounting, so the whole permitted selection
            // survives a mount order.
            stillValid.add(uuid);
            // Counts as melee only for a CombatNpcEntity whose subtype is exactly "soldier".
            boolean melee = npc instanceof CombatNpcEntity && "soldier".equals(npc.getNpcSubtype());
            boolean iceDragon = IceAndFireDragonCompat.isDragon(mount);
            boolean hippogryph = IceAndFireHippogryphCompat.isHippogryph(mount);
            boolean hippocampus = IceAndFireHippocampusCompat.isHippocampus(mount);
            // Each valid flag is true when the mount is not that creature, so ordinary mounts add
            // no subtype rule. Dragons need a melee soldier. Hippogryphs and hippocampi accept a
            // "soldier" or a bow or crossbow holder. Each of the three also needs the compat
            // canBeMountedBy check with the player's UUID.
            boolean validDragon = !iceDragon || (melee && IceAndFireDragonCompat.canBeMountedBy(mount, player.m_20148_()));
            // Tests the main-hand item for BowItem or CrossbowItem directly, while combatGroupType
            // relies on NpcEquipmentResolver.isRangedWeapon.
            boolean ranged = npc.m_21205_().m_41720_() instanceof BowItem
                    || npc.m_21205_().m_41720_() instanceof CrossbowItem;
            boolean validHippogryph = !hippogryph
                    || (npc instanceof CombatNpcEntity
                    && ("soldier".equals(npc.getNpcSubtype()) || ranged)
                    && IceAndFireHippogryphCompat.canBeMountedBy(mount, player.m_20148_()));
            boolean validHippocampus = !hippocampus
                    || (npc instanceof CombatNpcEntity
                    && ("soldier".equals(npc.getNpcSubtype()) || ranged)
                    && IceAndFireHippocampusCompat.canBeMountedBy(mount, player.m_20148_()));
            // Lets an NPC that already has the logical dragon flag, or is riding something
            // IceAndFireDragonCompat counts as a dragon, pass the m_20159_ test below.
            boolean alreadyLogicalDragonRider = npc.isLogicalDragonRider()
                    || IceAndFireDragonCompat.isDragon(npc.m_20202_());
            AncientWarfareCore.LOG.info("Mount candidate {} subtype={}, iceDragon={}, validDragon={}, alive={}, passenger={}, logical={}, distance={}",
                    npc.m_19879_(),
                    npc.getNpcSubtype(),
                    iceDragon,
                    validDragon,
                    npc.m_6084_(),
                    npc.m_20159_(),
                    alreadyLogicalDragonRider,
                    npc.m_20270_(mount));
            // Only the first eligible NPC within range mounts
            if (commanded == 0
                    && validDragon
                    && validHippogryph
                    && validHippocampus
                    && npc.m_6084_()
                    && (!npc.m_20159_() || alreadyLogicalDragonRider)
                    && npc.m_20280_(mount) <= 16.0D * 16.0D) {
                // Reached only while commanded is still 0; the range test compares m_20280_
                // against 16.0 * 16.0 = 256. prepareMount runs before the attempt, so the mount is
                // changed even when the attempt fails. A failed attempt leaves commanded at 0, so
                // the next candidate gets a try.
                prepareMount(mount);
                // Dragons go through DragonRiderController.attach; hippogryphs, hippocampi and
                // every other mount go through m_7998_ with true.
                boolean mounted = iceDragon
                        ? DragonRiderController.attach(npc, mount)
                        : npc.m_7998_(mount, true);
                if (mounted) {
                    npc.clearCommand();
                    commanded++;
                }
            }
        }
        // The NPC that mounted stays selected along with every other permitted NPC.
        setSelectedNpcs(stack, stillValid);
        return commanded;
    }

    /**
     * Mobs get m_21530_. Horses also get m_30651_(true), m_30649_(100), m_5853_ and a speed floor.
     * Example for the floor: 0.2 becomes 0.32, while 0.4 stays 0.4. The floor is skipped when
     * m_21051_ returns null.
     */
    private static void prepareMount(LivingEntity mount) {
        if (mount instanceof Mob mob) {
            mob.m_21530_();
        }
        if (mount instanceof AbstractHorse horse) {
            horse.m_30651_(true);
            horse.m_30649_(100);
            horse.m_5853_(SoundSource.NEUTRAL);
            AttributeInstance speed = horse.m_21051_(Attributes.f_22279_);
            if (speed != null) {
                speed.m_22100_(Math.max(speed.m_22115_(), 0.32D));
            }
        }
    }

    /**
     * Same lookup and pruning as the move order, calling clearCommand on each NPC kept.
     */
    private static int issueClearCommand(ServerLevel level, Player player, ItemStack stack) {
        List<UUID> selected = getSelectedNpcs(stack);
        List<UUID> stillValid = new ArrayList<>();
        int commanded = 0;
        for (UUID uuid : selected) {
            Entity entity = level.m_8791_(uuid);
            if (entity instanceof PlayerOwnedNpcEntity npc && npc.hasCommandPermission(player)) {
                npc.clearCommand();
                stillValid.add(uuid);
                commanded++;
            }
        }
        setSelectedNpcs(stack, stillValid);
        return commanded;
    }

    /**
     * NPCs that are neither logical dragon riders nor pass m_20159_ stay selected but are not
     * counted. Detaching checks the logical dragon flag first, then whether the current vehicle is
     * a hippogryph or hippocampus, and falls back to m_8127_.
     */
    private static int issueDismountCommand(ServerLevel level, Player player, ItemStack stack, BlockPos target) {
        List<UUID> selected = getSelectedNpcs(stack);
        List<UUID> stillValid = new ArrayList<>();
        int commanded = 0;
        for (UUID uuid : selected) {
            Entity entity = level.m_8791_(uuid);
            if (entity instanceof PlayerOwnedNpcEntity npc && npc.hasCommandPermission(player)) {
                boolean mounted = npc.isLogicalDragonRider() || npc.m_20159_();
                if (!mounted) {
                    stillValid.add(uuid);
                    continue;
                }
                if (npc instanceof CombatNpcEntity combat && npc.isLogicalDragonRider()) {
                    DragonRiderController.detach(combat);
                } else if (npc instanceof CombatNpcEntity hippogryphRider
                        && IceAndFireHippogryphCompat.isHippogryph(npc.m_20202_())) {
                    HippogryphRiderController.detach(hippogryphRider);
                } else if (npc instanceof CombatNpcEntity hippocampusRider
                        && IceAndFireHippocampusCompat.isHippocampus(npc.m_20202_())) {
                    HippocampusRiderController.detach(hippocampusRider);
                } else if (npc.m_20159_()) {
                    npc.m_8127_();
                }
                // Places the NPC with m_6021_ at the block's x and z centre, one above its y.
                // Example: target (10, 64, -3) gives (10.5, 65.0, -2.5).
                npc.m_6021_(target.m_123341_() + 0.5D, target.m_123342_() + 1.0D, target.m_123343_() + 0.5D);
                npc.clearCommand();
                stillValid.add(uuid);
                commanded++;
            }
        }
        setSelectedNpcs(stack, stillValid);
        return commanded;
    }

    /**
     * Null gives false; either m_20159_ or the logical dragon flag counts as mounted.
     */
    private static boolean isMountedNpc(PlayerOwnedNpcEntity npc) {
        return npc != null && (npc.m_20159_() || npc.isLogicalDragonRider());
    }

    /**
     * ATTACK uses the move_attack_command key, and COMBAT_GROUP reuses the ready message with the
     * group size that executeBlockCommand returns.
     */
    private static Component commandMessage(BatonMode mode, int commanded) {
        return switch (mode) {
            case CLEAR_COMMAND -> Component.m_237110_("guistrings.npc.baton.clear_command", commanded);
            case DISMOUNT -> Component.m_237110_("guistrings.npc.baton.dismount_command", commanded);
            case MOVE -> Component.m_237110_("guistrings.npc.baton.move_command", commanded);
            case ATTACK -> Component.m_237110_("guistrings.npc.baton.move_attack_command", commanded);
            case MOUNT -> Component.m_237110_("guistrings.npc.baton.mount_command", commanded);
            case COMBAT_GROUP -> Component.m_237110_("guistrings.npc.baton.combat_group_ready", commanded);
        };
    }

    /**
     * Traces from m_146892_ along m_20154_ scaled to range. The search box is the player's
     * bounding box stretched along that vector and grown by 1.0. Only living entities that pass
     * m_6087_ and are not the player count. Callers null-check the result.
     */
    private static EntityHitResult getLookedAtEntity(Level level, net.minecraft.world.entity.player.Player player, double range) {
        Vec3 start = player.m_146892_();
        Vec3 end = start.m_82549_(player.m_20154_().m_82490_(range));
        AABB box = player.m_20191_().m_82369_(player.m_20154_().m_82490_(range)).m_82400_(1.0D);
        return ProjectileUtil.m_37304_(level, player, start, end, box,
                entity -> entity instanceof LivingEntity && entity.m_6087_() && entity != player);
    }

    private static List<UUID> getSelectedNpcs(ItemStack stack) {
        return getUuidList(stack, SELECTED_NPCS_TAG);
    }

    /**
     * Public, and returns a fresh list, so callers' changes are not stored unless written back
     * through setUuidList.
     */
    public static List<UUID> getCombatGroupNpcs(ItemStack stack) {
        return getUuidList(stack, COMBAT_GROUP_NPCS_TAG);
    }

    /**
     * False for null, for an empty stack per m_41619_, for other items and for any mode but
     * COMBAT_GROUP.
     */
    public static boolean isCombatGroupMode(ItemStack stack) {
        return stack != null
                && !stack.m_41619_()
                && stack.m_41720_() instanceof CommandBatonItem
                && getMode(stack) == BatonMode.COMBAT_GROUP;
    }

    /**
     * Needs both COMBAT_GROUP mode and membership; a null npcId gives false before the stack is
     * read.
     */
    public static boolean containsCombatGroupNpc(ItemStack stack, UUID npcId) {
        return npcId != null
                && isCombatGroupMode(stack)
                && getCombatGroupNpcs(stack).contains(npcId);
    }

    /**
     * Checks both lists whatever the mode, unlike containsCombatGroupNpc, so a UUID kept in the
     * inactive list still counts.
     */
    public static boolean selectsNpc(ItemStack stack, UUID npcId) {
        return stack != null
                && !stack.m_41619_()
                && npcId != null
                && (getSelectedNpcs(stack).contains(npcId)
                || getCombatGroupNpcs(stack).contains(npcId));
    }

    /**
     * Returns a new mutable list on every call and an empty one when the tag or key is missing;
     * callers edit it and write it back through setUuidList.
     */
    private static List<UUID> getUuidList(ItemStack stack, String tagName) {
        List<UUID> selected = new ArrayList<>();
        CompoundTag tag = stack.m_41783_();
        // 9 = list tag, 11 = int array tag (UUID storage)
        if (tag == null || !tag.m_128425_(tagName, 9)) {
            return selected;
        }
        ListTag list = tag.m_128437_(tagName, 11);
        for (int i = 0; i < list.size(); i++) {
            selected.add(NbtUtils.m_129233_(list.get(i)));
        }
        return selected;
    }

    private static void setSelectedNpcs(ItemStack stack, List<UUID> selected) {
        setUuidList(stack, SELECTED_NPCS_TAG, selected);
    }

    /**
     * Replaces the whole stored list; an empty input writes an empty list rather than removing the
     * key.
     */
    private static void setUuidList(ItemStack stack, String tagName, List<UUID> selected) {
        ListTag list = new ListTag();
        selected.forEach(uuid -> list.add(NbtUtils.m_129226_(uuid)));
        stack.m_41784_().m_128365_(tagName, list);
    }

    /**
     * m_128441_ only tests that the key exists, and byName turns any unrecognised value into MOVE,
     * so a missing tag and an odd value both give MOVE.
     */
    private static BatonMode getMode(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128441_(MODE_TAG) ? BatonMode.byName(tag.m_128461_(MODE_TAG)) : BatonMode.MOVE;
    }

    /**
     * Stores the enum's name string rather than its ordinal, then reports the new mode's
     * translated name to the player.
     */
    private static void changeMode(ItemStack stack, Player player, BatonMode mode) {
        stack.m_41784_().m_128359_(MODE_TAG, mode.name);
        player.m_5661_(Component.m_237110_("guistrings.npc.baton.mode_changed", Component.m_237115_(mode.translationKey)), true);
    }

    /**
     * False for null, for an empty stack per m_41619_, for other items and for any mode but
     * ATTACK.
     */
    public static boolean isAttackMode(ItemStack stack) {
        return stack != null
                && !stack.m_41619_()
                && stack.m_41720_() instanceof CommandBatonItem
                && getMode(stack) == BatonMode.ATTACK;
    }

    /**
     * Returns 0 unless the stack is in ATTACK mode and the target is non-null, is not the player
     * and passes m_6084_. It also returns 0 for the player's own commandable NPCs, so allies
     * cannot be ordered attacked.
     */
    public static int commandAttack(ServerLevel level, Player player, ItemStack stack, LivingEntity target) {
        if (!isAttackMode(stack) || target == null || target == player || !target.m_6084_()) {
            return 0;
        }
        if (target instanceof PlayerOwnedNpcEntity owned && owned.hasCommandPermission(player)) {
            return 0;
        }
        return issueAttackCommand(level, player, stack, target);
    }

    /**
     * The reported count is the sum of both list sizes before removal; the mode key is left alone,
     * so the baton keeps its mode.
     */
    public static void clearSelections(ItemStack stack, Player player) {
        if (stack == null || stack.m_41619_() || !(stack.m_41720_() instanceof CommandBatonItem)) {
            return;
        }
        int cleared = getSelectedNpcs(stack).size() + getCombatGroupNpcs(stack).size();
        stack.m_41784_().m_128473_(SELECTED_NPCS_TAG);
        stack.m_41784_().m_128473_(COMBAT_GROUP_NPCS_TAG);
        stack.m_41784_().m_128473_(COMBAT_GROUP_TYPE_TAG);
        player.m_5661_(Component.m_237110_("guistrings.npc.baton.selections_cleared", cleared), true);
    }

}
