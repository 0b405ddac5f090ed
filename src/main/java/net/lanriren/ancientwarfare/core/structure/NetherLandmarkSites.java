/*
 * Picks and checks build sites in a nether level for three large layouts (port, valley city,
 * capital). candidate marks one region per seeded grid cell of regions. canSurveyFrom uses it to
 * tell whether a chunk is worth surveying and whether enough chunks around it are loaded. find
 * then scans heights at five sample columns and tries four facings at each. It returns up to three
 * sites, natural fits first, then repairable ones that carry road columns to build. The terrain
 * tests share a few helpers: grade and gradeAt check floor and headroom, open and passableCover
 * check for air-like blocks, supportY finds ground within a depth, and local maps template
 * coordinates through the rotation.
 */
package net.lanriren.ancientwarfare.core.structure;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.structures.NetherFossilStructure;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;

final class NetherLandmarkSites {
    private static final String FOLDER = "SamplePack1.12.2V72/normal/AWNationDemon/";
    /**
     * Block offsets added to the chunk's m_151390_ and m_151393_ coordinates: the chunk itself
     * plus four points 12 blocks away along each axis.
     */
    private static final int[][] SAMPLE_OFFSETS = {{0, 0}, {12, 0}, {-12, 0}, {0, 12}, {0, -12}};
    /**
     * Height tolerances that gradeAt tries in order, nearest first, so a floor is accepted within
     * two blocks up or down of the expected height.
     */
    private static final int[] GRADE_ADJUSTMENTS = {0, -1, 1, -2, 2};
    /**
     * Share of sampled columns that grade needs to pass; with 10 samples, 7 pass because 7*100 >=
     * 10*70.
     */
    private static final int DRY_COLUMNS_REQUIRED_PERCENT = 70;
    /**
     * Default depth that supportY searches below a column; dy runs from 0 to 12 inclusive, so 13
     * blocks are tested.
     */
    static final int REPAIR_DEPTH = 12;
    private static final int ROAD_LENGTH = 12;
    /**
     * Vertical offsets tried for the road landing, smallest first, down before up; approachRoad
     * skips any offset larger than the road length.
     */
    private static final int[] ROAD_RISES = {0, -1, 1, -2, 2, -3, 3, -4, 4, -5, 5, -6, 6};

    private NetherLandmarkSites() {
    }

    /**
     * Each layout ties a template path (folder, name and ".aws") to a region stride: only one
     * region in each stride-by-stride cell of regions can host it.
     */
    enum Layout {
        PORT(FOLDER + "DemonLavaSeaFreightPort", 4),
        VALLEY(FOLDER + "DemonWhiteboneCity", 6),
        CAPITAL(FOLDER + "DemonAshcrownCapital", 9);

        final String path;
        final int regionStride;

        Layout(String name, int stride) {
            this.path = name + ".aws";
            this.regionStride = stride;
        }
    }

    /**
     * Linear search by exact path; templates with any other path give null, and callers skip them.
     */
    static Layout layout(String path) {
        for (var layout : Layout.values()) {
            if (layout.path.equals(path)) return layout;
        }
        return null;
    }

    /**
     * Converts the chunk to region coordinates, then the region to a cell. Two draws from a random
     * source seeded by the world seed and the cell pick one region x and one region z inside the
     * cell, so every chunk in that cell agrees on the answer. Example: regionSize 4, chunk x -5
     * gives rx -2; stride 4 gives cell -1 and floorMod 2, which must equal the first draw.
     */
    static boolean candidate(Layout layout, long seed, ChunkPos chunk, int regionSize) {
        int rx = Math.floorDiv(chunk.f_45578_, regionSize), rz = Math.floorDiv(chunk.f_45579_, regionSize);
        long cx = Math.floorDiv(rx, layout.regionStride), cz = Math.floorDiv(rz, layout.regionStride);
        // Since + binds tighter than ^, the stride is added to the constant before the XOR, so
        // each layout gets its own draws for the same cell.
        var random = RandomSource.m_216335_(seed ^ cx * 341873128712L ^ cz * 132897987541L ^ 4931118805679L + layout.regionStride);
        return Math.floorMod(rx, layout.regionStride) == random.m_188503_(layout.regionStride)
                && Math.floorMod(rz, layout.regionStride) == random.m_188503_(layout.regionStride);
    }

