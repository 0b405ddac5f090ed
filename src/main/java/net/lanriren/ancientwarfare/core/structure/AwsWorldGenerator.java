/*
 * Decides whether and where to generate AWS structure templates for a chunk, and either places
 * them at once or hands them to LargeIslandWorldGenerator queues. generateAt wraps
 * generateInternalAt in a NaturalGenerationContext run. generateInternalAt accepts only the one
 * seeded candidate chunk per region from isCandidateChunk, tries a cliff landmark first, then
 * samples surface sites and draws templates by weight through removeWeighted, rejecting overlaps
 * via placementRejection. The two survey methods revisit nearby candidate chunks and record in
 * AwsWorldGenerationQueue which chunks were surveyed. Placed structures are added to
 * AwsWorldGenerationData, which later placementRejection and removeWeighted calls read back.
 */
package net.lanriren.ancientwarfare.core.structure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.lanriren.ancientwarfare.core.AncientWarfareCore;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.compat.ValkyrienShipyardCompat;
import net.lanriren.ancientwarfare.core.structure.border.TerrainHeights;

/**
 * Only static members; the private constructor keeps it from being instantiated.
 */
public final class AwsWorldGenerator {
    /**
     * Surface sites sampled per unforced candidate chunk; a forced run samples exactly one.
     */
    private static final int SITE_ATTEMPTS = 8;
    /**
     * Half-width of the square around the chunk point used for every site after the first, giving
     * offsets from -32 to 32 (65 values).
     */
    private static final int SITE_SEARCH_RADIUS = 32;
    /**
     * Upper bound on template draws per site, shared by the surface loop and the Nether cave-floor
     * loop.
     */
    private static final int MAX_TEMPLATE_ATTEMPTS = 16;
    /**
     * Outward steps an entrance must walk to count as a full approach, both for ground templates
     * and for netherApproach.
     */
    private static final int GROUND_APPROACH_LENGTH = 3;
    /**
     * Nether columns sampled per chunk; the first sits on the chunk point, the rest are offset by
     * up to 32 on each axis.
     */
    private static final int NETHER_SITE_ATTEMPTS = 20;
    /**
     * Vertical offsets tried at each approach step, in order, so a level floor wins over one block
     * up, which wins over one block down.
     */
    private static final int[] APPROACH_RISES = {0, 1, -1};
    /**
     * Static flag that is true only around the AwsTemplatePlacer.placeAtMin call in
     * generateInternalAt, and is shared by every level.
     */
    private static boolean generating;

    private AwsWorldGenerator() {}

    /**
     * True during a direct placement, or whenever NaturalGenerationContext reports an active run,
     * which covers every generateAt call and each survey attempt.
     */
    public static boolean isGenerating() {
        return generating || NaturalGenerationContext.isActive();
    }

    /**
     * Marks the chunk in the context before generating. With forced set, the candidate-chunk check
     * and spawn protection are skipped, and only one site is sampled.
     */
    public static boolean generateAt(ServerLevel level, ChunkPos chunk, boolean forced) {
        return NaturalGenerationContext.run(() -> {
            NaturalGenerationContext.markChunk(chunk);
            return generateInternalAt(level, chunk, forced);
        });
    }

    /**
     * Because && binds tighter than ||, Level.f_46428_ is always supported, while Level.f_46429_
     * is supported only when at least one Nether template is registered.
     */
    public static boolean supportsNaturalGeneration(ServerLevel level) {
        return level.m_46472_() == Level.f_46428_
                || level.m_46472_() == Level.f_46429_
                && !AwsWorldGenTemplateRegistry.netherTemplates().isEmpty();
    }

