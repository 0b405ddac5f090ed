/*
 * Carries an entity id and the chosen action string from the dialogue screen to the server. There,
 * FactionDialogue.handleAction processes them for the player who sent the packet.
 */
package net.lanriren.ancientwarfare.npc.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.PacketBuffer;
import net.lanriren.ancientwarfare.core.network.PacketBase;
import net.lanriren.ancientwarfare.npc.faction.FactionDialogue;

/**
 * Client to server: a faction dialogue choice the player selected.
 */
public class PacketFactionDialogueAction extends PacketBase
{

private static final int MAX_ACTION_LENGTH = 64;

private int entityId;
private String action = "";

public PacketFactionDialogueAction(int entityId, String action)
{
	this.entityId = entityId;
	this.action = action;
}

public PacketFactionDialogueAction()
{
}

@Override
protected void writeToStream(ByteBuf data)
{
	PacketBuffer buffer = new PacketBuffer(data);
	buffer.writeInt(entityId);
	// Written as a length-prefixed string. The writer sets no length cap; only the reader enforces
	// one.
	buffer.func_180714_a(action);
}

@Override
protected void readFromStream(ByteBuf data)
{
	PacketBuffer buffer = new PacketBuffer(data);
	entityId = buffer.readInt();
	// Reading accepts at most 64 characters, so every action string sent through here must fit
	// that limit.
	action = buffer.func_150789_c(MAX_ACTION_LENGTH);
}

@Override
protected void execute(EntityPlayer player)
{
	// Only server-side players are handled; for any other player the packet is ignored.
	if(player instanceof EntityPlayerMP)
	{
		FactionDialogue.handleAction((EntityPlayerMP)player, entityId, action);
	}
}

}
