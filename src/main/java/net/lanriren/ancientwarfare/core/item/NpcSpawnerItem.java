/*
 * Implements an item that places NPCs, with everything needed to rebuild the NPC kept in its item
 * tag. A stack carries one of three payloads: a plain type string, a faction name plus role, or a
 * captured NPC's saved data, optionally with its mount's saved data. The static create methods and
 * createFromNpc write these tags, and the use handler reads them back through createNpcFromStack
 * before spawning the NPC, setting its owner and then restoring or spawning a mount. The display
 * name, tooltip and icon-value helpers read the same keys and fall back to defaults when a key is
 * absent. Two static maps, filled by registerExternalNpc, let other code add spawner types without
 * changing this class.
 */
package net.lanriren.ancientwarfare.core.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.lanriren.ancientwarfare.core.common.npc.FactionNpcDefaultsRegistry;
import net.lanriren.ancientwarfare.core.common.npc.FactionNpcRole;
import net.lanriren.ancientwarfare.core.common.npc.NpcEquipmentResolver;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.compat.IceAndFireDragonCompat;
import net.lanriren.ancientwarfare.core.entity.CombatNpcEntity;
import net.lanriren.ancientwarfare.core.entity.DragonRiderController;
import net.lanriren.ancientwarfare.core.entity.FactionArcherEliteNpcEntity;
import net.lanriren.ancientwarfare.core.entity.FactionArcherNpcEntity;
import net.lanriren.ancientwarfare.core.entity.FactionBardNpcEntity;
import net.lanriren.ancientwarfare.core.entity.FactionCavalryNpcEntity;
import net.lanriren.ancientwarfare.core.entity.FactionCivilianFemaleNpcEntity;
import net.lanriren.ancientwarfare.core.entity.FactionCivilianMaleNpcEntity;
import net.lanriren.ancientwarfare.core.entity.FactionLeaderEliteNpcEntity;
import net.lanriren.ancientwarfare.core.entity.FactionLeaderNpcEntity;
import net.lanriren.ancientwarfare.core.entity.FactionMountedArcherNpcEntity;
import net.lanriren.ancientwarfare.core.entity.FactionNpcEntity;
import net.lanriren.ancientwarfare.core.entity.FactionPriestNpcEntity;
import net.lanriren.ancientwarfare.core.entity.FactionSiegeEngineerNpcEntity;
import net.lanriren.ancientwarfare.core.entity.FactionSoldierEliteNpcEntity;
import net.lanriren.ancientwarfare.core.entity.FactionSoldierNpcEntity;
import net.lanriren.ancientwarfare.core.entity.FactionSpellcasterNpcEntity;
import net.lanriren.ancientwarfare.core.entity.FactionTraderNpcEntity;
import net.lanriren.ancientwarfare.core.entity.PlayerOwnedNpcEntity;

public class NpcSpawnerItem extends Item {

    /**
     * Maps an npcType to the factory for that type. createNpc consults it before the built-in
     * types, so a registration under a built-in name such as "combat" takes over that name.
     */
    private static final Map<String, Function<Level, ? extends PlayerOwnedNpcEntity>> EXTERNAL_FACTORIES = new ConcurrentHashMap<>();
    /**
     * Filled together with EXTERNAL_FACTORIES, so both maps always hold the same keys.
     * getIconValue reads it first.
     */
    private static final Map<String, Float> EXTERNAL_ICON_VALUES = new ConcurrentHashMap<>();

    /**
     * Key for the spawner type. A stack without it reads as "worker" in getNpcType.
     */
    private static final String NPC_TYPE_TAG = "npcType";
    /**
     * Key for the full saved NPC compound written by createFromNpc. It also holds the entity type
     * id under "id", which createStoredNpc reads.
     */
    private static final String NPC_DATA_TAG = "npcData";
    private static final String FACTION_TAG = "faction";
    private static final String FACTION_ROLE_TAG = "factionRole";
    /**
     * Key for the saved mount compound. Inside it, MOUNT_TYPE_TAG holds the mount's entity type
     * id, and MOUNT_LOGICAL_TAG marks a dragon captured through the rider controller rather than
     * as a vehicle.
     */
    private static final String MOUNT_DATA_TAG = "mountData";
    private static final String MOUNT_TYPE_TAG = "mountType";
    private static final String MOUNT_LOGICAL_TAG = "logicalMount";
    /**
     * This is the npcType value that marks a faction spawner, not a tag key. Its text happens to
     * equal FACTION_TAG, but the two are used for different things.
     */
    public static final String FACTION_TYPE = "faction";

    public NpcSpawnerItem() {
        super(new Item.Properties().m_41487_(16));
    }

