/*
 * Builds and applies the paving rules for town roads and their exits. `palette` turns block
 * definitions into a fixed block list, and `material` picks from it per column with fixed-seed
 * noise, so the same position always gets the same block. The `groundY` overloads, `outsideHeight`
 * and `boundedGrade` shape terrain heights near the four middle exit gates. The `woodland*`
 * methods lay out a three-column ramp outward from each gate whose `landings` entry is not
 * `NO_RAMP`, and pave it with stairs where the grade changes.
 */
package net.lanriren.ancientwarfare.core.structure;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;
import net.lanriren.ancientwarfare.core.AncientWarfareCore;
import net.lanriren.ancientwarfare.core.structure.border.TerrainHeights;

/** Town road conventions: a deterministic road palette and orientation-relative paving for stairs. */
final class TownRoads {

    static final int EXIT_COUNT = 4;

    static final int WOODLAND_LANDING = 12;

    /**
     * Sentinel stored in a `landings` entry to mean that side has no ramp; also returned by
     * `woodlandExitGrade` when a column lies on no ramp.
     */
    static final int NO_RAMP = Integer.MIN_VALUE;
    /** Exit sides in N/E/S/W order. */
    static final List<Direction> EXIT_SIDES = List.of(Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST);
    private static final int APPROACH_LENGTH = 6;
    static final int MAX_NATURAL_APPROACH = 16;
    private static final int SHOULDER_WIDTH = 6;
    /**
     * The fixed seed makes the wear pattern, and so each column's material, repeat across runs.
     */
    private static final SimplexNoise WEAR = new SimplexNoise(new LegacyRandomSource(4282196L));

    private TownRoads() {
    }

    /**
     * Trims each definition and, if it starts with a brace, parses it as a compound tag and reads
     * its `name` key. Two legacy names are rewritten before the registry lookup. Definitions that
     * fail to parse are logged at debug level and skipped. An empty result falls back to a single
     * fixed block, so `material` never sees an empty palette.
     */
    static List<Block> palette(List<String> definitions) {
        List<Block> blocks = new ArrayList<>();
        for (String definition : definitions) {
            try {
                String name = definition.trim();
                if (name.startsWith("{")) {
                    CompoundTag tag = TagParser.m_129359_(name);
                    name = tag.m_128461_("name");
                    if (name.equals("minecraft:dirt") && tag.m_128469_("properties").m_128461_("variant").equals("coarse_dirt")) {
                        name = "minecraft:coarse_dirt";
                    }
                }
                if (name.equals("minecraft:grass_path")) {
                    name = "minecraft:dirt_path";
                }
                ResourceLocation id = ResourceLocation.m_135820_(name);
                if (id != null) {
                    BuiltInRegistries.f_256975_.m_6612_(id).filter(block -> block != Blocks.f_50016_).ifPresent(blocks::add);
                }
            } catch (CommandSyntaxException ignored) {
                AncientWarfareCore.LOG.debug("Ignoring invalid AWT road material {}", definition);
            }
        }
        return blocks.isEmpty() ? List.of(Blocks.f_49994_) : List.copyOf(blocks);
    }

    static Block material(List<Block> palette, BlockPos pos) {
        if (palette.size() == 1) {
            return palette.get(0);
        }
        // The noise is sampled on x and z only, so every y in a column gets the same material.
        double wear = WEAR.m_75464_(pos.m_123341_() * 0.21d, pos.m_123343_() * 0.21d);
        // Maps noise in -1..1 onto an index, clamped to guard the top end. For example, with three
        // blocks, wear 0.5 gives 1.5 × 0.5 × 3 = 2.25, which is index 2, and wear 1.0 gives 3,
        // which is clamped to 2.
        int index = Mth.m_14045_((int)((wear + 1d) * 0.5d * palette.size()), 0, palette.size() - 1);
        return palette.get(index);
    }

    /** Road paving for a terrain block. */
    static Block paving(List<Block> palette, BlockPos pos, int groundY, int lowestGrade) {
        Block block = material(palette, pos);

        // On the lowest allowed grade, one specific palette block is swapped for another;
        // `isPaving` accepts that substitute so recorded paving still matches.
        return groundY == lowestGrade && block == Blocks.f_152481_ ? Blocks.f_50546_ : block;
    }