    /**
     * min is the low corner of the rotated footprint; roads is empty for a natural site and lists
     * the columns to build for a repaired one.
     */
    record Site(BlockPos min, Direction facing, List<RoadColumn> roads) {
    }

    /**
     * surface is where the road block goes; supportY is the height of the ground found beneath it.
     */
    record RoadColumn(BlockPos surface, int supportY) {
    }

    /**
     * True only when this chunk is a candidate for a nether template that is still eligible and
     * every chunk within the needed radius is loaded.
     */
    static boolean canSurveyFrom(ServerLevel level, ChunkPos chunk) {
        int regionSize = AWCorePlatform.gameplayConfig().awsRegionChunks();
        int radius = 0;
        for (var template : AwsWorldGenTemplateRegistry.netherTemplates()) {
            var layout = layout(template.path());
            if (layout == null || !candidate(layout, level.m_7328_(), chunk, regionSize)) continue;
            if (template.unique() && AwsWorldGenerationData.get(level).entries().stream()
                    .anyMatch(e -> e.template().equals(template.path()))) continue;
            // spill is how far the footprint reaches from the anchor along x or z. (spill+23)/16
            // turns that into chunks with a margin; spill 100 needs 7 chunks. Since spill is at
            // least 0, any matched template makes the radius at least 1.
            int spill = Math.max(Math.max(template.offsetX(), template.sizeX() - 1 - template.offsetX()),
                    Math.max(template.offsetZ(), template.sizeZ() - 1 - template.offsetZ()));
            radius = Math.max(radius, (spill + 23) / 16);
        }
        // A radius of 0 means no template matched, so there is nothing to survey.
        if (radius == 0) return false;
        for (int z = chunk.f_45579_ - radius; z <= chunk.f_45579_ + radius; z++) {
            for (int x = chunk.f_45578_ - radius; x <= chunk.f_45578_ + radius; x++) {
                if (level.m_7726_().m_7131_(x, z) == null) return false;
            }
        }
        return true;
    }

    /**
     * Tries each loaded sample column from low to high anchors and each of four facings. Natural
     * fits are returned as soon as three are found; otherwise up to three repairable sites fill
     * the remaining places.
     */
    static List<Site> find(ServerLevel level, AwsWorldGenTemplateRegistry.Template template, Layout layout, ChunkPos chunk, Direction preferred) {
        var result = new ArrayList<Site>();
        var repairable = new ArrayList<Site>();
        // The anchor sits one block below the template origin, hence the -1. maxY keeps the whole
        // template height under the lower of the dimension ceiling (minimum height plus the
        // dimension type's f_63865_) and the level's maximum height.
        final int minY = level.m_141937_() + template.offsetY() - 1;
        int ceiling = level.m_141937_() + level.m_6042_().f_63865_();
        final int maxY = Math.min(ceiling, level.m_151558_()) - template.sizeY() + template.offsetY() - 1;
        for (var sample : SAMPLE_OFFSETS) {
            int x = chunk.m_151390_() + sample[0], z = chunk.m_151393_() + sample[1];
            // Skip columns whose chunk the chunk source does not return; reading them could not be
            // done without loading.
            if (level.m_7726_().m_7131_(x >> 4, z >> 4) == null) continue;
            for (int anchorY = minY; anchorY <= maxY; anchorY++) {
                var anchor = new BlockPos(x, anchorY, z);
                boolean ground = AwsWorldGenerator.netherFloor(level, anchor);
                // Only a PORT may use an anchor that is not nether floor, and only at the single
                // height tied to the level's m_5736_ value plus the offset, with support found
                // within REPAIR_DEPTH below it.
                if (!ground && (layout != Layout.PORT || anchorY != level.m_5736_() + template.offsetY() - 1
                        || supportY(level, anchor) == Integer.MIN_VALUE)) {
                    continue;
                }
                // The biome is checked at the template origin, one block above the anchor.
                if (!template.acceptsBiome(level.m_204166_(anchor.m_7494_()))) continue;
                // The entrance must be open already, or clear enough to lay a repaired road through it.
                boolean canFit = open(level, anchor.m_7494_(), 2);
                if (!canFit && !(roadClear(level, anchor.m_7494_()) && roadClear(level, anchor.m_6630_(2)))) continue;
                // Preferred facing first, then its two turns, then its opposite. Sites are kept in
                // discovery order, so this order decides which three survive.
                for (var facing : List.of(preferred, preferred.m_122427_(), preferred.m_122428_(), preferred.m_122424_())) {
                    var min = template.minFor(anchor.m_7494_(), facing);
                    var max = min.m_7918_(template.rotatedSizeX(facing) - 1, template.sizeY() - 1, template.rotatedSizeZ(facing) - 1);
                    if (!loadedFootprint(level, min, max)) continue;
                    // A natural site needs real ground, an open entrance and a natural approach
                    // leading outward, opposite the facing.
                    boolean naturalSite = ground && canFit && AwsWorldGenerator.netherApproach(level, anchor, facing.m_122424_(), true);
                    if (naturalSite && fits(level, layout, template, min, facing)) {
                        result.add(new Site(min, facing, List.of()));
                        if (result.size() == 3) return result;
                    } else if (repairable.size() < 3 && canRepair(level, layout, template, min, facing)) {
                        var roads = approachRoad(level, anchor, facing.m_122424_());
                        if (roads == null) continue;
                        if (layout == Layout.VALLEY) {
                            // The valley layout has a second gateway at template-local
                            // (97,19,106), and it also needs a road; if either road is missing the
                            // facing is dropped.
                            var second = approachRoad(level, local(template, min, facing, 97, 19, 106), facing.m_122424_());
                            if (second == null) continue;
                            roads.addAll(second);
                        }
                        // Drops near-duplicates: same facing and a low corner within distance 8 of
                        // one already kept.
                        if (repairable.stream().anyMatch(site -> site.facing == facing && site.min.m_123333_(min) < 8)) continue;
                        repairable.add(new Site(min, facing, List.copyOf(roads)));
                    }
                }
            }
        }
        // Natural sites come first, and repairable ones fill the remaining places up to three.
        result.addAll(repairable.subList(0, Math.min(3 - result.size(), repairable.size())));
        return result;
    }

