/*
 * Keeps player kingdoms as runtime FactionRegistry entries, mirrored in a static map of id to name
 * and culture. On a world load the set is rebuilt from KingdomData, while create, rename and
 * setCulture re-register one kingdom and broadcast the whole set in a PacketKingdoms, which
 * clients apply unless a server runs in the same process. Placing a town hall either adds a city
 * to the placer's existing kingdom or founds a kingdom: leave the old faction, create, set
 * starting relations, found the capital, join, then announce. Grace, ownership, city lookup,
 * destroy and disband all read the same KingdomData.
 */
package net.lanriren.ancientwarfare.npc.faction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.lanriren.ancientwarfare.core.gamedata.AWGameData;
import net.lanriren.ancientwarfare.core.network.NetworkHandler;
import net.lanriren.ancientwarfare.npc.AncientWarfareNPC;
import net.lanriren.ancientwarfare.npc.config.AWDiplomacyStatics;
import net.lanriren.ancientwarfare.npc.gamedata.FactionMembershipData;
import net.lanriren.ancientwarfare.npc.gamedata.FactionRelationData;
import net.lanriren.ancientwarfare.npc.gamedata.KingdomData;
import net.lanriren.ancientwarfare.npc.network.PacketKingdoms;
import net.lanriren.ancientwarfare.npc.registry.FactionRegistry;
import net.lanriren.ancientwarfare.npc.war.KingdomLook;
import net.lanriren.ancientwarfare.npc.war.Settlement;
import net.lanriren.ancientwarfare.npc.war.Settlements;

/**
 * Player kingdoms. Each is a runtime FactionRegistry entry, registered on both
 * sides: the server registers from KingdomData, the client from the kingdoms
 * packet (re-sent to all players on any change).
 */
public class Kingdoms {

    public static final String ID_PREFIX = "kingdom_";

    /**
     * Every kingdom this class has registered in FactionRegistry, keyed by faction id; isKingdom,
     * cultureOf and displayName answer only from this map, and register and clearRegistered keep
     * it in step with the registry entries. destroy does not remove an id, so a destroyed kingdom
     * still counts as a kingdom here until clearRegistered runs.
     */
    private static final Map<String, Info> REGISTERED = new HashMap<>();

    private Kingdoms() {}

    /**
     * Caches name and culture only; the color is read back from the FactionRegistry entry when the
     * packet is written.
     */
    private static class Info {
        private final String name;
        private final String culture;

        private Info(String name, String culture) {
            this.name = name;
            this.culture = culture;
        }
    }

    public static boolean isKingdom(@Nullable String faction) {
        return faction != null && REGISTERED.containsKey(faction);
    }

    /** The config faction this kingdom builds and looks like; identity for any other faction. */
    public static String cultureOf(String faction) {
        // Example: a kingdom registered with culture "empire" gives "empire", while an id not in
        // the map comes back unchanged.
        Info info = REGISTERED.get(faction);
        return info == null ? faction : info.culture;
    }

    /** The kingdom's display name, or null if not a kingdom. */
    @Nullable
    public static String displayName(@Nullable String faction) {
        Info info = faction == null ? null : REGISTERED.get(faction);
        return info == null ? null : info.name;
    }

    /** The local title of a settlement's ruler - governor for kingdoms, leader for other factions. */
    public static ITextComponent rulerTitle(String faction) {
        return isKingdom(faction)
                ? new TextComponentTranslation("gui.aw.kingdom.governor_title")
                : new TextComponentTranslation("gui.ancientwarfarenpc.leader_title",
                        FactionMembership.factionName(faction));
    }

    /** Register every kingdom from world data. */
    public static void onWorldLoad(World world) {
        // Clearing first unregisters kingdoms of a previously loaded world from FactionRegistry
        // before this world's set is added.
        clearRegistered();
        KingdomData data = getData(world);
        for (KingdomData.Kingdom kingdom : data.getAll()) {
            register(kingdom.id, kingdom.name, kingdom.culture, kingdom.color);
        }
        if (!data.getAll().isEmpty()) {
            AncientWarfareNPC.LOG.info("Registered {} player kingdom(s)", data.getAll().size());
        }
    }

