/*
 * Slides movable lots of an unwalled town plan to cheaper terrain and replays those moves later.
 * choose scores each lot's footprint columns plus its approach cells against sampled terrain, then
 * handles the worst lots first. For each one it tries shifts along the lot's street, plus sideways
 * insets for exterior lots, and keeps the cheapest shift that stays legal. Each accepted move
 * updates the shared box and approach lists, so later lots reserve the new spot. The result holds
 * one dx,dz pair per building index, which apply turns into a new plan with recomputed occupied
 * blocks.
 */
package net.lanriren.ancientwarfare.core.structure;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.ChunkPos;
import net.lanriren.ancientwarfare.core.AncientWarfareCore;

/**
 * A lot may only follow the existing street or terrace/district assigned to it.
 */
final class TownLotRelocation {
	/**
	 * Caps the along-street search for interior lots at min(side / 2, 48) steps; exterior lots
	 * search side / 2.
	 */
	private static final int SEARCH_LENGTH = 48;

	private TownLotRelocation() {}

	/**
	 * The columns are the building's footprint plus approach cells from -1 through length, and
	 * originalCost is their unshifted terrain cost.
	 */
	private record LotSite(AwtTownPlacer.MovableLot lot, List<BlockPos> columns, long originalCost) {}

	/**
	 * The corners are inclusive, so two boxes that only share an edge row or column still count as
	 * overlapping.
	 */
	private record Bounds(int x1, int z1, int x2, int z2) {
		static Bounds of(AwtTownPlacer.PlannedTemplate building) {
			BlockPos max = AwsTemplatePlacer.placementMax(building);
			return new Bounds(building.min().m_123341_(), building.min().m_123343_(), max.m_123341_(), max.m_123343_());
		}

		Bounds shift(int dx, int dz) {
			return new Bounds(x1 + dx, z1 + dz, x2 + dx, z2 + dz);
		}

		boolean overlaps(Bounds b) {
			return x1 <= b.x2 && x2 >= b.x1 && z1 <= b.z2 && z2 >= b.z1;
		}
	}

