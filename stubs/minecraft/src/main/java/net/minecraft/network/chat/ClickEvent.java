// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.network.chat;

public record ClickEvent(Action action, String value) {
  public enum Action {
    RUN_COMMAND
  }
}
