package net.lanriren.ancientwarfare.core.forge;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkHooks;
import net.lanriren.ancientwarfare.core.common.platform.PlatformMenuOpener;

/**
 * Opens menus through NetworkHooks, so the extra data reaches the client's menu factory. Only a
 * server player can open a menu; calls for any other player do nothing.
 */
public final class ForgeMenuOpener implements PlatformMenuOpener {
	@Override
	public void openMenu(Player player, MenuProvider provider, Consumer<FriendlyByteBuf> extraDataWriter) {
		if (player instanceof ServerPlayer serverPlayer) {
			NetworkHooks.openScreen(serverPlayer, provider, extraDataWriter);
		}
	}

	@Override
	public void openBlockMenu(Player player, MenuProvider provider, BlockPos pos) {
		if (player instanceof ServerPlayer serverPlayer) {
			NetworkHooks.openScreen(serverPlayer, provider, pos);
		}
	}
}
