/*
 * Keeps the server-side faction cities. Each city record in the per-world settlement data holds
 * bounds, a ruler id, manpower, a garrison cap and queued respawns. NPCs link to a city only
 * through an integer id and a role string in their entity data. Join and death events tag, retag
 * or release NPCs and queue leader registrations. The world tick works every 20 ticks: it drains
 * the despawn, bandit and leader queues, founds cities from structures, merges overlapping cities,
 * updates kingdom tribute, then runs respawns, regeneration, reinforcement and leader checks for
 * each city. The three scheduling lists are static, shared by all worlds and hold their entities
 * only weakly.
 */
package net.lanriren.ancientwarfare.npc.war;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityList;
import net.minecraft.entity.EntityLiving;
import net.minecraft.entity.ai.EntityAIBase;
import net.minecraft.entity.ai.EntityAITasks;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraft.world.chunk.Chunk;
import net.lanriren.ancientwarfare.core.gamedata.AWGameData;
import net.lanriren.ancientwarfare.npc.AncientWarfareNPC;
import net.lanriren.ancientwarfare.npc.ai.faction.NpcAIFactionFlee;
import net.lanriren.ancientwarfare.npc.ai.faction.NpcAIFactionHoldPost;
import net.lanriren.ancientwarfare.npc.config.AWDiplomacyStatics;
import net.lanriren.ancientwarfare.npc.entity.NpcCombat;
import net.lanriren.ancientwarfare.npc.entity.NpcPlayerOwned;
import net.lanriren.ancientwarfare.npc.entity.faction.NpcFaction;
import net.lanriren.ancientwarfare.npc.entity.faction.NpcFactionLeader;
import net.lanriren.ancientwarfare.npc.faction.Diplomacy;
import net.lanriren.ancientwarfare.npc.faction.FactionMembership;
import net.lanriren.ancientwarfare.npc.faction.Kingdoms;
import net.lanriren.ancientwarfare.npc.gamedata.KingdomData;
import net.lanriren.ancientwarfare.npc.gamedata.SettlementData;
import net.lanriren.ancientwarfare.npc.registry.FactionRegistry;
import net.lanriren.ancientwarfare.structure.gamedata.StructureEntry;
import net.lanriren.ancientwarfare.structure.gamedata.StructureMap;
import net.lanriren.ancientwarfare.structure.gamedata.TownEntry;
import net.lanriren.ancientwarfare.structure.gamedata.TownMap;
import net.lanriren.ancientwarfare.structure.tile.SpawnerSettings;
import net.lanriren.ancientwarfare.structure.tile.TileAdvancedSpawner;

/**
 * The settlement logic: cities with their garrisons and manpower, a city falls or is conquered when its
 * leader dies, conquered cities get a governor of the winner.
 * Also the local garrison of a kingdom city, extra own soldiers on garrison duty there.
 */
public class Settlements {

    /** The settlement the NPC belongs to: id of a city, int data. */
    public static final String TAG_SETTLEMENT = "awSettlement";
    /** The kingdom city the NPC is a local garrison of: id of a city, int data. */
    public static final String TAG_KINGDOM_GARRISON = "awKingdomGarrison";
    /** The role in the settlement: leader (ruler of its city), captain (other leader), garrison. */
    public static final String TAG_ROLE = "awSettlementRole";
    /**
     * The presence of the siege key or the army key marks a unit that the city logic leaves alone,
     * whatever value it holds.
     */
    public static final String TAG_SIEGE = "awSiege";
    public static final String TAG_SIEGE_ENEMY = "awSiegeEnemy";
    public static final String TAG_ARMY = "awArmy";
    /**
     * A boolean flag set on NPCs released from a fallen city, so that the join handler and city
     * founding skip them from then on.
     */
    public static final String TAG_REMNANT = "awRemnant";
    private static final String ROLE_LEADER = "leader";
    private static final String ROLE_CAPTAIN = "captain";
    private static final String ROLE_GARRISON = "garrison";

    private Settlements() {}

    /** The saved entity data keys that break entity duplication or state. */
    private static final String[] RESPAWN_REMOVED_TAGS = {"UUIDMost", "UUIDLeast", "Pos", "Motion", "Health",
            "HurtTime", "HurtByTimestamp", "DeathTime", "AbsorptionAmount", "ActiveEffects", "Fire", "FallDistance",
            "Passengers", "Leashed", "Leash"};
    /**
     * Ticks between a leader joining and its registration. The tick handler only works every 20
     * ticks, so a leader joining at tick 1005 is due at 1045 and is registered at tick 1060.
     */
    private static final int LEADER_REGISTRATION_DELAY = 40;

    /** Leaders waiting to be registered in a city. */
    private static final List<Scheduled<NpcFactionLeader>> pendingLeaders = new ArrayList<>();
    /** NPCs waiting to despawn. */
    private static final List<Scheduled<NpcFaction>> disbanding = new ArrayList<>();
    /** NPCs waiting to join the bandits. */
    private static final List<Scheduled<NpcFaction>> turningBandits = new ArrayList<>();

    /** Next scan time in ticks of each structure that can found a city. */
    private static final Map<String, Long> structureScanDue = new HashMap<>();

    /**
     * Every lookup below goes through this shared game data registry, and every change to a city
     * is followed by marking this data dirty so that it gets saved.
     */
    public static SettlementData getData(World world) {
        return AWGameData.INSTANCE.getData(world, SettlementData.class);
    }

    /**
     * Only the presence of either key counts. Units with either key never join a city garrison
     * through the join handler or city founding.
     */
    public static boolean isSiegeOrArmyUnit(Entity entity) {
        NBTTagCompound data = entity.getEntityData();
        return data.func_74764_b(TAG_SIEGE) || data.func_74764_b(TAG_ARMY);
    }

    /**
     * Null when the key is absent or the data holds no city for the stored id. For a city that was
     * merged away, the lookup may return the city it went into, whose id differs from the stored
     * one.
     */
    @Nullable
    public static Settlement getSettlementOf(Entity entity) {
        NBTTagCompound data = entity.getEntityData();
        return data.func_74764_b(TAG_SETTLEMENT)
                ? getData(entity.field_70170_p).get(data.func_74762_e(TAG_SETTLEMENT))
                : null;
    }

    /** Adopts or frees the NPCs of a freshly joined entity: garrison duty, spawner leaders, conquered cities. */
    public static void onEntityJoinWorld(Entity entity) {
        // Only faction NPCs on the server side are handled; client copies and other entities
        // return at once.
        if (entity.field_70170_p.field_72995_K || !(entity instanceof NpcFaction)) {
            return;
        }
        NpcFaction npc = (NpcFaction) entity;
        if (!AWDiplomacyStatics.settlementsEnabled) {
            /* cities are off: every leader rules on its own */
            if (npc instanceof NpcFactionLeader) {
                ((NpcFactionLeader) npc).setRuler(true);
            }
            return;
        }
        /* the units of a siege are handled by the siege */
        if (npc.getEntityData().func_74764_b(TAG_SIEGE)) {
            Sieges.onAttackerJoinWorld(npc);
            return;
        }
        // AI tasks are rebuilt when an entity is created, so a unit saved while fleeing gets its
        // flee task back here. This happens before the remnant check below, so fleeing remnants
        // keep fleeing after a reload.
        if (npc.getEntityData().func_74764_b("awFleeUntil")) {
            addFleeAI(npc);
        }
        // Army units and remnants of fallen cities stay outside any city, even when they stand
        // inside one.
        if (isSiegeOrArmyUnit(npc) || npc.getEntityData().func_74767_n(TAG_REMNANT)) {
            return;
        }
        // Current total world time, the base for the delays of 20 to 119 ticks given below to
        // units that leave a city.
        long now = npc.field_70170_p.func_82737_E();
        NBTTagCompound data = npc.getEntityData();
        // Tagged units: the stored id is resolved, and the unit is then dropped, released or
        // restored according to the state of its city.
        if (data.func_74764_b(TAG_SETTLEMENT)) {
            Settlement settlement = getData(npc.field_70170_p).get(data.func_74762_e(TAG_SETTLEMENT));
            /* a city merged into another hands its units over */
            if (settlement != null && settlement.getId() != data.func_74762_e(TAG_SETTLEMENT)
                    && settlement.isActive() && settlement.getFaction().equals(npc.getFaction())) {
                retag(npc, settlement);
            }
            // The city record no longer exists, so both keys are removed and the unit counts as
            // untagged from now on.
            if (settlement == null) {
                data.func_82580_o(TAG_SETTLEMENT);
                data.func_82580_o(TAG_ROLE);
            } else if (settlement.isActive() && !settlement.getFaction().equals(npc.getFaction())) {
                /* the city is now of another faction */
                leaveFallenCity(npc, now + 20L + npc.field_70170_p.field_73012_v.nextInt(100));
            } else if (settlement.isActive()) { /* the ruler holds its post again, other leaders become captains */
                // Persistence keeps the unit from despawning. Restoring the post is skipped while
                // the city is besieged, because the siege code handles the units during a siege.
                npc.func_110163_bv();
                if (!Sieges.isBesieged(settlement)) {
                    Sieges.restorePost(npc);
                }
                // Only the unit whose UUID matches the city's leader id keeps the leader role and
                // its hold-post task. A second unit still tagged leader, for example one that was
                // unloaded during a takeover or merge, becomes a captain.
                if ("leader".equals(data.func_74779_i(TAG_ROLE))
                        && npc.func_110124_au().equals(settlement.getLeaderId())) {
                    addHoldPostAI(npc);
                } else if ("leader".equals(data.func_74779_i(TAG_ROLE))) {
                    tag(npc, settlement, "captain");
                }
                // The ruler flag uses the role as it is now, so a leader just demoted to captain
                // stops ruling.
                if (npc instanceof NpcFactionLeader) {
                    ((NpcFactionLeader) npc)
                            .setRuler("leader".equals(data.func_74779_i(TAG_ROLE)) && npc.func_110124_au()
                                    .equals(settlement.getLeaderId()));
                }
            } else {
                // An inactive city is treated like a fallen one: the unit leaves after a random
                // short delay.
                leaveFallenCity(npc, now + 20L + npc.field_70170_p.field_73012_v.nextInt(100));
            }
            return;
        }
        // Untagged leaders are queued instead of registered at once. Untagged fighting NPCs inside
        // an active city of their own faction join its garrison; passive NPCs are never tagged
        // here.
        if (npc instanceof NpcFactionLeader) {
            /* may found or join a city: registered a bit later */
            pendingLeaders.add(new Scheduled<>((NpcFactionLeader) npc, now + LEADER_REGISTRATION_DELAY));
        } else if (!npc.isPassive()) {
            Settlement settlement = getData(npc.field_70170_p).getActiveAt(
                    npc.field_70170_p.field_73011_w.getDimension(), npc.func_180425_c(),
                    Settlement.Type.FACTION_CITY);
            if (settlement != null && settlement.getFaction().equals(npc.getFaction())) {
                tag(npc, settlement, "garrison");
            }
        }
    }