    private static boolean generateInternalAt(ServerLevel level, ChunkPos chunk, boolean forced) {
        if (!supportsNaturalGeneration(level)) {
            return false;
        }
        // No new generation starts while LargeIslandWorldGenerator reports an active job for this
        // level.
        if (LargeIslandWorldGenerator.active(level)) {
            return false;
        }
        // Mixes the world seed with the chunk coordinates times two large constants, so a given
        // chunk always gets the same random sequence. surveyNearbyNetherLandmark builds the same
        // seed, so its draws match the ones this method would make.
        long seed = level.m_7328_() ^ (long)chunk.f_45578_ * 341873128712L ^ (long)chunk.f_45579_ * 132897987541L;
        RandomSource random = RandomSource.m_216335_(seed);
        // Only one chunk per region passes isCandidateChunk; forced runs bypass that check.
        if (!forced && !isCandidateChunk(level.m_7328_(), chunk)) {
            return false;
        }
        // The f_46429_ dimension takes the Nether path with the same seeded random source, and
        // skips the cliff and surface logic below.
        if (level.m_46472_() == Level.f_46429_) {
            return generateInNether(level, chunk, random, forced);
        }
        BlockPos spawn = level.m_220360_();
        AwsWorldGenerationData data = AwsWorldGenerationData.get(level);
        // A cliff landmark takes priority; once one is placed or queued, no surface template is
        // tried for this chunk.
        if (tryMountainCliff(level, chunk, forced, data)) {
            return true;
        }
        // Counts per-template rejection reasons. LinkedHashMap keeps the order in which reasons
        // first appeared for the log lines at the end.
        Map<String, Integer> rejections = new LinkedHashMap<>();
        // Counts reasons a whole site was discarded before any template was tried.
        Map<String, Integer> siteRejections = new LinkedHashMap<>();
        // Records whether any sampled site was water; it only decides whether the
        // exhausted-attempts info log is written.
        boolean oceanAttempt = false;
        int siteAttempts = forced ? 1 : SITE_ATTEMPTS;
        for (int siteAttempt = 0; siteAttempt < siteAttempts; siteAttempt++) {
            // The first site lies in the 16-block range starting at chunk.m_45604_(). Later sites
            // spread around chunk.m_151390_(): for example, a draw of 10 from the 65 possible
            // values gives an offset of -22.
            int x = siteAttempt == 0
                ? chunk.m_45604_() + random.m_188503_(16)
                : chunk.m_151390_() + random.m_188503_(SITE_SEARCH_RADIUS * 2 + 1) - SITE_SEARCH_RADIUS;
            int z = siteAttempt == 0
                ? chunk.m_45605_() + random.m_188503_(16)
                : chunk.m_151393_() + random.m_188503_(SITE_SEARCH_RADIUS * 2 + 1) - SITE_SEARCH_RADIUS;
            // Long arithmetic keeps the squared distance from overflowing. With a protection
            // distance of 64, a site 40 blocks away on each axis gives 3200 < 4096 and is
            // rejected.
            long dx = (long)x - spawn.m_123341_();
            long dz = (long)z - spawn.m_123343_();
            int spawnProtection = AWCorePlatform.gameplayConfig().awsSpawnProtectionDistance();
            if (!forced && dx * dx + dz * dz < (long)spawnProtection * spawnProtection) {
                siteRejections.merge("spawn_protection", 1, Integer::sum);
                continue;
            }
            // surfaceY also marks the sampled column's chunk in the generation context.
            int surfaceY = surfaceY(level, x, z);
            if (surfaceY <= level.m_141937_()) {
                siteRejections.merge("no_sampled_surface", 1, Integer::sum);
                continue;
            }
            // The biome and the fluid are both sampled at the surface block itself.
            Holder<Biome> biome = level.m_204166_(new BlockPos(x, surfaceY, z));
            // A water surface restricts the candidates to aquatic templates; a dry surface
            // restricts them to land templates.
            boolean waterSite = level.m_6425_(new BlockPos(x, surfaceY, z)).m_205070_(FluidTags.f_13131_);
            oceanAttempt |= waterSite;
            // The large aquatic queue is tried only on unforced runs with the config switch on; if
            // the queue accepts the site, generation for this chunk ends here.
            if (waterSite && !forced && AWCorePlatform.gameplayConfig().largeAquaticAwsEnabled()
                && LargeIslandWorldGenerator.tryQueue(level, x, surfaceY, z, random)) {
                return true;
            }
            // Phased templates are never drawn here, and a template's aquatic flag must equal
            // waterSite.
            List<AwsWorldGenTemplateRegistry.Template> candidates = new ArrayList<>();
            for (AwsWorldGenTemplateRegistry.Template template : AwsWorldGenTemplateRegistry.templates()) {
                if (!template.requiresPhasedPlacement()
                    && template.acceptsBiome(biome)
                    && template.aquatic() == waterSite) {
                    candidates.add(template);
                }
            }
            // An empty list is only counted; the template loop below then runs zero times and the
            // next site is sampled.
            if (candidates.isEmpty()) {
                siteRejections.merge(waterSite ? "no_matching_water_template" : "no_matching_land_template", 1, Integer::sum);
            }
            // One random facing per site. Ground templates may still rotate away from it in
            // selectGroundSite.
            Direction facing = Direction.Plane.HORIZONTAL.m_235690_(random);
            // Caches sampled surface heights for this site, so the grading, riverbank and entrance
            // checks reuse columns instead of resampling them.
            Map<Long, Integer> groundHeights = new HashMap<>();
            // Each draw removes its template from candidates, so no template is retried at the
            // same site, and at most 16 are drawn.
            for (int attempt = 0; attempt < MAX_TEMPLATE_ATTEMPTS && !candidates.isEmpty(); attempt++) {
                AwsWorldGenTemplateRegistry.Template template = removeWeighted(candidates, random, data);
                BlockPos origin = new BlockPos(x, surfaceY + 1, z);
                // Ground templates are graded and possibly rotated by selectGroundSite, and the
                // chosen site is queued rather than placed. A null site moves on to the next draw.
                if (template.ground()) {
                    GroundSite site = selectGroundSite(level, data, template, origin, facing, groundHeights, rejections);
                    if (site == null) {
                        continue;
                    }
                    AncientWarfareCore.LOG.debug(
                        "Selected AWS site for {} at {} facing {}: entrance steps {}/{}, elevation change {}, estimated earthwork {}",
                        template.name(), site.min(), site.facing(), site.approach().steps(), GROUND_APPROACH_LENGTH,
                        site.approach().elevationChange(), site.earthwork());
                    return LargeIslandWorldGenerator.queueSelected(level, template, site.min(), site.facing());
                }
                // The footprint bounds are inclusive: a min x of 100 with a rotated size of 21
                // gives maxX 120.
                BlockPos min = template.minFor(origin, facing);
                int maxX = min.m_123341_() + template.rotatedSizeX(facing) - 1;
                int maxZ = min.m_123343_() + template.rotatedSizeZ(facing) - 1;
                // The distance checks measure from the sampled site column, not from the
                // footprint.
                String rejection = placementRejection(level, data, template, min, maxX, maxZ, x, z);
                if (rejection == null && !template.fitsBuildHeight(min, level.m_141937_(), level.m_151558_())) {
                    rejection = "build_height";
                }
                // The area is marked 16 blocks beyond the footprint on each horizontal side before
                // the water sampling. Island templates skip the per-cell check and need only the
                // terrain sampling.
                if (rejection == null && template.aquatic()) {
                    NaturalGenerationContext.markArea(
                        min.m_7918_(-16, 0, -16),
                        maxX + 16, maxZ + 16);
                    if (!aquaticTerrainAcceptable(level, template, min, maxX, maxZ, surfaceY)
                        || (!template.island() && !aquaticCellsSafe(level, template, min, facing))) {
                        rejection = "water_coverage_depth_or_obstacle";
                    }
                }
                // A rejection is counted and the next template is drawn at the same site.
                if (rejection != null) {
                    rejections.merge(rejection, 1, Integer::sum);
                    continue;
                }
                // Islands are handed to the queue instead of being placed directly.
                if (template.island()) {
                    return LargeIslandWorldGenerator.queueSelected(level, template, min, facing);
                }
                // The flag stays set only during placement; the finally block clears it even when
                // placeAtMin returns false or throws.
                generating = true;
                try {
                    NaturalGenerationContext.markArea(
                        min.m_7918_(-16, 0, -16),
                        maxX + 16, maxZ + 16);
                    // Called with both opposite footprint corners before placeAtMin runs.
                    level.m_46865_(min);
                    level.m_46865_(new BlockPos(maxX, min.m_123342_(), maxZ));
                    // A failed placement records nothing; the finally block still runs and the
                    // next template is drawn.
                    if (!AwsTemplatePlacer.placeAtMin(level, min, template.path(), facing, false)) {
                        continue;
                    }
                } finally {
                    generating = false;
                }
                // Stores the inclusive bounds and the facing index, so later placementRejection
                // calls see this structure.
                data.add(new AwsWorldGenerationData.Entry(template.path(),
                    min.m_123341_(),
                    min.m_123342_(),
                    min.m_123343_(),
                    maxX,
                    min.m_123342_() + template.sizeY() - 1,
                    maxZ,
                    facing.m_122416_()));
                AncientWarfareCore.LOG.info("Naturally generated AWS {} at {} facing {} after {} site attempt(s)",
                    template.path(), origin, facing, siteAttempt + 1);
                return true;
            }
        }
        // The info log is written only when a water site was tried and some template check failed;
        // otherwise unforced runs log at debug level.
        if (oceanAttempt && !rejections.isEmpty()) {
            AncientWarfareCore.LOG.info("Ocean AWS candidate {} exhausted bounded attempts: {}", chunk, rejections);
        }
        if (!forced) {
            AncientWarfareCore.LOG.debug(
                "AWS candidate {} exhausted {} sites: site rejections {}; template checks {}",
                chunk, siteAttempts, siteRejections, rejections);
        }
        return false;
    }

    /// Scans only nearby candidate chunks whose generation has already been attempted, and
    /// surveys each of them for a cliff landmark at most once.
    public static void surveyNearbyMountainCliff(ServerLevel level, ChunkPos center) {
        // Returns unless the level is f_46428_, AWS is enabled, cliff templates exist, no large
        // island job is active and no AWT town is in progress.
        if (level.m_46472_() != Level.f_46428_
            || !AWCorePlatform.gameplayConfig().awsEnabled()
            || AwsWorldGenTemplateRegistry.cliffTemplates().isEmpty()
            || LargeIslandWorldGenerator.active(level)
            || AwtWorldGenerationData.get(level).active() != null) {
            return;
        }
        // Scans the 5x5 block of chunks around center. A chunk is considered only if it is a
        // candidate, generation was attempted there, and it has not been surveyed; the scan stops
        // at the first success.
        AwsWorldGenerationQueue queue = AwsWorldGenerationQueue.get(level);
        for (int dz = -2; dz <= 2; dz++) {
            for (int dx = -2; dx <= 2; dx++) {
                ChunkPos chunk = new ChunkPos(center.f_45578_ + dx, center.f_45579_ + dz);
                if (!isCandidateChunk(level.m_7328_(), chunk)
                    || !queue.wasAttempted(chunk)
                    || queue.landmarkSurveyed(chunk)) {
                    continue;
                }
                // Each try runs in its own context. tryMountainCliff itself decides whether to
                // mark the chunk surveyed.
                if (NaturalGenerationContext.run(() -> tryMountainCliff(level, chunk, false,
                    AwsWorldGenerationData.get(level)))) {
                    return;
                }
            }
        }
    }