    /**
     * Found a kingdom owned by the player, colored like its culture and starting
     * with a grace period.
     */
    public static KingdomData.Kingdom create(World world, EntityPlayer owner, String culture) {
        // The starting color is copied from the culture faction, so culture must be a name
        // FactionRegistry can resolve.
        int color = FactionRegistry.getFaction(culture).getColor();
        // The display name is the owner's name followed by " Kingdom".
        KingdomData.Kingdom kingdom = getData(world).create(owner.func_110124_au(),
                owner.func_70005_c_(), owner.func_70005_c_() + " Kingdom", culture, color);
        // graceUntil is an absolute day: founded on day 10 with kingdomGraceDays 3 it is 13, and
        // isInGrace holds for days 10 to 12.
        kingdom.graceUntil = Diplomacy.getDay(world) + AWDiplomacyStatics.kingdomGraceDays;
        // Registering before sync makes writeAll include the new kingdom in the packet sent to
        // every player.
        register(kingdom.id, kingdom.name, kingdom.culture, kingdom.color);

        sync();
        AncientWarfareNPC.LOG.info("Founded kingdom {} ({}, culture {}) for {}",
                kingdom.id, kingdom.name, culture, owner.func_70005_c_());
        return kingdom;
    }

    /**
     * Called after a town hall block is placed. A kingdom owner placing one
     * founds a new city for the kingdom; anyone else founds a kingdom with
     * this town hall as its capital.
     */
    public static void onTownHallPlaced(World world, EntityPlayer player, BlockPos pos) {
        // Runs only on a server world with a server-side player and with kingdoms and settlements
        // both enabled; the casts below rely on these checks.
        if (world.field_72995_K || !(world instanceof WorldServer)
                || !(player instanceof EntityPlayerMP)
                || !AWDiplomacyStatics.kingdomsEnabled || !AWDiplomacyStatics.settlementsEnabled) {
            return;
        }
        MinecraftServer server = world.func_73046_m();
        if (server == null) {
            return;
        }

        // An owner never founds a second kingdom; their town hall becomes another city of the
        // existing one.
        KingdomData.Kingdom owned = getOwnedBy(world, player.func_110124_au());
        if (owned != null) {
            foundNewCity(server, (WorldServer) world, (EntityPlayerMP) player, owned, pos);
            return;
        }

        if (!Settlements.canFoundKingdomCity(world, pos)) {
            player.func_145747_a(colored(new TextComponentTranslation(
                    "command.aw.kingdom.too_close", AWDiplomacyStatics.kingdomRadius), TextFormatting.YELLOW));
            return;
        }

        // leave the current faction before founding the kingdom
        if (FactionMembership.getFaction(world, player.func_110124_au()) != null) {
            FactionMembership.leave(server, player.func_110124_au(), player.func_70005_c_(), -1,
                    "command.aw.membership.announce.leave");
        }
        // Falls back to "empire" when the configured default is not a registered, non-kingdom
        // faction.
        String culture = isValidCulture(AWDiplomacyStatics.kingdomDefaultCulture)
                ? AWDiplomacyStatics.kingdomDefaultCulture : "empire";
        KingdomData.Kingdom kingdom = create(world, player, culture);
        // Relations come after create, so the kingdom id is already in FactionRegistry's names and
        // is skipped by the loop there.
        setStartingRelations(server, kingdom.id, culture);
        // Founding the capital may return null; the kingdom still exists, cityId is left unset and
        // the announcement shows "?" for the city.
        Settlement city = Settlements.foundKingdomCity((WorldServer) world, kingdom.id, player, pos, true);
        if (city != null) {
            // cityId lets getCity find the capital; it is set after create, so the kingdom data is
            // flagged again.
            kingdom.cityId = city.getId();
            getData(world).func_76185_a();
        }
        FactionMembership.join(server, (EntityPlayerMP) player, kingdom.id, false);
        // One diplomacy broadcast covers the relation, membership and city changes made above.
        FactionMembership.sendDiplomacyToAll(server);

        ITextComponent announcement = colored(new TextComponentTranslation(
                "command.aw.kingdom.announce.founded", player.func_70005_c_(), kingdom.name, city == null ? "?" : city.getName()),
                TextFormatting.GOLD);
        server.func_184103_al().func_148539_a(announcement);
        player.func_145747_a(colored(new TextComponentTranslation("command.aw.kingdom.founded_help"), TextFormatting.GRAY));
    }

