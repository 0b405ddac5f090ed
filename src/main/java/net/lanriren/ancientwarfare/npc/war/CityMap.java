package net.lanriren.ancientwarfare.npc.war;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.lanriren.ancientwarfare.core.network.NetworkHandler;
import net.lanriren.ancientwarfare.npc.faction.FactionMembership;
import net.lanriren.ancientwarfare.npc.network.PacketCities;

/**
 * Knows the areas of the world that are claimed by a faction city.
 * <ul>
 *     <li>Server side it asks {@link Settlements} which faction's city a position lies inside.</li>
 *     <li>Client side the areas are synced to the players from the server.</li>
 * </ul>
 * Only active settlements of the faction city type count.
 */
public final class CityMap {

    /**
     * Ticks between sync checks. A check runs when now is 0, 100, 200 and so on.
     */
    private static final int SYNC_INTERVAL = 100;

    /**
     * The client side of the claimed areas.
     * Replaced as a whole, since those arrive only from the server.
     */
    private static List<Area> clientCities = Collections.emptyList();

    /**
     * The text form of the last tag sent to everyone, so an unchanged set of areas is not sent
     * again. It is static and shared by all worlds.
     */
    private static String lastSent = "";

    private CityMap() {
    }

    /**
     * Tells whether the given position is in a city of the given player's own faction.
     */
    public static boolean isOwnCity(World world, EntityPlayer player, BlockPos pos) {
        String faction = FactionMembership.getFaction(world, player.func_110124_au());
        // A player without a faction never counts as being in an own city, even where no city is
        // found either.
        return faction != null && faction.equals(getCityFactionAt(world, pos));
    }

    /**
     * The faction whose city the given position lies in, if any.
     */
    @Nullable
    public static String getCityFactionAt(World world, BlockPos pos) {
        int dimension = world.field_73011_w.getDimension();

        // The server reads the settlements directly. The client only has the synced list, which
        // can lag until the next sync.
        if (!world.field_72995_K) {
            Settlement city = Settlements.getData(world).getActiveAt(dimension, pos, Settlement.Type.FACTION_CITY);

            return city == null ? null : city.getFaction();
        }

        // When areas overlap, the first one in the list wins. The list keeps the order that
        // writeAll produced.
        for (Area area : clientCities) {
            if (area.contains(dimension, pos)) {
                return area.faction;
            }
        }
        return null;
    }

    /**
     * Sends the claimed areas to the given player.
     */
    public static void sendTo(EntityPlayer player) {
        if (player instanceof EntityPlayerMP) {
            // Always sends the full set, whatever lastSent holds. lastSent is left unchanged.
            NetworkHandler.sendToPlayer((EntityPlayerMP) player, new PacketCities(writeAll(player.field_70170_p)));
        }
    }

    /**
     * Keeps the players up to date: periodically, from the overworld,
     * sends the claimed areas to everyone when they differ from the last ones sent.
     */
    public static void tick(World world, long now) {
        // Only dimension 0 runs the check, so it happens once per interval rather than once per
        // world. Each entry still carries its own dimension.
        if (now % SYNC_INTERVAL == 0 && world.field_73011_w.getDimension() == 0) {
            NBTTagCompound tag = writeAll(world);
            // Comparing the text form catches any change, including removed cities. A change in
            // order alone also triggers a send.
            String signature = tag.toString();

            if (!signature.equals(lastSent)) {
                lastSent = signature;
                NetworkHandler.sendToAllPlayers(new PacketCities(tag));
            }
        }
    }

    private static NBTTagCompound writeAll(World world) {
        NBTTagList list = new NBTTagList();

        for (Settlement city : Settlements.getData(world).getAll()) {
            // Same filter as the server lookup, so clients see exactly the cities the server would
            // find.
            if (city.isActive() && city.getType() == Settlement.Type.FACTION_CITY) {
                NBTTagCompound entry = new NBTTagCompound();

                entry.func_74768_a("dim", city.getDimension());
                // Corners are packed into longs. handleClientPacket unpacks them with the matching
                // BlockPos call.
                entry.func_74772_a("min", city.getMin().func_177986_g());
                entry.func_74772_a("max", city.getMax().func_177986_g());
                entry.func_74778_a("faction", city.getFaction());
                list.func_74742_a(entry);
            }
        }

        NBTTagCompound tag = new NBTTagCompound();

        tag.func_74782_a("cities", list);
        return tag;
    }

    public static void handleClientPacket(NBTTagCompound tag) {
        List<Area> cities = new ArrayList<>();
        // 10 is the NBT compound tag type, so only compound entries are read.
        NBTTagList list = tag.func_150295_c("cities", 10);

        for (int i = 0; i < list.func_74745_c(); i++) {
            NBTTagCompound entry = list.func_150305_b(i);

            cities.add(new Area(entry.func_74762_e("dim"),
                    BlockPos.func_177969_a(entry.func_74763_f("min")), BlockPos.func_177969_a(entry.func_74763_f("max")),
                    entry.func_74779_i("faction")));
        }

        // The new list is built in full before it is assigned, so readers never see a half-filled
        // one. All earlier areas are dropped.
        clientCities = cities;
    }

    private static final class Area {

        private final int dimension;
        private final BlockPos min;
        private final BlockPos max;
        private final String faction;

        private Area(int dimension, BlockPos min, BlockPos max, String faction) {
            this.dimension = dimension;
            this.min = min;
            this.max = max;
            this.faction = faction;
        }

        /**
         * All bounds are inclusive. This assumes min is at or below max on each axis.
         */
        private boolean contains(int dim, BlockPos pos) {
            return dim == dimension
                    && pos.func_177958_n() >= min.func_177958_n() && pos.func_177958_n() <= max.func_177958_n()
                    && pos.func_177956_o() >= min.func_177956_o() && pos.func_177956_o() <= max.func_177956_o()
                    && pos.func_177952_p() >= min.func_177952_p() && pos.func_177952_p() <= max.func_177952_p();
        }
    }

}
