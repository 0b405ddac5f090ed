/*
 * Chooses, schedules and builds generated towns in the overworld, spreading the work over many
 * server ticks. Candidate chunks come from the world seed, one per region. queueAt ranks sites
 * around a candidate on predicted noise terrain and stores a TownTask in AwtWorldGenerationData.
 * tick then moves the active task through FIT, SURVEY, VERIFY_GROUND, CLEAR or LEVEL_TOWN, ROADS,
 * WALLS, BUILDINGS, ENTRANCES and COMPLETE, saving progress counters so work resumes next tick.
 * Static caches (plan, footprint, platform, fit prefix sums, forced chunks) are shared across
 * phases, and queueing is refused while a task is active.
 */
package net.lanriren.ancientwarfare.core.structure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.lanriren.ancientwarfare.core.AncientWarfareCore;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.structure.border.TerrainHeights;
import net.lanriren.ancientwarfare.core.tile.ProtectionFlagBlockEntity;

/**
 * Static-only entry point: the per-tick budgets below bound how many columns, samples or blocks a
 * phase handles before it saves progress and returns.
 */
public final class AwtWorldGenerator {
    /**
     * Per-tick work budgets. Phases stop at these counts and resume from task.progress on the next
     * tick.
     */
    private static final int SURVEY_POINTS_PER_TICK = 32;
    private static final int SURVEY_SPACING = 8;
    private static final int GROUND_CHECKS_PER_TICK = 512;
    private static final int CLEAR_COLUMNS_PER_TICK = 96;
    private static final int ROAD_BLOCKS_PER_TICK = 192;
    /**
     * Largest spread allowed between the 10th and 90th percentile ground heights, used both when
     * ranking predicted sites and when surveying real terrain.
     */
    private static final int MAX_SURFACE_RANGE = 18;
    /**
     * Number of anchor points tried around a candidate. Attempt 0 is the candidate chunk's corner;
     * the rest are random.
     */
    private static final int SITE_ATTEMPTS = 12;
    /**
     * With surveyCheck starting at 1, remainingSurveys is MAX_FULL_SURVEYS - surveyCheck + 1, so
     * the first ranking keeps up to 3 sites, a re-ranking at check 2 keeps 2, and check 3 keeps 1.
     */
    private static final int MAX_FULL_SURVEYS = 3;
    /**
     * Half-width of the square around the candidate chunk's corner in which anchors are scattered
     * and within which FIT may move the town.
     */
    private static final int SITE_SEARCH_RADIUS = 192;
    /**
     * FIT tries offsets from -32 to +32 in steps of 2 on both axes: 33 per side, 1089 offsets in
     * all, rated 24 per tick.
     */
    private static final int FIT_RADIUS = 32;
    private static final int FIT_STEP = 2;
    /**
     * Five 16x16 tiles of terrain sampled per FIT tick.
     */
    private static final int FIT_POINTS_PER_TICK = 1280;
    private static final int OFFSETS_PER_TICK = 24;
    /**
     * Which task the prefix sums were built for. When tick switches to another task, fit rebuilds
     * them before rating offsets.
     */
    private static AwtWorldGenerationData.TownTask fittingTask;
    private static int[] fitRowSums;
    /**
     * Per-row prefix counts of deep-water cells, present only when a flat interior has no walls.
     */
    private static int[] fitDeepWaterRowSums;
    private static List<TownFootprint.Run> fitRuns;

    private AwtWorldGenerator() {}

    /**
     * Picks one candidate chunk per square region of awtRegionChunks chunks, at least 16 chunks in
     * from the region's low edges. Example: region size 64, region X 2: 128 + 16 + nextInt(32)
     * gives chunk X 144..175. The region size must exceed 32 so the random bound is positive. The
     * same seed and region give the same chunk every time.
     */
    public static ChunkPos candidateChunk(long worldSeed, ChunkPos origin) {
        int regionSize = AWCorePlatform.gameplayConfig().awtRegionChunks();
        // floorDiv keeps negative coordinates in the right region, e.g. chunk -1 with size 64
        // falls in region -1, not 0.
        int regionX = Math.floorDiv(origin.f_45578_, regionSize);
        int regionZ = Math.floorDiv(origin.f_45579_, regionSize);
        // Mixes the world seed with both region indices and a constant, so neighbouring regions
        // draw different offsets.
        RandomSource random = RandomSource.m_216335_(
                worldSeed
                        ^ (regionX * 341873128712L)
                        ^ (regionZ * 132897987541L)
                        ^ 0xA77C17E5L);

        int x = regionX * regionSize + 16 + random.m_188503_(regionSize - 32);
        int z = regionZ * regionSize + 16 + random.m_188503_(regionSize - 32);
        return new ChunkPos(x, z);
    }

    /**
     * True when origin is the candidate its own region would pick.
     */
    public static boolean isCandidateChunk(long worldSeed, ChunkPos origin) {
        return candidateChunk(worldSeed, origin).equals(origin);
    }

    /**
     * Lists the candidates within a square of chunkRadius (clamped to 0..32) around center. It
     * visits every region that overlaps the square, computes that region's candidate, and keeps it
     * if both axis distances are within the radius.
     */
    public static List<ChunkPos> nearbyCandidates(long worldSeed, ChunkPos center, int chunkRadius) {
        int radius = Math.max(0, Math.min(32, chunkRadius));
        int regionSize = AWCorePlatform.gameplayConfig().awtRegionChunks();
        List<ChunkPos> out = new ArrayList<>();
        for (int rx = Math.floorDiv(center.f_45578_ - radius, regionSize); rx <= Math.floorDiv(center.f_45578_ + radius, regionSize); rx++) {
            for (int rz = Math.floorDiv(center.f_45579_ - radius, regionSize); rz <= Math.floorDiv(center.f_45579_ + radius, regionSize); rz++) {
                // The region's corner chunk is passed because any chunk inside a region resolves
                // to the same candidate.
                ChunkPos candidate = candidateChunk(worldSeed, new ChunkPos(rx * regionSize, rz * regionSize));
                if (Math.abs(candidate.f_45578_ - center.f_45578_) <= radius
                        && Math.abs(candidate.f_45579_ - center.f_45579_) <= radius) {
                    out.add(candidate);
                }
            }
        }
        return out;
    }

    /**
     * Runs the queueing inside NaturalGenerationContext, with the origin chunk marked in that
     * context first, and returns whether a task was queued.
     */
    public static boolean queueAt(ServerLevel level, ChunkPos origin, boolean force, String nameFilter) {
        return NaturalGenerationContext.run(() -> {
            NaturalGenerationContext.markChunk(origin);
            return queueInternalAt(level, origin, force, nameFilter);
        });
    }

    /**
     * Queues at most one task. It refuses outside the overworld, while LargeIslandWorldGenerator
     * is active, or while another task is active. A natural (non-forced) candidate is marked as
     * attempted before any ranking, so a candidate that finds no site is not retried. A forced
     * call skips ranking and places the chosen template straight on current ground.
     */
    private static boolean queueInternalAt(ServerLevel level, ChunkPos origin, boolean force, String nameFilter) {
        if (level.m_46472_() != Level.f_46428_) return false;
        if (LargeIslandWorldGenerator.active(level)) return false;

        AwtWorldGenerationData data = AwtWorldGenerationData.get(level);
        if (data.active() != null) return false;
        if (!force) {
            if (data.wasCandidateAttempted(origin.f_45578_, origin.f_45579_)) return false;
            data.markCandidateAttempted(origin.f_45578_, origin.f_45579_);
            AncientWarfareCore.LOG.info("Testing natural AWT candidate chunk {}, {}",
                    origin.f_45578_,
                    origin.f_45579_);
        }
        else {
            // Forced queueing loads the origin chunk first so the height sample below reads
            // generated terrain.
            level.m_6325_(origin.f_45578_, origin.f_45579_);
        }

        // The same seed formula is used again in rejectSurvey, so a re-ranking reproduces the same
        // anchors and template rolls.
        long seed = level.m_7328_() ^ origin.m_45588_() ^ 0x2eb7a45d193cL;
        if (force) {
            int x = origin.m_151390_();
            int z = origin.m_151393_();
            // Samples the chunk's minimum corner from the live heightmap. With naturalTerrain
            // false, wet means only that the block holds fluid.
            GroundSample ground = actualGround(level, x, z, false);
            // Names are compared after normalize, so a null or empty filter becomes "" and matches
            // every template name.
            List<AwtWorldGenTemplateRegistry.Template> templates = AwtWorldGenTemplateRegistry.templates().stream()
                    .filter(template -> normalize(template.name()).contains(normalize(nameFilter)))
                    .toList();
            if (templates.isEmpty() || ground.wet() || ground.y() < level.m_141937_()) return false;
            AwtWorldGenTemplateRegistry.Template template = selectWeighted(templates, RandomSource.m_216335_(seed));
            AwtWorldGenerationData.TownTask task = new AwtWorldGenerationData.TownTask(
                    template.path(),
                    template.name(),
                    x,
                    ground.y() + 1,
                    z);
            task.neighborhoodTemplateCount = AwtTownPlacer.neighborhoodTemplateCount(task.path);
            task.landmarkRevision = AwtTownPlacer.landmarkRevision(task.path);
            task.solidTownGround = true;
            task.flatInterior = true;
            data.add(task);
            return true;
        }

        // Natural path: rank sites from anchor 0, counting this as survey check 1.
        return rankCandidate(level, data, origin, seed, 0, 1);
    }

    /**
     * Chooses the preferred template from the first anchor whose biome fits some template, then
     * ranks its sites by predicted earthwork. Smaller templates of the same territory are inserted
     * as overflow after the top two sites. If fewer sites than the remaining survey budget are
     * found, templates from other territories are tried at anchors the preferred one rejects. The
     * best sites seed a FIT task; the rest become its backups.
     */
    private static boolean rankCandidate(ServerLevel level, AwtWorldGenerationData data, ChunkPos origin,
                                         long seed, int firstSite, int surveyCheck) {
        // Predicted ground per column, shared by every rankSites call for this candidate, so a
        // column's noise is computed once.
        Map<Long, GroundSample> terrain = new HashMap<>();
        // Dropping anchors below firstSite lets a re-ranking skip the attempt indices already
        // tried, while keeping their positions unchanged.
        List<Anchor> anchors = availableAnchors(level, data, origin, seed, terrain).stream()
                .filter(anchor -> anchor.index() >= firstSite)
                .toList();
        if (anchors.isEmpty()) return false;

        List<AwtWorldGenTemplateRegistry.Template> templates = AwtWorldGenTemplateRegistry.templates();
        AwtWorldGenTemplateRegistry.Template template = null;
        for (Anchor anchor : anchors) {
            List<AwtWorldGenTemplateRegistry.Template> eligible = templates.stream()
                    .filter(candidate -> candidate.acceptsBiome(anchor.biome()))
                    .toList();
            if (eligible.isEmpty()) continue;
            // Adding the anchor index to the seed varies the roll between anchors but repeats it
            // for the same anchor on re-ranking.
            template = selectWeighted(eligible, RandomSource.m_216335_(seed + anchor.index()));
            break;
        }
        if (template == null) return false;

        List<AwtWorldGenerationData.Site> ranked =
                new ArrayList<>(rankSites(level, template, anchors, seed, terrain));

        List<AwtWorldGenerationData.Site> overflow = new ArrayList<>();

        AwtWorldGenTemplateRegistry.Template preferredTemplate = template;
        // Same-territory templates with fewer chunks, largest first, so the biggest smaller
        // fallback that yields a site is used.
        List<AwtWorldGenTemplateRegistry.Template> sameTerritoryOverflow =
                templates.stream()
                        .filter(candidate -> candidate.territory().equals(preferredTemplate.territory()))
                        .filter(candidate -> candidate.chunks() < preferredTemplate.chunks())
                        .sorted(Comparator.comparingInt(AwtWorldGenTemplateRegistry.Template::chunks)
                                .reversed())
                        .toList();

        for (AwtWorldGenTemplateRegistry.Template candidate : sameTerritoryOverflow) {
            overflow.addAll(rankSites(level, candidate, anchors, seed, terrain));
            // Stops at the first smaller template that produces any site.
            if (!overflow.isEmpty()) break;
        }

        if (!overflow.isEmpty()) {
            // Overflow is inserted after at most the first two preferred-template sites, so they
            // are surveyed before the smaller layouts. Example: preferred sites A, B, C and
            // overflow D gives A, B, D, C.
            ranked.addAll(Math.min(2, ranked.size()), overflow);
        }

        // Number of sites still worth surveying for this candidate, e.g. 3 at check 1, 1 at check
        // 3.
        int remainingSurveys = MAX_FULL_SURVEYS - surveyCheck + 1;
        if (ranked.size() < remainingSurveys) {
            Set<String> examinedTerritories = new HashSet<>();
            examinedTerritories.add(template.territory());
            for (Anchor anchor : anchors) {
                // Anchors the preferred template accepts were already ranked above.
                if (template.acceptsBiome(anchor.biome())) continue;
                List<AwtWorldGenTemplateRegistry.Template> regional = templates.stream()
                        .filter(candidate -> !examinedTerritories.contains(candidate.territory())
                                && candidate.acceptsBiome(anchor.biome()))
                        .toList();
                if (regional.isEmpty()) continue;

                AwtWorldGenTemplateRegistry.Template regionalTemplate =
                        selectWeighted(regional, RandomSource.m_216335_(seed + anchor.index()));
                // Recording the territory stops a second anchor from drawing the same territory
                // again.
                examinedTerritories.add(regionalTemplate.territory());
                ranked.addAll(rankSites(level, regionalTemplate, anchors, seed, terrain));
                if (ranked.size() >= remainingSurveys) break;

                // Smaller templates of the regional territory are tried in registry order until
                // the survey budget is filled.
                for (AwtWorldGenTemplateRegistry.Template overflowTemplate : templates) {
                    if (!overflowTemplate.territory().equals(regionalTemplate.territory())) continue;
                    if (overflowTemplate.chunks() >= regionalTemplate.chunks()) continue;
                    ranked.addAll(rankSites(level, overflowTemplate, anchors, seed, terrain));
                    if (ranked.size() >= remainingSurveys) break;
                }
                if (ranked.size() >= remainingSurveys) break;
            }
        }
        if (ranked.isEmpty()) {
            AncientWarfareCore.LOG.info("AWT candidate {}, {} found no suitable worked footprint for {}",
                    origin.f_45578_,
                    origin.f_45579_,
                    template.name());
            return false;
        }

        // The first site becomes the task; the others, up to the survey budget, become its
        // backups.
        startSurvey(data, origin, seed,
                ranked.subList(0, Math.min(remainingSurveys, ranked.size())), surveyCheck, null);
        return true;
    }

