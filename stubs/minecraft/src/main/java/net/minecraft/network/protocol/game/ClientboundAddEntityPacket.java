// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

/** The entity itself travels: both sides share it in this single-process stand-in. */
public record ClientboundAddEntityPacket(Entity entity) implements Packet<ClientGamePacketListener> {
}
