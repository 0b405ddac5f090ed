// Stand-in for Fabric Loader / Fabric API: only the parts that this mod calls.
package net.fabricmc.fabric.api.screenhandler.v1;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

// A menu type whose client-side menu is built from the data the opener wrote.
public class ExtendedScreenHandlerType<T extends AbstractContainerMenu> extends MenuType<T> {
  private final ExtendedFactory<T> factory;

  public ExtendedScreenHandlerType(ExtendedFactory<T> factory) {
    super((syncId, inventory) -> {
      throw new UnsupportedOperationException("An extended menu needs its opening data");
    });
    this.factory = factory;
  }

  // Builds the client-side menu from the opening data of the screen being opened.
  public T create(int syncId, Inventory inventory, FriendlyByteBuf buf) { return factory.create(syncId, inventory, buf); }

  @FunctionalInterface
  public interface ExtendedFactory<T extends AbstractContainerMenu> {
    T create(int syncId, Inventory inventory, FriendlyByteBuf buf);
  }
}