    /**
     * Handles a death: it keeps the kingdom garrison count current, informs sieges, and then
     * either settles the fate of the city when its ruler dies or queues a respawn for a defender.
     */
    public static void onLivingDeath(Entity entity, DamageSource source) {
        // The own-garrison count of a kingdom city is lowered for any entity carrying that key,
        // before and apart from the faction NPC test below.
        if (!entity.field_70170_p.field_72995_K && entity.getEntityData().func_74764_b(TAG_KINGDOM_GARRISON)) {
            Settlement city = getData(entity.field_70170_p)
                    .get(entity.getEntityData().func_74762_e(TAG_KINGDOM_GARRISON));
            if (city != null) {
                city.setOwnGarrison(city.getOwnGarrison() - 1);
                getData(entity.field_70170_p).func_76185_a();
            }
        }
        if (entity.field_70170_p.field_72995_K || !(entity instanceof NpcFaction)) {
            return;
        }
        // Sieges are told of every faction NPC death, whether or not the NPC is tagged with a
        // city.
        Sieges.onNpcDeath((NpcFaction) entity);
        if (!entity.getEntityData().func_74764_b(TAG_SETTLEMENT)) {
            return;
        }
        NpcFaction npc = (NpcFaction) entity;
        SettlementData data = getData(npc.field_70170_p);
        Settlement settlement = data.get(npc.getEntityData().func_74762_e(TAG_SETTLEMENT));
        // Deaths in a removed or inactive city change nothing.
        if (settlement == null || !settlement.isActive()) {
            return;
        }
        String role = npc.getEntityData().func_74779_i(TAG_ROLE);
        // Only the death of the current ruler decides the city. The leader id stays the same while
        // the last leader position moves to the spot where a successor should appear.
        if (("leader".equals(role) && npc.func_110124_au().equals(settlement.getLeaderId()))) {
            Entity killer = source.func_76346_g();
            AncientWarfareNPC.LOG.info("Leader of city {} killed at {} by {} ({}{})", settlement.getId(),
                    npc.func_180425_c(), source.func_76355_l(), killer == null ? "no entity" : killer.func_70005_c_(),
                    killer instanceof NpcFaction ? ", faction " + ((NpcFaction) killer).getFaction()
                            + (isSiegeOrArmyUnit(killer) ? ", attacker" : "") : "");
            // The home position is used only when it lies inside the city; otherwise the recorded
            // last leader position stays. In conquer, this position becomes the spawn point of the
            // governor.
            BlockPos post = npc.func_110175_bO()
                    && settlement.contains(npc.field_70170_p.field_73011_w.getDimension(), npc.func_180486_cf())
                    ? npc.func_180486_cf()
                    : settlement.getLastLeaderPos();
            settlement.setLeader(settlement.getLeaderId(), post);
            onLeaderKilled(npc.field_70170_p, data, settlement, source);
        } else if (isDefender(npc, settlement) && settlement.getManpower() > 0) {
            // A null snapshot means the entity type has no registry key. The unit is then lost
            // without using manpower.
            NBTTagCompound entityTag = snapshotForRespawn(npc);
            Entity killer = source.func_76346_g();
            AncientWarfareNPC.LOG.info("Unit {} of city {} died at {}: {} ({}{}), {} manpower left", npc.func_70005_c_(),
                    settlement.getId(), npc.func_180425_c(), source.func_76355_l(),
                    killer == null ? "no entity" : killer.func_70005_c_(),
                    killer instanceof NpcFaction ? ", faction " + ((NpcFaction) killer).getFaction() : "",
                    settlement.getManpower() - (entityTag != null ? 1 : 0));
            if (entityTag != null) {
                settlement.setManpower(settlement.getManpower() - 1);
                // The respawn falls due respawnDelayTicks after the death. With a delay of 600, a
                // death at tick 12000 is due at 12600, and processRespawns then spawns it once its
                // place is loaded.
                settlement.getPendingRespawns()
                        .add(new Settlement.PendingRespawn(entityTag,
                                npc.field_70170_p.func_82737_E() + AWDiplomacyStatics.respawnDelayTicks));
                data.func_76185_a();
            }
        }
    }

    /** Runs the timed logic of the settlements: respawns, regeneration, leader checks, sieges. */
    public static void tick(WorldServer world) {
        // All work happens on ticks divisible by 20, so once a second. The founding scan, the
        // leader checks and the reinforcements run on multiples of that.
        long now = world.func_82737_E();
        if (now % 20L != 0L) {
            return;
        }
        // The despawn and bandit queues are drained even while cities are disabled, so units
        // already scheduled still leave.
        processDisbanding(world, now);
        processTurningBandits(world, now);
        if (!AWDiplomacyStatics.settlementsEnabled) {
            return;
        }
        processPendingLeaders(world, now);
        SettlementData data = getData(world);
        // Structure scans run every 100 ticks, and only when a founding range greater than 0 is
        // set.
        if (AWDiplomacyStatics.settlementFoundRange > 0 && now % 100L == 0L) {
            foundCitiesFromStructures(world, data, now);
        }
        int dimension = world.field_73011_w.getDimension();
        // Merging and tribute run over the whole data before the per-city loop, so the loop
        // already sees the merged bounds. The tribute pass is not limited to this world's
        // dimension.
        mergeOverlappingCities(world, data);
        updateKingdomTribute(data);
        // A copy of the list is walked so that the per-city steps can change the data without
        // disturbing the loop.
        for (Settlement settlement : new ArrayList<>(data.getAll())) {
            if (settlement.getDimension() != dimension || !settlement.isActive()
                    || settlement.getType() != Settlement.Type.FACTION_CITY) {
                continue;
            }
            processRespawns(world, data, settlement, now);
            regenerateManpower(world, data, settlement);
            // One reinforcement comes every max(1, interval / 20) passes. An interval of 600 ticks
            // gives one every 30 passes, and any interval below 40 ticks gives one every pass.
            if (AWDiplomacyStatics.reinforcementIntervalTicks > 0
                    && now / 20L % Math.max(1, AWDiplomacyStatics.reinforcementIntervalTicks / 20) == 0L) {
                reinforce(world, settlement);
            }
            // Leader checks run every 1200 ticks, once a minute of world time. The missing-leader
            // thresholds in checkLeader count these checks.
            if (now % 1200L == 0L) {
                checkLeader(world, data, settlement);
            }
        }
        // Sieges and the manpower bars run once per pass, after all per-city work.
        Sieges.tick(world, data, now);
        ManpowerBars.update(world, data);
    }

    /** Unites the settlements of one faction that start overlapping: the bigger one swallows the smaller. */
    private static void mergeOverlappingCities(WorldServer world, SettlementData data) {
        // The whole scan starts over after each merge, because a merge changes bounds and removes
        // a city from the active set. It ends when a pass finds no same-faction pair of
        // overlapping active cities in this dimension.
        int dimension = world.field_73011_w.getDimension();
        boolean merged = true;
        while (merged) {
            merged = false;
            List<Settlement> cities = new ArrayList<>();
            for (Settlement city : data.getAll()) {
                // Cities under an active siege are left out, so a besieged city is never merged.
                if (city.getDimension() == dimension && city.isActive()
                        && city.getType() == Settlement.Type.FACTION_CITY && city.getActiveSiegeId() == 0) {
                    cities.add(city);
                }
            }
            for (int i = 0; i < cities.size(); i++) {
                for (int j = i + 1; j < cities.size(); j++) {
                    Settlement a = cities.get(i);
                    Settlement b = cities.get(j);
                    // Overlap is tested on X and Z only. The larger footprint absorbs the smaller;
                    // when both areas are equal, b is merged into a.
                    if (a.getFaction().equals(b.getFaction()) && overlaps(a, b)) {
                        if (area(b) > area(a)) {
                            mergeCity(world, data, a, b);
                        } else {
                            mergeCity(world, data, b, a);
                        }
                        merged = true;
                        break;
                    }
                }
                if (merged) {
                    break;
                }
            }
        }
    }

    /** A new soldier of a kingdom ruler inside a city of the kingdom grows its manpower and garrison. */
    public static void onOwnSoldierCreated(NpcPlayerOwned npc, EntityPlayer owner) {
        // The client side, disabled kingdoms or cities, and passive NPCs add nothing.
        if (npc.field_70170_p.field_72995_K || !AWDiplomacyStatics.kingdomsEnabled
                || !AWDiplomacyStatics.settlementsEnabled || npc.isPassive()) {
            return;
        }
        // The owner must own a kingdom, and the soldier must stand inside an active city of that
        // kingdom.
        KingdomData.Kingdom kingdom = Kingdoms.getOwnedBy(npc.field_70170_p, owner.func_110124_au());
        if (kingdom == null) {
            return;
        }
        SettlementData data = getData(npc.field_70170_p);
        Settlement city = data.getActiveAt(npc.field_70170_p.field_73011_w.getDimension(), npc.func_180425_c(),
                Settlement.Type.FACTION_CITY);
        if (city == null || !city.getFaction().equals(kingdom.id)) {
            return;
        }
        // Each soldier adds the per-unit manpower rounded up, so 1.5 gives 2 and 0.3 gives 1; a
        // rate of 0 or less adds nothing. The maximum is rebuilt from the base maximum plus that
        // amount, and the garrison cap grows by one.
        int added = (int) Math.ceil(AWDiplomacyStatics.manpowerPerUnit);
        if (added <= 0) {
            return;
        }
        city.setMaxManpower(city.getBaseMaxManpower() + added);
        city.setManpower(city.getManpower() + added);
        city.setGarrisonCap(city.getGarrisonCap() + 1);
        data.func_76185_a();
        AncientWarfareNPC.LOG.info("City {} of {} grows to {} manpower and a garrison of {}: new soldier {} of {}",
                city.getId(), city.getFaction(), city.getMaxManpower(), city.getGarrisonCap(),
                npc.func_70005_c_(), owner.func_70005_c_());
    }

    /** Every kingdom gives a tax part of its non-capital manpower to the capital, summed from its cities' bases. */
    private static void updateKingdomTribute(SettlementData data) {
        // A capital is an active city with an owner id and a kingdom faction. Its bonus is the
        // summed base maxima of the faction's other active, ownerless cities times the ratio,
        // floored. Cities of 40 and 60 at a ratio of 0.2 give 20.
        for (Settlement capital : data.getAll()) {
            if (capital.getOwnerId() == null || !capital.isActive()
                    || !Kingdoms.isKingdom(capital.getFaction())) {
                continue;
            }
            double sum = 0;
            for (Settlement city : data.getAll()) {
                if (city != capital && city.isActive() && city.getType() == Settlement.Type.FACTION_CITY
                        && city.getOwnerId() == null && city.getFaction().equals(capital.getFaction())) {
                    sum += city.getBaseMaxManpower();
                }
            }
            int bonus = (int) Math.floor(sum * AWDiplomacyStatics.kingdomTributeRatio);
            if (bonus != capital.getTributeBonus()) {
                // Only changes are applied. A rise adds the difference to current manpower, so
                // going from 20 to 25 adds 5. A drop only clamps current manpower to the maximum.
                int delta = bonus - capital.getTributeBonus();
                capital.setTributeBonus(bonus);
                capital.setManpower(delta > 0 ? capital.getManpower() + delta
                        : Math.min(capital.getManpower(), capital.getMaxManpower()));
                data.func_76185_a();
            }
        }
    }

    /**
     * An inclusive box test on X and Z. Heights are ignored, so cities stacked above each other
     * still overlap.
     */
    private static boolean overlaps(Settlement a, Settlement b) {
        return a.getMin().func_177958_n() <= b.getMax().func_177958_n()
                && a.getMax().func_177958_n() >= b.getMin().func_177958_n()
                && a.getMin().func_177952_p() <= b.getMax().func_177952_p()
                && a.getMax().func_177952_p() >= b.getMin().func_177952_p();
    }

    /**
     * Block count of the X-Z footprint with inclusive bounds, computed as a long so that large
     * boxes do not overflow int. Min 0 and max 9 on both axes give 100.
     */
    private static long area(Settlement city) {
        return (long) (city.getMax().func_177958_n() - city.getMin().func_177958_n() + 1)
                * (city.getMax().func_177952_p() - city.getMin().func_177952_p() + 1);
    }

    /**
     * The surviving city grows to the union box of both. It sums base maxima, current manpower and
     * manpower caps, takes over the queued respawns, and keeps the later of each siege end time.
     */
    private static void mergeCity(WorldServer world, SettlementData data, Settlement absorbed, Settlement into) {
        into.setBounds(new BlockPos(Math.min(into.getMin().func_177958_n(), absorbed.getMin().func_177958_n()),
                Math.min(into.getMin().func_177956_o(), absorbed.getMin().func_177956_o()),
                Math.min(into.getMin().func_177952_p(), absorbed.getMin().func_177952_p())),
                new BlockPos(Math.max(into.getMax().func_177958_n(), absorbed.getMax().func_177958_n()),
                        Math.max(into.getMax().func_177956_o(), absorbed.getMax().func_177956_o()),
                        Math.max(into.getMax().func_177952_p(), absorbed.getMax().func_177952_p())));
        into.setMaxManpower(into.getBaseMaxManpower() + absorbed.getBaseMaxManpower());
        into.setManpower(into.getManpower() + absorbed.getManpower());
        into.setManpowerCap(into.getManpowerCap() + absorbed.getManpowerCap());
        // The garrison cap is set only when one of the two cities has one. It becomes the larger
        // of the summed caps and the floored base maximum per unit, with the rate held at 0.01 or
        // more. Caps 5 and 4 with a base of 30 at 2 per unit give max(9, 15) = 15.
        if (into.getGarrisonCap() > 0 || absorbed.getGarrisonCap() > 0) {
            into.setGarrisonCap(Math.max(into.getGarrisonCap() + absorbed.getGarrisonCap(),
                    (int) Math.floor(into.getBaseMaxManpower() / Math.max(0.01, AWDiplomacyStatics.manpowerPerUnit))));
        }
        into.getPendingRespawns().addAll(absorbed.getPendingRespawns());
        into.setLastSiegeEnd(Math.max(into.getLastSiegeEnd(), absorbed.getLastSiegeEnd()));
        into.setLastFullSiegeEnd(Math.max(into.getLastFullSiegeEnd(), absorbed.getLastFullSiegeEnd()));
        // The absorbed ruler takes over when the survivor has no leader or when the absorbed last
        // position is higher. When neither city has a leader, the higher last position is still
        // kept.
        boolean takeRuler = absorbed.getLeaderId() != null && (into.getLeaderId() == null
                || absorbed.getLastLeaderPos().func_177956_o() > into.getLastLeaderPos().func_177956_o());
        if (takeRuler || into.getLeaderId() == null
                && absorbed.getLastLeaderPos().func_177956_o() > into.getLastLeaderPos().func_177956_o()) {
            Entity former = into.getLeaderId() == null ? null : world.func_175733_a(into.getLeaderId());
            // A loaded former ruler becomes a captain. When it loads later, the join handler does so.
            if (former instanceof NpcFaction && former.func_70089_S()) {
                tag((NpcFaction) former, into, "captain");
            }
            into.setLeader(absorbed.getLeaderId(), absorbed.getLastLeaderPos());
            into.missingLeaderChecks = 0;
        }
        // After the data merge, loaded NPCs tagged with the absorbed id are retagged here.
        // Unloaded ones are retagged by the join handler when they load.
        data.merge(absorbed, into);
        for (Entity entity : new ArrayList<>(world.field_72996_f)) {
            if (entity instanceof NpcFaction && entity.getEntityData().func_74764_b(TAG_SETTLEMENT)
                    && entity.getEntityData().func_74762_e(TAG_SETTLEMENT) == absorbed.getId()) {
                retag((NpcFaction) entity, into);
            }
        }
        AncientWarfareNPC.LOG.info("Merged city {} ({}) into city {} ({}) of faction {}: bounds {} to {}, {} manpower",
                absorbed.getId(), absorbed.getName(), into.getId(), into.getName(), into.getFaction(), into.getMin(),
                into.getMax(), into.getManpower());
    }