	/**
	 * Returns an empty array when nothing qualifies or nothing moved; otherwise it returns two
	 * entries per building, left zero for unmoved ones.
	 */
	static int[] choose(
		AwtTownPlacer.TownPlan plan,
		AwtWorldGenerationData.TownTask task,
		int townDx,
		int townDz
	) {
		// Only unwalled towns with movable lots and sampled terrain are relocated.
		if (!plan.walls().isEmpty() || plan.movableLots().isEmpty() || task.fitTerrain.length == 0) {
			return new int[0];
		}
		int side = plan.totalSize();
		int[] offsets = new int[plan.buildings().size() * 2];
		List<Bounds> boxes = new ArrayList<>();
		for (AwtTownPlacer.PlannedTemplate building : plan.buildings()) {
			boxes.add(Bounds.of(building));
		}
		// Road cells are packed into longs with the same ChunkPos helper that Reservations later
		// unpacks into x and z.
		Set<Long> roads = new HashSet<>();
		for (BlockPos road : plan.roads()) {
			roads.add(key(road, 0, 0));
		}
		// These are copies, so moved approaches can replace entries without touching the plan.
		var paths = new ArrayList<>(plan.approaches());
		var terrain = new Terrain(task, townDx, townDz);

		var sites = new ArrayList<LotSite>();
		for (var lot : plan.movableLots()) {
			int index = lot.building();
			var building = plan.buildings().get(index);
			var approach = lot.approach() < 0 ? null : paths.get(lot.approach());
			var columns = new ArrayList<BlockPos>();
			AwsTemplatePlacer.forEachTownColumn(building, columns::add);
			if (approach != null) {
				// Covers length + 2 cells, from the one behind the feet (-1) to the end cell on
				// the road.
				for (int i = -1; i <= approach.length(); i++) {
					columns.add(approach.at(i));
				}
			}
			long original = terrain.cost(columns, 0, 0);
			// Only lots averaging more than 4 per column are tried; with 100 columns, a cost of
			// 400 is skipped and a cost of 401 is kept.
			if (!columns.isEmpty() && original > columns.size() * 4L) {
				sites.add(new LotSite(lot, columns, original));
			}
		}
		int moved = 0;
		// Worst-placed lots pick their new position first.
		sites.sort(java.util.Comparator.comparingLong(LotSite::originalCost).reversed());
		for (var site : sites) {
			AwtTownPlacer.MovableLot lot = site.lot();
			int index = lot.building();
			var building = plan.buildings().get(index);
			var source = boxes.get(index);
			var approach = lot.approach() < 0 ? null : paths.get(lot.approach());
			// Rebuilt for each lot because boxes and paths may already hold earlier moves; the
			// lot's own box and approach are left out.
			var reserved = new Reservations(plan, roads, boxes, index, paths, lot.approach());
			int bestX = 0;
			int bestZ = 0;
			long bestCost = site.originalCost();
			int range = lot.exterior() ? side / 2 : Math.min(side / 2, SEARCH_LENGTH);
			// Exterior lots try insets -8, -6, ... 8 across the street; interior lots stay on the
			// street line.
			int cross = lot.exterior() ? 8 : 0;
			for (int step = -range; step <= range; step++) {
				for (int inset = -cross; inset <= cross; inset += 2) {
					if (step == 0 && inset == 0) {
						continue;
					}
					// With along's components (a, b), the shift is step*(a, b) plus inset*(b, -a),
					// the inset term being perpendicular to the street.
					int dx = step * lot.along().m_122429_() + inset * lot.along().m_122431_();
					int dz = step * lot.along().m_122431_() - inset * lot.along().m_122429_();
					var candidate = source.shift(dx, dz);
					if (!fits(plan, lot, source, candidate) || reserved.overlaps(candidate)) {
						continue;
					}
					// The approach's street must run as road from the old end cell to the shifted
					// one, the shifted end must be road, and the rest of the shifted approach must
					// be free.
					if (
						approach != null && (
							!sameStreet(roads, approach, lot.along(), step) ||
							!roads.contains(key(approach.at(approach.length()), dx, dz)) ||
							!reserved.clearApproach(approach, dx, dz)
						)
					) {
						continue;
					}
					long cost = terrain.cost(site.columns(), dx, dz);
					// MAX_VALUE is tested first because adding the column count to it would
					// overflow; a move must save at least one per column, so 200 columns at 1000
					// need 800 or less.
					if (cost == Long.MAX_VALUE || cost + site.columns().size() > site.originalCost()) {
						continue;
					}
					// On equal cost the smaller Manhattan shift wins.
					if (
						cost < bestCost ||
						cost == bestCost &&
						Math.abs(dx) + Math.abs(dz) < Math.abs(bestX) + Math.abs(bestZ)
					) {
						bestCost = cost;
						bestX = dx;
						bestZ = dz;
					}
				}
			}
			int dx = bestX;
			int dz = bestZ;
			if (dx == 0 && dz == 0) {
				continue;
			}
			offsets[index * 2] = dx;
			offsets[index * 2 + 1] = dz;
			// Recording the new box and shifted approach makes later lots treat this spot as
			// reserved.
			boxes.set(index, source.shift(dx, dz));
			if (approach != null) {
				paths.set(lot.approach(), shift(approach, dx, dz));
			}
			moved++;
			AncientWarfareCore.LOG.debug(
				"Relocated AWT lot {} by {}, {} at {}, {}",
				building.templatePath(), dx, dz,
				building.min().m_123341_() + townDx, building.min().m_123343_() + townDz
			);
		}
		if (moved == 0) {
			return new int[0];
		}
		AncientWarfareCore.LOG.info(
			"Relocated {} peripheral lots in {} at {}, {}", moved, plan.name(),
			task.x + townDx, task.z + townDz
		);
		return offsets;
	}

	/**
	 * fits runs before Reservations.overlaps, which relies on the candidate lying inside the town
	 * square.
	 */
	private static boolean fits(
		AwtTownPlacer.TownPlan plan,
		AwtTownPlacer.MovableLot lot,
		Bounds source,
		Bounds b
	) {
		// The candidate must lie inside the town square.
		int x = plan.min().m_123341_();
		int z = plan.min().m_123343_();
		int n = plan.totalSize();
		if (b.x1 < x || b.z1 < z || b.x2 >= x + n || b.z2 >= z + n) {
			return false;
		}
		// The side test compares only the min corner with origin - 1 on each axis.
		if (lot.exterior()) {
			// An exterior lot stays on its side of the town origin and outside every district.
			int midX = plan.origin().m_123341_() - 1;
			int midZ = plan.origin().m_123343_() - 1;
			if (
				source.x1 > midX != b.x1 > midX ||
				source.z1 > midZ != b.z1 > midZ
			) {
				return false;
			}
			for (var d : plan.districts()) {
				if (b.overlaps(new Bounds(d.minX(), d.minZ(), d.maxX(), d.maxZ()))) {
					return false;
				}
			}
			return true;
		}
		// Both corners must be inside the same district, which keeps an interior lot within its
		// assigned district.
		return plan.districts().stream().anyMatch(
			d -> d.distance(b.x1, b.z1) == 0 && d.distance(b.x2, b.z2) == 0
		);
	}

