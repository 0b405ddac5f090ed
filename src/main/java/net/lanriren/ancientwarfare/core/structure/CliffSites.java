/*
 * Finds and prepares cliff-side sites where a structure can be cut into natural rock. `search`
 * scans a loaded chunk whose biome suits a cliff template, column by column from just above the
 * surface downward. It offers each walkable cell and horizontal facing to a caller-supplied
 * `Attempt` until one accepts. `planShell` then checks that the template's `Cover` boxes sit in
 * mostly rock. It also works out which `Shell` cells around the build need filling, and with what
 * neighbouring rock, so that `buildShell` can write that map into the world. `Cover` maps between
 * template-local and world coordinates; `Shell` derives the cell list from a template's solid
 * voxels.
 */
package net.lanriren.ancientwarfare.core.structure;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.lanriren.ancientwarfare.core.compat.ValkyrienShipyardCompat;

/**
 * Static helpers only; the private constructor keeps it from being instantiated.
 */
final class CliffSites
{
    /**
     * Stride for thinning work: every second column gets an approach check, and `mostlyRock`
     * samples every second cell. `Cover.parse` also requires each span to be at least this wide so
     * `mostlyRock` gets at least one sample.
     */
    private static final int SAMPLE_STEP = 2;
    private static final int MAX_DEPTH_BELOW_SURFACE = 32;
    private static final int CITY_DEPTH_BELOW_SURFACE = 64;
    private static final int APPROACH_LENGTH = 3;
    private static final int SHELL_WIDTH = 2;
    private static final int CONTOURED_SHELL_WIDTH = 4;
    private static final int BASE_MAX_FILL = 64;
    private static final int LARGE_SHELL_CELLS_PER_FILL = 32;

    private CliffSites()
    {
    }

