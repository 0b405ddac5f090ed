// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.network.chat;

public class HoverEvent {
  private final Action<?> action;
  private final Object value;

  public <T> HoverEvent(Action<T> action, T value) {
    this.action = action;
    this.value = value;
  }

  public static final class Action<T> {
    public static final Action<Component> f_130831_ = new Action<>();
  }
}