    /**
     * Checks the town hall against every city of the kingdom in this dimension, then the general
     * kingdom-radius rule, and only then founds a city. Distance is horizontal on x and z,
     * truncated to int: centers 30 and 40 blocks apart give 50, which fails only if
     * kingdomCityMinDistance is above 50.
     */
    private static void foundNewCity(MinecraftServer server, WorldServer world, EntityPlayerMP player,
            KingdomData.Kingdom kingdom, BlockPos pos) {
        int minDistance = AWDiplomacyStatics.kingdomCityMinDistance;
        for (Settlement city : getCities(world, kingdom)) {
            if (city.getDimension() != world.field_73011_w.getDimension()) {
                continue; // only cities in this dimension count
            }
            BlockPos center = city.getCenter();
            int distance = (int) Math.sqrt(Math.pow(center.func_177958_n() - pos.func_177958_n(), 2)
                    + Math.pow(center.func_177952_p() - pos.func_177952_p(), 2));
            if (distance < minDistance) {
                player.func_145747_a(colored(new TextComponentTranslation(
                        "command.aw.kingdom.city_too_close", minDistance, Settlements.displayName(city), distance),
                        TextFormatting.YELLOW));
                return;
            }
        }
        if (!Settlements.canFoundKingdomCity(world, pos)) {
            player.func_145747_a(colored(new TextComponentTranslation(
                    "command.aw.kingdom.too_close", AWDiplomacyStatics.kingdomRadius), TextFormatting.YELLOW));
            return;
        }
        // Passes false where the founding path passes true; cityId is not touched, so the capital
        // stays the first city.
        Settlement city = Settlements.foundKingdomCity(world, kingdom.id, player, pos, false);
        // A failed founding sends no message here.
        if (city == null) {
            return;
        }
        server.func_184103_al().func_148539_a(colored(new TextComponentTranslation(
                "command.aw.kingdom.announce.new_city", player.func_70005_c_(), city.getName(), kingdom.name), TextFormatting.GOLD));
    }

    /**
     * Everything else goes PEACE with the new kingdom, with a truce lasting the
     * grace period - except eternal enemies hostile to or from its culture,
     * which go straight to WAR.
     */
    private static void setStartingRelations(MinecraftServer server, String kingdom, String culture) {
        World world = server.func_130014_f_();
        // The truce ends on the same day as the kingdom's grace period.
        long truceUntil = Diplomacy.getDay(world) + AWDiplomacyStatics.kingdomGraceDays;
        for (String other : new ArrayList<>(FactionRegistry.getFactionNames())) {
            if (other.equals(kingdom)) {
                continue;
            }
            // An eternal enemy goes to WAR only if hostility runs either way with the culture; one
            // with no hostility to or from the culture gets PEACE and a truce like every other
            // faction.
            boolean eternalEnemy = Diplomacy.isEternalEnemy(other)
                    && (FactionRegistry.getFaction(other).isHostileTowards(culture)
                            || FactionRegistry.getFaction(culture).isHostileTowards(other));
            // Each pair is set quietly; the single diplomacy broadcast happens in onTownHallPlaced
            // afterwards.
            FactionRelations.setRelationQuietly(server, kingdom, other,
                    eternalEnemy ? FactionRelation.WAR : FactionRelation.PEACE);
            if (!eternalEnemy) {
                Diplomacy.getData(world).get(kingdom, other).setTruceUntil(truceUntil);
            }
        }
        // The diplomacy data is flagged once after all truces are written.
        Diplomacy.getData(world).func_76185_a();
    }

    public static boolean isInGrace(World world, String kingdomId) {
        KingdomData.Kingdom kingdom = isKingdom(kingdomId) ? get(world, kingdomId) : null;
        // False for unknown or destroyed kingdoms; the comparison is strict, so grace is over on
        // the day equal to graceUntil.
        return kingdom != null && !kingdom.destroyed && Diplomacy.getDay(world) < kingdom.graceUntil;
    }

    /** Ends the kingdom's grace period immediately. */
    public static void endGrace(World world, String kingdomId) {
        KingdomData.Kingdom kingdom = isKingdom(kingdomId) ? get(world, kingdomId) : null;
        // Only a positive graceUntil is reset, so a kingdom already out of grace leaves the data
        // unflagged.
        if (kingdom != null && kingdom.graceUntil > 0) {
            kingdom.graceUntil = 0L;
            getData(world).func_76185_a();
        }
    }

    /** A player-owned city is protected while its kingdom is in grace. */
    public static boolean isProtected(World world, Settlement city) {
        // A city with no owner id is never protected, even while its kingdom is in grace.
        return city.getOwnerId() != null && isInGrace(world, city.getFaction());
    }

    public static boolean isOwner(World world, UUID playerId, @Nullable String faction) {
        KingdomData.Kingdom kingdom = faction != null && isKingdom(faction) ? get(world, faction) : null;
        // A destroyed kingdom has no owner for this check, even for the player stored as ownerId.
        return kingdom != null && !kingdom.destroyed && playerId.equals(kingdom.ownerId);
    }

