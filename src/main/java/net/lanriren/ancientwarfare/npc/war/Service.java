/*
 * Runs faction military service on the server. Members of a faction are called to arms when a
 * siege starts near them, tracked while it runs, and then rewarded with standing and wages or
 * given strikes when it ends. Siege code calls in through tryStartCampaigns, onSiegeStarted, tick,
 * hasCalledPlayerNear, resolveUnattended and onSiegeEnded. The Siege.Call records created at the
 * start carry presence ticks, kills and the excused flag through to the end-of-siege reckoning.
 * Membership data holds strikes, wages and the last proposal day, and settlement data holds
 * sieges, treasuries and manpower. Command-facing methods pay wages and taxes, and list and accept
 * campaign proposals after checkProposer has passed.
 */
package net.lanriren.ancientwarfare.npc.war;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.DamageSource;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.Style;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.util.text.event.ClickEvent;
import net.minecraft.util.text.event.HoverEvent;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.lanriren.ancientwarfare.core.gamedata.AWGameData;
import net.lanriren.ancientwarfare.npc.AncientWarfareNPC;
import net.lanriren.ancientwarfare.npc.config.AWDiplomacyStatics;
import net.lanriren.ancientwarfare.npc.entity.NpcPlayerOwned;
import net.lanriren.ancientwarfare.npc.entity.faction.NpcFaction;
import net.lanriren.ancientwarfare.npc.entity.faction.NpcFactionLeader;
import net.lanriren.ancientwarfare.npc.faction.Diplomacy;
import net.lanriren.ancientwarfare.npc.faction.FactionMembership;
import net.lanriren.ancientwarfare.npc.faction.FactionRelations;
import net.lanriren.ancientwarfare.npc.faction.FactionTracker;
import net.lanriren.ancientwarfare.npc.faction.Kingdoms;
import net.lanriren.ancientwarfare.npc.gamedata.FactionMembershipData;
import net.lanriren.ancientwarfare.npc.gamedata.SettlementData;

/**
 * Faction military service: calls to arms of members near a besieged city,
 * strikes for missed calls, kill and service rewards, wages, taxes and
 * campaign proposals.
 */
public class Service {

    /**
     * Twenty ticks per second times sixty seconds. Tick spans are turned into whole minutes with
     * this, for chat messages and for the muster countdown.
     */
    private static final int TICKS_PER_MINUTE = 1200;
    /**
     * tick() runs forgiveStrikes only when now is an exact multiple of this. With a value of 1200,
     * strike decay is checked once a minute and not on every pass.
     */
    private static final int STRIKE_CHECK_TICKS = TICKS_PER_MINUTE;
    /**
     * An offensive campaign picks at random among this many of the nearest candidate cities, so
     * the very nearest city is not always the one chosen.
     */
    private static final int CAMPAIGN_TARGET_CHOICES = 3;
    /**
     * listProposals shows at most this many targets, nearest first. Any further targets are left
     * out of the chat listing.
     */
    private static final int PROPOSAL_LIST_SIZE = 8;

    /**
     * Only static members; the class is never instantiated.
     */
    private Service() {}

    /**
     * Eight compass labels, clockwise from north in 45 degree steps. direction() indexes into this
     * array and appends the label to a translation key.
     */
    private static final String[] DIRECTIONS =
            {"n", "ne", "e", "se", "s", "sw", "w", "nw"};

    /**
     * Looked up anew on each call rather than held in a field, so each result belongs to the world
     * that is passed in.
     */
    private static FactionMembershipData getMembership(World world) {
        return AWGameData.INSTANCE.getData(world, FactionMembershipData.class);
    }

    /**
     * Both the service switch and the membership switch must be on. Most entry points return
     * early, or do nothing, when this is false.
     */
    private static boolean isEnabled() {
        return AWDiplomacyStatics.serviceEnabled && AWDiplomacyStatics.membershipEnabled;
    }

    /** Whether the player is currently being called to arms in any siege. */
    public static boolean isCalled(SettlementData data, UUID playerId) {
        // A call that has been excused does not count. A player excused for being offline is
        // therefore free again for new campaigns and proposals.
        for (Siege siege : data.getSieges()) {
            Siege.Call call = siege.getCall(playerId);
            if (call != null && !call.isExcused()) return true;
        }
        return false;
    }

    // ----------------------------------------------------------- voluntary campaigns

    /**
     * Members online in this world may start a campaign of their faction: an
     * offensive one against a declared enemy, or a defensive one on an own city.
     * Kingdoms roll once per faction and only start defensive campaigns.
     */
    static void tryStartCampaigns(WorldServer world, SettlementData data, long now) {
        // Without a server no online players can be looked up, so the method stops at once.
        MinecraftServer server = world.func_73046_m();
        if (!isEnabled() || server == null)
            return;
        List<FactionMembershipData.Member> members =
                new ArrayList<FactionMembershipData.Member>(getMembership(world).getMembers());
        // Shuffling with the world's Random stops storage order from favoring some members. Which
        // faction rolls first matters, because the siege cap can stop the loop part way through.
        Collections.shuffle(members, world.field_73012_v);
        // Kingdoms are tracked by name, so each kingdom gets at most one roll per call however
        // many of its members are online.
        Set<String> kingdomsRolled = new HashSet<String>();
        for (FactionMembershipData.Member member : members) {
            // Checked on every iteration because each campaign that starts adds a siege. Once the
            // cap is reached the remaining members get no roll at all.
            if (data.getSieges().size() >= AWDiplomacyStatics.maxActiveSieges)
                return;
            // Null when the member is offline. Such members are skipped here, unlike in tick(),
            // which may excuse them.
            EntityPlayerMP player = server.func_184103_al().func_177451_a(member.playerId);
            // Only members online in this same world, and for whom func_175149_v is false, can
            // start a campaign here.
            if (player == null || player.field_70170_p != world || player.func_175149_v())
                continue;
            if (isCalled(data, member.playerId))
                continue;//a proper call to arms is already underway
            boolean kingdom = Kingdoms.isKingdom(member.faction);
            // add() returns false for the second member of the same kingdom. That member is
            // skipped even if the first member's roll failed.
            if (kingdom && !kingdomsRolled.add(member.faction))
                continue;//one campaign roll per kingdom
            // One roll against the chance for this side. For example, with campaignChance 0.05
            // about one in twenty eligible non-kingdom members starts a campaign on each call.
            if (world.field_73012_v.nextDouble() >= (kingdom ? AWDiplomacyStatics.kingdomAttackChance
                    : AWDiplomacyStatics.campaignChance))
                continue;
            // Kingdoms are never offensive here. Non-kingdom factions pick offense with
            // probability campaignOffenseShare.
            boolean offensive = !kingdom
                    && world.field_73012_v.nextDouble() < AWDiplomacyStatics.campaignOffenseShare;
            // A null result means there is no target for the chosen side. Non-kingdom factions
            // then try the opposite side once. A kingdom keeps only its defensive attempt.
            if (startCampaign(world, data, player, member.faction, offensive, now, false, null) == null
                    && !kingdom) {
                //no target for that side: try the other one, never for a kingdom
                startCampaign(world, data, player, member.faction, !offensive, now, false, null);
            }
        }
    }