    /**
     * Register a spawner type contributed by an external addon so it can be
     * created, spawned, and shown with the correct HUD icon.
     */
    public static void registerExternalNpc(String npcType,
            Function<Level, ? extends PlayerOwnedNpcEntity> factory, float iconValue) {
        // A null or blank type, or a null factory, is silently ignored and neither map changes.
        // Registering the same type twice replaces both the factory and the icon value.
        if (npcType == null || npcType.isBlank() || factory == null) return;
        EXTERNAL_FACTORIES.put(npcType, factory);
        EXTERNAL_ICON_VALUES.put(npcType, iconValue);
    }

    /** HUD icon value for a spawner type; external registrations win, otherwise 0 unless listed. */
    public static float getIconValue(String npcType) {
        // The switch default is computed even when an external value exists, so npcType must be
        // non-null. For example, "siege_engineer" gives 1.2F unless it was registered externally,
        // and "worker" or an unknown type gives 0.0F.
        return EXTERNAL_ICON_VALUES.getOrDefault(npcType, switch (npcType) {
            case "combat" -> 0.1F;
            case "courier" -> 0.2F;
            case "trader" -> 0.3F;
            case "bard" -> 0.4F;
            case "priest" -> 0.5F;
            case "siege_engineer" -> 1.2F;
            case "modern_soldier" -> 1.3F;
            case "ship_captain" -> 1.4F;
            default -> 0.0F;
        });
    }

    /**
     * Only the type string is written. The subtype argument does not reach the tag.
     */
    public static ItemStack create(String npcType, String unusedNpcSubtype) {
        ItemStack stack = AWCoreRegistryAccess.stack(AWCoreIds.NPC_SPAWNER);
        CompoundTag tag = stack.m_41784_();
        tag.m_128359_(NPC_TYPE_TAG, npcType);
        return stack;
    }

    /**
     * Each fixed-type factory below writes one string that must match a branch in createNpc,
     * getIconValue and the tooltip chain. Otherwise placing the stack fails or shows the generic
     * hint.
     */
    public static ItemStack createWorker() {
        ItemStack stack = AWCoreRegistryAccess.stack(AWCoreIds.NPC_SPAWNER);
        stack.m_41784_().m_128359_(NPC_TYPE_TAG, "worker");
        return stack;
    }

    public static ItemStack createCombat() {
        ItemStack stack = AWCoreRegistryAccess.stack(AWCoreIds.NPC_SPAWNER);
        stack.m_41784_().m_128359_(NPC_TYPE_TAG, "combat");
        return stack;
    }

    public static ItemStack createCourier() {
        ItemStack stack = AWCoreRegistryAccess.stack(AWCoreIds.NPC_SPAWNER);
        stack.m_41784_().m_128359_(NPC_TYPE_TAG, "courier");
        return stack;
    }

    public static ItemStack createTrader() {
        ItemStack stack = AWCoreRegistryAccess.stack(AWCoreIds.NPC_SPAWNER);
        stack.m_41784_().m_128359_(NPC_TYPE_TAG, "trader");
        return stack;
    }

    public static ItemStack createBard() {
        ItemStack stack = AWCoreRegistryAccess.stack(AWCoreIds.NPC_SPAWNER);
        stack.m_41784_().m_128359_(NPC_TYPE_TAG, "bard");
        return stack;
    }

    public static ItemStack createPriest() {
        ItemStack stack = AWCoreRegistryAccess.stack(AWCoreIds.NPC_SPAWNER);
        stack.m_41784_().m_128359_(NPC_TYPE_TAG, "priest");
        return stack;
    }

    public static ItemStack createSiegeEngineer() {
        ItemStack stack = AWCoreRegistryAccess.stack(AWCoreIds.NPC_SPAWNER);
        stack.m_41784_().m_128359_(NPC_TYPE_TAG, "siege_engineer");
        return stack;
    }

    public static ItemStack createModernSoldier() {
        ItemStack stack = AWCoreRegistryAccess.stack(AWCoreIds.NPC_SPAWNER);
        stack.m_41784_().m_128359_(NPC_TYPE_TAG, "modern_soldier");
        return stack;
    }

    public static ItemStack createShipCaptain() {
        ItemStack stack = AWCoreRegistryAccess.stack(AWCoreIds.NPC_SPAWNER);
        stack.m_41784_().m_128359_(NPC_TYPE_TAG, "ship_captain");
        return stack;
    }

