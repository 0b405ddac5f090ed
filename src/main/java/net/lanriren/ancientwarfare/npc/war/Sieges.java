/*
 * Runs city sieges and raids as a timed state machine kept in SettlementData: tick passes each
 * siege of the world's dimension to process, which moves it from MUSTER (waiting for a called
 * player) to WARMUP, then to a spawned WAVE, and back to WARMUP until all waves are spent or the
 * siege ends. Attackers and siege engines are linked to their siege by the "awSiege" integer in
 * entity NBT, which lets onAttackerJoinWorld re-register or disband them when they load. Each pass
 * re-aims the attackers, sends the city's defenders out and saves their posts in NBT, and updates
 * a boss bar. end is the single exit: it clears the settlement link, disbands attackers, restores
 * defender posts, handles engines and notifies diplomacy, levies and service.
 */
package net.lanriren.ancientwarfare.npc.war;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityList;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.IRangedAttackMob;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.EntityAITasks;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.play.server.SPacketSoundEffect;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.BossInfo;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.lanriren.ancientwarfare.npc.AncientWarfareNPC;
import net.lanriren.ancientwarfare.npc.ai.faction.NpcAIFactionAssault;
import net.lanriren.ancientwarfare.npc.ai.faction.NpcAIFactionRangedAttack;
import net.lanriren.ancientwarfare.npc.config.AWDiplomacyStatics;
import net.lanriren.ancientwarfare.npc.entity.NpcBase;
import net.lanriren.ancientwarfare.npc.entity.NpcPlayerOwned;
import net.lanriren.ancientwarfare.npc.entity.faction.NpcFaction;
import net.lanriren.ancientwarfare.npc.entity.faction.NpcFactionSiegeEngineer;
import net.lanriren.ancientwarfare.npc.faction.Diplomacy;
import net.lanriren.ancientwarfare.npc.faction.FactionMembership;
import net.lanriren.ancientwarfare.npc.faction.FactionRelations;
import net.lanriren.ancientwarfare.npc.faction.Kingdoms;
import net.lanriren.ancientwarfare.npc.gamedata.SettlementData;
import net.lanriren.ancientwarfare.npc.registry.FactionRegistry;
import net.lanriren.ancientwarfare.npc.registry.NpcDefaultsRegistry;
import net.lanriren.ancientwarfare.vehicle.config.AWVehicleStatics;
import net.lanriren.ancientwarfare.vehicle.entity.IVehicleType;
import net.lanriren.ancientwarfare.vehicle.entity.VehicleBase;
import net.lanriren.ancientwarfare.vehicle.entity.types.VehicleType;

/**
 * Starts, runs and ends sieges and raids on faction cities: spawns the attacking waves and siege engines,
 * commands attackers and defenders, and shows the siege boss bar.
 */
public class Sieges {
    /**
     * Only static members; the class is never instantiated.
     */
    private Sieges() {}

    /**
     * The ways a siege can end, passed to end; the outcome decides whether engines are removed,
     * which diplomacy hook runs, and the announcement key, taken from the lower-cased name
     * (DEFENDED gives "announce.defended").
     */
    public enum Outcome {
        DEFENDED,
        TAKEN,
        LIFTED,
        PEACE,
        STOPPED,
        UNSUPPORTED,
        PLUNDERED;

        /** Siege engines stay only when the city was defended or taken. */
        private boolean removesEngines() {
            // end strips the awSiege tag from every engine either way; only for these five
            // outcomes is the vehicle also killed.
            return this == LIFTED || this == PEACE || this == STOPPED || this == UNSUPPORTED || this == PLUNDERED;
        }
    }

    /**
     * Sound names looked up under the "ancientwarfarestructure" domain by playHorn; a name missing
     * from the sound registry makes that horn call do nothing.
     */
    private static final String[] HORNS = {"horn_1", "horn_3", "horn_5", "horn_6", "horn_7", "horn_8"};

    /** Key prefix of the siege boss bars. */
    private static final String BAR_PREFIX = "siege:";

    // Entity NBT keys of a defender's saved home position and range while it is out fighting.
    private static final String TAG_POST = "awPost";
    /**
     * Written together with TAG_POST by savePost and removed together with it by restorePost, so
     * both keys are present or both absent.
     */
    private static final String TAG_POST_RANGE = "awPostRange";

    /** Smallest leash distance of attackers from the target; attackers beyond the leash are disbanded. */
    private static final double MAX_ATTACKER_DISTANCE = 128D;
    /** A wave gets this much leash beyond its starting distance, nothing more. */
    private static final int LEASH_MARGIN = 48;
    // Outside spawns lie at least this far beyond the city edge, plus a random extra.
    private static final int OUTSIDE_SPAWN_MIN_MARGIN = 8;
    /**
     * The random extra is drawn with nextInt(17), so an outside spawn lies 8 to 24 blocks past the
     * edge before the configured minimum distance is applied.
     */
    private static final int OUTSIDE_SPAWN_EXTRA = 16;
    /** Outside spawn positions farther than this from the target are skipped. */
    private static final int OUTSIDE_SPAWN_MAX_DISTANCE = 240;

    /**
     * How long past the warmup a wave waits for an outside spawn position before accepting one inside the city.
     */
    private static final int OUTSIDE_SPAWN_PATIENCE_TICKS = 1200;
    /**
     * Number of random rays findSpawnPosOutside tries per call; every ray is tried and the closest
     * usable one is kept.
     */
    private static final int OUTSIDE_SPAWN_ATTEMPTS = 48;
    /** Range in which an idle siege engineer looks for a defender to target. */
    private static final double ENGINE_TARGET_RANGE = 96D;
    /** Spacing between siege engines along the assault line. */
    private static final int ENGINE_SPACING = 6;
    /** Siege engines are kept at least this far outside the city bounds. */
    private static final int ENGINE_CITY_MARGIN = 4;
    /** Grace after a siege resumes before an empty wave counts as beaten. */
    private static final int RECONNECT_GRACE_TICKS = 200;
    /** A stall timer reset by a death is logged once the wave has been idle this long. */
    private static final int IDLE_RESET_LOG_TICKS = 1200;
    /** Ticks in a Minecraft day, used for the cooldowns. */
    private static final int DAY_TICKS = 24000;

    /**
     * Tries per distance factor in findSpawnPos, which uses two factors, so up to 40 positions are
     * tested.
     */
    private static final int SPAWN_ATTEMPTS = 20;
    /**
     * Each wave attacker is placed within this many blocks of the wave's base on x and z, a 7 by 7
     * square.
     */
    private static final int SPAWN_SPREAD = 3;

    /**
     * Resource domain of the unit entity ids, so the type "faction.soldier" is created as
     * ancientwarfarenpc:faction.soldier.
     */
    private static final String UNIT_PREFIX = "ancientwarfarenpc";
    /** Default unit, used in case a configured unit type is missing or disabled. */
    private static final String FALLBACK_UNIT = "faction.soldier";
    /**
     * Crew unit created for every siege engine; spawnEngine refuses any result that is not a
     * NpcFactionSiegeEngineer.
     */
    private static final String ENGINEER_UNIT = "faction.siege_engineer";
    /**
     * Used by parseWeights when the engine type config holds no valid entry.
     */
    private static final String FALLBACK_ENGINE = "catapult_mobile";

    /**
     * An active siege id of 0 marks a city without a siege; end and the fallen and conquered
     * handlers set it back to 0.
     */
    public static boolean isBesieged(Settlement settlement) {
        return settlement.getActiveSiegeId() != 0;
    }

    /**
     * Engineers ride siege engines, so they are left out of wave counts, wave health, assault AI
     * and group alerts.
     */
    private static boolean isEngineer(NpcFaction npc) {
        return npc instanceof NpcFactionSiegeEngineer;
    }

    /**
     * Only the loaded, non-engineer attackers make up a wave, so a crewed engine alone never keeps
     * a wave alive and the stall and defeat checks in process ignore it.
     */
    private static List<NpcFaction> getWaveAttackers(Siege siege) {
        List<NpcFaction> ret = new ArrayList<>();
        for (NpcFaction npc : siege.getLoadedAttackers()) {
            if (!isEngineer(npc)) {
                ret.add(npc);
            }
        }
        return ret;
    }

    @Nullable
    public static Siege getSiegeOf(World world, Settlement settlement) {
        // Null both when the city has no siege and when its stored id no longer matches a siege in
        // the data.
        return isBesieged(settlement) ? Settlements.getData(world).getSiege(settlement.getActiveSiegeId()) : null;
    }

    /**
     * Returns the translation key of the reason the attacker cannot besiege the city, or null when it can.
     */
    @Nullable
    public static String canStart(World world, Settlement settlement, String attackerFaction) {
        // The checks run in this order and the first failure is reported, so a city already under
        // siege by the defending faction's own name reports "already" before "same_faction";
        // tryStartSiege uses a null result to keep an enemy as a candidate.
        if (!settlement.isActive() || settlement.getType() != Settlement.Type.FACTION_CITY) {
            return "command.aw.siege.error.not_active";
        }
        if (isBesieged(settlement)) {
            return "command.aw.siege.error.already";
        }
        if (attackerFaction.equals(settlement.getFaction())) {
            return "command.aw.siege.error.same_faction";
        }
        if (!FactionRegistry.getFactionNames().contains(attackerFaction)) {
            return "command.aw.siege.error.unknown_faction";
        }
        if (!FactionRelations.isHostile(world, attackerFaction, settlement.getFaction())) {
            return "command.aw.siege.error.not_hostile";
        }
        if (Kingdoms.isProtected(world, settlement)) {
            return "command.aw.siege.error.protected";
        }
        return null;
    }