    /**
     * Start a campaign for a faction near a player: against one of the faction's
     * declared enemies, or an enemy's attack on one of the faction's own cities.
     * @param offensive towards an enemy city (else onto an own city)
     * @param ignoreCooldown start even if the city is not cooled down yet, and skip the levy check
     * @param forcedKind the kind of the siege, or null to choose it
     * @return the new siege, or null when there is no target
     */
    @Nullable
    public static Siege startCampaign(WorldServer world, SettlementData data, EntityPlayerMP player, String faction,
                                      boolean offensive, long now, boolean ignoreCooldown,
                                      @Nullable Siege.Kind forcedKind) {
        // A defensive campaign also needs an enemy to act as attacker, so a faction with no
        // declared enemies can start neither kind.
        List<String> enemies = FactionRelations.getDeclaredEnemies(world, faction);
        if (enemies.isEmpty())
            return null;

        // The cast makes the product a double, and the result is compared with the squared
        // distance from the player to each city's siege target.
        double rangeSq = AWDiplomacyStatics.serviceCallRange * (double) AWDiplomacyStatics.serviceCallRange;
        int dimension = world.field_73011_w.getDimension();
        List<Settlement> candidates = new ArrayList<Settlement>();
        // A city qualifies only if it is in this dimension, active, a faction city and not already
        // besieged. It must also be cooled down unless that check is ignored, and within call
        // range of the player.
        for (Settlement city : data.getAll()) {
            if (city.getDimension() != dimension || !city.isActive()
                    || city.getType() != Settlement.Type.FACTION_CITY
                    || Sieges.isBesieged(city) || (!ignoreCooldown && !Sieges.isCooledDown(world, city))
                    || player.func_174818_b(Sieges.getTarget(world, city)) > rangeSq)
                continue;
            // A null result from Sieges.canStart means this faction may attack the city. Any other
            // value is a refusal, and the city is dropped.
            if (offensive) {
                if (!enemies.contains(city.getFaction()) || Sieges.canStart(world, city, faction) != null)
                    continue;
            } else if (!faction.equals(city.getFaction())) {
                continue;
            }
            candidates.add(city);
        }
        // Checked after filtering and only for ordinary offensive starts. For example, with
        // raidMinAttackers 5 and only 3 levies available, no offensive campaign starts at all.
        if (offensive && !ignoreCooldown && WarLevies.isEnabled()
                && WarLevies.getAvailable(world, faction, dimension) < AWDiplomacyStatics.raidMinAttackers)
            return null;//no host can be mustered at all
        if (offensive) {
            //one of the nearest targets, picked at random
            Collections.sort(candidates,
                    Comparator.comparingDouble(city -> player.func_174818_b(Sieges.getTarget(world, city))));
            if (candidates.isEmpty())
                return null;
            Settlement city = candidates.get(world.field_73012_v.nextInt(Math.min(CAMPAIGN_TARGET_CHOICES, candidates.size())));
            // A forced kind overrides the choice. Otherwise Sieges.chooseKind decides from the
            // city, the attacker and the time.
            Siege.Kind kind = forcedKind != null ? forcedKind : Sieges.chooseKind(world, city, faction, now);
            return Sieges.start(world, data, city, faction, kind, Siege.Origin.OFFENSIVE);
        }
        // Own cities are tried in random order. The first city that some declared enemy is allowed
        // to attack gets the siege, with one such enemy drawn at random.
        Collections.shuffle(candidates, world.field_73012_v);
        for (Settlement city : candidates) {
            List<String> attackers = new ArrayList<String>(enemies);
            attackers.removeIf(enemy -> Sieges.canStart(world, city, enemy) != null);
            if (attackers.isEmpty())
                continue;
            String attacker = attackers.get(world.field_73012_v.nextInt(attackers.size()));
            Siege.Kind kind = forcedKind != null ? forcedKind : Sieges.chooseKind(world, city, attacker, now);
            // The enemy is the attacker, but the origin is DEFENSIVE. resolveUnattended uses this
            // origin to plunder the city when no defender shows up.
            return Sieges.start(world, data, city, attacker, kind, Siege.Origin.DEFENSIVE);
        }
        return null;
    }

    // ---------------------------------------------------------------- calling to arms

    /** Calls nearby members of both sides to arms when a siege starts. */
    static void onSiegeStarted(WorldServer world, Siege siege, Settlement settlement) {
        MinecraftServer server = world.func_73046_m();
        if (!isEnabled() || server == null)
            return;
        // In the muster state, called players gather before the fighting starts, so a muster point
        // and a deadline are set below.
        boolean muster = siege.getState() == Siege.State.MUSTER;
        // The call range is used while mustering and the muster range otherwise. Members farther
        // than this from the target are not called.
        double range = muster ? AWDiplomacyStatics.serviceCallRange : AWDiplomacyStatics.serviceMusterRange;
        BlockPos target = Sieges.getTarget(world, settlement);
        List<EntityPlayerMP> called = new ArrayList<EntityPlayerMP>();
        double farthest = 0.0D;
        // Members of both the attacking faction and the city's faction are called. Each call
        // records which side the member is on.
        for (FactionMembershipData.Member member : getMembership(world).getMembers()) {
            boolean attacking = member.faction.equals(siege.getAttackerFaction());
            if (!attacking && !member.faction.equals(settlement.getFaction()))
                continue;
            EntityPlayerMP player = server.func_184103_al().func_177451_a(member.playerId);
            if (player == null || player.field_70170_p != world || player.func_175149_v())
                continue;
            if (player.func_174818_b(target) > range * range)
                continue;
            // lastReminder starts at the current time, so tick() sends the first reminder only
            // after a full serviceReminderTicks interval.
            Siege.Call call = new Siege.Call(member.faction, attacking);
            call.lastReminder = world.func_82737_E();
            siege.addCall(member.playerId, call);
            called.add(player);
            // Kept in blocks (square root of the squared distance) because the muster time is
            // scaled per block.
            farthest = Math.max(farthest, Math.sqrt(player.func_174818_b(target)));
        }

        // The nearest called player serves as the relay. The muster point is placed on the city
        // edge toward them, and farthest is then measured again from that point.
        if (muster) {
            //the muster point lies at the city edge facing the nearest called player
            if (!called.isEmpty()) {
                EntityPlayerMP relay = called.get(0);
                for (EntityPlayerMP player : called) {
                    if (player.func_174818_b(target) < relay.func_174818_b(target))
                        relay = player;
                }
                siege.setMusterPos(computeMusterPos(world, settlement, relay));
                target = siege.getMusterPos();
                farthest = 0.0D;
                for (EntityPlayerMP player : called)
                    farthest = Math.max(farthest, Math.sqrt(player.func_174818_b(target)));
            }
            // Muster time is the base plus the farthest distance times the per-block rate, capped
            // at the maximum. For example, 1200 + 400 blocks × 0.5 = 1400 ticks, unless the cap is
            // lower.
            long ticks = Math.min(AWDiplomacyStatics.serviceMusterMaxTicks,
                    AWDiplomacyStatics.serviceMusterTicks
                            + (long) (farthest * AWDiplomacyStatics.serviceMusterTicksPerBlock));
            // Stored as an absolute time, so minutesLeft can derive the countdown at any later
            // moment.
            siege.setMusterUntil(world.func_82737_E() + ticks);
        }

        // Messages go out only after the muster point is set, so attackers and defenders are sent
        // its coordinates instead of the city's.
        for (EntityPlayerMP player : called) {
            Siege.Call call = siege.getCall(player.func_110124_au());
            sendCall(world, player, siege, settlement, call, target);
            AncientWarfareNPC.LOG.info("{} is called to {} city {} ({}) in {} {}, {} blocks away",
                    player.func_70005_c_(), call.isAttacking() ? "attack" : "defend",
                    settlement.getId(), settlement.getFaction(), siege.getKind().getName(), siege.getId(),
                    (int) Math.sqrt(player.func_174818_b(target)));
        }
        Settlements.getData(world).func_76185_a();
    }