    /**
     * Writes three keys. The type becomes FACTION_TYPE, which sends placement down the faction
     * path in createNpcFromStack. The role is stored by its id, so FactionNpcRole.byId can read it
     * back.
     */
    public static ItemStack createFaction(String faction, FactionNpcRole role) {
        ItemStack stack = AWCoreRegistryAccess.stack(AWCoreIds.NPC_SPAWNER);
        CompoundTag tag = stack.m_41784_();
        tag.m_128359_(NPC_TYPE_TAG, FACTION_TYPE);
        tag.m_128359_(FACTION_TAG, faction);
        tag.m_128359_(FACTION_ROLE_TAG, role.id());
        return stack;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level world = context.m_43725_();
        // When this world flag is set, the method reports success without creating anything or
        // consuming the stack. The spawning steps below run only when it is clear.
        if (world.f_46443_) return InteractionResult.SUCCESS;
        ItemStack stack = context.m_43722_();
        String npcType = getNpcType(stack);
        // A null result means the type has no factory, for example an unregistered external type.
        // The handler then fails and the stack is left as it was.
        Mob npc = createNpcFromStack(world, stack);
        if (npc == null) return InteractionResult.FAIL;
        // The NPC is placed one block out from the clicked block along the clicked face. The first
        // and third coordinates are offset by 0.5, so a target of 10, 64, -4 becomes 10.5, 64,
        // -3.5, the centre of that block's column.
        BlockPos target = context.m_8083_().m_121945_(context.m_43719_());
        Player player = context.m_43723_();
        npc.m_7678_(target.m_123341_() + 0.5D, target.m_123342_(), target.m_123343_() + 0.5D, context.m_7074_(), 0.0F);
        if (npc instanceof PlayerOwnedNpcEntity ownedNpc) {
            // The stack's type is applied again after createNpcFromStack. This also covers faction
            // NPCs, which are PlayerOwnedNpcEntity instances here and so get FACTION_TYPE as their
            // type.
            ownedNpc.setNpcType(npcType);
            // The owner is set only for stacks without stored NPC data. A captured NPC therefore
            // keeps whatever its loaded data set, instead of switching to the placing player.
            if (player != null && !hasStoredNpcData(stack)) {
                ownedNpc.setOwner(player.m_20148_());
            }
        }
        // The NPC must be in the world before either mount routine runs, because both read its
        // position and link a mount to it.
        world.m_7967_(npc);
        if (hasStoredMountData(stack)) {
            // A mount packed with the NPC takes precedence over a freshly spawned one.
            restoreStoredMount(world, npc, stack);
        } else if (npc instanceof FactionNpcEntity factionNpc) {
            spawnMount(world, factionNpc);
        }
        // The stack shrinks by one unless a player is present and this ability flag is set.
        // Placement with no player always consumes an item.
        if (player == null || !player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * The external factory is tried first. If it returns null, the built-in types are tried next.
     * FACTION_TYPE never reaches this method, and any other unknown type returns null. The casts
     * rely on each registered entity type producing a PlayerOwnedNpcEntity.
     */
    private static PlayerOwnedNpcEntity createNpc(Level world, String npcType) {
        Function<Level, ? extends PlayerOwnedNpcEntity> external = EXTERNAL_FACTORIES.get(npcType);
        if (external != null) {
            PlayerOwnedNpcEntity npc = external.apply(world);
            if (npc != null) return npc;
        }
        if ("worker".equals(npcType)) return (PlayerOwnedNpcEntity) AWCoreRegistryAccess.entityType(AWCoreIds.WORKER_NPC).m_20615_(world);
        if ("combat".equals(npcType)) return (PlayerOwnedNpcEntity) AWCoreRegistryAccess.entityType(AWCoreIds.COMBAT_NPC).m_20615_(world);
        if ("courier".equals(npcType)) return (PlayerOwnedNpcEntity) AWCoreRegistryAccess.entityType(AWCoreIds.COURIER_NPC).m_20615_(world);
        if ("trader".equals(npcType)) return (PlayerOwnedNpcEntity) AWCoreRegistryAccess.entityType(AWCoreIds.TRADER_NPC).m_20615_(world);
        if ("bard".equals(npcType)) return (PlayerOwnedNpcEntity) AWCoreRegistryAccess.entityType(AWCoreIds.BARD_NPC).m_20615_(world);
        if ("priest".equals(npcType)) return (PlayerOwnedNpcEntity) AWCoreRegistryAccess.entityType(AWCoreIds.PRIEST_NPC).m_20615_(world);
        if ("siege_engineer".equals(npcType)) return (PlayerOwnedNpcEntity) AWCoreRegistryAccess.entityType(AWCoreIds.SIEGE_ENGINEER_NPC).m_20615_(world);
        if ("modern_soldier".equals(npcType)) return (PlayerOwnedNpcEntity) AWCoreRegistryAccess.entityType(AWCoreIds.MODERN_SOLDIER_NPC).m_20615_(world);
        if ("ship_captain".equals(npcType)) return (PlayerOwnedNpcEntity) AWCoreRegistryAccess.entityType(AWCoreIds.SHIP_CAPTAIN_NPC).m_20615_(world);
        return null;
    }

    private static FactionNpcEntity createFactionNpc(Level world, FactionNpcRole role) {
        // As a switch expression over the enum without a default, this must list every
        // FactionNpcRole. Adding a role will not compile until a case is added here, in
        // getFactionRoleIconValue and in the registry ids.
        return switch (role) {
            case SOLDIER -> (FactionSoldierNpcEntity) AWCoreRegistryAccess.entityType(AWCoreIds.FACTION_SOLDIER_NPC).m_20615_(world);
            case SOLDIER_ELITE -> (FactionSoldierEliteNpcEntity) AWCoreRegistryAccess.entityType(AWCoreIds.FACTION_SOLDIER_ELITE_NPC).m_20615_(world);
            case ARCHER -> (FactionArcherNpcEntity) AWCoreRegistryAccess.entityType(AWCoreIds.FACTION_ARCHER_NPC).m_20615_(world);
            case ARCHER_ELITE -> (FactionArcherEliteNpcEntity) AWCoreRegistryAccess.entityType(AWCoreIds.FACTION_ARCHER_ELITE_NPC).m_20615_(world);
            case CAVALRY -> (FactionCavalryNpcEntity) AWCoreRegistryAccess.entityType(AWCoreIds.FACTION_CAVALRY_NPC).m_20615_(world);
            case MOUNTED_ARCHER -> (FactionMountedArcherNpcEntity) AWCoreRegistryAccess.entityType(AWCoreIds.FACTION_MOUNTED_ARCHER_NPC).m_20615_(world);
            case LEADER -> (FactionLeaderNpcEntity) AWCoreRegistryAccess.entityType(AWCoreIds.FACTION_LEADER_NPC).m_20615_(world);
            case LEADER_ELITE -> (FactionLeaderEliteNpcEntity) AWCoreRegistryAccess.entityType(AWCoreIds.FACTION_LEADER_ELITE_NPC).m_20615_(world);
            case SIEGE_ENGINEER -> (FactionSiegeEngineerNpcEntity) AWCoreRegistryAccess.entityType(AWCoreIds.FACTION_SIEGE_ENGINEER_NPC).m_20615_(world);
            case CIVILIAN_MALE -> (FactionCivilianMaleNpcEntity) AWCoreRegistryAccess.entityType(AWCoreIds.FACTION_CIVILIAN_MALE_NPC).m_20615_(world);
            case CIVILIAN_FEMALE -> (FactionCivilianFemaleNpcEntity) AWCoreRegistryAccess.entityType(AWCoreIds.FACTION_CIVILIAN_FEMALE_NPC).m_20615_(world);
            case PRIEST -> (FactionPriestNpcEntity) AWCoreRegistryAccess.entityType(AWCoreIds.FACTION_PRIEST_NPC).m_20615_(world);
            case SPELLCASTER -> (FactionSpellcasterNpcEntity) AWCoreRegistryAccess.entityType(AWCoreIds.FACTION_SPELLCASTER_NPC).m_20615_(world);
            case BARD -> (FactionBardNpcEntity) AWCoreRegistryAccess.entityType(AWCoreIds.FACTION_BARD_NPC).m_20615_(world);
            case TRADER -> (FactionTraderNpcEntity) AWCoreRegistryAccess.entityType(AWCoreIds.FACTION_TRADER_NPC).m_20615_(world);
        };
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        // The name is chosen in order of precedence: a name from stored NPC data first, then the
        // faction format with faction and translated role, then a key built from the type. For
        // example, type "bard" gives "item.ancientwarfare.npc_spawner.bard".
        Component storedName = getStoredNpcDisplayName(stack);
        if (storedName != null) {
            return storedName;
        }
        if (isFactionSpawner(stack)) {
            return Component.m_237110_("item.ancientwarfare.npc_spawner.faction", getFaction(stack), getTranslatedFactionRole(stack));
        }
        return Component.m_237115_("item.ancientwarfare.npc_spawner." + getNpcType(stack));
    }

    @Nullable
    public static Component getStoredNpcDisplayName(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // NBT type 10 is the compound type, so a missing or non-compound npcData yields null. The
        // caller then falls back to the type-based names.
        if (tag == null || !tag.m_128425_(NPC_DATA_TAG, 10)) return null;
        CompoundTag npcData = tag.m_128469_(NPC_DATA_TAG);
        // Combat NPCs captured with a dragon or hippocampus mount get a rider name. This is
        // checked before the generic type-plus-subtype key so that it takes priority.
        if ("combat".equals(npcData.m_128461_("NpcType"))) {
            String mountType = storedMountType(stack);
            if (isDragonMountType(mountType)) {
                return Component.m_237115_("entity.ancientwarfare.combat.dragon_rider");
            }
            if (isHippocampusMountType(mountType)) {
                return Component.m_237115_("entity.ancientwarfare.combat.hippocampus_rider");
            }
        }
        String npcType = npcData.m_128461_("NpcType");
        String subtype = npcData.m_128461_("NpcSubtype");
        // These two types are named by type alone and need no subtype.
        if ("modern_soldier".equals(npcType) || "ship_captain".equals(npcType)) {
            return Component.m_237115_("entity.ancientwarfare." + npcType);
        }
        // If either string is blank, the method returns null rather than a malformed key. Type T
        // with subtype S gives "entity.ancientwarfare.T.S".
        if (npcType.isBlank() || subtype.isBlank()) return null;
        return Component.m_237115_("entity.ancientwarfare." + npcType + "." + subtype);
    }

    /** Icon value implied by a stored combat loadout: 1 when the first hand item is ranged, else 0. */
    public static float getWeaponIconValue(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128425_(NPC_DATA_TAG, 10)) return 0.0F;
        CompoundTag npcData = tag.m_128469_(NPC_DATA_TAG);
        if (!"combat".equals(npcData.m_128461_("NpcType"))) return 0.0F;
        // Only the first entry of the saved hand-item list is examined. An empty list, a
        // non-combat type or missing data all give 0.
        ListTag hands = npcData.m_128437_("HandItems", 10);
        if (hands.isEmpty()) return 0.0F;
        return NpcEquipmentResolver.isRangedWeapon(ItemStack.m_41712_(hands.m_128728_(0))) ? 1.0F : 0.0F;
    }

    /**
     * Returns an empty string when there is no mount data. The id is lower-cased with Locale.ROOT,
     * so the pattern checks below ignore case in the stored id.
     */
    private static String storedMountType(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128425_(MOUNT_DATA_TAG, 10)) return "";
        return tag.m_128469_(MOUNT_DATA_TAG).m_128461_(MOUNT_TYPE_TAG).toLowerCase(Locale.ROOT);
    }

