// Stand-in for Minecraft Forge 1.20.1: only the parts that this mod calls.
package net.minecraftforge.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public interface IContainerFactory<T extends AbstractContainerMenu> extends MenuType.MenuSupplier<T> {
  T create(int windowId, Inventory inv, FriendlyByteBuf data);

  // The client side menu reads the extra data that the server wrote when it opened the screen.
  @Override
  default T m_39994_(int windowId, Inventory inv) {
    FriendlyByteBuf data = new FriendlyByteBuf();
    NetworkHooks.lastExtraData.accept(data);
    return create(windowId, inv, data);
  }
}
