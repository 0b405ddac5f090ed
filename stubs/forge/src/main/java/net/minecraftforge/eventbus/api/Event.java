// Stand-in for Minecraft Forge 1.20.1: only the parts that this mod calls.
package net.minecraftforge.eventbus.api;

public class Event {
  public static class Result {
  }
}
