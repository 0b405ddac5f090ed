// Stand-in for Fabric Loader / Fabric API: only the parts that this mod calls.
package net.fabricmc.fabric.api.networking.v1;

// Replies are not modelled here: receivers get null.
public interface PacketSender {
}
