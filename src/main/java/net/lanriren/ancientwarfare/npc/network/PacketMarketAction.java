/*
 * Carries a player's market action as one NBT tag to the server, where Markets applies it for that
 * player. The tag given to the one-argument constructor is serialised by writeToStream. On the
 * receiving side it is restored by readFromStream through the no-argument constructor, then handed
 * on by execute.
 */
package net.lanriren.ancientwarfare.npc.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;

import java.io.IOException;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTTagCompound;
import net.lanriren.ancientwarfare.core.network.PacketBase;
import net.lanriren.ancientwarfare.npc.AncientWarfareNPC;
import net.lanriren.ancientwarfare.npc.war.Markets;

public class PacketMarketAction extends PacketBase {

    private NBTTagCompound packetData;

    public PacketMarketAction(NBTTagCompound tag) {
        this.packetData = tag;
    }

    public PacketMarketAction() {
    }

    @Override
    protected void writeToStream(ByteBuf data) {
        // A null tag writes nothing, leaving the payload empty.
        if (packetData != null) {
            try (ByteBufOutputStream stream = new ByteBufOutputStream(data)) {
                CompressedStreamTools.func_74799_a(packetData, stream);
            } catch (IOException e) {
                AncientWarfareNPC.LOG.error("Error writing market action packet data: ", e);
            }
        }
    }

    @Override
    protected void readFromStream(ByteBuf data) {
        try (ByteBufInputStream stream = new ByteBufInputStream(data)) {
            // On an IOException the field keeps its null, which execute treats as nothing to do.
            packetData = CompressedStreamTools.func_74796_a(stream);
        } catch (IOException e) {
            AncientWarfareNPC.LOG.error("Error reading market action packet data: ", e);
        }
    }

    @Override
    protected void execute(EntityPlayer player) {
        // The action is applied only for a server-side player, since Markets takes an
        // EntityPlayerMP; a packet handled on a client does nothing.
        if (packetData != null && player instanceof EntityPlayerMP) {
            Markets.handleAction((EntityPlayerMP) player, packetData);
        }
    }

}