    /** Whether a recorded block counts as road paving. */
    static boolean isPaving(List<Block> palette, Block block, int groundY, int lowestGrade) {
        return palette.contains(block) || groundY == lowestGrade && block == Blocks.f_50546_ && palette.contains(Blocks.f_152481_);
    }

    static Block terraceStep() {
        return Blocks.f_50406_;
    }

    static Block terraceStepBase() {
        return Blocks.f_50062_;
    }

    /** First block outward of the footprint's middle exit gate (N/E/S/W). */
    static BlockPos outside(BlockPos min, int size, int exit) {
        // The gate sits at `size / 2 - 1`; for size 16, exit 0 is (7, 0, -1) and exit 1 is (16, 0,
        // 7) relative to `min`.
        int center = size / 2 - 1;
        return switch (exit) {
            case 0 -> min.m_7918_(center, 0, -1);
            case 1 -> min.m_7918_(size, 0, center);
            case 2 -> min.m_7918_(center, 0, size);
            case 3 -> min.m_7918_(-1, 0, center);
            default -> throw new IllegalArgumentException("Unknown town exit " + exit);
        };
    }

    /** Grade of a level-grade anchor's exit slope, ramping with forest-relative distance below the fence. */
    static int woodlandRampGrade(int base, int landing, int fromEdge) {
        int delta = landing - base;
        // When the rise exceeds the landing length, the span widens and the ramp already starts
        // above base at the fence. For example, base 64 and landing 84 at `fromEdge` 0 give 8
        // steps, so the grade is 72.
        int span = Math.max(WOODLAND_LANDING, Math.abs(delta));
        int steps = Mth.m_14045_(fromEdge + span - WOODLAND_LANDING, 0, span);
        // For base 64, landing 70 and `fromEdge` 6, the span is 12 and steps is 6, giving 64 +
        // round(6 × 6 / 12) = 67.
        return base + Integer.signum(delta) * Math.round(Math.abs(delta) * steps / (float)span);
    }

    /** Ramp grade keyed to a height column: its base level-grade exit applies, else min-int (no grade). */
    static int woodlandExitGrade(int x, int z, int size, int base, int[] landings) {
        WoodlandExit exit = woodlandExit(x, z, size, landings);
        return exit == null ? NO_RAMP : woodlandRampGrade(base, landings[exit.side()], exit.distance());
    }

    private record WoodlandExit(int side, int distance) {
    }

    /** Nearest exit side a column's slope band lies over, else null; {@code distance} counts to the fence. */
    private static WoodlandExit woodlandExit(int x, int z, int size, int[] landings) {
        if (landings.length != EXIT_COUNT) {
            return null;
        }
        int center = size / 2 - 1;
        // The slope band is three columns wide around the gate centre; a column in both bands is
        // treated as a north/south exit.
        boolean northSouth = Math.abs(x - center) <= 1;
        if (!northSouth && Math.abs(z - center) > 1) {
            return null;
        }
        int axis = northSouth ? z : x;
        boolean positive = axis > center;
        // The distance is 0 on the footprint's edge row, positive outward, and negative inward, so
        // the band runs 11 columns each way.
        int distance = positive ? axis - (size - 1) : -axis;
        if (distance <= -WOODLAND_LANDING || distance >= WOODLAND_LANDING) {
            return null;
        }
        int side = northSouth ? positive ? 2 : 0 : positive ? 1 : 3;
        return landings[side] == NO_RAMP ? null : new WoodlandExit(side, distance);
    }

    /** Slope paving: stairs facing uphill wherever the profile climbs or descends over this floor block. */
    static BlockState woodlandPaving(List<Block> palette, BlockPos min, int size, BlockPos floor, int base, int[] landings) {
        WoodlandExit exit = woodlandExit(floor.m_123341_() - min.m_123341_(), floor.m_123343_() - min.m_123343_(), size, landings);
        if (exit == null) {
            return material(palette, floor).m_49966_();
        }
        int towardTown = woodlandRampGrade(base, landings[exit.side()], exit.distance() - 1);
        int towardForest = woodlandRampGrade(base, landings[exit.side()], exit.distance() + 1);
        Direction outward = EXIT_SIDES.get(exit.side());
        // Compares the floor with the grades one column toward town and one toward the forest: if
        // the town side is lower, the stairs face outward, and if the forest side is lower, they
        // face inward.
        Direction uphill = towardTown < floor.m_123342_() ? outward
                : towardForest < floor.m_123342_() ? outward.m_122424_() : null;
        return uphill == null ? material(palette, floor).m_49966_()
                : Blocks.f_50157_.m_49966_().m_61124_(StairBlock.f_56841_, uphill);
    }

