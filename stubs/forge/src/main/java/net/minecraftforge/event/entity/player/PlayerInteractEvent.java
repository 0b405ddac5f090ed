// Stand-in for Minecraft Forge 1.20.1: only the parts that this mod calls.
package net.minecraftforge.event.entity.player;

public class PlayerInteractEvent {
  public static class EntityInteract {
  }
  public static class LeftClickBlock {
    public static class Action {
    }
  }
  public static class RightClickBlock {
  }
}
