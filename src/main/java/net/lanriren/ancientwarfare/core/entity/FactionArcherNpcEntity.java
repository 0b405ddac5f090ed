/*
 * Defines a faction archer that fights with shots from the bow or crossbow in its main hand, and
 * whose m_7327_ override always returns false. Its goal runs each tick against the entity's
 * current target. When a ballistic path exists, the archer stands still, draws for the weapon's
 * time, fires, and waits 30 ticks, backing off if the target gets too close. Without a path, it
 * charges a close target or walks to a sampled firing position. Follow range is raised to the
 * role's minimum when the archer is built and again on every m_8107_ call. Shot speed comes from
 * NpcRangedAttackHelper and is fitted to the origin for bows but fixed for crossbows.
 */
package net.lanriren.ancientwarfare.core.entity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;
import net.lanriren.ancientwarfare.core.common.npc.FactionNpcRole;

public class FactionArcherNpcEntity extends FactionNpcEntity implements RangedAttackMob {
    /**
     * Applies to ordinary archers. MOUNTED_ARCHER uses a minimum of 64 instead.
     */
    private static final double MIN_ARCHER_FOLLOW_RANGE = 72.0D;
    private static final double ARCHER_VERTICAL_TARGET_RANGE = 72.0D;
    private static final int ATTACK_INTERVAL_TICKS = 30;
    private static final double MIN_ATTACK_RANGE = 8.0D;
    /**
     * Retreat has hysteresis: it starts when the target is closer than 6 and continues until the
     * target is 10 away.
     */
    private static final double RETREAT_START_RANGE = 6.0D;
    private static final double RETREAT_END_RANGE = 10.0D;
    /**
     * A target within 12 with no shot path is charged at sprint speed, and a farther one sends the
     * archer to a firing position.
     */
    private static final double CLOSE_REPOSITION_RANGE = 12.0D;
    private static final double FIRING_POSITION_SEARCH_RADIUS = 12.0D;
    private static final int FIRING_POSITION_REPATH_TICKS = 40;
    private static final int FIRING_POSITION_SAMPLES = 6;
    /**
     * Applies to bows only. Crossbows wait for the charge duration reported by
     * NpcRangedAttackHelper.
     */
    private static final int BOW_DRAW_TICKS = 20;

