/*
 * Holds the server loot settings for structure containers as a Forge config spec and turns them
 * into per-table decisions. The static block registers every value under the structure_loot
 * section before SPEC is built, and the accessors read their values from that spec. effectiveRolls
 * combines the disabled-table list, the global roll multiplier and the per-table multiplier list
 * into a whole number of table executions. The other accessors return one setting each, unchanged.
 * Both list settings are matched against a table's string id, after each configured entry is
 * trimmed and lowercased.
 */
package net.lanriren.ancientwarfare.core.forge.config;

import java.util.List;
import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraftforge.common.ForgeConfigSpec;

public final class AWLootConfig {
    /**
     * Built once in the static block below; registering this spec is what lets the value fields be
     * loaded from the file.
     */
    public static final ForgeConfigSpec SPEC;

    private static final ForgeConfigSpec.DoubleValue GLOBAL_ROLL_MULTIPLIER;
    private static final ForgeConfigSpec.DoubleValue GLOBAL_COUNT_MULTIPLIER;
    private static final ForgeConfigSpec.BooleanValue PREVENT_DUPLICATE_RESEARCH;
    private static final ForgeConfigSpec.BooleanValue ICE_AND_FIRE_BONUS;
    private static final ForgeConfigSpec.BooleanValue SLASHBLADE_BONUS;
    private static final ForgeConfigSpec.BooleanValue FILL_UNCONFIGURED_STRUCTURE_CONTAINERS;
    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> DISABLED_TABLES;
    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> TABLE_ROLL_MULTIPLIERS;

    static {
        final ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        builder.comment("Ancient Warfare structure loot settings.",
                        "For full item, weight and pool editing use config/ancientwarfare-loot-tables/overrides.",
                        "All settings are server-authoritative in multiplayer.")
               .push("structure_loot");
        GLOBAL_ROLL_MULTIPLIER = builder
                .comment("Multiplier for the number of complete loot-table executions requested by a structure container.",
                        "This multiplies legacy lootRolls/lootLevel behavior; it does not rewrite rolls inside JSON pools.",
                        "0 disables generated structure loot globally. Default: 1.0")
                .defineInRange("globalRollMultiplier", 1.0D, 0.0D, 100.0D);
        GLOBAL_COUNT_MULTIPLIER = builder
                .comment("Multiplier applied to generated stack counts after a table is rolled.",
                        "Fractional results use deterministic random rounding. Default: 1.0")
                .defineInRange("globalItemCountMultiplier", 1.0D, 0.0D, 100.0D);
        PREVENT_DUPLICATE_RESEARCH = builder
                .comment("Avoid duplicate research notes in one container. Default preserves the current remastered behavior.")
                .define("preventDuplicateResearchNotes", true);
        ICE_AND_FIRE_BONUS = builder
                .comment("Allow the optional Ice and Fire structure bonus rewards when that mod is installed.")
                .define("enableIceAndFireBonusLoot", true);
        SLASHBLADE_BONUS = builder
                .comment("Allow the optional SlashBlade structure bonus rewards when that mod is installed.")
                .define("enableSlashBladeBonusLoot", true);
        FILL_UNCONFIGURED_STRUCTURE_CONTAINERS = builder
                .comment("Fill otherwise empty containers in naturally generated AWS/AWT structures with a table inferred from the building purpose, nearby workstations and faction.",
                        "Existing configured loot and valid fixed template contents are never replaced. Player-built structures remain empty.")
                .define("fillUnconfiguredStructureContainers", true);
        // Each entry must pass validTableId, so only strings that parse as ids are kept; the empty
        // default disables nothing.
        DISABLED_TABLES = builder
                .comment("Loot tables that should generate nothing.",
                        "Use full ids, for example: [\"ancientwarfare:chests/empire\"]")
                .defineListAllowEmpty("disabledTables", List.of(), AWLootConfig::validTableId);
        // Entries take the form id=multiplier; validMultiplierEntry rejects a missing id, an
        // unparseable number or a number outside 0 to 100.
        TABLE_ROLL_MULTIPLIERS = builder
                .comment("Optional per-table execution multipliers, applied after globalRollMultiplier.",
                        "Format: [\"ancientwarfare:chests/empire=0.5\", \"ancientwarfare:chests/dwarf=2.0\"]")
                .defineListAllowEmpty("tableRollMultipliers", List.of(), AWLootConfig::validMultiplierEntry);
        builder.pop();
        SPEC = builder.build();
    }

    private AWLootConfig() {
    }

