// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class MenuScreens {
  private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

  public static <M extends AbstractContainerMenu, U extends Screen> void m_96206_(MenuType<? extends M> type, ScreenConstructor<M, U> constructor) {
    if (SCREENS.put(type, constructor) != null) throw new IllegalStateException("Duplicate registration for " + type);
  }

  // Makes the registered screen for a menu opened on this client and shows it; null when none is registered.
  @SuppressWarnings("unchecked")
  public static <M extends AbstractContainerMenu> Screen open(M menu, Inventory inventory, Component title) {
    ScreenConstructor<M, ?> constructor = (ScreenConstructor<M, ?>) SCREENS.get(menu.m_6772_());
    if (constructor == null) return null;
    Minecraft minecraft = Minecraft.m_91087_();
    minecraft.f_91072_.joinMenu(menu);
    Screen screen = constructor.m_96214_(menu, inventory, title);
    if (minecraft.f_91074_ != null) minecraft.f_91074_.f_36096_ = menu;
    minecraft.m_91152_(screen);
    return screen;
  }

  @FunctionalInterface
  public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
    U m_96214_(T menu, Inventory inventory, Component title);
  }
}