    public static Siege start(WorldServer world, SettlementData data, Settlement settlement, String attackerFaction,
            Siege.Kind kind) {
        // AMBIENT origin means the siege is announced and the horn blown at once, with no muster
        // phase.
        return start(world, data, settlement, attackerFaction, kind, Siege.Origin.AMBIENT);
    }

    public static Siege start(WorldServer world, SettlementData data, Settlement settlement, String attackerFaction,
            Siege.Kind kind, Siege.Origin origin) {
        // Sizes the campaign first, because the wave count and attackers per wave are fixed into
        // the new Siege and the levy payment depends on them.
        int[] size = computeSize(world, settlement, kind, attackerFaction);
        int strength = size[0];
        int totalWaves = size[1];
        int attackersPerWave = size[2];
        int attackerSide = size[3];
        int defenderSide = size[4];

        Siege siege = Siege.create(data.getNextSiegeId(), kind, origin, settlement, attackerFaction, totalWaves, attackersPerWave);
        // The siege is registered in the data before the settlement points at it, so getSiegeOf
        // finds it as soon as the id is set.
        data.addSiege(siege);

        if (kind == Siege.Kind.SIEGE) {
            // A full siege is paid from the attacker's war levy.
            siege.setPaid(WarLevies.pay(world, attackerFaction, settlement.getDimension(), totalWaves * attackersPerWave));
        }
        // From here on isBesieged is true, so canStart and tryStartSiege refuse any further attack
        // on this city until end clears the id.
        settlement.setActiveSiegeId(siege.getId());
        if (origin == Siege.Origin.AMBIENT) {
            announce(world, siege, "start", settlement);
            playHorn(world, settlement.getCenter());
        } else {
            // Non-ambient campaigns wait: process holds the siege in MUSTER until a called player
            // is near the city or this world time passes.
            siege.startMuster(world.getTotalWorldTime() + AWDiplomacyStatics.serviceMusterTicks);
        }
        data.markDirty();

        AncientWarfareNPC.LOG.info("{} {} of city {} ({}) by {} started ({}): strength {}, faction manpower {} against {}, {} waves of {} attackers",
                kind.getName(), siege.getId(), settlement.getId(), settlement.getFaction(), attackerFaction,
                origin.getName(), strength, attackerSide, defenderSide, totalWaves, attackersPerWave);
        // Service is told about the new siege only after it is registered, linked and logged.
        Service.onSiegeStarted(world, siege, settlement);
        return siege;
    }

    /** How large a siege of this strength and these forces would be, in npcs. */
    public static int estimateAttackers(World world, Settlement settlement, Siege.Kind kind, String attackerFaction) {
        int[] size = computeSize(world, settlement, kind, attackerFaction);
        // Waves times attackers per wave, which can exceed the computed attacker count through the
        // rounding up of per-wave size: 10 attackers in 3 waves gives 4 per wave and an estimate
        // of 12.
        return size[1] * size[2];
    }

    /** [0] garrison strength, [1] total waves, [2] attackers per wave, [3] attacker faction's manpower, [4] defender faction's manpower */
    private static int[] computeSize(World world, Settlement settlement, Siege.Kind kind, String attackerFaction) {
        // A fresh campaign has paid nothing yet, so the levy cap counts only the faction's
        // currently available levy.
        return computeSize(world, settlement, kind, attackerFaction, 0);
    }

    /**
     * @param alreadyPaid manpower the campaign has already paid from the war levy, counted toward the levy cap
     */
    private static int[] computeSize(World world, Settlement settlement, Siege.Kind kind, String attackerFaction,
            int alreadyPaid) {
        boolean full = kind == Siege.Kind.SIEGE;
        int strength = countGarrison(world, settlement) + settlement.getManpower();
        int attackerSide = getFactionManpower(world, attackerFaction, settlement.getDimension());
        int defenderSide = getFactionManpower(world, settlement.getFaction(), settlement.getDimension());
        double strengthRatio = full ? AWDiplomacyStatics.fullSiegeStrengthRatio : AWDiplomacyStatics.raidStrengthRatio;
        double attackerRatio = full ? AWDiplomacyStatics.fullSiegeAttackerRatio : AWDiplomacyStatics.raidAttackerRatio;
        // Strength and faction manpower are each scaled by their ratio and summed: a strength of
        // 20 with ratio 0.5 and attacker manpower 40 with ratio 0.25 gives round(10 + 10) = 20
        // attackers.
        int attackers = (int) Math.round(strength * strengthRatio + attackerSide * attackerRatio);
        int minAttackers = full ? AWDiplomacyStatics.fullSiegeMinAttackers : AWDiplomacyStatics.raidMinAttackers;
        int maxCap = full ? AWDiplomacyStatics.fullSiegeMaxAttackers : AWDiplomacyStatics.raidMaxAttackers;
        double attackerShare = full ? AWDiplomacyStatics.fullSiegeAttackerShare : AWDiplomacyStatics.raidAttackerShare;
        // The cap is also limited to a share of the attacker's manpower, never below the minimum:
        // config max 50, minimum 8, manpower 40 and share 0.5 give min(50, max(8, 20)) = 20.
        maxCap = Math.min(maxCap, Math.max(minAttackers, (int) (attackerSide * attackerShare)));
        if (full && WarLevies.isEnabled()) {
            // the available war levy caps a full siege
            int budget = WarLevies.getAvailable(world, attackerFaction, settlement.getDimension()) + alreadyPaid;
            maxCap = Math.min(maxCap, Math.max(minAttackers, budget));
        }
        // Clamps into the minimum and the cap; when the cap falls below the minimum, the cap wins.
        attackers = Math.min(maxCap, Math.max(minAttackers, attackers));

        int total = kind == Siege.Kind.SIEGE ? AWDiplomacyStatics.fullSiegeWaves : AWDiplomacyStatics.raidWaves;
        // There are never more waves than attackers and at least one wave: 20 attackers over 3
        // configured waves gives ceil(20 / 3) = 7 per wave, 21 in all.
        total = Math.max(1, Math.min(total, attackers));
        int perWave = (int) Math.ceil((double) attackers / total);
        return new int[] {strength, total, perWave, attackerSide, defenderSide};
    }

    /**
     * Sums the manpower of the faction's active faction cities in the given dimension; a faction
     * with none there has 0.
     */
    private static int getFactionManpower(World world, String faction, int dimension) {
        int manpower = 0;
        for (Settlement city : Settlements.getData(world).getAll()) {
            if (city.isActive() && city.getType() == Settlement.Type.FACTION_CITY && city.getDimension() == dimension && faction.equals(city
                    .getFaction())) {
                manpower += city.getManpower();
            }
        }
        return manpower;
    }

    /**
     * A full <code>SIEGE</code> is possible when the city has rested since its last full siege, the attacker holds
     * cities and can pay the war levy; it is then chosen with the configured share. Otherwise a <code>RAID</code>.
     */
    static Siege.Kind chooseKind(World world, Settlement settlement, String attacker, long now) {
        // Days are converted to ticks at 24000 per day, so a 3-day cooldown needs 72000 ticks
        // since the city's last full siege; the multiplication is done in long.
        boolean restedArmy = sinceRest(world, settlement.getLastFullSiegeEnd()) >= AWDiplomacyStatics.fullSiegeCooldownDays * (long) DAY_TICKS;
        boolean affordsSiege = restedArmy && Diplomacy.getFactionsWithCities(world).contains(attacker)
                && WarLevies.canLaySiege(world, attacker, settlement.getDimension());
        boolean drawsSiege = affordsSiege && world.rand.nextDouble() < AWDiplomacyStatics.fullSiegeShare;
        return drawsSiege ? Siege.Kind.SIEGE : Siege.Kind.RAID;
    }

    /**
     * After any siege or raid, a city cannot be attacked again until the cooldown has passed.
     */
    static boolean isCooledDown(World world, Settlement settlement) {
        // Measured from the end of any siege or raid: a cooldown of 2 days needs 48000 ticks on
        // the rest clock.
        return sinceRest(world, settlement.getLastSiegeEnd()) >= AWDiplomacyStatics.siegeCooldownDays * (long) DAY_TICKS;
    }

    /**
     * The clock the siege cooldowns are measured on, the total world time.
     */
    public static long restClock(World world) {
        return world.getTotalWorldTime();
    }

    /** How long the rest clock has run since a mark, or <code>Long.MAX_VALUE</code> when the mark lies ahead of it. */
    public static long sinceRest(World world, long mark) {
        long elapsed = restClock(world) - mark;
        // A mark ahead of the clock counts as fully rested: a mark of 5000 at a clock of 3000
        // gives Long.MAX_VALUE, which passes every cooldown.
        return elapsed < 0 ? Long.MAX_VALUE : elapsed;
    }

