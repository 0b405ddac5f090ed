// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

public class MenuType<T extends AbstractContainerMenu> {
  private final MenuSupplier<T> constructor;

  public MenuType(MenuSupplier<T> constructor) {
    this.constructor = constructor;
  }

  public T m_39985_(int containerId, Inventory inventory) {
    return constructor.m_39994_(containerId, inventory);
  }

  public interface MenuSupplier<T extends AbstractContainerMenu> {
    T m_39994_(int containerId, Inventory inventory);
  }
}