    /**
     * An anchor is a candidate block column with its attempt index (0..11) and the biome one block
     * above its predicted ground.
     */
    private record Anchor(int x, int z, int index, Holder<Biome> biome) {}
    /**
     * A ranked site with its earthwork score; lower is better.
     */
    private record RatedSite(AwtWorldGenerationData.Site site, int cost) {}

    /**
     * Generates SITE_ATTEMPTS anchors and filters them. Attempt 0 is the candidate chunk's corner;
     * the rest are random within ±192 blocks. An anchor is skipped when it lies inside spawn
     * protection, lies within the minimum distance of a town that has not failed (queued ones
     * included), or has wet or missing predicted ground. Both random draws happen before any
     * filter, so each attempt index maps to the same position for a given seed whatever is
     * skipped.
     */
    private static List<Anchor> availableAnchors(ServerLevel level,
                                                 AwtWorldGenerationData data,
                                                 ChunkPos origin,
                                                 long seed,
                                                 Map<Long, GroundSample> terrain) {
        List<Anchor> anchors = new ArrayList<>();
        RandomSource random = RandomSource.m_216335_(seed);
        // Biomes are read through the level's noise-biome lookup, so anchors in chunks that have
        // not been generated can still be checked.
        BiomeManager biomes = level.m_7062_().m_186687_(level::m_203675_);
        BlockPos spawn = level.m_220360_();
        long protectedDistance = AWCorePlatform.gameplayConfig().awtSpawnProtectionDistance();
        long minimumDistance = AWCorePlatform.gameplayConfig().awtMinimumDistance();
        for (int i = 0; i < SITE_ATTEMPTS; i++) {
            int x = origin.m_151390_()
                    + (i == 0 ? 0 : random.m_188503_(SITE_SEARCH_RADIUS * 2 + 1) - SITE_SEARCH_RADIUS);
            int z = origin.m_151393_()
                    + (i == 0 ? 0 : random.m_188503_(SITE_SEARCH_RADIUS * 2 + 1) - SITE_SEARCH_RADIUS);
            // Distances are squared in long arithmetic so large config values do not overflow an
            // int.
            if (distanceSquared(x, z, spawn.m_123341_(), spawn.m_123343_())
                    < protectedDistance * protectedDistance) continue;
            if (data.towns().stream()
                    .anyMatch(town -> town.phase != AwtWorldGenerationData.Phase.FAILED
                            && town.distanceSquared(x, z) < minimumDistance * minimumDistance)) continue;
            GroundSample ground = predictedGround(level, terrain, x, z);
            if (ground.wet() || ground.y() < level.m_141937_()) continue;
            anchors.add(new Anchor(x, z, i,
                    biomes.m_204214_(new BlockPos(x, ground.y() + 1, z))));
        }
        return anchors;
    }

    /**
     * Plans the template at the world origin facing north, then reuses the footprint's ranking
     * sample offsets for every accepted anchor. A site is dropped when more than a fifth of its
     * samples are wet or its 10th-to-90th percentile spread exceeds 18. The cost is 16 per wet
     * sample, plus the total deviation from the median, plus twice each road exit's height
     * difference and 10 per wet exit. Results are sorted by cost; ties keep anchor order because
     * List.sort is stable.
     */
    private static List<AwtWorldGenerationData.Site> rankSites(ServerLevel level,
                                                               AwtWorldGenTemplateRegistry.Template template,
                                                               List<Anchor> anchors,
                                                               long layoutSeed,
                                                               Map<Long, GroundSample> terrain) {
        if (anchors.stream().noneMatch(anchor -> template.acceptsBiome(anchor.biome()))) return List.of();
        AwtTownPlacer.TownPlan plan = AwtTownPlacer.plan(
                BlockPos.f_121853_, template.path(), Direction.NORTH, true, true, true, layoutSeed, false);
        TownFootprint candidateFootprint = new TownFootprint(plan);
        List<BlockPos> samples = candidateFootprint.rankingSamples(plan.totalSize());
        if (samples.isEmpty()) return List.of();
        List<RatedSite> ranked = new ArrayList<>();
        for (Anchor anchor : anchors) {
            if (!template.acceptsBiome(anchor.biome())) continue;
            List<Integer> heights = new ArrayList<>();
            int wet = 0;
            for (BlockPos relative : samples) {
                GroundSample ground = predictedGround(level, terrain,
                        anchor.x() + relative.m_123341_(), anchor.z() + relative.m_123343_());
                if (ground.wet()) wet++;
                heights.add(ground.y());
            }
            heights.sort(Integer::compare);
            // wet * 5 > samples rejects more than 20%: with 40 samples, 9 wet samples fail and 8
            // pass.
            if (wet * 5 > samples.size()
                    || percentile(heights, 0.9) - percentile(heights, 0.1) > MAX_SURFACE_RANGE) continue;
            // The median ground becomes the site level; the stored site Y is one above it.
            int base = percentile(heights, 0.5);
            // Example: 2 wet samples and 30 samples each one block off the median cost 32 + 30 =
            // 62 before exits are added.
            int cost = wet * 16;
            for (int height : heights) cost += Math.abs(height - base);
            for (int exit = 0; exit < 4; exit++) {
                // The four exit points just outside the plan square are rated too, since roads
                // must meet the surrounding ground there.
                BlockPos outside = TownRoads.outside(plan.min(), plan.totalSize(), exit);
                GroundSample ground = predictedGround(level, terrain,
                        anchor.x() + outside.m_123341_(), anchor.z() + outside.m_123343_());
                cost += 2 * Math.abs(ground.y() - base) + (ground.wet() ? 10 : 0);
            }
            ranked.add(new RatedSite(new AwtWorldGenerationData.Site(
                    template.path(), anchor.x(), base + 1, anchor.z()), cost));
        }
        ranked.sort(Comparator.comparingInt(RatedSite::cost));
        return ranked.stream().map(RatedSite::site).toList();
    }

    /**
     * Turns the best ranked site into a FIT task and keeps the remaining sites as backups for
     * rejectSurvey. When retrying with the same template path, the household, neighbourhood and
     * landmark values come from the previous task, so the layout matches what was ranked.
     * surveyCandidate stores the packed origin chunk so later retries rank around the same
     * candidate.
     */
    private static void startSurvey(AwtWorldGenerationData data,
                                    ChunkPos origin,
                                    long layoutSeed,
                                    List<AwtWorldGenerationData.Site> sites,
                                    int surveyCheck,
                                    AwtWorldGenerationData.TownTask previous) {
        AwtWorldGenerationData.Site site = sites.get(0);
        AwtWorldGenTemplateRegistry.Template orientation =
                AwtWorldGenTemplateRegistry.templateForActivePath(site.path());
        AwtWorldGenerationData.TownTask task = new AwtWorldGenerationData.TownTask(
                site.path(),
                orientation.name(),
                site.x(),
                site.y(),
                site.z());
        if (previous != null && previous.path.equals(task.path)) {
            task.householdYards = previous.householdYards;
            task.neighborhoodTemplateCount = previous.neighborhoodTemplateCount;
            task.landmarkRevision = previous.landmarkRevision;
        } else {
            task.neighborhoodTemplateCount = AwtTownPlacer.neighborhoodTemplateCount(task.path);
            task.landmarkRevision = AwtTownPlacer.landmarkRevision(task.path);
        }
        // These flags select the natural-terrain pipeline: fit the position, survey with footprint
        // snapping, level solid ground with a flat interior, move lots, and fit road exits.
        task.naturalTerrainSurvey = true;
        task.plannedGround = true;
        task.solidTownGround = true;
        task.flatInterior = true;
        task.relocateLots = true;
        task.fitRoadExits = true;
        task.phase = AwtWorldGenerationData.Phase.FIT;
        task.layoutSeed = layoutSeed;
        task.surveyCandidate = origin.m_45588_();
        task.surveyChecks = surveyCheck;
        task.backups.addAll(sites.subList(1, sites.size()));
        data.add(task);
        AncientWarfareCore.LOG.info("Queued phased AWT town {} at {}, {}, {} (ranked site check {})",
                task.name,
                task.x,
                task.y,
                task.z,
                surveyCheck);
    }

    /**
     * Weighted pick in which weights below 1 count as 1. Example: weights 3, 0, 5 give a total of
     * 9; rolls 0..2 pick the first, 3 the second, 4..8 the third. The roll is below the total, so
     * the loop returns before the final fallback. Callers pass non-empty lists.
     */
    private static AwtWorldGenTemplateRegistry.Template selectWeighted(
            List<AwtWorldGenTemplateRegistry.Template> candidates, RandomSource random) {
        int totalWeight = candidates.stream()
                .mapToInt(t -> Math.max(1, t.weight()))
                .sum();

        int roll = random.m_188503_(Math.max(1, totalWeight));

        for (AwtWorldGenTemplateRegistry.Template candidate : candidates) {
            roll -= Math.max(1, candidate.weight());
            if (roll < 0) return candidate;
        }

        return candidates.get(candidates.size() - 1);
    }

    /**
     * Predicts ground from the chunk generator's base noise column, which works without loading
     * the chunk. It scans down from the top of the world to the first non-air block; wet means
     * that block holds fluid or counts as water. A column of air yields one below the minimum
     * build height, which callers reject. Results are cached per column in terrain.
     */
    private static GroundSample predictedGround(ServerLevel level, Map<Long, GroundSample> terrain, int x, int z) {
        // ChunkPos.asLong is applied to block coordinates here, purely as a packed x/z key.
        return terrain.computeIfAbsent(ChunkPos.m_45589_(x, z), ignored -> {
            ServerChunkCache source = level.m_7726_();
            NoiseColumn column = source.m_8481_().m_214184_(
                    x, z, level, source.m_214994_());
            for (int y = level.m_151558_() - 1; y >= level.m_141937_(); y--) {
                BlockState state = column.m_183556_(y);
                if (!state.m_60795_()) return new GroundSample(y, wet(state));
            }
            return new GroundSample(level.m_141937_() - 1, false);
        });
    }

    /**
     * Reads live ground: the topmost motion-blocking, non-leaf block. For natural terrain the
     * height goes through TerrainHeights.getTargetY and wetness uses the full wet test; otherwise
     * only fluid in the block counts.
     */
    private static GroundSample actualGround(ServerLevel level, int x, int z, boolean naturalTerrain) {
        int y = surface(level, x, z);
        if (naturalTerrain) y = TerrainHeights.getTargetY(level, x, z, false, y);
        BlockState state = level.m_8055_(new BlockPos(x, y, z));
        return new GroundSample(y, naturalTerrain ? wet(state) : !state.m_60819_().m_76178_());
    }

    /**
     * Wet means the block holds fluid or TerrainHeights classifies it as water.
     */
    private static boolean wet(BlockState state) {
        return !state.m_60819_().m_76178_() || TerrainHeights.isWater(state);
    }

    /**
     * Ground height and whether that column counts as wet.
     */
    private record GroundSample(int y, boolean wet) {}

    /**
     * Advances the active task by one step inside NaturalGenerationContext.
     */
    public static void tick(ServerLevel level) {
        NaturalGenerationContext.run(() -> tickInternal(level));
    }

