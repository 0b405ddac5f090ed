/*
 * Sends market data as one NBT tag to a player's client, which opens the market screen with it.
 * writeToStream serialises the tag given to the one-argument constructor, readFromStream restores
 * it into the same field on the receiving side, and execute shows it.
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
import net.lanriren.ancientwarfare.npc.gui.GuiMarket;

public class PacketMarket extends PacketBase {

    private NBTTagCompound packetData;

    public PacketMarket(NBTTagCompound tag) {
        this.packetData = tag;
    }

    /**
     * Receiving-side constructor; the tag is filled in later by readFromStream.
     */
    public PacketMarket() {
    }

    @Override
    protected void writeToStream(ByteBuf data) {
        // With no tag nothing is written, so the receiver gets an empty payload.
        if (packetData != null) {
            try (ByteBufOutputStream stream = new ByteBufOutputStream(data)) {
                CompressedStreamTools.func_74799_a(packetData, stream);
            } catch (IOException e) {
                AncientWarfareNPC.LOG.error("Error writing market packet data: ", e);
            }
        }
    }

    @Override
    protected void readFromStream(ByteBuf data) {
        try (ByteBufInputStream stream = new ByteBufInputStream(data)) {
            packetData = CompressedStreamTools.func_74796_a(stream);
        } catch (IOException e) {
            AncientWarfareNPC.LOG.error("Error reading market packet data: ", e);
        }
    }

    @Override
    protected void execute(EntityPlayer player) {
        // Acts only when a tag was read and the player's world is the client world, so the screen
        // is never opened on a server.
        if (packetData != null && player.field_70170_p.field_72995_K) {
            GuiMarket.show(packetData);
        }
    }

}
