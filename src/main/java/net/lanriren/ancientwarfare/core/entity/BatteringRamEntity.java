/*
 * Runs a pushcart-based ram that damages living entities and closed gates inside a box in front of
 * it, either as a manual strike by its rider or under an NPC engineer. NPC driving works in short
 * windows: aimTowards and setNpcFormationInput set vehicle input and a two-tick drive counter, and
 * updateVehicleMotion counts that down and zeroes input once it lapses or the NPC is paused. Gate
 * sieging goes chooseGateTarget, then aimAtGate, then fireAtGate, sharing the remembered gate and
 * enemy fields, and each step checks that pair again. Every strike goes through attack, which
 * needs the server side and an expired cooldown, then sets a 30-tick cooldown and a synced 16-tick
 * animation counter that the animation controller reads.
 */
package net.lanriren.ancientwarfare.core.entity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.lanriren.ancientwarfare.core.block.GateProxyBlock;
import net.lanriren.ancientwarfare.core.common.npc.FactionRegistry;
import net.lanriren.ancientwarfare.core.common.npc.FactionStandingData;
import net.lanriren.ancientwarfare.core.common.npc.NpcCommandType;
import net.lanriren.ancientwarfare.core.common.npc.NpcOwnerAccess;
import net.lanriren.ancientwarfare.core.common.npc.NpcTargeting;
import net.lanriren.ancientwarfare.core.common.siege.SiegeWeaponControl;
import net.lanriren.ancientwarfare.core.item.BatteringRamItem;
import net.lanriren.ancientwarfare.core.structure.NaturalGateTerritory;
import net.lanriren.ancientwarfare.core.tile.GateProxyBlockEntity;

import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;

/** Animated siege cart that strikes entities and closed gates in front of it. */
public class BatteringRamEntity extends ChestPushcartEntity implements SiegeWeaponControl {
    private static final Component MENU_TITLE =
            Component.m_237115_("container.ancientwarfare.battering_ram");
    private static final RawAnimation WHEEL_ROLL =
            RawAnimation.begin().thenLoop("animation.ancientwarfare.legacy.battering_ram.wheel_rotations");
    private static final RawAnimation ATTACK =
            RawAnimation.begin().thenPlay("animation.ancientwarfare.legacy.battering_ram.firing_cycle");
    /**
     * Synced countdown for the strike animation: attack sets it to ATTACK_ANIMATION_LENGTH_TICKS,
     * and each tick lowers it by one until it reaches 0.
     */
    private static final EntityDataAccessor<Integer> ATTACK_ANIMATION_TICKS =
            SynchedEntityData.m_135353_(BatteringRamEntity.class, EntityDataSerializers.f_135028_);
    private static final int ATTACK_COOLDOWN_TICKS = 30;
    private static final int ATTACK_ANIMATION_LENGTH_TICKS = 16;
    /**
     * Gate hits use base damage times this, e.g. material level 2 gives 18 * 10 = 180 against a
     * gate.
     */
    private static final float GATE_DAMAGE_MULTIPLIER = 10.0F;
    /**
     * Ticks left before attack will strike again; it counts down each tick and never goes below 0.
     */
    private int attackCooldown;
    /**
     * Last counter value the attack controller saw, used to spot the rise from 0 that marks a new
     * strike.
     */
    private int previousAttackAnimationTicks;
    /**
     * Ticks of NPC input left; when this runs out, updateVehicleMotion clears the input.
     */
    private int npcDriveTicks;
    /**
     * While above 0, combat aiming owns the input and setNpcFormationInput is ignored.
     */
    private int npcCombatTicks;
    /**
     * Gate picked by chooseGateTarget; aimAtGate and fireAtGate act only on this exact gate.
     */
    private GateEntity npcGateTarget;
    /**
     * Enemy that made npcGateTarget a legal target, or null when the gate qualified on its own.
     */
    private LivingEntity npcGateEnemy;

    public BatteringRamEntity(EntityType<? extends BatteringRamEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Starts at 0 so no strike animation plays before the first attack.
        this.f_19804_.m_135372_(ATTACK_ANIMATION_TICKS, 0);
    }

