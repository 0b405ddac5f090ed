// Stand-in for Minecraft Forge 1.20.1: only the parts that this mod calls.
package net.minecraftforge.event.entity.player;

public class PlayerEvent {
  public static class BreakSpeed {
  }
  public static class PlayerLoggedOutEvent {
  }
}