    /**
     * Both footprint corners must be inside the world border. Every chunk touched by the footprint
     * plus a 3-block margin must be loaded and hold no structure start other than a nether fossil.
     */
    private static boolean loadedFootprint(ServerLevel level, BlockPos min, BlockPos max) {
        if (!level.m_6857_().m_61937_(min) || !level.m_6857_().m_61937_(max)) return false;
        for (int cz = min.m_123343_() - 3 >> 4; cz <= max.m_123343_() + 3 >> 4; cz++) {
            for (int cx = min.m_123341_() - 3 >> 4; cx <= max.m_123341_() + 3 >> 4; cx++) {
                var chunk = level.m_7726_().m_7131_(cx, cz);
                if (chunk == null || chunk.m_62769_().keySet().stream().anyMatch(structure -> !(structure instanceof NetherFossilStructure))) return false;
            }
        }
        return true;
    }

    /**
     * Layout-specific terrain tests in template-local coordinates. The capital also needs open
     * space at three fixed points.
     */
    private static boolean fits(ServerLevel level, Layout layout, AwsWorldGenTemplateRegistry.Template template, BlockPos min, Direction facing) {
        return switch (layout) {
            case PORT -> shoreline(level, template, min, facing);
            case VALLEY -> grade(level, template, min, facing, 12, 44, 12, 99, 19, 6)
                    && grade(level, template, min, facing, 85, 117, 12, 99, 19, 6)
                    && grade(level, template, min, facing, 57, 71, 12, 99, 3, 9)
                    && gradeAt(level, local(template, min, facing, 97, 19, 106), 2)
                    && AwsWorldGenerator.netherApproach(level, local(template, min, facing, 97, 19, 106), facing.m_122424_(), true);
            case CAPITAL -> grade(level, template, min, facing, 14, 162, 101, 143, 8, 7)
                    && grade(level, template, min, facing, 14, 162, 63, 89, 16, 7)
                    && grade(level, template, min, facing, 16, 160, 10, 45, 25, 9)
                    && open(level, local(template, min, facing, 60, 61, 12), 5)
                    && open(level, local(template, min, facing, 116, 61, 12), 5)
                    && open(level, local(template, min, facing, 88, 49, 18), 6);
        };
    }

    private static boolean shoreline(ServerLevel level, AwsWorldGenTemplateRegistry.Template template, BlockPos min, Direction facing) {
        return grade(level, template, min, facing, 17, 79, 42, 56, 15, 8)
                && lavaShore(level, template, min, facing);
    }

