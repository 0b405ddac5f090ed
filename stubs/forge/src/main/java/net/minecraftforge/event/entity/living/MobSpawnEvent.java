// Stand-in for Minecraft Forge 1.20.1: only the parts that this mod calls.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.event.entity.EntityEvent;

public class MobSpawnEvent extends EntityEvent {
  private final ServerLevelAccessor level;
  private final double x;
  private final double y;
  private final double z;

  public MobSpawnEvent(Mob mob, ServerLevelAccessor level, double x, double y, double z) {
    super(mob);
    this.level = level;
    this.x = x;
    this.y = y;
    this.z = z;
  }

  @Override
  public Mob getEntity() { return (Mob) super.getEntity(); }

  public ServerLevelAccessor getLevel() { return level; }

  public double getX() { return x; }

  public double getY() { return y; }

  public double getZ() { return z; }

  public static class PositionCheck extends MobSpawnEvent {
    private final MobSpawnType spawnType;

    public PositionCheck(Mob mob, ServerLevelAccessor level, MobSpawnType spawnType, double x, double y, double z) {
      super(mob, level, x, y, z);
      this.spawnType = spawnType;
    }

    public MobSpawnType getSpawnType() { return spawnType; }
  }
}