    /**
     * Tries a probabilistic city site first, then ordinary cliff templates through
     * CliffSites.search callbacks, and returns whether anything was placed or queued. A forced
     * call skips the surveyed check, spawn protection and the city roll, and never marks the chunk
     * surveyed.
     */
    private static boolean tryMountainCliff(ServerLevel level, ChunkPos chunk, boolean forced,
            AwsWorldGenerationData data) {
        List<AwsWorldGenTemplateRegistry.Template> templates =
            AwsWorldGenTemplateRegistry.cliffTemplates();
        if (templates.isEmpty()
            || !ValkyrienShipyardCompat.isReady()
            || LargeIslandWorldGenerator.active(level)
            || AwtWorldGenerationData.get(level).active() != null) {
            return false;
        }
        AwsWorldGenerationQueue queue = AwsWorldGenerationQueue.get(level);
        // An unforced call never surveys the same chunk twice.
        if (!forced && queue.landmarkSurveyed(chunk)) {
            return false;
        }
        // The loaded check covers the chunk extended by 12 blocks on each side. If it fails, the
        // method returns without marking the chunk, so a later survey retries it.
        BlockPos low = new BlockPos(chunk.m_45604_() - 12, 0, chunk.m_45605_() - 12);
        BlockPos high = new BlockPos(chunk.m_45608_() + 12, 0, chunk.m_45609_() + 12);
        if (!CliffSites.loaded(level, low, high, false)) {
            return false;
        }
        // Shipyard chunks are marked surveyed on unforced calls, so they are never tried again.
        if (ValkyrienShipyardCompat.isShipyardChunk(level, chunk.f_45578_, chunk.f_45579_)) {
            if (!forced) {
                queue.markLandmarkSurveyed(chunk);
            }
            return false;
        }
        BlockPos spawn = level.m_220360_();
        int spawnProtection = AWCorePlatform.gameplayConfig().awsSpawnProtectionDistance();
        // The extra XOR constant makes this stream differ from the one generateInternalAt uses for
        // the same chunk.
        long seed = level.m_7328_()
            ^ (long) chunk.f_45578_ * 341873128712L
            ^ (long) chunk.f_45579_ * 132897987541L
            ^ 0x39410c11f5L;
        RandomSource random = RandomSource.m_216335_(seed);
        // Takes the first registered cliff template that DwarfMountainSites.isCity accepts, or
        // none.
        AwsWorldGenTemplateRegistry.Template city = templates.stream()
            .filter(template -> DwarfMountainSites.isCity(template.path()))
            .findFirst()
            .orElse(null);
        // On an unforced call the city needs nextInt(6) below its selection weight: a weight of 2
        // passes for 2 of the 6 values, and a weight of 6 or more always passes.
        if (city != null && (forced || random.m_188503_(6) < city.selectionWeight())) {
            List<DwarfMountainSites.CitySite> sites = new ArrayList<>();
            // The callback returns true to stop the search; it collects at most three city sites.
            CliffSites.search(level, chunk, true, (entrance, facing, surfaceY, approach) -> {
                // Spawn protection applies only to unforced calls and compares squared distances,
                // as in generateInternalAt.
                if (!forced && spawn.m_123331_(entrance.m_175288_(spawn.m_123342_()))
                    < (long) spawnProtection * spawnProtection) {
                    return false;
                }
                // The biome is sampled one block above the surface, clamped below m_151558_(), and
                // the entrance must also pass cityEntranceFits.
                if (!city.acceptsBiome(level.m_204166_(entrance.m_175288_(
                    Math.min(surfaceY + 1, level.m_151558_() - 1))))
                    || !DwarfMountainSites.cityEntranceFits(level, entrance, facing)) {
                    return false;
                }
                // The inclusive city bounds come from the entrance, the facing and the rotated
                // sizes.
                BlockPos min = city.minFor(entrance, facing);
                int maxX = min.m_123341_() + city.rotatedSizeX(facing) - 1;
                int maxZ = min.m_123343_() + city.rotatedSizeZ(facing) - 1;
                BlockPos highCity = new BlockPos(maxX, min.m_123342_() + city.sizeY() - 1, maxZ);
                // Both corners must pass the two level checks, and the footprint must pass
                // placementRejection measured from the entrance column.
                if (level.m_151570_(min) || level.m_151570_(highCity)
                    || !level.m_6857_().m_61937_(min) || !level.m_6857_().m_61937_(highCity)
                    || placementRejection(level, data, city, min, maxX, maxZ,
                    entrance.m_123341_(), entrance.m_123343_()) != null) {
                    return false;
                }
                // Drops a site that has the same facing as an accepted one and a m_123331_ value
                // below 16.0 to it, so near-duplicates never fill the three slots.
                if (sites.stream().anyMatch(site -> site.facing() == facing
                    && site.min().m_123331_(min) < 16.0D)) {
                    return false;
                }
                sites.add(new DwarfMountainSites.CitySite(min, facing));
                return sites.size() == 3;
            });
            // The city counts only if queueCity accepts the list; otherwise the ordinary cliff
            // search below still runs.
            if (!sites.isEmpty() && LargeIslandWorldGenerator.queueCity(level, city, sites)) {
                if (!forced) {
                    queue.markLandmarkSurveyed(chunk);
                }
                return true;
            }
        }
        // While parts of a candidate shell are still unloaded, the chunk is not marked as surveyed
        // so a later automatic survey can retry it.
        boolean[] waitingForChunks = new boolean[] { false };
        // A second search without the city flag. Entrances without a connected approach can take
        // only ravine templates.
        boolean placed = CliffSites.search(level, chunk, false, (entrance, facing, surfaceY,
                connectedApproach) -> {
            if (!forced && spawn.m_123331_(entrance.m_175288_(spawn.m_123342_()))
                < (long) spawnProtection * spawnProtection) {
                return false;
            }
            Holder<Biome> biome = level.m_204166_(entrance.m_175288_(
                Math.min(surfaceY + 1, level.m_151558_() - 1)));
            // Copied for each entrance because removeWeighted removes from the list. Cities are
            // excluded and the biome must match.
            List<AwsWorldGenTemplateRegistry.Template> candidates = new ArrayList<>(templates);
            candidates.removeIf(template -> DwarfMountainSites.isCity(template.path())
                || !template.acceptsBiome(biome) || (!connectedApproach
                && !DwarfMountainSites.isRavine(template.path())));
            // No draw limit applies here; every remaining template is tried until one is placed.
            while (!candidates.isEmpty()) {
                AwsWorldGenTemplateRegistry.Template template =
                    removeWeighted(candidates, random, data);
                BlockPos min = template.minFor(entrance, facing);
                int maxX = min.m_123341_() + template.rotatedSizeX(facing) - 1;
                int maxZ = min.m_123343_() + template.rotatedSizeZ(facing) - 1;
                int maxY = min.m_123342_() + template.sizeY() - 1;
                // The native rock shell reaches two blocks past the template on every side.
                BlockPos lowShell = min.m_7918_(-2, -2, -2);
                BlockPos highShell = new BlockPos(maxX + 2, maxY + 2, maxZ + 2);
                // The corner checks and placementRejection use the shell bounds, so other
                // structures must also stay clear of the rock shell.
                if (level.m_151570_(lowShell) || level.m_151570_(highShell)
                    || !level.m_6857_().m_61937_(lowShell)
                    || !level.m_6857_().m_61937_(highShell)
                    || placementRejection(level, data, template, lowShell,
                    highShell.m_123341_(), highShell.m_123343_(),
                    entrance.m_123341_(), entrance.m_123343_()) != null) {
                    continue;
                }
                // A shell not yet loaded under the first check sets waitingForChunks, which keeps
                // the chunk unsurveyed; failing the stricter second check just skips this
                // template.
                if (!CliffSites.loaded(level, lowShell, highShell, false)) {
                    waitingForChunks[0] = true;
                    continue;
                }
                if (!CliffSites.loaded(level, lowShell, highShell, true)) {
                    continue;
                }
                // A ravine gets an empty shell when ravineFits succeeds. Other templates get a
                // planned shell, and null from either path means the site does not fit.
                Map<BlockPos, BlockState> shell =
                    DwarfMountainSites.isRavine(template.path())
                        ? DwarfMountainSites.ravineFits(level, template, entrance, facing)
                            ? Map.of()
                            : null
                        : CliffSites.planShell(level, template.path(), entrance, facing);
                if (shell == null) {
                    continue;
                }
                // The shell is built only after the template is placed, and the recorded bounds
                // are the template's, not the shell's.
                if (AwsTemplatePlacer.placeNaturalCliff(level, min, template.path(), facing)) {
                    CliffSites.buildShell(level, shell);
                    data.add(new AwsWorldGenerationData.Entry(template.path(), min.m_123341_(),
                        min.m_123342_(), min.m_123343_(), maxX, maxY, maxZ,
                        facing.m_122416_()));
                    AncientWarfareCore.LOG.info(
                        "Naturally generated cliff AWS {} at {} facing {}; added {} native rock blocks",
                        template.path(), entrance, facing, shell.size());
                    return true;
                }
            }
            return false;
        });
        // An unforced chunk is marked surveyed if a template was placed, or if nothing waited on
        // unloaded chunks. A chunk whose every template hit overlaps is marked; one that skipped a
        // template for unloaded chunks is retried later.
        if (!forced && (placed || !waitingForChunks[0])) {
            queue.markLandmarkSurveyed(chunk);
        }
        return placed;
    }

