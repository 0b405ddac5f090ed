package net.lanriren.ancientwarfare.npc.faction;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.Style;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.util.text.event.ClickEvent;
import net.minecraft.util.text.event.HoverEvent;
import net.minecraft.world.World;
import net.lanriren.ancientwarfare.core.gamedata.AWGameData;
import net.lanriren.ancientwarfare.core.network.NetworkHandler;
import net.lanriren.ancientwarfare.npc.config.AWDiplomacyStatics;
import net.lanriren.ancientwarfare.npc.entity.faction.NpcFaction;
import net.lanriren.ancientwarfare.npc.entity.faction.NpcFactionLeader;
import net.lanriren.ancientwarfare.npc.gamedata.FactionMembershipData;
import net.lanriren.ancientwarfare.npc.gamedata.FactionRelationData;
import net.lanriren.ancientwarfare.npc.network.PacketFactionDiplomacy;
import net.lanriren.ancientwarfare.npc.registry.FactionRegistry;
import net.lanriren.ancientwarfare.npc.war.Service;

/**
 * Player membership in factions: joining and leaving a faction, carrying standings across, and
 * announcing the change.
 *
 * RELATIONS:
 * - Stores the player-to-faction mapping in FactionMembershipData (GameData).
 * - Reads: FactionTracker (standings), FactionRelations (relations), FactionRegistry (faction
 *   names), AWDiplomacyStatics (config gates).
 *
 * LIFECYCLE: All mutations run server-side and send the membership and relation data to clients.
 * join() reverts any prior faction's inherited delta before setting the new one, so standings
 * cannot accumulate across repeated switches. Inherited deltas are only applied and recorded when
 * member inheritance is enabled.
 */
public class FactionMembership {

    /** Pass as the leave penalty to renounce a faction rather than leave it. */
    public static final int RENOUNCE = -1;

    private FactionMembership() {
    }

    /**
     * Membership-layer hostility: {@code null} means the membership system is off or has no say
     * for this player and faction.
     */
    @Nullable
    public static Boolean getHostility(World world, @Nullable UUID player, String npcFaction) {
        // Checked in order: the same faction is never hostile, then a declared WAR or ALLIANCE
        // decides, then the default hostility between the two factions. Anything else gives no
        // membership-layer answer.
        if (!AWDiplomacyStatics.membershipEnabled || player == null) {
            return null;
        }
        String playerFaction = getFaction(world, player);
        if (playerFaction == null) {
            return null;
        }
        if (playerFaction.equals(npcFaction)) {
            return false;
        }
        // The NPC's faction is passed first, so the relation is read from its side.
        FactionRelation explicit = FactionRelations.getSetRelation(world, npcFaction, playerFaction);
        if (explicit == FactionRelation.WAR) {
            return true;
        }
        if (explicit == FactionRelation.ALLIANCE) {
            return false;
        }
        // A declared PEACE falls through to null here, as does a non-hostile default.
        if (explicit == null && FactionRelations.isHostile(world, npcFaction, playerFaction)) {
            return true;
        }
        return null;
    }

    /** The faction a player belongs to, or null. Uses the local cache on the client. */
    @Nullable
    public static String getFaction(World world, UUID player) {
        // field_72995_K is the client flag; the client reads its local cache instead of the saved
        // data.
        return world.field_72995_K
                ? ClientFactionDiplomacy.getFaction(player)
                : getData(world).getFaction(player);
    }

    /**
     * Joins a faction, clearing any previous membership and inheriting standings. No penalty is
     * applied for switching.
     */
    public static void join(MinecraftServer server, EntityPlayerMP player, String faction, boolean announce) {
        World world = server.func_130014_f_();
        // Must run before set(): it reads the deltas on the player's current member record, so a
        // switch undoes the old faction's inheritance first.
        revertInherited(world, player.func_110124_au());
        getData(world).set(player.func_110124_au(), player.func_70005_c_(), faction);
        // Raises standing with the joined faction to the member floor and never lowers it. This
        // raise is not recorded as inherited, so leaving does not undo it.
        if (FactionTracker.INSTANCE.getStandingFor(world, player.func_70005_c_(), faction)
                < AWDiplomacyStatics.memberStanding) {
            FactionTracker.INSTANCE.setStandingFor(world, player.func_70005_c_(), faction,
                    AWDiplomacyStatics.memberStanding);
        }
        // Runs after set() so the deltas are recorded on the new member record.
        inheritStandings(world, player.func_110124_au(), player.func_70005_c_(), faction);
        if (announce) {
            announce(server, player.func_110124_au(), "command.aw.membership.announce.join", player.func_70005_c_(), faction);
        }
        sendDiplomacy(player);
    }