    /**
     * Selectable cultures: the config list filtered to real, non-kingdom factions;
     * falls back to all such factions that are not eternal enemies, sorted.
     */
    public static List<String> getCultures() {
        List<String> ret = new ArrayList<>();
        // Config entries are trimmed before checking; duplicates are kept and the eternal-enemy
        // filter is not applied to this list.
        for (String culture : AWDiplomacyStatics.kingdomCultures) {
            if (isValidCulture(culture.trim())) {
                ret.add(culture.trim());
            }
        }
        if (ret.isEmpty()) {
            // The fallback runs only when no config entry is valid; the TreeSet sorts names
            // alphabetically.
            for (String faction : new TreeSet<>(FactionRegistry.getFactionNames())) {
                if (isValidCulture(faction) && !Diplomacy.isEternalEnemy(faction)) {
                    ret.add(faction);
                }
            }
        }
        return ret;
    }

    /**
     * Kill a kingdom: mark it destroyed, reset its relations, remove its
     * members and announce it.
     */
    public static void destroy(MinecraftServer server, String id) {
        World world = server.func_130014_f_();
        KingdomData.Kingdom kingdom = get(world, id);
        // A missing or already destroyed kingdom is ignored, so repeated calls do nothing.
        if (kingdom == null || kingdom.destroyed) {
            return;
        }
        // The kingdom stays in KingdomData and in the map, only flagged; isInGrace, isOwner and
        // getCity then treat it as gone.
        kingdom.destroyed = true;
        getData(world).func_76185_a();

        FactionRelationData relations = AWGameData.INSTANCE.getData(world, FactionRelationData.class);
        for (String other : new ArrayList<>(FactionRegistry.getFactionNames())) {
            // Only pairs that have a stored relation are reset.
            if (!other.equals(id) && relations.get(id, other) != null) {
                relations.reset(id, other);
            }
        }
        // Iterates a copy of the member list, since leave is called from inside the loop.
        for (FactionMembershipData.Member member : new ArrayList<>(
                AWGameData.INSTANCE.getData(world, FactionMembershipData.class).getMembers())) {
            if (member.faction.equals(id)) {
                // No announcement key is passed per member; the one server-wide announcement below
                // covers them all.
                FactionMembership.leave(server, member.playerId, member.playerName, 0, null);
            }
        }
        FactionMembership.sendDiplomacyToAll(server);
        server.func_184103_al().func_148539_a(colored(new TextComponentTranslation(
                "command.aw.kingdom.announce.destroyed", kingdom.name), TextFormatting.GOLD));
        AncientWarfareNPC.LOG.info("Kingdom {} ({}) of {} is destroyed", id, kingdom.name, kingdom.ownerName);
    }

    /**
     * Disband a kingdom: every active city of the kingdom (the capital and any
     * later cities) is collapsed, then the kingdom itself is destroyed.
     */
    public static void disband(MinecraftServer server, KingdomData.Kingdom kingdom) {
        World world = server.func_130014_f_();
        // Cities are collapsed before destroy because getCity returns null for a destroyed
        // kingdom, so the capital would then be missed by getCities.
        for (Settlement city : getCities(world, kingdom)) {
            // Each city is collapsed in its own dimension's world, using the settlement data
            // reached through the server's main world.
            Settlements.collapse(server.func_71218_a(city.getDimension()), Settlements.getData(world), city);
        }
        destroy(server, kingdom.id);
    }

    /** Every active city of the kingdom - the capital first, then cities founded since. */
    public static List<Settlement> getCities(World world, KingdomData.Kingdom kingdom) {
        List<Settlement> ret = new ArrayList<>();
        Settlement capital = getCity(world, kingdom);
        if (capital != null) {
            ret.add(capital);
        }
        // The capital is excluded by identity; the rest must be active FACTION_CITY settlements
        // whose faction is this kingdom's id.
        for (Settlement city : Settlements.getData(world).getAll()) {
            if (city != capital && city.isActive() && city.getType() == Settlement.Type.FACTION_CITY
                    && kingdom.id.equals(city.getFaction())) {
                ret.add(city);
            }
        }
        return ret;
    }