    /// Surveys nearby candidate Nether chunks for landmarks, each chunk at most once.
    public static void surveyNearbyNetherLandmark(ServerLevel level, ChunkPos center) {
        // Returns unless the level is f_46429_, AWS is enabled, no large island job is active and
        // the shipyard compat reports ready.
        if (level.m_46472_() != Level.f_46429_
            || !AWCorePlatform.gameplayConfig().awsEnabled()
            || LargeIslandWorldGenerator.active(level)
            || !ValkyrienShipyardCompat.isReady()) {
            return;
        }
        AwsWorldGenerationQueue queue = AwsWorldGenerationQueue.get(level);
        for (int dz = -2; dz <= 2; dz++) {
            for (int dx = -2; dx <= 2; dx++) {
                ChunkPos chunk = new ChunkPos(center.f_45578_ + dx, center.f_45579_ + dz);
                // Skips chunks that are not candidates, are already surveyed, cannot yet be
                // surveyed, or lie in a shipyard; readiness is checked again for each chunk.
                if (!isCandidateChunk(level.m_7328_(), chunk) || queue.landmarkSurveyed(chunk)
                    || !NetherLandmarkSites.canSurveyFrom(level, chunk)
                    || ValkyrienShipyardCompat.isShipyardChunk(level, chunk.f_45578_, chunk.f_45579_)
                    || !ValkyrienShipyardCompat.isReady()) {
                    continue;
                }
                long seed = level.m_7328_()
                    ^ (long) chunk.f_45578_ * 341873128712L
                    ^ (long) chunk.f_45579_ * 132897987541L;
                // The chunk is marked before the attempt, so unlike cliff surveys a failed Nether
                // landmark is never retried automatically.
                queue.markLandmarkSurveyed(chunk);
                if (tryNetherLandmark(level, chunk, RandomSource.m_216335_(seed), false)) {
                    return;
                }
            }
        }
    }

    /**
     * Tries Nether templates in registry order and queues the first one that has any suitable
     * site, passing all of its suitable sites. Templates without a layout, unforced templates
     * whose layout rejects this chunk, and unique templates already recorded are skipped.
     */
    private static boolean tryNetherLandmark(ServerLevel level, ChunkPos chunk,
            RandomSource random, boolean forced) {
        AwsWorldGenerationData data = AwsWorldGenerationData.get(level);
        List<AwsWorldGenTemplateRegistry.Template> templates =
            AwsWorldGenTemplateRegistry.netherTemplates();
        int regionSize = AWCorePlatform.gameplayConfig().awsRegionChunks();
        for (AwsWorldGenTemplateRegistry.Template template : templates) {
            NetherLandmarkSites.Layout layout = NetherLandmarkSites.layout(template.path());
            if (layout == null
                || (!forced && !NetherLandmarkSites.candidate(layout, level.m_7328_(), chunk, regionSize))
                || (template.unique() && data.entries().stream().anyMatch(
                    e -> e.template().equals(template.path())))) {
                continue;
            }
            // Each template gets its own random facing, which NetherLandmarkSites.find receives.
            Direction facing = Direction.Plane.HORIZONTAL.m_235690_(random);
            List<NetherLandmarkSites.Site> suitable = new ArrayList<>();
            for (NetherLandmarkSites.Site site : NetherLandmarkSites.find(level, template, layout,
                chunk, facing)) {
                BlockPos min = site.min();
                int maxX = min.m_123341_() + template.rotatedSizeX(site.facing()) - 1;
                int maxZ = min.m_123343_() + template.rotatedSizeZ(site.facing()) - 1;
                // The distance checks use the footprint centre: a min x of 10 and a maxX of 30
                // measure from x 20.
                if (placementRejection(level, data, template, min, maxX, maxZ,
                    min.m_123341_() + (maxX - min.m_123341_()) / 2,
                    min.m_123343_() + (maxZ - min.m_123343_()) / 2) == null) {
                    suitable.add(site);
                }
            }
            if (!suitable.isEmpty()) {
                return LargeIslandWorldGenerator.queueLandmark(level, template, suitable);
            }
        }
        return false;
    }

