// Stand-in for Minecraft Forge 1.20.1: only the parts that this mod calls.
package net.minecraftforge.event;

public class TickEvent {
  public static class ClientTickEvent {
  }
  public static class LevelTickEvent {
  }
  public static class Phase {
  }
  public static class PlayerTickEvent {
  }
  public static class ServerTickEvent {
  }
}