    /**
     * Drops failed tasks (releasing forced chunks if any went), runs outskirts roads when idle,
     * and otherwise rebuilds or reuses the cached plan before dispatching on the task's phase. Any
     * runtime error while planning marks the task FAILED instead of letting it throw every tick.
     * Phases without a case, such as COMPLETE and FAILED, do nothing here.
     */
    private static void tickInternal(ServerLevel level) {
        AwtWorldGenerationData data = AwtWorldGenerationData.get(level);
        if (data.removeFailed()) releaseForcedChunks(level);
        AwtWorldGenerationData.TownTask task = data.active();
        if (task == null) {
            releaseForcedChunks(level);
            TownOutskirtsRoads.tick(level, data);
            return;
        }
        AwtTownPlacer.TownPlan plan;
        try {
            plan = plan(task);
            // District grades are written at the end of SURVEY, so a later phase without one grade
            // per district cannot rebuild the surveyed plan.
            if (usesDistrictGrades(task, plan)
                    && task.phase != AwtWorldGenerationData.Phase.FIT
                    && task.phase != AwtWorldGenerationData.Phase.SURVEY
                    && task.districtGrades.length != plan.districts().size()) {
                throw new IllegalStateException("Missing surveyed district grades");
            }
        } catch (RuntimeException exception) {
            task.phase = AwtWorldGenerationData.Phase.FAILED;
            data.m_77762_();
            AncientWarfareCore.LOG.warn("Unable to rebuild phased AWT plan {}", task.path, exception);
            return;
        }
        switch (task.phase) {
            case FIT -> fit(level, data, task, plan);
            case SURVEY -> survey(level, data, task, plan);
            case VERIFY_GROUND -> verifyGround(level, data, task, plan);
            case CLEAR -> clear(level, data, task, plan);
            case LEVEL_TOWN -> levelTown(level, data, task, plan, false);
            case ROADS -> roads(level, data, task, plan);
            case WALLS -> templates(level, data, task, plan, plan.walls(), AwtWorldGenerationData.Phase.BUILDINGS);
            case BUILDINGS -> templates(level, data, task, plan, plan.buildings(),
                    task.connectEntrances
                            ? AwtWorldGenerationData.Phase.ENTRANCES : AwtWorldGenerationData.Phase.COMPLETE);
            case ENTRANCES -> entrances(level, data, task, plan);
            default -> {
            }
        }
    }

    /**
     * Water above ground allowed under worked town columns.
     */
    private static final int MAX_SHORE_DEPTH = 2;
    /**
     * Deeper water allowed inside a flat or bounded town square on columns outside the building
     * footprint.
     */
    private static final int MAX_POND_DEPTH = 8;
    /**
     * Largest cut or fill per column, and the bank distance limit used by narrowGap.
     */
    static final int MAX_LOCAL_EARTHWORK = 16;
    /**
     * Footprint and platform derived from cachedPlan; they are replaced together with it.
     */
    private static TownFootprint cachedFootprint;
    private static TownFootprint.Platform cachedPlatform;
    private static String cachedPlanKey = "";
    private static AwtTownPlacer.TownPlan cachedPlan;

    /**
     * Caches one plan, keyed on every task field that changes the layout. Exit heights enter the
     * key only when district grades exist and all four exits are sampled. Whether the phase is FIT
     * is part of the key because a flag passed to the planner differs during FIT. Planned-ground
     * tasks use the stored layoutSeed so the layout stays the same while FIT moves the town;
     * others seed from the packed origin position. Saved lot offsets and terracing are applied to
     * the fresh plan.
     */
    private static AwtTownPlacer.TownPlan plan(AwtWorldGenerationData.TownTask task) {
        String key = task.path + "@" + task.x + "," + task.y + "," + task.z
                + ":" + task.landscapedRoads + ":" + task.plannedGround
                + ":" + task.solidTownGround + ":" + task.boundedTownGrade
                + ":" + task.flatInterior
                + ":" + (task.districtGrades.length > 0 && task.exitHeights.length == 4 ? Arrays.toString(task.exitHeights) : "")
                + ":" + task.layoutSeed + ":" + task.connectEntrances
                + ":" + task.districtLayout + ":" + task.terracedDistricts + ":" + task.householdYards
                + ":" + task.neighborhoodTemplateCount
                + ":" + task.landmarkRevision
                + ":" + (task.phase == AwtWorldGenerationData.Phase.FIT)
                + ":" + Arrays.toString(task.districtGrades)
                + ":" + Arrays.toString(task.lotOffsets);
        if (!key.equals(cachedPlanKey) || cachedPlan == null) {
            AwtTownPlacer.TownPlan planned = AwtTownPlacer.plan(new BlockPos(task.x, task.y, task.z),
                    task.path,
                    Direction.NORTH,
                    task.landscapedRoads,
                    task.connectEntrances,
                    task.districtLayout,
                    task.plannedGround
                            ? task.layoutSeed
                            : new BlockPos(task.x, task.y, task.z).m_121878_(),
                    task.lotOffsets.length == 0
                            && (!task.plannedGround
                            || task.phase != AwtWorldGenerationData.Phase.FIT),
                    task.householdYards,
                    task.neighborhoodTemplateCount,
                    task.landmarkRevision);
            if (task.lotOffsets.length > 0) {
                planned = TownLotRelocation.apply(planned, task.lotOffsets);
            }
            cachedPlan = hasDistrictGradeChanges(task, planned)
                    ? terracePlacements(task, planned)
                    : planned;
            // The footprint exists for planned or solid ground; the platform only for flat
            // interiors.
            cachedFootprint = !task.plannedGround && !task.solidTownGround
                    ? null
                    : new TownFootprint(cachedPlan);
            cachedPlatform = task.flatInterior
                    ? new TownFootprint.Platform(cachedPlan, cachedFootprint) : null;
            cachedPlanKey = key;
        }
        return cachedPlan;
    }

    /**
     * Samples real terrain over a 16-aligned square covering the plan plus 32 blocks on each side,
     * then rates every offset within ±32 by earthwork using row prefix sums. Example: plan size 96
     * gives (96+64)/16+1 = 11 tiles, a 176-block side and 30976 samples, about 25 ticks at 1280
     * per tick. Rating the 1089 offsets takes about 46 more ticks. The best offset moves the task,
     * lots may be relocated, and the task moves on to SURVEY.
     */
    private static void fit(ServerLevel level,
                            AwtWorldGenerationData data,
                            AwtWorldGenerationData.TownTask task,
                            AwtTownPlacer.TownPlan plan) {
        // & ~15 rounds down to a multiple of 16, negatives included, so each 16x16 tile of the
        // grid is exactly one chunk.
        int minX = (plan.min().m_123341_() - FIT_RADIUS) & ~15;
        int minZ = (plan.min().m_123343_() - FIT_RADIUS) & ~15;
        int tiles = (plan.totalSize() + FIT_RADIUS * 2) / 16 + 1;
        int size = tiles * 16;
        int samples = size * size;
        // The grid is reset only when its length changes; a resumed task keeps its sampled terrain
        // and progress.
        if (task.fitTerrain.length != samples) {
            task.fitTerrain = new int[samples];
            task.fitMinX = minX;
            task.fitMinZ = minZ;
            task.progress = 0;
            task.fitOffset = 0;
            task.fitCost = Long.MAX_VALUE;
        }
        int end = Math.min(samples, task.progress + FIT_POINTS_PER_TICK);
        int loadedTile = -1;
        // Samples go tile by tile (256 per tile) so one chunk load covers 256 consecutive indices.
        for (int index = task.progress; index < end; index++) {
            int tile = index / 256;
            int cellX = tile % tiles * 16 + index % 16;
            int cellZ = tile / tiles * 16 + index / 16 % 16;
            int x = minX + cellX;
            int z = minZ + cellZ;
            if (tile != loadedTile && !ensureLoaded(level, task, Set.of(ChunkPos.m_45589_(x >> 4, z >> 4)))) break;
            loadedTile = tile;
            GroundSample ground = actualGround(level, x, z, true);
            int status = 0;
            if (ground.wet()) {
                int bed = shoreBed(level, x, z, ground.y());
                // A wet column with a shore bed more than two blocks down is deep (2), otherwise
                // shallow (1).
                status = bed < ground.y() - MAX_SHORE_DEPTH ? 2 : 1;
            }
            // Height in the upper bits, low two bits: 0 dry, 1 shallow water, 2 deep water.
            task.fitTerrain[cellZ * size + cellX] = ground.y() * 4 + status;
            task.progress = index + 1;
        }
        // Offsets run from -FIT_RADIUS to FIT_RADIUS in FIT_STEP steps.
        int offsetsPerSide = FIT_RADIUS * 2 / FIT_STEP + 1;
        // One tick rates up to 24 offsets, row-major with dz as the outer step.
        int offsetEnd = Math.min(offsetsPerSide * offsetsPerSide, task.fitOffset + OFFSETS_PER_TICK);
        if (task.progress == samples) {
            // The prefix sums are built once, when the terrain grid is complete and this task is
            // not the one they were built for.
            if (fittingTask != task) {
                fitRuns = cachedFootprint.runs();
                // Per-row prefix sums of the earthwork cost, so each footprint run costs two lookups.
                fitRowSums = new int[(size + 1) * size];
                // A flat interior without walls also pays for deep water anywhere in its square,
                // not only under footprint runs.
                boolean deepWaterIntersectsInterior = task.flatInterior && plan.walls().isEmpty();
                fitDeepWaterRowSums = deepWaterIntersectsInterior
                        ? new int[fitRowSums.length] : null;
                // Costs are measured against the town floor, one below the task origin.
                int baseGrade = task.y - 1;
                for (int z = 0; z < size; z++) {
                    int row = z * (size + 1);
                    for (int x = 0; x < size; x++) {
                        int status = task.fitTerrain[z * size + x];
                        int delta = Math.abs((status >> 2) - baseGrade);
                        int wet = status & 3;
                        // Cell cost is the height difference, plus 24 per wet level (shallow 24,
                        // deep 48), plus 10000 for deep water or a difference over 14. A dry dip
                        // more than 14 below the floor is spared the penalty when narrowGap finds
                        // banks on both sides. Example: floor 63, dry cell at 45, banks 5 and 8
                        // blocks away: cost 18, no penalty.
                        int localEarthwork = 14;
                        boolean acceptedSpan =
                                wet == 0
                                        && baseGrade - (status >> 2) > localEarthwork
                                        && narrowGap(
                                                task.fitTerrain, size, x, z, baseGrade);
                        int penalty = wet == 2
                                || delta > localEarthwork
                                && !acceptedSpan ? 10_000 : 0;
                        fitRowSums[row + x + 1] = fitRowSums[row + x]
                                + delta + wet * 24 + penalty;
                        if (deepWaterIntersectsInterior) {
                            fitDeepWaterRowSums[row + x + 1] =
                                    fitDeepWaterRowSums[row + x] + (wet == 2 ? 1 : 0);
                        }
                    }
                }
                fittingTask = task;
            }
            // Offsets are limited to the search square of the original candidate chunk stored at
            // queue time.
            ChunkPos origin = new ChunkPos(task.surveyCandidate);
            AwtWorldGenTemplateRegistry.Template selectedTemplate = AwtWorldGenTemplateRegistry
                    .templates().stream()
                    .filter(candidate -> candidate.path().equals(task.path))
                    .findFirst().orElse(null);
            BiomeManager biomes = level.m_7062_().m_186687_(level::m_203675_);
            BlockPos spawn = level.m_220360_();
            long spawnDistance = AWCorePlatform.gameplayConfig().awtSpawnProtectionDistance();
            long townDistance = AWCorePlatform.gameplayConfig().awtMinimumDistance();
            // An offset is skipped if it leaves the candidate's search square, enters spawn
            // protection, comes too close to another live town, lands in a biome the template
            // rejects, or has a wet centre cell.
            for (int offset = task.fitOffset; offset < offsetEnd; offset++) {
                int dz = offset / offsetsPerSide * FIT_STEP - FIT_RADIUS;
                int dx = offset % offsetsPerSide * FIT_STEP - FIT_RADIUS;
                int x = task.x + dx;
                int z = task.z + dz;
                if (Math.abs(x - origin.m_151390_()) > SITE_SEARCH_RADIUS
                        || Math.abs(z - origin.m_151393_()) > SITE_SEARCH_RADIUS) continue;
                if (distanceSquared(x, z, spawn.m_123341_(), spawn.m_123343_())
                        < spawnDistance * spawnDistance) continue;
                if (data.towns().stream().anyMatch(town -> town != task
                        && town.phase != AwtWorldGenerationData.Phase.FAILED
                        && town.distanceSquared(x, z) < townDistance * townDistance)) continue;
                if (selectedTemplate == null || !selectedTemplate.acceptsBiome(
                        biomes.m_204214_(new BlockPos(x, task.y, z)))) continue;
                int cellX = x - minX;
                int cellZ = z - minZ;
                if ((task.fitTerrain[cellZ * size + cellX] & 3) != 0) continue;
                long cost = 0;
                // Adds the cost of every footprint run shifted by the offset. A run leaving the
                // grid sets Long.MAX_VALUE / 4, which stays clear of overflow when later terms are
                // added.
                for (TownFootprint.Run run : fitRuns) {
                    int row = run.z() + dz - minZ;
                    int left = run.left() + dx - minX;
                    int right = run.right() + dx - minX;
                    if (row < 0 || row >= size || left < 0 || right >= size) { cost = Long.MAX_VALUE / 4; break; }
                    int summedRow = row * (size + 1);
                    cost += fitRowSums[summedRow + right + 1] - fitRowSums[summedRow + left];
                }
                if (fitDeepWaterRowSums != null) {
                    // Deep-water cells in the plan-sized square centred on the offset cost 100
                    // each.
                    int localLeft = cellX - plan.totalSize() / 2;
                    int localTop = cellZ - plan.totalSize() / 2;
                    int localRight = localLeft + plan.totalSize();
                    for (int row = localTop; row < localTop + plan.totalSize(); row++) {
                        int rowStart = row * (size + 1);
                        cost += 100L * (fitDeepWaterRowSums[rowStart + localRight]
                                - fitDeepWaterRowSums[rowStart + localLeft]);
                    }
                }
                // Manhattan shift is added so, between otherwise equal offsets, the smaller move
                // wins; strict < keeps the earliest of exact ties.
                cost += Math.abs(dx) + Math.abs(dz);
                if (cost < task.fitCost) {
                    task.fitCost = cost;
                    task.fitX = x;
                    task.fitZ = z;
                }
            }
            task.fitOffset = offsetEnd;
        }
        // After the last offset the best position is taken, or the original one if no offset was
        // rated.
        if (task.fitOffset == offsetsPerSide * offsetsPerSide) {
            int bestX = task.fitCost == Long.MAX_VALUE ? task.x : task.fitX;
            int bestZ = task.fitCost == Long.MAX_VALUE ? task.z : task.fitZ;
            releaseForcedChunks(level);
            AncientWarfareCore.LOG.info("Fitted AWT {} on surveyed terrain from {}, {} to {}, {}",
                    task.name, task.x, task.z, bestX, bestZ);
            // Lot offsets are chosen from the shift before task.x and task.z are moved.
            if (task.relocateLots && !plan.movableLots().isEmpty()) {
                task.lotOffsets = TownLotRelocation.choose(
                        plan, task, bestX - task.x, bestZ - task.z);
            }
            // The fit grid in task.fitTerrain is kept after FIT; sampleExits and workGround read
            // it, and it is emptied once ground is verified.
            task.x = bestX;
            task.z = bestZ;
            task.progress = 0;
            fittingTask = null;
            fitRowSums = null;
            fitRuns = null;
            task.phase = AwtWorldGenerationData.Phase.SURVEY;
        }
        data.m_77762_();
    }

