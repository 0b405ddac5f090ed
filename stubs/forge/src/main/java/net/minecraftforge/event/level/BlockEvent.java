// Stand-in for Minecraft Forge 1.20.1: only the parts that this mod calls.
package net.minecraftforge.event.level;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.common.util.BlockSnapshot;

public class BlockEvent extends LevelEvent {
  private final BlockPos pos;

  public BlockEvent(LevelAccessor level, BlockPos pos) {
    super(level);
    this.pos = pos;
  }

  public BlockPos getPos() { return pos; }

  public static class BreakEvent extends BlockEvent {
    private final Player player;

    public BreakEvent(LevelAccessor level, BlockPos pos, Player player) {
      super(level, pos);
      this.player = player;
    }

    public Player getPlayer() { return player; }
  }

  public static class EntityPlaceEvent extends BlockEvent {
    private final Entity entity;

    public EntityPlaceEvent(LevelAccessor level, BlockPos pos, Entity entity) {
      super(level, pos);
      this.entity = entity;
    }

    public Entity getEntity() { return entity; }
  }

  public static class EntityMultiPlaceEvent extends EntityPlaceEvent {
    private final List<BlockSnapshot> snapshots;

    public EntityMultiPlaceEvent(LevelAccessor level, List<BlockSnapshot> snapshots, Entity entity) {
      super(level, snapshots.get(0).getPos(), entity);
      this.snapshots = List.copyOf(snapshots);
    }

    public List<BlockSnapshot> getReplacedBlockSnapshots() { return snapshots; }
  }
}
