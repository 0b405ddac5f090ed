/*
 * Moves one NBT compound of kingdom data as compressed NBT and hands it to
 * Kingdoms.handleClientPacket when executed. The no-argument constructor is for decoding:
 * packetData stays null until readFromStream fills it. It also stays null if reading throws, and
 * then execute does nothing.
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
import net.lanriren.ancientwarfare.npc.faction.Kingdoms;

public class PacketKingdoms extends PacketBase
{

private NBTTagCompound packetData;

public PacketKingdoms(NBTTagCompound tag)
{
    this.packetData = tag;
}

public PacketKingdoms()
{
}

@Override
protected void writeToStream(ByteBuf data)
{
    // A null tag writes nothing to the buffer.
    if(packetData != null)
    {
        try (ByteBufOutputStream os = new ByteBufOutputStream(data))
        {
            CompressedStreamTools.func_74799_a(packetData, os);
        }
        catch(IOException e)
        {
            AncientWarfareNPC.LOG.error("Error writing kingdoms packet data: ", e);
        }
    }
}

@Override
protected void readFromStream(ByteBuf data)
{
    try (ByteBufInputStream is = new ByteBufInputStream(data))
    {
        this.packetData = CompressedStreamTools.func_74796_a(is);
    }
    catch(IOException e)
    {
        // Logs the error and leaves packetData unchanged.
        AncientWarfareNPC.LOG.error("Error reading kingdoms packet data: ", e);
    }
}

@Override
protected void execute(EntityPlayer player)
{
    // The only guard is that data was decoded; the executing player and world side are not
    // checked.
    if(packetData != null)
    {
        Kingdoms.handleClientPacket(packetData);
    }
}

}
