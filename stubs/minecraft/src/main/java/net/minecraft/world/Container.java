// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface Container {
  int m_6643_();

  boolean m_7983_();

  ItemStack m_8020_(int slot);

  ItemStack m_7407_(int slot, int amount);

  ItemStack m_8016_(int slot);

  void m_6836_(int slot, ItemStack stack);

  default int m_6893_() {
    return 64;
  }

  void m_6596_();

  boolean m_6542_(Player player);

  default void m_5856_(Player player) {
  }

  default void m_5785_(Player player) {
  }

  default boolean m_7013_(int slot, ItemStack stack) {
    return true;
  }

  void m_6211_();

  // A block entity is still usable while it stands in the player's level and the player is within
  // eight blocks of its centre.
  static boolean m_272074_(BlockEntity blockEntity, Player player) {
    BlockPos pos = blockEntity.m_58899_();
    return blockEntity.m_58904_() == player.m_9236_() && blockEntity.m_58904_().m_7702_(pos) == blockEntity
        && player.m_20275_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D) <= 64.0D;
  }
}
