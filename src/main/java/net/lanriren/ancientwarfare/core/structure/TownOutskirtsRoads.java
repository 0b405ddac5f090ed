/*
 * Connects finished towns to nearby placed buildings with paved outskirts roads, working from the
 * server tick. The tick method picks one eligible building, and the connect method collects its
 * usable entrances. It then builds candidate routes from each side of every qualifying town and
 * tries the shortest few. For each route, a per-route Terrain caches column floors and chunk
 * state, while findPath runs an A*-style search across them. If the first outside column cannot be
 * stepped onto from the avenue, exitRamp regrades a short run of columns first. Grades are placed
 * before the path is paved.
 */
package net.lanriren.ancientwarfare.core.structure;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.FullChunkStatus;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.lanriren.ancientwarfare.core.AncientWarfareCore;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.compat.ValkyrienShipyardCompat;

final class TownOutskirtsRoads {
    /**
     * Direction order matters: the index is passed to TownRoads.outside as the town side number.
     */
    private static final List<Direction> SIDES = List.of(Direction.NORTH, Direction.EAST, Direction.SOUTH,
            Direction.WEST);
    /**
     * Upper bound on a route's Manhattan length and on the search budget.
     */
    private static final int MAX_LENGTH = 128;
    /**
     * Extra steps a path may spend beyond the straight route length; also the margin of the
     * Terrain's building filter box.
     */
    private static final int MAX_DETOUR = 24;
    /**
     * Cap on columns expanded in one search.
     */
    private static final int MAX_COLUMNS = 2500;
    /**
     * Only this many of the shortest sorted routes are attempted per building.
     */
    private static final int MAX_ROUTES = 3;
    /**
     * Maximum columns walked outward when building an exit ramp.
     */
    private static final int MAX_EXIT_RAMP = 6;

    private TownOutskirtsRoads() {
    }

    /**
     * Runs once every 20 game ticks and makes at most one connection attempt per call: the loop
     * returns after the first building that passes every check. A building is deferred for 600
     * ticks before connect runs, so a failed attempt or an exception does not retry it on the next
     * pass. Only a successful connection is recorded.
     */
    static void tick(ServerLevel level, AwtWorldGenerationData towns) {
        long time = level.m_46467_();
        if (time % 20L != 0L || towns.towns().isEmpty() || !AWCorePlatform.gameplayConfig().awtEnabled()
                || !AWCorePlatform.gameplayConfig().awsEnabled() || !ValkyrienShipyardCompat.isReady()) {
            return;
        }
        AwsWorldGenerationData structures = AwsWorldGenerationData.get(level);
        // Looks at no more than 12 candidates per call, fewer if the structure list is shorter.
        int count = Math.min(12, structures.entries().size());
        for (int index = 0; index < count; index++) {
            var building = structures.nextRoadCandidate();
            if (!structures.canConnectRoad(building, time)) {
                continue;
            }
            // Integer midpoint of the footprint, e.g. minX 10, maxX 25 gives 17; its chunk must be
            // loaded.
            int centerX = building.minX() + (building.maxX() - building.minX()) / 2;
            int centerZ = building.minZ() + (building.maxZ() - building.minZ()) / 2;
            if (!loaded(level, centerX >> 4, centerZ >> 4)) {
                continue;
            }
            var template = AwsWorldGenTemplateRegistry.templateForActivePath(building.template());
            if (template == null || !template.ground() || template.preserveBlocks()) {
                continue;
            }
            List<Town> nearby = nearbyTowns(towns, building);
            if (nearby.stream().noneMatch(town -> town.task().connectEntrances
                    && town.task().phase == AwtWorldGenerationData.Phase.COMPLETE)) {
                continue;
            }
            structures.deferRoad(building, time + 600L);
            try {
                if (connect(level, structures, building, template, nearby)) {
                    structures.recordRoad(building);
                }
            } catch (RuntimeException error) {
                AncientWarfareCore.LOG.warn("Unable to connect an AWT outskirts road to {}", building.template(), error);
            }
            return;
        }
    }

