// Stand-in for Minecraft Forge 1.20.1: only the parts that this mod calls.
package net.minecraftforge.network;

public class NetworkEvent {
  public static class Context {
  }
}
