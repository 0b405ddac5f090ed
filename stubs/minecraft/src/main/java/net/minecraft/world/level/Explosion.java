// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class Explosion {
  private final Level level;
  private final Entity source;
  private final List<BlockPos> toBlow = new ArrayList<>();

  public Explosion(Level level, Entity source, double x, double y, double z, float radius) {
    this.level = level;
    this.source = source;
  }

  public List<BlockPos> m_46081_() {
    return toBlow;
  }

  public LivingEntity m_252906_() {
    return source instanceof LivingEntity living ? living : null;
  }

  /** Removes the affected blocks, dropping what they drop. */
  public void blowUp() {
    for (BlockPos pos : toBlow) level.m_46953_(pos, true, source);
  }
}