    /**
     * Every town that is not FAILED is returned if its square bounds come within MAX_LENGTH of the
     * building. The bounds use half-width chunks*8, or 192 when the template is unknown. For
     * example, a 10-chunk town at x=100 spans x 20 to 179. Unknown templates are kept so they
     * still act as obstacles, but they are flagged so they never become route targets.
     */
    private static List<Town> nearbyTowns(AwtWorldGenerationData towns, AwsWorldGenerationData.Entry building) {
        List<Town> nearby = new ArrayList<>();
        for (AwtWorldGenerationData.TownTask task : towns.towns()) {
            if (task.phase == AwtWorldGenerationData.Phase.FAILED) {
                continue;
            }
            var template = AwtWorldGenTemplateRegistry.templateForActivePath(task.path);
            int radius = template == null ? 24 * 8 : template.chunks() * 8;
            Bounds bounds = new Bounds(task.x - radius, task.z - radius, task.x + radius - 1, task.z + radius - 1);
            if (building.intersects(bounds.minX(), bounds.minZ(), bounds.maxX(), bounds.maxZ(), MAX_LENGTH)) {
                nearby.add(new Town(task, bounds, template != null));
            }
        }
        return nearby;
    }

    /**
     * Returns true once any route has been graded and paved; returns false if no entrance is
     * usable or every tried route fails.
     */
    private static boolean connect(ServerLevel level, AwsWorldGenerationData structures,
            AwsWorldGenerationData.Entry building, AwsWorldGenTemplateRegistry.Template template, List<Town> nearby) {
        BlockPos min = new BlockPos(building.minX(), building.minY(), building.minZ());
        Direction facing = Direction.m_122407_(building.facing());
        List<BlockPos> entrances = new ArrayList<>();
        for (TownEntrances.Entry entry : TownEntrances.entries(template.path(), template.name(), template.sizeX(),
                template.sizeZ(), template.offsetY())) {
            // Entrance offsets are rotated by the building's facing and then shifted to world
            // coordinates from the footprint minimum.
            BlockPos outside = TownEntrances.rotate(entry.outsideFeet(), facing, template.sizeX(), template.sizeZ())
                    .m_121955_(min);
            BlockPos door = TownEntrances.rotate(entry.feet(), facing, template.sizeX(), template.sizeZ()).m_121955_(min);
            Direction out = TownEntrances.rotate(entry.outward(), facing);
            if (entranceUsable(level, door, outside, out, entry.kind())) {
                entrances.add(outside);
            }
        }
        if (entrances.isEmpty()) {
            return false;
        }
        List<Route> routes = new ArrayList<>();
        // All nearby town bounds, including the target town, become no-go areas for the path
        // search.
        List<Bounds> obstacles = nearby.stream().map(Town::bounds).toList();
        for (Town town : nearby) {
            var task = town.task();
            // Towns whose bounds overlap the building itself are skipped as targets.
            if (!town.knownTemplate() || task.phase != AwtWorldGenerationData.Phase.COMPLETE
                    || !task.connectEntrances || building.intersects(town.bounds().minX(), town.bounds().minZ(),
                    town.bounds().maxX(), town.bounds().maxZ(), 0)) {
                continue;
            }
            int size = town.bounds().maxX() - town.bounds().minX() + 1;
            BlockPos townMin = new BlockPos(town.bounds().minX(), task.y, town.bounds().minZ());
            List<Block> palette = AwtTownPlacer.roadPalette(task.path, task.landscapedRoads);
            for (int side = 0; side < SIDES.size(); side++) {
                Direction out = SIDES.get(side);
                BlockPos edgeOutside = TownRoads.outside(townMin, size, side);
                // Without landscaped roads, the start point moves one block sideways along the
                // edge: south on east/west sides, east on north/south sides.
                BlockPos outside = task.landscapedRoads ? edgeOutside
                        : edgeOutside.m_121945_(
                                out.m_122434_() == Direction.Axis.X ? Direction.SOUTH : Direction.EAST);
                if (entrances.stream().noneMatch(entrance -> distance(outside, entrance) < MAX_LENGTH)) {
                    continue;
                }
                // The avenue end is looked up one column back inside the town, opposite the
                // outward direction.
                BlockPos road = avenueEnd(level, task, size, townMin, outside.m_121945_(out.m_122424_()), palette);
                if (road == null) {
                    continue;
                }
                for (BlockPos entrance : entrances) {
                    // Length counts both endpoints, so adjacent columns give 2.
                    int length = distance(outside, entrance) + 1;
                    if (length <= MAX_LENGTH) {
                        routes.add(new Route(outside, road, entrance, out, town, palette, length));
                    }
                }
            }
        }
        // Shortest routes come first. Ties go to the route whose avenue feet height (road Y + 1)
        // is closest to the entrance feet height.
        routes.sort(Comparator.comparingInt(Route::length)
                .thenComparingInt(route -> Math.abs(route.road().m_123342_() + 1 - route.entrance().m_123342_())));
        for (int routeIndex = 0; routeIndex < Math.min(MAX_ROUTES, routes.size()); routeIndex++) {
            Route route = routes.get(routeIndex);
            Terrain terrain = new Terrain(level, route, structures.entries(), obstacles);
            BlockPos first = terrain.floor(route.outside().m_123341_(), route.outside().m_123343_());
            // A search starts directly only if the first outside column exists and is a walkable
            // step from the avenue floor; otherwise a ramp is tried.
            List<BlockPos> path = first != null && terrain.walkableStep(route.road(), first)
                    ? findPath(terrain, route, first, List.of()) : List.of();
            List<Grade> ramp = List.of();
            if (path.isEmpty()) {
                ramp = exitRamp(terrain, route);
                if (ramp.isEmpty()) {
                    continue;
                }
                // After a ramp, the search starts from the last ramp target, and the ramp columns
                // themselves are excluded.
                path = findPath(terrain, route, ramp.get(ramp.size() - 1).target(), ramp);
            }
            if (path.isEmpty()) {
                continue;
            }
            for (Grade grade : ramp) {
                placeGrade(level, grade, route.palette());
            }
            for (BlockPos floor : path) {
                pave(level, floor, route.palette());
            }
            AncientWarfareCore.LOG.info("Connected AWT outskirts road from {} at {} to {} at {} ({} blocks)",
                    route.town().task().name, route.road(), template.name(), route.entrance(),
                    path.size() + Math.max(0, ramp.size() - 1));
            return true;
        }
        return false;
    }