    /// Tries a Nether landmark first, then scans cave floors for a fitting cave template.
    private static boolean generateInNether(ServerLevel level, ChunkPos chunk, RandomSource random,
            boolean forced) {
        // A landmark is tried first unless an unforced chunk is already surveyed. Only a success
        // marks the chunk here; a failure leaves it for the surveys.
        AwsWorldGenerationData data = AwsWorldGenerationData.get(level);
        AwsWorldGenerationQueue queue = AwsWorldGenerationQueue.get(level);
        if ((forced || !queue.landmarkSurveyed(chunk)) && tryNetherLandmark(level, chunk, random, forced)) {
            if (!forced) {
                queue.markLandmarkSurveyed(chunk);
            }
            return true;
        }
        // The scan runs from one above m_141937_() up to three below this ceiling, so the two
        // blocks above a floor stay in range.
        int ceiling = level.m_141937_() + level.m_6042_().f_63865_();
        int low = level.m_141937_() + 1;
        List<AwsWorldGenTemplateRegistry.Template> caveTemplates =
            AwsWorldGenTemplateRegistry.netherTemplates().stream()
                .filter(t -> NetherLandmarkSites.layout(t.path()) == null).toList();
        if (caveTemplates.isEmpty()) {
            return false;
        }
        // These counters feed only the debug log.
        int floors = 0;
        int eligible = 0;
        int sites = 0;
        for (int attempt = 0; attempt < NETHER_SITE_ATTEMPTS; attempt++) {
            // The first column is exactly on the chunk point; later ones are offset by -32 to 32
            // on each axis.
            int x = chunk.m_151390_() + (attempt == 0 ? 0 : random.m_188503_(65) - 32);
            int z = chunk.m_151393_() + (attempt == 0 ? 0 : random.m_188503_(65) - 32);
            // Marks a 32-block square centred on the column before scanning it.
            NaturalGenerationContext.markArea(new BlockPos(x - 16,
                    0, z - 16),
                x + 16, z + 16);
            Direction facing = Direction.Plane.HORIZONTAL.m_235690_(random);
            // Scans the column upward. Each floor whose two blocks above pass m_60795_() is tried,
            // so one column can offer several cave floors.
            for (int y = low; y < ceiling - 2; y++) {
                BlockPos ground = new BlockPos(x, y, z);
                if (!netherFloor(level, ground) || !level.m_8055_(ground.m_7494_()).m_60795_()
                    || !level.m_8055_(ground.m_6630_(2)).m_60795_()) {
                    continue;
                }
                Holder<Biome> biome = level.m_204166_(ground.m_7494_());
                floors++;
                List<AwsWorldGenTemplateRegistry.Template> candidates = new ArrayList<>();
                for (AwsWorldGenTemplateRegistry.Template template : caveTemplates) {
                    if (template.acceptsBiome(biome)) {
                        candidates.add(template);
                    }
                }
                // Each draw increments eligible, whether or not any rotation fits.
                for (int tested = 0;
                    tested < MAX_TEMPLATE_ATTEMPTS && !candidates.isEmpty(); tested++) {
                    eligible++;
                    AwsWorldGenTemplateRegistry.Template template =
                        removeWeighted(candidates, random, data);
                    // Tries the random facing and the three directions derived from it, in that
                    // order.
                    for (Direction direction : List.of(facing, facing.m_122427_(),
                        facing.m_122428_(), facing.m_122424_())) {
                        BlockPos min = template.minFor(ground.m_7494_(), direction);
                        int maxX = min.m_123341_() + template.rotatedSizeX(direction) - 1;
                        int maxZ = min.m_123343_() + template.rotatedSizeZ(direction) - 1;
                        // Height is checked against the cave ceiling instead of the level's top.
                        if (!template.fitsBuildHeight(min, level.m_141937_(), ceiling)
                            || placementRejection(level, data, template, min, maxX,
                                maxZ, x, z) != null) {
                            continue;
                        }
                        NaturalGenerationContext.markArea(
                            min.m_7918_(-16, 0,
                                -16),
                            maxX + 16,
                            maxZ + 16);
                        // Counts footprints that passed the cheap checks and reached
                        // netherSiteFits.
                        sites++;
                        if (netherSiteFits(level, template, min, maxX, maxZ, y, ground,
                            direction)) {
                            // The first fitting footprint is queued, which ends all scanning for
                            // this chunk.
                            return LargeIslandWorldGenerator.queueSelected(level, template,
                                min, direction);
                        }
                    }
                }
            }
        }
        AncientWarfareCore.LOG.debug(
            "Nether AWS candidate {} exhausted {} columns: {} cave floors, {} biome matches, {} footprints",
            chunk, NETHER_SITE_ATTEMPTS, floors, eligible, sites);
        return false;
    }

    /**
     * Checks a Nether cave footprint whose floor is at grade: an outward approach from the
     * entrance, a usable back doorway when the template has one, ground support within the fill
     * range under solid base cells, no fluid and only safe terrain in the volume, and an open roof
     * over at least a third of the columns.
     */
    private static boolean netherSiteFits(ServerLevel level,
            AwsWorldGenTemplateRegistry.Template template, BlockPos min, int maxX, int maxZ,
            int grade, BlockPos entrance, Direction facing) {
        // The approach is walked away from the structure, opposite the facing.
        Direction outward = facing.m_122424_();
        if (!netherApproach(level, entrance, outward)) {
            return false;
        }
        // When the template's offset lies in its last z row, the cell on row 0 of the same column
        // is rotated into the world. If the template makes that cell a doorway (solid floor, open
        // feet and head), a one-step approach must exist beyond it.
        if (template.offsetZ() == template.sizeZ() - 1) {
            int x = template.offsetX();
            BlockPos opposite = TownEntrances.rotate(
                new BlockPos(x, template.offsetY(), 0), facing,
                template.sizeX(), template.sizeZ()).m_121955_(min);
            BlockState floor = AwsTemplatePlacer.terrainStateAt(
                template.path(), min, facing, opposite.m_7495_());
            BlockState feet = AwsTemplatePlacer.terrainStateAt(
                template.path(), min, facing, opposite);
            BlockState head = AwsTemplatePlacer.terrainStateAt(
                template.path(), min, facing, opposite.m_7494_());
            if (floor.m_60783_(level, opposite.m_7495_(), Direction.UP) && feet.m_60795_()
                && head.m_60795_()
                && !netherApproach(level, opposite.m_7495_(), facing, 1, false)) {
                return false;
            }
        }
        BlockPos.MutableBlockPos cell = new BlockPos.MutableBlockPos();
        // With grade 40, fill 3 and leveling 2, the floor must be found between y 37 and 42;
        // negative fill or leveling count as 0.
        int bottom = grade - Math.max(0, template.fill());
        int cut = grade + Math.max(0, template.leveling());
        int top = min.m_123342_() + template.sizeY();
        int openRoofColumns = 0;
        for (int z = min.m_123343_(); z <= maxZ; z++) {
            for (int x = min.m_123341_(); x <= maxX; x++) {
                BlockPos base = new BlockPos(x, min.m_123342_(), z);
                BlockState baseBlock = AwsTemplatePlacer.terrainStateAt(
                    template.path(), min, facing, base);
                if (baseBlock.m_60815_()) {
                    // Walks down through air from cut; cell keeps the first non-air position,
                    // which must be a Nether floor at or above bottom.
                    int floorY = cut;
                    while (floorY >= bottom
                        && level.m_8055_(cell.m_122178_(x, floorY, z)).m_60795_()) {
                        floorY--;
                    }
                    if (floorY < bottom || !netherFloor(level, cell)) {
                        return false;
                    }
                }
                // Every block from the lower of bottom and min y up to top must hold no fluid, and
                // non-air blocks at or above min y must pass safeTerrain.
                for (int y = Math.min(bottom, min.m_123342_()); y <= top; y++) {
                    BlockState state = level.m_8055_(cell.m_122178_(x, y, z));
                    if (!state.m_60819_().m_76178_()) {
                        return false;
                    }
                    if (y >= min.m_123342_() && !state.m_60795_()
                        && !AwsTerrainPlan.safeTerrain(level, cell)) {
                        return false;
                    }
                }
                if (level.m_8055_(cell.m_122178_(x, top - 1, z)).m_60795_()) {
                    openRoofColumns++;
                }
            }
        }
        // The roof rule needs three times the open columns to reach the footprint area: a 10x10
        // footprint needs 34 open columns, since 33 gives only 99.
        return openRoofColumns * 3L
            >= (maxX - min.m_123341_() + 1L) * (maxZ - min.m_123343_() + 1L);
    }

    /**
     * Uses the full three-step length with strict air checks.
     */
    static boolean netherApproach(ServerLevel level, BlockPos entrance, Direction outward) {
        return netherApproach(level, entrance, outward, GROUND_APPROACH_LENGTH, false);
    }