    /**
     * This matches an id with ":dragon_" in it, as in "a:dragon_b", or an id ending in ":dragon".
     * The third test additionally accepts any id containing that prefix.
     */
    private static boolean isDragonMountType(String mountType) {
        return mountType.contains(":dragon_")
                || mountType.endsWith(":dragon")
                || mountType.contains("iceandfire:dragon");
    }

    private static boolean isHippocampusMountType(String mountType) {
        // This is a plain substring test, so any mount id that contains the word counts.
        return mountType.contains("hippocampus");
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level world, List<Component> tooltip, TooltipFlag flag) {
        // The type line appears on every stack. Faction spawners then add faction and role lines,
        // and every stack gets the placement hint before its per-type hint.
        tooltip.add(Component.m_237110_("tooltip.ancientwarfare.npc_spawner.type", getNpcType(stack)).m_130940_(ChatFormatting.GRAY));
        if (isFactionSpawner(stack)) {
            tooltip.add(Component.m_237110_("tooltip.ancientwarfare.npc_spawner.faction", getFaction(stack)).m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237110_("tooltip.ancientwarfare.npc_spawner.role", getTranslatedFactionRole(stack)).m_130940_(ChatFormatting.GRAY));
        }
        tooltip.add(Component.m_237115_("tooltip.ancientwarfare.npc_spawner.place").m_130940_(ChatFormatting.DARK_GRAY));
        // This chain picks exactly one hint. "worker", FACTION_TYPE and any externally registered
        // type all reach the final branch and show the worker hint.
        if ("combat".equals(getNpcType(stack))) {
            tooltip.add(Component.m_237115_("tooltip.ancientwarfare.npc_spawner.combat_weapon").m_130940_(ChatFormatting.DARK_GRAY));
        } else if ("courier".equals(getNpcType(stack))) {
            tooltip.add(Component.m_237115_("tooltip.ancientwarfare.npc_spawner.courier_order").m_130940_(ChatFormatting.DARK_GRAY));
        } else if ("trader".equals(getNpcType(stack))) {
            tooltip.add(Component.m_237115_("tooltip.ancientwarfare.npc_spawner.trader_order").m_130940_(ChatFormatting.DARK_GRAY));
        } else if ("bard".equals(getNpcType(stack))) {
            tooltip.add(Component.m_237115_("tooltip.ancientwarfare.npc_spawner.bard_instrument").m_130940_(ChatFormatting.DARK_GRAY));
        } else if ("priest".equals(getNpcType(stack))) {
            tooltip.add(Component.m_237115_("tooltip.ancientwarfare.npc_spawner.priest").m_130940_(ChatFormatting.DARK_GRAY));
        } else if ("siege_engineer".equals(getNpcType(stack))) {
            tooltip.add(Component.m_237115_("tooltip.ancientwarfare.npc_spawner.siege_engineer").m_130940_(ChatFormatting.DARK_GRAY));
        } else if ("modern_soldier".equals(getNpcType(stack))) {
            tooltip.add(Component.m_237115_("tooltip.ancientwarfare.npc_spawner.modern_soldier").m_130940_(ChatFormatting.DARK_GRAY));
        } else if ("ship_captain".equals(getNpcType(stack))) {
            tooltip.add(Component.m_237115_("tooltip.ancientwarfare.npc_spawner.ship_captain").m_130940_(ChatFormatting.DARK_GRAY));
        } else {
            tooltip.add(Component.m_237115_("tooltip.ancientwarfare.npc_spawner.worker_tool").m_130940_(ChatFormatting.DARK_GRAY));
        }
    }

