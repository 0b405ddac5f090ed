/*
 * Turns a list of block cells into a bounded preview and moves it over the network in slices.
 * fromCells shifts visible cells to start at the origin, keeps those not hidden inside opaque
 * cubes, and coarsens the result when more than MAX_CELLS remain; the constructor then checks
 * sizes and that every cell lies inside the box. chunk splits cells into slices of CELLS_PER_CHUNK
 * that writeChunk serializes and readChunk parses back under the same limits, while
 * requireChunkMetadata checks a slice's index and total.
 */
package net.lanriren.ancientwarfare.core.common.structure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public record DraftingPreviewData(int sizeX, int sizeY, int sizeZ, List<Cell> cells, boolean simplified) {
	/** Maximum cells emitted to the UI preview. */
	public static final int MAX_CELLS = 32_768;
	/** Maximum number of source cells accepted by fromCells. */
	public static final int MAX_SOURCE_CELLS = MAX_CELLS * 32;
	/** Maximum packed coordinate per axis. */
	public static final int MAX_AXIS = 65_535;
	/**
	 * Slice size used by chunk and the per-packet cell limit in writeChunk and readChunk.
	 */
	public static final int CELLS_PER_CHUNK = 1_024;
	/**
	 * Ceiling division: (32768 + 1023) / 1024 = 32 slices for a full preview.
	 */
	public static final int MAX_CHUNKS = (MAX_CELLS + CELLS_PER_CHUNK - 1) / CELLS_PER_CHUNK;
	/** Packets with at least this many readable bytes are rejected. */
	public static final int MAX_PACKET_BYTES = 30_000;
	public static final int MAX_TOTAL_BYTES = 1_000_000;

	/**
	 * Rejects a missing position or state when built.
	 */
	public record Cell(BlockPos pos, BlockState state) {
		public Cell {
			if (pos == null || state == null) {
				throw new IllegalArgumentException("Missing preview cell");
			}
			pos = pos.m_7949_();
		}
	}

	/**
	 * Accepts sizes from 1 to MAX_AXIS on each axis and at most MAX_CELLS cells, copies the list,
	 * then requires 0 <= coordinate < size on every axis for each cell. Example: with sizeX 8, x =
	 * 7 passes and x = 8 throws.
	 */
	public DraftingPreviewData {
		if (sizeX < 1 || sizeY < 1 || sizeZ < 1 || sizeX > MAX_AXIS || sizeY > MAX_AXIS ||
				sizeZ > MAX_AXIS || cells == null || cells.size() > MAX_CELLS) {
			throw new IllegalArgumentException("Invalid drafting preview bounds");
		}
		cells = List.copyOf(cells);
		for (Cell cell : cells) {
			if (cell == null || cell.state() == null || cell.pos() == null || cell.pos().m_123341_() < 0 ||
					cell.pos().m_123341_() >= sizeX || cell.pos().m_123342_() < 0 || cell.pos().m_123342_() >= sizeY ||
					cell.pos().m_123343_() < 0 || cell.pos().m_123343_() >= sizeZ) {
				throw new IllegalArgumentException("Invalid drafting preview cell");
			}
		}
	}

	/**
	 * A 1x1x1 box with no cells, the smallest value the constructor accepts.
	 */
	public static DraftingPreviewData empty() {
		return new DraftingPreviewData(1, 1, 1, List.of(), false);
	}

	public static DraftingPreviewData fromCells(List<Cell> source) {
		// Null, empty or all-invisible sources become empty() instead of failing.
		if (source == null || source.isEmpty()) {
			return empty();
		}
		// Caps the work of the passes below at 32768 * 32 = 1,048,576 source cells.
		if (source.size() > MAX_SOURCE_CELLS) {
			throw new IllegalArgumentException("Drafting preview source too large");
		}
		// The first pass finds the bounding box of visible cells only; a minimumX still at
		// Integer.MAX_VALUE afterwards means none were visible.
		int minimumX = Integer.MAX_VALUE, minimumY = Integer.MAX_VALUE, minimumZ = Integer.MAX_VALUE;
		int maximumX = Integer.MIN_VALUE, maximumY = Integer.MIN_VALUE, maximumZ = Integer.MIN_VALUE;
		for (Cell cell : source) {
			if (!visible(cell)) {
				continue;
			}
			minimumX = Math.min(minimumX, cell.pos().m_123341_());
			maximumX = Math.max(maximumX, cell.pos().m_123341_());
			minimumY = Math.min(minimumY, cell.pos().m_123342_());
			maximumY = Math.max(maximumY, cell.pos().m_123342_());
			minimumZ = Math.min(minimumZ, cell.pos().m_123343_());
			maximumZ = Math.max(maximumZ, cell.pos().m_123343_());
		}
		if (minimumX == Integer.MAX_VALUE) {
			return empty();
		}
		// Throws through boundedSize when the visible box spans more than MAX_AXIS on any axis.
		int sizeX = boundedSize(minimumX, maximumX), sizeY = boundedSize(minimumY, maximumY),
				sizeZ = boundedSize(minimumZ, maximumZ);
		// Shifts cells so the box starts at 0 on each axis; keyed by positionKey, a later cell at
		// the same position replaces the earlier one but keeps its insertion slot.
		Map<Long, Cell> normalized = new LinkedHashMap<>();
		for (Cell cell : source) {
			if (!visible(cell)) {
				continue;
			}
			BlockPos position = new BlockPos(cell.pos().m_123341_() - minimumX, cell.pos().m_123342_() - minimumY,
					cell.pos().m_123343_() - minimumZ);
			normalized.put(positionKey(position), new Cell(position, cell.state()));
		}
		// Keeps a cell unless it is an opaque cube whose six neighbours are all opaque cubes in
		// the preview; results are cached per state in opaque.
		Map<BlockState, Boolean> opaque = new HashMap<>();
		List<Cell> surface = new ArrayList<>();
		for (Cell cell : normalized.values()) {
			if (!opaqueCube(cell.state(), opaque) || !surrounded(cell.pos(), normalized, opaque)) {
				surface.add(cell);
			}
		}
		boolean simplified = surface.size() > MAX_CELLS;
		if (simplified) {
			// Groups cells into cubes of bucketSize per axis, keeping one cell per group, and
			// doubles the size until at most MAX_CELLS groups remain. Example: with size 2, (5, 3,
			// 4) falls in group (2, 1, 2). Kept cells retain their own positions. Coordinates stay
			// below 65536, so doubling ends at worst with a single group.
			int bucketSize = 2;
			while (true) {
				Map<Long, Cell> buckets = new LinkedHashMap<>();
				for (Cell cell : surface) {
					BlockPos bucket = new BlockPos(cell.pos().m_123341_() / bucketSize,
							cell.pos().m_123342_() / bucketSize, cell.pos().m_123343_() / bucketSize);
					long key = positionKey(bucket);
					Cell previous = buckets.get(key);
					// A strictly greater y wins, so the highest cell of a group is kept and, among
					// equal heights, the first one seen.
					if (previous == null || cell.pos().m_123342_() > previous.pos().m_123342_()) {
						buckets.put(key, cell);
					}
				}
				if (buckets.size() <= MAX_CELLS) {
					surface = new ArrayList<>(buckets.values());
					break;
				}
				bucketSize *= 2;
			}
		}
		return new DraftingPreviewData(sizeX, sizeY, sizeZ, surface, simplified);
	}

	/**
	 * Long arithmetic keeps extreme int bounds from wrapping; x from -3 to 4 gives 8.
	 */
	private static int boundedSize(int minimum, int maximum) {
		long size = (long) maximum - minimum + 1L;
		if (size < 1L || size > MAX_AXIS) {
			throw new IllegalArgumentException("Drafting preview axis too large");
		}
		return (int) size;
	}

	/**
	 * Rejects null cells, states for which m_60795_ is true and states of Blocks.f_50454_; these
	 * count for neither the bounding box nor the preview.
	 */
	private static boolean visible(Cell cell) {
		return cell != null && !cell.state().m_60795_() && !cell.state().m_60713_(Blocks.f_50454_);
	}

	/**
	 * Evaluated once per state against an empty getter at the origin, so each state's shape is
	 * judged as if it stood alone.
	 */
	private static boolean opaqueCube(BlockState state, Map<BlockState, Boolean> cache) {
		return cache.computeIfAbsent(state, candidate -> candidate.m_60815_() &&
				Block.m_49916_(candidate.m_60768_(EmptyBlockGetter.INSTANCE, BlockPos.f_121853_)));
	}

	/**
	 * Any missing, non-opaque or negative-coordinate neighbour leaves the cell visible; a
	 * neighbour past the upper bound is absent from the map and counts the same.
	 */
	private static boolean surrounded(BlockPos position, Map<Long, Cell> cells, Map<BlockState, Boolean> cache) {
		for (Direction direction : Direction.values()) {
			BlockPos neighbor = position.m_121945_(direction);
			if (neighbor.m_123341_() < 0 || neighbor.m_123342_() < 0 || neighbor.m_123343_() < 0) {
				return false;
			}
			Cell neighborCell = cells.get(positionKey(neighbor));
			if (neighborCell == null || !opaqueCube(neighborCell.state(), cache)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Puts x from bit 32 up, y in bits 16 to 31 and z in bits 0 to 15; keys are distinct for
	 * coordinates from 0 to 65535, which the normalized and bucketed positions here stay within.
	 */
	private static long positionKey(BlockPos position) {
		return ((long) position.m_123341_() << 32) | ((long) position.m_123342_() << 16) | position.m_123343_();
	}

	/**
	 * Ceiling division with a floor of 1, so a preview without cells still sends one slice; 2500
	 * cells give 3.
	 */
	public int chunkCount() {
		return Math.max(1, (cells.size() + CELLS_PER_CHUNK - 1) / CELLS_PER_CHUNK);
	}

	/**
	 * Takes cells from index * 1024 up to the next 1024 or the end; each slice repeats the full
	 * box size and simplified flag, so its cells are checked against the whole box.
	 */
	public DraftingPreviewData chunk(int index) {
		if (index < 0 || index >= chunkCount()) {
			throw new IllegalArgumentException("Invalid preview chunk");
		}
		int from = index * CELLS_PER_CHUNK;
		return new DraftingPreviewData(sizeX, sizeY, sizeZ,
				cells.subList(from, Math.min(cells.size(), from + CELLS_PER_CHUNK)), simplified);
	}

	/**
	 * Layout: three 16-bit sizes, the simplified flag, a cell count via m_130130_, then per cell
	 * three 16-bit coordinates and the state id from Block.f_49791_. Values up to 65535 survive
	 * because readChunk reads them back unsigned.
	 */
	public static void writeChunk(FriendlyByteBuf buffer, DraftingPreviewData data) {
		if (data.cells().size() > CELLS_PER_CHUNK) {
			throw new IllegalArgumentException("Preview packet too large");
		}
		buffer.writeShort(data.sizeX());
		buffer.writeShort(data.sizeY());
		buffer.writeShort(data.sizeZ());
		buffer.writeBoolean(data.simplified());
		buffer.m_130130_(data.cells().size());
		for (Cell cell : data.cells()) {
			buffer.writeShort(cell.pos().m_123341_());
			buffer.writeShort(cell.pos().m_123342_());
			buffer.writeShort(cell.pos().m_123343_());
			buffer.m_130130_(Block.f_49791_.m_7447_(cell.state()));
		}
	}

	/**
	 * Rejects oversized buffers before reading, limits the count to one slice, refuses unresolved
	 * state ids and trailing bytes, and leaves the box checks to the constructor.
	 */
	public static DraftingPreviewData readChunk(FriendlyByteBuf buffer) {
		if (buffer.readableBytes() >= MAX_PACKET_BYTES) {
			throw new IllegalArgumentException("Preview packet too large");
		}
		int sizeX = buffer.readUnsignedShort(), sizeY = buffer.readUnsignedShort(),
				sizeZ = buffer.readUnsignedShort();
		boolean simplified = buffer.readBoolean();
		int count = buffer.m_130242_();
		if (count < 0 || count > CELLS_PER_CHUNK) {
			throw new IllegalArgumentException("Invalid preview cell count");
		}
		List<Cell> cells = new ArrayList<>(count);
		for (int index = 0; index < count; ++index) {
			BlockPos position = new BlockPos(buffer.readUnsignedShort(), buffer.readUnsignedShort(),
					buffer.readUnsignedShort());
			int stateId = buffer.m_130242_();
			// Negative ids are refused before the lookup, and a null lookup result is refused too.
			BlockState state = stateId < 0 ? null : Block.f_49791_.m_7942_(stateId);
			if (state == null) {
				throw new IllegalArgumentException("Invalid preview block state");
			}
			cells.add(new Cell(position, state));
		}
		if (buffer.isReadable()) {
			throw new IllegalArgumentException("Unexpected preview packet data");
		}
		return new DraftingPreviewData(sizeX, sizeY, sizeZ, cells, simplified);
	}

	/**
	 * Accepts 1 <= total <= 32 and 0 <= index < total; index 32 of 32 throws.
	 */
	public static void requireChunkMetadata(int index, int total) {
		if (total < 1 || total > MAX_CHUNKS || index < 0 || index >= total) {
			throw new IllegalArgumentException("Invalid drafting preview chunk metadata");
		}
	}
}