    public static void stop(World world, SettlementData data, Siege siege) {
        // STOPPED removes the siege engines and triggers neither diplomacy hook in end.
        end(world, data, siege, Outcome.STOPPED);
    }

    // -------------------------------------------------- THE CAMPAIGN --------------------------------------------------

    static void tick(WorldServer world, SettlementData data, long now) {
        // Only sieges in this world's dimension are processed here.
        int dimension = world.provider.getDimension();
        Set<String> barKeys = new HashSet<>();
        // Walks a copy because process can end a siege, which removes it from the data's list.
        for (Siege siege : new ArrayList<>(data.getSieges())) {
            if (siege.getDimension() == dimension) {
                process(world, data, siege, now, barKeys);
            }
        }
        // Only sieges that reached showBar in this pass added their key, so the key of a
        // suspended, still-mustering or ended siege is absent from the set given here.
        AreaBossBars.retainOnly(world, BAR_PREFIX, barKeys);
        Service.tick(world, data, now);
        // Works in seconds: with an interval of 1200 ticks a new siege is tried when now / 20 is a
        // multiple of 60; process also advances timers by 20 per call, so both assume one call per
        // 20 ticks.
        if (AWDiplomacyStatics.siegesEnabled && (now / 20L) % Math.max(1, AWDiplomacyStatics.siegeCheckInterval / 20) == 0) {
            tryStartSiege(world, data, now);
        }
        // Service campaigns need both sieges and service enabled and use their own interval,
        // computed the same way.
        if (AWDiplomacyStatics.siegesEnabled && AWDiplomacyStatics.serviceEnabled
                && (now / 20L) % Math.max(1, AWDiplomacyStatics.serviceCheckInterval / 20) == 0) {
            Service.tryStartCampaigns(world, data, now);
        }
    }

    static void onSettlementFallen(World world, Settlement settlement) {
        // A city without a siege has nothing to end.
        if (!isBesieged(settlement)) {
            return;
        }
        SettlementData data = Settlements.getData(world);
        Siege siege = data.getSiege(settlement.getActiveSiegeId());
        if (siege != null) {
            end(world, data, siege, Outcome.TAKEN);
        } else {
            // The settlement points at a siege that no longer exists, so only the stale link is
            // cleared.
            settlement.setActiveSiegeId(0);
            data.markDirty();
        }
    }

    /**
     * The attackers already fighting inside the city's perimeter become its new garrison, and the siege ends
     * with the city taken.
     */
    static List<NpcFaction> onSettlementConquered(World world, Settlement settlement) {
        List<NpcFaction> garrison = new ArrayList<>();
        // Returns an empty list when no siege is running or its id is stale; the stale id is
        // cleared.
        if (!isBesieged(settlement)) {
            return garrison;
        }
        SettlementData data = Settlements.getData(world);
        Siege siege = data.getSiege(settlement.getActiveSiegeId());
        if (siege == null) {
            settlement.setActiveSiegeId(0);
            return garrison;
        }
        // The perimeter is the city bounds grown by the defender margin, the same area defenders
        // react in.
        AxisAlignedBB inside = settlement.getAABB().grow(AWDiplomacyStatics.defenderPerimeterMargin);
        for (NpcFaction npc : siege.getLoadedAttackers()) {
            // Only attackers still of the attacking faction are kept; an npc whose faction changed
            // is left to be disbanded by end.
            if (inside.contains(npc.getPositionVector()) && npc.getFaction().equals(siege.getAttackerFaction())) {
                // Removing the npc from the siege before end runs is what keeps it alive, because
                // end disbands every attacker still registered.
                siege.removeAttacker(npc);
                // Without the tag, onAttackerJoinWorld would disband the new garrison member the
                // next time it loads.
                npc.getEntityData().removeTag("awSiege");
                npc.setAttackTarget(null);
                for (EntityAITasks.EntityAITaskEntry entry : npc.tasks.taskEntries) {
                    if (entry.action instanceof NpcAIFactionAssault) {
                        ((NpcAIFactionAssault) entry.action).setTarget(null);
                    }
                }
                garrison.add(npc);
            }
        }
        end(world, data, siege, Outcome.TAKEN);
        return garrison;
    }

    /** Re-registers a loaded attacker with its siege, or disbands it when the siege is over. */
    static void onAttackerJoinWorld(NpcFaction attacker) {
        // The siege id comes from the npc's own NBT, so an npc whose siege has ended finds no
        // siege here.
        Siege siege = Settlements.getData(attacker.world).getSiege(attacker.getEntityData().getInteger("awSiege"));
        if (siege == null) {
            // the siege is over, the attacker leaves after a short random delay
            Settlements.disband(attacker, attacker.world.getTotalWorldTime() + 20 + attacker.world.rand.nextInt(100));
        } else {
            // A loaded attacker is re-added to the siege's list of loaded attackers; engineers get
            // no assault AI, as they crew engines instead.
            siege.addAttacker(attacker);
            if (!isEngineer(attacker)) {
                getOrAddAssaultAI(attacker);
            }
        }
    }

    static void onNpcDeath(NpcFaction npc) {
        // Attackers are found through their awSiege tag, defenders through the settlement they
        // belong to.
        SettlementData data = Settlements.getData(npc.world);
        Siege siege = null;
        if (npc.getEntityData().hasKey("awSiege")) {
            siege = data.getSiege(npc.getEntityData().getInteger("awSiege"));
        } else {
            Settlement settlement = Settlements.getSettlementOf(npc);
            if (settlement != null && isBesieged(settlement)) {
                siege = data.getSiege(settlement.getActiveSiegeId());
            }
        }
        // Only a running wave has a stall timer; deaths during warmup or muster change nothing.
        if (siege != null && siege.getState() == Siege.State.WAVE) {
            // A long stall broken by a death is logged with the side of the dead npc, so stalls
            // can be traced to their cause.
            if (siege.getIdleTicks() >= IDLE_RESET_LOG_TICKS) {
                AncientWarfareNPC.LOG.info("{} {}: stalled wave timer reset after {}s by the death of {} ({}, {}) at {}", siege.getKind()
                        .getName(), siege.getId(), siege.getIdleTicks() / 20, npc.getName(), npc.getFaction(), npc.getEntityData().hasKey("awSiege") ? "attacker" : "defender", npc.getPosition());
            }
            // a death on either side counts as progress and resets the stall timer
            siege.resetIdleTicks();
            data.markDirty();
        }
    }

