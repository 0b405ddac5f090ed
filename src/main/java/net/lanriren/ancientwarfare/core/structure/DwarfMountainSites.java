/*
 * Decides whether dwarf-nation world-gen templates may be placed at a candidate spot. Ravine
 * templates are checked by probing template-local coordinates through Site, which maps them into
 * world positions around the enclosure. A city is judged in two steps: cityEntranceFits tests the
 * gate quickly, then surveyCity runs a resumable, budgeted survey whose position is stored in
 * task.progress. cityModules loads the city's module placements from a text resource bundled with
 * the code.
 */
package net.lanriren.ancientwarfare.core.structure;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.lanriren.ancientwarfare.core.compat.ValkyrienShipyardCompat;

final class DwarfMountainSites {

	/**
	 * Shared prefix for every template path here and for module paths built by cityModules.
	 */
	static final String DIRECTORY = "MohawkyPack1.12.2V72/normal/AWNationDwarf/";
	static final String CITY = DIRECTORY + "DwarfRiftcrestCity.aws";

	private static final String DAM = DIRECTORY + "DwarfBlackwaterRavineDam.aws";
	private static final String FREIGHT = DIRECTORY + "DwarfTwincliffFreightGate.aws";
	private static final String AQUEDUCT = DIRECTORY + "DwarfRavineAqueduct.aws";
	private static final String INN = DIRECTORY + "DwarfCliffRopebridgeInn.aws";
	/**
	 * Each bank is probed on a grid of 4 columns × 4 heights × 4 depths, giving 64 samples, of
	 * which freight requires 17 solid.
	 */
	private static final int[] BANK_HEIGHTS = {11, 13, 15, 17}, BANK_DEPTHS = {19, 23, 27, 31};
	private static final int[] NEAR_BANK = {6, 9, 12, 15}, FAR_BANK = {62, 65, 68, 71};
	private static final int[] CITY_STREET_DEPTHS = {52, 76, 101, 120};
	/**
	 * 117 roof samples form 13 rows of 9. CITY_GATE_REACH caps the sky search at 8 steps and, plus
	 * 4, sets the headroom probe 12 blocks inward.
	 */
	private static final int CITY_ROOF_SAMPLES = 117, CITY_GATE_REACH = 8;

	private DwarfMountainSites() {
	}

	/**
	 * True for exactly the four paths that ravineFits dispatches on.
	 */
	static boolean isRavine(String path) {
		return switch (path) {
			case DAM, FREIGHT, AQUEDUCT, INN -> true;
			default -> false;
		};
	}

	static boolean isCity(String path) {
		return CITY.equals(path);
	}

	/**
	 * Unknown paths give false; AQUEDUCT and INN share one check.
	 */
	static boolean ravineFits(ServerLevel level, AwsWorldGenTemplateRegistry.Template template,
		BlockPos enclosure, Direction side) {
		Site site = new Site(level, template, enclosure, side);
		return switch (template.path()) {
			case DAM -> dam(site);
			case FREIGHT -> freight(site);
			case AQUEDUCT, INN -> shortCrossing(site);
			default -> false;
		};
	}

	/**
	 * Needs standing spots at both ends of column x=8, solid bank blocks at z=3 and z=21, and the
	 * gap z=8..17 clear for three blocks of height.
	 */
	private static boolean shortCrossing(Site site) {
		if (!(site.walk(8, 3, 25)
			&& site.walk(8, 3, 26)
			&& site.walk(8, 3, 2)
			&& site.walk(8, 3, 1)
			&& site.solid(8, 0, 3)
			&& site.solid(8, 0, 21)))
			return false;
		for (int z = 8; z <= 17; ++z)
			for (int y = 0; y <= 2; ++y)
				if (!site.air(8, y, z))
					return false;
		return true;
	}

