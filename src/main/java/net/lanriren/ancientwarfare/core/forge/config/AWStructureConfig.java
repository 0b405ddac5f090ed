/*
 * Declares the natural_generation config tree for standalone AWS structures and AWT towns and
 * exposes each value through its own getter. The static block pushes natural_generation, then aws
 * with its nested large_island_construction section, then awt, closing each with a pop before SPEC
 * is built. That nesting fixes the key paths written to the file. The getters only read the
 * current value; the limits come from the bounds given to each defineInRange.
 */
package net.lanriren.ancientwarfare.core.forge.config;

import net.minecraftforge.common.ForgeConfigSpec;

public final class AWStructureConfig {
    public static final ForgeConfigSpec SPEC;

    private static final ForgeConfigSpec.BooleanValue ENABLE_AWS;
    private static final ForgeConfigSpec.BooleanValue ENABLE_LARGE_AQUATIC_AWS;
    private static final ForgeConfigSpec.IntValue AWS_REGION_CHUNKS;
    private static final ForgeConfigSpec.IntValue AWS_SPAWN_PROTECTION;
    private static final ForgeConfigSpec.IntValue AWS_MIN_DISTANCE;
    private static final ForgeConfigSpec.IntValue AWS_AQUATIC_MIN_DISTANCE;
    private static final ForgeConfigSpec.IntValue AWS_CANDIDATE_INTERVAL;
    private static final ForgeConfigSpec.IntValue LARGE_ISLAND_BLOCKS_PER_TICK;
    private static final ForgeConfigSpec.IntValue LARGE_ISLAND_TICK_BUDGET_MILLIS;
    private static final ForgeConfigSpec.IntValue LARGE_ISLAND_CHUNK_WINDOW_SIZE;

    private static final ForgeConfigSpec.BooleanValue ENABLE_AWT;
    private static final ForgeConfigSpec.IntValue AWT_REGION_CHUNKS;
    private static final ForgeConfigSpec.IntValue AWT_SPAWN_PROTECTION;
    private static final ForgeConfigSpec.IntValue AWT_MIN_DISTANCE;

