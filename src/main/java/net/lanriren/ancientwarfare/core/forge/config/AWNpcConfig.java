/*
 * Defines the player_soldiers config section and folds its on/off switch and drop probability into
 * a single number for callers.
 */
package net.lanriren.ancientwarfare.core.forge.config;

import net.minecraftforge.common.ForgeConfigSpec;

public final class AWNpcConfig {
    public static final ForgeConfigSpec SPEC;

    private static final ForgeConfigSpec.BooleanValue CUSTOM_SOLDIER_DROPS;
    private static final ForgeConfigSpec.DoubleValue SOLDIER_DROP_CHANCE;

    static {
        final ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        builder.comment("NPC settings. In multiplayer the server's settings apply.")
               .push("player_soldiers");
        CUSTOM_SOLDIER_DROPS = builder
                .comment("Override vanilla equipment drops for player-owned combat NPCs only.",
                        "False preserves vanilla drops. Faction NPCs, workers and traders are unaffected.")
                .define("customEquipmentDrops", false);
        SOLDIER_DROP_CHANCE = builder
                .comment("Independent drop probability for each equipped hand or armor stack when customEquipmentDrops is true.",
                        "0 = none, 1 = all. No player kill required; Looting does not change this probability.",
                        "Respects doMobLoot and Curse of Vanishing. Dropped equipment is not restored on resurrection.",
                        "Food and orders are not affected. Armor rendered only as a faction skin is not an equipped item.")
                .defineInRange("equipmentDropChance", 1.0D, 0.0D, 1.0D);
        builder.pop();
        SPEC = builder.build();
    }

    private AWNpcConfig() {
    }

    /**
     * Returns the configured chance, in the range 0 to 1, when customEquipmentDrops is true, and
     * -1 otherwise. A caller can therefore tell "keep vanilla drops" apart from a chance of 0,
     * which means drop nothing. Example: enabled with 0.25 returns 0.25, while disabled returns -1
     * whatever the chance is set to.
     */
    public static double playerSoldierEquipmentDropChance() {
        return CUSTOM_SOLDIER_DROPS.get() ? SOLDIER_DROP_CHANCE.get() : -1.0D;
    }
}