    /**
     * The role carries over to the new city, except that a leader which is not that city's ruler
     * becomes a captain. A missing role key yields an empty string, which is passed on as it is.
     */
    private static void retag(NpcFaction npc, Settlement settlement) {
        String role = npc.getEntityData().func_74779_i(TAG_ROLE);
        if ("leader".equals(role) && !npc.func_110124_au().equals(settlement.getLeaderId())) {
            role = "captain";
        }
        tag(npc, settlement, role);
    }

    /** True if a new city of a kingdom may be founded at this place: no other city near the town hall. */
    public static boolean canFoundKingdomCity(World world, BlockPos pos) {
        // The square of kingdomRadius around the position is compared on X and Z with every city
        // of the dimension, abandoned ones included. With a radius of 48 at x 100, a city whose
        // box spans x 140 to 200 blocks the spot, provided Z overlaps as well.
        int radius = AWDiplomacyStatics.kingdomRadius;
        int dimension = world.field_73011_w.getDimension();
        for (Settlement city : getData(world).getAll()) {
            if (city.getDimension() == dimension
                    && city.getMin().func_177958_n() <= pos.func_177958_n() + radius
                    && city.getMax().func_177958_n() >= pos.func_177958_n() - radius
                    && city.getMin().func_177952_p() <= pos.func_177952_p() + radius
                    && city.getMax().func_177952_p() >= pos.func_177952_p() - radius) {
                return false;
            }
        }
        return true;
    }

    /**
     * Founds a city of a kingdom around a town hall, with a governor when one can be spawned.
     * @param capital true when the city is the capital owned by the player
     * @return the new city
     */
    @Nullable
    public static Settlement foundKingdomCity(WorldServer world, String faction, EntityPlayer owner, BlockPos townHall,
            boolean capital) {
        // The city is a square of kingdomRadius around the town hall. It reaches from 24 blocks
        // below the town hall, but not below 0, up to 255.
        SettlementData data = getData(world);
        int radius = AWDiplomacyStatics.kingdomRadius;
        BlockPos min = new BlockPos(townHall.func_177958_n() - radius, Math.max(0, townHall.func_177956_o() - 24),
                townHall.func_177952_p() - radius);
        BlockPos max = new BlockPos(townHall.func_177958_n() + radius, 255, townHall.func_177952_p() + radius);
        // The city starts with no leader id, its last leader position on a standable spot near the
        // town hall, and both siege end times taken from Sieges.restClock.
        String name = SettlementNames.generate(world.field_73012_v, data.getAll(), faction);
        BlockPos post = findStandableNear(world, townHall, min, max);
        Settlement settlement = Settlement.createFactionCity(data.getNextId(), world.field_73011_w.getDimension(),
                name, "", faction, min, max, null, post, 0, getDay(world));
        // Only a capital gets the player as owner, and updateKingdomTribute finds capitals by that
        // owner id.
        if (capital) {
            settlement.setOwnerId(owner.func_110124_au());
        }
        settlement.setLastSiegeEnd(Sieges.restClock(world));
        settlement.setLastFullSiegeEnd(Sieges.restClock(world));
        /* own soldiers already inside the area add to the starting manpower */
        int ownSoldiers = 0;
        // Own soldiers are counted with the same test as countOwnerSoldiers: alive, not passive
        // and owned by this player.
        for (NpcPlayerOwned npc : world.<NpcPlayerOwned>func_72872_a(NpcPlayerOwned.class,
                settlement.getAABB())) {
            if (npc.func_70089_S() && !npc.isPassive()
                    && owner.func_110124_au().equals(npc.getOwner().getUUID())) {
                ownSoldiers++;
            }
        }
        // A start of 20 with 3 soldiers at 1.5 per unit gives 20 + ceil(4.5) = 25, which becomes
        // both the current and the maximum manpower.
        int manpower = AWDiplomacyStatics.kingdomStartManpower
                + (int) Math.ceil(ownSoldiers * AWDiplomacyStatics.manpowerPerUnit);
        settlement.setManpower(manpower);
        settlement.setMaxManpower(manpower);
        settlement.setGarrisonCap(AWDiplomacyStatics.kingdomGarrison);
        data.add(settlement);
        // The city is stored before the governor spawns, so the id written into the governor
        // already belongs to a stored city. Without a governor, the city keeps no leader id.
        NpcFactionLeader governor = spawnGovernor(world, settlement, faction);
        if (governor != null) {
            settlement.setLeader(governor.func_110124_au(), governor.func_180425_c());
            tag(governor, settlement, "leader");
        }
        data.func_76185_a();
        AncientWarfareNPC.LOG.info("Founded kingdom city {} ({}) of {} for {} at {}{}, governor {}, {} own soldiers, {} manpower",
                settlement.getId(), name, faction, owner.func_70005_c_(), townHall, capital ? " (capital)" : "",
                governor == null ? "not spawned" : "at " + governor.func_180425_c(), ownSoldiers, manpower);
        return settlement;
    }

    /**
     * Tries the given column first, then up to 31 random columns within 3 blocks, each from 3
     * above to 3 below. A spot needs two air blocks over a full block and must lie inside the X-Z
     * box. The given position itself is never returned; if no spot fits, the block above it is
     * used.
     */
    private static BlockPos findStandableNear(World world, BlockPos pos, BlockPos min, BlockPos max) {
        for (int attempt = 0; attempt < 32; attempt++) {
            BlockPos column = attempt == 0 ? pos
                    : pos.func_177982_a(world.field_73012_v.nextInt(7) - 3, 0, world.field_73012_v.nextInt(7) - 3);
            for (int dy = 3; dy >= -3; dy--) {
                BlockPos candidate = column.func_177981_b(dy);
                if (candidate.equals(pos)
                        || candidate.func_177958_n() < min.func_177958_n()
                        || candidate.func_177958_n() > max.func_177958_n()
                        || candidate.func_177952_p() < min.func_177952_p()
                        || candidate.func_177952_p() > max.func_177952_p()) {
                    continue;
                }
                if (world.func_175623_d(candidate) && world.func_175623_d(candidate.func_177984_a())
                        && world.func_180495_p(candidate.func_177977_b()).func_185913_b()) {
                    return candidate;
                }
            }
        }
        return pos.func_177984_a();
    }

    /** Sets the manpower of a city, raising its maximum to fit. */
    public static void setManpower(World world, Settlement settlement, int manpower) {
        settlement.setManpower(manpower);
        settlement.setMaxManpower(Math.max(settlement.getBaseMaxManpower(), manpower));
        getData(world).func_76185_a();
    }

    /**
     * Falls back to "#" plus the id when the city has no name, and adds the faction's display name
     * through the translation key.
     */
    public static ITextComponent displayName(Settlement settlement) {
        String name = settlement.getName().isEmpty() ? "#" + settlement.getId() : settlement.getName();
        return new TextComponentTranslation("command.aw.settlement.name",
                new Object[] {name, FactionMembership.factionName(settlement.getFaction())});
    }

    /**
     * Ticks in one Minecraft day. Dividing the world time by it gives the day index used for taxes
     * and regeneration.
     */
    private static final int DAY_TICKS = 24000;

    /** Registers the waiting leaders in a city once their delay has passed. */
    private static void processPendingLeaders(WorldServer world, long now) {
        // Leaders that were unloaded and collected, or that died, are dropped. Leaders of other
        // worlds and those not yet due stay queued. Each due entry is removed before foundCity, so
        // it is handled only once.
        Iterator<Scheduled<NpcFactionLeader>> it = pendingLeaders.iterator();
        while (it.hasNext()) {
            Scheduled<NpcFactionLeader> pending = it.next();
            NpcFactionLeader leader = pending.entity.get();
            if (leader == null || leader.field_70128_L) {
                it.remove();
                continue;
            }
            if (leader.field_70170_p != world || pending.dueTick > now) {
                continue;
            }
            it.remove();
            foundCity(world, leader);
        }
    }

    /**
     * Decides what a newly joined, untagged leader does at its position: rule alone, take over an
     * existing city, outrank its ruler, serve it as a captain, or found a new city with the
     * unattached NPCs around it.
     */
    private static void foundCity(WorldServer world, NpcFactionLeader leader) {
        SettlementData data = getData(world);
        int dimension = world.field_73011_w.getDimension();
        BlockPos pos = leader.func_180425_c();
        // Active cities are looked up first. The lookup without the active filter then tells an
        // abandoned city at the spot apart from empty ground.
        Settlement existing = data.getActiveAt(dimension, pos, Settlement.Type.FACTION_CITY);
        if (existing == null && data.getAt(dimension, pos, Settlement.Type.FACTION_CITY) != null) {
            /* an abandoned city is not founded again: the leader rules on its own */
            leader.setRuler(true);
            return;
        }
        if (existing != null) {
            // A takeover needs the recorded ruler to be absent or dead and the last leader
            // position to be loaded, so an unloaded ruler is not replaced. Otherwise altitude
            // decides between ruling and serving as a captain.
            if (!existing.getFaction().equals(leader.getFaction())) {
                leader.setRuler(true); /* city of another faction: the leader rules on its own */
            } else if (!isLeaderPresent(world, existing) && world.func_175667_e(existing.getLastLeaderPos())) {
                /* the old leader is gone and this is a new one: it takes over the city */
                AncientWarfareNPC.LOG.info("New leader {} takes over city {} ({}) at {}", leader.func_110124_au(),
                        existing.getId(), existing.getName(), pos);
                existing.setLeader(leader.func_110124_au(), pos);
                existing.missingLeaderChecks = 0;
                data.func_76185_a();
                tag(leader, existing, "leader");
            } else if (altitude(leader) > rulerAltitude(world, existing)) {
                /* the higher leader rules, the former one becomes a captain */
                promote(world, data, existing, leader);
            } else {
                tag(leader, existing, "captain");
            }
            return;
        }
        /* a new city, its structure bounds are used when there is one */
        Bounds bounds = findBounds(world, pos);
        // For the default square, min and max share the leader's height. findBounds widens both
        // heights, so the box scanned below is a full column.
        BlockPos min = bounds.min;
        BlockPos max = bounds.max;
        String structureName = bounds.structureName;
        String name = SettlementNames.generate(world.field_73012_v, data.getAll(), leader.getFaction());
        /* the garrison is whoever is already around and has no city yet */
        List<NpcFaction> garrison = new ArrayList<>();
        // The box grows by one block on each max axis so that NPCs standing in the last row of
        // blocks are included. Passive NPCs, other factions, army units, remnants and NPCs already
        // in an active city are skipped.
        for (NpcFaction npc : world.<NpcFaction>func_72872_a(NpcFaction.class,
                new AxisAlignedBB(min, max.func_177982_a(1, 1, 1)))) {
            if (npc == leader || npc.isPassive() || !leader.getFaction().equals(npc.getFaction())
                    || isSiegeOrArmyUnit(npc) || npc.getEntityData().func_74767_n(TAG_REMNANT)
                    || isInActiveSettlement(data, npc)) {
                continue;
            }
            garrison.add(npc);
        }
        /* the highest leader rules, the others become captains */
        NpcFactionLeader ruler = leader;
        // The leader posted or standing highest rules, and on a tie the joining leader keeps the
        // rule. When another leader wins, the joining leader takes its place in the garrison list.
        for (NpcFaction npc : garrison) {
            if (npc instanceof NpcFactionLeader && altitude(npc) > altitude(ruler)) {
                ruler = (NpcFactionLeader) npc;
            }
        }
        if (ruler != leader) {
            garrison.remove(ruler);
            garrison.add(leader);
        }
        Settlement settlement = Settlement.createFactionCity(data.getNextId(), dimension, name, structureName,
                leader.getFaction(), min, max, ruler.func_110124_au(), ruler.func_180425_c(), 0,
                getDay(world));
        settlement.setLastSiegeEnd(Sieges.restClock(world));
        settlement.setLastFullSiegeEnd(Sieges.restClock(world));
        // Starting manpower is the garrison size times the per-unit rate, rounded up, but at least
        // manpowerMin. With 7 units at 1.5 that is 11; with 5 units it is 8, raised to 10 if that
        // is the minimum.
        int manpower = Math.max(AWDiplomacyStatics.manpowerMin,
                (int) Math.ceil(garrison.size() * AWDiplomacyStatics.manpowerPerUnit));
        settlement.setManpower(manpower);
        settlement.setMaxManpower(manpower);
        data.add(settlement);
        // The ruler is tagged after the city is stored. Every other leader in the list becomes a
        // captain and all remaining units become garrison.
        tag(ruler, settlement, "leader");
        int captains = 0;
        for (NpcFaction npc : garrison) {
            boolean captain = npc instanceof NpcFactionLeader;
            tag(npc, settlement, captain ? "captain" : "garrison");
            captains += captain ? 1 : 0;
        }
        AncientWarfareNPC.LOG.info("Founded city {} ({}) of faction {} at {}, ruler at {}, with {} garrison units ({} captains) and {} manpower",
                settlement.getId(), name, settlement.getFaction(), pos, ruler.func_180425_c(), garrison.size(),
                captains, manpower);
    }