    /**
     * The same three-step walk, optionally accepting passable cover at feet and head.
     */
    static boolean netherApproach(ServerLevel level, BlockPos entrance,
            Direction outward, boolean tolerateCover) {
        return netherApproach(level, entrance, outward, GROUND_APPROACH_LENGTH, tolerateCover);
    }

    /**
     * Steps outward one block at a time, trying rises of 0, +1 and -1 from the last floor found.
     * Each accepted floor becomes the base for the next step, so a slope can climb or drop one
     * block per step; any step with no valid floor fails the walk.
     */
    private static boolean netherApproach(ServerLevel level, BlockPos entrance,
            Direction outward, int steps, boolean tolerateCover) {
        BlockPos access = entrance;
        for (int step = 0; step < steps; step++) {
            access = access.m_121945_(outward);
            BlockPos floor = null;
            for (int rise : APPROACH_RISES) {
                BlockPos candidate = access.m_6630_(rise);
                if (netherFloor(level, candidate)) {
                    BlockState feet = level.m_8055_(candidate.m_7494_());
                    BlockState head = level.m_8055_(candidate.m_6630_(2));
                    if (tolerateCover
                        ? NetherLandmarkSites.passableCover(feet)
                            && NetherLandmarkSites.passableCover(head)
                        : feet.m_60795_() && head.m_60795_()) {
                        floor = candidate;
                        break;
                    }
                }
            }
            if (floor == null) {
                return false;
            }
            access = floor;
        }
        return true;
    }

    /**
     * A floor holds no fluid, is basic natural terrain or one of two listed blocks, is not
     * Blocks.f_50450_, and passes m_60783_ on its up face.
     */
    static boolean netherFloor(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return state.m_60819_().m_76178_()
            && (AwsTemplatePlacer.isBasicNaturalTerrain(state)
                || state.m_60713_(Blocks.f_50137_) || state.m_60713_(Blocks.f_50730_))
            && !state.m_60713_(Blocks.f_50450_)
            && state.m_60783_(level, pos, Direction.UP);
    }

    /**
     * Splits chunks into square regions of awsRegionChunks chunks and picks one seeded chunk per
     * region. floorDiv keeps negative coordinates correct: with size 8, chunk -1 falls in region
     * -1, not 0. Region 2 of size 8 picks an x between 16 and 23.
     */
    public static boolean isCandidateChunk(long worldSeed, ChunkPos chunk) {
        int regionSize = AWCorePlatform.gameplayConfig().awsRegionChunks();
        int regionX = Math.floorDiv(chunk.f_45578_, regionSize);
        int regionZ = Math.floorDiv(chunk.f_45579_, regionSize);
        long regionSeed = worldSeed
            ^ (long)regionX * 341873128712L
            ^ (long)regionZ * 132897987541L
            ^ 0x41a7c1e57a9dL;
        RandomSource random = RandomSource.m_216335_(regionSeed);
        int candidateX = regionX * regionSize + random.m_188503_(regionSize);
        int candidateZ = regionZ * regionSize + random.m_188503_(regionSize);
        return chunk.f_45578_ == candidateX && chunk.f_45579_ == candidateZ;
    }

    /**
     * Counts occurrences of path among the most recent 24 entries whose template resolves as
     * aquatic. Unresolved and land entries are skipped without counting toward the 24, so the
     * look-back can span more than 24 entries.
     */
    static int recentOccurrences(AwsWorldGenerationData data, String path) {
        int occurrences = 0;
        List<AwsWorldGenerationData.Entry> entries = data.entries();
        int aquatic = 0;
        for (int i = entries.size() - 1; i >= 0 && aquatic < 24; i--) {
            AwsWorldGenTemplateRegistry.Template template =
                AwsWorldGenTemplateRegistry.templateForActivePath(entries.get(i).template());
            if (template != null && template.aquatic()) {
                aquatic++;
                if (entries.get(i).template().equals(path)) {
                    occurrences++;
                }
            }
        }
        return occurrences;
    }

    /**
     * Draws one template with probability proportional to its weight and removes it from the list.
     * Aquatic weights come from OceanGenerationPolicy, reduced by recent occurrences; land weights
     * are at least 1. With weights 3, 1 and 2, a draw of 4 passes the first two (leaving 0) and
     * picks the third. If the weights sum to zero, the draw is 0, no subtraction goes negative,
     * and the last entry is removed.
     */
    static AwsWorldGenTemplateRegistry.Template removeWeighted(List<AwsWorldGenTemplateRegistry.Template> candidates,
        RandomSource random, AwsWorldGenerationData data) {
        int[] weights = new int[candidates.size()];
        long total = 0L;
        for (int i = 0; i < weights.length; i++) {
            AwsWorldGenTemplateRegistry.Template template = candidates.get(i);
            weights[i] = template.aquatic()
                ? OceanGenerationPolicy.selectionWeight(template.selectionWeight(),
                    recentOccurrences(data, template.path()))
                : Math.max(1, template.selectionWeight());
            total += weights[i];
        }
        long selected = Math.floorMod(random.m_188505_(), Math.max(1L, total));
        for (int i = 0; i < candidates.size(); i++) {
            selected -= weights[i];
            if (selected < 0L) {
                return candidates.remove(i);
            }
        }
        return candidates.remove(candidates.size() - 1);
    }

    /**
     * Returns the first rejection reason, or null if the footprint is allowed, so the order of
     * checks decides which reason gets counted. Towns in any phase except FAILED keep out a box of
     * their half size plus 32 blocks, with 192 when the town template is unknown: a 16-chunk town
     * keeps out 160 blocks each way from its centre.
     */
    private static String placementRejection(ServerLevel level, AwsWorldGenerationData data,
        AwsWorldGenTemplateRegistry.Template template, BlockPos min, int maxX, int maxZ,
        int x, int z) {
        for (AwtWorldGenerationData.TownTask town : AwtWorldGenerationData.get(level).towns()) {
            if (town.phase == AwtWorldGenerationData.Phase.FAILED) {
                continue;
            }
            AwtWorldGenTemplateRegistry.Template townTemplate =
                AwtWorldGenTemplateRegistry.templateForActivePath(town.path);
            int halfSize = townTemplate == null ? 192 : townTemplate.chunks() * 8;
            if (min.m_123341_() <= town.x + halfSize + 32
                && maxX >= town.x - halfSize - 32
                && min.m_123343_() <= town.z + halfSize + 32
                && maxZ >= town.z - halfSize - 32) {
                return "town_overlap";
            }
        }
        // Each recorded AWS entry is checked for box overlap with a border of at least 4, the
        // general minimum distance, the per-template duplicate distance, and uniqueness, all
        // distances measured from x and z.
        for (AwsWorldGenerationData.Entry entry : data.entries()) {
            if (entry.intersects(min.m_123341_(), min.m_123343_(), maxX, maxZ,
                Math.max(4, template.border()))) {
                return "aws_overlap";
            }
            int minimumDistance = template.aquatic()
                ? AWCorePlatform.gameplayConfig().awsAquaticMinimumDistance()
                : AWCorePlatform.gameplayConfig().awsMinimumDistance();
            if (entry.horizontalDistanceSquared(x, z)
                < (long)minimumDistance * minimumDistance) {
                return "minimum_distance";
            }
            if (entry.template().equals(template.path())) {
                long distance = (long)template.minDuplicateDistance();
                if (entry.horizontalDistanceSquared(x, z) < distance * distance) {
                    return "duplicate_distance";
                }
            }
            if (template.unique() && entry.template().equals(template.path())) {
                return "unique_template";
            }
        }
        return null;
    }