    /**
     * The outside point must lie straight out from the door, 1 to 16 columns away at its own Y.
     * Every column from one behind the door to the outside point must be loaded. The floor is then
     * followed step by step from the door's feet height, and the final feet height must be within
     * 1 of the outside point.
     */
    private static boolean entranceUsable(ServerLevel level, BlockPos door, BlockPos outside, Direction out,
            TownEntrances.Kind kind) {
        int steps = distance(door, outside);
        if (steps < 1 || steps > 16 || !door.m_5484_(out, steps).m_175288_(outside.m_123342_())
                .equals(outside)) {
            return false;
        }
        for (int step = -1; step <= steps; step++) {
            BlockPos column = door.m_5484_(out, step);
            if (!loaded(level, column.m_123341_() >> 4, column.m_123343_() >> 4)) {
                return false;
            }
        }
        if (!TownEntrances.openingUsable(level, door, out, kind)) {
            return false;
        }
        int feetY = door.m_123342_();
        for (int step = 1; step < steps; step++) {
            BlockPos floor = TownEntrances.floor(level::m_8055_, door.m_5484_(out, step), feetY);
            if (floor == null) {
                return false;
            }
            feetY = floor.m_123342_() + 1;
        }
        return Math.abs(feetY - outside.m_123342_()) <= 1;
    }

    /**
     * Finds the avenue floor at a town's edge column. Flat interiors use the woodland exit grade,
     * or y - 1 when that call returns Integer.MIN_VALUE; other towns use TownRoads.groundY. The
     * floor must be a paving block, or the one accepted fallback block when a flat interior has an
     * exit grade. It moves up one block onto a terrace step, and it needs two open blocks above
     * it. Otherwise the result is null.
     */
    private static BlockPos avenueEnd(ServerLevel level, AwtWorldGenerationData.TownTask task, int size,
            BlockPos min, BlockPos edge, List<Block> palette) {
        int x = edge.m_123341_();
        int z = edge.m_123343_();
        if (!loaded(level, x >> 4, z >> 4)) {
            return null;
        }
        int ramp = TownRoads.woodlandExitGrade(x - min.m_123341_(), z - min.m_123343_(), size, task.y - 1,
                task.exitHeights);
        int grade = task.flatInterior
                ? (ramp == Integer.MIN_VALUE ? task.y - 1 : ramp)
                : TownRoads.groundY(x - min.m_123341_(), z - min.m_123343_(), size, task.y - 1, task.exitHeights,
                        task.fitRoadExits);
        BlockPos floor = edge.m_175288_(grade);
        var surface = level.m_8055_(floor);
        if (!TownRoads.isPaving(palette, surface.m_60734_(), grade, task.lowestPavingGrade())
                && (!task.flatInterior || ramp == Integer.MIN_VALUE || !surface.m_60713_(Blocks.f_50157_))) {
            return null;
        }
        if (level.m_8055_(floor.m_7494_()).m_60713_(TownRoads.terraceStep())) {
            floor = floor.m_7494_();
        }
        return open(level, floor) ? floor : null;
    }