    @Override
    public void m_8119_() {
        // The parent update runs first, then both countdowns drop by one, each stopping at 0.
        super.m_8119_();
        if (this.attackCooldown > 0) {
            this.attackCooldown--;
        }
        if (this.getAttackAnimationTicks() > 0) {
            this.f_19804_.m_135381_(ATTACK_ANIMATION_TICKS, this.getAttackAnimationTicks() - 1);
        }
    }

    public int getAttackAnimationTicks() {
        return this.f_19804_.m_135370_(ATTACK_ANIMATION_TICKS);
    }

    // Clear NPC rider input once its drive window has run out or operation is paused.
    @Override
    protected void updateVehicleMotion() {
        LivingEntity rider = this.m_6688_();
        if (rider instanceof NpcBaseEntity npc) {
            // With the two-tick windows set elsewhere, input holds for two updates after a refresh
            // (2 to 1, 1 to 0) and is cleared on the third unless the NPC refreshes it.
            if (this.isNpcOperationPaused(npc) || this.npcDriveTicks <= 0) {
                this.stopNpcControl();
            } else {
                this.npcDriveTicks--;
                if (this.npcCombatTicks > 0) {
                    this.npcCombatTicks--;
                }
            }
        }
        // Runs after the NPC checks, so input cleared here already applies to this tick's motion.
        super.updateVehicleMotion();
    }

    private boolean isNpcOperationPaused(PathfinderMob engineer) {
        // Only player-owned NPCs can be paused: in a GUI, fetching food, recalled for follow
        // combat, or under a MOVE command; any other engineer is never paused.
        return engineer instanceof PlayerOwnedNpcEntity owned
                && (owned.isGuiInteractionPaused() || owned.isGettingFood()
                || owned.isFollowCombatRecallActive()
                || owned.getCurrentCommand() == NpcCommandType.MOVE);
    }

    void stopNpcControl() {
        // Clears input and both windows but leaves the remembered gate and enemy, which callers
        // reset themselves.
        setVehicleInput(0.0F, 0.0F);
        this.npcDriveTicks = 0;
        this.npcCombatTicks = 0;
    }

    boolean hasNpcCombatControl(PathfinderMob engineer) {
        // True only for the current rider, while a combat window is open and the rider is not
        // paused.
        return this.m_6688_() == engineer
                && this.npcCombatTicks > 0
                && !this.isNpcOperationPaused(engineer);
    }

    void setNpcFormationInput(PathfinderMob engineer, float forward, float turn) {
        // Riders other than this engineer are ignored. A paused one stops the cart, and during
        // combat aiming, formation steering must not override the aim.
        if (this.m_6688_() != engineer) {
            return;
        }
        if (this.isNpcOperationPaused(engineer)) {
            this.stopNpcControl();
            return;
        }
        if (this.hasNpcCombatControl(engineer)) {
            return;
        }
        setVehicleInput(forward, turn);
        // Opens a drive window without a combat window, so formation input must be sent again
        // every tick or two.
        this.npcDriveTicks = 2;
    }

    @Override
    public boolean canBeOperatedBy(PathfinderMob engineer) {
        return SiegeWeaponNpcControl.canOperate(this, engineer);
    }

    @Override
    public boolean beginOperation(PathfinderMob engineer) {
        if (!SiegeWeaponNpcControl.beginOperation(this, engineer)) {
            return false;
        }
        // Drops any input and gate memory left over from an earlier operator so the new engineer
        // starts clean.
        this.stopNpcControl();
        this.npcGateTarget = null;
        this.npcGateEnemy = null;
        return true;
    }

    @Override
    public void stopOperation(PathfinderMob engineer) {
        // Local state is cleared only when this engineer is the rider, so a non-rider's stop does
        // not cut off the actual driver; the shared release runs either way.
        if (this.m_6688_() == engineer) {
            this.stopNpcControl();
            this.npcGateTarget = null;
            this.npcGateEnemy = null;
        }
        SiegeWeaponNpcControl.stopOperation(this, engineer);
    }

    @Override
    public boolean isMobile() {
        return true;
    }

    @Override
    public double minimumAttackRange() {
        return 0.0D;
    }

    @Override
    public double maximumAttackRange() {
        return 3.5D;
    }