    /**
     * A chosen ground placement: min already lifted to the graded height, plus the facing, the
     * entrance quality and the earthwork estimate.
     */
    private record GroundSite(BlockPos min, Direction facing, GroundApproach approach,
        long earthwork) {}

    /**
     * Graded floor height and the summed absolute height difference of the sampled columns.
     */
    private record GroundGrade(int height, long earthwork) {}

    /**
     * Entrance quality used to rank facings.
     */
    private record GroundApproach(int steps, int elevationChange) {
        private static final GroundApproach NONE = new GroundApproach(0, 0);

        /**
         * More walkable steps rank higher; on a tie, the smaller elevation change ranks higher
         * because the arguments are swapped. (3,2) beats (2,0), and (3,0) beats (3,2).
         */
        int compareTo(GroundApproach other) {
            int coverage = Integer.compare(steps, other.steps);
            return coverage != 0 ? coverage
                : Integer.compare(other.elevationChange, elevationChange);
        }
    }

    /**
     * Tries the preferred facing and, unless blocks are preserved, the three others derived from
     * it. Each facing must pass placementRejection, grading, the riverbank check when required and
     * build height. Survivors are ranked by entrance quality, then by lower earthwork. Returns
     * null when every facing is rejected.
     */
    private static GroundSite selectGroundSite(ServerLevel level, AwsWorldGenerationData data,
        AwsWorldGenTemplateRegistry.Template template, BlockPos origin, Direction preferred,
        Map<Long, Integer> groundHeights, Map<String, Integer> rejections) {
        List<Direction> directions = template.preserveBlocks()
            ? List.of(preferred)
            : List.of(preferred, preferred.m_122427_(), preferred.m_122428_(), preferred.m_122424_());
        GroundSite best = null;
        // The origin sits one above the sampled surface, so anchorY is that surface.
        int anchorY = origin.m_123342_() - 1;
        for (Direction facing : directions) {
            BlockPos min = template.minFor(origin, facing);
            int maxX = min.m_123341_() + template.rotatedSizeX(facing) - 1;
            int maxZ = min.m_123343_() + template.rotatedSizeZ(facing) - 1;
            String rejection = placementRejection(level, data, template, min, maxX, maxZ,
                origin.m_123341_(), origin.m_123343_());
            if (rejection != null) {
                rejections.merge(rejection, 1, Integer::sum);
                continue;
            }
            GroundGrade grade = groundSiteGrade(level, template, min, maxX, maxZ,
                anchorY, groundHeights);
            if (grade == null) {
                rejections.merge("ground_slope_or_water", 1, Integer::sum);
                continue;
            }
            // Lifts the footprint by the graded height's offset from the anchor: grade 70 with
            // anchor 68 moves min up 2.
            min = min.m_6630_(grade.height() - anchorY);
            if (template.riverbank() && !hasRiverbank(level, min, maxX, maxZ, grade.height(),
                    groundHeights)) {
                rejections.merge("no_riverbank", 1, Integer::sum);
                continue;
            }
            if (!template.fitsBuildHeight(min, level.m_141937_(), level.m_151558_())) {
                rejections.merge("build_height", 1, Integer::sum);
                continue;
            }
            GroundApproach approach = template.preserveBlocks()
                ? GroundApproach.NONE
                : groundEntranceClearance(level, template, min, facing, groundHeights);
            // The first surviving facing always becomes best.
            int comparison = best == null ? 1 : approach.compareTo(best.approach());
            if (comparison > 0 || comparison == 0 && grade.earthwork() < best.earthwork()) {
                best = new GroundSite(min, facing, approach, grade.earthwork());
            }
            // A full, flat entrance needing no earthwork cannot be beaten, so the search stops.
            if (approach.steps() == GROUND_APPROACH_LENGTH && approach.elevationChange() == 0
                && grade.earthwork() == 0L) {
                break;
            }
        }
        return best;
    }

