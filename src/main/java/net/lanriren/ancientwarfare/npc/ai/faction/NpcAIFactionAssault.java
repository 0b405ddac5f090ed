package net.lanriren.ancientwarfare.npc.ai.faction;

import java.util.Arrays;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.block.Block;
import net.minecraft.block.BlockDoor;
import net.minecraft.block.SoundType;
import net.minecraft.block.material.Material;
import net.minecraft.block.state.BlockFaceShape;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.IRangedAttackMob;
import net.minecraft.entity.ai.EntityAITasks;
import net.minecraft.entity.passive.AbstractHorse;
import net.minecraft.init.Blocks;
import net.minecraft.pathfinding.Path;
import net.minecraft.pathfinding.PathPoint;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.event.ForgeEventFactory;
import net.lanriren.ancientwarfare.npc.ai.NpcAI;
import net.lanriren.ancientwarfare.npc.config.AWDiplomacyStatics;
import net.lanriren.ancientwarfare.npc.entity.NpcBase;
import net.lanriren.ancientwarfare.npc.war.Armies;
import net.lanriren.ancientwarfare.npc.war.AssaultBuilds;

/**
 * Drives a faction NPC toward an assault target.
 * Full repaths are throttled to once per REPATH_TICKS. When no progress is made the NPC
 * swims to shore, dismounts, clears foliage, builds a ladder or bridge, or breaks through.
 */

public class NpcAIFactionAssault extends NpcAI<NpcBase> {

    public static final int PRIORITY = 1;

    private static final double ARRIVED_DIST_SQ = 16d; //4 blocks
    private static final double MELEE_REACH_SQ = 3.5d * 3.5d; //melee attack engagement reach
    private static final double DIRECT_PATH_RANGE = 32d; //full path when inside this distance
    private static final int STEP_RANGE_XZ = 16; //far repath step-probe reach
    private static final int STEP_RANGE_Y = 6; //far repath drop/nudge allowance
    private static final int STEP_CANDIDATES = 24; //cells sampled per probe
    private static final int STEP_PATH_CHECKS = 4; //ranked candidates given a real path check
    private static final int REPATH_TICKS = 60; //how often a full repath is attempted
    private static final int MIN_REPATH_TICKS = 20; //re-probe cadence while stuck with a finished path
    //an enemy neither fought nor reached for this long is given up
    private static final int STUCK_TICKS = 60; //3 seconds
    //how long the assault pushes on after giving up an enemy
    private static final int PUSH_TICKS = 100; //5 seconds
    //a fight in which the enemy's health does not drop for this long is considered fruitless
    private static final int FRUITLESS_FIGHT_TICKS = 200; //10 seconds
    //how long a bailed-out target is refused before it may be re-engaged
    private static final int GIVE_UP_TICKS = 200; //10 seconds
    //movement-progress sampling: stuck = still far from target and no progress
    private static final int PROGRESS_CHECK_TICKS = 40; //2 seconds
    private static final int NO_PROGRESS_CHECKS = 2; //strikes before acting
    private static final int MIN_BREACH_TICKS = 20; //minimum breach duration (instant-break blocks)
    private static final int FOLIAGE_CLEAR_TICKS = 10; //duration of an opportunistic foliage clear
    private static final double BREACH_REACH_SQ = 3d * 3d;
    //tower climb: ladder columns
    private static final int LADDER_MIN_RISE = 3; //target this far above => consider a ladder
    private static final int MAX_LADDER_HEIGHT = 24; //solid rows probed before giving up on a wall
    private static final int LADDER_PLACE_TICKS = 6; //one rung per 0.3 s
    private static final double LADDER_JOIN_RANGE = 10d; //reuse a column this near
    private static final int BUILD_TIMEOUT_TICKS = 400; //20 s attempt cap
    private static final int TOP_PUSH_TICKS = 40; //2 s creep onto the roof
    private static final int BRIDGE_MAX_LENGTH = 10; //covered cells
    private static final int BRIDGE_PLACE_TICKS = 8; //0.4 s per plank
    private static final double AT_CELL_DIST_SQ = 2.25; //walked to a bridge cell
    //water recovery: stroll to a nearby standable shore cell before re-engaging
    private static final int SWIM_OUT_RANGE = 6; //shore search cube radius
    private static final int SWIM_OUT_TICKS = 60; //3 s stroll limit

    //what is currently being built
    private enum BuildMode { NONE, LADDER, BRIDGE }

    @Nullable private BlockPos target;
    private int repathDelay;
    //start of the current unreachable episode, or -1 when not stuck
    private long stuckSince = -1L;
    //world time until which the assault pushes on regardless of enemies
    private long pushUntil;
    //fruitless-combat tracking
    @Nullable private EntityLivingBase fightEnemy;
    private float fightEnemyHealth;
    private long fightSince;
    //opportunistic breaking: permission, current block, accumulated ticks
    private boolean breachAllowed;
    @Nullable private BlockPos breachPos;
    private int breachTicks;
    private int breachTotalTicks;
    //movement-progress sampling for the wall-handling chain
    @Nullable private BlockPos progressCheckPos;
    private long progressCheckTick;
    private int noProgressChecks;
    //tower climb / bridge building
    private boolean buildAllowed;
    private BuildMode buildMode = BuildMode.NONE;
    private int siegeId;
    private long buildStart;
    private long lastPlace;
    @Nullable private AssaultBuilds.Column column;
    private int climbStage; //0 walk to base, 1 climb, 2 top push
    private long topSince;
    @Nullable private EnumFacing bridgeDir;
    @Nullable private BlockPos bridgeStart;
    private int bridgeNext; //index of the next cell to floor, counted from bridgeStart
    private int bridgeEnd;
    //water recovery: stroll to a dry shore cell, then normal combat resumes
    @Nullable private BlockPos swimOutTo;
    private long swimOutUntil;

