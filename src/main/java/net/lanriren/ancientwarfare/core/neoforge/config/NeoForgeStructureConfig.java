/*
 * Defines the natural-generation ForgeConfigSpec with an aws section and an awt section, and
 * exposes each value through a static getter that reads it on every call. The nested push and pop
 * calls decide where each key sits, so both sections can reuse the keys enabled and
 * candidateRegionSizeChunks without clashing.
 */
package net.lanriren.ancientwarfare.core.neoforge.config;

import net.minecraftforge.common.ForgeConfigSpec;

/** NeoForge config for Ancient Warfare natural structure generation. */
public final class NeoForgeStructureConfig
{
	public static final ForgeConfigSpec SPEC;

	private static final ForgeConfigSpec.BooleanValue ENABLE_AWS;
	private static final ForgeConfigSpec.BooleanValue ENABLE_LARGE_AQUATIC_AWS;
	private static final ForgeConfigSpec.IntValue AWS_REGION_CHUNKS;
	private static final ForgeConfigSpec.IntValue AWS_SPAWN_PROTECTION;
	private static final ForgeConfigSpec.IntValue AWS_MIN_DISTANCE;
	private static final ForgeConfigSpec.IntValue AWS_AQUATIC_MIN_DISTANCE;
	private static final ForgeConfigSpec.BooleanValue ENABLE_AWT;
	private static final ForgeConfigSpec.IntValue AWT_REGION_CHUNKS;
	private static final ForgeConfigSpec.IntValue AWT_SPAWN_PROTECTION;
	private static final ForgeConfigSpec.IntValue AWT_MIN_DISTANCE;

	static
	{
		ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
		builder.comment("Ancient Warfare AWS/AWT natural generation settings.",
				"Restart the game or server after editing.",
				"Per-template overrides are in config/ancientwarfare-structure-generation/overrides.json.")
				.push("natural_generation");
		// Keys defined until the next pop land in natural_generation.aws.
		builder.push("aws");
		ENABLE_AWS = builder.define("enabled", true);
		ENABLE_LARGE_AQUATIC_AWS = builder.define("enableLargeAquaticStructures", true);
		// Region size is bounded to 2 to 256 chunks with default 12; each distance below is
		// bounded to 0 to 100000.
		AWS_REGION_CHUNKS = builder.defineInRange("candidateRegionSizeChunks", 12, 2, 256);
		AWS_SPAWN_PROTECTION = builder.defineInRange("spawnProtectionDistance", 400, 0, 100000);
		AWS_MIN_DISTANCE = builder.defineInRange("minimumStructureDistance", 192, 0, 100000);
		AWS_AQUATIC_MIN_DISTANCE = builder.defineInRange("minimumAquaticStructureDistance", 320,
				0, 100000);
		builder.pop();
		builder.push("awt");
		ENABLE_AWT = builder.define("enabled", true);
		// The awt region size has its own bounds, 40 to 1024 with default 96, apart from the aws
		// key of the same name.
		AWT_REGION_CHUNKS = builder.defineInRange("candidateRegionSizeChunks", 96, 40, 1024);
		AWT_SPAWN_PROTECTION = builder.defineInRange("spawnProtectionDistance", 1200, 0, 100000);
		AWT_MIN_DISTANCE = builder.defineInRange("minimumTownDistance", 1800, 0, 100000);
		// pop(2) closes both awt and natural_generation before build; a single pop would leave the
		// outer section open.
		builder.pop(2);
		SPEC = builder.build();
	}

	private NeoForgeStructureConfig()
	{
	}

	/**
	 * Each getter returns the value currently loaded for its key, within the default and limits
	 * defined above.
	 */
	public static boolean awsEnabled()
	{
		return ENABLE_AWS.get();
	}

	public static boolean largeAquaticAwsEnabled()
	{
		return ENABLE_LARGE_AQUATIC_AWS.get();
	}

	public static int awsRegionChunks()
	{
		return AWS_REGION_CHUNKS.get();
	}

	public static int awsSpawnProtectionDistance()
	{
		return AWS_SPAWN_PROTECTION.get();
	}

	public static int awsMinimumDistance()
	{
		return AWS_MIN_DISTANCE.get();
	}

	public static int awsAquaticMinimumDistance()
	{
		return AWS_AQUATIC_MIN_DISTANCE.get();
	}

	public static boolean awtEnabled()
	{
		return ENABLE_AWT.get();
	}

	public static int awtRegionChunks()
	{
		return AWT_REGION_CHUNKS.get();
	}

	public static int awtSpawnProtectionDistance()
	{
		return AWT_SPAWN_PROTECTION.get();
	}

	public static int awtMinimumDistance()
	{
		return AWT_MIN_DISTANCE.get();
	}
}
