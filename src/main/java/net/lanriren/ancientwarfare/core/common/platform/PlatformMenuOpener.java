/*
 * Opens a menu either with extra data from a caller-supplied writer or for a block position. The
 * overload in AWCorePlatform that takes no writer passes one that writes nothing.
 */
package net.lanriren.ancientwarfare.core.common.platform;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;

public interface PlatformMenuOpener {
  void openMenu(Player player, MenuProvider provider, Consumer<FriendlyByteBuf> extraDataWriter);
  void openBlockMenu(Player player, MenuProvider provider, BlockPos pos);
}
