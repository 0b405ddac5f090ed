/*
 * Builds the server's structure-loot ForgeConfigSpec under a structure_loot section and exposes
 * its values through static getters. effectiveRolls combines the global roll multiplier with a
 * per-table multiplier parsed from id=value entries, and returns 0 for tables on the disabled
 * list. List entries are checked by validators when the config loads, and lookups normalise each
 * entry with trim and Locale.ROOT lower-casing before comparing it with the table id's text.
 */
package net.lanriren.ancientwarfare.core.neoforge.config;

import java.util.List;
import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraftforge.common.ForgeConfigSpec;

/** NeoForge config for Ancient Warfare structure loot settings. */
public final class NeoForgeLootConfig
{
	public static final ForgeConfigSpec SPEC;

	private static final ForgeConfigSpec.DoubleValue GLOBAL_ROLL_MULTIPLIER;
	private static final ForgeConfigSpec.DoubleValue GLOBAL_COUNT_MULTIPLIER;
	private static final ForgeConfigSpec.BooleanValue PREVENT_DUPLICATE_RESEARCH;
	private static final ForgeConfigSpec.BooleanValue ICE_AND_FIRE_BONUS;
	private static final ForgeConfigSpec.BooleanValue SLASHBLADE_BONUS;
	private static final ForgeConfigSpec.BooleanValue FILL_UNCONFIGURED_STRUCTURE_CONTAINERS;
	private static final ForgeConfigSpec.ConfigValue<List<? extends String>> DISABLED_TABLES;
	private static final ForgeConfigSpec.ConfigValue<List<? extends String>> TABLE_ROLL_MULTIPLIERS;

	static
	{
		ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
		builder.comment("Ancient Warfare structure loot settings.",
				"Full JSON overrides are under config/ancientwarfare-loot-tables/overrides.",
				"All settings are server-authoritative.").push("structure_loot");
		GLOBAL_ROLL_MULTIPLIER = builder.comment("Complete loot-table execution multiplier.")
				.defineInRange("globalRollMultiplier", 1.0D, 0.0D, 100.0D);
		GLOBAL_COUNT_MULTIPLIER = builder.comment("Generated item stack count multiplier.")
				.defineInRange("globalItemCountMultiplier", 1.0D, 0.0D, 100.0D);
		PREVENT_DUPLICATE_RESEARCH = builder
				.define("preventDuplicateResearchNotes", true);
		ICE_AND_FIRE_BONUS = builder.define("enableIceAndFireBonusLoot", true);
		SLASHBLADE_BONUS = builder.define("enableSlashBladeBonusLoot", true);
		FILL_UNCONFIGURED_STRUCTURE_CONTAINERS = builder
				.comment("Infer suitable loot for empty natural AWS/AWT structure containers.")
				.define("fillUnconfiguredStructureContainers", true);
		// Both lists may be empty; each element must pass its validator, so this list holds plain
		// table ids and the next one id=multiplier strings.
		DISABLED_TABLES = builder.defineListAllowEmpty("disabledTables", List.of(),
				NeoForgeLootConfig::validTableId);
		TABLE_ROLL_MULTIPLIERS = builder.defineListAllowEmpty("tableRollMultipliers", List.of(),
				NeoForgeLootConfig::validMultiplierEntry);
		builder.pop();
		SPEC = builder.build();
	}

	private NeoForgeLootConfig()
	{
	}

	/**
	 * Returns 0 for a null or disabled table, and negative baseRolls count as 0. Example: 3 base
	 * rolls, global 1.5, table 1.0 give exact 4.5, so 4 rolls plus a fifth when the value from
	 * m_188500_ falls below 0.5.
	 */
	public static int effectiveRolls(ResourceLocation table, int baseRolls, long seed)
	{
		if (table == null || disabled(table))
		{
			return 0;
		}
		double exact = Math.max(0, baseRolls) * GLOBAL_ROLL_MULTIPLIER.get() * tableMultiplier(table);
		int rolls = (int) Math.floor(exact);
		// A fractional remainder grants one extra roll with that probability, deterministic per seed and table.
		if (exact - rolls > 0.0D
			&& RandomSource.m_216335_(seed ^ table.hashCode() ^ 0x524f4c4c5343414cL).m_188500_()
				< exact - rolls)
		{
			rolls++;
		}
		return Math.max(0, rolls);
	}

	public static double itemCountMultiplier()
	{
		return GLOBAL_COUNT_MULTIPLIER.get();
	}

	public static boolean preventDuplicateResearchNotes()
	{
		return PREVENT_DUPLICATE_RESEARCH.get();
	}

	public static boolean iceAndFireBonusLoot()
	{
		return ICE_AND_FIRE_BONUS.get();
	}

	public static boolean slashBladeBonusLoot()
	{
		return SLASHBLADE_BONUS.get();
	}

	public static boolean fillUnconfiguredStructureContainers()
	{
		return FILL_UNCONFIGURED_STRUCTURE_CONTAINERS.get();
	}

	private static boolean disabled(ResourceLocation table)
	{
		String target = table.toString();
		// Matching is exact on the normalised entry, so an entry disables only the table whose
		// toString equals it.
		return DISABLED_TABLES.get().stream()
				.anyMatch(value -> target.equals(value.trim().toLowerCase(Locale.ROOT)));
	}

	private static double tableMultiplier(ResourceLocation table)
	{
		String target = table.toString();
		for (String configured : TABLE_ROLL_MULTIPLIERS.get())
		{
			// Splits at the last '=' and separator > 0 demands a non-empty key; the first matching
			// entry wins, so a later duplicate for the same table is never read. Example:
			// ancientwarfare:example=2.5 gives 2.5, and a value of 250 is capped at 100.
			int separator = configured.lastIndexOf('=');
			if (separator > 0 && target.equals(configured.substring(0, separator).trim()
					.toLowerCase(Locale.ROOT)))
			{
				try
				{
					return Math.max(0.0D,
							Math.min(100.0D, Double.parseDouble(configured.substring(separator + 1).trim())));
				}
				catch (NumberFormatException exception)
				{
					// An unparsable value falls back to the neutral multiplier 1.0 instead of
					// disabling the table.
					return 1.0D;
				}
			}
		}
		return 1.0D;
	}

	private static boolean validTableId(Object value)
	{
		// Accepted only as a String whose trimmed, lower-cased form gives a non-null result from
		// m_135820_, the same normalisation disabled applies.
		return value instanceof String text
				&& ResourceLocation.m_135820_(text.trim().toLowerCase(Locale.ROOT)) != null;
	}

	private static boolean validMultiplierEntry(Object value)
	{
		if (!(value instanceof String text))
		{
			return false;
		}
		// Rejects entries with no '=' or nothing before it, keys failing m_135820_, unparsable
		// values and numbers outside 0 to 100, keeping the list in the shape tableMultiplier
		// reads.
		int separator = text.lastIndexOf('=');
		if (separator <= 0 || ResourceLocation.m_135820_(text.substring(0, separator).trim()
				.toLowerCase(Locale.ROOT)) == null)
		{
			return false;
		}
		try
		{
			double multiplier = Double.parseDouble(text.substring(separator + 1).trim());
			return multiplier >= 0.0D && multiplier <= 100.0D;
		}
		catch (NumberFormatException exception)
		{
			return false;
		}
	}
}