    /** Applies standing inheritance against every other registered faction. */
    private static void inheritStandings(World world, UUID player, String playerName, String faction) {
        // The joined faction itself is skipped; the member floor above already set its standing.
        for (String other : FactionRegistry.getFactionNames()) {
            if (!other.equals(faction)) {
                inheritStanding(world, player, playerName, faction, other);
            }
        }
    }

    /**
     * Adjusts the player's standing with another faction by the relation between the player's
     * faction and it: any hostility caps the standing, an alliance raises it to a floor, otherwise
     * it is raised to at least zero. The change actually made is recorded so it can be reverted.
     */
    private static void inheritStanding(World world, UUID player, String playerName, String faction, String other) {
        // Checked on every call, so reapplying after a relation change also respects these gates.
        if (!AWDiplomacyStatics.membershipEnabled || !AWDiplomacyStatics.memberInheritStandings) {
            return;
        }
        int current = FactionTracker.INSTANCE.getStandingFor(world, playerName, other);
        int target;
        // Hostility in either direction caps the standing, so a one-sided default hostility is
        // enough. Example: a current standing of 20 with an enemy standing of -50 gives -50. The
        // ally floor never lowers a higher standing.
        if (FactionRelations.isHostile(world, faction, other) || FactionRelations.isHostile(world, other, faction)) {
            target = Math.min(current, AWDiplomacyStatics.memberEnemyStanding);
        } else if (FactionRelations.getSetRelation(world, faction, other) == FactionRelation.ALLIANCE) {
            target = Math.max(current, AWDiplomacyStatics.memberAllyStanding);
        } else {
            target = Math.max(current, 0);
        }
        // Nothing is recorded when the standing does not move, so the stored deltas only hold real
        // changes.
        if (target != current) {
            // Example: a standing of 20 capped to -50 records a delta of -70.
            FactionTracker.INSTANCE.setStandingFor(world, playerName, other, target);
            // Records the change actually applied to the standing.
            getData(world).addInherited(player, other,
                    FactionTracker.INSTANCE.getStandingFor(world, playerName, other) - current);
        }
    }

    /** Reverses the membership inheritance delta, leaving any other standing changes in place. */
    private static void revertInherited(World world, UUID player) {
        FactionMembershipData.Member member = getData(world).getMember(player);
        // A player with no member record has nothing to revert.
        if (member == null) {
            return;
        }
        for (Map.Entry<String, Integer> entry : member.getInherited().entrySet()) {
            int current = FactionTracker.INSTANCE.getStandingFor(world, member.playerName, entry.getKey());
            // Subtracts the delta from the present standing instead of restoring the old value.
            // Example: 20 capped to -50 (delta -70), then +10 earned to -40; reverting gives 30
            // and keeps the +10.
            FactionTracker.INSTANCE.setStandingFor(world, member.playerName, entry.getKey(), current - entry.getValue());
        }
    }

    /** Reapplies standing inheritance for members of either faction after their relation changed. */
    static void onRelationChanged(World world, String faction, String other) {
        // Each member's own faction is passed first, the same order join() uses. Members of
        // neither faction are untouched.
        for (FactionMembershipData.Member member : getData(world).getMembers()) {
            if (member.faction.equals(faction)) {
                inheritStanding(world, member.playerId, member.playerName, faction, other);
            } else if (member.faction.equals(other)) {
                inheritStanding(world, member.playerId, member.playerName, other, faction);
            }
        }
    }

