/*
 * Sends one NBT compound of diplomatic relations as compressed NBT and passes it to
 * ClientFactionDiplomacy.handlePacketData on receipt. execute checks only that data arrived; it
 * makes no check on world side or player.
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
import net.lanriren.ancientwarfare.npc.faction.ClientFactionDiplomacy;

/**
 * Server to client: diplomatic relations data, handed to {@link ClientFactionDiplomacy}.
 */
public class PacketFactionDiplomacy extends PacketBase
{

private NBTTagCompound packetData;

public PacketFactionDiplomacy(NBTTagCompound tag)
{
	this.packetData = tag;
}

public PacketFactionDiplomacy()
{
}

@Override
protected void writeToStream(ByteBuf data)
{
	// A null tag writes nothing to the buffer.
	if(packetData != null)
	{
		try
		(ByteBufOutputStream os = new ByteBufOutputStream(data))
		{
			CompressedStreamTools.func_74799_a(packetData, os);
		}catch(IOException e)
		{
			AncientWarfareNPC.LOG.error("Error writing faction diplomacy packet data: ", e);
		}
	}
}

@Override
protected void readFromStream(ByteBuf data)
{
	try
	(ByteBufInputStream is = new ByteBufInputStream(data))
	{
		this.packetData = CompressedStreamTools.func_74796_a(is);
	}catch(IOException e)
	{
		// On failure the error is logged and packetData stays null, so execute skips the handoff.
		AncientWarfareNPC.LOG.error("Error reading faction diplomacy packet data: ", e);
	}
}

@Override
protected void execute(EntityPlayer player)
{
	// Any decoded compound is passed on as is; its contents are interpreted by the receiver.
	if(packetData != null)
	{
		ClientFactionDiplomacy.handlePacketData(packetData);
	}
}

}
