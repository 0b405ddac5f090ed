package net.lanriren.ancientwarfare.core.structure;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Finds the openings of a template (doors, fence gates and listed plaza
 * thresholds) from which a straight walk leads out of the template, and
 * checks and finishes the walk from such an opening to the road once placed.
 */
final class TownEntrances {
    /**
     * Static helpers only; no instances.
     */
    private TownEntrances() {}

    /** The longest straight walk searched from an opening to the template edge. */
    static final int MAX_LENGTH = 16;

    /**
     * feet is the opening's feet position in template coordinates, and outsideFeet is the outside
     * position that the straight walk from it reaches.
     */
    record Entry(BlockPos feet, Direction outward, Kind kind, BlockPos outsideFeet) {}

    /**
     * length is the number of outward steps walked from the opening. It must be at least 1,
     * because finish takes its last support as the road.
     */
    record Approach(BlockPos feet, Direction outward, int length, Kind kind) {
        BlockPos at(int distance) { return feet.m_5484_(outward, distance); }
    }

    enum Kind {
        /** The lower half of a door. */
        DOOR,
        /** A fence gate. */
        GATE,
        /** An open threshold without door or gate. */
        PLAZA
    }

    /**
     * floor returns the first offset that fits, so level ground wins over a step down. A step up
     * is tried last, and only for stairs and slabs.
     */
    private static final int[] FLOOR_OFFSETS = {0, -1, 1};
    /**
     * Keyed by path alone. A later call with the same path gets the first result, whatever name,
     * width, depth or grade it passes.
     */
    private static final Map<String, List<Entry>> CACHE = new ConcurrentHashMap<>();
    /**
     * Looked up by template name, not path, with feet positions in unrotated template coordinates.
     * Names not listed here get no plaza opening.
     */
    private static final Map<String, BlockPos> OPEN_ENTRANCES = Map.ofEntries(
            Map.entry("NorskaTownGenMarketPlace", new BlockPos(8, 5, 13)),
            Map.entry("SarkonidTownGenMarketSquare", new BlockPos(11, 5, 20)),
            Map.entry("SarkonidTownGenInn", new BlockPos(14, 5, 28)),
            Map.entry("ElfGreenboughCouncilHall", new BlockPos(18, 4, 24)),
            Map.entry("ElfGreenboughCouncilHallClerestory", new BlockPos(18, 4, 24)),
            Map.entry("ElfAmberboughMarket", new BlockPos(19, 3, 30)),
            Map.entry("ElfAmberboughMarketTradingCourt", new BlockPos(19, 3, 30)),
            Map.entry("ElfMosslanternInn", new BlockPos(14, 3, 21)),
            Map.entry("ElfMosslanternInnGuestCourt", new BlockPos(14, 3, 21)),
            Map.entry("ElfEmberleafSmithy", new BlockPos(14, 3, 20)),
            Map.entry("ElfEmberleafSmithySplitRoof", new BlockPos(14, 3, 20)),
            Map.entry("ElfBirchgladeRange", new BlockPos(9, 3, 30)),
            Map.entry("ElfBirchgladeRangeTrainingGallery", new BlockPos(9, 3, 30)),
            Map.entry("ElfCanopyArchive", new BlockPos(20, 3, 40)),
            Map.entry("ElfTerracedReservoir", new BlockPos(19, 3, 42)),
            Map.entry("ElfMossstepRowhouses", new BlockPos(9, 3, 34)),
            Map.entry("ElfHazeltimberGranary", new BlockPos(22, 3, 34)),
            Map.entry("ElfWillowbendDyeworks", new BlockPos(13, 3, 40)),
            Map.entry("ElfOrchardPresshouse", new BlockPos(19, 3, 44)),
            Map.entry("ElfSilvercreekFerryDock", new BlockPos(32, 3, 38)),
            Map.entry("ElfMoonspringBaths", new BlockPos(21, 3, 40)),
            Map.entry("ElfStonepathRelay", new BlockPos(21, 3, 42)),
            Map.entry("ElfVinerootPatrolHall", new BlockPos(19, 3, 44)),
            Map.entry("ElfSilverarcObservatoryRing", new BlockPos(24, 3, 42)),
            Map.entry("ElfRootmemoryMemorialRootCourt", new BlockPos(22, 3, 46)),
            Map.entry("ElfFernshadePavilion", new BlockPos(3, 3, 6)),
            Map.entry("ElfDewcupGarden", new BlockPos(3, 3, 5)),
            Map.entry("ElfBirchwoodShed", new BlockPos(2, 3, 6)));

