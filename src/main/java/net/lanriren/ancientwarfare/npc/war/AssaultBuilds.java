package net.lanriren.ancientwarfare.npc.war;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.block.BlockLadder;
import net.minecraft.block.state.BlockFaceShape;
import net.minecraft.block.state.IBlockState;
import net.minecraft.init.Blocks;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

/** Ladders and bridges placed by assaulting soldiers during a siege. They are tracked per
 *  siege so they can be taken down again when it ends. */
public class AssaultBuilds {

  private AssaultBuilds() {
  }

  /** Ladder columns per siege. */
  private static final Map<Integer, List<Column>> ladders = new HashMap<>();
  /** Bridge blocks per siege, with the state they replaced. */
  private static final Map<Integer, Map<BlockPos, IBlockState>> bridges = new HashMap<>();

  /** A column of ladder blocks set against a wall. */
  public static class Column {
    private final BlockPos base;
    private final EnumFacing dir;
    private final int height;
    /** Already placed segments, counted from the base. */
    private int placed;
    /**
     * This holds only blocks this column set itself, so removeAll leaves ladders that were already
     * there.
     */
    private final List<BlockPos> cells = new ArrayList<>();

    public Column(BlockPos base, EnumFacing dir, int height) {
      this.base = base;
      this.dir = dir;
      this.height = height;
    }

    public BlockPos getBase() {
      return base;
    }

    public EnumFacing getDir() {
      return dir;
    }

    public int getHeight() {
      return height;
    }

    public int getPlaced() {
      return placed;
    }

    public boolean isComplete() {
      return placed >= height;
    }

    /** The wall block at the height of the column's top. */
    public BlockPos getRoof() {
      // With base y 64 and height 5, this is the block one step toward the wall at y 69.
      return base.func_177972_a(dir).func_177981_b(height);
    }

    /** Places the next segment - the cell has to be air or already a ladder, and the wall
     *  behind it needs a solid face. */
    public boolean placeNext(World world) {
      // The next cell sits placed blocks above the base, so with 2 placed it is base + 2.
      BlockPos cell = base.func_177981_b(placed);
      BlockPos wall = cell.func_177972_a(dir);
      // an existing ladder counts as placed, but is not recorded for removal
      boolean ladder = world.func_180495_p(cell).func_177230_c() == Blocks.field_150468_ap;
      if ((!ladder && !world.func_175623_d(cell))
          || world.func_180495_p(wall).func_193401_d(world, wall, dir.func_176734_d()) != BlockFaceShape.SOLID) {
        return false;
      }
      if (!ladder) {
        // The ladder faces away from the wall.
        world.func_175656_a(cell, Blocks.field_150468_ap.func_176223_P().func_177226_a(BlockLadder.field_176382_a, dir.func_176734_d()));
        cells.add(cell);
      }
      // The counter also advances over existing ladders, so a column can complete without setting
      // any block.
      placed++;
      return true;
    }
  }

  /** Records a column of ladders for the siege. */
  public static Column addLadder(int siegeId, Column column) {
    ladders.computeIfAbsent(siegeId, id -> new ArrayList<>()).add(column);
    return column;
  }

  /** The horizontally nearest column of the siege within range whose base is at most
   *  3 blocks above or below the position. */
  @Nullable
  public static Column findLadder(int siegeId, BlockPos pos, double range) {
    Column nearest = null;
    // The search starts at range squared, so only columns within range can match. With <=, a later
    // column at equal distance replaces an earlier one.
    double nearestDistSq = range * range;
    for (Column column : ladders.getOrDefault(siegeId, new ArrayList<>())) {
      double dx = column.base.func_177958_n() - pos.func_177958_n();
      double dz = column.base.func_177952_p() - pos.func_177952_p();
      double distSq = dx * dx + dz * dz;
      if (distSq <= nearestDistSq && Math.abs(column.base.func_177956_o() - pos.func_177956_o()) <= 3) {
        nearest = column;
        nearestDistSq = distSq;
      }
    }
    return nearest;
  }

  /** Records a bridge block and its original state. */
  public static void addBridge(int siegeId, BlockPos pos, IBlockState original) {
    // A later record for the same position replaces the original state stored earlier.
    bridges.computeIfAbsent(siegeId, id -> new HashMap<>()).put(pos, original);
  }

  /** Takes down every placed ladder and every bridge of the siege again. */
  public static void removeAll(World world, int siegeId) {
    List<Column> columns = ladders.remove(siegeId);
    if (columns != null) {
      for (Column column : columns) {
        for (BlockPos cell : column.cells) {
          // only loaded cells that are still ladders are removed
          if (world.func_175667_e(cell) && world.func_180495_p(cell).func_177230_c() == Blocks.field_150468_ap) {
            world.func_175698_g(cell);
          }
        }
      }
    }
    Map<BlockPos, IBlockState> blocks = bridges.remove(siegeId);
    if (blocks != null) {
      for (Map.Entry<BlockPos, IBlockState> entry : blocks.entrySet()) {
        // Only positions that still hold the bridge block get their recorded state back.
        if (world.func_175667_e(entry.getKey()) && world.func_180495_p(entry.getKey()).func_177230_c() == Blocks.field_150344_f) {
          world.func_175656_a(entry.getKey(), entry.getValue());
        }
      }
    }
  }

}