    /** The area of a city: the town or structure at the place, or a fixed radius. */
    private static class Bounds {
        private final BlockPos min;
        private final BlockPos max;
        private final String structureName;

        private Bounds(BlockPos min, BlockPos max, String structureName) {
            this.min = min;
            this.max = max;
            this.structureName = structureName;
        }
    }

    /**
     * A town at the position wins over a structure, and both count only when structure bounds are
     * enabled; otherwise a square of settlementDefaultRadius is used. The structure name is kept
     * only when the bounds come from a structure.
     */
    private static Bounds findBounds(WorldServer world, BlockPos pos) {
        Optional<TownEntry> town = Optional.empty();
        Optional<StructureEntry> structure = Optional.empty();
        if (AWDiplomacyStatics.settlementUseStructureBounds) {
            town = AWGameData.INSTANCE.getPerWorldData(world, TownMap.class).getTownAt(pos);
            structure = AWGameData.INSTANCE.getPerWorldData(world, StructureMap.class).getStructureAt(world, pos);
        }
        BlockPos min;
        BlockPos max;
        String structureName;
        if (town.isPresent()) {
            min = town.get().getBB().min;
            max = town.get().getBB().max;
            structureName = "";
        } else if (structure.isPresent()) {
            min = structure.get().getBB().min;
            max = structure.get().getBB().max;
            structureName = structure.get().getName();
        } else {
            int radius = AWDiplomacyStatics.settlementDefaultRadius;
            min = pos.func_177982_a(-radius, 0, -radius);
            max = pos.func_177982_a(radius, 0, radius);
            structureName = "";
        }
        // The floor is the lower of the box floor and 24 below the position, never below 0, and
        // the top is always 255. A leader at y 70 in a structure starting at y 60 gives a floor of
        // 46; the default square at y 10 gives 0.
        min = new BlockPos(min.func_177958_n(), Math.max(0, Math.min(min.func_177956_o(), pos.func_177956_o() - 24)),
                min.func_177952_p());
        max = new BlockPos(max.func_177958_n(), 255, max.func_177952_p());
        return new Bounds(min, max, structureName);
    }

    /** A spawner a city can be founded from, with the estimated garrison. */
    private static class LeaderSpawn {
        private final String faction;
        private final BlockPos pos;
        /**
         * Estimated number of garrison units, from which the starting manpower is computed.
         */
        private final int garrison;
        /** True when no spawner places a leader: a governor is spawned for the city. */
        private final boolean needsLeader;

        private LeaderSpawn(String faction, BlockPos pos, int garrison, boolean needsLeader) {
            this.faction = faction;
            this.pos = pos;
            this.garrison = garrison;
            this.needsLeader = needsLeader;
        }
    }

    /** Rescan delay of a structure that can not found a city, in ticks. */
    private static final int STRUCTURE_RETRY_TICKS = 6000;

    /** Scans the structures near the players for leader spawners and founds cities out of them. */
    private static void foundCitiesFromStructures(WorldServer world, SettlementData data, long now) {
        // Structures come from the chunks within (range >> 4) + 1 of each non-spectator player, so
        // a range of 64 searches 5 chunks. A structure is kept only when the X-Z distance from the
        // player to its box is within range; that distance is 0 when the player stands inside it.
        int range = AWDiplomacyStatics.settlementFoundRange;
        double rangeSq = (double) range * range;
        int dimension = world.field_73011_w.getDimension();
        StructureMap structures = AWGameData.INSTANCE.getPerWorldData(world, StructureMap.class);
        // An insertion-ordered set, so each structure is handled once, however many players are
        // near it, in the order first found.
        Set<StructureEntry> near = new LinkedHashSet<>();
        for (EntityPlayer player : world.field_73010_i) {
            if (player.func_175149_v()) {
                continue;
            }
            for (StructureEntry entry : structures.getEntriesNear(world, MathHelper.func_76128_c(player.field_70165_t),
                    MathHelper.func_76128_c(player.field_70161_v), (range >> 4) + 1, true, new ArrayList<>())) {
                BlockPos min = entry.getBB().min;
                BlockPos max = entry.getBB().max;
                double dx = Math.max(0, Math.max(min.func_177958_n() - player.field_70165_t,
                        player.field_70165_t - max.func_177958_n()));
                double dz = Math.max(0, Math.max(min.func_177952_p() - player.field_70161_v,
                        player.field_70161_v - max.func_177952_p()));
                if (dx * dx + dz * dz <= rangeSq) {
                    near.add(entry);
                }
            }
        }
        int founded = 0;
        for (StructureEntry entry : near) {
            // At most 4 cities are founded per scan; the remaining structures wait for later
            // scans.
            if (founded >= MAX_FOUNDED_PER_SCAN) {
                break;
            }
            // A structure is keyed by its dimension and packed min position. A structure that
            // failed is skipped until its retry time, and a stored time more than one retry delay
            // ahead is not honored.
            String key = dimension + ":" + entry.getBB().min.func_177986_g();
            Long due = structureScanDue.get(key);
            if (due != null && due > now && due - now <= STRUCTURE_RETRY_TICKS) {
                continue;
            }
            // Structures that overlap any faction city, abandoned ones included, or that are not
            // fully loaded get no retry time, so they are tested again at the next scan.
            if (overlapsCity(data, dimension, entry) || !isStructureLoaded(world, entry)) {
                continue;
            }
            LeaderSpawn spawn = findLeaderSpawner(world, entry);
            // No usable spawner was found, so the structure is rescanned after 6000 ticks, five
            // minutes of world time.
            if (spawn == null) {
                structureScanDue.put(key, now + STRUCTURE_RETRY_TICKS);
                continue;
            }
            if (spawn.needsLeader && hasLoadedLeader(world, entry)) {
                /* a leader is already present in the structure */
                structureScanDue.put(key, now + STRUCTURE_RETRY_TICKS);
                continue;
            }
            // The count rises only for actual foundings, so skipped structures do not use up the
            // per-scan limit.
            foundCityFromSpawner(world, data, spawn);
            founded++;
        }
    }

    private static final int MIN_BOUNDS_BELOW = 24;
    private static final int MIN_BOUNDS_ABOVE = 40;

    private static final int STRUCTURE_SCAN_INTERVAL = 100;
    private static final int MAX_FOUNDED_PER_SCAN = 4;
    private static final int MAX_STRUCTURE_CHUNKS = 400;

    /**
     * True for any loaded faction leader of any faction inside the structure box, widened by one
     * block on the max corner.
     */
    private static boolean hasLoadedLeader(WorldServer world, StructureEntry entry) {
        BlockPos min = entry.getBB().min;
        BlockPos max = entry.getBB().max;
        return !world.func_72872_a(NpcFactionLeader.class,
                new AxisAlignedBB(min, max.func_177982_a(1, 1, 1))).isEmpty();
    }