    private static void process(WorldServer world, SettlementData data, Siege siege, long now, Set<String> barKeys) {
        // A missing or inactive city counts as taken.
        Settlement settlement = data.get(siege.getSettlementId());
        if (settlement == null || !settlement.isActive()) {
            end(world, data, siege, Outcome.TAKEN);
            return;
        }
        // Once the two factions are no longer hostile, the siege ends in PEACE before any other
        // step.
        if (!FactionRelations.isHostile(world, siege.getAttackerFaction(), settlement.getFaction())) {
            end(world, data, siege, Outcome.PEACE);
            return;
        }

        if (siege.getState() == Siege.State.MUSTER) {
            if (!Service.hasCalledPlayerNear(world, siege, settlement)) {
                // no called player has arrived; once the muster time is over the campaign is resolved without them
                if (now >= siege.getMusterUntil()) {
                    Service.resolveUnattended(world, data, siege, settlement);
                }
                return;
            }
            // re-size the campaign to the current forces, counting what was already paid
            int[] size = computeSize(world, settlement, siege.getKind(), siege.getAttackerFaction(), siege.getPaid());
            // The wave size is replaced by the re-sized values before the attack begins, so a
            // campaign that waited adapts to the forces at that moment.
            siege.setSize(size[1], size[2]);
            if (siege.getKind() == Siege.Kind.SIEGE && WarLevies.isEnabled()) {
                // pay or refund the difference to the war levy
                int paid = size[1] * size[2];
                // Pays or refunds only the change: paid 30 earlier and re-sized to 4 waves of 6 =
                // 24 gives -6, and the amount WarLevies reports as refunded is taken off the paid
                // total.
                int difference = paid - siege.getPaid();
                if (difference > 0) {
                    siege.setPaid(siege.getPaid() + WarLevies.pay(world, siege.getAttackerFaction(), settlement.getDimension(), difference));
                } else if (difference < 0) {
                    siege.setPaid(siege.getPaid() - WarLevies.refund(world, siege.getAttackerFaction(), settlement.getDimension(), -difference, "smaller campaign " + siege.getId()));
                }
            }
            // There is no return here, so the same call goes on to run the first warmup step.
            siege.setState(Siege.State.WARMUP);
            data.markDirty();
            announce(world, siege, "start", settlement);
            playHorn(world, settlement.getCenter());
            AncientWarfareNPC.LOG.info("{} {}: a called player arrived, the attack begins: strength {}, faction manpower {} against {}, {} waves of {} attackers", siege.getKind()
                    .getName(), siege.getId(), size[0], size[3], size[4], size[1], size[2]);
        }

        if (!world.isBlockLoaded(settlement.getCenter())) {
            // the timers are paused while the city center is not loaded
            siege.suspended = true;
            return;
        }
        // After a pause, attackers in chunks still loading may not have re-registered yet; the
        // 200-tick grace keeps such a wave from counting as beaten.
        if (siege.suspended) {
            siege.suspended = false;
            siege.reconnectGraceUntil = now + RECONNECT_GRACE_TICKS;
        }

        // The siege timers advance 20 ticks per call, and only while the city center is loaded,
        // since the suspension check returns before this line.
        siege.addTicks(20);
        data.markDirty();

        // The target is the living leader's position, so the whole attack follows the leader as it
        // moves.
        BlockPos target = getTarget(world, settlement);
        BlockPos center = settlement.getCenter();
        boolean breach = isBreachAllowed(siege);
        boolean build = isBuildAllowed(siege);
        // The leash is at least 128: a wave spawned 150 blocks out set a leash of 198, so
        // attackers farther than that from the target are removed and disbanded.
        double leash = Math.max(MAX_ATTACKER_DISTANCE, siege.getLeash());
        for (NpcFaction npc : siege.getLoadedAttackers()) {
            // A disbanded attacker is taken off the siege first, so it no longer counts toward the
            // wave or its health bar.
            if (npc.getDistanceSq(target) > leash * leash) {
                siege.removeAttacker(npc);
                Settlements.disband(npc, now + 20);
                continue;
            }
            if (isEngineer(npc)) {
                commandEngineer(world, npc, settlement);
                continue;
            }
            dropForeignTarget(npc);
            // Re-aimed each pass, which also moves the npc's home to where it now stands.
            aim(npc, target, breach, build);
        }

        // Defenders are commanded in every state once the muster is over, warmups included.
        commandDefenders(world, siege, settlement, target);

        // The maximum counts only loaded time, so a siege in an unloaded city is not lifted by the
        // clock.
        if (siege.getTotalTicks() >= AWDiplomacyStatics.siegeMaxTicks) {
            end(world, data, siege, Outcome.LIFTED);
            return;
        }

        if (siege.getState() == Siege.State.WARMUP) {
            // When no spawn position is found, spawnWave returns null and the siege stays in
            // WARMUP, retrying each pass; its state ticks keep growing, which later lets positions
            // inside the city be accepted.
            if (siege.getStateTicks() >= AWDiplomacyStatics.siegeWarmupTicks) {
                BlockPos spawnPos = spawnWave(world, siege, settlement, target);
                if (spawnPos != null) {
                    // Engines come only with the first wave of a full siege, tested before the
                    // wave counter is increased.
                    if (siege.getKind() == Siege.Kind.SIEGE && siege.getWavesSpawned() == 0) {
                        spawnEngines(world, siege, settlement, target, spawnPos);
                    }
                    siege.setWavesSpawned(siege.getWavesSpawned() + 1);
                    siege.setState(Siege.State.WAVE);
                    playHorn(world, center);
                }
            }
        } else {
            // A wave is beaten once none of its non-engineer attackers is loaded and the grace has
            // passed; after the last wave this means the city held.
            if (getWaveAttackers(siege).isEmpty() && now >= siege.reconnectGraceUntil) {
                if (siege.getWavesSpawned() >= siege.getTotalWaves()) {
                    end(world, data, siege, Outcome.DEFENDED);
                    return;
                }
                siege.setState(Siege.State.WARMUP);
            } else {
                // While the wave lives, idle time grows by 20 per pass; onNpcDeath resets it on
                // any death on either side.
                siege.addIdleTicks(20);
                // A stall limit of 0 or less turns the stall check off.
                if (AWDiplomacyStatics.siegeWaveStallTicks > 0 && siege.getIdleTicks() >= AWDiplomacyStatics.siegeWaveStallTicks) {
                    AncientWarfareNPC.LOG.info("{} {}: wave {}/{} stalled, it withdraws", siege.getKind().getName(), siege.getId(), siege
                            .getWavesSpawned(), siege.getTotalWaves());
                    // A stalled last wave ends the siege as lifted rather than withdrawing into
                    // another warmup.
                    if (siege.getWavesSpawned() >= siege.getTotalWaves()) {
                        end(world, data, siege, Outcome.LIFTED);
                        return;
                    }
                    // The stalled wave withdraws with staggered disbanding; engineers stay with
                    // their engines.
                    for (NpcFaction npc : getWaveAttackers(siege)) {
                        siege.removeAttacker(npc);
                        npc.setAttackTarget(null);
                        Settlements.disband(npc, now + 20 + world.rand.nextInt(100));
                    }
                    siege.setState(Siege.State.WARMUP);
                }
            }
        }

        // Reached only while the siege is still running; every path that ends it returns before
        // this.
        showBar(world, siege, settlement, barKeys);
    }

    private static String keyPrefix(Siege siege) {
        // Picks the text family, so a raid announcing "start" uses command.aw.raid.announce.start.
        return siege.getKind() == Siege.Kind.SIEGE ? "command.aw.siege." : "command.aw.raid.";
    }

    private static void showBar(WorldServer world, Siege siege, Settlement settlement, Set<String> barKeys) {
        String key = BAR_PREFIX + siege.getId();
        barKeys.add(key);

        ITextComponent name;
        float progress;
        ITextComponent cityName = Settlements.displayName(settlement);
        ITextComponent enemyName = FactionMembership.factionName(siege.getAttackerFaction());
        if (siege.getState() == Siege.State.WARMUP) {
            name = new TextComponentTranslation(keyPrefix(siege) + "bar.warmup", cityName, enemyName, siege.getWavesSpawned() + 1, siege
                    .getTotalWaves());
            // Warmup progress fills as the state ticks approach the warmup length: 300 of 600
            // ticks shows 0.5.
            progress = (float) siege.getStateTicks() / AWDiplomacyStatics.siegeWarmupTicks;
        } else {
            name = new TextComponentTranslation(keyPrefix(siege) + "bar.wave", cityName, enemyName, siege.getWavesSpawned(), siege
                    .getTotalWaves());
            float health = 0;
            for (NpcFaction npc : getWaveAttackers(siege)) {
                health += npc.getHealth();
            }
            // Wave progress is the wave's remaining health over its health at spawn: ten 20-health
            // attackers give 200, and with half of them dead the bar shows 0.5; a wave that
            // spawned nobody shows 0.
            progress = siege.getWaveMaxHealth() <= 0 ? 0 : health / siege.getWaveMaxHealth();
        }

        // The bar is shown in the city's bounds grown by the manpower bar range.
        AxisAlignedBB area = settlement.getAABB().grow(AWDiplomacyStatics.manpowerBarRange);
        AreaBossBars.show(world, key, area, name, BossInfo.Color.RED, BossInfo.Overlay.NOTCHED_10, progress);
    }

    static void end(World world, SettlementData data, Siege siege, Outcome outcome) {
        // Removing the siege first means attackers loading later find no siege and are disbanded
        // by onAttackerJoinWorld; end itself disbands only the loaded ones.
        data.removeSiege(siege);
        Settlement settlement = data.get(siege.getSettlementId());
        long now = world.getTotalWorldTime();
        // Clears the city only if it still points at this siege, and stamps both cooldown marks
        // there; a raid stamps only the general one.
        if (settlement != null && settlement.getActiveSiegeId() == siege.getId()) {
            settlement.setActiveSiegeId(0);
            settlement.setLastSiegeEnd(restClock(world));
            if (siege.getKind() == Siege.Kind.SIEGE) {
                settlement.setLastFullSiegeEnd(restClock(world));
            }
        }
        data.markDirty();
        AreaBossBars.hide(BAR_PREFIX + siege.getId());

        for (NpcFaction npc : siege.getLoadedAttackers()) {
            npc.setAttackTarget(null);
            // staggered so the attackers do not all disband in the same tick
            Settlements.disband(npc, now + 100 + world.rand.nextInt(300));
        }

        // Walks a copy of the loaded entity list, so the loop does not depend on that list while
        // entities are changed.
        for (Entity entity : new ArrayList<>(world.loadedEntityList)) {
            if (settlement != null && entity instanceof NpcFaction && Settlements.isDefender((NpcFaction) entity, settlement)) {
                // Every defender of the city gets its saved post back, including any that are
                // still out fighting.
                restorePost((NpcFaction) entity);
            }
            // Engines are found by their own awSiege tag; the tag is removed whatever the outcome,
            // so a kept engine no longer belongs to any siege.
            if (entity instanceof VehicleBase && entity.getEntityData().getInteger("awSiege") == siege.getId()) {
                entity.getEntityData().removeTag("awSiege");
                if (outcome.removesEngines()) {
                    entity.setDead();
                }
            }
        }

        // The announce key is the outcome name in lower case; with no settlement the city shows as
        // "?".
        announce(world, siege, outcome.name().toLowerCase(Locale.ROOT), settlement);
        // Defended, lifted and unsupported sieges count as a failed attack by the attacker against
        // the city's faction.
        if (settlement != null && (outcome == Outcome.DEFENDED || outcome == Outcome.LIFTED || outcome == Outcome.UNSUPPORTED)) {
            Diplomacy.onAttackFailed(world, siege.getAttackerFaction(), settlement.getFaction());
        }
        if (settlement != null && outcome == Outcome.PLUNDERED) {
            Diplomacy.onCityPlundered(world, settlement.getFaction(), siege.getAttackerFaction());
        }

        // Armies and assault builds tied to this siege id are released after the siege is gone
        // from the data.
        Armies.releaseAll(world, siege.getId());
        AssaultBuilds.removeAll(world, siege.getId());

        // Levies settle first, then service is told, both with the outcome.
        WarLevies.onSiegeEnded(world, data, siege, outcome);
        Service.onSiegeEnded(world, siege, settlement, outcome);
        AncientWarfareNPC.LOG.info("{} {} of city {} by {} ended: {}", siege.getKind()
                .getName(), siege.getId(), siege.getSettlementId(), siege.getAttackerFaction(), outcome);

    }