    /**
     * The openings of the stored template, in the template's own coordinates,
     * each with the outside position its straight walk reaches.  Doors and
     * gates are tried in both directions of their facing; a listed plaza
     * opening only southward.  Results are cached per template path.
     */
    static List<Entry> entries(String path, String name, int width, int depth, int grade) {
        // The mapping function must not update CACHE itself; ConcurrentHashMap does not allow a
        // nested update of the same map.
        return CACHE.computeIfAbsent(path, unused -> {
        // Reads the template with the fixed NORTH facing, so every position found here is in the
        // template's own frame. rotate maps it to the placed facing.
        Function<BlockPos, BlockState> state = p ->
                AwsTemplatePlacer.terrainStateAt(path, BlockPos.f_121853_, Direction.NORTH, p);
        List<Entry> result = new ArrayList<>();
        // Only feet levels from one below to two above the grade are scanned, clamped at 0. For
        // example, grade 3 scans y 2 to 5, and grade 0 scans y 0 to 2.
        for (int y = Math.max(0, grade - 1); y <= grade + 2; y++) {
            for (int z = 0; z < depth; z++) {
                for (int x = 0; x < width; x++) {
                    BlockPos feet = new BlockPos(x, y, z);
                    BlockState block = state.apply(feet);
                    boolean gate = block.m_60734_() instanceof FenceGateBlock;
                    // Only the lower half of a door counts, so each door is found once.
                    if (!(gate || DoorBlock.m_52817_(block)
                            && block.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.LOWER)) continue;
                    // The facing does not tell inside from outside, so both ways are tried. An
                    // opening walkable both ways yields two entries.
                    Direction normal = block.m_61143_(HorizontalDirectionalBlock.f_54117_);
                    for (Direction out : List.of(normal, normal.m_122424_())) {
                        BlockPos outside = exteriorPassage(state, feet, out, width, depth, grade);
                        if (outside != null) {
                            result.add(new Entry(feet, out, gate ? Kind.GATE : Kind.DOOR, outside));
                        }
                    }
                }
            }
        }
        BlockPos plaza = OPEN_ENTRANCES.get(name);
        // The plaza threshold needs room for feet (a low carpet or layer is allowed) and a fully
        // free head position.
        if (plaza != null && passable(state.apply(plaza), true)
                && passable(state.apply(plaza.m_7494_()), false)) {
            BlockPos outside = exteriorPassage(state, plaza, Direction.SOUTH, width, depth, grade);
            if (outside != null) {
                result.add(new Entry(plaza, Direction.SOUTH, Kind.PLAZA, outside));
            }
        }
        // The cached list is shared by all callers, so it is made unmodifiable.
        return List.copyOf(result);
        });
    }

    /**
     * Treats the given anchor as an open threshold facing south: it must stand
     * on walkable ground and have a walkable passage out of the template.
     */
    static Entry anchorEntrance(String path, BlockPos anchor, int width, int depth) {
        Function<BlockPos, BlockState> state = p ->
                AwsTemplatePlacer.terrainStateAt(path, BlockPos.f_121853_, Direction.NORTH, p);
        // The anchor's own height serves as the grade, so the walk must end within one block of
        // the anchor.
        if (floor(state, anchor, anchor.m_123342_()) == null) return null;
        BlockPos outside = exteriorPassage(state, anchor, Direction.SOUTH, width, depth, anchor.m_123342_());
        return outside == null ? null : new Entry(anchor, Direction.SOUTH, Kind.PLAZA, outside);
    }

    // Walkable ground just inside the opening, then walkable ground outward up
    // to the template edge, ending within one block of the grade.
    private static BlockPos exteriorPassage(Function<BlockPos, BlockState> state, BlockPos feet,
                                            Direction out, int width, int depth, int grade) {
        int y = feet.m_123342_();
        // The column just inside the opening must also be walkable. Otherwise the opening cannot
        // be reached from within.
        if (floor(state, feet.m_121945_(out.m_122424_()), y) == null) return null;
        for (int i = 1; i <= MAX_LENGTH; i++) {
            BlockPos p = feet.m_5484_(out, i);
            // Only x and z bound the template. The first step past an edge ends the walk.
            if (p.m_123341_() < 0 || p.m_123341_() >= width || p.m_123343_() < 0 || p.m_123343_() >= depth) {
                // For example, with grade 3 the walk may finish at feet height 2, 3 or 4; a walk
                // that climbed to 5 is rejected.
                return Math.abs(y - grade) <= 1 ? p.m_175288_(y) : null;
            }
            BlockPos ground = floor(state, p, y);
            if (ground == null) return null;
            // floor only tries supports one lower, level or one higher, so each step changes the
            // feet height by at most one block.
            y = ground.m_123342_() + 1;
        }
        // The edge was not reached within MAX_LENGTH steps.
        return null;
    }

