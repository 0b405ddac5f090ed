/*
 * Holds the per-level saved state of AWT town generation: a list of TownTask records carrying each
 * town's phase, progress and planning data, plus two chunk-candidate sets, attempted and pending.
 * Candidates are enqueued unless already attempted, peeked in insertion order and removed with
 * completeCandidate, and marking one as attempted is a separate call. m_7176_ writes the towns
 * except FAILED ones, with many fields written only in certain phases or when set. load restores
 * the towns with fallbacks, restarts surveys whose progress outruns their samples, and keeps the
 * candidate sets only when the stored GenerationRuleVersion equals the current one.
 */
package net.lanriren.ancientwarfare.core.structure;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

/** Persistent AWT town placement tasks and candidate chunk queue. */
public final class AwtWorldGenerationData extends SavedData {
    private static final String DATA_NAME = "ancientwarfare_awt_worldgen";
    /**
     * Saved with every write and compared on load: a stored value other than 7 makes load start
     * with empty candidate sets, although the towns still load.
     */
    private static final int GENERATION_RULE_VERSION = 7;

    /**
     * load turns an unknown stored name into SURVEY, and active() treats COMPLETE and FAILED as
     * finished.
     */
    public enum Phase {FIT, SURVEY, VERIFY_GROUND, CLEAR, LEVEL_TOWN, ROADS, WALLS, BUILDINGS, ENTRANCES, COMPLETE, FAILED}

    /**
     * A mutable progress record whose fields are read and written directly; each one that must
     * outlive a restart is written by m_7176_ under its own key.
     */
    public static final class TownTask {
        public final String path;
        public final String name;
        public int x, y, z;
        /**
         * New tasks start in SURVEY, not in FIT.
         */
        public Phase phase = Phase.SURVEY;
        public int progress;
        public boolean landscapedRoads = true;
        public boolean connectEntrances = true;
        public boolean districtLayout = true;
        boolean householdYards = true;
        int neighborhoodTemplateCount;
        int landmarkRevision;
        public boolean terracedDistricts = true;
        public boolean naturalTerrainSurvey;
        boolean plannedGround, relocateLots, fitRoadExits, solidTownGround, flatInterior, boundedTownGrade;
        /**
         * When boundedTownGrade is false, this returns Integer.MIN_VALUE without consulting
         * TownRoads.
         */
        int lowestPavingGrade() { return boundedTownGrade ? TownRoads.lowestGrade(y - 1) : Integer.MIN_VALUE; }
        CompoundTag approvedTimber = new CompoundTag();
        /**
         * The ground bounds start at the opposite int extremes and are saved only when
         * gradedColumns is above zero, so otherwise load keeps these starting values.
         */
        int gradedColumns, lowestGround = Integer.MAX_VALUE, highestGround = Integer.MIN_VALUE;
        BitSet unchangedGround = new BitSet();
        int[] lotOffsets = new int[0], fitTerrain = new int[0];
        int fitMinX, fitMinZ;
        BitSet spanned = new BitSet();
        int fitOffset, fitX, fitZ;
        /**
         * Long.MAX_VALUE is also what load restores when FitTerrain is stored without FitCost.
         */
        long fitCost = Long.MAX_VALUE;
        long layoutSeed;
        int worked, wet;
        long earthwork;
        /**
         * Saved as AlternativeSites only while the task is in FIT, SURVEY or VERIFY_GROUND and
         * plannedGround or solidTownGround is set.
         */
        final List<Site> backups = new ArrayList<>();
        public long surveyCandidate;
        public int nextSiteAttempt;
        public int surveyChecks;
        public int[] districtGrades = new int[0];
        public int[] exitHeights = new int[0];
        /**
         * These start at the opposite int extremes, the same values load restores when it restarts
         * a survey.
         */
        public int minSurface = Integer.MAX_VALUE;
        public int maxSurface = Integer.MIN_VALUE;
        public final List<Integer> surfaceSamples = new ArrayList<>();

        /**
         * Only the identity and the position are given here; every other field starts at its
         * declared value, with most layout flags true.
         */
        public TownTask(String path, String name, int x, int y, int z) {
            this.path = path; this.name = name; this.x = x; this.y = y; this.z = z;
        }

        public double distanceSquared(int px, int pz) {
            // The squares are taken in double, so a 50000-block offset (2.5e9 when squared) does
            // not overflow int.
            double dx = x - px, dz = z - pz; return dx * dx + dz * dz;
        }
    }

    record Site(String path, int x, int y, int z) {}