    // -------------------------------------------------- NEW CAMPAIGNS --------------------------------------------------

    private static void tryStartSiege(WorldServer world, SettlementData data, long now) {
        // The cap counts every siege held in the data, not only those in this dimension.
        if (data.getSieges().size() >= AWDiplomacyStatics.maxActiveSieges) {
            return;
        }
        int dimension = world.provider.getDimension();
        List<Settlement> cities = new ArrayList<>();
        for (Settlement settlement : data.getAll()) {
            // Candidates are active faction cities in this dimension that are not kingdoms, not
            // besieged, rested since their last attack and have a player nearby.
            if (settlement.getDimension() == dimension && settlement.isActive() && settlement.getType() == Settlement.Type.FACTION_CITY && !Kingdoms.isKingdom(settlement.getFaction()) && !isBesieged(settlement) && isCooledDown(world, settlement) && isPlayerNear(world, settlement.getCenter())) {
                cities.add(settlement);
            }
        }
        // Shuffled so that no city is always tried first.
        Collections.shuffle(cities, world.rand);
        for (Settlement settlement : cities) {
            List<String> options = new ArrayList<>(FactionRelations.getDeclaredEnemies(world, settlement.getFaction()));
            // Kingdoms never attack here, and any enemy canStart rejects is dropped.
            options.removeIf(enemy -> Kingdoms.isKingdom(enemy) || canStart(world, settlement, enemy) != null);
            // The chance is rolled per candidate city and at most one siege starts per call: with
            // chance 0.25 and three eligible cities the odds of a start are 1 - 0.75^3, about
            // 0.58.
            if (options.isEmpty() || world.rand.nextDouble() >= AWDiplomacyStatics.siegeChance) {
                continue;
            }
            String attacker = options.get(world.rand.nextInt(options.size()));
            start(world, data, settlement, attacker, chooseKind(world, settlement, attacker, now));
            return;
        }
    }