    public FactionArcherNpcEntity(EntityType<? extends FactionArcherNpcEntity> type, Level level) {
        super(type, level, FactionNpcRole.ARCHER);
        m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42411_));
        applyFactionDefaults();
        // Runs after applyFactionDefaults so that the final follow range is at least the role
        // minimum.
        ensureArcherFollowRange(FactionNpcRole.ARCHER);
    }

    protected FactionArcherNpcEntity(EntityType<? extends FactionArcherNpcEntity> type, Level level, FactionNpcRole role) {
        super(type, level, role);
        m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42411_));
        applyFactionDefaults();
        ensureArcherFollowRange(role);
    }

    @Override
    protected boolean supportsCombatPromotion() {
        // Subtypes ending in ".elite" cannot be promoted in combat.
        return !getNpcSubtype().endsWith(".elite");
    }

    public static AttributeSupplier.Builder createAttributes() {
        return m_21552_()
            .m_22268_(Attributes.f_22276_, 20.0D)
            .m_22268_(Attributes.f_22279_, 0.27D)
            .m_22268_(Attributes.f_22277_, 32.0D);
    }

    /**
     * Only raises the base value and never lowers it. Archers go from 32 to 72, and a base already
     * above the minimum is kept.
     */
    private void ensureArcherFollowRange(FactionNpcRole role) {
        AttributeInstance followRange = m_21051_(Attributes.f_22277_);
        if (followRange != null) {
            double minimum = role == FactionNpcRole.MOUNTED_ARCHER
                ? 64.0D : MIN_ARCHER_FOLLOW_RANGE;
            followRange.m_22100_(Math.max(followRange.m_22115_(), minimum));
        }
    }

    @Override
    protected void m_8099_() {
        addSharedGoals();
        f_21345_.m_25352_(2, new ArcherRangedAttackGoal(this));
        addFactionCombatTargets(false);
    }

    @Override
    public void m_8107_() {
        // The role is chosen from the subtype id on each update, so the mounted subtype keeps its
        // lower minimum of 64.
        ensureArcherFollowRange(getNpcSubtype().equals(FactionNpcRole.MOUNTED_ARCHER.id())
            ? FactionNpcRole.MOUNTED_ARCHER : FactionNpcRole.ARCHER);
        super.m_8107_();
    }

    @Override
    public void m_6504_(LivingEntity target, float distanceFactor) {
        // Ignores a null or dead target. The goal still sets its cooldown after the call.
        if (target == null || !target.m_6084_()) {
            return;
        }
        NpcRangedAttackHelper.fire(this, target, distanceFactor, calculateProjectileVelocity(target), null);
    }

    /**
     * Tests the path from the archer's own eye position, using the same speed the real shot would
     * use.
     */
    private boolean hasBallisticShot(LivingEntity target) {
        // Crossbows shoot at a fixed speed, bows at one fitted to the target
        float velocity = m_21205_().m_41720_() instanceof CrossbowItem
            ? 3.15F
            : calculateProjectileVelocity(target);
        return NpcRangedAttackHelper.findBallisticShot(this, target,
            m_146892_(), velocity, 0.05).isPresent();
    }

    @Override
    protected boolean canAcquireFactionTarget(LivingEntity target) {
        // Accepts any live target without faction filtering here.
        return target != null && target.m_6084_();
    }

    @Override
    public boolean m_7327_(Entity target) {
        return false;
    }

    /**
     * Keeps per-target state that m_8056_ and m_8041_ reset. While a draw is in progress, the shot
     * is not rechecked, so it fires once drawTicks reaches the required count.
     */
    private static final class ArcherRangedAttackGoal extends Goal {
        private final FactionArcherNpcEntity archer;
        /**
         * Ticks until the next draw may start. It is set to ATTACK_INTERVAL_TICKS after each shot.
         */
        private int cooldown;
        private int drawTicks;
        private int retreatRepathTicks;
        private LivingEntity target;
        private Vec3 retreatPosition;
        /**
         * The ballistic result is cached and recomputed only when this counter runs out.
         */
        private int ballisticCheckCooldown;
        private boolean ballisticPath;
        private Vec3 firingPosition;
        private int firingPositionRepathTicks;

        private ArcherRangedAttackGoal(FactionArcherNpcEntity archer) {
            this.archer = archer;
            m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            // Caches the current target, which m_8045_ then requires to stay the same entity.
            target = archer.m_5448_();
            return validTarget(target);
        }

        @Override
        public boolean m_8045_() {
            return validTarget(target) && archer.m_5448_() == target;
        }

        @Override
        public void m_8056_() {
            cooldown = 0;
            drawTicks = 0;
            retreatRepathTicks = 0;
            retreatPosition = null;
            ballisticCheckCooldown = 0;
            ballisticPath = false;
            firingPosition = null;
            // Staggers the first firing-position search by 0 to 9 calls. Until then the archer
            // stands still because no position is set.
            firingPositionRepathTicks = archer.m_217043_().m_188503_(10);
        }

        @Override
        public void m_8037_() {
            target = archer.m_5448_();
            if (!validTarget(target)) {
                stopUsingBow();
                return;
            }
            archer.m_21563_().m_24960_(target, 30.0F, 30.0F);
            // The archer steers itself only when it is not on an ordinary mount and not recovering
            // from water. Otherwise movement is left to other code, and only aiming and shooting
            // happen here.
            boolean controlsFeet = !MountedMovement.ordinaryMount(archer)
                && !NpcWaterEscape.isRecoveryActive(archer);
            double distanceSqr = archer.m_20280_(target);
            if (cooldown > 0) {
                cooldown--;
            }
            if (archer.m_6117_()) {
                if (controlsFeet && shouldRetreat(distanceSqr)) {
                    continueRetreating();
                } else {
                    clearRetreat();
                    if (controlsFeet) {
                        archer.m_21573_().m_26573_();
                    }
                }
                drawTicks++;
                int requiredDrawTicks =
                    archer.m_21205_().m_41720_() instanceof CrossbowItem
                        ? NpcRangedAttackHelper.crossbowChargeDuration(archer.m_21205_())
                        : BOW_DRAW_TICKS;
                // Fires at full distance factor, then stops drawing and restarts the 30-tick
                // cooldown.
                if (drawTicks >= requiredDrawTicks) {
                    archer.m_6504_(target, 1.0F);
                    stopUsingBow();
                    cooldown = ATTACK_INTERVAL_TICKS;
                    drawTicks = 0;
                }
                return;
            }
            // With no shot path, any draw is dropped and drawTicks reset, and the archer
            // repositions only if it controls its feet.
            if (!canShootTarget()) {
                stopUsingBow();
                clearRetreat();
                if (!controlsFeet) {
                    return;
                }
                if (distanceSqr <= CLOSE_REPOSITION_RANGE * CLOSE_REPOSITION_RANGE) {
                    clearFiringPosition();
                    archer.m_21573_().m_5624_(target, archer.playerSprintNavigationSpeed());
                } else {
                    moveToFiringPosition();
                }
                drawTicks = 0;
                return;
            }
            // During cooldown, a target that is too close makes the archer back away instead of
            // standing.
            if (controlsFeet && cooldown > 0 && shouldRetreat(distanceSqr)) {
                stopUsingBow();
                continueRetreating();
                drawTicks = 0;
                return;
            }
            clearRetreat();
            clearFiringPosition();
            if (controlsFeet) {
                archer.m_21573_().m_26573_();
            }
            // A new draw starts only after the cooldown has expired. It is then completed in the
            // drawing branch above.
            if (cooldown <= 0) {
                archer.m_6672_(InteractionHand.MAIN_HAND);
                drawTicks = 0;
            }
        }

        @Override
        public void m_8041_() {
            stopUsingBow();
            target = null;
            drawTicks = 0;
            clearRetreat();
            clearFiringPosition();
            if (!MountedMovement.ordinaryMount(archer)) {
                archer.m_21573_().m_26573_();
            }
        }

        /**
         * Requires a live candidate and a bow or crossbow in the main hand. Players for whom the
         * m_7500_ check holds are excluded.
         */
        private boolean validTarget(LivingEntity candidate) {
            return candidate != null && candidate.m_6084_()
                && (archer.m_21205_().m_41720_() instanceof BowItem
                    || archer.m_21205_().m_41720_() instanceof CrossbowItem)
                && (!(candidate instanceof Player player) || !player.m_7500_());
        }

        private boolean canShootTarget() {
            // Uses a post-decrement: the check runs when the counter is at 0, which resets it to
            // 5, and the next five calls count down from 5 to 0. The check therefore runs on every
            // sixth call.
            if (ballisticCheckCooldown-- <= 0) {
                ballisticPath = archer.hasBallisticShot(target);
                ballisticCheckCooldown = 5;
            }
            return ballisticPath;
        }

        private void stopUsingBow() {
            if (archer.m_6117_()) {
                archer.m_5810_();
            }
        }

        /**
         * Picks a new retreat point when none is set, the 12-call timer expires, the point is
         * within 2.25 by the m_82557_ measure, or navigation reports done.
         */
        private void continueRetreating() {
            if (retreatRepathTicks > 0) {
                retreatRepathTicks--;
            }
            boolean reachedPoint = retreatPosition != null
                && archer.m_20182_().m_82557_(retreatPosition) < 2.25D;
            if (retreatPosition == null || retreatRepathTicks <= 0 || reachedPoint
                || archer.m_21573_().m_26571_()) {
                Vec3 candidate = DefaultRandomPos.m_148407_(archer, 10, 4, target.m_20182_());
                // Falls back to a point 7 blocks straight away from the target. If the two
                // positions nearly coincide horizontally, it skips this call.
                if (candidate == null) {
                    Vec3 away = archer.m_20182_().m_82546_(target.m_20182_());
                    if (away.m_165925_() < 0.0001D) {
                        return;
                    }
                    candidate = archer.m_20182_().m_82549_(away.m_82541_().m_82490_(7.0D));
                }
                retreatPosition = candidate;
                retreatRepathTicks = 12;
                archer.m_21573_().m_26519_(candidate.f_82479_, candidate.f_82480_, candidate.f_82481_,
                    archer.playerSprintNavigationSpeed());
            }
        }

        /**
         * Applies the hysteresis: at 8 blocks, a fresh check returns false, but an archer already
         * retreating keeps going.
         */
        private boolean shouldRetreat(double distanceSqr) {
            double distance = Math.sqrt(distanceSqr);
            return retreatPosition != null
                ? distance < RETREAT_END_RANGE : distance < RETREAT_START_RANGE;
        }

        private void clearRetreat() {
            retreatPosition = null;
            retreatRepathTicks = 0;
        }

        /**
         * Searches again after 40 to 50 calls, on arrival, or when navigation finishes. It walks
         * rather than sprints, and stops when no position was found.
         */
        private void moveToFiringPosition() {
            if (firingPositionRepathTicks > 0) {
                firingPositionRepathTicks--;
            }
            boolean reached = firingPosition != null
                && archer.m_20182_().m_82557_(firingPosition) < 2.25D;
            boolean pathFinished = firingPosition != null && archer.m_21573_().m_26571_();
            if (firingPositionRepathTicks <= 0 || reached || pathFinished) {
                firingPosition = findFiringPosition();
                firingPositionRepathTicks = FIRING_POSITION_REPATH_TICKS
                    + archer.m_217043_().m_188503_(11);
            }
            if (firingPosition != null) {
                archer.m_21573_().m_26519_(firingPosition.f_82479_, firingPosition.f_82480_, firingPosition.f_82481_,
                    archer.playerWalkNavigationSpeed());
            } else {
                archer.m_21573_().m_26573_();
            }
        }

        /**
         * Tries six random guesses spread up to 12 blocks to either side and 5 forward or back
         * along the line to the target. Each guess is snapped to a reachable position. Candidates
         * are rejected if they are under 100 from the target by the m_82557_ measure, lack a
         * ballistic shot, or fail the path check.
         */
        private Vec3 findFiringPosition() {
            Vec3 origin = archer.m_20182_();
            Vec3 toTarget = target.m_20182_().m_82546_(origin);
            Vec3 horizontal = new Vec3(toTarget.f_82479_, 0.0D, toTarget.f_82481_);
            // A target directly above or below gives no horizontal direction, so the search is
            // skipped.
            if (horizontal.m_82556_() < 0.001D) {
                return null;
            }
            Vec3 forward = horizontal.m_82541_();
            // forward turned 90 degrees in the horizontal plane.
            Vec3 side = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);
            Vec3 best = null;
            double bestScore = Double.MAX_VALUE;
            for (int sample = 0; sample < FIRING_POSITION_SAMPLES; sample++) {
                double lateral = (archer.m_217043_().m_188500_() * 2.0D - 1.0D)
                    * FIRING_POSITION_SEARCH_RADIUS;
                double forwardOffset = (archer.m_217043_().m_188500_() * 2.0D - 1.0D) * 5.0D;
                Vec3 guess = origin.m_82549_(side.m_82490_(lateral)).m_82549_(
                    forward.m_82490_(forwardOffset));
                Vec3 candidate = DefaultRandomPos.m_148412_(archer,
                    (int) FIRING_POSITION_SEARCH_RADIUS, 5, guess, Math.PI / 2.0D);
                if (candidate == null || candidate.m_82557_(target.m_20182_()) < 100.0D) {
                    continue;
                }
                float speed = archer.m_21205_().m_41720_() instanceof CrossbowItem
                    ? 3.15F
                    : archer.calculateProjectileVelocityFrom(candidate, target);
                // The shot is tested from the candidate's eye height, as if the archer already
                // stood there.
                Vec3 shotStart = candidate.m_82520_(0.0D, archer.m_20192_(), 0.0D);
                if (NpcRangedAttackHelper.findBallisticShot(archer, target,
                        shotStart, speed, 0.05).isEmpty()) {
                    continue;
                }
                Path path = archer.m_21573_()
                    .m_7864_(BlockPos.m_274446_(candidate), 1);
                if (path != null && path.m_77403_()) {
                    // Lower scores win: the m_82557_ distance from the current spot plus half the
                    // lateral offset. A term of 9 with offset 10 scores 14 and beats a term of 16
                    // with offset 6, which scores 19.
                    double score = candidate.m_82557_(origin)
                        + Math.abs(lateral) * 0.5D;
                    if (score < bestScore) {
                        best = candidate;
                        bestScore = score;
                    }
                }
            }
            return best;
        }

        private void clearFiringPosition() {
            firingPosition = null;
            firingPositionRepathTicks = 0;
        }
    }

    private float calculateProjectileVelocity(LivingEntity target) {
        return calculateProjectileVelocityFrom(m_20182_(), target);
    }

    /**
     * Measures from eye height above the given origin, so both the archer's current spot and a
     * candidate spot can be rated.
     */
    private float calculateProjectileVelocityFrom(Vec3 origin, LivingEntity target) {
        return NpcRangedAttackHelper.bowSpeed(
            origin.m_82520_(0.0D, m_20192_(), 0.0D), target);
    }
}