    @Nullable
    public static Settlement getCity(World world, @Nullable KingdomData.Kingdom kingdom) {
        if (kingdom == null || kingdom.destroyed) {
            return null;
        }
        // A negative cityId means no capital was recorded.
        Settlement city = kingdom.cityId < 0 ? null : Settlements.getData(world).get(kingdom.cityId);
        // The stored capital counts only while active and still of this kingdom's faction, so a
        // capital held by another faction or inactive gives null.
        return city != null && city.isActive() && kingdom.id.equals(city.getFaction()) ? city : null;
    }

    private static ITextComponent colored(ITextComponent text, TextFormatting color) {
        // Changes the style of the given component in place and returns that same object.
        text.func_150256_b().func_150238_a(color);
        return text;
    }

    public static void rename(World world, KingdomData.Kingdom kingdom, String name) {
        // The name is stored as given; register overwrites the map entry for this id and sync
        // sends the full set to all players.
        kingdom.name = name;
        getData(world).func_76185_a();
        register(kingdom.id, kingdom.name, kingdom.culture, kingdom.color);
        sync();
    }

    public static void setCulture(World world, KingdomData.Kingdom kingdom, String culture) {
        kingdom.culture = culture;
        // KingdomLook sees the new culture while kingdom.color still holds the old culture's
        // color, which is updated on the next line.
        KingdomLook.onCultureChanged(world, kingdom);
        kingdom.color = FactionRegistry.getFaction(culture).getColor();
        getData(world).func_76185_a();
        register(kingdom.id, kingdom.name, kingdom.culture, kingdom.color);
        sync();
    }

    @Nullable
    public static KingdomData.Kingdom getOwnedBy(World world, UUID ownerId) {
        return getData(world).getOwnedBy(ownerId);
    }

    @Nullable
    public static KingdomData.Kingdom get(World world, String id) {
        return getData(world).get(id);
    }

    public static boolean isValidCulture(String faction) {
        // A culture must be a registered faction that is not itself a kingdom, so one kingdom
        // cannot take another as its culture.
        return FactionRegistry.getFactionNames().contains(faction) && !isKingdom(faction);
    }

    private static void register(String id, String name, String culture, int color) {
        // FactionRegistry and the map are updated together, so isKingdom and the runtime faction
        // agree for this id.
        FactionRegistry.registerRuntime(id, culture, color);
        REGISTERED.put(id, new Info(name, culture));
    }

    private static void clearRegistered() {
        // Each id is removed from FactionRegistry before the map is emptied.
        REGISTERED.keySet().forEach(FactionRegistry::unregisterRuntime);
        REGISTERED.clear();
    }

    private static NBTTagCompound writeAll() {
        NBTTagList list = new NBTTagList();
        REGISTERED.forEach((id, info) -> {
            NBTTagCompound entry = new NBTTagCompound();
            entry.func_74778_a("id", id);
            entry.func_74778_a("name", info.name);
            entry.func_74778_a("culture", info.culture);
            // Color comes from the FactionRegistry entry; the fields written here are the ones
            // handleClientPacket reads back.
            entry.func_74768_a("color", FactionRegistry.getFaction(id).getColor());
            list.func_74742_a(entry);
        });
        NBTTagCompound tag = new NBTTagCompound();
        tag.func_74782_a("kingdoms", list);
        return tag;
    }

    public static void sendTo(EntityPlayer player) {
        // Only server-side players receive it; the whole set is sent, not a change.
        if (player instanceof EntityPlayerMP) {
            NetworkHandler.sendToPlayer((EntityPlayerMP) player, new PacketKingdoms(writeAll()));
        }
    }

    private static void sync() {
        // Nothing is sent when no server runs in this process.
        if (FMLCommonHandler.instance().getMinecraftServerInstance() != null) {
            NetworkHandler.sendToAllPlayers(new PacketKingdoms(writeAll()));
        }
    }

    /** Client-side: replace the registered set wholesale with the server's view. */
    public static void handleClientPacket(NBTTagCompound tag) {
        if (FMLCommonHandler.instance().getMinecraftServerInstance() != null) {
            return; // a server in this process has already registered the kingdoms
        }
        clearRegistered();
        // Type 10 is the NBT compound type, so only compound entries of the list are read.
        NBTTagList list = tag.func_150295_c("kingdoms", 10);
        for (int i = 0; i < list.func_74745_c(); i++) {
            NBTTagCompound entry = list.func_150305_b(i);
            register(entry.func_74779_i("id"), entry.func_74779_i("name"),
                    entry.func_74779_i("culture"), entry.func_74762_e("color"));
        }
    }

    private static KingdomData getData(World world) {
        return AWGameData.INSTANCE.getData(world, KingdomData.class);
    }
}