    private static boolean isPlayerNear(World world, BlockPos pos) {
        double range = AWDiplomacyStatics.siegePlayerRange;
        for (EntityPlayer player : world.playerEntities) {
            // Spectators never count, and a player exactly at the range still does.
            if (!player.isSpectator() && player.getDistanceSq(pos) <= range * range) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts the city's own living faction npcs inside its bounds and, for an owned city, the
     * owner's non-passive npcs there; npcs outside the bounds are not counted.
     */
    private static int countGarrison(World world, Settlement settlement) {
        int count = 0;
        for (NpcFaction npc : world.getEntitiesWithinAABB(NpcFaction.class, settlement.getAABB())) {
            Settlement other = Settlements.getSettlementOf(npc);
            if (npc.isEntityAlive() && other != null && other.getId() == settlement.getId()) {
                count++;
            }
        }
        if (settlement.getOwnerId() != null) {
            for (NpcPlayerOwned npc : world.getEntitiesWithinAABB(NpcPlayerOwned.class, settlement.getAABB())) {
                if (npc.isEntityAlive() && !npc.isPassive() && settlement.getOwnerId().equals(npc.getOwner().getUUID())) {
                    count++;
                }
            }
        }
        return count;
    }

    /** The position of the city's living leader, or its last known position. */
    static BlockPos getTarget(WorldServer world, Settlement settlement) {
        // Falls back to the last known position when there is no leader id or the leader is dead
        // or not loaded.
        if (settlement.getLeaderId() != null) {
            Entity leader = world.getEntityFromUuid(settlement.getLeaderId());
            if (leader != null && leader.isEntityAlive()) {
                return leader.getPosition();
            }
        }
        return settlement.getLastLeaderPos();
    }

    /** Drops a faction npc target the attacker is not hostile towards. */
    private static void dropForeignTarget(NpcFaction npc) {
        EntityLivingBase target = npc.getAttackTarget();
        // Only faction npc targets are checked; a player or another mob stays targeted.
        if (target instanceof NpcFaction && !npc.isHostileTowards(target)) {
            npc.setAttackTarget(null);
            // Every target task running at this moment is reset along with the cleared target.
            for (EntityAITasks.EntityAITaskEntry entry : npc.targetTasks.taskEntries) {
                if (entry.using) {
                    entry.action.resetTask();
                }
            }
        }
    }

    /**
     * Homes the attacker where it stands and points its assault AI at the target.
     */
    private static void aim(NpcFaction npc, BlockPos target, boolean breach, boolean build) {
        // Homing at the current position every pass keeps the home restriction from pulling the
        // attacker back toward where it spawned.
        npc.setHomePosAndDistance(npc.getPosition(), npc.getHomeRange());

        NpcAIFactionAssault ai = getOrAddAssaultAI(npc);
        ai.setTarget(target);
        ai.setBreachAllowed(breach);
        ai.setBuildAllowed(build);
    }

    /** Whether the attackers may breach, per the config: always, in full sieges only, or never. */
    static boolean isBreachAllowed(Siege siege) {
        // "all" allows breaching in every attack, "siege" only in full sieges, and any other value
        // never: "siege" during a raid gives false.
        return "all".equals(AWDiplomacyStatics.attackerBreach) || "siege".equals(AWDiplomacyStatics.attackerBreach) && siege
                .getKind() == Siege.Kind.SIEGE;
    }

    /**
     * Whether the attackers may build, per the config: always, in full sieges only, or never.
     */
    static boolean isBuildAllowed(Siege siege) {
        // Same rule as isBreachAllowed, read from the build setting.
        return "all".equals(AWDiplomacyStatics.attackerBuild) || "siege".equals(AWDiplomacyStatics.attackerBuild) && siege
                .getKind() == Siege.Kind.SIEGE;
    }

    // -------------------------------------------------- DEFENDERS --------------------------------------------------

    private static void commandDefenders(WorldServer world, Siege siege, Settlement settlement, BlockPos leaderPos) {
        // Only attackers inside the grown city bounds count; engineers there are included.
        AxisAlignedBB area = settlement.getAABB().grow(AWDiplomacyStatics.defenderPerimeterMargin);
        List<NpcFaction> perimeter = new ArrayList<>();
        for (NpcFaction npc : siege.getLoadedAttackers()) {
            if (area.contains(npc.getPositionVector())) {
                perimeter.add(npc);
            }
        }

        // Both radii are squared once so distances can be compared without roots.
        double guardSq = (double) AWDiplomacyStatics.defenderGuardRadius * AWDiplomacyStatics.defenderGuardRadius;
        double rangeSq = (double) AWDiplomacyStatics.defenderResponseRange * AWDiplomacyStatics.defenderResponseRange;
        Map<NpcFaction, Integer> engaged = new HashMap<>();
        // Counts the melee defenders already on each attacker; archers are never counted, so no
        // cap limits them.
        for (NpcFaction def : world.getEntitiesWithinAABB(NpcFaction.class, area)) {
            EntityLivingBase current = def.getAttackTarget();
            if (current instanceof NpcFaction && perimeter.contains(current) && !(def instanceof IRangedAttackMob) && Settlements.isDefender(
                    def, settlement)) {
                engaged.merge((NpcFaction) current, 1, Integer::sum);
            }
        }

        for (NpcFaction defender : world.getEntitiesWithinAABB(NpcFaction.class, area)) {
            if (!defender.isEntityAlive() || !Settlements.isDefender(defender, settlement)) {
                continue;
            }
            // A defender whose post is within the guard radius of the leader stays as a guard:
            // with a radius of 8, a post 5 blocks from the leader keeps its npc there.
            if (getPost(defender).distanceSq(leaderPos) <= guardSq) {
                continue;
            }
            // With no attacker inside, every defender that got past the guard check returns to its
            // post.
            if (perimeter.isEmpty()) {
                restorePost(defender);
                continue;
            }
            if (defender instanceof IRangedAttackMob) {
                commandRangedDefender(defender, perimeter, area);
                continue;
            }

            // melee defenders keep their target, or take the nearest attacker that is not yet fully engaged
            EntityLivingBase current = defender.getAttackTarget();
            // A melee defender keeps a living target that is an attacker inside or anything inside
            // the area; otherwise it picks a new one.
            boolean keep = current != null && current.isEntityAlive() && (perimeter.contains(current) || area.contains(current
                    .getPositionVector()));
            EntityLivingBase target = keep ? current : nearestFree(defender, perimeter, engaged, rangeSq);
            // No attacker within reach or below the engage cap, so the defender goes back to its
            // post.
            if (target == null) {
                restorePost(defender);
                continue;
            }
            if (target != current) {
                defender.setAttackTarget(target);
                if (target instanceof NpcFaction) {
                    // The new engagement is counted at once, so later defenders in this same loop
                    // see it when choosing.
                    engaged.merge((NpcFaction) target, 1, Integer::sum);
                }
            }
            // The post is saved only once, so the original home survives the re-homing that
            // follows every pass.
            savePost(defender);
            // the home follows the target, the saved post is restored later
            defender.setHomePosAndDistance(target.getPosition(), defender.getHomeRange());
        }
    }

    private static void commandRangedDefender(NpcFaction archer, List<NpcFaction> perimeter, AxisAlignedBB area) {
        // Archers are always put back at their post and fight from there.
        restorePost(archer);
        EntityLivingBase current = archer.getAttackTarget();
        // A living target inside the area that the archer can see is kept.
        if (current != null && current.isEntityAlive() && area.contains(current.getPositionVector()) && archer.getEntitySenses()
                .canSee(current)) {
            return;
        }
        // The archer's follow range bounds its search, and only attackers it can see are chosen.
        double range = archer.getEntityAttribute(SharedMonsterAttributes.FOLLOW_RANGE).getAttributeValue();
        NpcFaction target = null;
        for (NpcFaction npc : perimeter) {
            double distanceSq = npc.getDistanceSq(archer);
            if (distanceSq <= range * range && archer.getEntitySenses().canSee(npc) && (target == null || distanceSq < target
                    .getDistanceSq(archer))) {
                target = npc;
            }
        }
        if (target != null) {
            archer.setAttackTarget(target);
        }
    }

    @Nullable
    private static NpcFaction nearest(NpcBase from, List<NpcFaction> attackers) {
        NpcFaction ret = null;
        for (NpcFaction other : attackers) {
            if (!from.isMarkedUnreachable(other) && (ret == null || other.getDistanceSq(from) < ret.getDistanceSq(from))) {
                ret = other;
            }
        }
        return ret;
    }

    @Nullable
    private static NpcFaction nearestFree(NpcBase from, List<NpcFaction> attackers, Map<NpcFaction, Integer> engaged, double rangeSq) {
        NpcFaction ret = null;
        double best = rangeSq;
        for (NpcFaction other : attackers) {
            double distanceSq = other.getDistanceSq(from);
            // Uses <=, so among attackers at the same distance the later one in the list wins.
            if (distanceSq <= best && engaged.getOrDefault(other, 0) < AWDiplomacyStatics.defenderMaxPerAttacker && !from
                    .isMarkedUnreachable(other)) {
                ret = other;
                best = distanceSq;
            }
        }
        return ret;
    }

    private static BlockPos getPost(NpcFaction npc) {
        NBTTagCompound nbt = npc.getEntityData();
        // A defender out fighting reports its saved post; one at home reports its current home.
        return nbt.hasKey(TAG_POST) ? BlockPos.fromLong(nbt.getLong(TAG_POST)) : npc.getHomePosition();
    }

    private static void savePost(NpcFaction npc) {
        NBTTagCompound nbt = npc.getEntityData();
        // Keeps the first saved post; later calls while the defender is still out leave it
        // unchanged.
        if (!nbt.hasKey(TAG_POST)) {
            nbt.setLong(TAG_POST, npc.getHomePosition().toLong());
            nbt.setInteger(TAG_POST_RANGE, npc.getHomeRange());
        }
    }

    static void restorePost(NpcFaction npc) {
        NBTTagCompound nbt = npc.getEntityData();
        // Does nothing for a defender that was never sent out.
        if (nbt.hasKey(TAG_POST)) {
            npc.setHomePosAndDistance(BlockPos.fromLong(nbt.getLong(TAG_POST)), nbt.getInteger(TAG_POST_RANGE));
            nbt.removeTag(TAG_POST);
            nbt.removeTag(TAG_POST_RANGE);
        }
    }

    /**
     * Alerts idle npcs on the victim's side within the group alert range to attack whoever hurt it.
     */
    public static void onNpcHurt(NpcFaction victim, @Nullable Entity source) {
        // A group alert range of 0 or less turns the alert off; only a living attacker triggers
        // it.
        if (AWDiplomacyStatics.groupAlertRange <= 0 || !(source instanceof EntityLivingBase) || !source.isEntityAlive()) {
            return;
        }
        EntityLivingBase attacker = (EntityLivingBase) source;
        NBTTagCompound victimNbt = victim.getEntityData();
        // Victims with a siege tag are raiders; the others must belong to an active settlement.
        boolean raider = victimNbt.hasKey("awSiege");
        Settlement settlement = raider ? null : Settlements.getSettlementOf(victim);
        if (!raider && (settlement == null || !settlement.isActive())) {
            return;
        }
        for (NpcFaction npc : victim.world.getEntitiesWithinAABB(NpcFaction.class, victim.getEntityBoundingBox().grow(
                AWDiplomacyStatics.groupAlertRange))) {
            // Only idle npcs respond; the victim and the attacker itself are skipped.
            if (npc == victim || npc == attacker || !npc.isEntityAlive() || npc.getAttackTarget() != null) {
                continue;
            }
            boolean allied;
            if (raider) {
                // Raiders help only npcs carrying the same siege id; the key check keeps untagged
                // npcs out.
                allied = npc.getEntityData().getInteger("awSiege") == victimNbt.getInteger("awSiege") && npc.getEntityData()
                        .hasKey("awSiege");
            } else {
                allied = Settlements.isDefender(npc, settlement);
            }
            // Engineers never respond, and the helper must itself be hostile to the attacker and
            // able to reach it.
            if (allied && !isEngineer(npc) && npc.isHostileTowards(attacker) && !npc.isMarkedUnreachable(attacker)) {
                npc.setAttackTarget(attacker);
            }
        }
    }

    // -------------------------------------------------- SIEGE ENGINES --------------------------------------------------

    private static void commandEngineer(WorldServer world, NpcFaction engineer, Settlement settlement) {
        // keep a living target
        EntityLivingBase target = engineer.getAttackTarget();
        if (target != null && target.isEntityAlive()) {
            return;
        }
        // otherwise target the nearest npc of the defending faction in range
        NpcFaction nearest = null;
        double bestDistanceSq = Double.MAX_VALUE;
        // The search box is the engineer's box grown by 96 blocks, and any living npc of the
        // defending faction counts, not only this city's defenders.
        for (NpcFaction npc : world.getEntitiesWithinAABB(NpcFaction.class, engineer.getEntityBoundingBox().grow(ENGINE_TARGET_RANGE))) {
            if (npc.isEntityAlive() && settlement.getFaction().equals(npc.getFaction())) {
                double distanceSq = npc.getDistanceSq(engineer);
                if (distanceSq < bestDistanceSq) {
                    bestDistanceSq = distanceSq;
                    nearest = npc;
                }
            }
        }
        if (nearest != null) {
            engineer.setAttackTarget(nearest);
        }
    }

    /**
     * Returns the npc's existing assault task if it has one, so repeated calls from aim add
     * nothing.
     */
    static NpcAIFactionAssault getOrAddAssaultAI(NpcBase npc) {
        for (EntityAITasks.EntityAITaskEntry entry : npc.tasks.taskEntries) {
            if (entry.action instanceof NpcAIFactionAssault) {
                return (NpcAIFactionAssault) entry.action;
            }
        }
        NpcAIFactionAssault ai = new NpcAIFactionAssault(npc);
        // The assault task is added at priority 1.
        npc.tasks.addTask(1, ai);
        // ranged attack tasks get mutex bits 3
        for (EntityAITasks.EntityAITaskEntry entry : npc.tasks.taskEntries) {
            if (entry.action instanceof NpcAIFactionRangedAttack) {
                entry.action.setMutexBits(3);
            }
        }
        return ai;
    }

    @Nullable
    private static BlockPos spawnWave(WorldServer world, Siege siege, Settlement settlement, BlockPos target) {
        // An outside position is tried first; only when none is found is the general search around
        // the target used.
        BlockPos base = findSpawnPosOutside(world, target, settlement);
        if (base == null) {
            BlockPos nearby = findSpawnPos(world, target);
            // a position inside the city is only used after waiting past the warmup
            boolean onTheWalls = nearby != null && settlement.contains(settlement.getDimension(), new BlockPos(nearby.getX(), settlement
                    .getMin().getY(), nearby.getZ()));
            // A position inside the city is accepted only once the warmup plus 1200 ticks has
            // passed: with a 600-tick warmup, from 1800 state ticks on.
            if (nearby != null && (!onTheWalls || siege.getStateTicks() >= AWDiplomacyStatics.siegeWarmupTicks + OUTSIDE_SPAWN_PATIENCE_TICKS)) {
                base = nearby;
            }
        }
        if (base == null) {
            return null;
        }

        double dx = base.getX() - target.getX();
        double dz = base.getZ() - target.getZ();
        // The leash grows with the spawn distance and never shrinks: a base 100 blocks from the
        // target gives at least 148.
        siege.setLeash(Math.max(siege.getLeash(), (int) Math.sqrt(dx * dx + dz * dz) + LEASH_MARGIN));

        List<String> types = new ArrayList<>();
        List<Integer> weights = new ArrayList<>();
        // Full sieges and raids each use their own weighted unit list, falling back to the
        // soldier.
        parseWeights(siege.getKind() == Siege.Kind.SIEGE ? AWDiplomacyStatics.fullSiegeUnitWeights : AWDiplomacyStatics.raidUnitWeights,
                FALLBACK_UNIT, types, weights);

        float maxHealth = 0.0F;
        int count = 0;
        // Units that cannot be created or spawned are skipped, so a wave can hold fewer than the
        // per-wave count.
        for (int i = 0; i < siege.getAttackersPerWave(); i++) {
            NpcFaction attacker = createWeightedUnit(world, types, weights, siege.getAttackerFaction());
            if (attacker == null) {
                continue;
            }

            // Each attacker lands on the top block at a random offset of up to 3 blocks on x and
            // z.
            BlockPos pos = world.getTopSolidOrLiquidBlock(base.add(world.rand.nextInt(SPAWN_SPREAD * 2 + 1) - SPAWN_SPREAD, 0, world.rand
                    .nextInt(SPAWN_SPREAD * 2 + 1) - SPAWN_SPREAD));
            attacker.setLocationAndAngles(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, world.rand.nextFloat() * 360F, 0.0F);

            // The awSiege id links the npc to its siege across reloads; awSiegeEnemy stores the
            // defending faction.
            attacker.getEntityData().setInteger("awSiege", siege.getId());
            attacker.getEntityData().setString("awSiegeEnemy", settlement.getFaction());
            attacker.setHealth(attacker.getMaxHealth());
            if (world.spawnEntity(attacker)) {
                siege.addAttacker(attacker);
                aim(attacker, target, isBreachAllowed(siege), isBuildAllowed(siege));
                maxHealth += attacker.getMaxHealth();
                count++;
            }
        }
        // The wave's health at spawn becomes the full bar, counting only the attackers that
        // spawned.
        siege.setWaveMaxHealth(maxHealth);
        // the new wave gets a short grace before it can count as beaten
        siege.reconnectGraceUntil = world.getTotalWorldTime() + 40L;
        if (count == 0) {
            AncientWarfareNPC.LOG.warn("{} {}: no attacker could be spawned, check the unit weights in the config", siege.getKind()
                    .getName(), siege.getId());
        }
        AncientWarfareNPC.LOG.info("{} {}: wave {}/{} of {} attackers at {}", siege.getKind()
                .getName(), siege.getId(), siege.getWavesSpawned() + 1, siege.getTotalWaves(), count, base);

        return base;
    }

    /**
     * Places the siege engines in a row across the line from the target to the first wave's origin, outside
     * the city.
     */
    private static void spawnEngines(WorldServer world, Siege siege, Settlement settlement, BlockPos target, BlockPos base) {
        int amount = AWDiplomacyStatics.fullSiegeEngines;
        // An engine amount of 0 or less places no engines.
        if (amount <= 0) {
            return;
        }
        List<String> types = new ArrayList<>();
        List<Integer> weights = new ArrayList<>();
        parseWeights(AWDiplomacyStatics.fullSiegeEngineTypes, FALLBACK_ENGINE, types, weights);

        double dx = base.getX() - target.getX();
        double dz = base.getZ() - target.getZ();
        double length = Math.sqrt(dx * dx + dz * dz);
        // A base on the target gives no direction, so the row then points along +x.
        if (length < 1) {
            dx = 1D;
            dz = 0D;
            length = 1D;
        }
        dx /= length;
        dz /= length;
        // Engines stand no farther out than the wave's base.
        double distance = Math.min(AWDiplomacyStatics.fullSiegeEngineDistance, length);
        int placed = 0;
        for (int i = 0; i < amount; i++) {
            // The row is centered on the line: 3 engines at spacing 6 sit at -6, 0 and 6, and 2
            // engines at -3 and 3.
            double side = (i - (amount - 1) / 2.0D) * ENGINE_SPACING;
            // move outward along the line until the engine stands clear of the city
            double along = distance;
            BlockPos pos = new BlockPos(target.getX() + dx * along - dz * side, 64D, target.getZ() + dz * along + dx * side);
            // Steps 2 blocks outward until the engine is 4 blocks clear of the city, up to 16
            // blocks past the base distance.
            while (isInsideCity(settlement, pos, ENGINE_CITY_MARGIN) && along < length + OUTSIDE_SPAWN_EXTRA) {
                along += 2D;
                pos = new BlockPos(target.getX() + dx * along - dz * side, 64D, target.getZ() + dz * along + dx * side);
            }
            // A spot still inside the city or in an unloaded area is skipped, so fewer engines
            // than configured can be placed.
            if (isInsideCity(settlement, pos, ENGINE_CITY_MARGIN) || !world.isAreaLoaded(pos, 4)) {
                continue;
            }
            pos = world.getTopSolidOrLiquidBlock(pos);
            // Engines need a surface above y 0 that is not on liquid.
            if (pos.getY() > 0 && !world.getBlockState(pos.down()).getMaterial().isLiquid()) {
                String type = pickWeighted(world.rand, types, weights);
                if (spawnEngine(world, siege, type, pos, target)) {
                    placed++;
                }
            }
        }
        AncientWarfareNPC.LOG.info("siege {}: {} of {} siege engines placed", siege.getId(), placed, amount);

    }

    private static boolean isInsideCity(Settlement settlement, BlockPos pos, int margin) {
        // Compares x and z only, inclusive of the margin: with min x 100 and margin 4, x 96 counts
        // as inside.
        return pos.getX() >= settlement.getMin().getX() - margin && pos.getX() <= settlement.getMax()
                .getX() + margin && pos.getZ() >= settlement.getMin().getZ() - margin && pos.getZ() <= settlement.getMax()
                .getZ() + margin;
    }

    private static boolean spawnEngine(WorldServer world, Siege siege, String type, BlockPos pos, BlockPos target) {
        // An unknown, disabled or unpilotable type is logged and skipped.
        Optional<VehicleBase> engine = createEngine(world, type);
        if (!engine.isPresent()) {
            AncientWarfareNPC.LOG.warn("Siege engine type {} is unknown, disabled or cannot be manned by soldiers", type);
            return false;
        }
        NpcFaction engineer = createUnit(world, ENGINEER_UNIT, siege.getAttackerFaction());
        // Checked before the vehicle spawns, so no crewless engine is spawned for a failed
        // engineer.
        if (!(engineer instanceof NpcFactionSiegeEngineer)) {
            return false;
        }
        VehicleBase vehicle = engine.get();
        // face the target
        float yaw = (float) Math.toDegrees(MathHelper.atan2(-(target.getX() - pos.getX()), target.getZ() - pos.getZ()));
        yaw = (-yaw) + 180F; // compensate for changes in turret facing metrics
        vehicle.setPosition(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D);
        vehicle.rotationYaw = yaw;
        vehicle.prevRotationYaw = yaw;
        vehicle.localTurretRotationHome = yaw;
        vehicle.localTurretRotation = yaw;
        vehicle.localTurretDestRot = yaw;
        if (AWVehicleStatics.generalSettings.useVehicleSetupTime) {
            // The engine starts in its setup state when vehicle setup time is enabled.
            vehicle.setSetupState(true, 100);
        }
        vehicle.getEntityData().setInteger("awSiege", siege.getId());
        // The result reports the vehicle's spawn; a failed engineer spawn afterwards still returns
        // true.
        if (!world.spawnEntity(vehicle)) {
            return false;
        }

        engineer.setLocationAndAngles(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, yaw, 0);
        engineer.getEntityData().setInteger("awSiege", siege.getId());
        // the engineer is homed at its engine
        engineer.setHomePosAndDistance(pos, engineer.getHomeRange());
        engineer.setHealth(engineer.getMaxHealth());
        if (world.spawnEntity(engineer)) {
            // The engineer joins the siege, is given its engine and mounts it.
            siege.addAttacker(engineer);
            ((NpcFactionSiegeEngineer) engineer).setVehicle(vehicle);
            engineer.startRiding(vehicle);
        }
        return true;
    }

    /** Creates an enabled, soldier-pilotable vehicle of the configured type, at the configured material level. */
    private static Optional<VehicleBase> createEngine(World world, String type) {
        // Checks the types by config name; a disabled match is skipped and later entries with the
        // same name are still tried.
        for (IVehicleType check : VehicleType.vehicleTypes) {
            if (check == null || !check.getConfigName().equals(type)) {
                continue;
            }
            if (!check.isEnabled() || !check.canSoldiersPilot() || check.getMaterialType() == null) {
                continue;
            }
            // The material level is clamped to the type's levels: a configured level 5 on a
            // material with 3 levels gives 2.
            int level = Math.max(0, Math.min(AWDiplomacyStatics.fullSiegeEngineLevel, check.getMaterialType().getNumOfLevels() - 1));
            return VehicleType.getVehicleForType(world, check.getGlobalVehicleType(), level);
        }
        return Optional.empty();
    }


    @Nullable
    static NpcFaction createUnit(World world, String type, String faction) {
        Entity entity = EntityList.createEntityByIDFromName(new ResourceLocation(UNIT_PREFIX, type), world);
        // A type that is not a faction npc is replaced by the fallback soldier; if that fails too,
        // nothing is created.
        if (!(entity instanceof NpcFaction)) {
            AncientWarfareNPC.LOG.warn("Unit type {} is not a faction npc, using {}", type, FALLBACK_UNIT);
            entity = EntityList.createEntityByIDFromName(new ResourceLocation(UNIT_PREFIX, FALLBACK_UNIT), world);
            if (!(entity instanceof NpcFaction)) {
                return null;
            }
        }

        NpcFaction npc = (NpcFaction) entity;
        // Faction defaults are applied first, because the enabled check reads the npc's faction
        // defaults.
        npc.setFactionNameAndDefaults(faction);
        // Disabled in the config.
        if (!NpcDefaultsRegistry.getFactionNpcDefault(npc).isEnabled()) {
            return null;
        }
        // Persistent, so the unit is not despawned while the siege runs.
        npc.enablePersistence();
        return npc;

    }

    /** Falls back to the other listed types, then to a plain soldier, when the rolled type cannot be created. */
    @Nullable
    static NpcFaction createWeightedUnit(World world, List<String> types, List<Integer> weights, String faction) {
        // Tries the rolled type, then every listed type in order, then the soldier; null only when
        // all fail.
        NpcFaction unit = createUnit(world, pickWeighted(world.rand, types, weights), faction);
        if (unit != null) {
            return unit;
        }
        for (String type : types) {
            if ((unit = createUnit(world, type, faction)) != null) {
                return unit;
            }
        }
        return createUnit(world, FALLBACK_UNIT, faction);
    }

    /** Parses <code>type=weight</code> entries, used by both unit and siege engine configs. */
    static void parseWeights(String[] config, String fallback, List<String> types, List<Integer> weights) {
        // Each entry is "type=weight" or just "type": "soldier=3" gives weight 3, "archer" gives
        // 1.
        for (String entry : config) {
            String[] split = entry.split("=");
            int weight = 1;
            if (split.length > 1) {
                try {
                    // A weight that is not a number is logged and the entry keeps the default
                    // weight of 1.
                    weight = Integer.parseInt(split[1].trim());
                } catch (NumberFormatException e) {
                    AncientWarfareNPC.LOG.warn("Invalid weight in config entry: {}", entry);
                }
            }
            // Entries with an empty name or a weight of 0 or less are dropped; accepted entries
            // are appended to the given lists.
            if (!split[0].trim().isEmpty() && weight > 0) {
                types.add(split[0].trim());
                weights.add(weight);
            }
        }
        if (types.isEmpty()) {
            // no valid entry, use the fallback
            types.add(fallback);
            weights.add(1);
        }
    }

    /**
     * Rolls once over the summed weights and walks the entries: weights 3 and 1 give a total of 4,
     * rolls 0 to 2 pick the first type and 3 picks the second; lists from parseWeights always have
     * a positive total.
     */
    static String pickWeighted(Random rand, List<String> types, List<Integer> weights) {
        int total = 0;
        for (int weight : weights) {
            total += weight;
        }
        int roll = rand.nextInt(total);
        for (int i = 0; i < types.size(); i++) {
            roll -= weights.get(i);
            if (roll < 0) {
                return types.get(i);
            }
        }
        return types.get(0);
    }

    /**
     * A surface position just outside the city, on a random ray from the target; the shortest distance wins.
     */
    @Nullable
    private static BlockPos findSpawnPosOutside(World world, BlockPos center, Settlement settlement) {
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < OUTSIDE_SPAWN_ATTEMPTS; i++) {
            // Each attempt casts a random ray from the target, which is not necessarily the city
            // center.
            double angle = world.rand.nextDouble() * Math.PI * 2D;
            double dx = Math.cos(angle);
            double dz = Math.sin(angle);
            // distance along the ray to the city's edge
            double toWallX = dx > 1E-6 ? (settlement.getMax().getX() + 1 - center.getX()) / dx : dx < -1E-6 ? (settlement
                    .getMin()
                    .getX() - center.getX()) / dx : Double.MAX_VALUE;
            double toWallZ = dz > 1E-6 ? (settlement.getMax().getZ() + 1 - center.getZ()) / dz : dz < -1E-6 ? (settlement
                    .getMin()
                    .getZ() - center.getZ()) / dz : Double.MAX_VALUE;
            // The ray distance is clamped at 0 and gets the 8 to 24 block margin; spots past 240
            // blocks are skipped.
            double distance = Math.max(0, Math.min(toWallX, toWallZ)) + OUTSIDE_SPAWN_MIN_MARGIN + world.rand.nextInt(
                    OUTSIDE_SPAWN_EXTRA + 1);
            distance = Math.max(distance, AWDiplomacyStatics.siegeSpawnMinDistance);
            if (distance > OUTSIDE_SPAWN_MAX_DISTANCE) {
                continue;
            }
            BlockPos pos = new BlockPos(center.getX() + dx * distance, 64D, center.getZ() + dz * distance);
            // A point the ray still lands inside the city is skipped.
            if (settlement.contains(settlement.getDimension(), new BlockPos(pos.getX(), settlement.getMin().getY(), pos.getZ()))) {
                continue;
            }
            if (!world.isAreaLoaded(pos, 5)) {
                continue;
            }
            pos = world.getTopSolidOrLiquidBlock(pos);
            // Needs a surface above y 0 that is not on liquid.
            if (pos.getY() <= 0 || world.getBlockState(pos.down()).getMaterial().isLiquid()) {
                continue;
            }
            // The closest usable spot over all attempts wins.
            if (distance < bestDistance) {
                bestDistance = distance;
                best = pos;
            }
        }
        return best;
    }

    /**
     * A dry surface position at a random distance around the center, retried at half the distance when none is found.
     */
    @Nullable
    private static BlockPos findSpawnPos(World world, BlockPos center) {
        int min = AWDiplomacyStatics.siegeSpawnMinDistance;
        // The maximum never falls below the minimum.
        int max = Math.max(min, AWDiplomacyStatics.siegeSpawnMaxDistance);
        for (double factor : new double[] {1.0D, 0.5D}) {
            for (int i = 0; i < SPAWN_ATTEMPTS; i++) {
                // Distances are uniform between the minimum and maximum, capped at 112 and then
                // scaled: min 32 and max 64 give 32 to 64 on the first pass and 16 to 32 on the
                // second.
                double distance = min + world.rand.nextDouble() * (max - min);
                distance = Math.min(distance, 112.0D) * factor;
                double angle = world.rand.nextDouble() * Math.PI * 2D;
                BlockPos pos = new BlockPos(center.getX() + MathHelper.cos((float) angle) * distance, 64D, center.getZ() + MathHelper
                        .sin((float) angle) * distance);
                if (!world.isAreaLoaded(pos, 5)) {
                    continue;
                }
                pos = world.getTopSolidOrLiquidBlock(pos);
                // The first dry surface found is returned, not the closest.
                if (pos.getY() > 0 && !world.getBlockState(pos.down()).getMaterial().isLiquid()) {
                    return pos;
                }
            }
        }
        return null;
    }

    /** Plays a random horn to the players in range, from the direction of the source. */
    private static void playHorn(World world, BlockPos target) {
        SoundEvent sound = SoundEvent.REGISTRY.getObject(new ResourceLocation("ancientwarfarestructure", HORNS[world.rand.nextInt(
                HORNS.length)]));
        if (sound == null) {
            return;
        }
        double radius = AWDiplomacyStatics.siegePlayerRange;
        for (EntityPlayer player : world.playerEntities) {
            // Only server players within the siege player range hear it.
            if (!(player instanceof EntityPlayerMP) || player.getDistanceSq(target) > radius * radius) {
                continue;
            }
            // play the sound at most 12 blocks from the player towards the source, so it is directional but audible
            Vec3d toSource = new Vec3d(target.getX() + 0.5D - player.posX, 0D, target.getZ() + 0.5D - player.posZ);
            // A player 50 blocks away hears the horn 12 blocks off in the source's direction; one
            // 5 blocks away hears it at the source.
            double offset = Math.min(12D, toSource.length());
            // The offset is horizontal only; a player standing on the source hears it at its own
            // position.
            toSource = toSource.length() < 1E-3D ? Vec3d.ZERO : toSource.normalize().scale(offset);
            ((EntityPlayerMP) player).connection.sendPacket(new SPacketSoundEffect(sound, SoundCategory.HOSTILE, player.posX + toSource.x, player
                    .posY, player.posZ + toSource.z, 2.0F, 1.0F));
        }
    }

    /**
     * Broadcasts a siege event to all players, when siege announcements are enabled.
     */
    private static void announce(World world, Siege siege, String key, @Nullable Settlement settlement) {
        MinecraftServer server = world.getMinecraftServer();
        // Does nothing when announcements are off or the world has no server.
        if (!AWDiplomacyStatics.announceSieges || server == null) {
            return;
        }
        ITextComponent city = settlement == null ? new TextComponentString("?") : Settlements.displayName(settlement);
        // The key joins the kind prefix, so a raid that was defended uses
        // command.aw.raid.announce.defended, with the city and the attacker's faction name as
        // arguments.
        ITextComponent message = new TextComponentTranslation(keyPrefix(siege) + "announce." + key, city, FactionMembership
                .factionName(siege.getAttackerFaction()));
        message.getStyle().setColor(TextFormatting.RED);
        // Sent to every player on the server, in red.
        server.getPlayerList().sendMessage(message);
    }
}
