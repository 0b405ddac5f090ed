/*
 * Builds the spawn packet for an entity; the default adapter yields null instead.
 */
package net.lanriren.ancientwarfare.core.common.platform;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;

public interface PlatformEntitySpawnPacket {
  Packet<ClientGamePacketListener> create(Entity entity);
}