    /**
     * Looks for water on any one side of the footprint. Points along each edge start 2 blocks in
     * and repeat every 5 blocks, up to 2 before the far end (a length of 20 gives 2, 7, 12 and
     * 17). Each point probes outward at 3, 6, 9 and 12 blocks. A probe counts when its surface
     * lies within 4 below to 1 above bankY, holds water and is in the Biomes.f_48208_ biome. Two
     * counting points on the same side are enough.
     */
    private static boolean hasRiverbank(ServerLevel level, BlockPos min, int maxX, int maxZ,
            int bankY, Map<Long, Integer> groundHeights) {
        for (Direction outward : Direction.Plane.HORIZONTAL) {
            boolean alongX = outward.m_122434_() == Direction.Axis.Z;
            int length = alongX ? maxX - min.m_123341_() : maxZ - min.m_123343_();
            // The EAST edge starts at (maxX, minZ), the SOUTH edge at (minX, maxZ), and the other
            // two at min.
            BlockPos edge = switch (outward) {
                case EAST -> new BlockPos(maxX, bankY, min.m_123343_());
                case SOUTH -> new BlockPos(min.m_123341_(), bankY, maxZ);
                default -> min.m_175288_(bankY);
            };
            Direction along = alongX ? Direction.EAST : Direction.SOUTH;
            // Reset for each side, so counts from different sides never add up.
            int water = 0;
            for (int i = 2; i <= length - 2; i += 5) {
                BlockPos column = edge.m_5484_(along, i);
                for (int distance = 3; distance <= 12; distance += 3) {
                    BlockPos pos = column.m_5484_(outward, distance);
                    int surface = groundSurfaceY(level, pos.m_123341_(), pos.m_123343_(),
                        groundHeights);
                    if (surface < bankY - 4 || surface > bankY + 1) {
                        continue;
                    }
                    BlockPos waterPos = pos.m_175288_(surface);
                    if (level.m_6425_(waterPos).m_205070_(FluidTags.f_13131_)
                        && level.m_204166_(waterPos).m_203565_(Biomes.f_48208_)) {
                        if (++water == 2) {
                            return true;
                        }
                        // Only the first matching probe per point counts.
                        break;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Samples up to a 9x9 grid spread evenly across the footprint, edges included: a span of 20
     * with 8 intervals gives offsets 0, 2, 5, 7, 10, 12, 15, 17 and 20. Any sample below
     * m_141937_(), any fluid, or water on a template that does not preserve blocks rejects the
     * site.
     */
    private static GroundGrade groundSiteGrade(ServerLevel level,
        AwsWorldGenTemplateRegistry.Template template, BlockPos min, int maxX, int maxZ,
        int anchorY, Map<Long, Integer> groundHeights) {
        int spanX = maxX - min.m_123341_();
        int spanZ = maxZ - min.m_123343_();
        int nx = Math.min(8, spanX);
        int nz = Math.min(8, spanZ);
        int[] heights = new int[(nx + 1) * (nz + 1)];
        int index = 0;
        for (int ix = 0; ix <= nx; ix++) {
            // A zero span gives a single sample, and Math.max avoids dividing by zero.
            int x = min.m_123341_() + ix * spanX / Math.max(1, nx);
            for (int iz = 0; iz <= nz; iz++) {
                int z = min.m_123343_() + iz * spanZ / Math.max(1, nz);
                int surface = groundSurfaceY(level, x, z, groundHeights);
                if (surface < level.m_141937_()) {
                    return null;
                }
                BlockState state = level.m_8055_(new BlockPos(x, surface, z));
                if (!state.m_60819_().m_76178_()
                    || !template.preserveBlocks() && TerrainHeights.isWater(state)) {
                    return null;
                }
                heights[index++] = surface;
            }
        }
        int height = FoundationGeometry.groundGrade(heights, anchorY,
            template.leveling(), template.fill(), template.preserveBlocks());
        // FoundationGeometry.groundGrade signals that no acceptable height exists with
        // Integer.MIN_VALUE.
        if (height == Integer.MIN_VALUE) {
            return null;
        }
        // Earthwork is the total absolute difference between each sample and the chosen height;
        // 68, 70 and 73 graded at 70 give 5.
        long earthwork = 0L;
        for (int surface : heights) {
            earthwork += Math.abs((long)surface - height);
        }
        return new GroundGrade(height, earthwork);
    }

    /**
     * Memoises surfaceY in the site's height map, keyed by ChunkPos.m_45589_ of the block x and z.
     */
    private static int groundSurfaceY(ServerLevel level, int x, int z,
            Map<Long, Integer> heights) {
        long key = ChunkPos.m_45589_(x, z);
        return heights.computeIfAbsent(key, unused -> surfaceY(level, x, z));
    }

    /**
     * Scores a template's entrances by walking up to three steps outward from each rotated
     * outside-feet position, and returns the best approach. A full, flat approach returns at once;
     * a template with no entries gets NONE.
     */
    private static GroundApproach groundEntranceClearance(ServerLevel level,
        AwsWorldGenTemplateRegistry.Template template, BlockPos min,
        Direction facing, Map<Long, Integer> groundHeights) {
        GroundApproach best = GroundApproach.NONE;
        for (TownEntrances.Entry entry : TownEntrances.entries(template.path(), template.name(),
            template.sizeX(), template.sizeZ(), template.offsetY())) {
            Direction outward = TownEntrances.rotate(entry.outward(), facing);
            BlockPos outside = TownEntrances.rotate(entry.outsideFeet(), facing,
                template.sizeX(), template.sizeZ()).m_121955_(min);
            int previousY = outside.m_123342_();
            int walkable = 0;
            int elevationChange = 0;
            // Each step must land within one block of the previous feet height, on a dry floor
            // with no fluid that fails m_155947_() and passes m_60783_ upward, with passable
            // blocks at feet and head. The walk stops at the first step that fails.
            for (int step = 0; step < GROUND_APPROACH_LENGTH; step++) {
                BlockPos pos = outside.m_5484_(outward, step);
                int y = groundSurfaceY(level, pos.m_123341_(), pos.m_123343_(), groundHeights);
                // The first step compares against the outside-feet y: feet at 65 over a surface at
                // 65 puts the new feet at 66, a rise of 1, which is allowed.
                int rise = Math.abs(y + 1 - previousY);
                if (y < level.m_141937_() || rise > 1) {
                    break;
                }
                BlockPos floor = pos.m_175288_(y);
                BlockState state = level.m_8055_(floor);
                if (TerrainHeights.isWater(state) || !state.m_60819_().m_76178_()
                    || state.m_155947_()
                    || !state.m_60783_(level, floor, Direction.UP)
                    || !TownEntrances.passable(level.m_8055_(floor.m_7494_()), true)
                    || !TownEntrances.passable(level.m_8055_(floor.m_6630_(2)), false)) {
                    break;
                }
                previousY = y + 1;
                walkable++;
                elevationChange += rise;
            }
            if (walkable == GROUND_APPROACH_LENGTH && elevationChange == 0) {
                return new GroundApproach(walkable, 0);
            }
            GroundApproach approach = new GroundApproach(walkable, elevationChange);
            if (approach.compareTo(best) > 0) {
                best = approach;
            }
        }
        return best;
    }

    /**
     * Samples the footprint on a grid whose step is the shorter side divided by 8, at least 2: a
     * 40 by 24 footprint uses a step of 3. Any surface with a block entity, or that is neither
     * open water nor natural terrain, rejects the site.
     */
    private static boolean aquaticTerrainAcceptable(ServerLevel level,
        AwsWorldGenTemplateRegistry.Template template, BlockPos min, int maxX, int maxZ,
        int waterY) {
        int step = Math.max(2, Math.min(maxX - min.m_123341_() + 1, maxZ - min.m_123343_() + 1) / 8);
        int samples = 0;
        int waterSamples = 0;
        int suitableDepthSamples = 0;
        for (int x = min.m_123341_(); x <= maxX; x += step) {
            for (int z = min.m_123343_(); z <= maxZ; z += step) {
                samples++;
                int localSurface = surfaceY(level, x, z);
                BlockPos localPos = new BlockPos(x, localSurface, z);
                if (level.m_7702_(localPos) != null
                    || !AwsTemplatePlacer.isOpenWaterTerrain(level.m_8055_(localPos))
                    && !AwsTemplatePlacer.isBasicNaturalTerrain(level.m_8055_(localPos))) {
                    return false;
                }
                // Only water surfaces within one block of the site's water level count toward
                // coverage and depth.
                if (!level.m_6425_(new BlockPos(x, localSurface, z)).m_205070_(FluidTags.f_13131_)
                    || Math.abs(localSurface - waterY) > 1) {
                    continue;
                }
                waterSamples++;
                // The floor is one below the OCEAN_FLOOR heightmap and must be natural terrain
                // with no block entity.
                int floor = level.m_6924_(Heightmap.Types.OCEAN_FLOOR, x, z) - 1;
                int depth = localSurface - floor;
                BlockPos floorPos = new BlockPos(x, floor, z);
                if (level.m_7702_(floorPos) != null
                    || !AwsTemplatePlacer.isBasicNaturalTerrain(level.m_8055_(floorPos))) {
                    return false;
                }
                // A non-island template rejects on any bad depth, while an island only needs
                // enough good-depth samples at the end.
                if (OceanGenerationPolicy.depthAcceptable(template.island(), template.minWaterDepth(),
                        template.maxWaterDepth(), depth)) {
                    suitableDepthSamples++;
                } else if (!template.island()) {
                    return false;
                }
            }
        }
        // Coverage compares water samples to all samples, and islands also need their good-depth
        // share of water samples.
        return OceanGenerationPolicy.coverageAcceptable(waterSamples, samples)
            && (!template.island()
                || OceanGenerationPolicy.islandDepthAcceptable(suitableDepthSamples, waterSamples));
    }

    /**
     * Every block the template occupies in the world must fail m_155947_(), have no block entity,
     * and be open water; islands may also sit on natural terrain. The gate cells are checked last.
     */
    private static boolean aquaticCellsSafe(ServerLevel level,
        AwsWorldGenTemplateRegistry.Template template, BlockPos min, Direction facing) {
        for (long packed : AwsTemplatePlacer.occupiedBlocks(min, template.path(), facing)) {
            BlockPos pos = BlockPos.m_122022_(packed);
            BlockState state = level.m_8055_(pos);
            if (state.m_155947_() || level.m_7702_(pos) != null
                || !AwsTemplatePlacer.isOpenWaterTerrain(state)
                && (!template.island() || !AwsTemplatePlacer.isBasicNaturalTerrain(state))) {
                return false;
            }
        }
        return AwsTemplatePlacer.aquaticGateCellsSafe(level, min, template.path(), facing,
            template.island());
    }

    /**
     * Marks the column's chunk in the context first (x >> 4 maps -1 to chunk -1), then asks
     * TerrainHeights.getTargetY with the MOTION_BLOCKING_NO_LEAVES heightmap value minus one.
     */
    private static int surfaceY(ServerLevel level, int x, int z) {
        NaturalGenerationContext.markChunk(new ChunkPos(x >> 4, z >> 4));
        return TerrainHeights.getTargetY(level, x, z, false,
            level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1);
    }
}