    /**
     * Leaves the current faction, subtracting the leave penalty or zeroing positive favour when
     * renouncing, announcing it when a message key is given and syncing diplomacy data to the player.
     *
     * @return the faction left, or null if the player belonged to none
     */
    @Nullable
    public static String leave(MinecraftServer server, UUID playerId, String playerName, int leavePenalty,
            @Nullable String announce) {
        World world = server.func_130014_f_();
        FactionMembershipData membership = getData(world);
        String faction = membership.getFaction(playerId);
        if (faction == null) {
            return null;
        }
        // Must run before remove(), while the member record holding the deltas still exists.
        revertInherited(world, playerId);
        membership.remove(playerId);
        // The penalty is taken from standing with the faction left. Example: 30 with a penalty of
        // 10 becomes 20. Zero changes nothing, and RENOUNCE (-1) skips this and uses the reset
        // below.
        if (leavePenalty > 0) {
            FactionTracker.INSTANCE.adjustStandingFor(world, playerName, faction, -leavePenalty);
        }
        // Renouncing zeroes only positive standing: 30 becomes 0, -20 stays -20.
        if (leavePenalty == RENOUNCE
                && FactionTracker.INSTANCE.getStandingFor(world, playerName, faction) > 0) {
            FactionTracker.INSTANCE.setStandingFor(world, playerName, faction, 0);
        }
        if (announce != null) {
            announce(server, playerId, announce, playerName, faction);
        }
        // The player may be offline; the membership change still applies and only the sync is
        // skipped.
        EntityPlayerMP player = server.func_184103_al().func_177451_a(playerId);
        if (player != null) {
            sendDiplomacy(player);
        }
        return faction;
    }

    /** Lapses the memberships of every player in a faction that has been removed. */
    public static void onFactionGone(MinecraftServer server, String faction) {
        // With either gate off, members stay in a faction that has been removed.
        if (!AWDiplomacyStatics.membershipEnabled || !AWDiplomacyStatics.leaveWhenFactionGone) {
            return;
        }
        // Collect first: leave() writes to the membership data being iterated.
        List<FactionMembershipData.Member> affected =
                new ArrayList<FactionMembershipData.Member>(getData(server.func_130014_f_()).getMembers());
        for (FactionMembershipData.Member member : affected) {
            if (member.faction.equals(faction)) {
                // Penalty 0: standing with the removed faction is left as it is, apart from
                // reverting inheritance.
                leave(server, member.playerId, member.playerName, 0, "command.aw.membership.announce.faction_gone");
            }
        }
    }

    /** Sends a player their membership and every explicit relation, for client-side display. */
    public static void sendDiplomacy(EntityPlayerMP player) {
        NBTTagCompound tag = new NBTTagCompound();
        tag.func_186854_a("player", player.func_110124_au());
        String faction = getData(player.field_70170_p).getFaction(player.func_110124_au());
        // The faction key is left out when the player belongs to none.
        if (faction != null) {
            tag.func_74778_a("faction", faction);
        }
        // Every declared relation is sent, not only those involving the player's faction.
        FactionRelationData.writeRelations(tag,
                AWGameData.INSTANCE.getData(player.field_70170_p, FactionRelationData.class).getAll());
        NetworkHandler.sendToPlayer(player, new PacketFactionDiplomacy(tag));
    }

    /** Sends diplomacy data to every online player. */
    public static void sendDiplomacyToAll(MinecraftServer server) {
        for (EntityPlayerMP player : server.func_184103_al().func_181057_v()) {
            sendDiplomacy(player);
        }
    }

