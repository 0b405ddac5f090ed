// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level.chunk;

import java.util.Map;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.FullChunkStatus;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;

/** A view of one 16x16 column of its level; the level makes one only for a chunk it holds, fully loaded. */
public class LevelChunk extends ChunkAccess {
  private final Level level;
  private final ChunkPos pos;

  public LevelChunk(Level level, ChunkPos pos) {
    this.level = level;
    this.pos = pos;
  }

  @Override
  public ChunkPos m_7697_() {
    return pos;
  }

  @Override
  public BlockState m_8055_(BlockPos pos) {
    return level.m_8055_(pos);
  }

  @Override
  public BlockEntity m_7702_(BlockPos pos) {
    return level.m_7702_(pos);
  }

  /** Y of the top block of a column given in chunk-local x and z. */
  public int m_5885_(Heightmap.Types type, int x, int z) {
    return level.m_6924_(type, pos.m_45604_() + (x & 15), pos.m_45605_() + (z & 15)) - 1;
  }

  public Map<BlockPos, BlockEntity> m_62954_() {
    return level.blockEntitiesIn(pos);
  }

  public Set<BlockPos> m_5928_() {
    return m_62954_().keySet();
  }

  public void m_142170_(BlockEntity blockEntity) {
    level.m_151523_(blockEntity);
  }

  public FullChunkStatus m_287138_() {
    return FullChunkStatus.FULL;
  }

  /** Nobody has stayed in any chunk of the stand-in. */
  public long m_6319_() {
    return 0L;
  }

  /** No structures are generated in the stand-in. */
  public Map<Structure, Object> m_62769_() {
    return Map.of();
  }

  public void m_8092_(boolean unsaved) {
  }
}