	// Occupancy grid of roads, other buildings and other approaches inside the town square.
	private static final class Reservations {
		/**
		 * x, z and side index a row-major grid: bit (pz - z) * side + (px - x).
		 */
		private final int x;
		private final int z;
		private final int side;
		private final BitSet occupied = new BitSet();

		Reservations(
			AwtTownPlacer.TownPlan plan,
			Set<Long> roads,
			List<Bounds> buildings,
			int owner,
			List<TownEntrances.Approach> paths,
			int ownPath
		) {
			x = plan.min().m_123341_();
			z = plan.min().m_123343_();
			side = plan.totalSize();
			for (long road : roads) {
				mark(ChunkPos.m_45592_(road), ChunkPos.m_45602_(road));
			}
			for (int i = 0; i < buildings.size(); i++) {
				if (i == owner) {
					continue;
				}
				var b = buildings.get(i);
				// Boxes are clipped to the square; rows entirely outside it are skipped by the
				// loop bounds.
				int left = Math.max(x, b.x1);
				int right = Math.min(x + side - 1, b.x2);
				if (left > right) {
					continue;
				}
				for (int row = Math.max(z, b.z1); row <= Math.min(z + side - 1, b.z2); row++) {
					// BitSet.set takes an exclusive end, hence the + 1 so the right column is
					// included.
					occupied.set((row - z) * side + left - x, (row - z) * side + right - x + 1);
				}
			}
			for (int j = 0; j < paths.size(); j++) {
				if (j == ownPath) {
					continue;
				}
				var path = paths.get(j);
				for (int i = -1; i <= path.length(); i++) {
					BlockPos p = path.at(i);
					mark(p.m_123341_(), p.m_123343_());
				}
			}
		}

		private void mark(int px, int pz) {
			if (px >= x && pz >= z && px < x + side && pz < z + side) {
				occupied.set((pz - z) * side + px - x);
			}
		}

		/**
		 * For each row, the first set bit from the box's left edge counts as a hit only if it lies
		 * within that row's span; this works because fits already kept the box inside the square.
		 */
		boolean overlaps(Bounds b) {
			for (int row = b.z1; row <= b.z2; row++) {
				int start = (row - z) * side + b.x1 - x;
				int next = occupied.nextSetBit(start);
				if (next >= 0 && next <= start + b.x2 - b.x1) {
					return true;
				}
			}
			return false;
		}

