// Stand-in for Minecraft Forge 1.20.1: only the parts that this mod calls.
package net.minecraftforge.event.level;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Event;

public class ExplosionEvent extends Event {
  private final Level level;
  private final Explosion explosion;

  public ExplosionEvent(Level level, Explosion explosion) {
    this.level = level;
    this.explosion = explosion;
  }

  public Level getLevel() { return level; }

  public Explosion getExplosion() { return explosion; }

  public static class Detonate extends ExplosionEvent {
    private final List<BlockPos> blocks;

    // The list is the explosion's own, so removals change what it affects.
    public Detonate(Level level, Explosion explosion, List<BlockPos> blocks) {
      super(level, explosion);
      this.blocks = blocks;
    }

    public List<BlockPos> getAffectedBlocks() { return blocks; }
  }
}