    /**
     * Checks whether a dry dip at (x, z) can be spanned: along the X or the Z axis, the distances
     * to the nearest dry bank within 6 of deckGrade on the two sides must sum to at most 16.
     * Example: banks 5 and 8 away give 13, so true. When no bank is found on one side,
     * distanceToBank returns 16, which fails that axis. Positions off the grid return false.
     */
    static boolean narrowGap(int[] terrain, int size, int x, int z,
                             int deckGrade) {
        if (size == 0 || x < 0 || z < 0 || x >= size || z >= size) return false;
        for (int axis = 0; axis < 2; axis++) {
            int low = distanceToBank(terrain, size, x, z, axis == 0 ? -1 : 0,
                    axis == 0 ? 0 : -1, deckGrade);
            int high = distanceToBank(terrain, size, x, z, axis == 0 ? 1 : 0,
                    axis == 0 ? 0 : 1, deckGrade);
            if (low + high <= MAX_LOCAL_EARTHWORK) return true;
        }
        return false;
    }

    /**
     * Steps from the cell in one direction for up to 15 cells and returns the distance to the
     * first dry cell within 6 blocks of deckGrade. The grid edge, a wet cell or no match returns
     * 16.
     */
    private static int distanceToBank(int[] terrain, int size, int x, int z,
                                      int dx, int dz, int deckGrade) {
        for (int distance = 1; distance < MAX_LOCAL_EARTHWORK; distance++) {
            x += dx;
            z += dz;
            if (x < 0 || z < 0 || x >= size || z >= size) break;
            int status = terrain[z * size + x];
            if ((status & 3) != 0) break;
            if (Math.abs((status >> 2) - deckGrade) <= 6) return distance;
        }
        return MAX_LOCAL_EARTHWORK;
    }

    /**
     * Shore bed under the default two-block limit.
     */
    private static int shoreBed(ServerLevel level, int x, int z, int surfaceY) {
        return shoreBed(level, x, z, surfaceY, MAX_SHORE_DEPTH);
    }

    /**
     * Returns the surface height minus the water depth found below it. A surface block that is not
     * water (another wet state) returns one below the limit, which callers read as too deep.
     * Counting stops at the first dry, non-water, non-skippable block, scanning at most maxDepth +
     * 1 blocks. Example: water at 62 and 61, dirt at 60, limit 2: depth 2 gives bed 60, which is
     * not below 62 - 2, so the column is shallow.
     */
    private static int shoreBed(ServerLevel level,
                                int x,
                                int z,
                                int surfaceY,
                                int maxDepth) {
        BlockState top = level.m_8055_(new BlockPos(x, surfaceY, z));
        if (!TerrainHeights.isWater(top)) return surfaceY - maxDepth - 1;
        int depth = 0;
        for (int y = surfaceY; y >= surfaceY - maxDepth; y--) {
            BlockState state = level.m_8055_(new BlockPos(x, y, z));
            if (state.m_60819_().m_76178_()
                    && !TerrainHeights.isWater(state)
                    && !TerrainHeights.isSkippable(state)) break;
            depth++;
        }
        return surfaceY - depth;
    }

    /**
     * Samples real ground on a grid every 8 blocks across the plan square and decides the town's
     * level. On its first step a natural survey reloads the centre and rechecks its ground and
     * biome against the ranking. With planned ground, samples snap to footprint cells, and cells
     * outside the footprint store Integer.MIN_VALUE to keep grid positions for district grading. A
     * 10th-to-90th percentile spread above 18 rejects the site; otherwise Y becomes median + 1 and
     * the task moves to VERIFY_GROUND or CLEAR.
     */
    private static void survey(ServerLevel level,
                               AwtWorldGenerationData data,
                               AwtWorldGenerationData.TownTask task,
                               AwtTownPlacer.TownPlan plan) {
        if (task.naturalTerrainSurvey && task.progress == 0) {
            BlockPos center = new BlockPos(task.x, task.y, task.z);
            Set<Long> initial = Set.copyOf(List.of(
                    new ChunkPos(center).m_45588_(),
                    new ChunkPos(plan.min()).m_45588_()));
            if (!ensureLoaded(level, task, initial)) return;

            GroundSample ground = actualGround(level, task.x, task.z, true);
            // Planned-ground tasks look up the template by its registry path, other tasks by the
            // active path.
            AwtWorldGenTemplateRegistry.Template original = task.plannedGround
                    ? AwtWorldGenTemplateRegistry.templates().stream()
                    .filter(template -> template.path().equals(task.path)).findFirst().orElse(null)
                    : AwtWorldGenTemplateRegistry.templateForActivePath(task.path);
            Holder<Biome> biome = level.m_204166_(center.m_175288_(ground.y() + 1));
            if (ground.wet()
                    || ground.y() < level.m_141937_()
                    || original == null
                    || !original.acceptsBiome(biome)) {
                rejectSurvey(level, data, task,
                        "center ground or biome differs from the preliminary survey");
                return;
            }
        }
        // Example: plan size 96 gives a 12 x 12 grid of 144 samples, five ticks at 32 per tick.
        // Sizes under 32 still get a 4 x 4 grid, with coordinates clamped to the last column.
        int dimension = Math.max(4, plan.totalSize() / SURVEY_SPACING);
        int samples = dimension * dimension;
        int end = Math.min(samples, task.progress + SURVEY_POINTS_PER_TICK);
        for (int index = task.progress; index < end; index++) {
            int coordinateX = index % dimension;
            int coordinateZ = index / dimension;
            int x = plan.min().m_123341_()
                    + Math.min(plan.totalSize() - 1, coordinateX * SURVEY_SPACING);
            int z = plan.min().m_123343_()
                    + Math.min(plan.totalSize() - 1, coordinateZ * SURVEY_SPACING);
            if (task.plannedGround) {
                int cell = cachedFootprint.sample(x, z, SURVEY_SPACING);
                if (cell < 0) {
                    task.surfaceSamples.add(Integer.MIN_VALUE);
                    task.progress = index + 1;
                    continue;
                }
                x = cachedFootprint.x(cell);
                z = cachedFootprint.z(cell);
            }
            // An unloaded chunk ends this tick; the same index is retried next tick.
            if (!ensureLoaded(level, task, Set.of(ChunkPos.m_45589_(x >> 4, z >> 4)))) break;
            GroundSample ground = actualGround(level, x, z, task.naturalTerrainSurvey);
            // Planned ground tolerates wet samples, which later phases fill; other natural surveys
            // reject them.
            if (task.naturalTerrainSurvey
                    && ((!task.plannedGround && ground.wet())
                    || ground.y() < level.m_141937_())) {
                rejectSurvey(level, data, task,
                        (ground.wet() ? "water or ice" : "no ground")
                                + " at " + x + ", " + z);
                return;
            }
            int y = ground.y();
            task.minSurface = Math.min(task.minSurface, y);
            task.maxSurface = Math.max(task.maxSurface, y);
            task.surfaceSamples.add(y);
            task.progress = index + 1;
        }
        if (task.progress >= samples) {
            List<Integer> surface = task.surfaceSamples.stream()
                    .filter(y -> y != Integer.MIN_VALUE)
                    .sorted()
                    .toList();
            int lower = percentile(surface, 0.10);
            int middle = percentile(surface, 0.50);
            int upper = percentile(surface, 0.90);
            int representativeRange = upper - lower;
            if (representativeRange > MAX_SURFACE_RANGE) {
                rejectSurvey(level, data, task,
                        "representative surface range " + representativeRange
                                + " exceeds " + MAX_SURFACE_RANGE
                                + " (raw " + task.minSurface + ".." + task.maxSurface + ")");
                return;
            }
            task.y = middle + 1;
            // Per-district grades are derived from the same sample grid with the median as the
            // fallback level.
            if (usesDistrictGrades(task, plan)) {
                task.districtGrades = TownTerraces.grades(plan.districts(), task.surfaceSamples,
                        dimension, SURVEY_SPACING, plan.min().m_123341_(),
                        plan.min().m_123343_(), plan.totalSize(), middle);
                if (task.boundedTownGrade) {
                    Arrays.setAll(task.districtGrades,
                            index -> TownRoads.boundedGrade(task.districtGrades[index], middle));
                }
                AncientWarfareCore.LOG.info("Surveyed AWT district grades for {}: {}",
                        task.name, Arrays.toString(task.districtGrades));
            }
            // Only a task with neither natural survey nor solid ground skips ground verification.
            task.phase = !task.naturalTerrainSurvey && !task.solidTownGround
                    ? AwtWorldGenerationData.Phase.CLEAR
                    : AwtWorldGenerationData.Phase.VERIFY_GROUND;
            AncientWarfareCore.LOG.info(
                    "Accepted AWT terrain for {} at {}, {}: level {}, representative range {}, raw {}..{}",
                    task.name, task.x, task.z, task.y, representativeRange,
                    task.minSurface, task.maxSurface);
            task.progress = 0;
            // Samples are cleared so a later survey of a backup site starts empty.
            task.surfaceSamples.clear();
        }
        data.m_77762_();
    }

    /**
     * Planned or solid ground first samples road exits (one per tick) and then runs a no-edit
     * preflight of levelTown or workGround. Other tasks check every column of the plan square for
     * water or missing ground, 512 per tick, and then move to CLEAR.
     */
    private static void verifyGround(ServerLevel level,
                                     AwtWorldGenerationData data,
                                     AwtWorldGenerationData.TownTask task,
                                     AwtTownPlacer.TownPlan plan) {
        if (task.plannedGround || task.solidTownGround) {
            if (!sampleExits(level, data, task, plan)) return;
            if (task.solidTownGround) levelTown(level, data, task, plan, true);
            else workGround(level, data, task, plan, true);
            return;
        }
        int total = plan.totalSize() * plan.totalSize();
        int end = Math.min(total, task.progress + GROUND_CHECKS_PER_TICK);
        // The column walk assumes the plan size is a multiple of 16, one 16x16 tile per 256
        // indices.
        int tilesPerSide = plan.totalSize() / 16;
        int loadedTile = -1;
        for (int index = task.progress; index < end; index++) {
            int tile = index / 256;
            int tileX = plan.min().m_123341_() + (tile % tilesPerSide) * 16;
            int tileZ = plan.min().m_123343_() + (tile / tilesPerSide) * 16;
            if (tile != loadedTile) {
                // The tile need not be chunk-aligned, so up to four chunks are loaded for it.
                Set<Long> chunks = new HashSet<>();
                for (int chunkX = tileX >> 4; chunkX <= (tileX + 15) >> 4; chunkX++) {
                    for (int chunkZ = tileZ >> 4; chunkZ <= (tileZ + 15) >> 4; chunkZ++) {
                        chunks.add(ChunkPos.m_45589_(chunkX, chunkZ));
                    }
                }
                if (!ensureLoaded(level, task, chunks)) break;
                loadedTile = tile;
            }
            int x = tileX + index % 16;
            int z = tileZ + (index / 16) % 16;

            GroundSample ground = actualGround(level, x, z, true);
            if (ground.wet() || ground.y() < level.m_141937_()) {
                rejectSurvey(level, data, task,
                        (ground.wet() ? "water or ice" : "no ground") + " at " + x + ", " + z);
                return;
            }
            task.progress = index + 1;
        }
        if (task.progress >= total) {
            task.phase = AwtWorldGenerationData.Phase.CLEAR;
            task.progress = 0;
        }
        data.m_77762_();
    }

    /**
     * Marks the task FAILED, then tries again if AWT generation is still enabled. Planned-ground
     * tasks start a new survey from their backup list, passing this task so the layout fields
     * carry over. Other ranked tasks re-rank the candidate from nextSiteAttempt until
     * MAX_FULL_SURVEYS checks are used. The failed task stays in the data marked FAILED.
     */
    private static void rejectSurvey(ServerLevel level,
                                     AwtWorldGenerationData data,
                                     AwtWorldGenerationData.TownTask task,
                                     String reason) {
        task.phase = AwtWorldGenerationData.Phase.FAILED;
        data.m_77762_();
        AncientWarfareCore.LOG.info("Rejected queued AWT town {} at {}, {} during survey: {}",
                task.name, task.x, task.z, reason);
        if (!AWCorePlatform.gameplayConfig().awtEnabled()) return;
        if (task.plannedGround && !task.backups.isEmpty()) {
            releaseForcedChunks(level);
            startSurvey(data, new ChunkPos(task.surveyCandidate),
                    task.layoutSeed, task.backups, task.surveyChecks + 1, task);
        }
        else if (!task.plannedGround && task.surveyChecks > 0) {
            if (task.surveyChecks < MAX_FULL_SURVEYS) {
                ChunkPos origin = new ChunkPos(task.surveyCandidate);
                releaseForcedChunks(level);
                rankCandidate(level, data, origin,
                        level.m_7328_() ^ origin.m_45588_() ^ 0x2eb7a45d193cL,
                        task.nextSiteAttempt, task.surveyChecks + 1);
            }
        }
    }

