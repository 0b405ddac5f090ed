// Stand-in for Minecraft Forge 1.20.1: only the parts that this mod calls.
package net.minecraftforge.event.level;

public class BlockEvent {
  public static class BreakEvent {
  }
  public static class EntityMultiPlaceEvent {
  }
  public static class EntityPlaceEvent {
  }
}
