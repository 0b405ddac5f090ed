// Stand-in for Minecraft Forge 1.20.1: only the parts that this mod calls.
package net.minecraftforge.network;

import java.util.function.Supplier;
import net.minecraft.server.level.ServerPlayer;

public class PacketDistributor<T> {
  public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>();

  public PacketTarget with(Supplier<T> input) { return new PacketTarget(input.get()); }

  // Every client is this process's own, so a target names only whom it is for.
  public static class PacketTarget {
    public final Object receiver;

    PacketTarget(Object receiver) { this.receiver = receiver; }
  }
}