    public NpcAIFactionAssault(NpcBase npc) {
        super(npc);
        func_75248_a(1); //movement only; lets attack ai share
    }

    public void setTarget(@Nullable BlockPos target) {
        this.target = target;
    }

    @Override
    public boolean func_75250_a() {
        if (!super.func_75250_a() || target == null) {
            return false;
        }
        long now = npc.field_70170_p.func_82737_E();
        // A push or a swim-out keeps the task running whatever the enemy state.
        if (now < pushUntil) {
            return true;
        }
        //in water and out of melee reach: head for the nearest shore instead of fighting afloat
        EntityLivingBase enemy = npc.func_70638_az();
        // startSwimOut refuses while riding, so a mounted npc falls through to the normal enemy
        // checks.
        if (enemy != null && enemy.func_70089_S() && npc.func_70090_H() && npc.func_70068_e(enemy) > MELEE_REACH_SQ
                && startSwimOut(enemy.func_180425_c())) {
            return true;
        }
        if (enemy != null && enemy.func_70089_S()) {
            // Checked before isFighting so that a stalemate inside melee reach is still abandoned.
            if (isFruitlessFight(enemy, now)) {
                //stalemate: drop the enemy and push on with the assault
                stuckSince = -1L;
                fightEnemy = null;
                pushUntil = now + PUSH_TICKS;
                giveUp(enemy);
                return true;
            }
            if (isFighting(enemy)) {
                stuckSince = -1L;
                // Returning false leaves the enemy to the attack tasks and restarts the
                // unreachable timer.
                return false;
            }
            //enemy unreachable: after a few seconds of standing around, give it up
            //and push on with the assault
            if (stuckSince < 0L) {
                // The first tick without fighting starts the clock. The task stays off until
                // STUCK_TICKS have passed.
                stuckSince = now;
            } else if (now - stuckSince >= STUCK_TICKS) {
                stuckSince = -1L;
                pushUntil = now + PUSH_TICKS;
                giveUp(enemy);
                return true;
            }
            return false;
        }
        stuckSince = -1L;
        fightEnemy = null;
        // With no live enemy, the task runs until the npc is within 4 blocks of the target.
        return getDistanceSqToTarget() > ARRIVED_DIST_SQ;
    }

    /**
     * Bails from an enemy: marks it unreachable for GIVE_UP_TICKS, resets the running
     * target-selection tasks and clears the attack and revenge targets.
     */
    private void giveUp(EntityLivingBase enemy) {
        npc.markUnreachable(enemy, GIVE_UP_TICKS);
        for (EntityAITasks.EntityAITaskEntry entry : npc.field_70715_bh.field_75782_a) {
            // Only target tasks that are currently running are reset, so none of them keeps
            // holding the given-up enemy.
            if (entry.field_188524_c) {
                entry.field_75733_a.func_75251_c();
            }
        }
        // Both the attack target and the revenge target are cleared, so neither still points at
        // the enemy.
        npc.func_70624_b(null);
        npc.func_70604_c(null);
    }

    /**
     * True once the same enemy's health has not dropped by more than half a point
     * for FRUITLESS_FIGHT_TICKS.
     */
    private boolean isFruitlessFight(EntityLivingBase enemy, long now) {
        // Healing never resets the clock, and the recorded health only moves on a real drop. At 20
        // health, damage to 19.6 is ignored, while 19.4 restarts the 200-tick window. A different
        // enemy also restarts it.
        if (enemy != fightEnemy || enemy.func_110143_aJ() < fightEnemyHealth - 0.5f) {
            fightEnemy = enemy;
            fightEnemyHealth = enemy.func_110143_aJ();
            fightSince = now;
            return false;
        }
        return now - fightSince >= FRUITLESS_FIGHT_TICKS;
    }

    /**
     * True when the enemy is within melee reach, or is visible and either the npc is a ranged
     * attacker or still has a path to follow.
     */
    private boolean isFighting(EntityLivingBase enemy) {
        if (npc.func_70068_e(enemy) <= MELEE_REACH_SQ) {
            return true;
        }
        if (!npc.func_70635_at().func_75522_a(enemy)) {
            return false;
        }
        // func_75500_f is true when the navigator has no path. A melee npc out of reach with no
        // path is therefore not fighting.
        return npc instanceof IRangedAttackMob || !npc.func_70661_as().func_75500_f();
    }

    private double getDistanceSqToTarget() {
        // The target block's horizontal centre, at its base height.
        return npc.func_70092_e(target.func_177958_n() + 0.5d, target.func_177956_o(), target.func_177952_p() + 0.5d);
    }