    /**
     * The center adds one because the maximum corner is inclusive. For example, min 0 and max 9
     * give a center of 5.0, the middle of ten blocks.
     */
    private static BlockPos computeMusterPos(WorldServer world, Settlement settlement, EntityPlayerMP relay) {
        //direction from the city center to the relay player, flattened horizontally
        double centerX = (settlement.getMin().func_177958_n() + settlement.getMax().func_177958_n() + 1) / 2.0D;
        double centerZ = (settlement.getMin().func_177952_p() + settlement.getMax().func_177952_p() + 1) / 2.0D;
        double dx = relay.field_70165_t - centerX, dz = relay.field_70161_v - centerZ;
        // The direction is normalized to unit length. A relay within one block of the center has
        // no usable direction, so +X is taken instead.
        double length = Math.sqrt(dx * dx + dz * dz);
        if (length < 1.0D) { dx = 1.0D; dz = 0.0D; }
        else { dx /= length; dz /= length; }
        //the city border measured along that direction
        double halfX = (settlement.getMax().func_177958_n() - settlement.getMin().func_177958_n() + 1) / 2.0D;
        double halfZ = (settlement.getMax().func_177952_p() - settlement.getMin().func_177952_p() + 1) / 2.0D;
        // Distance along the unit direction to the nearer border of the rectangle, with an axis
        // the ray barely moves along ruled out. For example, dx 0.6, dz 0.8, halfX 5 and halfZ 10
        // give min(8.33, 12.5) = 8.33.
        double toEdge = Math.min(Math.abs(dx) < 1.0e-6D ? Double.MAX_VALUE : halfX / Math.abs(dx),
                Math.abs(dz) < 1.0e-6D ? Double.MAX_VALUE : halfZ / Math.abs(dz));
        // The margin places the muster point outside the border rather than on it.
        double distance = toEdge + AWDiplomacyStatics.serviceMusterMargin;
        // The height comes from the settlement's last leader position. It is only kept if the
        // adjustment below is not applied.
        BlockPos column = new BlockPos(centerX + dx * distance, settlement.getLastLeaderPos().func_177956_o(),
                centerZ + dz * distance);
        // When func_175667_e holds for the column, func_175672_r gives the returned position.
        // Otherwise the raw column is returned as it is.
        return world.func_175667_e(column) ? world.func_175672_r(column) : column;
    }

    /**
     * Height is ignored, and the block center (+0.5) is used. hasCalledPlayerNear uses this for
     * the muster point so that a player on a hill still counts.
     */
    private static double horizontalDistanceSq(EntityPlayerMP player, BlockPos pos) {
        double dx = pos.func_177958_n() + 0.5D - player.field_70165_t;
        double dz = pos.func_177952_p() + 0.5D - player.field_70161_v;
        return dx * dx + dz * dz;
    }

    /**
     * Muster calls carry the coordinates of the target or muster point and the minutes left. Calls
     * to a siege already under way use the short "here" messages.
     */
    private static void sendCall(World world, EntityPlayerMP player, Siege siege, Settlement settlement,
                                 Siege.Call call, BlockPos target) {
        ITextComponent city = Settlements.displayName(settlement);
        ITextComponent message;
        if (siege.getState() == Siege.State.MUSTER) {
            int minutes = minutesLeft(world, siege);
            message = call.isAttacking()
                    ? new TextComponentTranslation("command.aw.service.call.attack",
                            FactionMembership.factionName(call.getFaction()), city,
                            target.func_177958_n(), target.func_177956_o(), target.func_177952_p(), minutes)
                    : new TextComponentTranslation("command.aw.service.call.defend",
                            city, FactionMembership.factionName(siege.getAttackerFaction()),
                            target.func_177958_n(), target.func_177956_o(), target.func_177952_p(), minutes);
        } else {
            message = call.isAttacking()
                    ? new TextComponentTranslation("command.aw.service.call.attack.here",
                            FactionMembership.factionName(call.getFaction()), city)
                    : new TextComponentTranslation("command.aw.service.call.defend.here",
                            city, FactionMembership.factionName(siege.getAttackerFaction()));
        }
        // Calls to arms are shown in bold gold so they stand out from reminders (yellow) and
        // penalties (red).
        message.func_150256_b().func_150238_a(TextFormatting.GOLD).func_150227_a(true);
        player.func_145747_a(message);
    }

    /**
     * Rounded up, so 1300 ticks left reads as 2 minutes. It is floored at zero once the muster
     * deadline has passed.
     */
    private static int minutesLeft(World world, Siege siege) {
        return (int) Math.max(0, Math.ceil((siege.getMusterUntil() - world.func_82737_E()) / (double) TICKS_PER_MINUTE));
    }

    // ----------------------------------------------------------------- bookkeeping

    /** Presence accounting and muster reminders for the called players. */
    static void tick(WorldServer world, SettlementData data, long now) {
        // Runs per world. Only sieges in this world's dimension are looked at.
        MinecraftServer server = world.func_73046_m();
        if (!isEnabled() || server == null)
            return;
        int dimension = world.field_73011_w.getDimension();
        double presenceSq = AWDiplomacyStatics.servicePresenceRange * (double) AWDiplomacyStatics.servicePresenceRange;
        // The calls map belongs to the siege. Presence ticks and reminder times changed here
        // persist into onSiegeEnded.
        for (Siege siege : data.getSieges()) {
            if (siege.getDimension() != dimension || siege.getCalls().isEmpty())
                continue; //no players called to this world's front
            Settlement settlement = data.get(siege.getSettlementId());
            if (settlement == null)
                continue;
            BlockPos target = Sieges.getTarget(world, settlement);
            for (Map.Entry<UUID, Siege.Call> entry : siege.getCalls().entrySet()) {
                Siege.Call call = entry.getValue();
                if (call.isExcused())
                    continue;
                EntityPlayerMP player = server.func_184103_al().func_177451_a(entry.getKey());
                // An offline called player is excused for good when serviceExcuseOffline is set.
                // After that they are skipped here and get no reward or strike at the end.
                if (player == null) {
                    if (AWDiplomacyStatics.serviceExcuseOffline) {
                        call.setExcused();
                        data.func_76185_a();
                    }
                    continue;
                }
                // A player in another world gets neither reminders nor presence time, but stays
                // called.
                if (player.field_70170_p != world)
                    continue;
                // While mustering, only reminders are sent. A reminder interval of zero or less
                // turns them off.
                if (siege.getState() == Siege.State.MUSTER) {
                    if (AWDiplomacyStatics.serviceReminderTicks > 0
                            && now - call.lastReminder >= AWDiplomacyStatics.serviceReminderTicks) {
                        call.lastReminder = now;
                        // The muster point is preferred when one was set; otherwise the siege
                        // target is used.
                        sendReminder(world, player, siege, settlement, call,
                                siege.getMusterPos() != null ? siege.getMusterPos() : target);
                    }
                } else if (player.func_174818_b(target) <= presenceSq) {
                    call.addPresenceTicks(20);
                    data.func_76185_a();
                    // During a wave, called attackers in range are added to the assault on every
                    // such pass.
                    if (call.isAttacking() && siege.getState() == Siege.State.WAVE)
                        Armies.joinAssault(player, siege);//called attackers join the assault
                }
            }
        }
        // Only dimension 0 triggers forgiveness, so strikes are not forgiven once per loaded
        // world. The modulo limits it to one check every STRIKE_CHECK_TICKS.
        if (dimension == 0 && now % STRIKE_CHECK_TICKS == 0L)
            forgiveStrikes(world, server);
    }

    private static void sendReminder(World world, EntityPlayerMP player, Siege siege, Settlement settlement,
                                     Siege.Call call, BlockPos target) {
        // Horizontal offset to the block center. The distance is truncated to whole blocks, and
        // the same offset gives the compass direction.
        double dx = target.func_177958_n() + 0.5D - player.field_70165_t, dz = target.func_177952_p() + 0.5D - player.field_70161_v;
        int distance = (int) Math.sqrt(dx * dx + dz * dz);
        ITextComponent message = new TextComponentTranslation(
                call.isAttacking() ? "command.aw.service.reminder.attack" : "command.aw.service.reminder.defend",
                Settlements.displayName(settlement), distance, direction(dx, dz), minutesLeft(world, siege));
        message.func_150256_b().func_150238_a(TextFormatting.YELLOW);
        player.func_145747_a(message);
    }