    private static Component getTranslatedFactionRole(ItemStack stack) {
        // Builds a translation key from the role id. A stack without a role uses the SOLDIER id,
        // following getFactionRole.
        return Component.m_237115_("entity.ancientwarfare.faction." + getFactionRole(stack));
    }

    public static String getNpcType(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // A stack with no tag, or no type key, counts as a worker spawner. So a bare spawner stack
        // still places a worker.
        return tag != null && tag.m_128441_(NPC_TYPE_TAG) ? tag.m_128461_(NPC_TYPE_TAG) : "worker";
    }

    public static boolean isFactionSpawner(ItemStack stack) {
        return FACTION_TYPE.equals(getNpcType(stack));
    }

    public static String getFaction(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // Defaults to "brigand" when the faction key is absent.
        return tag != null && tag.m_128441_(FACTION_TAG) ? tag.m_128461_(FACTION_TAG) : "brigand";
    }

    public static String getFactionRole(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128441_(FACTION_ROLE_TAG) ? tag.m_128461_(FACTION_ROLE_TAG) : FactionNpcRole.SOLDIER.id();
    }

    public static float getFactionRoleIconValue(ItemStack stack) {
        // An unknown or missing role id falls to 0.6F, the same value as SOLDIER. For example, a
        // stack with role BARD gives 1.1F. This inner switch must also cover every role.
        return FactionNpcRole.byId(getFactionRole(stack)).map(role -> switch (role) {
            case SOLDIER, SOLDIER_ELITE -> 0.6F;
            case ARCHER, ARCHER_ELITE -> 0.7F;
            case CAVALRY -> 0.6F;
            case MOUNTED_ARCHER -> 0.7F;
            case LEADER, LEADER_ELITE -> 0.8F;
            case SIEGE_ENGINEER -> 1.2F;
            case CIVILIAN_MALE, CIVILIAN_FEMALE -> 0.9F;
            case PRIEST, SPELLCASTER -> 1.0F;
            case BARD -> 1.1F;
            case TRADER -> 0.3F;
        }).orElse(0.6F);
    }

