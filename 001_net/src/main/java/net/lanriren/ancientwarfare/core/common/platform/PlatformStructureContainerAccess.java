package net.lanriren.ancientwarfare.core.common.platform;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

/**
 * Decides whether a player may open a structure container; the default allows everyone.
 */
@FunctionalInterface
public interface PlatformStructureContainerAccess {
  boolean canAccess(Player player, BlockPos pos);
}