    /**
     * Samples a 5-by-9 grid (45 points) just below the deck. A point counts when it holds a source
     * of the tagged fluid with three passable blocks above it. At least 80% must count: 36 of 45.
     */
    private static boolean lavaShore(ServerLevel level, AwsWorldGenTemplateRegistry.Template template, BlockPos min, Direction facing) {
        int samples = 0, sea = 0;
        for (int z = 4; z <= 28; z += 6) {
            for (int x = 12; x <= 84; x += 9) {
                samples++;
                var water = local(template, min, facing, x, -1, z);
                var fluid = level.m_6425_(water);
                if (fluid.m_205070_(FluidTags.f_13132_) && fluid.m_76170_() && open(level, water.m_7494_(), 3)) sea++;
            }
        }
        return sea * 5 >= samples * 4;
    }

    private static boolean canRepair(ServerLevel level, Layout layout, AwsWorldGenTemplateRegistry.Template template, BlockPos min, Direction facing) {
        return switch (layout) {
            case PORT -> lavaShore(level, template, min, facing)
                    && repairableGrade(level, template, min, facing, 17, 79, 42, 56, 15);
            case VALLEY -> repairableGrade(level, template, min, facing, 12, 44, 12, 99, 19)
                    && repairableGrade(level, template, min, facing, 85, 117, 12, 99, 19)
                    && repairableGrade(level, template, min, facing, 57, 71, 12, 99, 3);
            case CAPITAL -> repairableGrade(level, template, min, facing, 14, 162, 101, 143, 8)
                    && repairableGrade(level, template, min, facing, 14, 162, 63, 89, 16)
                    && repairableGrade(level, template, min, facing, 16, 160, 10, 45, 25);
        };
    }

    /**
     * Coarser than grade: a 12-block grid in which at least half the points need support within
     * REPAIR_DEPTH. For x 12..44 and z 12..99 that is 3*8=24 points, so 12 are needed.
     */
    private static boolean repairableGrade(ServerLevel level, AwsWorldGenTemplateRegistry.Template template,
                                           BlockPos min, Direction facing, int minX, int maxX, int minZ, int maxZ, int floorY) {
        int total = 0, supported = 0;
        for (int z = minZ; z <= maxZ; z += 12) {
            for (int x = minX; x <= maxX; x += 12) {
                total++;
                if (supportY(level, local(template, min, facing, x, floorY, z)) != Integer.MIN_VALUE) supported++;
            }
        }
        return supported * 2 >= total;
    }

    static int supportY(ServerLevel level, BlockPos above) {
        return supportY(level, above, REPAIR_DEPTH);
    }

