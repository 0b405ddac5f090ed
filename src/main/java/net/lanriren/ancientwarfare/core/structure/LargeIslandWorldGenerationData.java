/*
 * Keeps at most one in-progress large island generation task per level as saved data, so a
 * multi-step build can resume after the world reloads. get fetches or creates the instance from
 * the level's data storage, and setActive replaces the task and marks the data dirty. Editing a
 * Task's fields in place does not mark anything dirty by itself. On save the whole Task is
 * flattened into one Active compound. On load each field is read back, counters are clamped to
 * their ranges, and inconsistent terrain or phase state resets the matching cursors.
 */
package net.lanriren.ancientwarfare.core.structure;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class LargeIslandWorldGenerationData extends SavedData {

    /**
     * Key under which the level's data storage keeps this data; under a different key the existing
     * saved task would not be found.
     */
    private static final String DATA_NAME = "ancientwarfare_large_island_worldgen";
    /**
     * Null when no generation is running; save then writes nothing and load leaves it null.
     */
    private Task active;

    public static LargeIslandWorldGenerationData get(ServerLevel level) {
        // Returns the instance stored under DATA_NAME, using load for saved data and the
        // no-argument constructor when none exists yet.
        return level.m_8895_().m_164861_(LargeIslandWorldGenerationData::load,
                LargeIslandWorldGenerationData::new, DATA_NAME);
    }

    public Task active() {
        return active;
    }

    public void setActive(Task active) {
        this.active = active;
        // Marking dirty is what gets the new task written at the next save.
        m_77762_();
    }

    /**
     * Writes the task under an Active compound; with no task the tag comes back unchanged, which
     * load reads as no task.
     */
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        if (active != null) {
            CompoundTag value = new CompoundTag();
            value.m_128359_("Path", active.path);
            value.m_128359_("Name", active.name);
            value.m_128405_("MinX", active.minX);
            value.m_128405_("MinY", active.minY);
            value.m_128405_("MinZ", active.minZ);
            value.m_128405_("Facing", active.facing);
            value.m_128359_("Phase", active.phase.name());
            value.m_128405_("Progress", active.progress);
            value.m_128405_("Layer", active.layer);
            value.m_128405_("CellCursor", active.cellCursor);
            value.m_128405_("EntityCursor", active.entityCursor);
            value.m_128405_("LegacyConfiguredChunks", active.legacyConfiguredChunks);
            value.m_128405_("PlanSizeX", active.planSizeX);
            value.m_128405_("PlanSizeY", active.planSizeY);
            value.m_128405_("PlanSizeZ", active.planSizeZ);
            value.m_128359_("LastError", active.lastError);
            value.m_128379_("LayeredBuild", active.layeredBuild);
            value.m_128379_("ModernSurvey", active.modernSurvey);
            value.m_128379_("TerrainEnabled", active.terrainEnabled);
            value.m_128365_("TerrainPlan", active.terrainPlan);
            value.m_128388_("NetherRoad", active.netherRoad);
            value.m_128365_("AlternateSites", active.alternateSites);
            value.m_128388_("LavaPlugs", active.lavaPlugs);
            value.m_128405_("LavaPlugCursor", active.lavaPlugCursor);
            value.m_128405_("TerrainColumn", active.terrainColumn);
            value.m_128405_("TerrainY", active.terrainY);
            value.m_128405_("TerrainStage", active.terrainStage);
            value.m_128356_("SurveySamples", active.surveySamples);
            value.m_128356_("SurveyWaterSamples", active.surveyWaterSamples);
            value.m_128356_("SurveyDepthSamples", active.surveyDepthSamples);
            value.m_128405_("RetryAttempt", active.retryAttempt);
            value.m_128405_("AnchorX", active.anchorX);
            value.m_128405_("AnchorY", active.anchorY);
            value.m_128405_("AnchorZ", active.anchorZ);
            value.m_128356_("RetrySeed", active.retrySeed);
            CompoundTag rejected = new CompoundTag();
            // Only the first three rejected templates are written, matching the cap of three that
            // load applies to Count.
            int rejectionCount = Math.min(3, active.rejectedTemplates.size());
            rejected.m_128405_("Count", rejectionCount);
            for (int index = 0; index < rejectionCount; ++index) {
                rejected.m_128359_("Template" + index, active.rejectedTemplates.get(index));
            }
            value.m_128365_("RejectedTemplates", rejected);
            tag.m_128365_("Active", value);
        }
        return tag;
    }

    private static LargeIslandWorldGenerationData load(CompoundTag tag) {
        LargeIslandWorldGenerationData data = new LargeIslandWorldGenerationData();
        if (tag.m_128441_("Active")) {
            CompoundTag value = tag.m_128469_("Active");
            // Missing integer keys read as 0, strings as empty and compounds as empty, so a
            // partial tag still builds a Task; the counters below are then clamped at zero.
            data.active = new Task(
                    value.m_128461_("Path"),
                    value.m_128461_("Name"),
                    value.m_128451_("MinX"),
                    value.m_128451_("MinY"),
                    value.m_128451_("MinZ"),
                    value.m_128451_("Facing")
            );
            boolean invalidPhase = false;
            try {
                // An unknown or empty phase name throws here; the fallback is SURVEY, with the
                // survey flag and cursors reset further down.
                data.active.phase = Phase.valueOf(value.m_128461_("Phase"));
            } catch (IllegalArgumentException ignored) {
                data.active.phase = Phase.SURVEY;
                invalidPhase = true;
            }
            data.active.progress = Math.max(0, value.m_128451_("Progress"));
            data.active.layer = Math.max(0, value.m_128451_("Layer"));
            data.active.cellCursor = Math.max(0, value.m_128451_("CellCursor"));
            data.active.entityCursor = Math.max(0, value.m_128451_("EntityCursor"));
            data.active.legacyConfiguredChunks = Math.max(0, value.m_128451_("LegacyConfiguredChunks"));
            data.active.planSizeX = Math.max(0, value.m_128451_("PlanSizeX"));
            data.active.planSizeY = Math.max(0, value.m_128451_("PlanSizeY"));
            data.active.planSizeZ = Math.max(0, value.m_128451_("PlanSizeZ"));
            data.active.lastError = value.m_128461_("LastError");
            // An absent flag loads as false rather than the Task default of true.
            data.active.layeredBuild = value.m_128441_("LayeredBuild") && value.m_128471_("LayeredBuild");
            data.active.modernSurvey = value.m_128441_("ModernSurvey") && value.m_128471_("ModernSurvey");
            data.active.terrainEnabled = value.m_128471_("TerrainEnabled");
            data.active.terrainPlan = value.m_128469_("TerrainPlan");
            data.active.netherRoad = value.m_128467_("NetherRoad");
            // 10 is the compound tag type id
            data.active.alternateSites = value.m_128437_(
                    value.m_128441_("AlternateSites") ? "AlternateSites" : "NetherAlternates",
                    10);
            data.active.lavaPlugs = value.m_128467_("LavaPlugs");
            // The cursor stays within 0..lavaPlugs.length: with 5 plugs a saved 9 becomes 5, and
            // with no plugs it is always 0.
            data.active.lavaPlugCursor = Math.max(0, Math.min(
                    data.active.lavaPlugs.length, value.m_128451_("LavaPlugCursor")));
            data.active.terrainColumn = Math.max(0, value.m_128451_("TerrainColumn"));
            // Integer.MIN_VALUE marks an unset terrain height, matching the Task default, because
            // 0 is a valid Y.
            data.active.terrainY = value.m_128441_("TerrainY")
                    ? value.m_128451_("TerrainY")
                    : Integer.MIN_VALUE;
            // Only stages 0 and 1 are kept; any other saved value is clamped into that range.
            data.active.terrainStage = Math.max(0, Math.min(1, value.m_128451_("TerrainStage")));
            // A terrain plan not flagged Ready, including a missing one, is discarded together
            // with its column, height and stage cursors, so terrain work starts over.
            if (!data.active.terrainPlan.m_128471_("Ready")) {
                data.active.terrainPlan = new CompoundTag();
                data.active.terrainColumn = 0;
                data.active.terrainY = Integer.MIN_VALUE;
                data.active.terrainStage = 0;
            }
            if (invalidPhase) {
                // Unknown saved phase: discard the old survey and restart the cursors.
                data.active.modernSurvey = false;
                data.active.progress = 0;
                data.active.layer = 0;
                data.active.cellCursor = 0;
                data.active.entityCursor = 0;
            }
            data.active.surveySamples = Math.max(0, value.m_128454_("SurveySamples"));
            data.active.surveyWaterSamples = Math.max(0, value.m_128454_("SurveyWaterSamples"));
            data.active.surveyDepthSamples = Math.max(0, value.m_128454_("SurveyDepthSamples"));
            // The retry count is capped at 3: a saved 7 loads as 3 and a negative value as 0.
            data.active.retryAttempt = Math.max(0, Math.min(3, value.m_128451_("RetryAttempt")));
            // Anchors missing from the tag fall back to the minimum corner, the same value the
            // constructor sets.
            data.active.anchorX = value.m_128441_("AnchorX") ? value.m_128451_("AnchorX") : data.active.minX;
            data.active.anchorY = value.m_128441_("AnchorY") ? value.m_128451_("AnchorY") : data.active.minY;
            data.active.anchorZ = value.m_128441_("AnchorZ") ? value.m_128451_("AnchorZ") : data.active.minZ;
            data.active.retrySeed = value.m_128454_("RetrySeed");
            CompoundTag rejected = value.m_128469_("RejectedTemplates");
            // At most three entries are read, and empty paths and repeats are skipped, so Count 3
            // with two identical paths and one empty path yields one entry.
            int rejectionCount = Math.max(0, Math.min(3, rejected.m_128451_("Count")));
            for (int index = 0; index < rejectionCount; ++index) {
                String path = rejected.m_128461_("Template" + index);
                if (!path.isEmpty() && !data.active.rejectedTemplates.contains(path)) {
                    data.active.rejectedTemplates.add(path);
                }
            }
        }
        return data;
    }

    /**
     * Phases are saved by name, so reordering constants keeps old saves valid, but renaming one
     * makes load treat it as invalid.
     */
    public enum Phase {
        SURVEY,
        PREPARE,
        VALIDATE,
        TERRAIN_VALIDATE,
        CLEANUP,
        TERRAIN_BUILD,
        BUILD,
        CONNECT,
        CONFIGURE,
        FINAL_CONNECT,
        ENTITIES,
        CLEAR_SITE
    }

    /**
     * Progress record of one build. Path, name, minimum corner and facing are fixed at
     * construction. Everything else is public mutable state that save and load copy field by
     * field, so a new field must be added to both methods to survive a reload.
     */
    public static final class Task {

        public final String path;
        public final String name;
        public final int minX;
        public final int minY;
        public final int minZ;
        public final int facing;
        public Phase phase = Phase.SURVEY;
        public int progress;
        public int layer;
        public int cellCursor;
        public int entityCursor;
        public int legacyConfiguredChunks;
        public int planSizeX;
        public int planSizeY;
        public int planSizeZ;
        public String lastError = "";
        public boolean layeredBuild = true;
        public boolean modernSurvey = true;
        public boolean terrainEnabled = true;
        public CompoundTag terrainPlan = new CompoundTag();
        public long[] netherRoad = new long[0];
        public ListTag alternateSites = new ListTag();
        public long[] lavaPlugs = new long[0];
        public int lavaPlugCursor;
        public int terrainColumn;
        public int terrainY = Integer.MIN_VALUE;
        public int terrainStage;
        public long surveySamples;
        public long surveyWaterSamples;
        public long surveyDepthSamples;
        public int retryAttempt;
        public int anchorX;
        public int anchorY;
        public int anchorZ;
        public long retrySeed;
        /**
         * The list is final and filled in place; save writes only its first three entries.
         */
        public final List<String> rejectedTemplates = new ArrayList<>();

        public Task(String path, String name, int minX, int minY, int minZ, int facing) {
            this.path = path;
            this.name = name;
            this.minX = minX;
            this.minY = minY;
            this.minZ = minZ;
            this.facing = facing;
            // The anchor starts at the minimum corner; load overwrites it when AnchorX, AnchorY or
            // AnchorZ were saved.
            anchorX = minX;
            anchorY = minY;
            anchorZ = minZ;
        }
    }
}
