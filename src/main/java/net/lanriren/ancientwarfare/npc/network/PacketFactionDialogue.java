/*
 * Carries an NBT dialogue description from server to client as compressed NBT. On a client world
 * only, it hands the description to GuiFactionDialogue.show, which opens, replaces or closes the
 * dialogue. The no-argument constructor leaves packetData null until readFromStream fills it.
 */
package net.lanriren.ancientwarfare.npc.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;

import java.io.IOException;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTTagCompound;
import net.lanriren.ancientwarfare.core.network.PacketBase;
import net.lanriren.ancientwarfare.npc.AncientWarfareNPC;
import net.lanriren.ancientwarfare.npc.gui.GuiFactionDialogue;

/**
 * Server to client: opens a generic choice dialogue for a faction contact. The payload is a
 * serialized dialogue description handled by the client GUI.
 */
public class PacketFactionDialogue extends PacketBase
{

private NBTTagCompound packetData;

public PacketFactionDialogue(NBTTagCompound tag)
{
	this.packetData = tag;
}

public PacketFactionDialogue()
{
}

@Override
protected void writeToStream(ByteBuf data)
{
	// With no tag, nothing is written to the buffer.
	if(packetData != null)
	{
		try(ByteBufOutputStream os = new ByteBufOutputStream(data))
		{
			CompressedStreamTools.func_74799_a(packetData, os);
		}catch(IOException e)
		{
			AncientWarfareNPC.LOG.error("Error writing faction dialogue packet data: ", e);
		}
	}
}

@Override
protected void readFromStream(ByteBuf data)
{
	try(ByteBufInputStream is = new ByteBufInputStream(data))
	{
		this.packetData = CompressedStreamTools.func_74796_a(is);
	}catch(IOException e)
	{
		// A read failure is logged and leaves packetData null, so execute does nothing.
		AncientWarfareNPC.LOG.error("Error reading faction dialogue packet data: ", e);
	}
}

@Override
protected void execute(EntityPlayer player)
{
	// The client-world check keeps the GUI call from running for a server-side player.
	if(packetData != null && player.field_70170_p.field_72995_K)
	{
		GuiFactionDialogue.show(packetData);
	}
}

}