    // The support block under feet level in this column, tried at the same
    // level, one lower, and one higher for stairs and slabs.  It must hold no
    // block entity or fluid, be a stair, slab, the one listed ground block or
    // sturdy on top, and leave room for feet and head above it.
    static BlockPos floor(Function<BlockPos, BlockState> state, BlockPos column, int feetY) {
        for (int dy : FLOOR_OFFSETS) {
            BlockPos support = new BlockPos(column.m_123341_(), feetY - 1 + dy, column.m_123343_());
            BlockState base = state.apply(support);
            // Supports holding a block entity or a fluid are never used.
            if (base.m_155947_() || !base.m_60819_().m_76178_()) continue;
            boolean step = base.m_60734_() instanceof StairBlock || base.m_60734_() instanceof SlabBlock;
            if (dy > 0 && !step) continue;
            // The sturdy test uses an empty getter, so it judges the state alone and not its
            // neighbours.
            if (!step && !base.m_60713_(Blocks.f_152481_)
                    && !base.m_60783_(EmptyBlockGetter.INSTANCE, support, Direction.UP)) continue;
            // Feet level may hold a low carpet or layer; head level must be fully free.
            if (!passable(state.apply(support.m_7494_()), true)
                    || !passable(state.apply(support.m_6630_(2)), false)) continue;
            return support;
        }
        return null;
    }

    // Free of fluid and block entities and without collision; at feet level a
    // low carpet or layer block is also allowed.
    static boolean passable(BlockState state, boolean feet) {
        if (!state.m_60819_().m_76178_() || state.m_155947_()) return false;
        // The shape is taken in an empty getter at the origin, so it depends only on the state.
        VoxelShape collision = state.m_60812_(EmptyBlockGetter.INSTANCE, BlockPos.f_121853_);
        // && binds tighter than ||. The half-block height cap therefore applies to both carpet and
        // the layer block, and only at feet level.
        return collision.m_83281_() || feet && (state.m_60734_() instanceof CarpetBlock
                || state.m_60713_(Blocks.f_50125_))
                && collision.m_83297_(Direction.Axis.Y) <= 0.5;
    }

    /**
     * Maps an unrotated template position to the placed facing. With width 5 and depth 3, (1, y,
     * 0) becomes (3, y, 2) for SOUTH and (2, y, 1) for EAST. EAST and WEST swap the x and z
     * extents. A facing of NORTH, UP or DOWN leaves the position unchanged.
     */
    static BlockPos rotate(BlockPos p, Direction facing, int width, int depth) {
        return switch (facing) {
            case EAST -> new BlockPos(depth - 1 - p.m_123343_(), p.m_123342_(), p.m_123341_());
            case SOUTH -> new BlockPos(width - 1 - p.m_123341_(), p.m_123342_(), depth - 1 - p.m_123343_());
            case WEST -> new BlockPos(p.m_123343_(), p.m_123342_(), width - 1 - p.m_123341_());
            default -> p;
        };
    }

    /**
     * Turns an outward direction by the same facing as the position overload. NORTH, UP and DOWN
     * leave it unchanged.
     */
    static Direction rotate(Direction out, Direction facing) {
        return switch (facing) {
            case EAST -> out.m_122427_();
            case SOUTH -> out.m_122424_();
            case WEST -> out.m_122428_();
            default -> out;
        };
    }