    static boolean search(ServerLevel level, ChunkPos pos, boolean city, Attempt attempt)
    {
        LevelChunk chunk = level.m_7726_().m_7131_(pos.f_45578_, pos.f_45579_);
        if(chunk == null || !eligibleChunk(level, pos, chunk))
        {
            return false;
        }
        // City searches reach 64 blocks below the heightmap surface, other searches 32.
        int depth = city ? CITY_DEPTH_BELOW_SURFACE : MAX_DEPTH_BELOW_SURFACE;
        for(int cz = 0; cz < 16; cz++)
        {
            for(int cx = 0; cx < 16; cx++)
            {
                int surface = chunk.m_5885_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, cx, cz);
                BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
                // Scan range per column: from one above the surface down to `depth` below it, kept
                // at least three above the world floor. The top is capped so a three-step approach
                // cannot run past the build limit. For example, surface 70 and depth 32 give y 71
                // down to 38.
                int bottom = Math.max(level.m_141937_() + 3, surface - depth);
                int top = Math.min(surface + 1, level.m_151558_() - APPROACH_LENGTH);
                for(int y = top; y >= bottom; y--)
                {
                    cursor.m_122178_(pos.m_45604_() + cx, y, pos.m_45605_() + cz);
                    if(!walkable(level, cursor))
                    {
                        continue;
                    }
                    for(Direction outward : Direction.Plane.HORIZONTAL)
                    {
                        // The approach check is costly, so it runs only for non-city sites on even
                        // local columns, walking opposite the tried facing; every other candidate
                        // is passed with `false`.
                        boolean verifiedApproach = !city && cx % SAMPLE_STEP == 0 && cz % SAMPLE_STEP == 0
                                && approach(level, cursor, outward.m_122424_());
                        // The cursor is reused by the loop, so the position handed to the callback
                        // is taken as a separate copy. A `true` from the callback ends the whole
                        // search.
                        if(attempt.place(cursor.m_7949_(), outward, surface, verifiedApproach))
                        {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private static boolean eligibleChunk(ServerLevel level, ChunkPos pos, LevelChunk chunk)
    {
        // Samples a 3x3 grid of columns (edges and middle) at one block above the surface. The
        // chunk qualifies as soon as any sampled biome is accepted by any cliff template; with no
        // templates it never qualifies.
        int[] samples = {0, 7, 15};
        for(int sz : samples)
        {
            for(int sx : samples)
            {
                int y = Math.min(chunk.m_5885_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, sx, sz) + 1,
                        level.m_151558_() - 1);
                Holder<Biome> biome = level.m_204166_(new BlockPos(pos.m_45604_() + sx, y, pos.m_45605_() + sz));
                if(AwsWorldGenTemplateRegistry.cliffTemplates().stream().anyMatch(definition -> definition.acceptsBiome(biome)))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Walks three blocks from the entrance. Each step may stay level, drop one block if the head
     * space above is air, or climb one block if the space two above the current cell is air. It
     * fails on an unloaded chunk or any other terrain, and succeeds only if the entrance or some
     * cell on the path sees the sky.
     */
    private static boolean approach(ServerLevel level, BlockPos entrance, Direction outward)
    {
        BlockPos current = entrance;
        boolean open = level.m_45527_(entrance);
        for(int step = 0; step < APPROACH_LENGTH; step++)
        {
            BlockPos next = current.m_121945_(outward);
            if(!loaded(level, next, next, false))
            {
                return false;
            }
            if(walkable(level, next))
            {
                current = next;
            }
            else if(walkable(level, next.m_7495_()) && level.m_8055_(next.m_7494_()).m_60795_())
            {
                current = next.m_7495_();
            }
            else if(walkable(level, next.m_7494_()) && level.m_8055_(current.m_6630_(2)).m_60795_())
            {
                current = next.m_7494_();
            }
            else
            {
                return false;
            }
            open = open || level.m_45527_(current);
        }
        return open;
    }

    /**
     * A cell is walkable when its floor is fluid-free basic natural terrain with a sturdy top
     * face, and both the cell and the block above it are air, giving two blocks of headroom.
     */
    static boolean walkable(ServerLevel level, BlockPos site)
    {
        BlockPos floor = site.m_7495_();
        BlockState state = level.m_8055_(floor);
        return AwsTemplatePlacer.isBasicNaturalTerrain(state) && state.m_60819_().m_76178_()
                && state.m_60783_(level, floor, Direction.UP)
                && level.m_8055_(site).m_60795_() && level.m_8055_(site.m_7494_()).m_60795_();
    }

    /**
     * Checks every chunk whose column range covers the box from `min` to `max`, using `>> 4` to
     * turn block coordinates into chunk coordinates. Any unloaded chunk fails the check; when
     * `rejectShipyards` is set, so does any chunk the shipyard compat reports.
     */
    static boolean loaded(ServerLevel level, BlockPos min, BlockPos max, boolean rejectShipyards)
    {
        for(int cz = min.m_123343_() >> 4; cz <= max.m_123343_() >> 4; cz++)
        {
            for(int cx = min.m_123341_() >> 4; cx <= max.m_123341_() >> 4; cx++)
            {
                if(level.m_7726_().m_7131_(cx, cz) == null
                        || rejectShipyards && ValkyrienShipyardCompat.isShipyardChunk(level, cx, cz))
                {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Looks only at the six face neighbours, not at `pos` itself.
     */
    static boolean touchesFluid(LevelReader level, BlockPos pos)
    {
        for(Direction direction : Direction.values())
        {
            if(!level.m_6425_(pos.m_121945_(direction)).m_76178_())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns `null` when the site is rejected; otherwise returns an insertion-ordered map from
     * world position to the state to place, which may be empty if all shell cells are already
     * solid rock.
     */
    static Map<BlockPos, BlockState> planShell(ServerLevel level, String base, BlockPos entrance, Direction outward)
    {
        List<Cover> occupancy = AwsTemplatePlacer.cliffCovers(base);
        if(occupancy.isEmpty())
        {
            return null;
        }
        for(Cover item : occupancy)
        {
            // The primary test height is one above the template offset, clamped to stay one block
            // inside the cover. For example, bottom 0, top 30 and offsetY 2 give `centerY` 3.
            int centerY = Math.max(item.bottom + 1, Math.min(item.offsetY + 1, item.top - 1));
            if(!mostlyRock(level, item, entrance, outward, centerY))
            {
                return null;
            }
            int quarterY = (item.bottom + item.top) / 2;
            // Tall covers get a second test at their midpoint when it lies well away from the
            // first. In the example above, `quarterY` is 15, twelve blocks from 3, so both heights
            // must be mostly rock.
            if(item.top - item.bottom >= 20 && Math.abs(quarterY - centerY) >= 5
                    && !mostlyRock(level, item, entrance, outward, quarterY))
            {
                return null;
            }
        }
        Cover primary = occupancy.get(0);
        Shell geometry = AwsTemplatePlacer.cliffShell(base);
        int cells = geometry.cells().size();
        if(cells == 0)
        {
            return null;
        }
        // The fill limit grows with large shells: 4096 cells allow 128 filled blocks, while
        // anything up to 2079 cells allows 64.
        int maximumFill = Math.max(BASE_MAX_FILL, cells / LARGE_SHELL_CELLS_PER_FILL);
        Map<BlockPos, BlockState> fill = new LinkedHashMap<>();
        for(ShellCell cell : geometry.cells())
        {
            BlockPos local = cell.pos();
            BlockPos world = primary.world(entrance, outward, local.m_123341_(), local.m_123342_(), local.m_123343_());
            BlockState existingState = level.m_8055_(world);
            boolean naturalTerrain = AwsTemplatePlacer.isBasicNaturalTerrain(existingState)
                    && existingState.m_60819_().m_76178_();
            // Solid-rendering natural terrain already encloses the build, so the cell needs
            // nothing.
            if(naturalTerrain && existingState.m_60838_(level, world))
            {
                continue;
            }
            // The site is rejected if the cell is a foundation cell not already solid, the fill
            // limit is reached, the cell borders fluid, or it holds something other than air or
            // replaceable natural terrain. Cells that pass are recorded with no material yet.
            if(cell.foundation() || fill.size() == maximumFill || touchesFluid(level, world)
                    || !existingState.m_60795_()
                    && !(naturalTerrain && existingState.m_247087_()))
            {
                return null;
            }
            fill.put(world, null);
        }
        // No more than a fifth of the shell may need filling. With 200 cells, 40 fills pass and 41
        // (205 > 200) reject.
        if(fill.size() * 5 > cells)
        {
            return null;
        }
        // Material spreads inward one block per pass: two passes for a single-box shell, four for
        // contoured ones. Each pass collects into `material` before merging, so a cell only copies
        // from neighbours resolved in earlier passes.
        int rockClearance = occupancy.size() == 1 ? 2 : CONTOURED_SHELL_WIDTH;
        Map<BlockPos, BlockState> material = new LinkedHashMap<>();
        for(int layer = 0; layer < rockClearance; layer++)
        {
            for(Map.Entry<BlockPos, BlockState> entry : fill.entrySet())
            {
                if(entry.getValue() != null)
                {
                    continue;
                }
                for(Direction direction : Direction.values())
                {
                    BlockPos neighbor = entry.getKey().m_121945_(direction);
                    BlockState neighborMaterial = fill.get(neighbor);
                    // Only the first pass reads the world: a neighbour outside the fill may donate
                    // its block if it is rock and the template marks that local cell as clear.
                    // Later passes copy only from filled cells.
                    if(neighborMaterial == null && layer == 0)
                    {
                        BlockPos local = primary.local(entrance, outward, neighbor);
                        if(!AwsTemplatePlacer.cliffShellCellClear(base, local) || !rock(level, neighbor))
                        {
                            continue;
                        }
                        neighborMaterial = level.m_8055_(neighbor);
                    }
                    if(neighborMaterial != null)
                    {
                        material.put(entry.getKey(), neighborMaterial);
                        break;
                    }
                }
            }
            fill.putAll(material);
            material.clear();
        }
        // Any cell still without material after the last pass rejects the whole plan.
        return fill.containsValue(null) ? null : fill;
    }

    private static boolean mostlyRock(ServerLevel level, Cover occupancy, BlockPos entrance, Direction outward,
            int y)
    {
        int samples = 0;
        int solid = 0;
        // Samples the cover's interior on a two-block grid at height `y` and needs at least three
        // quarters rock. For example, 8 samples need 6 rock hits.
        for(int x = occupancy.left + 1; x < occupancy.right; x += SAMPLE_STEP)
        {
            for(int depth = occupancy.back + 1; depth < occupancy.front; depth += SAMPLE_STEP)
            {
                samples++;
                if(rock(level, occupancy.world(entrance, outward, x, y, depth)))
                {
                    solid++;
                }
            }
        }
        return solid * 4 >= samples * 3;
    }

    static void buildShell(ServerLevel level, Map<BlockPos, BlockState> fill)
    {
        // Flag 2 sends each change to clients without neighbour block updates; blocks are set in
        // the map's insertion order.
        fill.forEach((pos, state) -> level.m_7731_(pos, state, 2));
    }

    private static boolean rock(ServerLevel level, BlockPos pos)
    {
        BlockState state = level.m_8055_(pos);
        // Rock means the state is in the checked block tag, has no block entity and carries no
        // fluid.
        return state.m_204336_(BlockTags.f_13061_) && !state.m_155947_() && state.m_60819_().m_76178_();
    }

    interface Attempt
    {
        /**
         * Returning `true` accepts the site and stops `search`.
         */
        boolean place(BlockPos pos, Direction outward, int surfaceY, boolean verifiedApproach);
    }

    /**
     * Inclusive template-local bounds (x from left to right, y from bottom to top, z from back to
     * front) together with the template offset that `world` and `local` use to line the template
     * up with the entrance.
     */
    record Cover(int left, int right, int bottom, int top, int back, int front,
            int offsetX, int offsetY, int offsetZ)
    {
        /**
         * Boxes must be listed front to back with no gap (each `back` equal to the previous
         * `front` plus one). Any parse failure or gap yields an empty list, which `planShell`
         * treats as no site.
         */
        static List<Cover> parseAll(List<String> values, int[] size, int[] offset)
        {
            List<Cover> result = new ArrayList<>(values.size());
            for(String value : values)
            {
                Cover parsed = parse(value, size, offset);
                if(parsed == null || !result.isEmpty() && result.get(result.size() - 1).front + 1 != parsed.back)
                {
                    return List.of();
                }
                result.add(parsed);
            }
            return List.copyOf(result);
        }

        static Cover parse(String value, int[] size, int[] offset)
        {
            // The `-1` limit keeps trailing empty fields, so a trailing comma gives six parts and
            // then fails in `parseInt` instead of being dropped.
            String[] parts = value.split(",", -1);
            if(parts.length != 6)
            {
                return null;
            }
            int[] numbers = new int[6];
            try
            {
                for(int index = 0; index < 6; index++)
                {
                    numbers[index] = Integer.parseInt(parts[index].trim());
                }
            }
            catch(NumberFormatException invalid)
            {
                return null;
            }
            // Each lower bound may be -1, one outside the template. The x and y upper bounds may
            // reach the template size, but `front` must lie before the entrance depth `offset[2]`.
            // Each span must be at least two wide.
            if(numbers[0] < -1 || numbers[1] > size[0] || numbers[1] - numbers[0] < SAMPLE_STEP
                    || numbers[2] < -1 || numbers[3] > size[1] || numbers[3] - numbers[2] < SAMPLE_STEP
                    || numbers[4] < -1 || numbers[5] >= offset[2] || numbers[5] - numbers[4] < SAMPLE_STEP)
            {
                return null;
            }
            return new Cover(numbers[0], numbers[1], numbers[2], numbers[3], numbers[4], numbers[5],
                    offset[0], offset[1], offset[2]);
        }

        BlockPos world(BlockPos entrance, Direction outward, int x, int y, int z)
        {
            // Template x runs to the right of `outward` and y runs up. Template z grows away from
            // `outward`, into the cliff. With `outward` north and offset (4,1,10), local (6,1,7)
            // lands 2 east and 3 north of the entrance.
            return entrance.m_5484_(outward.m_122427_(), x - offsetX)
                    .m_6630_(y - offsetY).m_5484_(outward, offsetZ - z);
        }

        /**
         * Inverse of `world`: it projects the horizontal offset from the entrance onto the right
         * and outward axes. With `outward` north, a world point 2 east and 3 north of the entrance
         * maps to local x `offsetX + 2` and z `offsetZ - 3`.
         */
        BlockPos local(BlockPos entrance, Direction outward, BlockPos world)
        {
            int lateral = world.m_123341_() - entrance.m_123341_();
            int depth = world.m_123343_() - entrance.m_123343_();
            Direction right = outward.m_122427_();
            return new BlockPos(
                    offsetX + lateral * right.m_122429_() + depth * right.m_122431_(),
                    offsetY + world.m_123342_() - entrance.m_123342_(),
                    offsetZ - lateral * outward.m_122429_() - depth * outward.m_122431_());
        }
    }

    record Shell(List<ShellCell> cells)
    {
        static Shell create(List<Cover> occupancy, int[][][] solid)
        {
            if(occupancy.isEmpty())
            {
                return new Shell(List.of());
            }
            List<ShellCell> cells = new ArrayList<>();
            Cover face = occupancy.get(0);
            // A single box yields its own outer faces except the front face, and the bottom row is
            // marked foundation. If an authored solid voxel sits on one of those faces, the result
            // is empty, which makes `planShell` reject.
            if(occupancy.size() == 1)
            {
                for(int z = face.back; z <= face.front; z++)
                {
                    for(int x = face.left; x <= face.right; x++)
                    {
                        for(int y = face.bottom; y <= face.top; y++)
                        {
                            if(x == face.left || x == face.right || z == face.back
                                    || y == face.top || y == face.bottom)
                            {
                                if(authored(solid, x, y, z))
                                {
                                    return new Shell(List.of());
                                }
                                cells.add(new ShellCell(new BlockPos(x, y, z), y == face.bottom));
                            }
                        }
                    }
                }
                return new Shell(List.copyOf(cells));
            }
            // For contoured shells, each air cell touching an authored solid voxel becomes a cell
            // unless it lies deeper than the last box's front. Downward neighbours count only from
            // the lowest two layers of a box and mark the cell as foundation; `merge` keeps
            // foundation true if any path sets it.
            int rear = occupancy.get(occupancy.size() - 1).front;
            Map<BlockPos, Boolean> layer = new LinkedHashMap<>();
            for(Cover item : occupancy)
            {
                for(int z = item.back; z <= item.front; z++)
                {
                    for(int x = item.left; x <= item.right; x++)
                    {
                        for(int y = item.bottom; y <= item.top; y++)
                        {
                            if(!authored(solid, x, y, z))
                            {
                                continue;
                            }
                            for(Direction direction : Direction.values())
                            {
                                int nx = x + direction.m_122429_();
                                int ny = y + direction.m_122430_();
                                int nz = z + direction.m_122431_();
                                if(nz > rear || authored(solid, nx, ny, nz)
                                        || direction == Direction.DOWN && y > item.bottom + 1)
                                {
                                    continue;
                                }
                                layer.merge(new BlockPos(nx, ny, nz), direction == Direction.DOWN,
                                        (left, right) -> left || right);
                            }
                        }
                    }
                }
            }
            layer.forEach((pos, foundation) -> cells.add(new ShellCell(pos, foundation)));
            return new Shell(List.copyOf(cells));
        }

        /**
         * `solid` is indexed `[y][z][x]`; coordinates outside the array count as not authored.
         */
        private static boolean authored(int[][][] solid, int x, int y, int z)
        {
            return y >= 0 && y < solid.length && z >= 0 && z < solid[y].length
                    && x >= 0 && x < solid[y][z].length && solid[y][z][x] != 0;
        }
    }

    /**
     * `pos` is in template-local coordinates; `foundation` cells must already be solid terrain or
     * `planShell` rejects the site.
     */
    record ShellCell(BlockPos pos, boolean foundation)
    {
    }
}
