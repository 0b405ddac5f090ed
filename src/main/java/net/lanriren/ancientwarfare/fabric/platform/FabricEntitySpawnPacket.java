/*
 * Builds the packet that adds an entity on the client by constructing a ClientboundAddEntityPacket
 * straight from the given entity.
 */
package net.lanriren.ancientwarfare.fabric.platform;

import net.minecraft.world.entity.Entity;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.lanriren.ancientwarfare.core.common.platform.PlatformEntitySpawnPacket;

public final class FabricEntitySpawnPacket implements PlatformEntitySpawnPacket {
    @Override
    public Packet<ClientGamePacketListener> create(Entity entity) {
        // A new packet is built on each call, from the entity's state at the time of the call.
        return new ClientboundAddEntityPacket(entity);
    }
}