	private static boolean dam(Site site) {
		if (!(site.solid(9, 23, 31)
			&& site.solid(59, 23, 31)
			&& site.solid(34, 6, 31)))
			return false;
		boolean nearEntry = site.walk(3, 24, 31)
			|| site.walk(4, 24, 35) && (site.walk(4, 24, 36) || site.walk(4, 25, 36) && site.air(4, 26, 35));
		boolean farEntry = site.walk(65, 24, 31)
			|| site.walk(56, 24, 35) && (site.walk(55, 24, 35) || site.walk(55, 24, 36));
		if (!nearEntry || !farEntry)
			return false;
		// Probes x=28, 34, 40 at three heights, requiring open air across the span.
		for (int x = 28; x <= 40; x += 6)
			for (int y : new int[] {13, 17, 24})
				if (!site.air(x, y, 30))
					return false;
		return true;
	}

	private static boolean freight(Site site) {
		if (!(site.walk(13, 19, 12) && site.walk(70, 19, 11)))
			return false;
		// Probes x=26, 38, 50; every probe must be air.
		for (int x = 26; x <= 50; x += 12)
			for (int y : new int[] {10, 15, 19})
				if (!site.air(x, y, 23))
					return false;
		// Both banks need enough solid natural terrain behind the gate columns.
		return bankContacts(site, NEAR_BANK) >= 17 && bankContacts(site, FAR_BANK) >= 17;
	}

	private static int bankContacts(Site site, int[] columns) {
		int result = 0;
		for (int x : columns)
			for (int y : BANK_HEIGHTS)
				for (int z : BANK_DEPTHS)
					if (site.solid(x, y, z))
						++result;
		return result;
	}