    @Override
    public void func_75249_e() {
        // Paired with removeAITask(512) in func_75251_c.
        npc.addAITask(512);
        // Zero so the first update paths at once.
        this.repathDelay = 0;
    }

    @Override
    public void func_75246_d() {
        if (target == null) {
            return;
        }
        // Swim-out, breach and build never run together. Each one takes over the whole update
        // until it clears its own state.
        if (swimOutTo != null) {
            continueSwimOut();
            return;
        }
        if (breachPos != null) {
            continueBreach();
            return;
        }
        if (buildMode != BuildMode.NONE) {
            continueBuild();
            return;
        }
        //escape chain on sampled non-progress, in order: swim to a shore cell, leave a horse,
        //clear foliage in the way, build a ladder or bridge, then break through if allowed
        if (checkNoProgress()
                && (startSwimOut(target) || dismount() || startClearFoliage() || startBuild()
                || (breachAllowed && startBreach()))) {
            return;
        }
        if (repathDelay > 0) {
            repathDelay--;
            //wait out the delay while a path is running; once it is spent, re-probe after
            //MIN_REPATH_TICKS instead of standing still until the next full repath
            if (!npc.func_70661_as().func_75500_f() || repathDelay > REPATH_TICKS - MIN_REPATH_TICKS) {
                return;
            }
        }
        repathDelay = REPATH_TICKS;
        double distSq = getDistanceSqToTarget();
        //close in: try a full path straight to the target
        if (distSq <= DIRECT_PATH_RANGE * DIRECT_PATH_RANGE) {
            if (moveDirectly(distSq)) {
                return;
            }
        }
        //far away (or direct path obstructed): spend the pathfinder only on candidate steps
        if (moveStep(distSq)) {
            return;
        }
        //no step available - fall back to a full path
        this.moveRetryDelay = 0;
        this.moveToPosition(target, distSq);
    }

    private boolean moveDirectly(double distSq) {
        Path direct = npc.func_70661_as().func_179680_a(target);
        if (direct == null) {
            return false;
        }
        PathPoint end = direct.func_75870_c();
        //only take the path if its end gets meaningfully closer to the target
        if (end != null && end.func_75832_b(new PathPoint(target.func_177958_n(), target.func_177956_o(),
                target.func_177952_p())) < distSq - 4) {
            return npc.func_70661_as().func_75484_a(direct, this.moveSpeed);
        }
        return false;
    }

    /**
     * Samples STEP_CANDIDATES standable cells within STEP_RANGE_XZ blocks, keeps the
     * STEP_PATH_CHECKS nearest ones that are clearly closer to the target, and paths to the
     * first that works. Failing that, a cell at about the current range is tried as a detour.
     */
    private boolean moveStep(double distSq) {
        Random rand = npc.func_70681_au();
        BlockPos pos = npc.func_180425_c();
        BlockPos[] closer = new BlockPos[STEP_PATH_CHECKS];
        double[] closerDist = new double[STEP_PATH_CHECKS];
        BlockPos around = null;
        for (int i = 0; i < STEP_CANDIDATES; i++) {
            // Offsets span 16 either way in x and z and 6 in y. findStandable then scans up to 5
            // more cells down, so feet may end up to 11 below.
            BlockPos cell = findStandable(pos.func_177982_a(
                    rand.nextInt(2 * STEP_RANGE_XZ + 1) - STEP_RANGE_XZ,
                    rand.nextInt(2 * STEP_RANGE_Y + 1) - STEP_RANGE_Y,
                    rand.nextInt(2 * STEP_RANGE_XZ + 1) - STEP_RANGE_XZ));
            if (cell == null) {
                continue;
            }
            double cdist = cell.func_177951_i(target);
            // Must be more than 9 closer in squared terms; at distSq 400 a cell must be under 391.
            if (cdist < distSq - 9) { //clearly closer in straight line
                insertSorted(closer, closerDist, cell, cdist);
            } else if (around == null && Math.abs(Math.sqrt(cdist) - Math.sqrt(distSq)) < STEP_RANGE_Y) {
                around = cell; //side probe: roughly the current range
            }
        }
        // Tried nearest first. Each try runs the pathfinder, which is why only STEP_PATH_CHECKS
        // are kept.
        for (BlockPos best : closer) {
            if (best != null && tryMoveTo(best)) {
                return true;
            }
        }
        return around != null && tryMoveTo(around);
    }

