/*
 * Holds a fixed catalog of nine NPC types built at class load. Only worker and combat have
 * subtypes, each pairing a subtype id with an item id and an NpcWorkType, and every combat subtype
 * uses NpcWorkType.NONE. Lookups scan the lists in order and match ids exactly, so the first equal
 * id wins.
 */
package net.lanriren.ancientwarfare.core.common.npc;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;

public final class NpcDefinitionRegistry {
    /**
     * Type ids, matched by get against each NpcDefinition's id.
     */
    public static final String WORKER = "worker";
    public static final String COMBAT = "combat";
    public static final String COURIER = "courier";
    public static final String TRADER = "trader";
    public static final String BARD = "bard";
    public static final String PRIEST = "priest";
    public static final String SIEGE_ENGINEER = "siege_engineer";
    public static final String MODERN_SOLDIER = "modern_soldier";
    public static final String SHIP_CAPTAIN = "ship_captain";

    /**
     * Subtype ids, matched by getSubtype within a type's list.
     */
    public static final String MINER = "miner";
    public static final String FARMER = "farmer";
    public static final String LUMBERJACK = "lumberjack";
    public static final String RESEARCHER = "researcher";
    public static final String CRAFTSMAN = "craftsman";
    public static final String SOLDIER = "soldier";
    public static final String SWORDSMAN = "swordsman";
    public static final String ARCHER = "archer";
    public static final String COMMANDER = "commander";
    public static final String MEDIC = "medic";
    public static final String ENGINEER = "engineer";

    public static final String MAGE = "mage";

    /**
     * Each entry passes a subtype id, an item ResourceLocation and a work type; RESEARCHER and
     * CRAFTSMAN take their ids from AWCoreIds, the rest from BuiltInItemIds.
     */
    private static final NpcDefinition WORKER_DEFINITION = new NpcDefinition(WORKER, List.of(
            new NpcSubtype(MINER, BuiltInItemIds.IRON_PICKAXE, NpcWorkType.MINING),
            new NpcSubtype(FARMER, BuiltInItemIds.IRON_HOE, NpcWorkType.FARMING),
            new NpcSubtype(LUMBERJACK, BuiltInItemIds.IRON_AXE, NpcWorkType.FORESTRY),
            new NpcSubtype(RESEARCHER, AWCoreIds.IRON_QUILL, NpcWorkType.RESEARCH),
            new NpcSubtype(CRAFTSMAN, AWCoreIds.IRON_HAMMER, NpcWorkType.CRAFTING)));

    /**
     * The swordsman item id is built directly from a namespace and path rather than read from a
     * registered item, so it is created whether or not that item exists. Its literal equals
     * SWORDSMAN. ENGINEER shares IRON_HAMMER with CRAFTSMAN but has no work type.
     */
    private static final NpcDefinition COMBAT_DEFINITION = new NpcDefinition(COMBAT, List.of(
            new NpcSubtype(SOLDIER, BuiltInItemIds.IRON_SWORD, NpcWorkType.NONE),
            new NpcSubtype("swordsman", new ResourceLocation("slashblade", "slashblade"), NpcWorkType.NONE),
            new NpcSubtype(ARCHER, BuiltInItemIds.BOW, NpcWorkType.NONE),
            new NpcSubtype(COMMANDER, AWCoreIds.IRON_COMMAND_BATON, NpcWorkType.NONE),
            new NpcSubtype(MEDIC, BuiltInItemIds.APPLE, NpcWorkType.NONE),
            new NpcSubtype(ENGINEER, AWCoreIds.IRON_HAMMER, NpcWorkType.NONE)));

    /**
     * These types carry no subtypes, so getSubtype always returns empty for them.
     */
    private static final NpcDefinition COURIER_DEFINITION = new NpcDefinition(COURIER, List.of());
    private static final NpcDefinition TRADER_DEFINITION = new NpcDefinition(TRADER, List.of());
    private static final NpcDefinition BARD_DEFINITION = new NpcDefinition(BARD, List.of());
    private static final NpcDefinition PRIEST_DEFINITION = new NpcDefinition(PRIEST, List.of());
    private static final NpcDefinition SIEGE_ENGINEER_DEFINITION = new NpcDefinition(SIEGE_ENGINEER, List.of());
    private static final NpcDefinition MODERN_SOLDIER_DEFINITION = new NpcDefinition(MODERN_SOLDIER, List.of());
    private static final NpcDefinition SHIP_CAPTAIN_DEFINITION = new NpcDefinition(SHIP_CAPTAIN, List.of());

    /**
     * all() returns this list in this order; List.of makes it unmodifiable, so callers cannot add
     * types at runtime.
     */
    private static final List<NpcDefinition> DEFINITIONS = List.of(
            WORKER_DEFINITION,
            COMBAT_DEFINITION,
            COURIER_DEFINITION,
            TRADER_DEFINITION,
            BARD_DEFINITION,
            PRIEST_DEFINITION,
            SIEGE_ENGINEER_DEFINITION,
            MODERN_SOLDIER_DEFINITION,
            SHIP_CAPTAIN_DEFINITION);

    private NpcDefinitionRegistry() {
    }

    public static List<NpcDefinition> all() {
        return DEFINITIONS;
    }

    /**
     * A null or unknown id gives an empty Optional.
     */
    public static Optional<NpcDefinition> get(String id) {
        return DEFINITIONS.stream().filter(definition -> definition.id().equals(id)).findFirst();
    }

    /**
     * Empty when either the type or the subtype is unknown; for example ("combat", "archer") finds
     * the BOW entry, while ("trader", "archer") is empty because trader has no subtypes.
     */
    public static Optional<NpcSubtype> getSubtype(String npcType, String npcSubtype) {
        return get(npcType).flatMap(definition -> definition.subtypes().stream()
                .filter(subtype -> subtype.id().equals(npcSubtype)).findFirst());
    }

    /**
     * This nested class is initialized on first use, which happens while the outer constants above
     * are built, so these ids are resolved from the registry at that point.
     */
    private static final class BuiltInItemIds {
        private static final ResourceLocation IRON_PICKAXE = resourceId(Items.f_42385_);
        private static final ResourceLocation IRON_HOE = resourceId(Items.f_42387_);
        private static final ResourceLocation IRON_AXE = resourceId(Items.f_42386_);
        private static final ResourceLocation IRON_SWORD = resourceId(Items.f_42383_);
        private static final ResourceLocation BOW = resourceId(Items.f_42411_);
        private static final ResourceLocation APPLE = resourceId(Items.f_42410_);

        /**
         * Resolves the registered ResourceLocation of an item constant through
         * BuiltInRegistries.f_257033_.
         */
        private static ResourceLocation resourceId(Item item) {
            return BuiltInRegistries.f_257033_.m_7981_(item);
        }
    }
}