    /** Compass direction of a horizontal offset, as a localized word. */
    public static ITextComponent direction(double dx, double dz) {
        //Minecraft: north is -Z, east is +X
        double degrees = Math.toDegrees(Math.atan2(dx, -dz));
        // The angle is normalized to 0-360, split into 45 degree sectors and rounded. For example,
        // dx 1 and dz 1 give 135 degrees, index 3, "se". 350 degrees rounds to 8, which wraps to
        // 0, "n".
        int index = (int) Math.round(((degrees % 360.0D) + 360.0D) % 360.0D / 45.0D) % DIRECTIONS.length;
        return new TextComponentTranslation("command.aw.service.direction." + DIRECTIONS[index]);
    }

    // ---------------------------------------------------------------- outcomes / rewards

    /** Whether any called, not excused player is near the city or at its muster point. */
    static boolean hasCalledPlayerNear(WorldServer world, Siege siege, Settlement settlement) {
        // Without a server no player can be found, so nobody counts as near.
        MinecraftServer server = world.func_73046_m();
        if (server == null)
            return false;
        BlockPos target = Sieges.getTarget(world, settlement);
        double rangeSq = AWDiplomacyStatics.serviceMusterRange * (double) AWDiplomacyStatics.serviceMusterRange;
        for (Map.Entry<UUID, Siege.Call> entry : siege.getCalls().entrySet()) {
            // Excused calls are treated like offline players and never make this true.
            EntityPlayerMP player = entry.getValue().isExcused() ? null
                    : server.func_184103_al().func_177451_a(entry.getKey());
            if (player == null || player.field_70170_p != world || player.func_175149_v())
                continue;
            //near the city, or at the muster point
            if (player.func_174818_b(target) <= rangeSq
                    || (siege.getMusterPos() != null && horizontalDistanceSq(player, siege.getMusterPos())
                    <= AWDiplomacyStatics.serviceMusterPointRange * (double) AWDiplomacyStatics.serviceMusterPointRange))
                return true;
        }
        return false;
    }

    /**
     * Nobody came when it was needed: a defensive siege plunders the settlement,
     * any other ends unsupported.
     */
    static void resolveUnattended(WorldServer world, SettlementData data, Siege siege, Settlement settlement) {
        // Only a defensive campaign, where the own city was attacked, is plundered. Every other
        // siege just ends as UNSUPPORTED.
        if (siege.getOrigin() != Siege.Origin.DEFENSIVE) {
            Sieges.end(world, data, siege, Sieges.Outcome.UNSUPPORTED);
            return;
        }
        // Loss = ceil(waves × attackers per wave × plunder ratio), capped at current manpower. For
        // example, 3 × 10 × 0.5 = 15 against 12 manpower loses 12, so manpower never goes
        // negative.
        int loss = Math.min(settlement.getManpower(),
                (int) Math.ceil(siege.getTotalWaves() * siege.getAttackersPerWave()
                        * AWDiplomacyStatics.servicePlunderRatio));
        settlement.setManpower(settlement.getManpower() - loss);
        // The treasury is emptied completely, whatever the manpower loss.
        settlement.setTreasury(0);
        data.func_76185_a();
        AncientWarfareNPC.LOG.info("{} {}: nobody came to defend city {}, it loses {} manpower",
                siege.getKind().getName(), siege.getId(), settlement.getId(), loss);
        //only the called defenders are told
        MinecraftServer server = world.func_73046_m();
        if (server != null) {
            for (Map.Entry<UUID, Siege.Call> entry : siege.getCalls().entrySet()) {
                EntityPlayerMP player = server.func_184103_al().func_177451_a(entry.getKey());
                // Attackers are not told. Defenders are told only if online, and a defender
                // excused for being offline also gets the message.
                if (player != null && !entry.getValue().isAttacking()) {
                    ITextComponent message = new TextComponentTranslation(
                            "command.aw.service.plundered", Settlements.displayName(settlement), loss);
                    message.func_150256_b().func_150238_a(TextFormatting.RED);
                    player.func_145747_a(message);
                }
            }
        }
        // The siege is ended only after the messages, so the settlement state they report is
        // already final.
        Sieges.end(world, data, siege, Sieges.Outcome.PLUNDERED);
    }

    /**
     * Rewards and punishments for the called players when a siege ends.
     * @param settlement may be null
     */
    static void onSiegeEnded(World world, Siege siege, @Nullable Settlement settlement, Sieges.Outcome outcome) {
        MinecraftServer server = world.func_73046_m();
        // The proposal penalty runs before the early return below, so it applies even to sieges
        // with no calls or with PEACE or STOPPED outcomes, within its own outcome rule.
        if (server != null && isEnabled())
            penalizeLostProposal(server, world, siege, settlement, outcome);
        // A siege ended by peace or stopped gives neither rewards nor strikes.
        if (!isEnabled() || server == null || siege.getCalls().isEmpty() || outcome == Sieges.Outcome.PEACE
                || outcome == Sieges.Outcome.STOPPED)
            return;
        FactionMembershipData membership = getMembership(world);
        // Without a settlement there is no target, so nobody can count as present at the end and
        // only presence ticks decide.
        BlockPos target = settlement == null ? null
                : world instanceof WorldServer ? Sieges.getTarget((WorldServer) world, settlement)
                : settlement.getLastLeaderPos();
        double presenceSq = AWDiplomacyStatics.servicePresenceRange * (double) AWDiplomacyStatics.servicePresenceRange;
        ITextComponent city = settlement == null ? new TextComponentString("?") : Settlements.displayName(settlement);
        for (Map.Entry<UUID, Siege.Call> entry : siege.getCalls().entrySet()) {
            Siege.Call call = entry.getValue();
            FactionMembershipData.Member member = membership.getMember(entry.getKey());
            // A call only counts if the player is still a member of the faction they were called
            // for.
            if (call.isExcused() || member == null || !member.faction.equals(call.getFaction()))
                continue; //excused, or left/switched the faction meanwhile
            EntityPlayerMP player = server.func_184103_al().func_177451_a(entry.getKey());
            // Being within presence range at the end is one way to count as having served.
            boolean presentAtEnd = player != null && target != null && player.field_70170_p == world
                    && player.func_174818_b(target) <= presenceSq;
            // A strike needs both absence at the end and too little presence. For example, with a
            // minimum of 2400 ticks, a player with 1200 ticks who stays away gets a strike, while
            // the same player present at the end serves.
            if (!presentAtEnd && call.getPresenceTicks() < AWDiplomacyStatics.serviceMinPresenceTicks) {
                strike(server, world, member, player, city); //neither there at the end nor long enough: a strike
                continue;
            }
            // Serving applies whatever the outcome, even a lost siege.
            serve(world, member, player, city, siege.getKind());
            //war booty: only the called attackers that served
            if (outcome == Sieges.Outcome.TAKEN && call.isAttacking() && settlement != null
                    && AWDiplomacyStatics.factionChestsEnabled && AWDiplomacyStatics.chestPlunderTicks > 0) {
                long now = world.func_82737_E();
                // The player may plunder the city's chests until now plus chestPlunderTicks.
                settlement.addPlunderer(member.playerId, now + AWDiplomacyStatics.chestPlunderTicks, now);
                Settlements.getData(world).func_76185_a();
                if (player != null) {
                    ITextComponent message = new TextComponentTranslation("command.aw.service.war_booty", city,
                            (int) Math.ceil(AWDiplomacyStatics.chestPlunderTicks / (double) TICKS_PER_MINUTE));
                    message.func_150256_b().func_150238_a(TextFormatting.GOLD);
                    player.func_145747_a(message);
                }
            }
        }
    }