    /**
     * Walks down from above, stopping below the level minimum or at the first block that is not
     * passable cover. Returns the height of the first nether floor or Blocks.f_50752_ found, or
     * Integer.MIN_VALUE when there is none.
     */
    static int supportY(ServerLevel level, BlockPos above, int excavationLimit) {
        for (int dy = 0; dy <= excavationLimit; dy++) {
            var support = above.m_6625_(dy);
            if (support.m_123342_() < level.m_141937_()) break;
            var state = level.m_8055_(support);
            if (AwsWorldGenerator.netherFloor(level, support)) return support.m_123342_();
            if (state.m_60713_(Blocks.f_50752_)) return support.m_123342_();
            if (!passableCover(state)) break;
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Tries road lengths from 3 to 12 and each allowed rise. The landing must be floor with two
     * open blocks above and a natural approach outward. Each step in between is raised by
     * round(rise*step/length); rise -3 over length 4 gives -1, -1, -2. Returns the first path that
     * is complete over all length-1 columns, or null. The list is mutable, so find can append the
     * valley's second road to it.
     */
    private static List<RoadColumn> approachRoad(ServerLevel level, BlockPos gateway, Direction outward) {
        for (int length = 3; length <= ROAD_LENGTH; length++) {
            for (int rise : ROAD_RISES) {
                if (Math.abs(rise) > length) continue;
                var landing = gateway.m_5484_(outward, length).m_6630_(rise);
                if (!AwsWorldGenerator.netherFloor(level, landing) || !open(level, landing.m_7494_(), 2)
                        || !AwsWorldGenerator.netherApproach(level, landing, outward, true)) continue;
                var result = new ArrayList<RoadColumn>();
                for (int step = 1; step < length; step++) {
                    var pos = gateway.m_5484_(outward, step).m_6630_(Math.round((float) rise * step / length));
                    int support = supportY(level, pos);
                    if (support == Integer.MIN_VALUE || !roadClear(level, pos.m_7494_()) || !roadClear(level, pos.m_6630_(2))
                            || !clearable(level.m_8055_(pos))) break;
                    result.add(new RoadColumn(pos, support));
                }
                // A break above leaves the list short, so only a road that is complete over all
                // its columns is returned.
                if (result.size() == length - 1) return result;
            }
        }
        return null;
    }

    /**
     * The block must be clearable, and the block above it and its four horizontal neighbours must
     * hold no fluid, so digging it out lets no fluid flow in.
     */
    static boolean roadClear(ServerLevel level, BlockPos pos) {
        if (!clearable(level.m_8055_(pos)) || !level.m_6425_(pos.m_7494_()).m_76178_()) return false;
        for (var direction : Direction.Plane.HORIZONTAL) {
            if (!level.m_6425_(pos.m_121945_(direction)).m_76178_()) return false;
        }
        return true;
    }

    /**
     * Samples an 8-block grid over template-local x/z at floorY; the region passes when
     * DRY_COLUMNS_REQUIRED_PERCENT of the points have floor and headroom. For x 12..44 and z
     * 12..99, 55 points need 39.
     */
    private static boolean grade(ServerLevel level, AwsWorldGenTemplateRegistry.Template template, BlockPos min, Direction facing,
                                 int minX, int maxX, int minZ, int maxZ, int floorY, int headroom) {
        int total = 0, dry = 0;
        for (int z = minZ; z <= maxZ; z += 8) {
            for (int x = minX; x <= maxX; x += 8) {
                total++;
                var floor = local(template, min, facing, x, floorY, z);
                if (gradeAt(level, floor, headroom)) dry++;
            }
        }
        return dry * 100 >= total * DRY_COLUMNS_REQUIRED_PERCENT;
    }

    /**
     * Accepts the first adjustment with nether floor and the given number of passable blocks above
     * it.
     */
    private static boolean gradeAt(ServerLevel level, BlockPos floor, int headroom) {
        for (int dy : GRADE_ADJUSTMENTS) {
            var step = floor.m_6630_(dy);
            if (AwsWorldGenerator.netherFloor(level, step) && open(level, step.m_7494_(), headroom)) return true;
        }
        return false;
    }

    private static boolean open(ServerLevel level, BlockPos pos, int height) {
        for (int h = 0; h < height; h++) if (!passableCover(level.m_8055_(pos.m_6630_(h)))) return false;
        return true;
    }

    /**
     * Air or one of the listed blocks; open and supportY treat these as empty space.
     */
    static boolean passableCover(BlockState state) {
        return state.m_60795_() || state.m_60713_(Blocks.f_50700_) || state.m_60713_(Blocks.f_50691_)
                || state.m_60713_(Blocks.f_50654_) || state.m_60713_(Blocks.f_50693_) || state.m_60713_(Blocks.f_50694_)
                || state.m_60713_(Blocks.f_50072_) || state.m_60713_(Blocks.f_50073_) || state.m_60713_(Blocks.f_50702_)
                || state.m_60713_(Blocks.f_50703_) || state.m_60713_(Blocks.f_50704_) || state.m_60713_(Blocks.f_50653_);
    }

    /**
     * Blocks with a block entity or any fluid are never clearable.
     */
    static boolean clearable(BlockState state) {
        return !state.m_155947_() && state.m_60819_().m_76178_()
                && (passableCover(state) || isFire(state) || AwsTemplatePlacer.isBasicNaturalTerrain(state));
    }

    static boolean isFire(BlockState state) {
        return state.m_60713_(Blocks.f_50083_) || state.m_60713_(Blocks.f_50084_);
    }

    /**
     * Rotates the template-local point within the template's x/z size for this facing, then shifts
     * it by min.
     */
    static BlockPos local(AwsWorldGenTemplateRegistry.Template template, BlockPos min, Direction facing, int x, int y, int z) {
        return TownEntrances.rotate(new BlockPos(x, y, z), facing, template.sizeX(), template.sizeZ()).m_121955_(min);
    }

}