	static boolean cityEntranceFits(ServerLevel level, BlockPos entrance, Direction side) {
		// The ground must be sturdy one or two blocks in front of the entrance in the given
		// direction.
		if (!(sturdy(level, entrance.m_121945_(side)) || sturdy(level, entrance.m_5484_(side, 2))))
			return false;
		BlockPos headroom = entrance.m_5484_(side, CITY_GATE_REACH + 4);
		// >>4 gives chunk coordinates and &15 gives in-chunk coordinates; an unavailable chunk
		// yields null and rejects the site.
		LevelChunk chunk = level.m_7726_().m_7131_(headroom.m_123341_() >> 4, headroom.m_123343_() >> 4);
		return chunk != null
			&& chunk.m_5885_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, headroom.m_123341_() & 15,
				headroom.m_123343_() & 15) >= entrance.m_123342_() + 8
			&& reachesOpenSky(level, entrance, side);
	}

	/**
	 * Breadth-first search for a sky-visible spot within 8 steps. Positions at the last depth are
	 * tested but not expanded.
	 */
	private static boolean reachesOpenSky(ServerLevel level, BlockPos entrance, Direction inward) {
		var frontier = new ArrayDeque<BlockPos>();
		var seen = new HashSet<BlockPos>();
		frontier.add(entrance);
		seen.add(entrance);
		for (int depth = 0; depth <= CITY_GATE_REACH && !frontier.isEmpty(); ++depth) {
			// The size is read once, so each pass of the outer loop handles exactly one BFS layer.
			for (int remaining = frontier.size(); remaining > 0; --remaining) {
				BlockPos position = frontier.removeFirst();
				if (level.m_45527_(position))
					return true;
				if (depth == CITY_GATE_REACH)
					continue;
				for (Direction side : Direction.Plane.HORIZONTAL) {
					BlockPos next = position.m_121945_(side);
					// The dot product with the inward direction skips any neighbour that lies
					// further inward than the entrance. For example, with inward north (z step
					// -1), a neighbour at z = entrance z − 1 gives 1 and is skipped.
					int alignment = (next.m_123341_() - entrance.m_123341_()) * inward.m_122429_()
						+ (next.m_123343_() - entrance.m_123343_()) * inward.m_122431_();
					if (alignment > 0)
						continue;
					// Moves are tried in order: level walk, one-block drop (needs air above next),
					// or one-block climb (needs air two above the current spot).
					if (CliffSites.walkable(level, next)) {
						// seen.add returns false for duplicates, so each position is queued at
						// most once.
						if (seen.add(next))
							frontier.add(next);
						continue;
					}
					if (level.m_8055_(next.m_7494_()).m_60795_() && CliffSites.walkable(level, next.m_7495_())) {
						if (seen.add(next.m_7495_()))
							frontier.add(next.m_7495_());
						continue;
					}
					if (level.m_8055_(position.m_6630_(2)).m_60795_()
						&& CliffSites.walkable(level, next.m_7494_())
						&& seen.add(next.m_7494_()))
						frontier.add(next.m_7494_());
				}
			}
		}
		return false;
	}

	record CitySite(BlockPos min, Direction facing) {
	}

	/**
	 * Path already includes DIRECTORY and the .aws suffix; x, y and z come straight from the
	 * layout line.
	 */
	record Module(String path, int x, int y, int z) {
	}

	/**
	 * WAITING leaves task.progress unchanged, so the next call resumes at the same sample.
	 */
	enum Survey {
		WAITING,
		ACCEPTED,
		UNSUITABLE
	}

	static Survey surveyCity(ServerLevel level, BlockPos min, Direction facing,
		AwsWorldGenTemplateRegistry.Template template,
		LargeIslandWorldGenerationData.Task task,
		AwsTemplatePlacer.ChunkLayout layout, IslandChunkWindow window, int radius, IslandWorkBudget budget) {
		var entrance = min.m_121996_(template.minFor(BlockPos.f_121853_, facing));
		// habitable = 117 + 4×3 = 129 and foundations = 131. Samples 0–116 test roofs, 117–128
		// streets, 129–130 sluices, and later samples check one layout chunk each.
		int habitable = CITY_ROOF_SAMPLES + CITY_STREET_DEPTHS.length * 3;
		int foundations = habitable + 2;
		int sluiceDepth = 135;
		while (task.progress < foundations + layout.count()) {
			int sample = task.progress;
			// Budget is spent before the sample runs; the sample only counts once ++task.progress
			// is reached.
			if (!budget.tryWork())
				return Survey.WAITING;
			if (sample >= foundations) {
				var target = layout.chunk(sample - foundations);
				if (ValkyrienShipyardCompat.isShipyardChunk(level, target.f_45578_, target.f_45579_))
					return Survey.UNSUITABLE;
			} else if (sample < CITY_ROOF_SAMPLES) {
				int row = sample / 9;
				// along runs -28..28 in steps of 7 and inward runs 50..122 in steps of 6, all at
				// height 25.
				var roofPosition = cityPos(entrance, facing, -28 + 7 * (sample % 9), 25, 50 + 6 * row);
				if (!window.request(level, min, new ChunkPos(roofPosition), radius))
					return Survey.WAITING;
				if (roofColumn(level, roofPosition))
					++task.surveySamples;
				// Needs at least 106 of 117 hits: 105×10 = 1050 < 1053 fails, while 106×10 = 1060
				// passes.
				if (sample == CITY_ROOF_SAMPLES - 1 && task.surveySamples * 10L < 9L * 117L)
					return Survey.UNSUITABLE;
			} else if (sample < habitable) {
				int probe = sample - CITY_ROOF_SAMPLES;
				// Three lateral probes (-12, 0, 12) at each street depth, 2 below the entrance.
				var streetPosition = cityPos(entrance, facing, -12 + 12 * (probe % 3), -2, CITY_STREET_DEPTHS[probe / 3]);
				if (!window.request(level, min, new ChunkPos(streetPosition), radius))
					return Survey.WAITING;
				if (sturdy(level, streetPosition))
					++task.surveyWaterSamples;
				// Each depth row of three needs at least two sturdy probes; the counter is reset
				// after every row.
				if (probe % 3 == 2 && task.surveyWaterSamples < 2L)
					return Survey.UNSUITABLE;
				if (probe % 3 == 2)
					task.surveyWaterSamples = 0;
			} else {
				int federation = sample - habitable;
				// Sample 129 probes along=59 and sample 130 probes along=60, both 18 down and 135
				// inward.
				var sluice = cityPos(entrance, facing, federation == 0 ? 59 : 60, -18, sluiceDepth);
				if (!window.request(level, min, new ChunkPos(sluice), radius))
					return Survey.WAITING;
				// Matches a ledge at the spot, one below with air at the spot, or one above.
				if (opensOntoLedge(level, sluice)
					|| opensOntoLedge(level, sluice.m_7495_()) && level.m_8055_(sluice.m_7494_()).m_60795_()
						|| opensOntoLedge(level, sluice.m_7494_()))
					++task.surveyDepthSamples;
				// Only the last sluice sample decides; one hit in either probe is enough.
				if (sample == foundations - 1 && task.surveyDepthSamples == 0)
					return Survey.UNSUITABLE;
			}
			++task.progress;
		}
		return Survey.ACCEPTED;
	}

	private static boolean roofColumn(ServerLevel level, BlockPos position) {
		// True when any of the four blocks from position upward carries the checked tag.
		for (int height = 0; height < 4; ++height)
			if (level.m_8055_(position.m_6630_(height)).m_204336_(BlockTags.f_13061_))
				return true;
		return false;
	}

	private static boolean opensOntoLedge(ServerLevel level, BlockPos feet) {
		// Needs sturdy ground below and air at both feet and head height.
		return sturdy(level, feet.m_7495_()) && level.m_8055_(feet).m_60795_()
			&& level.m_8055_(feet.m_7494_()).m_60795_();
	}

	private static boolean sturdy(ServerLevel level, BlockPos position) {
		var state = level.m_8055_(position);
		// Natural terrain with no fluid and a sturdy top face.
		return AwsTemplatePlacer.isBasicNaturalTerrain(state) && state.m_60819_().m_76178_()
			&& state.m_60783_(level, position, Direction.UP);
	}

	private static BlockPos cityPos(BlockPos entrance, Direction side, int along, int y, int inward) {
		// along moves clockwise of side, inward moves toward side, and y is vertical.
		return entrance.m_5484_(side.m_122427_(), along).m_5484_(side, inward).m_6630_(y);
	}

	/**
	 * Reads the resource again on every call. Lines that are blank or start with # are skipped.
	 */
	static List<Module> cityModules() {
		var input = DwarfMountainSites.class.getResourceAsStream("/assets/ancientwarfare/riftcrest_city_layout.txt");
		if (input == null)
			throw new IllegalStateException("Missing Riftcrest city plan");
		try (var reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8))) {
			return reader.lines()
				.filter(line -> !line.isBlank() && !line.startsWith("#"))
				.map(line -> {
					// A leading space produces an empty first field, so the count check throws. A
					// non-integer field makes parseInt throw.
					String[] fields = line.split("\\s+");
					if (fields.length != 4)
						throw new IllegalStateException("Invalid Riftcrest module: " + line);
					return new Module(DIRECTORY + fields[0] + ".aws", Integer.parseInt(fields[1]),
						Integer.parseInt(fields[2]), Integer.parseInt(fields[3]));
				})
				.toList();
		} catch (IOException error) {
			throw new IllegalStateException("Unable to read Riftcrest city plan", error);
		}
	}

	private record Site(ServerLevel level, AwsWorldGenTemplateRegistry.Template template,
		BlockPos enclosure, Direction side) {

		/**
		 * The template origin maps to enclosure. Larger x moves clockwise of side, larger z moves
		 * against side, and y moves up from offsetY.
		 */
		BlockPos at(int x, int y, int z) {
			return enclosure.m_5484_(side.m_122427_(), x - template.offsetX())
				.m_5484_(side, template.offsetZ() - z)
				.m_6630_(y - template.offsetY());
		}

		boolean solid(int x, int y, int z) {
			var position = at(x, y, z);
			var state = level.m_8055_(position);
			// Besides natural terrain with no fluid, the state must pass its own solidity test at
			// that position.
			return AwsTemplatePlacer.isBasicNaturalTerrain(state) && state.m_60819_().m_76178_() && state.m_60838_(level, position);
		}

		boolean air(int x, int y, int z) {
			return level.m_8055_(at(x, y, z)).m_60795_();
		}

		boolean walk(int x, int y, int z) {
			// A standing spot: solid block below and two air blocks for body and head.
			return solid(x, y - 1, z) && air(x, y, z) && air(x, y + 1, z);
		}

	}

}