    /**
     * After a non-hostile dialogue, offers a faction ruler's clickable options (pledge, service,
     * wages, renounce). Other faction NPCs may instead reveal the nearest same-faction ruler's
     * location.
     */
    public static void afterDialogue(EntityPlayer player, NpcFaction npc, boolean hostile) {
        // Client-side calls return here, so messages and offered commands only start on the
        // server.
        if (!AWDiplomacyStatics.membershipEnabled || hostile || player.field_70170_p.field_72995_K) {
            return;
        }
        String faction = npc.getFaction();
        if (npc instanceof NpcFactionLeader && ((NpcFactionLeader) npc).isRuler()) {
            String current = getFaction(player.field_70170_p, player.func_110124_au());
            if (current == null) {
                player.func_145747_a(clickable(
                        new TextComponentTranslation("command.aw.membership.click.pledge", factionName(faction)),
                        TextFormatting.GREEN, "/awmembership join " + faction,
                        new TextComponentTranslation("command.aw.membership.click.pledge.hover")));
            } else if (current.equals(faction)) {
                // The service option needs both services and sieges enabled.
                if (AWDiplomacyStatics.serviceEnabled && AWDiplomacyStatics.siegesEnabled) {
                    player.func_145747_a(clickable(
                            new TextComponentTranslation("command.aw.service.click.propose"), TextFormatting.GOLD,
                            "/awservice propose", new TextComponentTranslation("command.aw.service.click.propose.hover")));
                }
                if (!Kingdoms.isOwner(player.field_70170_p, player.func_110124_au(), faction)
                        && Service.getWages(player.field_70170_p, (EntityPlayerMP) player) > 0) {
                    player.func_145747_a(clickable(
                            Service.describeWages(player.field_70170_p, (EntityPlayerMP) player), TextFormatting.GOLD,
                            "/awservice wages", new TextComponentTranslation("gui.aw.dialogue.wages.hover")));
                }
                // Kingdom owners are not offered to renounce their own faction.
                if (!Kingdoms.isOwner(player.field_70170_p, player.func_110124_au(), faction)) {
                    player.func_145747_a(clickable(
                            new TextComponentTranslation("command.aw.membership.click.renounce"), TextFormatting.RED,
                            "/awmembership leave", new TextComponentTranslation(
                            "command.aw.membership.click.renounce.hover", factionName(faction))));
                }
            }
        } else if (AWDiplomacyStatics.leaderDirectionsRange > 0
                && npc.field_70170_p.field_73012_v.nextDouble() < AWDiplomacyStatics.leaderDirectionsChance) {
            // nextDouble() lies in [0, 1), so a chance of 0 never reveals a location and 1 or more
            // always does. A range of 0 turns this off.
            findNearestLeader(npc.field_70170_p, npc, faction, AWDiplomacyStatics.leaderDirectionsRange)
                    .ifPresent(leader -> {
                        // Floored, so negative positions round down: -0.5 shows as -1.
                        ITextComponent msg = new TextComponentTranslation("command.aw.membership.leader_location",
                                (int) Math.floor(leader.field_70165_t), (int) Math.floor(leader.field_70163_u),
                                (int) Math.floor(leader.field_70161_v));
                        msg.func_150256_b().func_150238_a(TextFormatting.GRAY);
                        player.func_145747_a(msg);
                    });
        }
    }

    /** The closest living ruler of the given faction within a radius. */
    public static Optional<NpcFactionLeader> findNearestLeader(World world, Entity from, String faction, int range) {
        // The box grows by range on every side, giving a cube; the distance filter below trims it
        // to a sphere of that radius.
        AxisAlignedBB area = from.func_174813_aQ().func_186662_g(range);
        // Dead leaders and non-rulers are dropped before any distance check.
        return world.func_175647_a(NpcFactionLeader.class, area,
                        leader -> leader != null && leader.func_70089_S() && leader.isRuler()
                                && faction.equals(leader.getFaction())).stream()
                .filter(leader -> leader.func_70032_d(from) <= range)
                .min(Comparator.comparingDouble(leader -> leader.func_70068_e(from)));
    }

    /** Display text for a faction key, using the kingdom name where registered. */
    public static ITextComponent factionName(String faction) {
        String kingdom = Kingdoms.displayName(faction);
        // Kingdom names are shown as stored; other factions use their translation key.
        return kingdom != null
                ? new TextComponentString(kingdom)
                : new TextComponentTranslation("gui.ancientwarfarenpc.faction_name." + faction);
    }

    private static ITextComponent clickable(ITextComponent component, TextFormatting color, String command,
            ITextComponent hover) {
        // Replaces whatever style the component already had.
        component.func_150255_a(new Style()
                .func_150238_a(color)
                .func_150241_a(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command))
                .func_150209_a(new HoverEvent(HoverEvent.Action.SHOW_TEXT, hover)));
        return component;
    }

    private static void announce(MinecraftServer server, UUID player, String key, String name, String faction) {
        ITextComponent message = new TextComponentTranslation(key, name, factionName(faction));
        message.func_150256_b().func_150238_a(TextFormatting.GOLD);
        // With broadcasts off only the acting player is told, and nobody if they are offline.
        if (AWDiplomacyStatics.announceMembershipChanges) {
            server.func_184103_al().func_148539_a(message);
        } else {
            EntityPlayerMP self = server.func_184103_al().func_177451_a(player);
            if (self != null) {
                self.func_145747_a(message);
            }
        }
    }

    private static FactionMembershipData getData(World world) {
        return AWGameData.INSTANCE.getData(world, FactionMembershipData.class);
    }
}
