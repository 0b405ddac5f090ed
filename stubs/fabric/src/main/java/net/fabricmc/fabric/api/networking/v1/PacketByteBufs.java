// Stand-in for Fabric Loader / Fabric API: only the parts that this mod calls.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.network.FriendlyByteBuf;

public final class PacketByteBufs {

  public static FriendlyByteBuf create() { return new FriendlyByteBuf(); }
}