    /**
     * An X-Z overlap test against every faction city of the dimension, whatever its state.
     */
    private static boolean overlapsCity(SettlementData data, int dimension, StructureEntry entry) {
        BlockPos min = entry.getBB().min;
        BlockPos max = entry.getBB().max;
        for (Settlement city : data.getAll()) {
            if (city.getDimension() == dimension && city.getType() == Settlement.Type.FACTION_CITY
                    && city.getMin().func_177958_n() <= max.func_177958_n()
                    && city.getMax().func_177958_n() >= min.func_177958_n()
                    && city.getMin().func_177952_p() <= max.func_177952_p()
                    && city.getMax().func_177952_p() >= min.func_177952_p()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A structure covering more than 400 chunks, such as more than 20 by 20, counts as not loaded.
     * Otherwise every covered chunk must already be loaded, since the lookup does not load chunks.
     */
    private static boolean isStructureLoaded(WorldServer world, StructureEntry entry) {
        BlockPos min = entry.getBB().min;
        BlockPos max = entry.getBB().max;
        if (((max.func_177958_n() >> 4) - (min.func_177958_n() >> 4) + 1)
                * ((max.func_177952_p() >> 4) - (min.func_177952_p() >> 4) + 1) > MAX_STRUCTURE_CHUNKS) {
            return false;
        }
        for (int cx = min.func_177958_n() >> 4; cx <= max.func_177958_n() >> 4; cx++) {
            for (int cz = min.func_177952_p() >> 4; cz <= max.func_177952_p() >> 4; cz++) {
                if (world.func_72863_F().func_186026_b(cx, cz) == null) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Cap of the garrison estimated from the spawners of a structure. */
    private static final int MAX_ESTIMATED_GARRISON = 200;

    /**
     * Collects the spawner tiles inside the 3D structure box from the covered chunks, walking a
     * copy of each tile map. A chunk that is not loaded ends the search with null.
     */
    @Nullable
    private static LeaderSpawn findLeaderSpawner(WorldServer world, StructureEntry entry) {
        BlockPos min = entry.getBB().min;
        BlockPos max = entry.getBB().max;
        List<TileAdvancedSpawner> spawners = new ArrayList<>();
        for (int cx = min.func_177958_n() >> 4; cx <= max.func_177958_n() >> 4; cx++) {
            for (int cz = min.func_177952_p() >> 4; cz <= max.func_177952_p() >> 4; cz++) {
                Chunk chunk = world.func_72863_F().func_186026_b(cx, cz);
                if (chunk == null) {
                    return null;
                }
                for (TileEntity tile : new ArrayList<>(chunk.func_177434_r().values())) {
                    BlockPos pos = tile.func_174877_v();
                    if (!(tile instanceof TileAdvancedSpawner)
                            || pos.func_177958_n() < min.func_177958_n() || pos.func_177958_n() > max.func_177958_n()
                            || pos.func_177956_o() < min.func_177956_o() || pos.func_177956_o() > max.func_177956_o()
                            || pos.func_177952_p() < min.func_177952_p() || pos.func_177952_p() > max.func_177952_p()) {
                        continue;
                    }
                    spawners.add((TileAdvancedSpawner) tile);
                }
            }
        }
        // The highest spawner that places a leader of a registered faction sets the city's faction
        // and post; on equal height, the first one found is kept.
        TileAdvancedSpawner highest = null;
        String faction = null;
        for (TileAdvancedSpawner spawner : spawners) {
            String leaderFaction = getLeaderFaction(spawner.getSettings());
            if (leaderFaction != null && (highest == null
                    || spawner.func_174877_v().func_177956_o() > highest.func_174877_v().func_177956_o())) {
                highest = spawner;
                faction = leaderFaction;
            }
        }
        if (highest == null) {
            return findLeaderlessGarrison(world, spawners);
        }
        // Garrison units of that faction are summed over all spawners, capped at 200, lowered by
        // one and held at 0 or more, so 12 counted units give 11.
        int garrison = 0;
        for (TileAdvancedSpawner spawner : spawners) {
            garrison += countGarrisonSpawns(world, spawner.getSettings(), faction);
        }
        return new LeaderSpawn(faction, highest.func_174877_v(),
                Math.max(0, Math.min(MAX_ESTIMATED_GARRISON, garrison) - 1), false);
    }

    /**
     * No spawner places a leader: the faction with the most garrison units founds the city when it has
     * enough of them, and a governor is spawned for it.
     */
    @Nullable
    private static LeaderSpawn findLeaderlessGarrison(WorldServer world, List<TileAdvancedSpawner> spawners) {
        // Off when the minimum is 0 or less. Units are summed per faction over all spawners,
        // keeping the highest spawner of each faction. The faction with the most units wins if it
        // reaches the minimum; ties go to the first in the hash map's order.
        int minUnits = AWDiplomacyStatics.structureAutoLeaderMinUnits;
        if (minUnits <= 0 || spawners.isEmpty()) {
            return null;
        }
        Map<String, Integer> units = new HashMap<>();
        Map<String, TileAdvancedSpawner> highest = new HashMap<>();
        for (TileAdvancedSpawner spawner : spawners) {
            for (String faction : getSpawnedFactions(spawner.getSettings())) {
                int count = countGarrisonSpawns(world, spawner.getSettings(), faction);
                if (count <= 0) {
                    continue;
                }
                units.merge(faction, count, Integer::sum);
                TileAdvancedSpawner top = highest.get(faction);
                if (top == null || spawner.func_174877_v().func_177956_o() > top.func_174877_v().func_177956_o()) {
                    highest.put(faction, spawner);
                }
            }
        }
        String faction = null;
        for (Map.Entry<String, Integer> entry : units.entrySet()) {
            if (faction == null || entry.getValue() > units.get(faction)) {
                faction = entry.getKey();
            }
        }
        if (faction == null || units.get(faction) < minUnits) {
            return null;
        }
        // The highest spawner of that faction becomes the post. The estimate is capped at 200
        // without the minus one used in findLeaderSpawner.
        return new LeaderSpawn(faction, highest.get(faction).func_174877_v(),
                Math.min(MAX_ESTIMATED_GARRISON, units.get(faction)), true);
    }

    /** Every faction whose units the spawner settings place. */
    private static Set<String> getSpawnedFactions(SpawnerSettings settings) {
        // Reads the factionName string from the custom tag of each spawn entry and keeps only
        // registered names; entries without a tag are ignored.
        Set<String> factions = new HashSet<>();
        for (SpawnerSettings.EntitySpawnGroup group : settings.getSpawnGroups()) {
            for (SpawnerSettings.EntitySpawnSettings spawn : group.getEntitiesToSpawn()) {
                NBTTagCompound tag = spawn.getCustomTag();
                if (tag != null && FactionRegistry.getFactionNames().contains(tag.func_74779_i("factionName"))) {
                    factions.add(tag.func_74779_i("factionName"));
                }
            }
        }
        return factions;
    }

    /**
     * The first spawn entry, in group order, whose entity id is in the ancientwarfarenpc
     * namespace, whose path starts with faction.leader and whose tag names a registered faction.
     * Null when no entry matches.
     */
    @Nullable
    private static String getLeaderFaction(SpawnerSettings settings) {
        for (SpawnerSettings.EntitySpawnGroup group : settings.getSpawnGroups()) {
            for (SpawnerSettings.EntitySpawnSettings spawn : group.getEntitiesToSpawn()) {
                ResourceLocation id = spawn.getEntityId();
                NBTTagCompound tag = spawn.getCustomTag();
                if ("ancientwarfarenpc".equals(id.func_110624_b()) && id.func_110623_a().startsWith("faction.leader")
                        && tag != null && FactionRegistry.getFactionNames().contains(tag.func_74779_i("factionName"))) {
                    return tag.func_74779_i("factionName");
                }
            }
        }
        return null;
    }

    /**
     * Creates a throwaway entity for each matching entry to learn whether it is a non-passive
     * faction NPC; this entity is never spawned. Each such entry adds its spawn total, or its
     * spawn maximum when the total is negative.
     */
    private static int countGarrisonSpawns(WorldServer world, SpawnerSettings settings, String faction) {
        int count = 0;
        for (SpawnerSettings.EntitySpawnGroup group : settings.getSpawnGroups()) {
            for (SpawnerSettings.EntitySpawnSettings spawn : group.getEntitiesToSpawn()) {
                NBTTagCompound tag = spawn.getCustomTag();
                if (tag != null && faction.equals(tag.func_74779_i("factionName"))) {
                    Entity entity = EntityList.func_188429_b(spawn.getEntityId(), world);
                    if (entity instanceof NpcFaction && !((NpcFaction) entity).isPassive()) {
                        count += spawn.getSpawnTotal() >= 0 ? spawn.getSpawnTotal() : spawn.getSpawnMax();
                    }
                }
            }
        }
        return count;
    }

    /**
     * The city starts without a leader id, with the spawner position as its last leader position.
     * A leader spawned later takes it over through foundCity, and checkLeader drops the city if no
     * leader comes within 30 checks.
     */
    private static void foundCityFromSpawner(WorldServer world, SettlementData data, LeaderSpawn spawn) {
        Bounds bounds = findBounds(world, spawn.pos);
        String name = SettlementNames.generate(world.field_73012_v, data.getAll(), spawn.faction);
        Settlement settlement = Settlement.createFactionCity(data.getNextId(), world.field_73011_w.getDimension(),
                name, bounds.structureName, spawn.faction, bounds.min, bounds.max, null, spawn.pos, 0, getDay(world));
        settlement.setLastSiegeEnd(Sieges.restClock(world));
        settlement.setLastFullSiegeEnd(Sieges.restClock(world));
        // An estimate of 11 units at 1.5 per unit gives ceil(16.5) = 17, unless manpowerMin is
        // higher.
        int manpower = Math.max(AWDiplomacyStatics.manpowerMin,
                (int) Math.ceil(spawn.garrison * AWDiplomacyStatics.manpowerPerUnit));
        settlement.setManpower(manpower);
        settlement.setMaxManpower(manpower);
        data.add(settlement);
        // Structures without a leader spawner get a governor at once, and the data is marked dirty
        // here only when the governor spawns.
        if (spawn.needsLeader) {
            NpcFactionLeader leader = spawnGovernor(world, settlement, spawn.faction);
            if (leader != null) {
                settlement.setLeader(leader.func_110124_au(), leader.func_180425_c());
                tag(leader, settlement, "leader");
                data.func_76185_a();
            }
            AncientWarfareNPC.LOG.info("Founded city {} ({}) of faction {} from its structure {} without leader: about {} garrison units, {} manpower, leader {}",
                    settlement.getId(), name, settlement.getFaction(), bounds.structureName, spawn.garrison,
                    manpower, leader == null ? "not placed" : "placed at " + leader.func_180425_c());
            return;
        }
        AncientWarfareNPC.LOG.info("Founded city {} ({}) of faction {} from its structure, leader spawner at {}, about {} garrison units, {} manpower, leader to come",
                settlement.getId(), name, settlement.getFaction(), spawn.pos, spawn.garrison, manpower);
    }

    /**
     * The home height when a home is set, otherwise the floored current height. Rulers are
     * compared by this value.
     */
    private static int altitude(NpcFaction npc) {
        return npc.func_110175_bO() ? npc.func_180486_cf().func_177956_o()
                : MathHelper.func_76128_c(npc.field_70163_u);
    }

    /** The altitude of the current ruler: its own when it is alive, its last known position otherwise. */
    private static int rulerAltitude(WorldServer world, Settlement settlement) {
        Entity ruler = settlement.getLeaderId() == null ? null : world.func_175733_a(settlement.getLeaderId());
        return ruler instanceof NpcFaction && ruler.func_70089_S()
                ? altitude((NpcFaction) ruler)
                : settlement.getLastLeaderPos().func_177956_o();
    }

    /** Turns the actual ruler back into a captain and puts the given, higher leader in charge. */
    private static void promote(WorldServer world, SettlementData data, Settlement settlement,
            NpcFactionLeader leader) {
        // The former ruler is demoted only when it is loaded and alive. An unloaded one is demoted
        // by the join handler, because its UUID no longer matches the leader id.
        Entity former = settlement.getLeaderId() == null ? null : world.func_175733_a(settlement.getLeaderId());
        if (former instanceof NpcFaction && former.func_70089_S()) {
            tag((NpcFaction) former, settlement, "captain");
        }
        AncientWarfareNPC.LOG.info("Leader {} at {} is higher than the ruler of city {} ({}): it rules the city now",
                leader.func_110124_au(), leader.func_180425_c(), settlement.getId(), settlement.getName());
        settlement.setLeader(leader.func_110124_au(), leader.func_180425_c());
        settlement.missingLeaderChecks = 0;
        data.func_76185_a();
        tag(leader, settlement, "leader");
    }

    /** True for the garrison units and captains of this city that still belong to its faction. */
    public static boolean isDefender(NpcFaction npc, Settlement settlement) {
        // The role must be garrison or captain, so the ruler is never a defender, and a unit whose
        // faction now differs from the city's no longer counts.
        NBTTagCompound data = npc.getEntityData();
        String role = data.func_74779_i(TAG_ROLE);
        return data.func_74764_b(TAG_SETTLEMENT) && data.func_74762_e(TAG_SETTLEMENT) == settlement.getId()
                && ("garrison".equals(role) || "captain".equals(role))
                && settlement.getFaction().equals(npc.getFaction());
    }

    /**
     * False for a city without a leader id. An unloaded leader counts as absent, because the UUID
     * lookup only finds loaded entities.
     */
    private static boolean isLeaderPresent(WorldServer world, Settlement settlement) {
        if (settlement.getLeaderId() == null) {
            return false;
        }
        Entity leader = world.func_175733_a(settlement.getLeaderId());
        return leader != null && leader.func_70089_S();
    }

    /**
     * True only when the tag resolves to a stored city that is still active.
     */
    private static boolean isInActiveSettlement(SettlementData data, NpcFaction npc) {
        if (!npc.getEntityData().func_74764_b(TAG_SETTLEMENT)) {
            return false;
        }
        Settlement settlement = data.get(npc.getEntityData().func_74762_e(TAG_SETTLEMENT));
        return settlement != null && settlement.isActive();
    }

    /** Makes the NPC a member of the city with the given role: only the ruler holds a post. */
    private static void tag(NpcFaction npc, Settlement settlement, String role) {
        // Both keys are overwritten, so tagging again moves the NPC to the new city and role.
        // Persistence keeps it from despawning.
        npc.getEntityData().func_74768_a(TAG_SETTLEMENT, settlement.getId());
        npc.getEntityData().func_74778_a(TAG_ROLE, role);
        npc.func_110163_bv();
        if (npc instanceof NpcFactionLeader) {
            ((NpcFactionLeader) npc).setRuler("leader".equals(role));
        }
        if ("leader".equals(role)) {
            addHoldPostAI(npc);
        } else {
            // Every other role loses its hold-post tasks. They are gathered first and removed
            // after the walk, since changing the task set while walking it would throw.
            List<EntityAIBase> holdPost = new ArrayList<>();
            for (EntityAITasks.EntityAITaskEntry entry : npc.field_70714_bg.field_75782_a) {
                if (entry.field_75733_a instanceof NpcAIFactionHoldPost) {
                    holdPost.add(entry.field_75733_a);
                }
            }
            holdPost.forEach(npc.field_70714_bg::func_85156_a);
        }
    }

    /**
     * The hold-post task is added at priority 0 only when none is present, so repeated calls never
     * stack tasks.
     */
    private static void addHoldPostAI(NpcFaction npc) {
        for (EntityAITasks.EntityAITaskEntry entry : npc.field_70714_bg.field_75782_a) {
            if (entry.field_75733_a instanceof NpcAIFactionHoldPost) {
                return;
            }
        }
        npc.field_70714_bg.func_75776_a(0, new NpcAIFactionHoldPost(npc));
    }

    /** The saved data of a fallen unit to spawn it again, or null when its entity type is unknown. */
    @Nullable
    private static NBTTagCompound snapshotForRespawn(NpcFaction npc) {
        // The saved data gets the registry id so the unit can be rebuilt by type. The removed keys
        // give the copy a fresh UUID and let its position, motion, health and effects be set anew.
        ResourceLocation key = EntityList.func_191301_a(npc);
        if (key == null) {
            return null;
        }
        NBTTagCompound tag = new NBTTagCompound();
        npc.func_189511_e(tag);
        tag.func_74778_a("id", key.toString());
        for (String removed : RESPAWN_REMOVED_TAGS) {
            tag.func_82580_o(removed);
        }
        return tag;
    }

    /** Spawns the fallen units whose respawn is due, as soon as their place is loaded. */
    private static void processRespawns(WorldServer world, SettlementData data, Settlement settlement, long now) {
        // Entries not yet due, or whose place is not loaded, stay queued. Due entries are removed
        // before spawning, so data that does not build a living entity is dropped.
        Iterator<Settlement.PendingRespawn> it = settlement.getPendingRespawns().iterator();
        while (it.hasNext()) {
            Settlement.PendingRespawn respawn = it.next();
            if (respawn.dueTick > now) {
                continue;
            }
            BlockPos pos = getRespawnPos(world, settlement, respawn.entityTag);
            if (pos == null) {
                continue;
            }
            it.remove();
            data.func_76185_a();
            Entity entity = EntityList.func_75615_a(respawn.entityTag, world);
            if (!(entity instanceof EntityLiving)) {
                continue;
            }
            EntityLiving living = (EntityLiving) entity;
            // The unit is placed at the block center with a random yaw and full health, since
            // health was removed from the snapshot.
            living.func_70012_b(pos.func_177958_n() + 0.5, pos.func_177956_o(), pos.func_177952_p() + 0.5,
                    world.field_73012_v.nextFloat() * 360F, 0);
            living.func_70606_j(living.func_110138_aP());
            // Particles appear only when the spawn succeeds; a refused spawn is not queued again.
            if (world.func_72838_d(living)) {
                world.func_175739_a(EnumParticleTypes.CLOUD, living.field_70165_t, living.field_70163_u + 1,
                        living.field_70161_v, 10, 0.3, 0.5, 0.3, 0.02);
            }
        }
    }

    /** The post or home of the unit when inside the city, its center otherwise; null while not loaded. */
    @Nullable
    private static BlockPos getRespawnPos(World world, Settlement settlement, NBTTagCompound entityTag) {
        // A post in the unit's entity data wins over the plain home key at the root of the saved
        // data. Either is used only when it lies inside the city; otherwise the city center is
        // used.
        BlockPos pos = settlement.getCenter();
        NBTTagCompound forgeData = entityTag.func_74775_l("ForgeData");
        String homeKey = forgeData.func_74764_b("awPost") ? "awPost" : "home";
        NBTTagCompound homeTag = forgeData.func_74764_b("awPost") ? forgeData : entityTag;
        if (homeTag.func_74764_b(homeKey)) {
            BlockPos home = BlockPos.func_177969_a(homeTag.func_74763_f(homeKey));
            if (settlement.contains(world.field_73011_w.getDimension(), home)) {
                pos = home;
            }
        }
        // Null leaves the respawn queued until that block is loaded.
        if (!world.func_175667_e(pos)) {
            return null;
        }
        // Takes the first of 6 heights upward with two air blocks over a non-air block. If none
        // fits, the height map top of the column is used.
        for (int dy = 0; dy < 6; dy++) {
            BlockPos candidate = pos.func_177981_b(dy);
            if (world.func_175623_d(candidate) && world.func_175623_d(candidate.func_177984_a())
                    && !world.func_175623_d(candidate.func_177977_b())) {
                return candidate;
            }
        }
        return world.func_175645_m(pos);
    }

    private static long getDay(net.minecraft.world.World world) {
        return world.func_72820_D() / DAY_TICKS;
    }

    /**
     * The base maximum times the tax rate, rounded and never below 1. A base of 30 at 0.1 gives 3,
     * and a base of 4 at 0.1 gives 1.
     */
    public static int getDailyTax(Settlement settlement) {
        return Math.max(1, (int) Math.round(settlement.getBaseMaxManpower() * AWDiplomacyStatics.cityTaxPerManpower));
    }

    /** Checks the daily taxes, regeneration and growth of a city, once per day. */
    private static void regenerateManpower(net.minecraft.world.World world, SettlementData data, Settlement settlement) {
        // Applies all days passed since the last run at once. A day index earlier than the stored
        // one, as after the world time was set back, only resets the stored day.
        long day = getDay(world);
        if (day < settlement.getLastRegenDay()) {
            settlement.setLastRegenDay(day);
            data.func_76185_a();
            return;
        }
        if (day == settlement.getLastRegenDay()) {
            return;
        }
        long days = day - settlement.getLastRegenDay();
        // Taxes accrue only outside a siege, and the treasury is capped at cityTaxMaxDays worth.
        // Daily 3 with 7 days caps it at 21, so 2 days on 18 give 21, not 24.
        if (!Sieges.isBesieged(settlement)) {
            int daily = getDailyTax(settlement);
            settlement.setTreasury((int) Math.min((long) daily * AWDiplomacyStatics.cityTaxMaxDays,
                    settlement.getTreasury() + days * daily));
        }
        /* conquered cities slowly recover their old size */
        if (AWDiplomacyStatics.conqueredManpowerGrowthPerDay > 0
                && settlement.getMaxManpower() < settlement.getManpowerCap()
                && !Sieges.isBesieged(settlement)) {
            // Growth is capped by the manpower cap: a maximum of 20, a cap of 40, 5 per day and 3
            // days give 35.
            long growth = days * AWDiplomacyStatics.conqueredManpowerGrowthPerDay;
            settlement.setMaxManpower((int) Math.min(settlement.getManpowerCap(), settlement.getMaxManpower() + growth));
        }
        if (AWDiplomacyStatics.manpowerRegenPerDay > 0
                && settlement.getManpower() < settlement.getMaxManpower()
                && !Sieges.isBesieged(settlement)) {
            // Current manpower regains its daily rate for the same days, up to the maximum. During
            // a siege it waits, yet the stored day still moves on, so besieged days are not made
            // up later.
            long regen = (day - settlement.getLastRegenDay()) * AWDiplomacyStatics.manpowerRegenPerDay;
            settlement.setManpower((int) Math.min(settlement.getMaxManpower(), settlement.getManpower() + regen));
        }
        settlement.setLastRegenDay(day);
        data.func_76185_a();
    }

    private static final int LEADER_CHECK_INTERVAL = 1200;
    /** The leader missing checks in a row before the city gets a new leader or falls. */
    private static final int MISSING_LEADER_CHECKS = 3;
    /** The checks a city founded without a leader waits for it before it is dropped. */
    private static final int AWAITING_LEADER_CHECKS = 30;

    /** Checks that the city still has its leader, and updates the last known leader place. */
    private static void checkLeader(WorldServer world, SettlementData data, Settlement settlement) {
        UUID leaderId = settlement.getLeaderId();
        if (leaderId == null) {
            /* a city founded without the leader is dropped when the leader does not come */
            if (!world.func_175667_e(settlement.getLastLeaderPos())) {
                // While the spawner position is unloaded the count starts over, so only 30 loaded
                // checks in a row, about 30 minutes, drop the city.
                settlement.missingLeaderChecks = 0;
            } else if (++settlement.missingLeaderChecks >= AWAITING_LEADER_CHECKS) {
                AncientWarfareNPC.LOG.info("City {} ({}) of faction {}: its leader did not come in {} minutes (spawner at {}), the city is dropped",
                        settlement.getId(), settlement.getName(), settlement.getFaction(), AWAITING_LEADER_CHECKS,
                        settlement.getLastLeaderPos());
                settlement.setAbandoned();
                data.func_76185_a();
                // Dropping the city may leave its faction without any city.
                checkFactionGone(world, settlement.getFaction());
            }
            return;
        }
        /* never conclude anything while the area is not loaded */
        if (!world.func_175667_e(settlement.getCenter()) || !world.func_175667_e(settlement.getLastLeaderPos())) {
            settlement.missingLeaderChecks = 0;
            return;
        }
        // Three checks in a row without a loaded, living ruler, about three minutes, bring a
        // replacement or else the fall. A living ruler resets the count and has its position
        // recorded.
        Entity leader = world.func_175733_a(leaderId);
        if (leader == null || !leader.func_70089_S()) {
            if (++settlement.missingLeaderChecks >= MISSING_LEADER_CHECKS) {
                if (replaceMissingLeader(world, data, settlement, leaderId)) {
                    return;
                }
                AncientWarfareNPC.LOG.info("Leader {} of city {} missing for {} checks around {}, the city falls",
                        leaderId, settlement.getId(), MISSING_LEADER_CHECKS, settlement.getLastLeaderPos());
                collapse(world, data, settlement);
            }
        } else {
            settlement.missingLeaderChecks = 0;
            // The position is written only when it changed, so the data is marked dirty only when
            // the leader moved.
            if (!leader.func_180425_c().equals(settlement.getLastLeaderPos())) {
                settlement.setLastLeaderPos(leader.func_180425_c());
                data.func_76185_a();
            }
        }
    }

    /** Sends a new leader to a city whose leader went missing, for manpower; false when none came. */
    private static boolean replaceMissingLeader(WorldServer world, SettlementData data, Settlement settlement,
            UUID missing) {
        // Needs the option turned on and at least the cost in manpower. The cost is taken only
        // after a governor has spawned, so 12 manpower at a cost of 5 leaves 7.
        int cost = AWDiplomacyStatics.missingLeaderManpowerCost;
        if (!AWDiplomacyStatics.replaceMissingLeader || settlement.getManpower() < cost) {
            return false;
        }
        NpcFactionLeader leader = spawnGovernor(world, settlement, settlement.getFaction());
        if (leader == null) {
            return false;
        }
        settlement.setManpower(settlement.getManpower() - cost);
        settlement.setLeader(leader.func_110124_au(), leader.func_180425_c());
        settlement.missingLeaderChecks = 0;
        tag(leader, settlement, "leader");
        data.func_76185_a();
        AncientWarfareNPC.LOG.info("Leader {} of city {} ({}) missing for {} checks: a new leader {} rules it at {}, for {} manpower ({} left)",
                missing, settlement.getId(), settlement.getName(), MISSING_LEADER_CHECKS, leader.func_110124_au(),
                leader.func_180425_c(), cost, settlement.getManpower());
        return true;
    }

    /** The city is abandoned: its siege ends, its garrison leaves and its faction may be gone. */
    public static void collapse(net.minecraft.world.World world, SettlementData data, Settlement settlement) {
        // The city is marked abandoned first, so the later steps and checkFactionGone no longer
        // count it. The siege is told, the fall is announced, and then tagged NPCs are released
        // and hostile spawners in the bounds removed.
        settlement.setAbandoned();
        data.func_76185_a();
        Sieges.onSettlementFallen(world, settlement);
        announce(world,
                new TextComponentTranslation("command.aw.settlement.announce.fallen", new Object[] {displayName(settlement)}));
        releaseGarrison(world, settlement);
        AncientWarfareNPC.LOG.info("City {} of faction {} has fallen", settlement.getId(), settlement.getFaction());
        checkFactionGone(world, settlement.getFaction());
    }

    /** A faction with no city left: a kingdom is destroyed, any other faction is gone. */
    private static void checkFactionGone(net.minecraft.world.World world, String faction) {
        // Nothing happens without a server, or while the faction still holds a city according to
        // Diplomacy.
        MinecraftServer server = world.func_73046_m();
        if (server == null || Diplomacy.getFactionsWithCities(world).contains(faction)) {
            return;
        }
        AncientWarfareNPC.LOG.info("The faction {} has no city left", faction);
        if (Kingdoms.isKingdom(faction)) {
            Kingdoms.destroy(server, faction);
        } else {
            FactionMembership.onFactionGone(server, faction);
        }
    }

    /** The winning faction conquers the city, without one it collapses. */
    private static void onLeaderKilled(net.minecraft.world.World world, SettlementData data, Settlement settlement,
            DamageSource source) {
        // No winner, which happens when the killer gives no faction or only the city's own, means
        // collapse.
        String winner = getWinner(world, settlement, source.func_76346_g());
        if (winner == null) {
            collapse(world, data, settlement);
        } else {
            conquer(world, data, settlement, winner);
        }
    }

    /** Who took the leader down: the attacking army of a siege has priority. */
    @Nullable
    private static String getWinner(net.minecraft.world.World world, Settlement settlement, @Nullable Entity killer) {
        // A running siege names the winner even when the killing blow came from elsewhere.
        // Otherwise the killer's faction, the player's membership or the owner's membership is
        // used. The result is null when it equals the city's faction or is not a registered
        // faction.
        Siege siege = Sieges.getSiegeOf(world, settlement);
        String winner = null;
        if (siege != null) {
            winner = siege.getAttackerFaction();
        } else if (killer instanceof NpcFaction) {
            winner = ((NpcFaction) killer).getFaction();
        } else if (killer instanceof EntityPlayer) {
            winner = FactionMembership.getFaction(world, killer.func_110124_au());
        } else if (killer instanceof NpcPlayerOwned) {
            winner = FactionMembership.getFaction(world, ((NpcPlayerOwned) killer).getOwner().getUUID());
        }
        return winner == null || winner.equals(settlement.getFaction())
                || !FactionRegistry.getFactionNames().contains(winner) ? null : winner;
    }

    /** Hands a city over to the winner with a governor and a new garrison. */
    private static void conquer(net.minecraft.world.World world, SettlementData data, Settlement settlement,
            String winner) {
        String oldFaction = settlement.getFaction();
        /* manpower only comes back as the city grows again later */
        settlement.setManpowerCap(Math.max(settlement.getManpowerCap(), settlement.getMaxManpower()));
        // The garrison cap becomes at least the floored old maximum per unit, so 30 manpower at
        // 1.5 per unit gives 20. This is skipped when the rate is 0 or less, which avoids dividing
        // by it.
        if (AWDiplomacyStatics.manpowerPerUnit > 0) {
            settlement.setGarrisonCap(Math.max(settlement.getGarrisonCap(),
                    (int) Math.floor(settlement.getMaxManpower() / AWDiplomacyStatics.manpowerPerUnit)));
        }
        // Called while the city still has its old faction.
        Diplomacy.onCityLost(world, oldFaction, winner);
        // The units the siege hands over are taken before the old garrison is released, and they
        // are tagged only at the end.
        List<NpcFaction> newGarrison = Sieges.onSettlementConquered(world, settlement);
        releaseGarrison(world, settlement);
        settlement.setFaction(winner);
        settlement.setOwnerId(null); /* a conquered city is no capital */
        settlement.setTreasury(0);
        // Checked after the faction switch, so the conquered city no longer counts for the losing
        // faction.
        checkFactionGone(world, oldFaction);
        // Queued respawns of the old faction are dropped and both siege clocks restart. The
        // regeneration day is set to today, so no past days are paid out to the winner.
        settlement.getPendingRespawns().clear();
        settlement.missingLeaderChecks = 0;
        long now = world.func_82737_E();
        settlement.setLastSiegeEnd(Sieges.restClock(world));
        settlement.setLastFullSiegeEnd(Sieges.restClock(world));
        settlement.setLastRegenDay(getDay(world));
        /* a governor of the winner at the last leader position */
        NpcFactionLeader governor = spawnGovernor(world, settlement, winner);
        // Without a governor the city keeps no leader id and its last leader position, so
        // checkLeader then treats it as waiting for a leader.
        settlement.setLeader(governor == null ? null : governor.func_110124_au(),
                governor == null ? settlement.getLastLeaderPos() : governor.func_180425_c());
        if (governor != null) {
            tag(governor, settlement, "leader");
        }
        /* the occupation garrison covers what the attacking army left behind */
        int occupation = spawnOccupationGarrison(world, settlement, winner,
                governor != null ? governor.func_180425_c() : settlement.getLastLeaderPos(), newGarrison);
        // Every unit of the new garrison, handed over or spawned, becomes a captain if it is a
        // leader and garrison otherwise, with its home set where it stands.
        for (NpcFaction npc : newGarrison) {
            tag(npc, settlement, npc instanceof NpcFactionLeader ? "captain" : "garrison");
            npc.setHomeAreaAtCurrentPosition();
        }
        // Manpower restarts from the size of the new garrison: 8 units at 1.5 give 12, raised to
        // manpowerMin if that is higher. The old size survives only in the manpower cap.
        int manpower = Math.max(AWDiplomacyStatics.manpowerMin,
                (int) Math.ceil(newGarrison.size() * AWDiplomacyStatics.manpowerPerUnit));
        settlement.setManpower(manpower);
        settlement.setMaxManpower(manpower);
        data.func_76185_a();
        announce(world,
                new TextComponentTranslation("command.aw.settlement.announce.conquered",
                        new Object[] {settlement.getName().isEmpty() ? "#" + settlement.getId() : settlement.getName(),
                                FactionMembership.factionName(winner), FactionMembership.factionName(oldFaction)}));
        AncientWarfareNPC.LOG.info("City {} ({}) of faction {} conquered by {}: governor {}, {} garrison units ({} of the occupation garrison), {} manpower",
                settlement.getId(), settlement.getName(), oldFaction, winner,
                governor == null ? "none" : governor.func_110124_au(), newGarrison.size(), occupation, manpower);
    }

    /** Adds the occupation garrison to a newly conquered city. */
    private static int spawnOccupationGarrison(net.minecraft.world.World world, Settlement settlement, String faction,
            BlockPos around, List<NpcFaction> garrison) {
        // Tops the list up to occupationGarrison units: with 3 handed-over units and a target of
        // 8, five attempts are made. A failed creation or spawn still uses up its attempt. The
        // list is extended in place, and the number added is returned.
        List<String> types = new ArrayList<>();
        List<Integer> weights = new ArrayList<>();
        Sieges.parseWeights(AWDiplomacyStatics.occupationUnitWeights, "faction.soldier", types, weights);
        int added = 0;
        for (int i = garrison.size(); i < AWDiplomacyStatics.occupationGarrison; i++) {
            NpcFaction unit = Sieges.createWeightedUnit(world, types, weights, faction);
            if (unit == null) {
                continue;
            }
            // Each unit stands near the governor, or the last leader position, inside the city and
            // gets its home there.
            BlockPos pos = findStandableNear(world, around, settlement);
            unit.func_70012_b(pos.func_177958_n() + 0.5, pos.func_177956_o(), pos.func_177952_p() + 0.5,
                    world.field_73012_v.nextFloat() * 360F, 0);
            unit.setHomeAreaAtCurrentPosition();
            unit.func_70606_j(unit.func_110138_aP());
            if (world.func_72838_d(unit)) {
                if (world instanceof WorldServer) {
                    ((WorldServer) world).func_175739_a(EnumParticleTypes.CLOUD, unit.field_70165_t,
                            unit.field_70163_u + 1, unit.field_70161_v, 10, 0.3, 0.5, 0.3, 0.02);
                }
                garrison.add(unit);
                added++;
            }
        }
        return added;
    }

    /** Adds one unit to a loaded city whose garrison is below its cap. */
    private static void reinforce(WorldServer world, Settlement settlement) {
        // Nothing happens while the cap is 0, during a siege, or while the whole city box is not
        // loaded.
        if (settlement.getGarrisonCap() <= 0 || Sieges.isBesieged(settlement)
                || !world.func_175707_a(settlement.getMin(), settlement.getMax())) {
            return;
        }
        // The garrison count includes queued respawns, living defenders inside the box and the
        // kingdom owner's soldiers there.
        int garrison = settlement.getPendingRespawns().size();
        for (NpcFaction npc : world.<NpcFaction>func_72872_a(NpcFaction.class, settlement.getAABB())) {
            if (npc.func_70089_S() && isDefender(npc, settlement)) {
                garrison++;
            }
        }
        garrison += countOwnerSoldiers(world, settlement);
        // A faction city whose count already exceeds its cap takes the count as its new cap, so 12
        // units over a cap of 10 set the cap to 12. Kingdom caps stay as they are.
        if (garrison >= settlement.getGarrisonCap()) {
            /* a larger garrison of a faction city raises its cap */
            if (garrison > settlement.getGarrisonCap() && !Kingdoms.isKingdom(settlement.getFaction())) {
                settlement.setGarrisonCap(garrison);
                getData(world).func_76185_a();
            }
            return;
        }
        // Kingdom cities are filled with their owner's soldiers instead of faction recruits.
        if (Kingdoms.isKingdom(settlement.getFaction())) {
            reinforceKingdomCity(world, settlement);
            return;
        }
        List<String> types = new ArrayList<>();
        List<Integer> weights = new ArrayList<>();
        Sieges.parseWeights(AWDiplomacyStatics.occupationUnitWeights, "faction.soldier", types, weights);
        // One weighted soldier per call, tagged as garrison only if its spawn succeeds.
        NpcFaction unit = Sieges.createWeightedUnit(world, types, weights, settlement.getFaction());
        if (unit == null) {
            return;
        }
        BlockPos pos = findRecruitPos(world, settlement);
        unit.func_70012_b(pos.func_177958_n() + 0.5, pos.func_177956_o(), pos.func_177952_p() + 0.5,
                world.field_73012_v.nextFloat() * 360F, 0);
        unit.setHomeAreaAtCurrentPosition();
        unit.func_70606_j(unit.func_110138_aP());
        if (world.func_72838_d(unit)) {
            tag(unit, settlement, "garrison");
            world.func_175739_a(EnumParticleTypes.CLOUD, unit.field_70165_t, unit.field_70163_u + 1,
                    unit.field_70161_v, 10, 0.3, 0.5, 0.3, 0.02);
        }
    }

    /** Soldiers of the kingdom's own on garrison duty here: they count against the cap instead of summoning more. */
    public static int countOwnerSoldiers(World world, Settlement settlement) {
        // Returns 0 when the city's faction is not a kingdom. Otherwise it counts the living,
        // non-passive player-owned NPCs of the kingdom owner inside the city box.
        KingdomData.Kingdom kingdom = Kingdoms.get(world, settlement.getFaction());
        if (kingdom == null) {
            return 0;
        }
        int count = 0;
        for (NpcPlayerOwned npc : world.<NpcPlayerOwned>func_72872_a(NpcPlayerOwned.class, settlement.getAABB())) {
            if (npc.func_70089_S() && !npc.isPassive() && kingdom.ownerId.equals(npc.getOwner().getUUID())) {
                count++;
            }
        }
        return count;
    }

    /** A kingdom city is garrisoned by its own ruler's soldiers instead of hostile recruits. */
    private static void reinforceKingdomCity(WorldServer world, Settlement settlement) {
        // Works only while the kingdom owner is online, since the soldier takes that player as its
        // owner.
        KingdomData.Kingdom kingdom = Kingdoms.get(world, settlement.getFaction());
        EntityPlayer owner = kingdom == null ? null
                : world.func_73046_m().func_184103_al().func_177451_a(kingdom.ownerId);
        if (owner == null) {
            return;
        }
        NpcCombat soldier = new NpcCombat(world);
        soldier.setOwner(owner);
        BlockPos pos = findRecruitPos(world, settlement);
        soldier.func_70012_b(pos.func_177958_n() + 0.5, pos.func_177956_o(), pos.func_177952_p() + 0.5,
                world.field_73012_v.nextFloat() * 360F, 0);
        soldier.setHomeAreaAtCurrentPosition();
        // Three soldiers in five get the soldier kit and two in five get the archer kit.
        Recruits.equip(soldier, 1, world.field_73012_v.nextInt(5) < 3 ? "soldier" : "archer");
        soldier.func_70606_j(soldier.func_110138_aP());
        // The kingdom garrison key lets onLivingDeath lower the own-garrison count when this
        // soldier dies. The count rises only when the spawn succeeds.
        soldier.getEntityData().func_74768_a(TAG_KINGDOM_GARRISON, settlement.getId());
        if (world.func_72838_d(soldier)) {
            settlement.setOwnGarrison(settlement.getOwnGarrison() + 1);
            getData(world).func_76185_a();
            AncientWarfareNPC.LOG.info("Kingdom city {} ({}) reinforced with a soldier of {} at {}, cap {}",
                    settlement.getId(), settlement.getName(), owner.func_70005_c_(), soldier.func_180425_c(),
                    settlement.getGarrisonCap());
            world.func_175739_a(EnumParticleTypes.CLOUD, soldier.field_70165_t, soldier.field_70163_u + 1,
                    soldier.field_70161_v, 10, 0.3, 0.5, 0.3, 0.02);
        }
    }

    /**
     * Tries up to 16 random columns in the X-Z box. The top block must be inside the city, not
     * over liquid, and have air above it. Otherwise a spot near the last leader position is used.
     */
    private static BlockPos findRecruitPos(net.minecraft.world.World world, Settlement settlement) {
        int dimension = world.field_73011_w.getDimension();
        BlockPos min = settlement.getMin();
        BlockPos max = settlement.getMax();
        for (int attempt = 0; attempt < 16; attempt++) {
            BlockPos column = new BlockPos(
                    min.func_177958_n() + world.field_73012_v.nextInt(max.func_177958_n() - min.func_177958_n() + 1),
                    64,
                    min.func_177952_p() + world.field_73012_v.nextInt(max.func_177952_p() - min.func_177952_p() + 1));
            BlockPos top = world.func_175672_r(column);
            if (settlement.contains(dimension, top)
                    && !world.func_180495_p(top.func_177977_b()).func_185904_a().func_76224_d()
                    && world.func_175623_d(top.func_177984_a())) {
                return top;
            }
        }
        return findStandableNear(world, settlement.getLastLeaderPos(), settlement);
    }

    /**
     * Tries up to 16 random columns within 6 blocks, each from 4 above to 4 below, for two air
     * blocks over a full block inside the city. Returns the given position when none fits.
     */
    private static BlockPos findStandableNear(net.minecraft.world.World world, BlockPos pos, Settlement settlement) {
        int dimension = world.field_73011_w.getDimension();
        for (int attempt = 0; attempt < 16; attempt++) {
            BlockPos column = pos.func_177982_a(world.field_73012_v.nextInt(13) - 6, 0,
                    world.field_73012_v.nextInt(13) - 6);
            for (int dy = 4; dy >= -4; dy--) {
                BlockPos candidate = column.func_177981_b(dy);
                if (settlement.contains(dimension, candidate) && world.func_175623_d(candidate)
                        && world.func_175623_d(candidate.func_177984_a())
                        && world.func_180495_p(candidate.func_177977_b()).func_185913_b()) {
                    return candidate;
                }
            }
        }
        return pos;
    }

    @Nullable
    private static NpcFactionLeader spawnGovernor(net.minecraft.world.World world, Settlement settlement, String faction) {
        // Creates a faction leader at the last leader position, moved up to the first of 6 heights
        // with two air blocks. It writes the city id and the leader role but not the hold-post
        // task or the ruler flag, so callers tag it afterwards. Null when the type is not a leader
        // or the spawn is refused.
        Entity entity = EntityList.func_188429_b(
                new ResourceLocation("ancientwarfarenpc", "faction.leader"), world);
        if (!(entity instanceof NpcFactionLeader)) {
            return null;
        }
        NpcFactionLeader governor = (NpcFactionLeader) entity;
        governor.setFactionNameAndDefaults(faction);
        BlockPos pos = settlement.getLastLeaderPos();
        for (int dy = 0; dy < 6; dy++) {
            BlockPos candidate = pos.func_177981_b(dy);
            if (world.func_175623_d(candidate) && world.func_175623_d(candidate.func_177984_a())) {
                pos = candidate;
                break;
            }
        }
        governor.func_70012_b(pos.func_177958_n() + 0.5, pos.func_177956_o(), pos.func_177952_p() + 0.5,
                world.field_73012_v.nextFloat() * 360F, 0);
        governor.setHomeAreaAtCurrentPosition();
        governor.func_70606_j(governor.func_110138_aP());
        governor.getEntityData().func_74768_a(TAG_SETTLEMENT, settlement.getId());
        governor.getEntityData().func_74778_a(TAG_ROLE, "leader");
        return world.func_72838_d(governor) ? governor : null;
    }

    private static void announce(net.minecraft.world.World world, ITextComponent message) {
        MinecraftServer server = world.func_73046_m();
        // Sent to every player in gold, and only when announcements are enabled.
        if (AWDiplomacyStatics.announceSettlementChanges && server != null) {
            message.func_150256_b().func_150238_a(TextFormatting.GOLD);
            server.func_184103_al().func_148539_a(message);
        }
    }

    /** The NPCs of a fallen city are masterless: they leave after a short while, how depends on the config. */
    private static void releaseGarrison(net.minecraft.world.World world, Settlement settlement) {
        // Only loaded NPCs are released here, each after 20 to 79 ticks. Unloaded ones leave
        // through the join handler when they load, since their city is then inactive or of another
        // faction.
        long now = world.func_82737_E();
        for (Entity entity : new ArrayList<>(world.field_72996_f)) {
            if (entity instanceof NpcFaction && entity.func_70089_S()
                    && entity.getEntityData().func_74764_b(TAG_SETTLEMENT)
                    && entity.getEntityData().func_74762_e(TAG_SETTLEMENT) == settlement.getId()) {
                leaveFallenCity((NpcFaction) entity, now + 20L + world.field_73012_v.nextInt(60));
            }
        }
        int dimension = world.field_73011_w.getDimension();
        // Spawners of hostile NPCs among the loaded tile entities inside the city are replaced
        // with air.
        for (TileEntity tile : new ArrayList<>(world.field_147482_g)) {
            if (tile instanceof TileAdvancedSpawner && settlement.contains(dimension, tile.func_174877_v())
                    && SpawnerSettings.spawnsHostileNpcs(((TileAdvancedSpawner) tile).getSettings())) {
                world.func_175698_g(tile.func_174877_v());
            }
        }
    }

    /** Decides the fate of the garrison of a fallen city, by the config. */
    private static void leaveFallenCity(NpcFaction npc, long dueTick) {
        // The config value decides. disband drops the target and queues a despawn, stay only
        // untags, and bandits queues a copy in the bandit faction. Any other value untags and
        // flees; there the city is read before untag, because untag removes its id.
        switch (AWDiplomacyStatics.fallenGarrison) {
            case "disband":
                npc.func_70624_b(null);
                disbanding.add(new Scheduled<>(npc, dueTick));
                break;
            case "stay":
                untag(npc);
                break;
            case "bandits":
                turningBandits.add(new Scheduled<>(npc, dueTick));
                break;
            default:
                Settlement settlement = getSettlementOf(npc);
                untag(npc);
                startFleeing(npc.field_70170_p, npc, settlement);
                break;
        }
    }

    /** Makes the unit flee from its city for a while. */
    private static void startFleeing(net.minecraft.world.World world, NpcFaction npc, @Nullable Settlement city) {
        // Turned off when the flee time is 0 or less. It stores the end tick, the packed position
        // to flee from (the last leader position, or else the unit's own) and the city id.
        if (AWDiplomacyStatics.banditFleeTicks <= 0) {
            return;
        }
        npc.getEntityData().func_74772_a("awFleeUntil", world.func_82737_E() + AWDiplomacyStatics.banditFleeTicks);
        npc.getEntityData().func_74772_a("awFleeFrom",
                (city != null ? city.getLastLeaderPos() : npc.func_180425_c()).func_177986_g());
        if (city != null) {
            npc.getEntityData().func_74768_a("awFleeCity", city.getId());
        }
        // Running target tasks are reset and both targets cleared, so the unit stops fighting
        // before the flee task starts.
        for (EntityAITasks.EntityAITaskEntry entry : npc.field_70715_bh.field_75782_a) {
            if (entry.field_188524_c) {
                entry.field_75733_a.func_75251_c();
            }
        }
        npc.func_70624_b(null);
        npc.func_70604_c(null);
        addFleeAI(npc);
    }

    /**
     * At most one flee task is added, at priority 0.
     */
    private static void addFleeAI(NpcFaction npc) {
        for (EntityAITasks.EntityAITaskEntry entry : npc.field_70714_bg.field_75782_a) {
            if (entry.field_75733_a instanceof NpcAIFactionFlee) {
                return;
            }
        }
        npc.field_70714_bg.func_75776_a(0, new NpcAIFactionFlee(npc));
    }

    /**
     * The remnant flag makes the join handler and city founding ignore the NPC from now on, and a
     * leader stops ruling.
     */
    private static void untag(NpcFaction npc) {
        npc.getEntityData().func_82580_o(TAG_SETTLEMENT);
        npc.getEntityData().func_82580_o(TAG_ROLE);
        npc.getEntityData().func_74757_a(TAG_REMNANT, true);
        if (npc instanceof NpcFactionLeader) {
            ((NpcFactionLeader) npc).setRuler(false);
        }
    }

    /** The NPCs turned into bandits, a copy of the unit with the bandit faction is created for them. */
    private static void processTurningBandits(WorldServer world, long now) {
        // Due NPCs of this world are collected and converted only after the walk. Gone or dead
        // ones are dropped, and the others wait.
        Iterator<Scheduled<NpcFaction>> it = turningBandits.iterator();
        List<NpcFaction> due = new ArrayList<>();
        while (it.hasNext()) {
            Scheduled<NpcFaction> scheduled = it.next();
            NpcFaction npc = scheduled.entity.get();
            if (npc == null || npc.field_70128_L) {
                it.remove();
            } else if (npc.field_70170_p == world && scheduled.dueTick <= now) {
                it.remove();
                due.add(npc);
            }
        }
        due.forEach(npc -> turnBandit(world, npc));
    }

    /**
     * With no registered bandit faction, a unit already in it, or no registry key, the unit only
     * leaves its city and flees.
     */
    private static void turnBandit(WorldServer world, NpcFaction npc) {
        String faction = AWDiplomacyStatics.banditFaction;
        ResourceLocation key = EntityList.func_191301_a(npc);
        if (faction.equals(npc.getFaction()) || !FactionRegistry.getFactionNames().contains(faction) || key == null) {
            Settlement settlement = getSettlementOf(npc);
            untag(npc);
            startFleeing(world, npc, settlement);
            return;
        }
        // The copy is the saved data without UUID, riders or revenge list, with the bandit faction
        // name and persistence set, so it spawns under a new UUID.
        NBTTagCompound tag = new NBTTagCompound();
        npc.func_189511_e(tag);
        tag.func_74778_a("id", key.toString());
        tag.func_74778_a("factionName", faction);
        tag.func_74757_a("PersistenceRequired", true);
        for (String removed : new String[] {"UUIDMost", "UUIDLeast", "Passengers", "revengePlayers"}) {
            tag.func_82580_o(removed);
        }
        /* the copy leaves the city and may flee from it */
        Settlement settlement = getSettlementOf(npc);
        // The entity data of the copy loses the city keys and gets the remnant flag plus the flee
        // keys. The join handler then restores its flee task and otherwise ignores it.
        NBTTagCompound forgeData = tag.func_74775_l("ForgeData");
        forgeData.func_82580_o(TAG_SETTLEMENT);
        forgeData.func_82580_o(TAG_ROLE);
        forgeData.func_74757_a(TAG_REMNANT, true);
        if (AWDiplomacyStatics.banditFleeTicks > 0) {
            forgeData.func_74772_a("awFleeUntil", world.func_82737_E() + AWDiplomacyStatics.banditFleeTicks);
            forgeData.func_74772_a("awFleeFrom",
                    (settlement != null ? settlement.getLastLeaderPos() : npc.func_180425_c()).func_177986_g());
            if (settlement != null) {
                forgeData.func_74768_a("awFleeCity", settlement.getId());
            }
        }
        tag.func_74782_a("ForgeData", forgeData);
        Entity bandit = EntityList.func_75615_a(tag, world);
        // If the copy cannot be built, the original stays in the world, only untagged.
        if (bandit == null) {
            untag(npc);
            return;
        }
        bandit.func_70012_b(npc.field_70165_t, npc.field_70163_u, npc.field_70161_v, npc.field_70177_z,
                npc.field_70125_A);
        // The original is dismounted and removed without drops, and the copy spawns in its place
        // with the same facing.
        npc.func_184210_p();
        npc.func_184174_b(false);
        npc.func_70106_y();
        world.func_72838_d(bandit);
    }

    /**
     * Queues a despawn at the given tick; processDisbanding removes the NPC on the first pass at
     * or after that tick.
     */
    public static void disband(NpcFaction npc, long dueTick) {
        disbanding.add(new Scheduled<>(npc, dueTick));
    }

    /**
     * Gone or dead NPCs are dropped and NPCs of other worlds wait. Due NPCs vanish in a cloud
     * without dropping items.
     */
    private static void processDisbanding(WorldServer world, long now) {
        Iterator<Scheduled<NpcFaction>> it = disbanding.iterator();
        while (it.hasNext()) {
            Scheduled<NpcFaction> scheduled = it.next();
            NpcFaction npc = scheduled.entity.get();
            if (npc == null || npc.field_70128_L) {
                it.remove();
            } else if (npc.field_70170_p == world && scheduled.dueTick <= now) {
                it.remove();
                world.func_175739_a(EnumParticleTypes.CLOUD, npc.field_70165_t, npc.field_70163_u + 1,
                        npc.field_70161_v, 15, 0.3, 0.5, 0.3, 0.02);
                npc.func_184174_b(false);
                npc.func_70106_y();
            }
        }
    }

    /**
     * An entity with a due tick, held by a weak reference so that a queued entity can be collected
     * once unloaded; each queue drops entries whose reference was cleared.
     */
    private static class Scheduled<T extends Entity> {
        private final WeakReference<T> entity;
        private final long dueTick;

        private Scheduled(T entity, long dueTick) {
            this.entity = new WeakReference<>(entity);
            this.dueTick = dueTick;
        }
    }
}