    /**
     * Nearest-rank percentile on a sorted list; an empty list yields 0. Example: 10 values at 0.9
     * gives round(8.1) = 8, the ninth value.
     */
    private static int percentile(List<Integer> values, double percentile) {
        if (values.isEmpty()) return 0;
        int index = (int) Math.round((values.size() - 1) * percentile);
        return values.get(Math.max(0, Math.min(values.size() - 1, index)));
    }

    /**
     * Returns true once the exits are ready, letting the caller continue; otherwise it samples one
     * exit, saves it and returns false so the caller waits for the next tick. Flat interiors
     * sample only for the woodland town on natural terrain. Other tasks take the outside ground
     * height, then clamp it to a bounded grade or try a fitted landing.
     */
    private static boolean sampleExits(ServerLevel level,
                                       AwtWorldGenerationData data,
                                       AwtWorldGenerationData.TownTask task,
                                       AwtTownPlacer.TownPlan plan) {
        if (task.flatInterior) {
            if (task.naturalTerrainSurvey
                    && task.landscapedRoads
                    && task.phase == AwtWorldGenerationData.Phase.VERIFY_GROUND
                    && task.progress == 0
                    && "ElfGreenboughTown".equals(plan.name())) {
                return sampleWoodlandExits(level, data, task, plan);
            }
            return true;
        }
        // Exit heights fill in order 0..3; four stored exits mean sampling is done.
        if (!task.landscapedRoads || task.exitHeights.length >= 4) return true;
        int exit = task.exitHeights.length;
        BlockPos outside = TownRoads.outside(plan.min(), plan.totalSize(), exit);
        if (!ensureLoaded(level, task, Set.of(new ChunkPos(outside).m_45588_()))) return false;
        int grade = TownRoads.outsideHeight(level, outside, task.y - 1);
        if (task.boundedTownGrade) {
            grade = TownRoads.boundedGrade(grade, task.y - 1);
        } else if (task.fitRoadExits && plan.walls().isEmpty() && task.fitTerrain.length > 0) {
            grade = fittedExitHeight(task, plan, exit, outside, grade);
        }
        task.exitHeights = Arrays.copyOf(task.exitHeights, exit + 1);
        task.exitHeights[exit] = grade;
        data.m_77762_();
        return false;
    }

    /**
     * Samples one woodland exit per call. It loads a three-lane corridor reaching 11 blocks in and
     * 12 out from the exit, reads the natural ground 12 blocks out, and keeps that height only if
     * the landing and the ramp to it pass their checks. A failed exit stores Integer.MIN_VALUE,
     * logged as "natural". Returns false until the fourth exit is stored.
     */
    private static boolean sampleWoodlandExits(ServerLevel level,
                                               AwtWorldGenerationData data,
                                               AwtWorldGenerationData.TownTask task,
                                               AwtTownPlacer.TownPlan plan) {
        int index = task.exitHeights.length;
        if (index == 4) return true;
        int reach = 12;
        Direction outward = TownRoads.EXIT_SIDES.get(index);
        Direction side = outward.m_122427_();
        // The ramp origin is one step inside the outside point.
        BlockPos origin = TownRoads.outside(plan.min(), plan.totalSize(), index)
                .m_121945_(outward.m_122424_());
        BlockPos candidate = origin.m_5484_(outward, reach);
        Set<Long> chunks = new HashSet<>();
        for (int distance = 1 - reach; distance <= reach; distance++) {
            for (int lane = -1; lane <= 1; lane++) {
                chunks.add(new ChunkPos(origin.m_5484_(outward, distance)
                        .m_5484_(side, lane)).m_45588_());
            }
        }
        if (!ensureLoaded(level, task, chunks)) return false;

        int woodlandFloor = task.y - 1;
        int recorded = actualGround(level, candidate.m_123341_(), candidate.m_123343_(), true).y();
        if (!woodlandLandingUsable(level, candidate, side, woodlandFloor, recorded)
                || !woodlandRampClear(level, origin, outward, woodlandFloor, recorded)) {
            recorded = Integer.MIN_VALUE;
        }
        task.exitHeights = Arrays.copyOf(task.exitHeights, index + 1);
        task.exitHeights[index] = recorded;
        data.m_77762_();
        if (index + 1 == 4) {
            AncientWarfareCore.LOG.info("Surveyed woodland exits for {} at {}, {}: {}",
                    task.name, task.x, task.z,
                    Arrays.stream(task.exitHeights)
                            .mapToObj(y -> y == Integer.MIN_VALUE ? "natural" : Integer.toString(y))
                            .toList());
        }
        return false;
    }