    /**
     * Called when a faction NPC is killed: a called player fighting the victim's
     * faction near the city earns standing with their faction, capped per call.
     */
    public static void onEnemyKilled(NpcFaction victim, DamageSource source) {
        // Both a positive reward and a positive cap are needed, and only deaths in a server world
        // are counted.
        if (!isEnabled() || AWDiplomacyStatics.serviceKillRewardStanding <= 0
                || AWDiplomacyStatics.serviceKillRewardCap <= 0
                || !(victim.field_70170_p instanceof WorldServer))
            return;
        //kills by the player or by their own NPCs count
        Entity killer = source.func_76346_g();
        // A kill by a player-owned NPC is credited to the NPC's owner. Other killers, and no
        // killer, earn nothing.
        UUID killerId = killer instanceof EntityPlayerMP ? killer.func_110124_au()
                : killer instanceof NpcPlayerOwned ? ((NpcPlayerOwned) killer).getOwner().getUUID() : null;
        if (killerId == null)
            return;
        WorldServer world = (WorldServer) victim.field_70170_p;
        MinecraftServer server = world.func_73046_m();
        EntityPlayerMP player = server == null ? null : server.func_184103_al().func_177451_a(killerId);
        FactionMembershipData.Member member = getMembership(world).getMember(killerId);
        // The credited player must be online, in the victim's world and a faction member. An
        // offline owner gets nothing for their NPCs' kills.
        if (player == null || player.field_70170_p != world || member == null)
            return;
        SettlementData data = Settlements.getData(world);
        double presenceSq = AWDiplomacyStatics.servicePresenceRange * (double) AWDiplomacyStatics.servicePresenceRange;
        for (Siege siege : data.getSieges()) {
            Siege.Call call = siege.getCall(killerId);
            Settlement settlement = data.get(siege.getSettlementId());
            // Mustering sieges, other dimensions, changed factions and calls that have reached the
            // kill cap are all skipped.
            if (call == null || call.isExcused() || settlement == null
                    || siege.getState() == Siege.State.MUSTER
                    || siege.getDimension() != world.field_73011_w.getDimension()
                    || !member.faction.equals(call.getFaction())
                    || call.getKills() >= AWDiplomacyStatics.serviceKillRewardCap)
                continue;
            // Attackers earn from the city's faction and defenders from the attacker's faction.
            // Killing anyone else, even in the same siege, earns nothing.
            String enemy = call.isAttacking() ? settlement.getFaction() : siege.getAttackerFaction();
            if (!enemy.equals(victim.getFaction()))
                continue;
            // Distance is measured from the player, not the victim, to the city target.
            if (player.func_174818_b(Sieges.getTarget(world, settlement)) > presenceSq)
                continue;//kills away from the city earn nothing
            // The kill count per call is what the cap is checked against. Once it reaches
            // serviceKillRewardCap, further kills in that siege earn nothing.
            call.addKill();
            data.func_76185_a();
            FactionTracker.INSTANCE.adjustStandingFor(world, member.playerName, member.faction,
                    AWDiplomacyStatics.serviceKillRewardStanding);
            player.func_146105_b(new TextComponentTranslation("command.aw.service.kill_reward",
                    AWDiplomacyStatics.serviceKillRewardStanding, FactionMembership.factionName(member.faction),
                    call.getKills(), AWDiplomacyStatics.serviceKillRewardCap), true);
            // A player called to several sieges gets credit in only the first matching one.
            return;//one reward per kill
        }
    }

    /** A lost self-proposed campaign costs its proposer standing with their faction. */
    private static void penalizeLostProposal(MinecraftServer server, World world, Siege siege,
                                             @Nullable Settlement settlement, Sieges.Outcome outcome) {
        // Only DEFENDED and LIFTED count as a lost proposal. Without a proposer, or with a zero
        // penalty (kingdom owners), nothing happens.
        if (siege.getProposer() == null || siege.getProposerPenalty() <= 0
                || outcome != Sieges.Outcome.DEFENDED && outcome != Sieges.Outcome.LIFTED)
            return;
        FactionMembershipData.Member member = getMembership(world).getMember(siege.getProposer());
        //only while the proposer still belongs to the attacking faction
        if (member == null || !member.faction.equals(siege.getAttackerFaction()))
            return;
        // The stored penalty is used, the one fixed when the proposal was accepted, not one
        // computed again from the current config.
        FactionTracker.INSTANCE.adjustStandingFor(world, member.playerName, member.faction,
                -siege.getProposerPenalty());
        AncientWarfareNPC.LOG.info("{} proposed {} {} and it was lost ({}): standing with the {} -{}",
                member.playerName, siege.getKind().getName(), siege.getId(), outcome, member.faction,
                siege.getProposerPenalty());
        EntityPlayerMP player = server.func_184103_al().func_177451_a(member.playerId);
        if (player != null) {
            ITextComponent city = settlement == null ? new TextComponentString("?") : Settlements.displayName(settlement);
            ITextComponent message = new TextComponentTranslation("command.aw.service.proposal_failed",
                    city, FactionMembership.factionName(member.faction), siege.getProposerPenalty());
            message.func_150256_b().func_150238_a(TextFormatting.RED);
            player.func_145747_a(message);
        }
    }

    private static void serve(World world, FactionMembershipData.Member member, @Nullable EntityPlayerMP player,
                              ITextComponent city, Siege.Kind kind) {
        // The standing reward is only applied when positive, but the chat message below shows the
        // configured value either way.
        if (AWDiplomacyStatics.serviceRewardStanding > 0)
            FactionTracker.INSTANCE.adjustStandingFor(world, member.playerName, member.faction,
                    AWDiplomacyStatics.serviceRewardStanding);

        //no wage for the owner of a kingdom
        int wage = Kingdoms.isOwner(world, member.playerId, member.faction) ? 0
                : kind == Siege.Kind.SIEGE ? AWDiplomacyStatics.serviceWageSiege : AWDiplomacyStatics.serviceWageRaid;
        if (wage > 0) {
            // Wages build up in the membership data until payWages hands them out as coins.
            getMembership(world).addWages(member.playerId, wage);
            if (player != null) {
                ITextComponent message = new TextComponentTranslation("command.aw.service.wages_earned", wage,
                        getWageName(), getMembership(world).getMember(member.playerId).getWages(),
                        FactionMembership.factionName(member.faction));
                message.func_150256_b().func_150238_a(TextFormatting.GOLD);
                player.func_145747_a(message);
            }
        }

        //serving takes off one strike
        getMembership(world).setStrikes(member.playerId, member.getStrikes() - 1, member.getLastStrikeDay());
        AncientWarfareNPC.LOG.info("{} answered the call to arms of the {} ({} strikes left)",
                member.playerName, member.faction, member.getStrikes());
        if (player != null) {
            ITextComponent message = new TextComponentTranslation("command.aw.service.served", city,
                    FactionMembership.factionName(member.faction), AWDiplomacyStatics.serviceRewardStanding);
            message.func_150256_b().func_150238_a(TextFormatting.GREEN);
            player.func_145747_a(message);
        }
    }

    // ------------------------------------------------------------------------------- wages

    private static ITextComponent getWageName() {
        return Coins.getName();
    }

    public static int getWages(World world, EntityPlayerMP player) {
        // Players who are not members have zero wages.
        FactionMembershipData.Member member = getMembership(world).getMember(player.func_110124_au());
        return member == null ? 0 : member.getWages();
    }

    public static ITextComponent describeWages(World world, EntityPlayerMP player) {
        return new TextComponentTranslation("gui.aw.dialogue.wages", getWages(world, player), getWageName());
    }

    /**
     * Pays out the member's accrued wages in coins. A ruler of their faction
     * has to be nearby.
     */
    public static ITextComponent payWages(EntityPlayerMP player) throws CommandException {
        // Refusals throw CommandException with a translation key. Having no wages is not a refusal
        // and returns a plain message.
        World world = player.field_70170_p;
        String faction = FactionMembership.getFaction(world, player.func_110124_au());
        if (faction == null)
            throw new CommandException("command.aw.membership.not_member");
        // A ruler of the player's own faction must be within leaderJoinRange for wages to be paid.
        if (!FactionMembership.findNearestLeader(world, player, faction,
                AWDiplomacyStatics.leaderJoinRange).isPresent())
            throw new CommandException("command.aw.service.propose.no_ruler",
                    FactionMembership.factionName(faction));
        int wages = getWages(world, player);
        if (wages <= 0)
            return new TextComponentTranslation("gui.aw.dialogue.wages_none");
        // The wages are taken off before the coins are given, so a repeated call finds zero and
        // pays nothing more.
        getMembership(world).addWages(player.func_110124_au(), -wages);
        Coins.give(player, wages);
        AncientWarfareNPC.LOG.info("{} collected {} wages ({}) from the {}",
                player.func_70005_c_(), wages, Coins.getMetal().getName(), faction);
        return new TextComponentTranslation("gui.aw.dialogue.wages_paid", wages, getWageName());
    }

