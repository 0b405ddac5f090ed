// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Containers {
  public static void m_19002_(Level level, BlockPos pos, Container container) {
    for (int i = 0; i < container.m_6643_(); i++) {
      m_18992_(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, container.m_8020_(i));
    }
  }

  public static void m_18998_(Level level, Entity entity, Container container) {
    for (int i = 0; i < container.m_6643_(); i++) {
      m_18992_(level, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), container.m_8020_(i));
    }
  }

  /**
   * The whole stack leaves as one motionless item entity at exactly the given point, while
   * Minecraft splits it into pieces of random size and scatters them with random offsets and
   * speed.
   */
  public static void m_18992_(Level level, double x, double y, double z, ItemStack stack) {
    if (stack.m_41619_()) return;
    level.m_7967_(new ItemEntity(level, x, y, z, stack.m_41620_(stack.m_41613_())));
  }
}