    //keeps the co-indexed positions/distances arrays sorted by ascending distance
    private static void insertSorted(BlockPos[] arr, double[] dist, BlockPos cell, double cdist) {
        // Once the array is full, a cell no nearer than every kept one is dropped. An insert
        // shifts the last entry out, and equal distances go after existing ones.
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] == null || cdist < dist[i]) {
                for (int j = arr.length - 1; j > i; j--) {
                    arr[j] = arr[j - 1];
                    dist[j] = dist[j - 1];
                }
                arr[i] = cell;
                dist[i] = cdist;
                return;
            }
        }
    }

    /**
     * Scans straight down from pos for a feet position: two air cells the navigator can
     * stand on, with no liquid below. Returns null if none is found.
     */
    @Nullable
    private BlockPos findStandable(BlockPos pos) {
        for (int dy = 0; dy < STEP_RANGE_Y; dy++) {
            BlockPos feet = pos.func_177979_c(dy);
            // Returns the highest qualifying cell in the scan. Liquid below is refused, so a step
            // never ends on a water surface.
            if (npc.field_70170_p.func_175623_d(feet) && npc.field_70170_p.func_175623_d(feet.func_177984_a())
                    && npc.func_70661_as().func_188555_b(feet)
                    && !npc.field_70170_p.func_180495_p(feet.func_177977_b()).func_185904_a().func_76224_d()) {
                return feet;
            }
        }
        return null;
    }

    private boolean tryMoveTo(BlockPos cell) {
        Path path = npc.func_70661_as().func_179680_a(cell);
        if (path == null) {
            return false;
        }
        PathPoint end = path.func_75870_c();
        // Partial paths are rejected: the end must lie within 2 blocks (4 squared) of the cell.
        if (end != null && end.func_75832_b(new PathPoint(cell.func_177958_n(), cell.func_177956_o(),
                cell.func_177952_p())) <= 4) {
            return npc.func_70661_as().func_75484_a(path, this.moveSpeed);
        }
        return false;
    }

    /**
     * Sampled movement-progress check: every PROGRESS_CHECK_TICKS the position is compared with
     * the previous sample; a sample is stuck when the npc moved no more than sqrt(2) blocks while
     * still far from the target. Two consecutive stuck samples required.
     *
     * @return true once the current position is confirmed stuck - the chain may act
     */
    private boolean checkNoProgress() {
        long now = npc.field_70170_p.func_82737_E();
        // Samples are only taken while no swim-out, breach or build is running, so the first
        // sample after one compares against the position recorded before it.
        if (now - progressCheckTick < PROGRESS_CHECK_TICKS) {
            return false;
        }
        progressCheckTick = now;
        BlockPos pos = npc.func_180425_c();
        // NO_PROGRESS_CHECKS doubles here as a squared-distance limit, so moving at most one block
        // straight, or one block diagonally in x and z, still counts as no progress.
        boolean stuck = progressCheckPos != null && progressCheckPos.func_177951_i(pos) <= NO_PROGRESS_CHECKS
                && getDistanceSqToTarget() > ARRIVED_DIST_SQ;
        progressCheckPos = pos;
        noProgressChecks = stuck ? noProgressChecks + 1 : 0;
        // Needs a baseline sample and then two stuck ones, so at least 80 ticks without progress.
        // The strike count is cleared on success, so the next trigger needs two more strikes.
        if (noProgressChecks >= NO_PROGRESS_CHECKS) {
            noProgressChecks = 0;
            return true;
        }
        return false;
    }

    /**
     * Finds a dry, solid-footed stand cell in a SWIM_OUT_RANGE box around the npc, scored by
     * distance from the npc and, more weakly, by distance to {@code towards}.
     *
     * @return true if a dry shore target was found and set
     */
    private boolean startSwimOut(@Nullable BlockPos towards) {
        if (!npc.func_70090_H() || npc.func_184218_aH()) {
            return false;
        }
        BlockPos pos = npc.func_180425_c();
        BlockPos best = null;
        double bestScore = Double.MAX_VALUE;
        // The box spans 6 either way in x and z, and from one below to two above the npc's feet.
        for (BlockPos cell : BlockPos.func_177975_b(pos.func_177982_a(-SWIM_OUT_RANGE, -1, -SWIM_OUT_RANGE),
                pos.func_177982_a(SWIM_OUT_RANGE, 2, SWIM_OUT_RANGE))) {
            if (npc.field_70170_p.func_175623_d(cell) && npc.field_70170_p.func_175623_d(cell.func_177984_a())
                    && npc.func_70661_as().func_188555_b(cell)
                    && !npc.field_70170_p.func_180495_p(cell.func_177977_b()).func_185904_a().func_76224_d()) {
                // Distance from the npc weighs four times as much as distance to towards. A cell 2
                // away and 20 from towards scores 7; one 4 away and 8 from towards scores 6 and
                // wins.
                double score = Math.sqrt(cell.func_177951_i(pos))
                        + (towards == null ? 0d : 0.25d * Math.sqrt(cell.func_177951_i(towards)));
                if (score < bestScore) {
                    bestScore = score;
                    // The box iterator reuses one mutable position, so the kept cell must be made
                    // immutable.
                    best = cell.func_185334_h();
                }
            }
        }
        if (best == null) {
            return false;
        }
        swimOutTo = best;
        swimOutUntil = npc.field_70170_p.func_82737_E() + SWIM_OUT_TICKS;
        //keep the task running for the whole stroll
        pushUntil = Math.max(pushUntil, swimOutUntil);
        //the move helper drives the stroll, not the navigator
        npc.func_70661_as().func_75499_g();
        return true;
    }

    /** Jumps and steers toward the shore cell; ends once on dry ground or when the timer runs out. */
    private void continueSwimOut() {
        if (npc.field_70170_p.func_82737_E() > swimOutUntil || (!npc.func_70090_H() && npc.field_70122_E)) {
            swimOutTo = null;
            repathDelay = 0; //resume combat on the next tick
            return;
        }
        double x = swimOutTo.func_177958_n() + 0.5d;
        double z = swimOutTo.func_177952_p() + 0.5d;
        // Jumping every tick keeps the npc rising in water while the move helper steers it.
        npc.func_70683_ar().func_75660_a();
        npc.func_70605_aq().func_75642_a(x, swimOutTo.func_177956_o(), z, moveSpeed);
        npc.func_70671_ap().func_75650_a(x, swimOutTo.func_177956_o() + 1d, z, 30f, 30f);
    }

    /**
     * Leaves a horse the npc is riding.
     *
     * @return true if this tick dismounted
     */
    private boolean dismount() {
        // Only AbstractHorse mounts are left; any other mount is kept.
        if (!(npc.func_184187_bx() instanceof AbstractHorse)) {
            return false;
        }
        npc.func_184210_p();
        npc.func_70661_as().func_75499_g();
        repathDelay = 0; //get back to the enemy right away
        return true;
    }

    /**
     * Breaching: targets the block in front of the npc at head or feet level, or the block above
     * its head when the target is considerably higher. Ranged attackers never break blocks.
     *
     * @return true if a breach was started and should run this tick
     */
    private boolean startBreach() {
        // Ranged attackers never break blocks. Breaking, foliage clearing and building all honour
        // the mob griefing event.
        if (npc instanceof IRangedAttackMob || !ForgeEventFactory.getMobGriefingEvent(npc.field_70170_p, npc)) {
            return false;
        }
        // Horizontal facing toward the target centre, since the y component is zero.
        EnumFacing facing = EnumFacing.func_176737_a(
                (float) (target.func_177958_n() + 0.5d - npc.field_70165_t), 0f,
                (float) (target.func_177952_p() + 0.5d - npc.field_70161_v));
        BlockPos front = npc.func_180425_c().func_177972_a(facing);
        // Head-level block first, then feet level. The block above the head is a candidate only
        // when the target's y is more than one above the npc's.
        BlockPos[] candidates = {
                front.func_177984_a(),
                front,
                target.func_177956_o() > npc.field_70163_u + 1d ? npc.func_180425_c().func_177981_b(2) : null
        };
        for (BlockPos cell : candidates) {
            if (cell != null && canBreach(npc.field_70170_p, cell)) {
                breachPos = cell;
                breachTicks = 0;
                // Hardness times breachTicksPerHardness, floored at MIN_BREACH_TICKS. With a
                // factor of 20, hardness 1.5 gives 30 ticks, and hardness 0.5 gives 10, which is
                // raised to 20.
                breachTotalTicks = Math.max(MIN_BREACH_TICKS,
                        (int) (npc.field_70170_p.func_180495_p(cell).func_185887_b(npc.field_70170_p, cell)
                                * AWDiplomacyStatics.breachTicksPerHardness));
                npc.func_70661_as().func_75499_g();
                return true;
            }
        }
        return false;
    }

    /**
     * Opportunistic foliage clearing: picks the breachable leaf block just ahead toward the
     * target, closest to the point one block ahead, and clears it.
     *
     * @return true if a foliage breach was started and should run this tick
     */
    private boolean startClearFoliage() {
        if (!AWDiplomacyStatics.attackerClearFoliage || !ForgeEventFactory.getMobGriefingEvent(npc.field_70170_p, npc)) {
            return false;
        }
        double dx = target.func_177958_n() + 0.5d - npc.field_70165_t;
        double dz = target.func_177952_p() + 0.5d - npc.field_70161_v;
        // The floor value avoids division by zero when the npc stands on the target's column.
        double len = Math.max(0.001d, Math.sqrt(dx * dx + dz * dz));
        //sweep band: the bounding box widened by a block, shifted half a block toward the target
        AxisAlignedBB band = npc.func_174813_aQ().func_72314_b(1d, 0d, 1d)
                .func_72317_d(dx / len * 0.5d, 0d, dz / len * 0.5d);
        BlockPos best = null;
        double bestScore = Double.MAX_VALUE;
        double aheadX = npc.field_70165_t + dx / len;
        double aheadZ = npc.field_70161_v + dz / len;
        for (BlockPos cell : BlockPos.func_177975_b(new BlockPos(band.field_72340_a, band.field_72338_b, band.field_72339_c),
                new BlockPos(band.field_72336_d, band.field_72337_e - 0.01d, band.field_72334_f))) {
            IBlockState state = npc.field_70170_p.func_180495_p(cell);
            // Only leaf-material blocks that also pass canBreach are cleared.
            if (state.func_185904_a() != Material.field_151584_j || !canBreach(npc.field_70170_p, cell)) {
                continue;
            }
            //prefer the leaf in the straight line ahead
            double score = (cell.func_177958_n() + 0.5d - aheadX) * (cell.func_177958_n() + 0.5d - aheadX)
                    + (cell.func_177952_p() + 0.5d - aheadZ) * (cell.func_177952_p() + 0.5d - aheadZ);
            if (score < bestScore) {
                bestScore = score;
                // The box iterator reuses one mutable position, so the kept cell must be made
                // immutable.
                best = cell.func_185334_h();
            }
        }
        if (best == null) {
            return false;
        }
        breachPos = best;
        breachTicks = 0;
        breachTotalTicks = FOLIAGE_CLEAR_TICKS;
        npc.func_70661_as().func_75499_g();
        return true;
    }

    /**
     * Breachable: not air or liquid, hardness between 0 and breachMaxHardness, no tile entity
     * unless it is a door, and not blacklisted by registry name.
     */
    public static boolean canBreach(World world, BlockPos pos) {
        IBlockState state = world.func_180495_p(pos);
        Block block = state.func_177230_c();
        if (state.func_185904_a() == Material.field_151579_a || state.func_185904_a().func_76224_d()) {
            return false;
        }
        float hardness = state.func_185887_b(world, pos);
        // Negative hardness marks unbreakable blocks.
        if (hardness < 0f || hardness > AWDiplomacyStatics.breachMaxHardness) {
            return false;
        }
        if (block.hasTileEntity(state) && !(block instanceof BlockDoor)) {
            return false;
        }
        //blacklisted registry names are never broken
        ResourceLocation id = block.getRegistryName();
        // Blacklist entries are matched against the full registry name string. A block without a
        // registry name counts as breakable.
        return id == null || !Arrays.asList(AWDiplomacyStatics.breachBlockBlacklist).contains(id.toString());
    }

    private void continueBreach() {
        // Aborts once the block stops qualifying, for example when it is already gone, or once the
        // npc is more than 3 blocks from it.
        if (!canBreach(npc.field_70170_p, breachPos) || npc.func_174831_c(breachPos) > BREACH_REACH_SQ) {
            stopBreach();
            return;
        }
        //face the block being broken
        npc.func_70671_ap().func_75650_a(breachPos.func_177958_n() + 0.5d, breachPos.func_177956_o() + 0.5d,
                breachPos.func_177952_p() + 0.5d, 30f, 30f);
        breachTicks++;
        // Swing and hit sound every 10 ticks, not every tick.
        if (breachTicks % 10 == 0) {
            npc.func_184609_a(EnumHand.MAIN_HAND);
            IBlockState state = npc.field_70170_p.func_180495_p(breachPos);
            SoundType sound = state.func_177230_c().getSoundType(state, npc.field_70170_p, breachPos, npc);
            npc.field_70170_p.func_184133_a(null, breachPos, sound.func_185846_f(), SoundCategory.HOSTILE,
                    sound.func_185843_a() * 0.5f, sound.func_185847_b() * 0.8f);
        }
        // The crack stage scales with progress, so 20 of 40 ticks shows stage 5.
        npc.field_70170_p.func_175715_c(npc.func_145782_y(), breachPos, breachTicks * 10 / breachTotalTicks);
        if (breachTicks >= breachTotalTicks) {
            // false means the block drops nothing.
            npc.field_70170_p.func_175655_b(breachPos, false);
            stopBreach();
            repathDelay = 0; //path the next tick, through the fresh hole
        }
    }

    private void stopBreach() {
        if (breachPos != null) {
            npc.field_70170_p.func_175715_c(npc.func_145782_y(), breachPos, -1); //cancel the break progress
            breachPos = null;
        }
    }

    /** Permission for opportunistic breaking. */
    public void setBreachAllowed(boolean breachAllowed) {
        this.breachAllowed = breachAllowed;
    }

    /** Permission for building ladders and bridges. */
    public void setBuildAllowed(boolean buildAllowed) {
        this.buildAllowed = buildAllowed;
    }

    private boolean startBuild() {
        if (!buildAllowed || this.target == null || !ForgeEventFactory.getMobGriefingEvent(npc.field_70170_p, npc)) {
            return false;
        }
        this.siegeId = Armies.getSiegeId(npc);
        if (this.siegeId == 0) {
            return false; //not part of a siege: no one to register the builds with
        }
        EnumFacing dir = EnumFacing.func_176737_a(
                (float) (target.func_177958_n() + 0.5d - npc.field_70165_t), 0f,
                (float) (target.func_177952_p() + 0.5d - npc.field_70161_v));
        // A ladder is tried only when the target is at least 3 blocks above the npc's feet. A
        // failed ladder still falls back to a bridge.
        if (target.func_177956_o() - npc.field_70163_u >= LADDER_MIN_RISE && startLadder(dir)) {
            return true;
        }
        return startBridge(dir);
    }

    /** Joins a nearby column of the same siege, or plans a fresh one toward the target or to
     * either side of that direction. */
    private boolean startLadder(EnumFacing dir) {
        BlockPos pos = npc.func_180425_c();
        // An existing column of the same siege within 10 blocks is reused before any new one is
        // planned.
        AssaultBuilds.Column reuse = AssaultBuilds.findLadder(siegeId, pos, LADDER_JOIN_RANGE);
        if (reuse != null) {
            beginClimb(reuse);
            return true;
        }
        // Toward the target, then clockwise, then counter-clockwise of it.
        for (EnumFacing face : new EnumFacing[] { dir, dir.func_176746_e(), dir.func_176735_f() }) {
            AssaultBuilds.Column proposal = planLadder(pos, face);
            if (proposal != null) {
                AssaultBuilds.Column stored = AssaultBuilds.addLadder(siegeId, proposal);
                beginClimb(stored);
                return true;
            }
        }
        return false;
    }

    /** Column at base against the wall on {@code face}, up to where the wall ends; null unless
     * the wall top is within MAX_LADDER_HEIGHT with room to step off. */
    @Nullable
    private AssaultBuilds.Column planLadder(BlockPos base, EnumFacing face) {
        World world = npc.field_70170_p;
        for (int i = 0; i < MAX_LADDER_HEIGHT; i++) {
            BlockPos cell = base.func_177981_b(i);
            // Row 0 is the npc's own feet cell and is not checked for air.
            if (i > 0 && !world.func_175623_d(cell)) {
                return null; //something above blocks the climb
            }
            BlockPos side = cell.func_177972_a(face);
            // The wall cell must show a solid face toward the column; the first row without one is
            // the top.
            if (world.func_180495_p(side).func_193401_d(world, side, face.func_176734_d()) != BlockFaceShape.SOLID) {
                if (i < 2 || !world.func_175623_d(side) || !world.func_175623_d(side.func_177984_a())) {
                    return null; //wall too low or no room to step off
                }
                // A wall solid for rows 0 to 4, with two air cells at row 5, yields height 5. A
                // wall only one row high is refused.
                return new AssaultBuilds.Column(base, face, i);
            }
        }
        return null;
    }

    private void beginClimb(AssaultBuilds.Column col) {
        this.column = col;
        buildMode = BuildMode.LADDER;
        climbStage = 0;
        buildStart = npc.field_70170_p.func_82737_E();
        // Zero so the first rung or plank is not delayed.
        lastPlace = 0L;
        npc.func_70661_as().func_75499_g();
    }

    /**
     * Plans a plank line out from the npc's own cell: the next cell must lack a floor, every
     * cell up to solid footing within BRIDGE_MAX_LENGTH + 1 cells must have two air blocks.
     */
    private boolean startBridge(EnumFacing dir) {
        World world = npc.field_70170_p;
        BlockPos start = npc.func_180425_c();
        //a bridge only makes sense across an actual missing floor
        if (!isFloorMissing(world, start.func_177972_a(dir))) {
            return false;
        }
        // Floor missing under cells 1 to 3 and present under cell 4 gives bridgeEnd 4 and planks
        // under cells 1 to 3. At most BRIDGE_MAX_LENGTH planks are laid.
        for (int i = 1; i <= BRIDGE_MAX_LENGTH + 1; i++) {
            BlockPos cell = start.func_177967_a(dir, i);
            if (!world.func_175623_d(cell) || !world.func_175623_d(cell.func_177984_a())) {
                return false; //blocked: not a clean gap
            }
            if (!isFloorMissing(world, cell)) {
                bridgeDir = dir; //found the far side
                bridgeStart = start;
                bridgeNext = 1;
                bridgeEnd = i;
                buildMode = BuildMode.BRIDGE;
                buildStart = world.func_82737_E();
                lastPlace = 0L;
                npc.func_70661_as().func_75499_g();
                return true;
            }
        }
        return false;
    }

    /** True for air or liquid under the cell. */
    private static boolean isFloorMissing(World world, BlockPos cell) {
        BlockPos floor = cell.func_177977_b();
        // Only the block directly below the cell is checked.
        return world.func_175623_d(floor) || world.func_180495_p(floor).func_185904_a().func_76224_d();
    }

    private void continueBuild() {
        long now = npc.field_70170_p.func_82737_E();
        // The timeout counts from buildStart, so it covers walking to the base as well as
        // building.
        if (!buildAllowed || now - buildStart > BUILD_TIMEOUT_TICKS) {
            stopBuild(); //give up
            return;
        }
        if (buildMode == BuildMode.LADDER) {
            continueClimb(now);
        } else {
            continueBridge(now);
        }
    }

    private void continueClimb(long now) {
        if (column == null) {
            stopBuild();
            return;
        }
        BlockPos base = column.getBase();
        BlockPos side = base.func_177972_a(column.getDir());
        BlockPos pos = npc.func_180425_c();
        int level = pos.func_177956_o() - base.func_177956_o(); //rungs under our feet
        if (climbStage == 0) {
            boolean arrived = pos.func_177958_n() == base.func_177958_n() && pos.func_177952_p() == base.func_177952_p()
                    && Math.abs(level) <= 1;
            if (!arrived) {
                // A new path is only requested once the previous one has finished.
                if (npc.func_70661_as().func_75500_f() && !tryMoveTo(base)) {
                    stopBuild(); //base of the column unreachable
                }
                return;
            }
            climbStage = 1;
            npc.func_70661_as().func_75499_g();
        }
        if (climbStage == 1) {
            double dx = Math.abs(npc.field_70165_t - (base.func_177958_n() + 0.5d));
            double dz = Math.abs(npc.field_70161_v - (base.func_177952_p() + 0.5d));
            // Drifting more than 0.9 from the column centre on either axis ends the climb.
            if (dx > 0.9d || dz > 0.9d) {
                stopBuild(); //knocked off the column
                return;
            }
            if (!column.isComplete() && now - lastPlace >= LADDER_PLACE_TICKS
                    && level >= column.getPlaced() - 1) {
                if (!column.placeNext(npc.field_70170_p)) {
                    stopBuild();
                    return;
                }
                lastPlace = now;
                npc.func_184609_a(EnumHand.MAIN_HAND);
                SoundType sound = SoundType.field_185857_j;
                npc.field_70170_p.func_184133_a(null, base.func_177981_b(column.getPlaced() - 1), sound.func_185841_e(),
                        SoundCategory.HOSTILE, sound.func_185843_a() * 0.5f, sound.func_185847_b());
            }
            //push into the wall to go up the ladder
            npc.func_70605_aq().func_75642_a(side.func_177958_n() + 0.5d, npc.field_70163_u,
                    side.func_177952_p() + 0.5d, moveSpeed);
            // The top stage starts once the column is finished and the feet are at most one row
            // below its height.
            if (column.isComplete() && level >= column.getHeight() - 1) {
                climbStage = 2; //inch onto the roof
                topSince = now;
            }
            return;
        }
        //top push: step off onto the roof
        BlockPos roof = column.getRoof();
        npc.func_70605_aq().func_75642_a(roof.func_177958_n() + 0.5d, roof.func_177956_o(),
                roof.func_177952_p() + 0.5d, moveSpeed);
        double dx = npc.field_70165_t - (roof.func_177958_n() + 0.5d);
        double dz = npc.field_70161_v - (roof.func_177952_p() + 0.5d);
        // Within 0.2 of the roof height and 0.8 horizontally of its centre counts as on the roof.
        // Otherwise the push gives up after TOP_PUSH_TICKS.
        boolean clear = npc.field_70163_u >= roof.func_177956_o() - 0.2d && dx * dx + dz * dz <= 0.8d * 0.8d;
        if (clear || now - topSince > TOP_PUSH_TICKS) {
            stopBuild();
            repathDelay = 0; //path over the roof next tick
        }
    }

    private void continueBridge(long now) {
        if (bridgeDir == null || bridgeStart == null) {
            stopBuild();
            return;
        }
        World world = npc.field_70170_p;
        //lay the next plank only once standing near the last laid cell
        BlockPos last = bridgeStart.func_177967_a(bridgeDir, bridgeNext - 1);
        // With bridgeNext at 1, the last laid cell is bridgeStart, the npc's own starting cell.
        boolean walked = bridgeNext >= bridgeEnd || horizontalDistSq(last) <= AT_CELL_DIST_SQ;
        if (bridgeNext < bridgeEnd && now - lastPlace >= BRIDGE_PLACE_TICKS && walked) {
            BlockPos cell = bridgeStart.func_177967_a(bridgeDir, bridgeNext);
            BlockPos floor = cell.func_177977_b();
            //re-check at lay time: the gap may have been closed meanwhile
            IBlockState original = world.func_180495_p(floor);
            // A floor filled in the meantime is left alone, yet the index still advances past it.
            if (world.func_175623_d(floor) || original.func_185904_a().func_76224_d()) {
                world.func_175656_a(floor, Blocks.field_150344_f.func_176223_P());
                // The replaced block state is recorded with the new plank.
                AssaultBuilds.addBridge(siegeId, floor, original);
                npc.func_184609_a(EnumHand.MAIN_HAND);
                SoundType sound = SoundType.field_185848_a;
                world.func_184133_a(null, floor, sound.func_185841_e(), SoundCategory.HOSTILE,
                        sound.func_185843_a() * 0.5f, sound.func_185847_b());
            }
            bridgeNext++;
            lastPlace = now;
        }
        //walk to the last laid cell, or to the far side once the bridge is done
        BlockPos goal = bridgeStart.func_177967_a(bridgeDir, bridgeNext >= bridgeEnd ? bridgeEnd : bridgeNext - 1);
        npc.func_70605_aq().func_75642_a(goal.func_177958_n() + 0.5d, goal.func_177956_o(),
                goal.func_177952_p() + 0.5d, moveSpeed);
        // Finishes within 1.5 blocks horizontally of the far-side cell.
        if (bridgeNext >= bridgeEnd && horizontalDistSq(goal) <= AT_CELL_DIST_SQ) {
            stopBuild();
            repathDelay = 0; //other side reached: path to the target next tick
        }
    }

    /**
     * Ignores height and measures to the block centre in x and z.
     */
    private double horizontalDistSq(BlockPos pos) {
        double dx = npc.field_70165_t - (pos.func_177958_n() + 0.5d);
        double dz = npc.field_70161_v - (pos.func_177952_p() + 0.5d);
        return dx * dx + dz * dz;
    }

    private void stopBuild() {
        // Only the build state is cleared; siegeId and the timers are overwritten by the next
        // start.
        buildMode = BuildMode.NONE;
        column = null;
        bridgeDir = null;
        bridgeStart = null;
        npc.func_70661_as().func_75499_g();
    }

    @Override
    public void func_75251_c() {
        // Stopping the breach also clears its crack overlay from the world.
        stopBuild();
        stopBreach();
        npc.removeAITask(512);
        this.npc.func_70661_as().func_75499_g();
    }
}