    /**
     * Walks up to MAX_EXIT_RAMP columns outward. After each column, it checks whether the height
     * difference to the avenue fits one block per column collected. If so, it spreads the
     * difference linearly: with edge 64 and a third floor at 67, the targets are 65, 66 and 67. A
     * ramp is returned only if every grade passes canGrade and at least one column actually moves.
     * Otherwise it keeps extending, and it stops at the first column with no floor.
     */
    private static List<Grade> exitRamp(Terrain terrain, Route route) {
        List<BlockPos> floors = new ArrayList<>();
        int edgeHeight = route.road().m_123342_();
        for (int index = 0; index < MAX_EXIT_RAMP; index++) {
            BlockPos column = route.outside().m_5484_(route.outward(), index);
            BlockPos floor = terrain.floor(column.m_123341_(), column.m_123343_());
            if (floor == null) {
                break;
            }
            floors.add(floor);
            int delta = floor.m_123342_() - edgeHeight;
            if (Math.abs(delta) <= floors.size()) {
                List<Grade> ramp = new ArrayList<>();
                boolean earthwork = false;
                for (int step = 0; step < floors.size(); step++) {
                    BlockPos original = floors.get(step);
                    int targetY = edgeHeight
                            + Math.round((float) (delta * (step + 1)) / floors.size());
                    BlockPos target = original.m_175288_(targetY);
                    Grade grade = new Grade(original, target);
                    if (!terrain.canGrade(grade)) {
                        break;
                    }
                    ramp.add(grade);
                    earthwork |= !original.equals(target);
                }
                if (earthwork && ramp.size() == floors.size()) {
                    return ramp;
                }
            }
        }
        return List.of();
    }

    /**
     * When the target is lower, each block from the old floor down to just above the target is
     * replaced by one fixed block. When it is higher, each block from the old floor up to just
     * below the target is replaced by another. The target itself is then paved. Flag 2 updates
     * clients without neighbour updates.
     */
    private static void placeGrade(ServerLevel level, Grade grade, List<Block> palette) {
        BlockPos original = grade.original();
        BlockPos target = grade.target();
        for (int y = original.m_123342_(); y > target.m_123342_(); y--) {
            level.m_7731_(original.m_175288_(y), Blocks.f_50016_.m_49966_(), 2);
        }
        for (int y = original.m_123342_(); y < target.m_123342_(); y++) {
            level.m_7731_(original.m_175288_(y), Blocks.f_50493_.m_49966_(), 2);
        }
        pave(level, target, palette);
    }

    private static void pave(ServerLevel level, BlockPos floor, List<Block> palette) {
        // Floors already made of a palette block are left as they are.
        if (palette.contains(level.m_8055_(floor).m_60734_())) {
            return;
        }
        Block material = TownRoads.material(palette, floor);
        // A falling material over a block without a sturdy top face is swapped for a fixed block
        // so it does not drop.
        if (material instanceof FallingBlock && !level.m_8055_(floor.m_7495_())
                .m_60783_(level, floor.m_7495_(), Direction.UP)) {
            material = Blocks.f_50546_;
        }
        level.m_7731_(floor, material.m_49966_(), 2);
    }