    // Strike volume directly in front of the ram.
    private AABB attackBox() {
        // Yaw 0 gives forward (0, 0, 1) and yaw 90 gives (-1, 0, 0). The box stays axis-aligned:
        // 2.3 wide, 1.6 tall, centred 1.75 ahead and 0.9 up, so at yaw 0 it spans z from 0.6 to
        // 2.9 ahead of the cart.
        double yaw = Math.toRadians(this.m_146908_());
        Vec3 forward = new Vec3(-Math.sin(yaw), 0.0D, Math.cos(yaw));
        Vec3 center = this.m_20182_().m_82549_(forward.m_82490_(1.75D)).m_82520_(0.0D, 0.9D, 0.0D);
        return new AABB(center.f_82479_ - 1.15D, center.f_82480_ - 0.8D,
                center.f_82481_ - 1.15D, center.f_82479_ + 1.15D,
                center.f_82480_ + 0.8D, center.f_82481_ + 1.15D);
    }

    // Returns the first block hit on the way to the target; a MISS means the path is clear.
    private BlockHitResult obstacleTowards(LivingEntity target) {
        // Casts toward the target's mid-height.
        return this.obstacleTowards(new Vec3(target.m_20185_(), target.m_20227_(0.5D),
                target.m_20189_()));
    }