    // Checks the placed opening: a door needs its matching lower/upper pair,
    // a gate free head room, a plaza free feet and head room; in every case
    // there must be walkable ground just inside.
    static boolean openingUsable(Level level, BlockPos threshold, Direction outward, Kind kind) {
        BlockState opening = level.m_8055_(threshold);
        if (kind == Kind.DOOR) {
            if (!DoorBlock.m_52817_(opening)) return false;
            BlockState upper = level.m_8055_(threshold.m_7494_());
            // The block above must be the same door block as its upper half, so a broken or
            // replaced door fails.
            if (opening.m_61143_(DoorBlock.f_52730_) != DoubleBlockHalf.LOWER
                    || !upper.m_60713_(opening.m_60734_())
                    || upper.m_61143_(DoorBlock.f_52730_) != DoubleBlockHalf.UPPER) return false;
        } else if (kind == Kind.GATE) {
            if (!(opening.m_60734_() instanceof FenceGateBlock)
                    || !passable(level.m_8055_(threshold.m_7494_()), false)) return false;
        } else if (!passable(opening, true)
                || !passable(level.m_8055_(threshold.m_7494_()), false)) {
            return false;
        }
        return floor(level::m_8055_, threshold.m_121945_(outward.m_122424_()),
                threshold.m_123342_()) != null;
    }

    /**
     * Checks the opening and walks the approach; the walk must be unbroken and
     * end on road paving or a terrace step.  Loose ground blocks along the way
     * are paved over, or get a stair on top where the walk climbs one block
     * toward the door.  Returns false when the approach is unusable.
     */
    static boolean finish(Level level, Approach access, List<Block> palette,
                          boolean terraced, int lowestGrade, boolean flatInterior) {
        BlockPos threshold = access.feet();
        if (!openingUsable(level, threshold, access.outward(), access.kind())) return false;
        List<BlockPos> walk = new ArrayList<>();
        int y = threshold.m_123342_();
        // Repeats the template walk in the world for the planned length. Any step without a floor
        // rejects the whole approach.
        for (int i = 1; i <= access.length(); i++) {
            BlockPos support = floor(level::m_8055_, access.at(i), y);
            if (support == null) return false;
            walk.add(support);
            y = support.m_123342_() + 1;
        }
        // The last support is the road end. An empty walk would throw here.
        BlockPos road = walk.get(walk.size() - 1);
        boolean atRoad = TownRoads.isPaving(palette, level.m_8055_(road).m_60734_(),
                road.m_123342_(), lowestGrade);
        // Accepted only on a terraced town, as a terrace step standing on its base block.
        boolean atRoadStep = terraced && level.m_8055_(road).m_60713_(TownRoads.terraceStep())
                && level.m_8055_(road.m_7495_()).m_60713_(TownRoads.terraceStepBase());
        if (!atRoad && !atRoadStep) return false;
        // The final support (the road itself) is left untouched.
        for (int i = 0; i < walk.size() - 1; i++) {
            BlockPos p = walk.get(i);
            BlockState existing = level.m_8055_(p);
            // Only these loose ground blocks are changed; any other support stays as placed.
            if (existing.m_60713_(Blocks.f_50493_)
                    || existing.m_60713_(Blocks.f_50440_)
                    || existing.m_60713_(Blocks.f_49992_)
                    || existing.m_60713_(Blocks.f_49993_)
                    || existing.m_60713_(Blocks.f_50546_)) {
                // The first step is compared with the block under the threshold.
                BlockPos inward = i == 0 ? threshold.m_7495_() : walk.get(i - 1);
                // A stair goes on top only where the inward support is one block higher, and the
                // three blocks above are checked as well. The stair must also sit less than three
                // above lowestGrade, unless lowestGrade is Integer.MIN_VALUE. For example, with
                // lowestGrade 64 a support at y 66 qualifies and one at y 67 is paved.
                if (!flatInterior
                        && (lowestGrade == Integer.MIN_VALUE || p.m_123342_() < lowestGrade + 3)
                        && inward.m_123342_() == p.m_123342_() + 1 && level.m_46859_(p.m_7494_())
                        && level.m_46859_(p.m_6630_(2)) && level.m_46859_(p.m_6630_(3))) {
                    // Two of the ground blocks get their own stair; all others get the same
                    // default stair.
                    Block step = existing.m_60713_(Blocks.f_49992_)
                            ? Blocks.f_50406_
                            : existing.m_60713_(Blocks.f_49993_) ? Blocks.f_50467_
                            : Blocks.f_50409_;
                    // Flag 2 sends the change to clients without a neighbour update.
                    level.m_7731_(p.m_7494_(), step.m_49966_()
                            .m_61124_(HorizontalDirectionalBlock.f_54117_, access.outward().m_122424_()), 2);
                } else {
                    level.m_7731_(p, TownRoads.paving(palette, p, p.m_123342_(), lowestGrade)
                            .m_49966_(), 2);
                }
            }
        }
        return true;
    }
}