    /**
     * Returns how many times a table should run. A null or disabled table gives 0. Otherwise
     * negative baseRolls count as 0, and the value is multiplied by the global and per-table
     * multipliers and floored. The fraction that was dropped becomes one more roll with that
     * probability. Example: baseRolls 3, global 1.0 and table 0.5 give exact 1.5, so 1 roll, plus
     * a second when the seeded draw is below 0.5. The same seed, table and settings always settle
     * the extra roll the same way.
     */
    public static int effectiveRolls(ResourceLocation table, int baseRolls, long seed) {
        if (table == null || disabled(table)) {
            return 0;
        }
        double multiplier = GLOBAL_ROLL_MULTIPLIER.get() * tableMultiplier(table);
        double exact = Math.max(0, baseRolls) * multiplier;
        int rolls = (int) Math.floor(exact);
        double fraction = exact - rolls;
        // The fractional part becomes one extra roll with a seeded, reproducible chance.
        if (fraction > 0.0D) {
            // XOR-ing the table hash into the seed gives tables that share one seed different
            // random sources, so their extra rolls are not tied together.
            RandomSource random = RandomSource.m_216335_(seed ^ table.hashCode() ^ 0x524f4c4c5343414cL);
            if (random.m_188500_() < fraction) {
                rolls++;
            }
        }
        return Math.max(0, rolls);
    }

    /**
     * Only returns the factor, range 0 to 100; no scaling or rounding happens here.
     */
    public static double itemCountMultiplier() {
        return GLOBAL_COUNT_MULTIPLIER.get();
    }

    public static boolean preventDuplicateResearchNotes() {
        return PREVENT_DUPLICATE_RESEARCH.get();
    }

    public static boolean iceAndFireBonusLoot() {
        return ICE_AND_FIRE_BONUS.get();
    }

    public static boolean slashBladeBonusLoot() {
        return SLASHBLADE_BONUS.get();
    }

    public static boolean fillUnconfiguredStructureContainers() {
        return FILL_UNCONFIGURED_STRUCTURE_CONTAINERS.get();
    }

    /**
     * Linear scan of the list on every call. Only the configured side is trimmed and lowercased;
     * the table's own toString form is compared as it is.
     */
    private static boolean disabled(ResourceLocation table) {
        String target = table.toString();
        for (String configured : DISABLED_TABLES.get()) {
            if (target.equals(configured.trim().toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first matching entry wins, so later duplicates for the same table are ignored. The split
     * uses the last '=', so the id is everything before it. Entries with no '=' or a leading '='
     * are skipped. A matched value is clamped to 0 to 100, and an unparseable one falls back to
     * 1.0. No match also gives 1.0, which leaves the global multiplier unchanged. Example:
     * "ancientwarfare:chests/dwarf=2.0" gives 2.0 for that table.
     */
    private static double tableMultiplier(ResourceLocation table) {
        String target = table.toString();
        for (String configured : TABLE_ROLL_MULTIPLIERS.get()) {
            int separator = configured.lastIndexOf('=');
            if (separator <= 0) {
                continue;
            }
            if (target.equals(configured.substring(0, separator).trim().toLowerCase(Locale.ROOT))) {
                try {
                    return Math.max(0.0D, Math.min(100.0D, Double.parseDouble(configured.substring(separator + 1).trim())));
                } catch (NumberFormatException ignored) {
                    return 1.0D;
                }
            }
        }
        return 1.0D;
    }

    /**
     * Validator for disabledTables: a non-String fails, and a string passes only when m_135820_
     * returns non-null for its trimmed lowercase form.
     */
    private static boolean validTableId(Object value) {
        return value instanceof String text && ResourceLocation.m_135820_(text.trim().toLowerCase(Locale.ROOT)) != null;
    }

    /**
     * Uses the same last-'=' split as tableMultiplier but rejects out-of-range numbers instead of
     * clamping them. "NaN" parses, but both comparisons are false, so it is rejected.
     */
    private static boolean validMultiplierEntry(Object value) {
        if (!(value instanceof String text)) {
            return false;
        }
        int separator = text.lastIndexOf('=');
        if (separator <= 0 || ResourceLocation.m_135820_(text.substring(0, separator).trim().toLowerCase(Locale.ROOT)) == null) {
            return false;
        }
        try {
            double multiplier = Double.parseDouble(text.substring(separator + 1).trim());
            return multiplier >= 0.0D && multiplier <= 100.0D;
        } catch (NumberFormatException ignored) {
            return false;
        }
    }
}