    /**
     * The cities whose taxes a player may collect at a city: none unless the
     * player owns the city's faction, the city itself when it has no owner,
     * else all cities of the kingdom.
     */
    public static List<Settlement> getTaxCities(World world, EntityPlayerMP player, @Nullable Settlement city) {
        // Inactive cities, a null city or a player who does not own the city's faction give an
        // empty list, so the tax methods yield nothing.
        if (city == null || !city.isActive() || !Kingdoms.isOwner(world, player.func_110124_au(), city.getFaction()))
            return Collections.emptyList();
        // A city with no owner id is taxed alone. Otherwise every city of the faction's kingdom is
        // collected at once.
        if (city.getOwnerId() == null)
            return Collections.singletonList(city);
        return Kingdoms.getCities(world, Kingdoms.get(world, city.getFaction()));
    }

    /**
     * The sum of the treasuries a tax collection would hand over
     * (see {@link #getTaxCities}).
     */
    public static int getCollectableTaxes(World world, EntityPlayerMP player, @Nullable Settlement city) {
        int total = 0;
        // Only sums the treasuries; nothing changes. payTaxes repeats the same walk and empties
        // them.
        for (Settlement taxed : getTaxCities(world, player, city))
            total += taxed.getTreasury();
        return total;
    }

    /**
     * Hands over the collectable treasuries in coins and empties them.
     */
    public static ITextComponent payTaxes(EntityPlayerMP player, @Nullable Settlement city) {
        World world = player.field_70170_p;
        int total = 0;
        // Each treasury is zeroed while it is added up, so the coins handed out equal what was
        // taken.
        for (Settlement taxed : getTaxCities(world, player, city)) {
            total += taxed.getTreasury();
            taxed.setTreasury(0);
        }
        // With nothing collected, no coins are given and the data is left alone.
        if (total <= 0)
            return new TextComponentTranslation("gui.aw.dialogue.taxes_none");
        Settlements.getData(world).func_76185_a();
        Coins.give(player, total);
        AncientWarfareNPC.LOG.info("{} collected {} taxes ({}) at city {}",
                player.func_70005_c_(), total, Coins.getMetal().getName(), city == null ? -1 : city.getId());
        return new TextComponentTranslation("gui.aw.dialogue.taxes_paid", total, getWageName());
    }

    // ---------------------------------------------------------------------- strikes

    private static void strike(MinecraftServer server, World world, FactionMembershipData.Member member,
                               @Nullable EntityPlayerMP player, ITextComponent city) {
        //the owner of a kingdom gets no strike from their own kingdom
        if (Kingdoms.isOwner(world, member.playerId, member.faction)) {
            AncientWarfareNPC.LOG.info("{} missed the call to arms of their own kingdom {}: no strike",
                    member.playerName, member.faction);
            return;
        }
        // The new strike count is stored with today's day, which starts the forgiveness timer
        // again.
        int strikes = member.getStrikes() + 1;
        getMembership(world).setStrikes(member.playerId, strikes, Diplomacy.getDay(world));
        // The penalty grows with every strike. For example, with a miss penalty of 5 the third
        // strike costs 15 standing.
        int penalty = AWDiplomacyStatics.serviceMissPenalty * strikes;
        if (penalty > 0)
            FactionTracker.INSTANCE.adjustStandingFor(world, member.playerName, member.faction, -penalty);
        AncientWarfareNPC.LOG.info("{} missed the call to arms of the {}: strike {}/{}, standing -{}",
                member.playerName, member.faction, strikes, AWDiplomacyStatics.serviceMaxStrikes, penalty);

        // Reaching the maximum expels the member as a deserter. A maximum of zero or less turns
        // expulsion off.
        if (AWDiplomacyStatics.serviceMaxStrikes > 0 && strikes >= AWDiplomacyStatics.serviceMaxStrikes) {
            FactionMembership.leave(server, member.playerId, member.playerName,
                    AWDiplomacyStatics.expelStandingPenalty, "command.aw.service.announce.deserter");
        } else if (player != null) {
            ITextComponent message = new TextComponentTranslation("command.aw.service.strike", city,
                    FactionMembership.factionName(member.faction), penalty, strikes,
                    AWDiplomacyStatics.serviceMaxStrikes);
            message.func_150256_b().func_150238_a(TextFormatting.RED);
            player.func_145747_a(message);
        }
    }

    /**
     * Takes one strike off each member whose last strike is at least
     * serviceStrikeDecayDays old.
     */
    private static void forgiveStrikes(World world, MinecraftServer server) {
        // Zero or fewer decay days turns forgiveness off.
        if (AWDiplomacyStatics.serviceStrikeDecayDays <= 0)
            return;
        long day = Diplomacy.getDay(world);
        FactionMembershipData membership = getMembership(world);
        for (FactionMembershipData.Member member : membership.getMembers()) {
            if (member.getStrikes() <= 0)
                continue;
            // If the day count has gone backwards, the stamp is moved to today without forgiving
            // anything, so the wait starts again.
            if (day < member.getLastStrikeDay()) {
                membership.setStrikes(member.playerId, member.getStrikes(), day); //day went back: restart the count
                continue;
            }
            // For example, with 3 decay days and a last strike on day 10, day 13 forgives one
            // strike and stamps day 13, so the next forgiveness is due on day 16.
            if (day - member.getLastStrikeDay() >= AWDiplomacyStatics.serviceStrikeDecayDays) {
                membership.setStrikes(member.playerId, member.getStrikes() - 1, day);
                EntityPlayerMP player = server.func_184103_al().func_177451_a(member.playerId);
                if (player != null) player.func_145747_a(new TextComponentTranslation("command.aw.service.forgiven",
                        FactionMembership.factionName(member.faction), member.getStrikes(),
                        AWDiplomacyStatics.serviceMaxStrikes));
            }
        }
    }

    // ----------------------------------------------------------------- self-serve campaigns

    /**
     * Checks that the player may propose a campaign: a member of a faction with
     * its ruler nearby, not currently called, and not within the proposal cooldown.
     * @return the player's faction
     * @throws CommandException with the reason of a refusal
     */
    public static String checkProposer(EntityPlayerMP player) throws CommandException {
        // Sieges must also be enabled, since an accepted proposal starts one right away.
        if (!isEnabled() || !AWDiplomacyStatics.siegesEnabled)
            throw new CommandException("command.aw.service.disabled");
        World world = player.field_70170_p;
        String faction = FactionMembership.getFaction(world, player.func_110124_au());
        if (faction == null)
            throw new CommandException("command.aw.membership.not_member");
        if (!FactionMembership.findNearestLeader(world, player, faction,
                AWDiplomacyStatics.leaderJoinRange).isPresent())
            throw new CommandException("command.aw.service.propose.no_ruler",
                    FactionMembership.factionName(faction));
        // A player currently called to arms may not propose anything new.
        if (isCalled(Settlements.getData(world), player.func_110124_au()))
            throw new CommandException("command.aw.service.propose.called");
        //proposal cooldown, not for a kingdom's owner
        FactionMembershipData.Member member = getMembership(world).getMember(player.func_110124_au());
        long day = Diplomacy.getDay(world);
        // Long.MIN_VALUE marks a member who has never proposed, and a day before the stamp skips
        // the cooldown. For example, cooldown 3, last proposal day 10 and today 11 refuse with 2
        // days left.
        if (member != null && !Kingdoms.isOwner(world, player.func_110124_au(), faction)
                && member.getLastProposalDay() != Long.MIN_VALUE && day >= member.getLastProposalDay()
                && day - member.getLastProposalDay() < AWDiplomacyStatics.campaignProposalCooldownDays)
            throw new CommandException("command.aw.service.propose.cooldown",
                    AWDiplomacyStatics.campaignProposalCooldownDays - (day - member.getLastProposalDay()));
        return faction;
    }