    private BlockHitResult obstacleTowards(Vec3 destination) {
        // The ray starts 0.9 above the cart, tests block collision shapes, ignores fluids, and
        // does not collide with the ram itself.
        return this.m_9236_().m_45547_(new ClipContext(
                this.m_20182_().m_82520_(0.0D, 0.9D, 0.0D), destination,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
    }

    private GateEntity gateAtHit(BlockHitResult hit) {
        // Yields null on the client, on a missed ray, on any block that is not a closed gate
        // proxy, or when the proxy's block entity or its gate is missing.
        if (!(this.m_9236_() instanceof ServerLevel server)
                || hit.m_6662_() != HitResult.Type.BLOCK) {
            return null;
        }
        BlockState state = this.m_9236_().m_8055_(hit.m_82425_());
        if (!(state.m_60734_() instanceof GateProxyBlock)
                || state.m_61143_(GateProxyBlock.OPEN)) {
            return null;
        }
        if (!(this.m_9236_().m_7702_(hit.m_82425_())
                instanceof GateProxyBlockEntity proxy)) {
            return null;
        }
        Entity entity = proxy.getGate(server);
        // The gate must also count as closed for siege and own the hit position, so a proxy linked
        // to some other gate is not treated as this one.
        return entity instanceof GateEntity gate
                && gate.isClosedForSiege()
                && gate.ownsProxyPosition(hit.m_82425_())
                ? gate : null;
    }

    private GateEntity blockingGate(PathfinderMob engineer, LivingEntity target) {
        // Yields a gate only when the target is harmable, the first block on the line to it is a
        // closed gate proxy, and canDamageGate permits hitting that gate.
        if (!NpcTargeting.canHarm(engineer, target)) {
            return null;
        }
        GateEntity gate = this.gateAtHit(this.obstacleTowards(target));
        return gate != null && this.canDamageGate(engineer, target, gate) ? gate : null;
    }

    // Owned or claimed gates are judged by their owner; gates of unclaimed territory by faction standing.
    private boolean canDamageGate(PathfinderMob engineer, LivingEntity target,
                                  GateEntity gate) {
        if (!(this.m_9236_() instanceof ServerLevel server)
                || !NpcTargeting.canHarm(engineer, gate)) {
            return false;
        }
        // The owner comes from the gate itself, else from the territory claim. Claimed territory
        // with no resolvable owner is refused outright.
        UUID owner = gate.getOwnerUUID();
        if (owner == null) {
            owner = NaturalGateTerritory.claimedOwner(server, gate);
            if (owner == null
                    && NaturalGateTerritory.hasClaimedTerritory(server, gate)) {
                return false;
            }
        }
        if (owner != null) {
            UUID gateOwner = owner;
            // An NPC never rams a gate belonging to its own owner.
            if (engineer instanceof NpcOwnerAccess owned
                    && owned.getOwner().filter(gateOwner::equals).isPresent()) {
                return false;
            }
            // If the owner is a loaded player this engineer may not harm, the gate is off limits
            // too.
            Player ownerPlayer = this.m_9236_().m_46003_(owner);
            if (ownerPlayer != null
                    && !NpcTargeting.canHarm(engineer, ownerPlayer)) {
                return false;
            }
            // Allowed when the harmable target is the gate owner or an NPC owned by that owner,
            // i.e. the gate shields the enemy itself.
            if (target != null
                    && NpcTargeting.canHarm(engineer, target)
                    && (owner.equals(target.m_20148_())
                    || target instanceof NpcOwnerAccess owned
                    && owned.getOwner().filter(gateOwner::equals).isPresent())) {
                return true;
            }
            // Otherwise only faction NPCs may break an owned gate, when their faction's default
            // standing is negative or the standing data marks the owner hostile; player-owned NPCs
            // get false here.
            return engineer instanceof FactionNpcEntity faction
                    && (FactionRegistry.get(faction.getFactionName()).defaultStanding() < 0
                    || FactionStandingData.get(server)
                    .isHostile(owner, faction.getFactionName()));
        }
        // An empty string means the gate has no territory faction.
        String gateFaction = NaturalGateTerritory.faction(server, gate);
        if (!gateFaction.isEmpty()) {
            if (engineer instanceof FactionNpcEntity faction) {
                return FactionRegistry.isHostile(faction.getFactionName(), gateFaction);
            }
            // Player-owned NPCs judge the territory faction by their owner's standing; an NPC with
            // no owner gets false.
            return engineer instanceof NpcOwnerAccess owned
                    && owned.getOwner().map(playerOwner ->
                    FactionRegistry.get(gateFaction).defaultStanding() < 0
                            || FactionStandingData.get(server)
                            .isHostile(playerOwner, gateFaction)).orElse(false);
        }
        // With neither owner nor faction, the gate counts only when it is the first thing blocking
        // the ray to a harmable target; a null target always gets false.
        return target != null && NpcTargeting.canHarm(engineer, target)
                && this.gateAtHit(this.obstacleTowards(target)) == gate;
    }

    /**
     * Clamps the cart position, raised 0.9, into the gate box shrunk by 0.05 per side, giving the
     * nearest point just inside it. Example: gate x from 10 to 14 and cart x at 20 gives x 13.95.
     */
    private Vec3 gateAimPoint(GateEntity gate) {
        AABB bounds = gate.m_20191_();
        return new Vec3(
                Math.max(bounds.f_82288_ + 0.05D, Math.min(
                        bounds.f_82291_ - 0.05D, this.m_20185_())),
                Math.max(bounds.f_82289_ + 0.05D, Math.min(
                        bounds.f_82292_ - 0.05D, this.m_20186_() + 0.9D)),
                Math.max(bounds.f_82290_ + 0.05D, Math.min(
                        bounds.f_82293_ - 0.05D, this.m_20189_())));
    }

    private boolean hasClearGateApproach(GateEntity gate) {
        // True only when nothing else stands between the cart and the aim point, i.e. the ray's
        // first hit is this gate's own proxy.
        return this.gateAtHit(this.obstacleTowards(this.gateAimPoint(gate))) == gate;
    }

    private boolean isValidGateTarget(NpcBaseEntity engineer, GateEntity gate,
                                      LivingEntity enemy,
                                      Predicate<LivingEntity> targetFilter) {
        // Rejects dead, other-level, opened or null gates, and any paused engineer.
        if (gate == null || !gate.m_6084_() || gate.m_9236_() != this.m_9236_()
                || !gate.isClosedForSiege() || this.isNpcOperationPaused(engineer)) {
            return false;
        }
        Vec3 delta = this.gateAimPoint(gate).m_82546_(this.m_20182_());
        // Squared distance from cart to aim point against 96 squared (9216), avoiding a square
        // root.
        if (delta.f_82479_ * delta.f_82479_ + delta.f_82480_ * delta.f_82480_
                + delta.f_82481_ * delta.f_82481_ > 96.0D * 96.0D) {
            return false;
        }
        // A supplied enemy must share the level, be harmable, pass the filter and be within 96 of
        // the engineer; a null enemy skips these checks.
        if (enemy != null && (enemy.m_9236_() != this.m_9236_()
                || !NpcTargeting.canHarm(engineer, enemy)
                || !targetFilter.test(enemy) || engineer.m_20280_(enemy) > 96.0D * 96.0D)) {
            return false;
        }
        return this.canDamageGate(engineer, enemy, gate)
                && this.hasClearGateApproach(gate);
    }

    GateEntity chooseGateTarget(NpcBaseEntity engineer,
                                Predicate<LivingEntity> targetFilter) {
        // A non-rider or paused engineer loses the gate memory, and only the actual rider's input
        // is stopped.
        if (this.m_6688_() != engineer || this.isNpcOperationPaused(engineer)) {
            this.npcGateTarget = null;
            this.npcGateEnemy = null;
            if (this.m_6688_() == engineer) {
                this.stopNpcControl();
            }
            return null;
        }
        AABB search = this.m_20191_().m_82400_(96.0D);
        // Keeps the current gate if it qualifies on its own, and then forgets the stale enemy.
        if (this.isValidGateTarget(engineer, this.npcGateTarget, null, targetFilter)) {
            this.npcGateEnemy = null;
            return this.npcGateTarget;
        }
        // Otherwise keeps it if the remembered enemy still justifies it.
        if (this.isValidGateTarget(engineer, this.npcGateTarget, this.npcGateEnemy,
                targetFilter)) {
            return this.npcGateTarget;
        }
        // Candidate enemies come from a box inflated by 96; the 96-block engineer distance is
        // checked separately because the box is wider at its corners.
        List<LivingEntity> enemies = this.m_9236_().m_6443_(
                LivingEntity.class, search, enemy -> NpcTargeting.canHarm(engineer, enemy)
                        && targetFilter.test(enemy)
                        && engineer.m_20280_(enemy) <= 96.0D * 96.0D);
        List<GateEntity> gates = this.m_9236_().m_6443_(
                        GateEntity.class, search, Entity::m_6084_).stream()
                .sorted(Comparator.comparingDouble(gate -> {
                    Vec3 delta = this.gateAimPoint(gate).m_82546_(this.m_20182_());
                    return delta.f_82479_ * delta.f_82479_
                            + delta.f_82480_ * delta.f_82480_
                            + delta.f_82481_ * delta.f_82481_;
                })).toList();
        // Try the current gate target before the nearer candidates.
        if (this.npcGateTarget != null && gates.contains(this.npcGateTarget)) {
            ArrayList<GateEntity> ordered = new ArrayList<>(gates);
            ordered.remove(this.npcGateTarget);
            ordered.add(0, this.npcGateTarget);
            gates = ordered;
        }
        // For each gate, a reason of its own is tried before any enemy; the first match is stored
        // in both fields.
        for (GateEntity gate : gates) {
            if (this.isValidGateTarget(engineer, gate, null, targetFilter)) {
                this.npcGateTarget = gate;
                this.npcGateEnemy = null;
                return gate;
            }
            for (LivingEntity enemy : enemies) {
                if (this.isValidGateTarget(engineer, gate, enemy, targetFilter)) {
                    this.npcGateTarget = gate;
                    this.npcGateEnemy = enemy;
                    return gate;
                }
            }
        }
        // No gate qualified, so the memory is cleared and null returned.
        this.npcGateTarget = null;
        this.npcGateEnemy = null;
        return null;
    }

    void aimAtGate(PathfinderMob engineer, GateEntity gate) {
        if (this.m_6688_() != engineer) {
            return;
        }
        // Only the remembered gate, checked again with an accept-all filter, is steered toward;
        // anything else stops the cart.
        if (engineer instanceof NpcBaseEntity npc
                && gate == this.npcGateTarget
                && this.isValidGateTarget(npc, gate, this.npcGateEnemy, target -> true)) {
            this.aimTowards(this.gateAimPoint(gate), gate.m_20191_());
            return;
        }
        this.stopNpcControl();
    }

    boolean fireAtGate(PathfinderMob engineer, GateEntity gate) {
        if (this.m_6688_() != engineer) {
            return false;
        }
        if (this.isNpcOperationPaused(engineer)) {
            this.stopNpcControl();
            return false;
        }
        // Fires only at the remembered gate, while it is still valid and the strike box overlaps
        // it, passing the remembered enemy so attack can re-run its permission check.
        return engineer instanceof NpcBaseEntity npc
                && gate == this.npcGateTarget
                && this.isValidGateTarget(npc, gate, this.npcGateEnemy,
                target -> true)
                && this.attackBox().m_82381_(gate.m_20191_())
                && this.attack(engineer, this.npcGateEnemy, gate);
    }

    @Override
    public boolean canAttackTarget(LivingEntity target) {
        // Riders that are not pathfinding mobs, paused engineers and unharmable targets all give
        // false.
        if (this.m_6688_() instanceof PathfinderMob engineer
                && !this.isNpcOperationPaused(engineer) && NpcTargeting.canHarm(engineer, target)) {
            GateEntity gate = this.blockingGate(engineer, target);
            // When a gate blocks the line, reach is measured to the gate; otherwise the line must
            // be clear and the box must overlap the target.
            return gate != null
                    ? this.attackBox().m_82381_(gate.m_20191_())
                    : this.obstacleTowards(target).m_6662_() == HitResult.Type.MISS
                    && this.attackBox().m_82381_(target.m_20191_());
        }
        return false;
    }

    @Override
    public void aimAt(PathfinderMob engineer, LivingEntity target) {
        if (this.m_6688_() != engineer || this.isNpcOperationPaused(engineer)
                || !NpcTargeting.canHarm(engineer, target)) {
            if (this.m_6688_() == engineer) {
                this.stopNpcControl();
            }
            return;
        }
        GateEntity gate = this.blockingGate(engineer, target);
        // With a blocking gate, the cart steers toward the point where the ray hit it instead of
        // at the target.
        Vec3 aim = gate == null
                ? target.m_20182_()
                : this.obstacleTowards(target).m_82450_();
        this.aimTowards(aim, gate != null ? gate.m_20191_() : target.m_20191_());
    }

    private void aimTowards(Vec3 aim, AABB targetBounds) {
        Vec3 delta = aim.m_82546_(this.m_20182_());
        // Skips turning when the aim point is straight above or below, where atan2 would have no
        // direction; the angle follows the same convention as attackBox.
        if (delta.m_165925_() > 1.0E-6D) {
            SiegeWeaponNpcControl.faceVehicle(this,
                    (float) Math.toDegrees(Math.atan2(-delta.f_82479_, delta.f_82481_)));
        }
        // Hold once the target is inside the strike box; back off when too close, otherwise advance.
        boolean inReach = this.attackBox().m_82381_(targetBounds);
        // 2.25 is a squared horizontal distance, i.e. 1.5 blocks: a target 1.2 blocks away but
        // outside the box makes the cart back up, one 4 blocks away makes it advance.
        float forward = inReach ? 0.0F : delta.m_165925_() < 2.25D ? -1.0F : 1.0F;
        setVehicleInput(forward, 0.0F);
        this.npcDriveTicks = 2;
        // Opening the combat window as well blocks formation steering for the next two ticks.
        this.npcCombatTicks = 2;
    }

    @Override
    public boolean fireAt(PathfinderMob engineer, LivingEntity target) {
        if (this.m_6688_() != engineer) {
            return false;
        }
        if (this.isNpcOperationPaused(engineer)) {
            this.stopNpcControl();
            return false;
        }
        // Runs the rider, pause, harm, line and reach checks again right before striking.
        if (!this.canAttackTarget(target)) {
            return false;
        }
        return this.attack(engineer, target, this.blockingGate(engineer, target));
    }

    public boolean tryAttack() {
        // Passing neither target nor gate makes this a manual strike, which hits everything in the
        // box; the rider may be null.
        return this.attack(this.m_6688_(), null, null);
    }

    private boolean attack(LivingEntity rider, LivingEntity npcTarget, GateEntity npcGate) {
        // Strikes happen only on the server side and only after the cooldown.
        if (this.m_9236_().f_46443_ || this.attackCooldown > 0) {
            return false;
        }

        AABB attackBox = this.attackBox();
        boolean manualAttack = npcTarget == null && npcGate == null;
        // Damage is credited to the rider when there is one.
        DamageSource source = rider != null
                ? this.m_269291_().m_269333_(rider) : this.m_269291_().m_269264_();
        float damage = attackDamageForLevel(this.getMaterialLevel());
        // Riders and passengers are never hit. A manual strike hits every living entity in the
        // box; an NPC strike hits only its chosen target, and only when no gate was named.
        List<LivingEntity> targets = this.m_9236_().m_6443_(LivingEntity.class, attackBox,
                target -> target != rider && !this.m_20197_().contains(target)
                        && target.m_6084_() && (manualAttack
                        || (npcGate == null && target == npcTarget
                        && NpcTargeting.canHarm(rider, target))));
        boolean hit = false;
        for (LivingEntity target : targets) {
            hit |= target.m_6469_(source, damage);
        }
        // A manual attack hits every gate in reach; an NPC attack only its authorized gate.
        for (GateEntity gate : this.m_9236_().m_6443_(GateEntity.class, attackBox,
                Entity::m_6084_)) {
            // An NPC strike damages only the named gate, and only after canDamageGate passes again
            // for this rider and enemy.
            if ((!manualAttack
                    && (gate != npcGate
                    || !(rider instanceof PathfinderMob engineer)
                    || !this.canDamageGate(engineer, npcTarget, gate)))) {
                continue;
            }
            hit |= gate.m_6469_(source, damage * GATE_DAMAGE_MULTIPLIER);
        }
        // The cooldown and animation start even when nothing was hit, so a miss still costs 30
        // ticks.
        this.attackCooldown = ATTACK_COOLDOWN_TICKS;
        this.f_19804_.m_135381_(ATTACK_ANIMATION_TICKS, ATTACK_ANIMATION_LENGTH_TICKS);
        return hit;
    }

    private static float attackDamageForLevel(int level) {
        // The level is clamped to 0 through 4, so 7 uses 32 and -1 uses the default 10.
        return switch (Math.max(0, Math.min(4, level))) {
            case 1 -> 14.0F;
            case 2 -> 18.0F;
            case 3 -> 24.0F;
            case 4 -> 32.0F;
            default -> 10.0F;
        };
    }

    @Override
    protected float maxHealthForLevel(int level) {
        return VehicleDurability.attackHealth(level);
    }

    @Override
    protected float armorForLevel(int level) {
        return VehicleDurability.attackArmor(level);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Wheel and strike animations play on separate controllers, so rolling and striking can
        // overlap.
        controllers.add(new AnimationController<>(this, "wheel", 0, this::wheelAnimation));
        controllers.add(new AnimationController<>(this, "attack", 0, this::attackAnimation));
    }

    private PlayState wheelAnimation(AnimationState<BatteringRamEntity> state) {
        // The threshold is squared horizontal speed, i.e. 0.02 blocks per tick.
        if (this.m_20184_().m_165925_() > 0.0004D) {
            state.setAnimation(WHEEL_ROLL);
            return PlayState.CONTINUE;
        }
        return PlayState.STOP;
    }

    private PlayState attackAnimation(AnimationState<BatteringRamEntity> state) {
        int ticks = this.getAttackAnimationTicks();
        if (ticks > 0) {
            // A rise from 0 marks a new strike, so the one-shot animation restarts instead of
            // staying on its last frame.
            if (this.previousAttackAnimationTicks <= 0) {
                state.getController().forceAnimationReset();
            }
            this.previousAttackAnimationTicks = ticks;
            state.setAnimation(ATTACK);
            return PlayState.CONTINUE;
        }
        this.previousAttackAnimationTicks = 0;
        return PlayState.STOP;
    }

    @Override
    protected Component getMenuTitle() {
        return MENU_TITLE;
    }

    @Override
    protected Vec3 getPassengerOffset() {
        // Rider seat offset relative to the cart, before rotation by yaw.
        return new Vec3(0.0D, 0.65D, 1.8D);
    }

    @Override
    protected void m_19956_(Entity passenger, Entity.MoveFunction moveFunction) {
        if (this.m_20363_(passenger)) {
            // The offset is turned by minus yaw in radians (pi/180 per degree), so at yaw 0 the
            // seat sits 1.8 along +Z, and at yaw 90 it sits 1.8 along -X, the cart's forward
            // direction.
            Vec3 offset = this.getPassengerOffset().m_82524_(-this.m_146908_() * 0.017453292F);
            moveFunction.m_20372_(passenger, this.m_20185_() + offset.f_82479_,
                    this.m_20186_() + offset.f_82480_, this.m_20189_() + offset.f_82481_);
        }
    }

    @Override
    protected ItemStack createPackedItem() {
        // The dropped item matches the material level and stores the cart data under the
        // BatteringRamData key.
        ItemStack stack = new ItemStack(
                BatteringRamItem.itemForMaterialLevel(this.getMaterialLevel()));
        CompoundTag tag = new CompoundTag();
        this.saveCartData(tag);
        stack.m_41784_().m_128365_("BatteringRamData", tag);
        return stack;
    }
}
