/*
 * Opens server-side menus through Fabric's extended screen handler factory, so the caller can
 * write extra data into the buffer sent when the screen opens. openMenu wraps the provider in a
 * record that forwards m_5446_ and m_7208_ to it and runs the caller's writer on the opening
 * buffer. openBlockMenu supplies a writer that puts the block position into the buffer through
 * m_130064_.
 */
package net.lanriren.ancientwarfare.fabric.platform;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerFactory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.lanriren.ancientwarfare.core.common.platform.PlatformMenuOpener;

public final class FabricMenuOpener implements PlatformMenuOpener {
    @Override
    public void openMenu(Player player, MenuProvider provider, Consumer<FriendlyByteBuf> extraDataWriter) {
        // Only a ServerPlayer can open a menu here. Any other player, or a null provider, makes
        // the call return without doing anything.
        if (!(player instanceof ServerPlayer serverPlayer) || provider == null) return;
        serverPlayer.m_5893_(new ExtendedProvider(provider, extraDataWriter));
    }

    @Override
    public void openBlockMenu(Player player, MenuProvider provider, BlockPos pos) {
        openMenu(player, provider, buffer -> buffer.m_130064_(pos));
    }

    private record ExtendedProvider(MenuProvider delegate, Consumer<FriendlyByteBuf> writer) implements ExtendedScreenHandlerFactory {
        @Override
        public void writeScreenOpeningData(ServerPlayer player, FriendlyByteBuf buf) {
            // The buffer gets exactly what the caller's writer puts in, in the writer's order.
            writer.accept(buf);
        }

        @Override
        public Component m_5446_() {
            return delegate.m_5446_();
        }

        @Override
        public AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player player) {
            return delegate.m_7208_(containerId, inventory, player);
        }
    }
}
