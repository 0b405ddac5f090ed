// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.network.chat;

public class HoverEvent {

  public <T> HoverEvent(Action<T> action, T value) {
  }

  public static final class Action<T> {
    public static final Action<Component> f_130831_ = new Action<>();
  }
}