    /**
     * A landing is usable when it is within 24 blocks of the town floor and all three lanes are
     * dry, within one block of the ramp grade 11 steps out, and their ground is the floor
     * TownEntrances would find there.
     */
    private static boolean woodlandLandingUsable(ServerLevel level, BlockPos candidate,
                                                 Direction side, int base, int target) {
        if (Math.abs((long) target - base) > 24L) return false;
        int approach = TownRoads.woodlandRampGrade(base, target, 11);
        for (int lane = -1; lane <= 1; lane++) {
            BlockPos column = candidate.m_5484_(side, lane);
            GroundSample ground = actualGround(level, column.m_123341_(), column.m_123343_(), true);
            BlockPos floor = column.m_175288_(ground.y());
            if (ground.wet()
                    || Math.abs(ground.y() - approach) > 1
                    || !floor.equals(TownEntrances.floor(level::m_8055_, column, ground.y() + 1))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Walks the ramp from 11 steps inside to 11 outside. Each lane must be dry, within 16 of the
     * ramp floor at that step, and pass the open-ground check. With no task given, logs get no
     * timber approval and fall back to the general terrain check.
     */
    private static boolean woodlandRampClear(ServerLevel level, BlockPos origin,
                                             Direction outward, int grade,
                                             int recorded) {
        int reach = 12;
        for (int distance = 1 - reach; distance < reach; distance++) {
            int floor = TownRoads.woodlandRampGrade(grade, recorded, distance);
            for (int lane = -1; lane <= 1; lane++) {
                BlockPos target = origin.m_5484_(outward, distance)
                        .m_5484_(outward.m_122427_(), lane);
                GroundSample ground = actualGround(level, target.m_123341_(),
                        target.m_123343_(), true);
                if (ground.wet()
                        || Math.abs((long) ground.y() - (long) floor) > 16L
                        || !safeOpenGround(level, target.m_123341_(),
                        target.m_123343_(), ground.y(), floor,
                        Integer.MAX_VALUE, null, false)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Uses the FIT grid to see whether an exit ramp should end at the surveyed landing height
     * rather than the sampled grade. The landing must be dry, farther from the floor than the
     * grade, on the same side of it and within 16. Along the ramp, each lane's earthwork for the
     * original slope is compared with a slope from the landing. Example: floor 64, grade 67,
     * landing 70: at step 1 the grades are 67 against 70, at step 4 they are 64 against 67. The
     * landing is kept only if earthwork is saved and no changed column touches a building or an
     * approach.
     */
    static int fittedExitHeight(AwtWorldGenerationData.TownTask task,
                                AwtTownPlacer.TownPlan plan,
                                int exit,
                                BlockPos outside,
                                int grade) {
        int base = task.y - 1;
        // The grid is square, so its side is the square root of its length.
        int side = (int) Math.sqrt(task.fitTerrain.length);
        int x = outside.m_123341_() - task.fitMinX;
        int z = outside.m_123343_() - task.fitMinZ;
        if (x < 0 || z < 0 || x >= side || z >= side) return grade;
        int ramp = task.fitTerrain[z * side + x];
        int landingGrade = ramp >> 2;
        if ((ramp & 3) != 0
                || Math.abs(landingGrade - base) <= Math.abs(grade - base)
                || landingGrade == grade
                || Math.abs(landingGrade - base) > 16
                || Integer.signum(landingGrade - base) != Integer.signum(grade - base)) return grade;
        Direction outward = switch (exit) {
            case 0 -> Direction.NORTH;
            case 1 -> Direction.EAST;
            case 2 -> Direction.SOUTH;
            default -> Direction.WEST;
        };
        Direction along = outward.m_122427_();
        HashSet<Long> modified = new HashSet<>();
        int savedEarthwork = 0;
        for (int distance = 1; distance <= Math.abs(landingGrade - base); distance++) {
            BlockPos centre = outside.m_5484_(outward.m_122424_(), distance);
            int sourceGrade = base + Integer.signum(grade - base)
                    * Math.max(0, Math.abs(grade - base) - distance + 1);
            int acceptedGrade = landingGrade - Integer.signum(landingGrade - base)
                    * (distance - 1);
            for (int lane = -1; lane <= 1; lane++) {
                BlockPos target = centre.m_5484_(along, lane);
                int sampleX = target.m_123341_() - task.fitMinX;
                int sampleZ = target.m_123343_() - task.fitMinZ;
                if (sampleX < 0 || sampleZ < 0
                        || sampleX >= side || sampleZ >= side) return grade;
                int sample = task.fitTerrain[sampleZ * side + sampleX];
                int targetDelta = Math.abs(acceptedGrade - (sample >> 2));
                if ((sample & 3) != 0
                        || targetDelta > 16) return grade;
                savedEarthwork += Math.abs(sourceGrade - (sample >> 2)) - targetDelta;
                // Columns are packed with ChunkPos.asLong as x/z keys to test against buildings
                // and approaches below.
                modified.add(ChunkPos.m_45589_(target.m_123341_(), target.m_123343_()));
            }
        }
        if (savedEarthwork <= 0) return grade;
        for (AwtTownPlacer.PlannedTemplate building : plan.buildings()) {
            BlockPos minimum = building.min();
            BlockPos maximum = AwsTemplatePlacer.placementMax(building);
            for (long encoded : modified) {
                int modifiedX = ChunkPos.m_45592_(encoded);
                int modifiedZ = ChunkPos.m_45602_(encoded);
                if (modifiedX >= minimum.m_123341_() && modifiedX <= maximum.m_123341_()
                        && modifiedZ >= minimum.m_123343_() && modifiedZ <= maximum.m_123343_()) return grade;
            }
        }
        for (TownEntrances.Approach approach : plan.approaches()) {
            for (int offset = -1; offset <= approach.length(); offset++) {
                BlockPos target = approach.at(offset);
                if (modified.contains(ChunkPos.m_45589_(target.m_123341_(), target.m_123343_()))) return grade;
            }
        }
        return landingGrade;
    }

    static final int TOWN_RIM = 12;

    /**
     * Blends from the town level to natural ground across the 12-block rim. Example: townY 70,
     * natural 64, distance 3: 64 + round(54 / 12.0) = 64 + round(4.5) = 69.
     */
    static int rimFloor(int townY, int natural, int distance) {
        if (distance <= 0) return townY;
        if (distance >= TOWN_RIM) return natural;
        return natural + (int) Math.round((townY - natural)
                * (TOWN_RIM - distance) / (double) TOWN_RIM);
    }

    /**
     * Grades a flat or bounded town square, its footprint and a 12-block rim. preflight only
     * inspects, rejecting the site or counting worked columns, wet columns and earthwork, and
     * marks columns to leave in unchangedGround. The editing pass then rewrites ground and checks
     * the finished height. Columns are walked by chunk tiles over the bounding area, or the
     * platform bounds for a flat interior. Budgets are 512 columns per tick for preflight and 96
     * for edits.
     */
    private static void levelTown(ServerLevel level,
                                  AwtWorldGenerationData data,
                                  AwtWorldGenerationData.TownTask task,
                                  AwtTownPlacer.TownPlan plan,
                                  boolean preflight) {
        int left = plan.min().m_123341_();
        int top = plan.min().m_123343_();
        int right = left + plan.totalSize() - 1;
        int bottom = top + plan.totalSize() - 1;
        boolean preserveWoodlandGround = task.naturalTerrainSurvey
                && "ElfGreenboughTown".equals(plan.name());
        boolean woodlandRamp = task.flatInterior && task.exitHeights.length == 4;
        // Area spans the plan square plus rim and any footprint extending past it, rounded out to
        // whole chunks.
        int minChunkX = Math.floorDiv(Math.min(left - TOWN_RIM, cachedFootprint.x(0)), 16);
        int minChunkZ = Math.floorDiv(Math.min(top - TOWN_RIM, cachedFootprint.z(0)), 16);
        int chunksX = Math.floorDiv(Math.max(right + TOWN_RIM, cachedFootprint.maxX()), 16) - minChunkX + 1;
        int chunksZ = Math.floorDiv(Math.max(bottom + TOWN_RIM, cachedFootprint.maxZ()), 16) - minChunkZ + 1;
        if (task.flatInterior) {
            minChunkX = Math.floorDiv(cachedPlatform.minX, 16);
            minChunkZ = Math.floorDiv(cachedPlatform.minZ, 16);
            chunksX = Math.floorDiv(cachedPlatform.minX + cachedPlatform.width - 1, 16) - minChunkX + 1;
            chunksZ = Math.floorDiv(cachedPlatform.minZ + cachedPlatform.depth - 1, 16) - minChunkZ + 1;
        }
        int total = chunksX * chunksZ * 256;
        int budget = preflight ? GROUND_CHECKS_PER_TICK : CLEAR_COLUMNS_PER_TICK;
        int end = Math.min(total, task.progress + budget);
        int loadedTile = -1;
        while (task.progress < end) {
            int index = task.progress;
            int tile = index / 256;
            // The editing pass skips columns the preflight marked unchanged, but not for flat or
            // bounded towns, which must still measure those columns.
            if (!preflight && !task.flatInterior && !task.boundedTownGrade
                    && task.unchangedGround.get(index)) {
                task.progress++;
                continue;
            }
            int tileX = minChunkX + tile % chunksX;
            int tileZ = minChunkZ + tile / chunksX;
            int x = tileX * 16 + index % 16;
            int z = tileZ * 16 + (index / 16) % 16;
            int clampedX = Math.max(left, Math.min(right, x));
            int clampedZ = Math.max(top, Math.min(bottom, z));
            // Chebyshev distance to the plan square; flat interiors measure from the platform
            // instead.
            int distance = Math.max(Math.abs(x - clampedX), Math.abs(z - clampedZ));
            if (task.flatInterior) distance = cachedPlatform.distance(x, z);
            int woodlandGrade = woodlandRamp
                    ? TownRoads.woodlandExitGrade(x - left, z - top, plan.totalSize(), task.y - 1,
                    task.exitHeights) : Integer.MIN_VALUE;
            boolean ramp = woodlandGrade != Integer.MIN_VALUE;
            boolean footprint = ramp || cachedFootprint.contains(x, z);
            boolean graded = task.flatInterior
                    ? cachedPlatform.inside(x, z)
                    : task.boundedTownGrade && distance == 0;
            // Columns outside the footprint and beyond the rim are skipped before any chunk load.
            if (!footprint && distance >= TOWN_RIM) {
                task.progress++;
                continue;
            }
            if (tile != loadedTile
                    && !ensureLoaded(level, task, Set.of(ChunkPos.m_45589_(tileX, tileZ)))) break;
            loadedTile = tile;
            GroundSample ground = actualGround(level, x, z, true);
            int protectedCeiling = Integer.MAX_VALUE;
            // Inside a flat platform, a column topped well above town level by this block type
            // keeps that block: the ceiling is set just below it and ground is found again
            // underneath, so grading never clears upward past it.
            if (task.flatInterior && distance == 0 && !footprint && ground.y() > task.y + 1
                    && level.m_8055_(new BlockPos(x, ground.y(), z)).m_60713_(Blocks.f_50717_)) {
                protectedCeiling = ground.y() - 1;
                int woodlandFloor = TerrainHeights.getTargetY(
                        level, x, z, false, protectedCeiling);
                ground = new GroundSample(woodlandFloor,
                        wet(level.m_8055_(new BlockPos(x, woodlandFloor, z))));
            }
            // Rim columns take the town floor at the nearest square edge, so the rim blends toward
            // that edge's grade.
            int town = townFloor(task, plan,
                    footprint ? x : clampedX, footprint ? z : clampedZ);
            int floor = ramp ? woodlandGrade : footprint
                    ? town : rimFloor(town, ground.y(), distance);
            // A woodland ramp column must be dry and open. In preflight this rejects the site; in
            // the editing pass it means terrain changed since the survey.
            if (ramp && (ground.wet()
                    || !safeOpenGround(level, x, z, ground.y(), floor,
                    protectedCeiling, task, preflight))) {
                if (preflight) rejectSurvey(level, data, task,
                        "unsafe woodland exit at " + x + ", " + z);
                else stopGrading(level, data, task, x, z);
                return;
            }
            // Inside the square but off the footprint, flat or bounded towns accept pond depth up
            // to 8; elsewhere 2.
            int shoreLimit = (task.flatInterior || task.boundedTownGrade)
                    && distance == 0 && !footprint ? MAX_POND_DEPTH : MAX_SHORE_DEPTH;
            int shoreStart = ground.wet() && (distance == 0 || footprint)
                    ? shoreBed(level, x, z, ground.y(), shoreLimit) : ground.y();
            // The shore bed is invalid when the water is deeper than the limit or the planned
            // floor sits below the water surface.
            boolean invalidShoreBed = ground.wet()
                    && (shoreStart < ground.y() - shoreLimit || floor < ground.y());
            // Footprint columns are always worked. Others stay natural if previously marked, if
            // they are rim columns that are wet or already at the blended floor, if their shore
            // bed is invalid, or if the open-ground check fails.
            boolean naturalGround = !footprint
                    && (task.unchangedGround.get(index)
                    || (distance > 0 && (ground.wet() || floor == ground.y()))
                    || invalidShoreBed
                    || !safeOpenGround(level, x, z, shoreStart, floor, protectedCeiling, task, preflight));
            if (naturalGround) {
                if (preserveWoodlandGround) {
                    if (preflight) task.unchangedGround.set(index);
                } else {
                    // Untouched columns inside the graded area must already sit at the interior
                    // height, looking beneath a block of the ceiling type. A mismatch, or a wet
                    // column without water at its surface, rejects or stops.
                    if (graded) {
                        int treeY = ground.y();
                        if (level.m_8055_(new BlockPos(x, treeY, z)).m_60713_(Blocks.f_50717_)) {
                            treeY = TerrainHeights.getTargetY(level, x, z, false, treeY - 1);
                        }
                        boolean validGradedGround = validInteriorHeight(task, treeY);
                        if (!validGradedGround || ground.wet()
                                && !TerrainHeights.isWater(level.m_8055_(new BlockPos(x, ground.y(), z)))) {
                            if (preflight) rejectSurvey(level, data, task,
                                    "protected column outside the town grade at " + x + ", " + z);
                            else stopGrading(level, data, task, x, z);
                            return;
                        }
                        if (!preflight) recordGround(task, treeY);
                        else {
                            task.worked++;
                            if (ground.wet()) task.wet++;
                        }
                    }
                    if (preflight) task.unchangedGround.set(index);
                }
            } else {
                if (preflight) {
                    if (invalidShoreBed) {
                        rejectSurvey(level, data, task,
                                "deep water or submerged foundation at " + x + ", " + z);
                        return;
                    }
                    // Preflight rejects cuts of more than 16 on footprint columns and ground below
                    // the world. Only square or footprint columns count toward the totals checked
                    // at the end.
                    int change = Math.abs(floor - shoreStart);
                    if ((footprint && shoreStart - floor > 16) || shoreStart < level.m_141937_()) {
                        rejectSurvey(level, data, task,
                                "unsupported ground or excessive cut at " + x + ", " + z);
                        return;
                    }
                    if (distance == 0 || footprint) {
                        task.worked++;
                        if (ground.wet()) task.wet++;
                        task.earthwork += change;
                    }
                } else {
                    // fillToBottom uses deep fill more than two blocks under the floor, and the
                    // shore limit lets pond water be filled.
                    gradeColumn(level, x, z, floor, ground, false, true,
                            shoreLimit, protectedCeiling);
                    if (ramp && !graded) {
                        BlockPos road = new BlockPos(x, floor, z);
                        level.m_7731_(road, TownRoads.woodlandPaving(
                                plan.roadPalette(), plan.min(),
                                plan.totalSize(), road, task.y - 1, task.exitHeights), 2);
                    }
                    if (graded) {
                        // After grading, the finished ground is measured again; ramp columns must
                        // equal their ramp floor, others the interior height.
                        int finished = TerrainHeights.getTargetY(level, x, z, false, Math.min(
                                protectedCeiling, surface(level, x, z)));
                        boolean validGradedGround =
                                ramp ? finished == floor : validInteriorHeight(task, finished);
                        if (!validGradedGround) {
                            stopGrading(level, data, task, x, z);
                            return;
                        }
                        recordGround(task, finished);
                    }
                }
            }
            task.progress++;
        }
        if (task.progress == total) {
            // Rejects when more than an eighth of worked columns are wet or the mean cut/fill
            // exceeds 5. Example: 800 worked columns with 120 wet gives 960 > 800, rejected.
            if (preflight && (task.wet * 8 > task.worked
                    || task.earthwork > 5L * task.worked)) {
                rejectSurvey(level, data, task, "excessive shore or mean earthwork across the town");
                return;
            }
            if (preflight) {
                AncientWarfareCore.LOG.info("Verified solid AWT town ground {} at {}, {}: {} town columns, {} shallow shore, {} cut/fill blocks",
                        task.name,
                        task.x,
                        task.z,
                        task.worked,
                        task.wet,
                        task.earthwork);
                // With ground verified, the fit grid and backup sites are no longer needed.
                task.fitTerrain = new int[0];
                task.backups.clear();
            } else {
                if (task.flatInterior) {
                    AncientWarfareCore.LOG.info(
                            "Flat AWT enclosure {} from {}, {} to {}, {} at Y {}",
                            task.name, cachedPlatform.left, cachedPlatform.north,
                            cachedPlatform.right, cachedPlatform.south,
                            task.y - 1);
                }
                if (task.boundedTownGrade || task.flatInterior) {
                    AncientWarfareCore.LOG.info(
                            "Leveled AWT {} at {}, {}: {} interior columns, measured ground Y {}..{}",
                            task.name, task.x, task.z, task.gradedColumns,
                            task.lowestGround, task.highestGround);
                }
                task.unchangedGround.clear();
                // Timber approvals recorded in preflight are consumed by the editing pass, so they
                // are reset once it finishes.
                task.approvedTimber = new CompoundTag();
            }
            task.phase = preflight
                    ? AwtWorldGenerationData.Phase.LEVEL_TOWN
                    : AwtWorldGenerationData.Phase.ROADS;
            task.progress = 0;
        }
        data.m_77762_();
    }

    /**
     * Flat interiors need exactly the floor height; bounded grades need a height
     * TownRoads.boundedGrade leaves unchanged.
     */
    private static boolean validInteriorHeight(AwtWorldGenerationData.TownTask task, int y) {
        return task.flatInterior
                ? y == task.y - 1
                : TownRoads.boundedGrade(y, task.y - 1) == y;
    }

    /**
     * Tracks graded columns and the range of measured heights for the final log.
     */
    private static void recordGround(AwtWorldGenerationData.TownTask task, int y) {
        task.gradedColumns++;
        task.lowestGround = Math.min(task.lowestGround, y);
        task.highestGround = Math.max(task.highestGround, y);
    }

    /**
     * Fails the task without trying backups, since blocks may already have been changed, and
     * releases its forced chunks.
     */
    private static void stopGrading(ServerLevel level,
                                    AwtWorldGenerationData data,
                                    AwtWorldGenerationData.TownTask task,
                                    int x,
                                    int z) {
        task.phase = AwtWorldGenerationData.Phase.FAILED;
        data.m_77762_();
        AncientWarfareCore.LOG.warn(
                "Stopped AWT grading {} at {}, {} after the surveyed terrain changed",
                task.name, x, z);
        releaseForcedChunks(level);
    }

    /**
     * Checks the column from the lower of fill start and floor up to the higher of the world
     * surface and the floor, capped by protectedCeiling. For flat or bounded tasks, log-tagged
     * blocks are judged by approval. A forced-woodland pass approves natural logs by saving their
     * state under the packed position. A later pass accepts a log only if its saved state matches.
     * Any other block fails if it is of the listed type, holds a block entity, or is unsafe
     * terrain other than four listed blocks.
     */
    private static boolean safeOpenGround(ServerLevel level,
                                          int x,
                                          int z,
                                          int fillStart,
                                          int floorY,
                                          int protectedCeiling,
                                          AwtWorldGenerationData.TownTask task,
                                          boolean forcedWoodland) {
        if (fillStart < level.m_141937_()) return false;
        int topExclusive = level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
        topExclusive = Math.min(topExclusive, protectedCeiling);
        for (int y = Math.min(fillStart, floorY); y <= Math.max(topExclusive, floorY); y++) {
            BlockPos target = new BlockPos(x, y, z);
            BlockState state = level.m_8055_(target);
            if (task != null && (task.flatInterior || task.boundedTownGrade)
                    && state.m_204336_(BlockTags.f_13106_)) {
                String key = Long.toString(target.m_121878_());
                if (forcedWoodland && AwsTerrainPlan.naturalLog(level, target)) {
                    task.approvedTimber.m_128365_(key, NbtUtils.m_129202_(state));
                } else if (!forcedWoodland
                        && task.approvedTimber.m_128441_(key)
                        && task.approvedTimber.m_128469_(key).equals(NbtUtils.m_129202_(state))) {
                    continue;
                } else {
                    return false;
                }
            } else if (state.m_60713_(Blocks.f_49991_)
                    || state.m_155947_()
                    || !AwsTerrainPlan.safeTerrain(level, target)
                    && !state.m_60713_(Blocks.f_50062_)
                    && !state.m_60713_(Blocks.f_50394_)
                    && !state.m_60713_(Blocks.f_50128_)
                    && !state.m_60713_(Blocks.f_50130_)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Works only the footprint cells, in footprint order, resuming from task.progress. Preflight
     * rejects water not at the surface or above the floor, shore beds deeper than 2, void, and
     * cuts over 16. A dry dip more than 8 below the floor that narrowGap can span is marked
     * spanned and counted as 3 blocks of earthwork. The editing pass grades each cell, bridging
     * spanned ones. At the end, preflight moves to CLEAR and editing to ROADS.
     */
    private static void workGround(ServerLevel level,
                                   AwtWorldGenerationData data,
                                   AwtWorldGenerationData.TownTask task,
                                   AwtTownPlacer.TownPlan plan,
                                   boolean preflight) {
        int budget = preflight ? GROUND_CHECKS_PER_TICK : CLEAR_COLUMNS_PER_TICK;
        int index = cachedFootprint.next(task.progress);
        long loadedChunk = Long.MIN_VALUE;
        for (int checked = 0; index >= 0 && checked < budget;
             index = cachedFootprint.next(task.progress), checked++) {
            int x = cachedFootprint.x(index);
            int z = cachedFootprint.z(index);
            long chunk = ChunkPos.m_45589_(x >> 4, z >> 4);
            if (chunk != loadedChunk && !ensureLoaded(level, task, Set.of(chunk))) break;
            loadedChunk = chunk;
            GroundSample ground = actualGround(level, x, z, true);
            int floor = townFloor(task, plan, x, z);
            if (preflight) {
                int fillStart = ground.y();
                if (ground.wet()) {
                    if (!TerrainHeights.isWater(level.m_8055_(new BlockPos(x, fillStart, z)))
                            || floor < fillStart) {
                        rejectSurvey(level, data, task,
                                "fluid above the planned floor at " + x + ", " + z);
                        return;
                    }
                    fillStart = shoreBed(level, x, z, ground.y());
                    if (fillStart < ground.y() - MAX_SHORE_DEPTH) {
                        rejectSurvey(level, data, task,
                                "deep water on a worked column at " + x + ", " + z);
                        return;
                    }
                    task.wet++;
                }
                int earthwork = Math.abs(fillStart - floor);
                if (!ground.wet()
                        && floor - fillStart > 8
                        && fillStart >= level.m_141937_()
                        && narrowGap(task.fitTerrain, (int) Math.sqrt(task.fitTerrain.length),
                        x - task.fitMinX, z - task.fitMinZ, floor)) {
                    task.spanned.set(index);
                    earthwork = 3;
                }
                if (fillStart < level.m_141937_()
                        || earthwork > MAX_LOCAL_EARTHWORK) {
                    rejectSurvey(level, data, task,
                            "worked column needs " + earthwork + " blocks of earthwork at " + x + ", " + z);
                    return;
                }
                task.worked++;
                task.earthwork += earthwork;
            } else {
                gradeColumn(level, x, z, floor, ground, task.spanned.get(index), false,
                        MAX_SHORE_DEPTH, Integer.MAX_VALUE);
            }
            task.progress = index + 1;
        }
        if (index < 0) {
            // Also rejects when more than one column in twenty needed a span.
            if (preflight && (task.wet * 8 > task.worked
                    || task.earthwork > 5L * task.worked
                    || task.spanned.cardinality() * 20 > task.worked)) {
                rejectSurvey(level, data, task,
                        "excessive shore fill, spanned foundations or mean earthwork across planned columns");
                return;
            }
            if (preflight) {
                AncientWarfareCore.LOG.info("Verified AWT footprint {} at {}, {}: {} worked columns, {} shallow shore, {} spanned columns, {} cut/fill blocks",
                        task.name,
                        task.x,
                        task.z,
                        task.worked,
                        task.wet,
                        task.spanned.cardinality(),
                        task.earthwork);
            }
            task.fitTerrain = new int[0];
            if (!preflight) task.spanned.clear();
            task.phase = preflight
                    ? AwtWorldGenerationData.Phase.CLEAR
                    : AwtWorldGenerationData.Phase.ROADS;
            task.progress = 0;
            task.backups.clear();
        }
        data.m_77762_();
    }

    /**
     * Grades a platform and its rim for a plan in one call, with no tick budget or chunk forcing.
     * Rim columns that are wet, already level or blocked are left. Wet columns pass their measured
     * water depth as the shore limit, so gradeColumn fills through all of it.
     */
    static void levelMarkerGround(ServerLevel level, AwtTownPlacer.TownPlan plan) {
        TownFootprint footprint = new TownFootprint(plan);
        TownFootprint.Platform platform = new TownFootprint.Platform(plan, footprint);
        int townY = plan.origin().m_123342_() - 1;
        for (int z = platform.minZ; z < platform.minZ + platform.depth; z++) {
            for (int x = platform.minX; x < platform.minX + platform.width; x++) {
                int distance = platform.distance(x, z);
                if (distance >= TOWN_RIM) continue;
                GroundSample ground = actualGround(level, x, z, true);
                int floor = rimFloor(townY, ground.y(), distance);
                if (distance > 0 && (ground.wet() || floor == ground.y()
                        || !safeOpenGround(level, x, z, ground.y(), floor,
                        Integer.MAX_VALUE, null, false))) continue;
                int depth = ground.wet() ? ground.y()
                        - TerrainHeights.getTargetY(level, x, z, true) : 0;
                gradeColumn(level, x, z, floor, ground, false, true, depth,
                        Integer.MAX_VALUE);
            }
        }
    }

    /**
     * Clears the column above floorY (capped by protectedCeiling) and builds it back to floorY
     * using the column's own top and filler blocks. A bridge column gets only three blocks, two of
     * deep fill under the top block, and whatever is below stays as it is. Otherwise fill starts
     * at the water bottom (within maxShoreDepth) or just above the ground. Up to four empty blocks
     * under the floor are then backed with support.
     */
    private static void gradeColumn(ServerLevel level,
                                    int x,
                                    int z,
                                    int floorY,
                                    GroundSample ground,
                                    boolean bridge,
                                    boolean fillToBottom,
                                    int maxShoreDepth,
                                    int protectedCeiling) {
        int top = ground.y();
        BlockState[] naturalSoil = TerrainHeights.sampleTopAndFiller(level, x, z, top);
        int clearTop = level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
        clearTop = Math.min(clearTop, protectedCeiling);
        // Flag 18 is client update (2) plus the flag that skips neighbour shape updates (16).
        int flags = 18;
        for (int y = clearTop; y > floorY; y--) {
            level.m_7731_(new BlockPos(x, y, z), Blocks.f_50016_.m_49966_(), flags);
        }
        if (bridge) {
            // Sand-type tops get their matching sandstone-type deep fill; anything else gets
            // stone.
            BlockState deep = naturalSoil[0].m_60713_(Blocks.f_49992_)
                    ? Blocks.f_50062_.m_49966_() : naturalSoil[0].m_60713_(Blocks.f_49993_)
                    ? Blocks.f_50394_.m_49966_() : Blocks.f_50069_.m_49966_();
            level.m_7731_(new BlockPos(x, floorY - 2, z), deep, flags);
            level.m_7731_(new BlockPos(x, floorY - 1, z), deep, flags);
            level.m_7731_(new BlockPos(x, floorY, z), naturalSoil[0], flags);
            return;
        }

        int waterStart = top + 1;
        if (ground.wet()) {
            // Walks down through water so the fill replaces the water column, at most
            // maxShoreDepth blocks below the surface.
            while (waterStart > top - maxShoreDepth
                    && TerrainHeights.isWater(level.m_8055_(new BlockPos(x, waterStart - 1, z)))) {
                waterStart--;
            }
        }
        BlockState deep = naturalSoil[0].m_60713_(Blocks.f_49992_)
                ? Blocks.f_50062_.m_49966_() : naturalSoil[0].m_60713_(Blocks.f_49993_)
                ? Blocks.f_50394_.m_49966_() : Blocks.f_50069_.m_49966_();
        for (int y = waterStart; y < floorY; y++) {
            level.m_7731_(new BlockPos(x, y, z),
                    fillToBottom && y < floorY - 2 ? deep : naturalSoil[1], flags);
        }
        // Sand-type filler is swapped for a sandstone-type block so the support does not fall.
        BlockState support = naturalSoil[1].m_60713_(Blocks.f_49992_)
                || naturalSoil[1].m_60713_(Blocks.f_49993_)
                ? Blocks.f_50062_.m_49966_() : naturalSoil[1];
        for (int y = floorY - 1; y >= Math.max(level.m_141937_(),
                floorY - 4); y--) {
            BlockPos wall = new BlockPos(x, y, z);
            // Support fills only empty space and stops at the first occupied block.
            if (!level.m_46859_(wall)) break;
            level.m_7731_(wall, support, flags);
        }
        level.m_7731_(new BlockPos(x, floorY, z), naturalSoil[0], flags);
    }

    /**
     * Used when the task needs exit heights and the square is re-surfaced column by column.
     * Planned-ground tasks hand the editing pass to workGround instead. Each column is cleared
     * above its floor, filled from the old surface, given support below, and topped with grass, or
     * with its own sand-type block when that was the ground.
     */
    private static void clear(ServerLevel level,
                              AwtWorldGenerationData data,
                              AwtWorldGenerationData.TownTask task,
                              AwtTownPlacer.TownPlan plan) {
        int total = plan.totalSize() * plan.totalSize();
        int end = Math.min(total, task.progress + CLEAR_COLUMNS_PER_TICK);
        if (!sampleExits(level, data, task, plan)) return;
        if (task.plannedGround) {
            workGround(level, data, task, plan, false);
            return;
        }
        for (int index = task.progress; index < end; index++) {
            int x = plan.min().m_123341_() + index % plan.totalSize();
            int z = plan.min().m_123343_() + index / plan.totalSize();
            if (!ensureLoaded(level, task, Set.of(ChunkPos.m_45589_(x >> 4, z >> 4)))) break;
            int floorY = townFloor(task, plan, x, z);
            int oldY = surface(level, x, z);
            int clearTopY = level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
            BlockState terrain = terrainBelowFluid(level, x, oldY, z);
            BlockState top = terrain.m_60713_(Blocks.f_49992_) || terrain.m_60713_(Blocks.f_49993_)
                    ? terrain : Blocks.f_50440_.m_49966_();
            BlockState fill = top.m_60713_(Blocks.f_49992_) || top.m_60713_(Blocks.f_49993_)
                    ? top : Blocks.f_50493_.m_49966_();
            for (int y = clearTopY; y > floorY; y--) {
                level.m_7731_(new BlockPos(x, y, z), Blocks.f_50016_.m_49966_(), 18);
            }
            // Fill runs only when the old surface is below the floor; a cut column gets no fill.
            for (int y = Math.min(oldY + 1, floorY); y < floorY; y++) {
                level.m_7731_(new BlockPos(x, y, z), fill, 2);
            }
            supportFoundationColumn(level, x, floorY - 1, z);
            level.m_7731_(new BlockPos(x, floorY, z), top, 2);
            task.progress = index + 1;
        }
        if (task.progress >= total) {
            task.phase = AwtWorldGenerationData.Phase.ROADS;
            task.progress = 0;
        }
        data.m_77762_();
    }

    /**
     * Paves road positions at the town's half-grade height, 192 per tick. An odd half grade is a
     * half step: a step base at the floor and a step block above. Example: half grade 129 gives Y
     * 64 with the step at 65. Even grades use woodland paving on a ramp, else the palette paving.
     */
    private static void roads(ServerLevel level,
                              AwtWorldGenerationData data,
                              AwtWorldGenerationData.TownTask task,
                              AwtTownPlacer.TownPlan plan) {
        int end = Math.min(plan.roads().size(), task.progress + ROAD_BLOCKS_PER_TICK);
        for (int index = task.progress; index < end; index++) {
            BlockPos ground = plan.roads().get(index);
            if (!ensureLoaded(level, task, Set.of(ChunkPos.m_45589_(
                    ground.m_123341_() >> 4, ground.m_123343_() >> 4)))) break;
            int half = townHalfGrade(task, plan, ground.m_123341_(), ground.m_123343_());
            BlockPos road = ground.m_175288_(Math.floorDiv(half, 2));
            if ((half & 1) != 0) {
                level.m_7731_(road, TownRoads.terraceStepBase().m_49966_(), 2);
                level.m_7731_(road.m_7494_(), TownRoads.terraceStep().m_49966_(), 2);
            } else {
                boolean woodlandRamp = task.flatInterior && TownRoads.woodlandExitGrade(
                        ground.m_123341_() - plan.min().m_123341_(),
                        ground.m_123343_() - plan.min().m_123343_(), plan.totalSize(),
                        task.y - 1, task.exitHeights) != Integer.MIN_VALUE;
                if (woodlandRamp) {
                    level.m_7731_(road, TownRoads.woodlandPaving(plan.roadPalette(), plan.min(),
                            plan.totalSize(), road, task.y - 1, task.exitHeights), 2);
                } else {
                    level.m_7731_(road,
                            TownRoads.paving(plan.roadPalette(), ground, road.m_123342_(),
                                    task.lowestPavingGrade()).m_49966_(), 2);
                }
            }
            task.progress = index + 1;
        }
        if (task.progress >= plan.roads().size()) {
            task.phase = AwtWorldGenerationData.Phase.WALLS;
            task.progress = 0;
        }
        data.m_77762_();
    }

    /**
     * Places support downward from startY, replacing air and fluid, until it reaches a dry solid
     * block or the world bottom.
     */
    private static void supportFoundationColumn(ServerLevel level,
                                                int x,
                                                int startY,
                                                int z) {
        BlockState support = Blocks.f_50062_.m_49966_();
        for (int y = startY; y >= level.m_141937_(); y--) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = level.m_8055_(pos);
            if (!state.m_60795_() && state.m_60819_().m_76178_()) break;
            level.m_7731_(pos, support, 2);
        }
    }

    /**
     * District terracing applies to the named unwalled template with terraced districts,
     * landscaped roads, no walls and no flat interior.
     */
    private static boolean usesDistrictGrades(AwtWorldGenerationData.TownTask task,
                                              AwtTownPlacer.TownPlan plan) {
        return !task.flatInterior && task.terracedDistricts && task.landscapedRoads
                && plan.walls().isEmpty() && "SarkonidUnwalledTown".equals(plan.name())
                && !plan.districts().isEmpty();
    }

    /**
     * True only when grades exist for every district and at least one differs from the base floor.
     */
    private static boolean hasDistrictGradeChanges(AwtWorldGenerationData.TownTask task,
                                                   AwtTownPlacer.TownPlan plan) {
        if (!usesDistrictGrades(task, plan)
                || task.districtGrades.length != plan.districts().size()) return false;
        for (int grade : task.districtGrades) {
            if (grade != task.y - 1) return true;
        }
        return false;
    }

    /**
     * Block floor height from the half-grade, rounding down so odd half steps stay on the lower
     * block.
     */
    static int townFloor(AwtWorldGenerationData.TownTask task,
                         AwtTownPlacer.TownPlan plan,
                         int x,
                         int z) {
        return Math.floorDiv(townHalfGrade(task, plan, x, z), 2);
    }

    /**
     * Heights are in half blocks so terraces can step by half a block. Flat interiors use the
     * woodland ramp grade near an exit and the base floor elsewhere. Other towns start from
     * TownRoads.groundY and add district terraces when they differ.
     */
    static int townHalfGrade(AwtWorldGenerationData.TownTask task,
                             AwtTownPlacer.TownPlan plan,
                             int x,
                             int z) {
        if (task.flatInterior) {
            int grade = TownRoads.woodlandExitGrade(x - plan.min().m_123341_(),
                    z - plan.min().m_123343_(), plan.totalSize(),
                    task.y - 1, task.exitHeights);
            return (grade == Integer.MIN_VALUE ? task.y - 1 : grade) * 2;
        }
        int base = TownRoads.groundY(x - plan.min().m_123341_(), z - plan.min().m_123343_(),
                plan.totalSize(), task.y - 1, task.exitHeights, task.fitRoadExits);
        if (!hasDistrictGradeChanges(task, plan)) return base * 2;
        return TownTerraces.halfGrade(plan.districts(), task.districtGrades, x, z, base);
    }

    /**
     * Lifts or lowers each building by the gap between its district grade and the base floor, then
     * rebuilds the occupied block set from the moved placements. Approaches are shifted the same
     * way. Other plan fields carry over unchanged.
     */
    private static AwtTownPlacer.TownPlan terracePlacements(AwtWorldGenerationData.TownTask task,
                                                            AwtTownPlacer.TownPlan plan) {
        List<AwtTownPlacer.PlannedTemplate> terraced = new ArrayList<>(plan.buildings().size());
        Set<Long> occupied = new HashSet<>();
        for (AwtTownPlacer.PlannedTemplate building : plan.buildings()) {
            BlockPos min = building.min();
            int grade = TownTerraces.districtGrade(plan.districts(), task.districtGrades,
                    min.m_123341_(), min.m_123343_(), townFloor(task, plan,
                            min.m_123341_(), min.m_123343_()));
            AwtTownPlacer.PlannedTemplate adjusted = new AwtTownPlacer.PlannedTemplate(
                    building.templatePath(), min.m_6630_(grade - (task.y - 1)),
                    building.facing());
            terraced.add(adjusted);
            occupied.addAll(AwsTemplatePlacer.occupiedBlocks(
                    adjusted.min(), adjusted.templatePath(), adjusted.facing()));
        }
        List<TownEntrances.Approach> approaches = new ArrayList<>(plan.approaches().size());
        for (TownEntrances.Approach approach : plan.approaches()) {
            BlockPos feet = approach.feet();
            int grade = TownTerraces.districtGrade(plan.districts(), task.districtGrades,
                    feet.m_123341_(), feet.m_123343_(), task.y - 1);
            approaches.add(new TownEntrances.Approach(feet.m_6630_(grade - (task.y - 1)),
                    approach.outward(), approach.length(), approach.kind()));
        }
        return new AwtTownPlacer.TownPlan(plan.path(), plan.name(), plan.origin(), plan.min(),
                plan.totalSize(), plan.roads(), plan.walls(), List.copyOf(terraced),
                Set.copyOf(occupied), plan.roadPalette(), List.copyOf(approaches), plan.districts(),
                plan.movableLots());
    }

    /**
     * Places one template per tick once its chunks are loaded, using surveyed columns for planned
     * or solid ground. After the last template it moves to the next phase, and completes the town
     * if that phase is COMPLETE.
     */
    private static void templates(ServerLevel level,
                                  AwtWorldGenerationData data,
                                  AwtWorldGenerationData.TownTask task,
                                  AwtTownPlacer.TownPlan plan,
                                  List<AwtTownPlacer.PlannedTemplate> plannedTemplates,
                                  AwtWorldGenerationData.Phase next) {
        if (task.progress < plannedTemplates.size()) {
            AwtTownPlacer.PlannedTemplate plannedTemplate =
                    plannedTemplates.get(task.progress);
            if (!ensureLoaded(level, task, AwsTemplatePlacer.requiredChunks(
                    plannedTemplate.min(), plannedTemplate.templatePath(),
                    plannedTemplate.facing()))) return;
            if (task.plannedGround || task.solidTownGround) {
                AwsTemplatePlacer.placeOnSurveyedColumns(level, plannedTemplate,
                        plan.occupiedBlocks(),
                        task.solidTownGround);
            }
            else {
                AwtTownPlacer.placePlannedTemplate(level, plannedTemplate, plan.occupiedBlocks());
            }
            task.progress++;
        }
        if (task.progress >= plannedTemplates.size()) {
            task.phase = next;
            task.progress = 0;
            if (next == AwtWorldGenerationData.Phase.COMPLETE) complete(level, task, plan);
        }
        data.m_77762_();
    }

    /**
     * Finishes one entrance approach per tick, including one block behind its feet. The
     * verification result is logged but does not stop generation; after the last approach the town
     * is completed.
     */
    private static void entrances(ServerLevel level,
                                  AwtWorldGenerationData data,
                                  AwtWorldGenerationData.TownTask task,
                                  AwtTownPlacer.TownPlan plan) {
        if (task.progress < plan.approaches().size()) {
            TownEntrances.Approach access = plan.approaches().get(task.progress);
            Set<Long> chunks = new HashSet<>();
            for (int distance = -1; distance <= access.length(); distance++) {
                chunks.add(new ChunkPos(access.at(distance)).m_45588_());
            }
            if (!ensureLoaded(level, task, chunks)) return;
            boolean verified = TownEntrances.finish(level, access,
                    plan.roadPalette(), hasDistrictGradeChanges(task, plan),
                    task.lowestPavingGrade(), task.flatInterior);
            AncientWarfareCore.LOG.debug("AWT street access {} {} {} length {} verified={}",
                    access.kind(), access.feet(), access.outward(), access.length(), verified);
            task.progress++;
        }
        if (task.progress >= plan.approaches().size()) complete(level, task, plan);
        data.m_77762_();
    }

    /**
     * Marks the town area plus a 16-block margin, refreshes block connections over placed blocks,
     * configures protection flags, and releases forced chunks.
     */
    private static void complete(ServerLevel level, AwtWorldGenerationData.TownTask task,
                                 AwtTownPlacer.TownPlan plan) {
        NaturalGenerationContext.markArea(plan.min().m_7918_(-16, 0, -16),
                plan.min().m_123341_() + plan.totalSize() + 15,
                plan.min().m_123343_() + plan.totalSize() + 15);
        AwsTemplatePlacer.refreshHorizontalConnections(level, plan.occupiedBlocks());
        configureTownFlags(level, plan);
        task.phase = AwtWorldGenerationData.Phase.COMPLETE;
        task.progress = 0;
        releaseForcedChunks(level);
        AncientWarfareCore.LOG.info("Completed phased AWT town {} at {}, {}, {}",
                task.name, task.x, task.y, task.z);
    }

    /**
     * Every protection flag found in a placed wall or building is given the whole plan square from
     * world bottom to top as its territory. Hostile spawn prevention defaults to on when the
     * template is missing.
     */
    private static void configureTownFlags(ServerLevel level, AwtTownPlacer.TownPlan town) {
        BlockPos min = new BlockPos(town.min().m_123341_(), level.m_141937_(), town.min().m_123343_());
        BlockPos max = new BlockPos(town.min().m_123341_() + town.totalSize() - 1,
                level.m_151558_() - 1, town.min().m_123343_() + town.totalSize() - 1);
        AwtWorldGenTemplateRegistry.Template townTemplate =
                AwtWorldGenTemplateRegistry.templateForActivePath(town.path());
        boolean preventNaturalHostileSpawns = townTemplate == null
                || townTemplate.preventNaturalHostileSpawns();
        for (AwtTownPlacer.PlannedTemplate placement : concat(town.walls(), town.buildings())) {
            for (long encoded : AwsTemplatePlacer.occupiedBlocks(placement.min(), placement.templatePath(), placement.facing())) {
                BlockPos pos = BlockPos.m_122022_(encoded);
                if (level.m_7702_(pos) instanceof ProtectionFlagBlockEntity flag) {
                    flag.configureTerritory(min, max, preventNaturalHostileSpawns);
                }
            }
        }
    }

    private static List<AwtTownPlacer.PlannedTemplate> concat(List<AwtTownPlacer.PlannedTemplate> first, List<AwtTownPlacer.PlannedTemplate> second) {
        List<AwtTownPlacer.PlannedTemplate> result = new ArrayList<>(first.size() + second.size());
        result.addAll(first);
        result.addAll(second);
        return result;
    }

    /**
     * One below the MOTION_BLOCKING_NO_LEAVES height is the top solid non-leaf block; its chunk is
     * marked in NaturalGenerationContext.
     */
    private static int surface(ServerLevel level, int x, int z) {
        NaturalGenerationContext.markChunk(new ChunkPos(x >> 4, z >> 4));
        return level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
    }

    /**
     * Finds the first non-air block without fluid at or below startY; an empty column yields
     * grass.
     */
    private static BlockState terrainBelowFluid(ServerLevel level, int x, int startY, int z) {
        for (int y = startY; y >= level.m_141937_(); y--) {
            BlockState state = level.m_8055_(new BlockPos(x, y, z));
            if (!state.m_60795_() && state.m_60819_().m_76178_()) return state;
        }
        return Blocks.f_50440_.m_49966_();
    }

    /**
     * Chunks currently forced for forcedOwner, holding only those whose force request succeeded.
     */
    private static final Set<Long> FORCED_CHUNKS = new HashSet<>();
    private static BlockPos forcedOwner;

    /**
     * Marks a 16-block margin around each requested chunk, then forces exactly that set for the
     * task's position. A different owner or set releases the previous one first, so at most the
     * latest request stays forced. Returns false while any requested chunk is not yet loaded;
     * callers return and retry next tick.
     */
    private static boolean ensureLoaded(ServerLevel level, AwtWorldGenerationData.TownTask task, Set<Long> chunks) {
        for (long encoded : chunks) {
            ChunkPos chunk = new ChunkPos(encoded);
            NaturalGenerationContext.markArea(
                    new BlockPos(chunk.m_45604_() - 16, 0, chunk.m_45605_() - 16),
                    chunk.m_45608_() + 16,
                    chunk.m_45609_() + 16);
        }
        BlockPos owner = new BlockPos(task.x, task.y, task.z);
        if (!owner.equals(forcedOwner) || !FORCED_CHUNKS.equals(chunks)) {
            releaseForcedChunks(level);
            forcedOwner = owner;
            for (long encoded : chunks) {
                ChunkPos chunk = new ChunkPos(encoded);
                if (AWCorePlatform.setChunkForced(level, owner, chunk, true, true)) {
                    FORCED_CHUNKS.add(encoded);
                }
            }
        }
        for (long encoded : chunks) {
            ChunkPos chunk = new ChunkPos(encoded);
            if (!level.m_7232_(chunk.f_45578_, chunk.f_45579_)) return false;
        }
        return true;
    }

    /**
     * Iterates over a copy so the set can be cleared afterwards without concurrent modification.
     */
    private static void releaseForcedChunks(ServerLevel level) {
        if (forcedOwner != null) {
            for (long encoded : Set.copyOf(FORCED_CHUNKS)) {
                AWCorePlatform.setChunkForced(level, forcedOwner, new ChunkPos(encoded), false, true);
            }
        }
        FORCED_CHUNKS.clear();
        forcedOwner = null;
    }

    /**
     * Long arithmetic keeps the squared distance from overflowing for far-apart coordinates.
     */
    private static long distanceSquared(int ax, int az, int bx, int bz) {
        long dx = (long) ax - bx;
        long dz = (long) az - bz;
        return dx * dx + dz * dz;
    }

    /**
     * Lowercases and strips spaces, underscores and hyphens so name filters ignore formatting,
     * e.g. "Desert Town_2" becomes "deserttown2"; null becomes "".
     */
    private static String normalize(String value) {
        return value == null ? "" : value.toLowerCase()
                .replace(" ", "")
                .replace("_", "")
                .replace("-", "");
    }
}
