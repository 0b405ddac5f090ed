/*
 * Client actions forwarded from AWCorePlatform; none return a value, and the default drops each
 * call.
 */
package net.lanriren.ancientwarfare.core.common.platform;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public interface PlatformClientNetwork {
  void addWorkOrderPoint(BlockPos position, Direction side);
  void clearCommandBatonSelections();
  void setVehicleInput(float forward, float turn);
  void adjustVehicleWeapon(float pitch, float yaw);
  void fireVehicleWeapon();
  void sendTraderToRoute(int traderId, BlockPos position);
}