    // Best-first search over surface columns, preferring shorter and then flatter paths.
    private static List<BlockPos> findPath(Terrain terrain, Route route, BlockPos first, List<Grade> ramp) {
        // The entrance column's floor must sit within one block of the entrance feet height;
        // otherwise there is no goal.
        BlockPos last = terrain.floor(route.entrance().m_123341_(), route.entrance().m_123343_());
        if (last == null || Math.abs(last.m_123342_() + 1 - route.entrance().m_123342_()) > 1) {
            return List.of();
        }
        Map<BlockPos, Step> best = new HashMap<>();
        // Priority is steps taken plus the Manhattan distance left. Ties go to lower accumulated
        // elevation change, then to nearer columns, then to the packed position.
        var frontier = new PriorityQueue<Step>(Comparator.comparingInt((Step step) -> step.length()
                + distance(step.floor(), last))
                .thenComparingInt(Step::elevationChange)
                .thenComparingInt(step -> distance(step.floor(), last))
                .thenComparingLong(step -> step.floor().m_121878_()));
        // The start length counts the ramp columns already used, with a minimum of 1, so they
        // consume the budget.
        Step start = new Step(first, null, 0, Math.max(1, ramp.size()));
        best.put(first, start);
        frontier.add(start);
        // For example, a route of length 40 allows 64 steps, but never more than 128.
        int maxSteps = Math.min(MAX_LENGTH, route.length() + MAX_DETOUR);
        int visited = 0;
        while (!frontier.isEmpty() && visited < MAX_COLUMNS) {
            Step current = frontier.remove();
            // Outdated queue entries whose floor has since been reached more cheaply are dropped
            // here.
            if (best.get(current.floor()) != current) {
                continue;
            }
            visited++;
            if (current.floor().equals(last)) {
                // The path is built from the goal back to the start; paving does not depend on the
                // order.
                List<BlockPos> path = new ArrayList<>();
                for (Step cursor = current; cursor != null; cursor = cursor.previous()) {
                    path.add(cursor.floor());
                }
                return path;
            }
            for (Direction side : SIDES) {
                BlockPos neighbor = current.floor().m_121945_(side);
                int length = current.length() + 1;
                // Neighbours are pruned when even a straight run from them would exceed the
                // budget, and also when they are a ramp target, so the path does not double back
                // over the ramp.
                if (length + distance(neighbor, last) > maxSteps || ramp.stream()
                        .anyMatch(grade -> distance(grade.target(), neighbor) == 0)) {
                    continue;
                }
                BlockPos floor = terrain.floor(neighbor.m_123341_(), neighbor.m_123343_());
                if (floor == null || !terrain.walkableStep(current.floor(), floor)) {
                    continue;
                }
                int elevation = current.elevationChange()
                        + Math.abs(floor.m_123342_() - current.floor().m_123342_());
                var existing = best.get(floor);
                // A floor is replaced if the new step is shorter, or equally short with less
                // climbing.
                if (existing == null || existing.length() > length
                        || existing.length() == length && existing.elevationChange() > elevation) {
                    var next = new Step(floor, current, elevation, length);
                    best.put(floor, next);
                    frontier.add(next);
                }
            }
        }
        return List.of();
    }

    private static int distance(BlockPos first, BlockPos second) {
        return Math.abs(first.m_123341_() - second.m_123341_())
                + Math.abs(first.m_123343_() - second.m_123343_());
    }

    /**
     * Only chunks that are already present, at FULL status and not shipyard chunks count as
     * loaded.
     */
    private static boolean loaded(ServerLevel level, int x, int z) {
        LevelChunk chunk = level.m_7726_().m_7131_(x, z);
        return chunk != null && chunk.m_287138_().m_287205_(FullChunkStatus.FULL)
                && !ValkyrienShipyardCompat.isShipyardChunk(level, x, z);
    }

    /**
     * Needs passable space one and two blocks above the floor.
     */
    private static boolean open(ServerLevel level, BlockPos floor) {
        return TownEntrances.passable(level.m_8055_(floor.m_7494_()), true)
                && TownEntrances.passable(level.m_8055_(floor.m_6630_(2)), false);
    }

    private record Bounds(int minX, int minZ, int maxX, int maxZ) {
        boolean contains(int x, int z) {
            return x >= minX && x <= maxX && z >= minZ && z <= maxZ;
        }
    }

    private record Town(AwtWorldGenerationData.TownTask task, Bounds bounds, boolean knownTemplate) {
    }

    private record Route(BlockPos outside, BlockPos road, BlockPos entrance, Direction outward, Town town,
            List<Block> palette, int length) {
    }

    private record Grade(BlockPos original, BlockPos target) {
    }

    private record Step(BlockPos floor, Step previous, int elevationChange, int length) {
    }

    /**
     * Holds one route's view of the terrain. Column floors, including misses, and chunk loaded
     * flags are memoized, so repeated search lookups do not query the world again. Buildings are
     * pre-filtered to the route's box widened by MAX_DETOUR.
     */
    private static final class Terrain {
        private final ServerLevel level;
        private final List<Bounds> townBounds;
        private final List<AwsWorldGenerationData.Entry> buildings;
        private final List<Block> palette;
        private final Map<Long, BlockPos> floors = new HashMap<>();
        private final Map<Long, Boolean> chunks = new HashMap<>();