    public static ItemStack createFromNpc(PlayerOwnedNpcEntity npc) {
        // The stack starts with only the NPC's type. The subtype still reaches the stack inside
        // the saved data.
        ItemStack stack = create(npc.getNpcType(), npc.getNpcSubtype());
        CompoundTag npcData = new CompoundTag();
        npc.m_20240_(npcData);
        // The entity type id is added so createStoredNpc can recreate the exact entity type. The
        // sanitize step right after does not remove it.
        npcData.m_128359_("id", BuiltInRegistries.f_256780_.m_7981_(npc.m_6095_()).toString());
        // Removes position, motion, rotation, UUID, passenger and leash entries, so none of them
        // carry over into a later placement.
        sanitizeStoredNpcData(npcData);
        stack.m_41784_().m_128365_(NPC_DATA_TAG, npcData);
        // A dragon is the NPC's logical mount rather than its vehicle, so it is
        // captured first and flagged; otherwise the actual vehicle is captured.
        Entity logicalMount = DragonRiderController.getLogicalMount(npc);
        // Only Mob instances are captured. A logical mount that is not a Mob, and a vehicle that
        // is not a Mob, leave the stack without mount data.
        if (logicalMount instanceof Mob mount) {
            CompoundTag mountData = new CompoundTag();
            mount.m_20240_(mountData);
            sanitizeStoredMountData(mountData);
            // The type id is written after sanitizing and is removed again by restoreStoredMount
            // before loading. The mount's own loader therefore never sees this extra key.
            mountData.m_128359_(MOUNT_TYPE_TAG, BuiltInRegistries.f_256780_.m_7981_(mount.m_6095_()).toString());
            mountData.m_128379_(MOUNT_LOGICAL_TAG, true);
            stack.m_41784_().m_128365_(MOUNT_DATA_TAG, mountData);
        } else if (npc.m_20202_() instanceof Mob vehicle) {
            CompoundTag mountData = new CompoundTag();
            vehicle.m_20240_(mountData);
            sanitizeStoredMountData(mountData);
            mountData.m_128359_(MOUNT_TYPE_TAG, BuiltInRegistries.f_256780_.m_7981_(vehicle.m_6095_()).toString());
            stack.m_41784_().m_128365_(MOUNT_DATA_TAG, mountData);
        }
        return stack;
    }