    /** The enemy settlements a faction may hit at hand right now, nearest first. */
    public static List<Settlement> getProposalTargets(WorldServer world, EntityPlayerMP player,
                                                      String faction, long now) {
        List<String> enemies = FactionRelations.getDeclaredEnemies(world, faction);
        double rangeSq = AWDiplomacyStatics.serviceCallRange * (double) AWDiplomacyStatics.serviceCallRange;
        int dimension = world.field_73011_w.getDimension();
        List<Settlement> targets = new ArrayList<Settlement>();
        // The same filters as an offensive startCampaign, except that the cooldown is always
        // required and besieged cities are not checked here.
        for (Settlement city : Settlements.getData(world).getAll())
            if (city.getDimension() == dimension && city.isActive()
                    && city.getType() == Settlement.Type.FACTION_CITY
                    && enemies.contains(city.getFaction())
                    && Sieges.canStart(world, city, faction) == null && Sieges.isCooledDown(world, city)
                    && player.func_174818_b(Sieges.getTarget(world, city)) <= rangeSq)
                targets.add(city);
        // Nearest first, so listProposals shows the closest targets in its limited list.
        Collections.sort(targets,
                Comparator.comparingDouble(city -> player.func_174818_b(Sieges.getTarget(world, city))));
        return targets;
    }

    /**
     * Ticks until the soonest cooldown of an enemy city in range ends, zero when
     * one is ready now, or -1 when there is no such city at all.
     */
    public static long getProposalRestTicks(WorldServer world, EntityPlayerMP player,
                                            String faction, long now) {
        List<String> enemies = FactionRelations.getDeclaredEnemies(world, faction);
        double rangeSq = AWDiplomacyStatics.serviceCallRange * (double) AWDiplomacyStatics.serviceCallRange;
        int dimension = world.field_73011_w.getDimension();
        // -1 means no enemy city in range passes the other checks. It is kept apart from 0, which
        // means one is ready now.
        long rest = -1;
        for (Settlement city : Settlements.getData(world).getAll())
            if (city.getDimension() == dimension && city.isActive()
                    && city.getType() == Settlement.Type.FACTION_CITY
                    && enemies.contains(city.getFaction())
                    && Sieges.canStart(world, city, faction) == null
                    && player.func_174818_b(Sieges.getTarget(world, city)) <= rangeSq) {
                // Long.MAX_VALUE from sinceRest is treated as fully rested, with nothing left to
                // wait.
                long since = Sieges.sinceRest(world, city.getLastSiegeEnd());
                // Days are counted as 24000 ticks. For example, 2 cooldown days are 48000 ticks,
                // and 30000 ticks since the last end leave 18000.
                long left = since == Long.MAX_VALUE ? 0 : Math.max(0, AWDiplomacyStatics.siegeCooldownDays * 24000L - since);
                rest = rest < 0 ? left : Math.min(rest, left);
            }
        return rest;
    }

    /** Whether enough days have passed since the city's last full siege. */
    public static boolean isFullSiegeAllowed(World world, Settlement city) {
        // Full sieges have a cooldown of their own, measured from the city's last full siege.
        return Sieges.sinceRest(world, city.getLastFullSiegeEnd())
                >= AWDiplomacyStatics.campaignProposalSiegeCooldownDays * 24000L;
    }

    /** The estimated attackers a campaign of this kind takes. */
    public static int campaignCost(World world, Settlement city, Siege.Kind kind, String faction) {
        return Sieges.estimateAttackers(world, city, kind, faction);
    }

    /** Refusal when the faction's levies cannot lay a siege right now. */
    public static ITextComponent levyRefusal(World world, String faction, Settlement city) {
        int dimension = city.getDimension();
        return new TextComponentTranslation("command.aw.service.propose.refused.levies",
                WarLevies.getTotal(world, faction, dimension), WarLevies.getMax(world, faction, dimension),
                WarLevies.getFloor(world, faction, dimension), AWDiplomacyStatics.fullSiegeMinAttackers);
    }

    /** A hover text describing the siege costs and the faction's levies. */
    public static ITextComponent levyHover(World world, String faction, Settlement city) {
        int dimension = city.getDimension();
        return new TextComponentTranslation("gui.aw.levies.hover", campaignCost(world, city, Siege.Kind.SIEGE, faction),
                WarLevies.getTotal(world, faction, dimension), WarLevies.getMax(world, faction, dimension),
                WarLevies.getFloor(world, faction, dimension));
    }

    public static int proposalStanding(Siege.Kind kind) {
        return kind == Siege.Kind.SIEGE ? AWDiplomacyStatics.campaignProposalSiegeStanding
                : AWDiplomacyStatics.campaignProposalStanding;
    }

    public static int proposalPenalty(Siege.Kind kind) {
        // Rounded to the nearest whole standing. For example, a required standing of 50 with a
        // failure ratio of 0.5 gives a penalty of 25.
        return (int) Math.round(proposalStanding(kind) * AWDiplomacyStatics.campaignProposalFailureRatio);
    }

    /** Chat listing of the proposable targets, with clickable propose buttons. */
    public static void listProposals(EntityPlayerMP player) throws CommandException {
        // Every refusal from checkProposer reaches the command sender as an exception before
        // anything is listed.
        String faction = checkProposer(player);
        WorldServer world = (WorldServer) player.field_70170_p;
        long now = world.func_82737_E();
        List<Settlement> targets = getProposalTargets(world, player, faction, now);
        if (targets.isEmpty())
            throw new CommandException("command.aw.service.propose.none", AWDiplomacyStatics.serviceCallRange);
        ITextComponent header = new TextComponentTranslation("command.aw.service.propose.header",
                FactionMembership.factionName(faction));
        header.func_150256_b().func_150238_a(TextFormatting.GOLD);
        player.func_145747_a(header);
        // Only the nearest PROPOSAL_LIST_SIZE targets get a line, each with distance and compass
        // direction.
        for (Settlement city : targets.subList(0, Math.min(PROPOSAL_LIST_SIZE, targets.size()))) {
            BlockPos target = Sieges.getTarget(world, city);
            double dx = target.func_177958_n() + 0.5D - player.field_70165_t, dz = target.func_177952_p() + 0.5D - player.field_70161_v;
            ITextComponent line = new TextComponentTranslation("command.aw.service.propose.entry",
                    Settlements.displayName(city), (int) Math.sqrt(dx * dx + dz * dz),
                    direction(dx, dz));
            //a raid button always; a siege button only when a siege is allowed and the levies suffice
            line.func_150258_a(" ");
            line.func_150257_a(clickable(new TextComponentTranslation("command.aw.service.propose.raid"),
                    TextFormatting.GREEN, "/awservice propose " + city.getId() + " raid",
                    new TextComponentTranslation("command.aw.service.propose.raid.hover",
                            proposalStanding(Siege.Kind.RAID), proposalPenalty(Siege.Kind.RAID))));
            // The siege button appears only when both the full-siege cooldown and the levies allow
            // it. propose() checks both again when the command runs.
            if (isFullSiegeAllowed(world, city) && WarLevies.canLaySiege(world, faction, city.getDimension())) {
                line.func_150258_a(" ");
                line.func_150257_a(clickable(new TextComponentTranslation("command.aw.service.propose.siege"),
                        TextFormatting.RED, "/awservice propose " + city.getId() + " siege",
                        new TextComponentTranslation("command.aw.service.propose.siege.hover",
                                proposalStanding(Siege.Kind.SIEGE), proposalPenalty(Siege.Kind.SIEGE))));
            }
            player.func_145747_a(line);
        }
    }

