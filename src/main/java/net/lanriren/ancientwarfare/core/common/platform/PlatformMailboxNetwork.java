/*
 * Mailbox requests keyed by block position; the default drops them.
 */
package net.lanriren.ancientwarfare.core.common.platform;

import net.minecraft.core.BlockPos;

public interface PlatformMailboxNetwork {
  void sendConfig(BlockPos pos, int configType, String value, boolean set);
  void requestList(BlockPos pos);
}