    /** Clamps a slope column's grade to between one below and two above the median. */
    static int boundedGrade(int grade, int median) {
        int lowest = lowestGrade(median);
        // For median 64 the allowed grades are 63 to 66.
        return Mth.m_14045_(grade, lowest, lowest + 3);
    }

    /** The deepest allowed grade, one below the median. */
    static int lowestGrade(int median) {
        return median - 1;
    }

    static int outsideHeight(Level level, BlockPos column, int floor) {
        // Starts one below the heightmap top and walks down past blocks that `TerrainHeights`
        // treats as skippable, stopping at the world bottom or six below the floor.
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column.m_123341_(), column.m_123343_()) - 1;
        int bottom = Math.max(level.m_141937_(), floor - SHOULDER_WIDTH);
        for (; y >= bottom; y--) {
            if (!TerrainHeights.isSkippable(level.m_8055_(new BlockPos(column.m_123341_(), y, column.m_123343_())))) {
                break;
            }
        }
        // The result stays within six of the floor; ground at 90 with floor 70 gives 76.
        return Mth.m_14045_(y, floor - SHOULDER_WIDTH, floor + SHOULDER_WIDTH);
    }

    static int groundY(int x, int z, int size, int floor, int[] outsideHeights) {
        return groundY(x, z, size, floor, outsideHeights, false);
    }

    /** Nominal grade plus tapering gate shoulders; with fitRoadExits, steep road exits climb toward the outside ground. */
    static int groundY(int x, int z, int size, int floor, int[] outsideHeights, boolean fitRoadExits) {
        // `edge` is the column's distance in from the nearest footprint side; columns outside the
        // footprint, or 16 or more inside it, keep the floor.
        int edge = Math.min(Math.min(x, size - 1 - x), Math.min(z, size - 1 - z));
        if (edge < 0 || edge >= MAX_NATURAL_APPROACH || outsideHeights.length != EXIT_COUNT) {
            return floor;
        }
        int center = size / 2 - 1;
        // When a column is equally near both axes, the north/south exit wins.
        boolean northSouth = Math.min(z, size - 1 - z) == edge;
        int lateral = Math.abs((northSouth ? x : z) - center);
        if (lateral >= APPROACH_LENGTH + 1) {
            return floor;
        }
        int exit = northSouth ? (z == edge ? 0 : 2) : (x == edge ? 3 : 1);
        int riseToGround = Mth.m_14045_(outsideHeights[exit] - floor, -MAX_NATURAL_APPROACH, MAX_NATURAL_APPROACH);
        if (fitRoadExits && lateral <= 1 && Math.abs(riseToGround) > APPROACH_LENGTH) {
            // In the three-column gate lane with a rise over 6, the ground drops one block per
            // column inward. For a rise of 10, edge 0 gives floor+10, edge 4 gives floor+6, and
            // edge 10 gives the floor.
            return floor + Integer.signum(riseToGround) * Math.max(0, Math.abs(riseToGround) - edge);
        }
        if (edge >= APPROACH_LENGTH) {
            return floor;
        }
        int delta = Mth.m_14045_(riseToGround, -APPROACH_LENGTH, APPROACH_LENGTH);
        // The rise tapers linearly over six columns and shrinks by one per column beyond the lane.
        // For delta 6 at edge 0 and lateral 3, rise 6 minus shoulder 2 gives floor+4.
        int rise = (int)Math.round(Math.abs(delta) * (APPROACH_LENGTH - edge) / (double)APPROACH_LENGTH);
        int shoulder = Math.max(0, lateral - 1);
        return floor + Integer.signum(delta) * Math.max(0, rise - shoulder);
    }
}
