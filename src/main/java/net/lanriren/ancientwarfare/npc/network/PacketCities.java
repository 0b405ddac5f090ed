/*
 * Carries the faction city areas as one NBT tag from server to client. The sender builds the
 * packet with the tag, and writeToStream serialises it into the buffer. The receiver builds it
 * with the no-argument constructor, readFromStream fills the same field, and execute hands the tag
 * to CityMap.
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
import net.lanriren.ancientwarfare.npc.war.CityMap;

public class PacketCities extends PacketBase {

    private NBTTagCompound packetData;

    public PacketCities(NBTTagCompound tag) {
        this.packetData = tag;
    }

    /**
     * Receiving-side constructor; packetData stays null until readFromStream succeeds.
     */
    public PacketCities() {
    }

    @Override
    protected void writeToStream(ByteBuf data) {
        // A null tag writes nothing, leaving the payload empty.
        if (packetData != null) {
            try (ByteBufOutputStream stream = new ByteBufOutputStream(data)) {
                CompressedStreamTools.func_74799_a(packetData, stream);
            } catch (IOException e) {
                AncientWarfareNPC.LOG.error("Error writing cities packet data: ", e);
            }
        }
    }

    @Override
    protected void readFromStream(ByteBuf data) {
        try (ByteBufInputStream stream = new ByteBufInputStream(data)) {
            packetData = CompressedStreamTools.func_74796_a(stream);
        } catch (IOException e) {
            AncientWarfareNPC.LOG.error("Error reading cities packet data: ", e);
        }
    }

    @Override
    protected void execute(EntityPlayer player) {
        // The field is null when reading failed, so a broken payload is ignored and the client
        // keeps the areas it already had.
        if (packetData != null) {
            CityMap.handleClientPacket(packetData);
        }
    }

}