    /**
     * List order matters: active() returns the first unfinished entry in it.
     */
    private final List<TownTask> towns = new ArrayList<>();
    private final Set<Long> attemptedCandidates = new HashSet<>();
    /**
     * Insertion-ordered, so peekCandidate returns the oldest pending candidate.
     */
    private final Set<Long> pendingCandidates = new LinkedHashSet<>();

    public static AwtWorldGenerationData get(ServerLevel level) {
        return level.m_8895_().m_164861_(AwtWorldGenerationData::load,
                AwtWorldGenerationData::new, DATA_NAME);
    }

    /**
     * Returns the backing list itself, so changes made through it do not call m_77762_.
     */
    public List<TownTask> towns() { return towns; }

    public void add(TownTask task) {
        towns.add(task);
        m_77762_();
    }

    public boolean markCandidateAttempted(int chunkX, int chunkZ) {
        // Returns true only the first time a chunk is marked, and m_77762_ runs only then.
        boolean added = attemptedCandidates.add(candidateKey(chunkX, chunkZ));
        if (added) m_77762_();
        return added;
    }

    public boolean wasCandidateAttempted(int chunkX, int chunkZ) {
        return attemptedCandidates.contains(candidateKey(chunkX, chunkZ));
    }

    public boolean enqueueCandidate(ChunkPos chunk) {
        // Refused when the chunk is already attempted or already pending; either way nothing
        // changes and false is returned.
        if (wasCandidateAttempted(chunk.f_45578_, chunk.f_45579_) || !pendingCandidates.add(chunk.m_45588_())) {
            return false;
        }
        m_77762_();
        return true;
    }

    public ChunkPos peekCandidate() {
        return pendingCandidates.isEmpty() ? null
                : new ChunkPos(pendingCandidates.iterator().next());
    }

    public void completeCandidate(ChunkPos chunk) {
        // Removes the candidate from pending without marking it attempted, so it can be enqueued
        // again unless markCandidateAttempted is also called.
        if (pendingCandidates.remove(chunk.m_45588_())) m_77762_();
    }

    public int pendingCount() { return pendingCandidates.size(); }

    public boolean removeFailed() {
        // Changes state only if at least one FAILED task was present.
        boolean removed = towns.removeIf(task -> task.phase == Phase.FAILED);
        if (removed) m_77762_();
        return removed;
    }

    /** Returns the first town that is neither complete nor failed. */
    public TownTask active() {
        // The first unfinished task in list order, so tasks are worked one at a time in the order
        // they were added.
        return towns.stream().filter(task -> task.phase != Phase.COMPLETE
                && task.phase != Phase.FAILED).findFirst().orElse(null);
    }