        Terrain(ServerLevel level, Route route, List<AwsWorldGenerationData.Entry> buildings, List<Bounds> townBounds) {
            this.level = level;
            this.townBounds = townBounds;
            palette = route.palette();
            BlockPos start = route.outside();
            BlockPos end = route.entrance();
            int minX = Math.min(start.m_123341_(), end.m_123341_()) - MAX_DETOUR;
            int minZ = Math.min(start.m_123343_(), end.m_123343_()) - MAX_DETOUR;
            int maxX = Math.max(start.m_123341_(), end.m_123341_()) + MAX_DETOUR;
            int maxZ = Math.max(start.m_123343_(), end.m_123343_()) + MAX_DETOUR;
            this.buildings = buildings.stream()
                    .filter(entry -> entry.intersects(minX, minZ, maxX, maxZ, 0)).toList();
        }

        BlockPos floor(int x, int z) {
            long key = ChunkPos.m_45589_(x, z);
            if (floors.containsKey(key)) {
                return floors.get(key);
            }
            BlockPos floor = sample(x, z);
            floors.put(key, floor);
            return floor;
        }

        /**
         * A grade may move at most two blocks and must leave three blocks of room below the build
         * limit. It also needs a passable block three above the original floor. Any moved column
         * must consist only of the accepted natural blocks, and its space must be air up to three
         * above the target. For example, raising 64 to 66 checks block 64, then requires air from
         * 65 to 69.
         */
        boolean canGrade(Grade grade) {
            BlockPos original = grade.original();
            BlockPos target = grade.target();
            int change = target.m_123342_() - original.m_123342_();
            if (Math.abs(change) > 2 || target.m_123342_() < level.m_141937_()
                    || target.m_123342_() + 3 >= level.m_151558_()
                    || !TownEntrances.passable(level.m_8055_(original.m_6630_(3)), false)) {
                return false;
            }
            if (change == 0) {
                return true;
            }
            for (int y = Math.min(original.m_123342_(), target.m_123342_()); y <= original.m_123342_();
                    y++) {
                BlockState state = level.m_8055_(target.m_175288_(y));
                if (!state.m_60713_(Blocks.f_50440_) && !state.m_60713_(Blocks.f_50493_)
                        && !state.m_60713_(Blocks.f_50546_) && !state.m_60713_(Blocks.f_49992_)
                        && !state.m_60713_(Blocks.f_49993_)) {
                    return false;
                }
            }
            for (int y = original.m_123342_() + 1; y <= target.m_123342_() + 3; y++) {
                if (!level.m_8055_(target.m_175288_(y)).m_60795_()) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Level steps always pass. A one-block rise also needs a passable block three above the
         * lower floor, and larger rises fail.
         */
        boolean walkableStep(BlockPos from, BlockPos to) {
            int rise = Math.abs(from.m_123342_() - to.m_123342_());
            if (rise == 0) {
                return true;
            }
            BlockPos lower = from.m_123342_() < to.m_123342_() ? from : to;
            return rise == 1 && TownEntrances.passable(level.m_8055_(lower.m_6630_(3)), false);
        }

        /**
         * Returns null for unloaded chunks, positions outside the world border, town bounds and
         * building footprints. The floor is the top heightmap block ignoring leaves. It must hold
         * no block entity or fluid, and it must be the accepted block, a palette block, or sturdy
         * basic natural terrain, with open space above.
         */
        private BlockPos sample(int x, int z) {
            if (!chunks.computeIfAbsent(ChunkPos.m_45589_(x >> 4, z >> 4),
                    key -> loaded(level, x >> 4, z >> 4)) || !level.m_6857_().m_61937_(new BlockPos(x, 0, z))) {
                return null;
            }
            for (Bounds town : townBounds) {
                if (town.contains(x, z)) {
                    return null;
                }
            }
            for (AwsWorldGenerationData.Entry building : buildings) {
                if (building.intersects(x, z, x, z, 0)) {
                    return null;
                }
            }
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
            if (y < level.m_141937_() || y + 2 >= level.m_151558_()) {
                return null;
            }
            BlockPos floor = new BlockPos(x, y, z);
            var surface = level.m_8055_(floor);
            if (surface.m_155947_() || !surface.m_60819_().m_76178_()
                    || !surface.m_60713_(Blocks.f_152481_) && !palette.contains(surface.m_60734_())
                            && (!AwsTemplatePlacer.isBasicNaturalTerrain(surface)
                                    || !surface.m_60783_(level, floor, Direction.UP))
                    || !open(level, floor)) {
                return null;
            }
            return floor;
        }
    }
}