    static {
        final ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        builder.comment("Ancient Warfare AWS structure and AWT town natural-generation settings.",
                        "These settings are server-authoritative. Saving this file applies changes automatically.",
                        "Per-template enable, weight and biome overrides are stored under",
                        "config/ancientwarfare-structure-generation/overrides.json.")
               .push("natural_generation");

        // The aws and awt sections both contain keys named enabled and candidateRegionSizeChunks;
        // only the enclosing section keeps the two apart.
        builder.comment("Standalone AWS structures").push("aws");
        ENABLE_AWS = builder.comment("Generate standalone AWS structures naturally. Creative placement and commands still work when false.")
                .define("enabled", true);
        ENABLE_LARGE_AQUATIC_AWS = builder.comment("Allow very large aquatic/island AWS templates to use phased natural generation.")
                .define("enableLargeAquaticStructures", true);
        // The lower bound of 2 still allows dense generation: at 2, one candidate falls in every 4
        // chunks, against one in every 144 at the default of 12.
        AWS_REGION_CHUNKS = builder
                .comment("One deterministic AWS candidate chunk is selected in every square region of this size.",
                        "12 means roughly one candidate per 12x12=144 chunks. Smaller values generate more often.")
                .defineInRange("candidateRegionSizeChunks", 12, 2, 256);
        // Distances here and below are in blocks; the aquatic default of 320 is larger than the
        // ordinary 192.
        AWS_SPAWN_PROTECTION = builder.comment("Minimum block distance from world spawn for natural AWS structures.")
                .defineInRange("spawnProtectionDistance", 400, 0, 100000);
        AWS_MIN_DISTANCE = builder.comment("Minimum block distance between ordinary AWS structures.")
                .defineInRange("minimumStructureDistance", 192, 0, 100000);
        AWS_AQUATIC_MIN_DISTANCE = builder.comment("Minimum block distance between aquatic AWS structures.")
                .defineInRange("minimumAquaticStructureDistance", 320, 0, 100000);
        // At Minecraft's 20 ticks per second, the default of 20 allows about one attempt per
        // second, and the maximum of 1200 about one per minute.
        AWS_CANDIDATE_INTERVAL = builder
                .comment("Minimum server ticks between queued AWS generation attempts, including chunk pre-generation.",
                        "Pending candidates survive world saves/restarts. This limits frequency, not the cost of one large template.")
                .defineInRange("candidateIntervalTicks", 20, 1, 1200);
        // Pushed while aws is still open, so these keys live under
        // natural_generation.aws.large_island_construction.
        builder.comment("Performance limits for phased large aquatic/island AWS construction.",
                        "Saving these values applies them to an in-progress construction automatically.")
                .push("large_island_construction");
        LARGE_ISLAND_BLOCKS_PER_TICK = builder
                .comment("Maximum block positions processed per server tick. Lower values reduce generation spikes.")
                .defineInRange("blocksPerTick", 1024, 16, 16384);
        LARGE_ISLAND_TICK_BUDGET_MILLIS = builder
                .comment("Target time budget in milliseconds per server tick for large-island construction.",
                        "Construction also stops at blocksPerTick; one block operation may exceed this target.")
                .defineInRange("tickBudgetMillis", 3, 1, 20);
        LARGE_ISLAND_CHUNK_WINDOW_SIZE = builder
                .comment("LRU limit for temporary FULL construction chunk tickets, not the island size.",
                        "An indivisible boundary operation may retain a few necessary neighbours even with a smaller limit.",
                        "Minecraft may also load dependency chunks around the requested chunks.")
                .defineInRange("chunkWindowSize", 9, 1, 32);
        // Closes large_island_construction; the next pop closes aws. Dropping either would nest
        // awt inside the wrong section and move its keys.
        builder.pop();
        builder.pop();

        builder.comment("AWT generated towns").push("awt");
        ENABLE_AWT = builder.comment("Generate AWT towns naturally. Creative placement and commands still work when false.")
                .define("enabled", true);
        // The lower bound of 40 keeps towns sparse: even at the minimum, one candidate falls in
        // every 1600 chunks.
        AWT_REGION_CHUNKS = builder
                .comment("One deterministic AWT candidate chunk is selected in every square region of this size.",
                        "96 means roughly one candidate per 96x96=9216 chunks. Smaller values generate more often.")
                .defineInRange("candidateRegionSizeChunks", 96, 40, 1024);
        AWT_SPAWN_PROTECTION = builder.comment("Minimum block distance from world spawn for naturally generated AWT towns.")
                .defineInRange("spawnProtectionDistance", 1200, 0, 100000);
        // The default of 1800 is larger than the town spawn distance of 1200, and both are far
        // above the AWS defaults.
        AWT_MIN_DISTANCE = builder.comment("Minimum block distance between AWT towns.")
                .defineInRange("minimumTownDistance", 1800, 0, 100000);
        builder.pop();

        // Closes the outer natural_generation section opened at the top of the block, leaving the
        // builder at the root before build.
        builder.pop();
        SPEC = builder.build();
    }

    private AWStructureConfig() {
    }

    public static boolean awsEnabled() {
        return ENABLE_AWS.get();
    }

    public static boolean largeAquaticAwsEnabled() {
        return ENABLE_LARGE_AQUATIC_AWS.get();
    }

    public static int awsRegionChunks() {
        return AWS_REGION_CHUNKS.get();
    }

    public static int awsSpawnProtectionDistance() {
        return AWS_SPAWN_PROTECTION.get();
    }

    public static int awsMinimumDistance() {
        return AWS_MIN_DISTANCE.get();
    }

    public static int awsAquaticMinimumDistance() {
        return AWS_AQUATIC_MIN_DISTANCE.get();
    }

    /**
     * Returned in ticks, 1 to 1200, and not converted to time.
     */
    public static int awsCandidateIntervalTicks() {
        return AWS_CANDIDATE_INTERVAL.get();
    }

    public static int largeIslandBlocksPerTick() {
        return LARGE_ISLAND_BLOCKS_PER_TICK.get();
    }

    public static int largeIslandTickBudgetMillis() {
        return LARGE_ISLAND_TICK_BUDGET_MILLIS.get();
    }

    /**
     * A count of chunk tickets from 1 to 32, not a distance in chunks.
     */
    public static int largeIslandChunkWindowSize() {
        return LARGE_ISLAND_CHUNK_WINDOW_SIZE.get();
    }

    public static boolean awtEnabled() {
        return ENABLE_AWT.get();
    }

    public static int awtRegionChunks() {
        return AWT_REGION_CHUNKS.get();
    }

    public static int awtSpawnProtectionDistance() {
        return AWT_SPAWN_PROTECTION.get();
    }

    public static int awtMinimumDistance() {
        return AWT_MIN_DISTANCE.get();
    }
}