    @Override public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (TownTask town : towns) {
            // FAILED tasks are not written, so they are gone after a reload even if removeFailed
            // was never called.
            if (town.phase == Phase.FAILED) continue;
            CompoundTag value = new CompoundTag();
            value.m_128359_("Path", town.path);
            value.m_128359_("Name", town.name);
            value.m_128405_("X", town.x); value.m_128405_("Y", town.y); value.m_128405_("Z", town.z);
            value.m_128359_("Phase", town.phase.name());
            value.m_128405_("Progress", town.progress);
            value.m_128379_("LandscapedRoads", town.landscapedRoads);
            value.m_128379_("ConnectEntrances", town.connectEntrances);
            value.m_128379_("DistrictLayout", town.districtLayout);
            value.m_128379_("HouseholdYards", town.householdYards);
            value.m_128405_("NeighborhoodTemplateCount", town.neighborhoodTemplateCount);
            value.m_128405_("LandmarkRevision", town.landmarkRevision);
            value.m_128379_("TerracedDistricts", town.terracedDistricts);
            value.m_128379_("NaturalTerrainSurvey", town.naturalTerrainSurvey);
            value.m_128379_("PlannedGround", town.plannedGround);
            value.m_128379_("RelocateLots", town.relocateLots);
            value.m_128379_("FitRoadExits", town.fitRoadExits);
            value.m_128379_("SolidTownGround", town.solidTownGround);
            value.m_128379_("FlatInterior", town.flatInterior);
            value.m_128379_("BoundedTownGrade", town.boundedTownGrade);
            if (!town.approvedTimber.m_128456_()) value.m_128365_("ApprovedTimber", town.approvedTimber.m_6426_());
            if (town.gradedColumns > 0) {
                value.m_128405_("GradedColumns", town.gradedColumns);
                value.m_128405_("LowestGround", town.lowestGround);
                value.m_128405_("HighestGround", town.highestGround);
            }
            if (!town.unchangedGround.isEmpty()) value.m_128388_("UnchangedGround", town.unchangedGround.toLongArray());
            if (town.lotOffsets.length > 0) value.m_128385_("LotOffsets", town.lotOffsets);
            // LayoutSeed and Spanned are written only for planned ground, and FitMinX/FitMinZ
            // additionally need a non-empty fitTerrain.
            if (town.plannedGround) value.m_128356_("LayoutSeed", town.layoutSeed);
            if (town.plannedGround) {
                if (!town.spanned.isEmpty()) value.m_128388_("Spanned", town.spanned.toLongArray());
                if (town.fitTerrain.length > 0) {
                    value.m_128405_("FitMinX", town.fitMinX);
                    value.m_128405_("FitMinZ", town.fitMinZ);
                }
            }
            // The fit block is keyed on fitTerrain being non-empty, and load uses the presence of
            // FitTerrain to decide whether to read it.
            if (town.fitTerrain.length > 0) {
                value.m_128385_("FitTerrain", town.fitTerrain);
                value.m_128405_("FitOffset", town.fitOffset);
                value.m_128405_("FitX", town.fitX); value.m_128405_("FitZ", town.fitZ);
                value.m_128356_("FitCost", town.fitCost);
            }
            // Earthwork counters and backup sites are kept only while the site is still being
            // chosen and checked, i.e. in FIT, SURVEY or VERIFY_GROUND.
            if ((town.plannedGround || town.solidTownGround) && (town.phase == Phase.FIT
                    || town.phase == Phase.SURVEY || town.phase == Phase.VERIFY_GROUND)) {
                value.m_128405_("Worked", town.worked);
                value.m_128405_("Wet", town.wet);
                value.m_128356_("Earthwork", town.earthwork);
                ListTag backups = new ListTag();
                for (Site site : town.backups) {
                    CompoundTag backup = new CompoundTag();
                    backup.m_128359_("Path", site.path); backup.m_128405_("X", site.x);
                    backup.m_128405_("Y", site.y); backup.m_128405_("Z", site.z);
                    backups.add(backup);
                }
                value.m_128365_("AlternativeSites", backups);
            }
            // Survey resume data is written only once at least one check has run and the task is
            // still in an early phase.
            if (town.surveyChecks > 0 && (town.phase == Phase.FIT || town.phase == Phase.SURVEY
                    || town.phase == Phase.VERIFY_GROUND)) {
                value.m_128356_("SurveyCandidate", town.surveyCandidate);
                value.m_128405_("NextSiteAttempt", town.nextSiteAttempt);
                value.m_128405_("SurveyChecks", town.surveyChecks);
            }
            // These arrays and the surface bounds are always written, even when empty or still at
            // their starting values.
            value.m_128385_("DistrictGrades", town.districtGrades);
            value.m_128385_("ExitHeights", town.exitHeights);
            value.m_128405_("MinSurface", town.minSurface); value.m_128405_("MaxSurface", town.maxSurface);
            value.m_128385_("SurfaceSamples", town.surfaceSamples.stream().mapToInt(Integer::intValue).toArray());
            list.add(value);
        }
        tag.m_128365_("Towns", list);
        tag.m_128405_("GenerationRuleVersion", GENERATION_RULE_VERSION);
        tag.m_128388_("AttemptedCandidates", attemptedCandidates.stream()
                .mapToLong(Long::longValue).toArray());
        tag.m_128388_("PendingCandidates", pendingCandidates.stream()
                .mapToLong(Long::longValue).toArray());
        return tag;
    }

    public static AwtWorldGenerationData load(CompoundTag tag) {
        AwtWorldGenerationData data = new AwtWorldGenerationData();
        for (Tag raw : tag.m_128437_("Towns", 10)) {
            CompoundTag value = (CompoundTag) raw;
            TownTask town = new TownTask(value.m_128461_("Path"), value.m_128461_("Name"),
                    value.m_128451_("X"), value.m_128451_("Y"), value.m_128451_("Z"));
            // An unknown or missing phase name restarts the task at SURVEY instead of aborting the
            // load.
            try { town.phase = Phase.valueOf(value.m_128461_("Phase")); }
            catch (IllegalArgumentException ignored) { town.phase = Phase.SURVEY; }
            town.progress = value.m_128451_("Progress");
            town.landscapedRoads = value.m_128471_("LandscapedRoads");
            town.connectEntrances = value.m_128471_("ConnectEntrances");
            town.districtLayout = value.m_128471_("DistrictLayout");
            town.householdYards = value.m_128471_("HouseholdYards");
            // Negative stored counts are clamped to 0.
            town.neighborhoodTemplateCount = Math.max(0, value.m_128451_("NeighborhoodTemplateCount"));
            town.landmarkRevision = Math.max(0, value.m_128451_("LandmarkRevision"));
            town.terracedDistricts = value.m_128471_("TerracedDistricts");
            town.naturalTerrainSurvey = value.m_128471_("NaturalTerrainSurvey");
            town.plannedGround = value.m_128471_("PlannedGround");
            town.relocateLots = value.m_128471_("RelocateLots");
            town.fitRoadExits = value.m_128471_("FitRoadExits");
            town.solidTownGround = value.m_128471_("SolidTownGround");
            town.flatInterior = value.m_128471_("FlatInterior");
            town.boundedTownGrade = value.m_128471_("BoundedTownGrade");
            town.approvedTimber = value.m_128469_("ApprovedTimber").m_6426_();
            town.gradedColumns = value.m_128451_("GradedColumns");
            if (town.gradedColumns > 0) {
                town.lowestGround = value.m_128451_("LowestGround");
                town.highestGround = value.m_128451_("HighestGround");
            }
            town.unchangedGround = BitSet.valueOf(value.m_128467_("UnchangedGround"));
            town.lotOffsets = value.m_128465_("LotOffsets");
            town.layoutSeed = value.m_128454_("LayoutSeed");
            town.spanned = BitSet.valueOf(value.m_128467_("Spanned"));
            town.fitMinX = value.m_128451_("FitMinX"); town.fitMinZ = value.m_128451_("FitMinZ");
            // Without FitTerrain, fitTerrain stays empty and fitCost stays Long.MAX_VALUE.
            if (value.m_128441_("FitTerrain")) {
                town.fitTerrain = value.m_128465_("FitTerrain");
                town.fitOffset = value.m_128451_("FitOffset");
                town.fitX = value.m_128451_("FitX"); town.fitZ = value.m_128451_("FitZ");
                town.fitCost = value.m_128441_("FitCost") ? value.m_128454_("FitCost")
                        : Long.MAX_VALUE;
            }
            // These are read whatever the phase, although m_7176_ writes them only in early
            // phases.
            town.worked = value.m_128451_("Worked"); town.wet = value.m_128451_("Wet");
            town.earthwork = value.m_128454_("Earthwork");
            for (Tag entry : value.m_128437_("AlternativeSites", 10)) {
                CompoundTag site = (CompoundTag) entry;
                town.backups.add(new Site(site.m_128461_("Path"), site.m_128451_("X"),
                        site.m_128451_("Y"), site.m_128451_("Z")));
            }
            town.surveyCandidate = value.m_128454_("SurveyCandidate");
            town.nextSiteAttempt = value.m_128451_("NextSiteAttempt");
            town.surveyChecks = value.m_128451_("SurveyChecks");
            town.districtGrades = value.m_128465_("DistrictGrades");
            int[] exits = value.m_128465_("ExitHeights");
            // Stored exit heights are kept only for landscaped roads with at most four entries;
            // six stored values, for example, leave exitHeights as an empty array.
            if (town.landscapedRoads && exits.length <= 4) { town.exitHeights = exits; }
            town.minSurface = value.m_128451_("MinSurface"); town.maxSurface = value.m_128451_("MaxSurface");
            for (int sample : value.m_128465_("SurfaceSamples")) town.surfaceSamples.add(sample);
            // A SURVEY task whose progress is past its sample count restarts its survey, e.g.
            // progress 5 with 3 samples goes back to progress 0, no samples and int-extreme
            // bounds.
            if (town.phase == Phase.SURVEY && town.progress > town.surfaceSamples.size()) {
                town.progress = 0; town.surfaceSamples.clear();
                town.minSurface = Integer.MAX_VALUE; town.maxSurface = Integer.MIN_VALUE;
            }
            // Any FAILED task still present in the data is dropped here as well.
            if (town.phase != Phase.FAILED) data.towns.add(town);
        }
        // Candidate sets from another rule version are discarded, so the queue refills from
        // scratch.
        if (tag.m_128451_("GenerationRuleVersion") == GENERATION_RULE_VERSION) {
            for (long candidate : tag.m_128467_("AttemptedCandidates")) {
                data.attemptedCandidates.add(candidate);
            }
            for (long candidate : tag.m_128467_("PendingCandidates")) {
                ChunkPos chunk = new ChunkPos(candidate);
                // Pending keys that are also attempted are dropped, so the two sets start out
                // disjoint.
                if (!data.wasCandidateAttempted(chunk.f_45578_, chunk.f_45579_)) {
                    data.pendingCandidates.add(candidate);
                }
            }
        }
        return data;
    }

    private static long candidateKey(int x, int z) {
        // x goes in the high 32 bits and z in the low 32 bits, with the mask stopping z's sign
        // bits from overwriting x, e.g. x=1, z=-1 gives 0x00000001FFFFFFFF.
        return ((long) x << 32) ^ (z & 0xffffffffL);
    }
}