    /** Proposes and sends the answer in chat, spoken by the nearby ruler if there is one. */
    public static void proposeInChat(EntityPlayerMP player, int cityId, Siege.Kind kind) throws CommandException {
        // propose runs first, so its refusals throw before any ruler lookup. The ruler is only
        // used to frame the answer.
        ITextComponent answer = propose(player, cityId, kind);
        String faction = FactionMembership.getFaction(player.field_70170_p, player.func_110124_au());
        // The nearest leader is cast to NpcFactionLeader. Without one the answer is sent
        // unwrapped.
        NpcFactionLeader ruler = faction == null ? null
                : (NpcFactionLeader) FactionMembership.findNearestLeader(player.field_70170_p, player, faction,
                AWDiplomacyStatics.leaderJoinRange).orElse(null);
        player.func_145747_a(ruler == null ? answer
                : new TextComponentTranslation("command.aw.service.propose.says",
                        ruler.func_145748_c_(), answer));
    }

    /**
     * Propose a campaign against an enemy city to the faction's ruler. An
     * accepted proposal starts the siege right away; if it is lost, the
     * proposer loses standing with the faction.
     * @return the ruler's answer
     */
    public static ITextComponent propose(EntityPlayerMP player, int cityId, Siege.Kind kind)
            throws CommandException {
        String faction = checkProposer(player);
        WorldServer world = (WorldServer) player.field_70170_p;
        SettlementData data = Settlements.getData(world);
        long now = world.func_82737_E();
        Settlement city = data.get(cityId);
        // Checking membership in the current target list applies again every range, enemy,
        // cooldown and canStart rule, so a stale clicked command is refused.
        if (city == null || !getProposalTargets(world, player, faction, now).contains(city))
            throw new CommandException("command.aw.service.propose.invalid");

        // Asking for a full siege on a city still in its full-siege cooldown throws instead of
        // returning a refusal message.
        if (kind == Siege.Kind.SIEGE && !isFullSiegeAllowed(world, city))
            throw new CommandException("command.aw.service.propose.no_siege",
                    Settlements.displayName(city));
        int standing = FactionTracker.INSTANCE.getStandingFor(world, player.func_70005_c_(), faction);
        int needed = proposalStanding(kind);
        boolean owner = Kingdoms.isOwner(world, player.func_110124_au(), faction);
        // The checks below return an answer rather than throwing. They come in this order: siege
        // cap, levies, kingdom manpower, standing, then war exhaustion.
        if (data.getSieges().size() >= AWDiplomacyStatics.maxActiveSieges)
            return new TextComponentTranslation("command.aw.service.propose.refused.busy");
        if (kind == Siege.Kind.SIEGE && !WarLevies.canLaySiege(world, faction, city.getDimension()))
            return levyRefusal(world, faction, city);
        Settlement capital = null;
        int cost = 0;
        //a kingdom owner's raid is paid with the manpower of the kingdom's city
        if (owner && kind == Siege.Kind.RAID) {
            capital = Kingdoms.getCity(world, Kingdoms.get(world, faction));
            cost = campaignCost(world, city, kind, faction);
            if (capital == null)
                return new TextComponentTranslation("command.aw.kingdom.no_city");
            if (capital.getManpower() < cost)
                return new TextComponentTranslation("gui.aw.kingdom.campaign.no_manpower",
                        cost, Settlements.displayName(capital), capital.getManpower());
        }
        // Owners skip the standing requirement; everyone else needs at least proposalStanding for
        // the kind.
        if (!owner && standing < needed)
            return new TextComponentTranslation("command.aw.service.propose.refused.standing",
                    standing, needed);
        int exhaustion = Diplomacy.getData(world).get(faction, city.getFaction())
                .getExhaustion(faction, city.getFaction());
        // War exhaustion only refuses while diplomacy is enabled. At or above peaceExhaustion the
        // ruler will not start new fighting with that faction.
        if (AWDiplomacyStatics.diplomacyEnabled && exhaustion >= AWDiplomacyStatics.peaceExhaustion)
            return new TextComponentTranslation("command.aw.service.propose.refused.exhausted",
                    FactionMembership.factionName(city.getFaction()));

        // The cooldown stamp is only written for accepted proposals, so a refused proposal can be
        // retried at once.
        getMembership(world).setLastProposalDay(player.func_110124_au(), Diplomacy.getDay(world));
        AncientWarfareNPC.LOG.info("{} proposed a {} of city {} ({}) to the {}: accepted",
                player.func_70005_c_(), kind.getName(), city.getId(), city.getFaction(), faction);
        ITextComponent answer = new TextComponentTranslation("command.aw.service.propose.accepted." + kind.getName(),
                Settlements.displayName(city));

        Siege siege = Sieges.start(world, data, city, faction, kind, Siege.Origin.OFFENSIVE);
        // The proposer and penalty are stored on the siege for penalizeLostProposal. Owners risk
        // no standing.
        siege.setProposal(player.func_110124_au(), owner ? 0 : proposalPenalty(kind));
        if (capital != null) {
            // Manpower is taken only after the siege has started, and the answer is wrapped to
            // report the payment.
            capital.setManpower(capital.getManpower() - cost);
            AncientWarfareNPC.LOG.info("The {} pay {} manpower of city {} for {} {}", faction,
                    cost, capital.getId(), kind.getName(), siege.getId());
            answer = new TextComponentTranslation("gui.aw.kingdom.campaign.paid",
                    answer, cost, Settlements.displayName(capital), capital.getManpower());
        }
        data.func_76185_a();
        return answer;
    }

    private static ITextComponent clickable(ITextComponent text, TextFormatting color, String command,
                                            ITextComponent hover) {
        // The whole style of the text is replaced, so any earlier formatting on it is lost.
        text.func_150255_a(new Style().func_150238_a(color)
                .func_150241_a(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command))
                .func_150209_a(new HoverEvent(HoverEvent.Action.SHOW_TEXT, hover)));
        return text;
    }

    // --------------------------------------------------------------------- status report

    /** Chat report of the player's strikes and current calls to arms. */
    public static void sendStatus(ICommandSender sender, EntityPlayerMP player) {
        FactionMembershipData.Member member = getMembership(player.field_70170_p).getMember(player.func_110124_au());
        // Non-members, and everyone while the service is off, get no status output at all.
        if (!isEnabled() || member == null)
            return;
        sender.func_145747_a(new TextComponentTranslation("command.aw.service.status.strikes",
                member.getStrikes(), AWDiplomacyStatics.serviceMaxStrikes));
        SettlementData data = Settlements.getData(player.field_70170_p);
        for (Siege siege : data.getSieges()) {
            Siege.Call call = siege.getCall(player.func_110124_au());
            Settlement settlement = data.get(siege.getSettlementId());
            if (call == null || call.isExcused() || settlement == null)
                continue;
            ITextComponent city = Settlements.displayName(settlement);
            String side = call.isAttacking() ? "attack" : "defend";
            if (siege.getState() == Siege.State.MUSTER) {
                //distance and direction to the city
                BlockPos target = settlement.getLastLeaderPos();
                double dx = target.func_177958_n() + 0.5D - player.field_70165_t, dz = target.func_177952_p() + 0.5D - player.field_70161_v;
                sender.func_145747_a(new TextComponentTranslation("command.aw.service.status.muster." + side,
                        city, (int) Math.sqrt(dx * dx + dz * dz), direction(dx, dz),
                        minutesLeft(player.field_70170_p, siege)));
            } else {
                // Presence and the minimum are shown divided by 20, the same ticks-per-second
                // scale as the 20 ticks credited on each pass.
                sender.func_145747_a(new TextComponentTranslation("command.aw.service.status.fighting." + side,
                        city, call.getPresenceTicks() / 20, AWDiplomacyStatics.serviceMinPresenceTicks / 20));
            }
        }
    }
}