    public static Mob createNpcFromStack(Level world, ItemStack stack) {
        // Faction spawners ignore any stored NPC data. An unknown role id becomes SOLDIER, and the
        // role id is stored as the subtype so spawnMount can read the role back later.
        if (isFactionSpawner(stack)) {
            FactionNpcRole role = FactionNpcRole.byId(getFactionRole(stack)).orElse(FactionNpcRole.SOLDIER);
            FactionNpcEntity factionNpc = createFactionNpc(world, role);
            if (factionNpc == null) return null;
            factionNpc.setNpcSubtype(role.id());
            factionNpc.setFactionName(getFaction(stack));
            return factionNpc;
        }
        // Two routes can produce the NPC: the entity type recorded in saved data, or the factory
        // for the stack's type. Data is loaded only after the entity exists.
        PlayerOwnedNpcEntity npc = createStoredNpc(world, stack);
        if (npc == null) npc = createNpc(world, getNpcType(stack));
        if (npc == null) return null;
        loadStoredNpcData(npc, stack);
        // This runs after loading, so the stack's type wins over any type carried in the saved
        // data.
        npc.setNpcType(getNpcType(stack));
        return npc;
    }

    @Nullable
    private static PlayerOwnedNpcEntity createStoredNpc(Level world, ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128425_(NPC_DATA_TAG, 10)) return null;
        // An id that fails to parse ends the attempt here. The caller then falls back to
        // createNpc.
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128469_(NPC_DATA_TAG).m_128461_("id"));
        if (id == null) return null;
        Entity entity = BuiltInRegistries.f_256780_.m_6612_(id).map(type -> type.m_20615_(world)).orElse(null);
        // The recreated entity is used only if it is a PlayerOwnedNpcEntity whose own type matches
        // the stack's. Otherwise it is discarded and the type-based factory is used instead.
        if (entity instanceof PlayerOwnedNpcEntity npc && npc.getNpcType().equals(getNpcType(stack))) {
            return npc;
        }
        return null;
    }

    /** Creative tab stacks for every enabled faction role. */
    public static List<ItemStack> createFactionCreativeStacks() {
        List<ItemStack> stacks = new ArrayList<>();
        // Faction is the outer loop and role the inner, so stacks are grouped by faction in
        // registry order. Only roles in CREATIVE_ROLES that the registry enables for that faction
        // produce a stack.
        for (String faction : FactionNpcDefaultsRegistry.factionNames()) {
            for (FactionNpcRole role : FactionNpcRole.CREATIVE_ROLES) {
                if (FactionNpcDefaultsRegistry.isEnabled(faction, role)) {
                    stacks.add(createFaction(faction, role));
                }
            }
        }
        return stacks;
    }

    /**
     * Spawns a per-role mount at a placed faction NPC and boards it.
     * Only cavalry and mounted archers get one; everyone else spawns on foot.
     */
    private static void spawnMount(Level world, FactionNpcEntity npc) {
        // The role is read from the subtype that createNpcFromStack set from the role id. An
        // unreadable subtype counts as SOLDIER and gets no mount.
        FactionNpcRole role = FactionNpcRole.byId(npc.getNpcSubtype()).orElse(FactionNpcRole.SOLDIER);
        if (role != FactionNpcRole.CAVALRY && role != FactionNpcRole.MOUNTED_ARCHER) return;
        Mob mount = FactionNpcDefaultsRegistry.mountType(npc.getFactionName(), role).m_20615_(world);
        if (mount == null) return;
        // Only horse-type mounts get this extra setup. Any other mob from the registry is spawned
        // and boarded as it is.
        if (mount instanceof AbstractHorse horse) {
            horse.m_30651_(true);
            horse.m_30649_(100);
            horse.m_5853_(SoundSource.NEUTRAL);
            AttributeInstance speed = horse.m_21051_(Attributes.f_22279_);
            if (speed != null) {
                // This raises the speed value to at least 0.32 and never lowers it. For example,
                // 0.2 becomes 0.32, while 0.35 stays 0.35.
                speed.m_22100_(Math.max(speed.m_22115_(), 0.32D));
            }
        }
        mount.m_21530_();
        // The mount takes the NPC's position and heading. It is added to the world before the NPC
        // boards it, with the boarding forced.
        mount.m_7678_(npc.m_20185_(), npc.m_20186_(), npc.m_20189_(), npc.m_146908_(), 0.0F);
        world.m_7967_(mount);
        npc.m_7998_(mount, true);
    }

    private static boolean hasStoredNpcData(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128425_(NPC_DATA_TAG, 10);
    }

    private static void loadStoredNpcData(PlayerOwnedNpcEntity npc, ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128425_(NPC_DATA_TAG, 10)) return;
        // The stored compound is cleaned again before loading, so a stack whose data was written
        // without sanitizing still drops position and identity entries.
        CompoundTag npcData = tag.m_128469_(NPC_DATA_TAG).m_6426_();
        sanitizeStoredNpcData(npcData);
        npc.m_20258_(npcData);
    }

    private static boolean hasStoredMountData(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128425_(MOUNT_DATA_TAG, 10);
    }

    private static void restoreStoredMount(Level world, Mob npc, ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128425_(MOUNT_DATA_TAG, 10)) return;
        // A blank type id, an unknown entity type or a non-Mob result returns early. The NPC then
        // stays on foot, and because the use handler chose this branch, no per-role mount is
        // spawned instead.
        CompoundTag mountData = tag.m_128469_(MOUNT_DATA_TAG).m_6426_();
        String mountTypeId = mountData.m_128461_(MOUNT_TYPE_TAG);
        if (mountTypeId.isBlank()) return;
        Entity mount = BuiltInRegistries.f_256780_.m_6612_(ResourceLocation.m_135820_(mountTypeId))
                .map(type -> type.m_20615_(world))
                .orElse(null);
        if (!(mount instanceof Mob mobMount)) return;
        mountData.m_128473_(MOUNT_TYPE_TAG);
        // The logical flag is read before both bookkeeping keys are removed, so only real mount
        // data reaches the loader.
        boolean logicalMount = mountData.m_128471_(MOUNT_LOGICAL_TAG);
        mountData.m_128473_(MOUNT_LOGICAL_TAG);
        mobMount.m_20258_(mountData);
        mobMount.m_21530_();
        mobMount.m_7678_(npc.m_20185_(), npc.m_20186_(), npc.m_20189_(), npc.m_146908_(), 0.0F);
        world.m_7967_(mobMount);
        // The dragon link needs all three conditions: the logical flag, a combat rider and a mount
        // still recognised as a dragon. A logical mount that fails any of them is boarded as an
        // ordinary vehicle instead.
        if (logicalMount && npc instanceof CombatNpcEntity combatNpc
                && IceAndFireDragonCompat.isDragon(mobMount)) {
            // Dragons are linked through the rider controller; other mounts
            // are boarded through the vanilla passenger link.
            DragonRiderController.attach(combatNpc, mobMount);
        } else {
            npc.m_7998_(mobMount, true);
        }
    }

    /**
     * Removes the same keys as sanitizeStoredNpcData. Dropping Passengers keeps the stored mount
     * from carrying its riders' data along with it.
     */
    private static void sanitizeStoredMountData(CompoundTag mountData) {
        mountData.m_128473_("Pos");
        mountData.m_128473_("Motion");
        mountData.m_128473_("Rotation");
        mountData.m_128473_("UUID");
        mountData.m_128473_("Passengers");
        mountData.m_128473_("Leash");
    }

    /**
     * Called both when capturing and when loading NPC data, so the removal holds for either origin
     * of the compound.
     */
    private static void sanitizeStoredNpcData(CompoundTag npcData) {
        npcData.m_128473_("Pos");
        npcData.m_128473_("Motion");
        npcData.m_128473_("Rotation");
        npcData.m_128473_("UUID");
        npcData.m_128473_("Passengers");
        npcData.m_128473_("Leash");
    }
}