		boolean clearApproach(TownEntrances.Approach path, int dx, int dz) {
			// The end cell at length is skipped; it sits on a road, which is marked occupied, and
			// is checked against the roads instead.
			for (int i = -1; i < path.length(); i++) {
				BlockPos p = path.at(i);
				int lx = p.m_123341_() + dx - x;
				int lz = p.m_123343_() + dz - z;
				// Any cell outside the square also rejects the approach.
				if (lx < 0 || lz < 0 || lx >= side || lz >= side || occupied.get(lz * side + lx)) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * Walks |step| + 1 cells from the approach end in the step's direction; e.g. step -3 checks
	 * the end and the three cells behind it along the street.
	 */
	private static boolean sameStreet(
		Set<Long> roads,
		TownEntrances.Approach path,
		net.minecraft.core.Direction along,
		int step
	) {
		BlockPos end = path.at(path.length());
		for (int i = 0; i <= Math.abs(step); i++) {
			if (!roads.contains(key(
				end,
				i * Integer.signum(step) * along.m_122429_(),
				i * Integer.signum(step) * along.m_122431_()))) {
				return false;
			}
		}
		return true;
	}

	private static long key(BlockPos pos, int dx, int dz) {
		return ChunkPos.m_45589_(pos.m_123341_() + dx, pos.m_123343_() + dz);
	}

	/**
	 * Only the feet move; outward direction, length and kind are kept, so at(i) shifts by the same
	 * dx, dz.
	 */
	private static TownEntrances.Approach shift(TownEntrances.Approach a, int dx, int dz) {
		return new TownEntrances.Approach(a.feet().m_7918_(dx, 0, dz), a.outward(), a.length(), a.kind());
	}

	/**
	 * Replays offsets from choose onto a fresh plan; roads, districts and movable lots are reused
	 * as they are.
	 */
	static AwtTownPlacer.TownPlan apply(AwtTownPlacer.TownPlan plan, int[] offsets) {
		if (offsets.length != plan.buildings().size() * 2) {
			throw new IllegalStateException("Town lot count differs from saved plan");
		}
		var buildings = new ArrayList<>(plan.buildings());
		var paths = new ArrayList<>(plan.approaches());
		// Apply the saved relocation decisions.
		for (var lot : plan.movableLots()) {
			int dx = offsets[lot.building() * 2];
			int dz = offsets[lot.building() * 2 + 1];
			if (dx == 0 && dz == 0) {
				continue;
			}
			// Uses long so abs of Integer.MIN_VALUE cannot overflow, and rejects shifts larger
			// than choose could produce.
			if (Math.max(Math.abs((long) dx), Math.abs((long) dz)) > plan.totalSize() / 2) {
				throw new IllegalStateException("Invalid saved town lot offset");
			}
			var b = buildings.get(lot.building());
			buildings.set(
				lot.building(),
				new AwtTownPlacer.PlannedTemplate(b.templatePath(), b.min().m_7918_(dx, 0, dz), b.facing())
			);
			if (lot.approach() >= 0) {
				paths.set(lot.approach(), shift(paths.get(lot.approach()), dx, dz));
			}
		}
		// Occupied blocks are rebuilt from every building at its final position, not only the
		// moved ones.
		Set<Long> occupied = new HashSet<>();
		for (var b : buildings) {
			occupied.addAll(AwsTemplatePlacer.occupiedBlocks(b.min(), b.templatePath(), b.facing()));
		}
		return new AwtTownPlacer.TownPlan(
			plan.path(), plan.name(), plan.origin(), plan.min(), plan.totalSize(),
			plan.roads(), plan.walls(), List.copyOf(buildings), Set.copyOf(occupied),
			plan.roadPalette(), List.copyOf(paths), plan.districts(), plan.movableLots()
		);
	}

	private static final class Terrain {
		private final int[] costs;
		private final int width;
		private final int minX;
		private final int minZ;

		/**
		 * The grid is treated as square, width = sqrt(length); subtracting the town offset maps
		 * plan coordinates onto it.
		 */
		Terrain(AwtWorldGenerationData.TownTask task, int dx, int dz) {
			width = (int) Math.sqrt(task.fitTerrain.length);
			costs = new int[task.fitTerrain.length];
			minX = task.fitMinX - dx;
			minZ = task.fitMinZ - dz;
			int floor = task.y - 1;
			for (int i = 0; i < costs.length; i++) {
				int sample = task.fitTerrain[i];
				// Each sample holds a height above two low flag bits; e.g. floor 64 and height 60
				// give cost 4, flag 1 gives 16, and flag 1 with height 66 is blocked.
				int height = sample >> 2;
				int wet = sample & 3;
				int delta = Math.abs(floor - height);
				// A dry column more than 8 below the floor that narrowGap accepts is charged as a
				// delta of 3 instead.
				if (wet == 0 && floor - height > 8 &&
					AwtWorldGenerator.narrowGap(task.fitTerrain, width, i % width, i / width, floor)) {
					delta = 3;
				}
				// -1 marks a column that cannot be built on: flag 2, a flagged column above the
				// floor, or a delta over 16.
				costs[i] = wet == 2 || wet != 0 && height > floor || delta > 16 ? -1 : delta + wet * 12;
			}
		}

		/**
		 * Sums per-column costs at the shifted position, returning Long.MAX_VALUE as soon as a
		 * column falls outside the grid or is blocked.
		 */
		long cost(List<BlockPos> columns, int dx, int dz) {
			long result = 0L;
			for (BlockPos p : columns) {
				int x = p.m_123341_() + dx - minX;
				int z = p.m_123343_() + dz - minZ;
				if (
					x < 0 ||
					z < 0 ||
					x >= width ||
					z >= width
				) {
					return Long.MAX_VALUE;
				}
				int cost = costs[z * width + x];
				if (cost < 0) {
					return Long.MAX_VALUE;
				}
				result += cost;
			}
			return result;
		}
	}
}
