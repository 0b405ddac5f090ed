/*
 * Shared base for the mod's NPCs, holding synced state (type, subtype, skin, model flag,
 * shielding, melee animation, status icons, combat attack count) that is saved to and restored
 * from NBT. Each server tick first adjusts shield movement speed and counts down the melee
 * animation, runs the parent tick, then recomputes status icon flags and writes them only when
 * they change. Damage passes through a frontal shield check that can cancel the hit and push the
 * attacker back. Targeting and melee are filtered by NpcTargeting.canHarm plus a block ray check,
 * and NPCs that opt in gain health and damage modifiers as recorded attacks raise their combat
 * rank.
 */
package net.lanriren.ancientwarfare.core.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.lanriren.ancientwarfare.core.common.npc.NpcCommandType;
import net.lanriren.ancientwarfare.core.common.npc.NpcShielding;
import net.lanriren.ancientwarfare.core.common.npc.NpcTargeting;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;

/**
 * Shared base for all Ancient Warfare NPCs.
 */
public abstract class NpcBaseEntity extends PathfinderMob {
    /**
     * Walk and sprint speeds are stored as absolute values; the navigation helpers below express
     * them as multipliers of 0.1.
     */
    public static final double PLAYER_WALK_SPEED = 0.1D;
    public static final double PLAYER_SPRINT_SPEED = 0.13D;

    /**
     * -1 means no shield slowdown is applied; any value of 0 or more is the speed saved before
     * halving and must be restored.
     */
    private double movementSpeedBeforeShield = -1.0D;
    private MountedMovement mountedMovement;

    /**
     * Defaults for every accessor are registered in m_8097_; values set on the server reach
     * clients through the synced data.
     */
    private static final EntityDataAccessor<String> NPC_TYPE =
            SynchedEntityData.m_135353_(NpcBaseEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<String> NPC_SUBTYPE =
            SynchedEntityData.m_135353_(NpcBaseEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<String> SKIN_NAME =
            SynchedEntityData.m_135353_(NpcBaseEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Boolean> ALEX_MODEL =
            SynchedEntityData.m_135353_(NpcBaseEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> SHIELDING =
            SynchedEntityData.m_135353_(NpcBaseEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> MELEE_ATTACK_ANIMATION =
            SynchedEntityData.m_135353_(NpcBaseEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> STATUS_ICONS =
            SynchedEntityData.m_135353_(NpcBaseEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> COMBAT_ATTACK_COUNT =
            SynchedEntityData.m_135353_(NpcBaseEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Each status is one bit so several can be shown together, e.g. ATTACK | GUARD = 0b1000001 =
     * 65.
     */
    public static final int STATUS_ATTACK = 0b1;
    public static final int STATUS_UPKEEP = 0b10;
    public static final int STATUS_UPKEEP_2 = 0b100;
    public static final int STATUS_HOME = 0b1000;
    public static final int STATUS_WORK = 0b10000;
    public static final int STATUS_PATROL = 0b100000;
    public static final int STATUS_GUARD = 0b1000000;
    public static final int STATUS_FOLLOW = 0b10000000;
    public static final int STATUS_WANDER = 0b100000000;
    public static final int STATUS_MOVE = 0b1000000000;
    public static final int STATUS_ALARM = 0b10000000000;
    public static final int STATUS_FLEE = 0b100000000000;
    public static final int STATUS_SLEEP = 0b1000000000000;
    public static final int STATUS_RAIN = 0b10000000000000;

    private static final String DEFAULT_NPC_TYPE = "worker";
    private static final String DEFAULT_NPC_SUBTYPE = "miner";
    private static final String TAG_NPC_TYPE = "NpcType";
    private static final String TAG_NPC_SUBTYPE = "NpcSubtype";
    private static final String TAG_SKIN_NAME = "SkinName";
    private static final String TAG_ALEX_MODEL = "AlexModel";
    private static final String TAG_COMBAT_ATTACK_COUNT = "CombatAttackCount";
    /**
     * Fixed UUIDs let applyCombatRankAttributes remove the previous modifier before adding a new
     * one instead of stacking copies.
     */
    private static final UUID COMBAT_RANK_HEALTH_MODIFIER = UUID.fromString("f3a7c5e1-0b5c-4c2c-9e7c-7a1f1d7d6a01");
    private static final UUID COMBAT_RANK_DAMAGE_MODIFIER = UUID.fromString("b4d8e2a6-6e2a-4e91-a5f2-8c6e9b9d2c02");

    protected NpcBaseEntity(final EntityType<? extends NpcBaseEntity> entityType, final Level level) {
        super(entityType, level);
        m_21530_();
        m_21573_().m_26575_().m_77351_(true);
        m_21573_().m_26575_().m_77355_(true);
        // Door opening is registered at priority 1 in the constructor.
        this.f_21345_.m_25352_(1, new NpcOpenDoorGoal(this));
    }

    /**
     * One instance per rider on an ordinary mob mount, rebuilt when the mount changes; null when
     * not riding one.
     */
    MountedMovement mountedMovement() {
        if (!MountedMovement.ordinaryMount(this)) {
            return mountedMovement = null;
        }
        // The mount is compared by identity, so switching to another mob rebuilds the helper with
        // the new mount.
        if (mountedMovement == null || mountedMovement.mount != m_20202_()) {
            mountedMovement = new MountedMovement(this, (Mob) m_20202_());
        }
        return mountedMovement;
    }

    @Override
    public boolean m_6785_(final double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public int m_6056_() {
        return 1;
    }

    @Override
    public void m_6478_(final MoverType moverType, final Vec3 movement) {
        // Only self-driven moves are checked; when the move fails the check, navigation is stopped
        // so the path does not keep pushing into the same step.
        if (moverType == MoverType.SELF && !NpcMovementSafety.canMoveSafely(this, movement)) {
            m_21573_().m_26573_();
            // Keep vertical movement so gravity still applies.
            super.m_6478_(moverType, new Vec3(0.0D, movement.f_82480_, 0.0D));
            return;
        }
        super.m_6478_(moverType, movement);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(NPC_TYPE, DEFAULT_NPC_TYPE);
        f_19804_.m_135372_(NPC_SUBTYPE, DEFAULT_NPC_SUBTYPE);
        f_19804_.m_135372_(SKIN_NAME, "");
        f_19804_.m_135372_(ALEX_MODEL, false);
        f_19804_.m_135372_(SHIELDING, false);
        f_19804_.m_135372_(MELEE_ATTACK_ANIMATION, 0);
        f_19804_.m_135372_(STATUS_ICONS, 0);
        f_19804_.m_135372_(COMBAT_ATTACK_COUNT, 0);
    }

    @Override
    public void m_8119_() {
        // Shield speed is adjusted before the parent tick so movement this tick already uses the
        // halved or restored value.
        updateShieldMovementSpeed();
        if (!m_9236_().f_46443_) {
            if (m_20202_() instanceof Mob mount) {
                mount.m_21530_();
            }
            NpcSuffocationEscape.tryEscape(this);
            int meleeAnimationTicks = getMeleeAttackAnimationTicks();
            // Counts down from 12 set by triggerMeleeAttackAnimation, so the animation lasts 12
            // server ticks and stops at 0.
            if (meleeAnimationTicks > 0) {
                f_19804_.m_135381_(MELEE_ATTACK_ANIMATION, meleeAnimationTicks - 1);
            }
        }
        super.m_8119_();
        if (!m_9236_().f_46443_) {
            NpcWaterEscape.tick(this);
            // Flags are computed after the parent tick so they reflect this tick's target and
            // command; the synced value is only rewritten on change.
            int statusFlags = calculateStatusIconFlags();
            if (statusFlags != getStatusIconFlags()) {
                f_19804_.m_135381_(STATUS_ICONS, statusFlags);
            }
        }
    }

    private void updateShieldMovementSpeed() {
        if (m_9236_().f_46443_) {
            return;
        }
        AttributeInstance movementSpeed = m_21051_(Attributes.f_22279_);
        if (movementSpeed == null) {
            return;
        }
        // The sentinel makes halving happen once per shield raise: a base of 0.25 becomes 0.125
        // with 0.25 kept, and lowering the shield restores 0.25 and resets to -1.
        if (isShielding() && movementSpeedBeforeShield < 0.0D) {
            movementSpeedBeforeShield = movementSpeed.m_22115_();
            movementSpeed.m_22100_(movementSpeedBeforeShield * 0.5D);
        } else if (!isShielding() && movementSpeedBeforeShield >= 0.0D) {
            movementSpeed.m_22100_(movementSpeedBeforeShield);
            movementSpeedBeforeShield = -1.0D;
        }
    }

    public final double playerWalkNavigationSpeed() {
        // 0.1 / 0.1 gives 1.0; the sprint multiplier 1.3 matches 0.13 / 0.1.
        return PLAYER_WALK_SPEED / 0.1D;
    }

    public final double playerSprintNavigationSpeed() {
        return 1.3D;
    }

    public int getStatusIconFlags() {
        return f_19804_.m_135370_(STATUS_ICONS);
    }

    /**
     * Target and sleep bits apply to every NPC; the remaining bits need a PlayerOwnedNpcEntity, so
     * other NPCs return early with at most ATTACK and SLEEP.
     */
    protected int calculateStatusIconFlags() {
        int flags = 0;
        if (m_5448_() != null) {
            flags |= STATUS_ATTACK;
        }
        if (m_5803_()) {
            flags |= STATUS_SLEEP;
        }
        if (!(this instanceof PlayerOwnedNpcEntity owned)) {
            return flags;
        }
        var command = owned.getCurrentCommand();
        if (command == NpcCommandType.ATTACK) {
            flags |= STATUS_ATTACK;
        }
        if (command == NpcCommandType.GUARD) {
            flags |= STATUS_GUARD;
        }
        if (command == NpcCommandType.FOLLOW) {
            flags |= STATUS_FOLLOW;
        }
        if (command == NpcCommandType.MOVE) {
            flags |= STATUS_MOVE;
        }
        if (owned.isGettingFood()) {
            flags |= STATUS_UPKEEP;
        }
        // UPKEEP_2 marks an NPC with no food left but a non-empty upkeep stack.
        if (owned.getFoodRemaining() <= 0 && !owned.getUpkeepStack().m_41619_()) {
            flags |= STATUS_UPKEEP_2;
        }
        if (owned instanceof WorkerNpcEntity worker) {
            String workState = worker.getWorkState();
            if ("working".equals(workState) || "moving_to_work".equals(workState)) {
                flags |= STATUS_WORK;
            }
            if ("sleeping".equals(workState) || "sleeping_no_bed".equals(workState)) {
                flags |= STATUS_SLEEP;
                // HOME is added only when a worker's state says sleeping but it is not actually
                // asleep and it has a home.
                if (owned.hasHome() && !worker.m_5803_()) {
                    flags |= STATUS_HOME;
                }
            }
        }
        // Patrol is shown only for an idle combat NPC with no command and no target whose orders
        // stack is a combat order.
        if (owned instanceof CombatNpcEntity combat && command == NpcCommandType.NONE && combat.m_5448_() == null) {
            if (AWCoreRegistryAccess.is(combat.getOrdersStack(), AWCoreIds.COMBAT_ORDER)) {
                flags |= STATUS_PATROL;
            }
        }
        return flags;
    }

    @Override
    public void m_7380_(final CompoundTag tag) {
        // The unshielded base speed is written, so a reload never keeps the halved value.
        AttributeInstance movementSpeed = m_21051_(Attributes.f_22279_);
        boolean restoreShieldSpeed = movementSpeed != null && movementSpeedBeforeShield >= 0.0D;
        double shieldedSpeed = restoreShieldSpeed ? movementSpeed.m_22115_() : 0.0D;
        if (restoreShieldSpeed) {
            movementSpeed.m_22100_(movementSpeedBeforeShield);
        }
        super.m_7380_(tag);
        // The halved value is put back after writing, so the live entity stays slowed while
        // shielding.
        if (restoreShieldSpeed) {
            movementSpeed.m_22100_(shieldedSpeed);
        }
        tag.m_128359_(TAG_NPC_TYPE, getNpcType());
        tag.m_128359_(TAG_NPC_SUBTYPE, getNpcSubtype());
        // Skin, model flag and attack count are written only when they differ from their defaults;
        // loading treats their absence as the default.
        if (!getSkinName().isBlank()) {
            tag.m_128359_(TAG_SKIN_NAME, getSkinName());
        }
        if (isAlexModel()) {
            tag.m_128379_(TAG_ALEX_MODEL, true);
        }
        if (getCombatAttackCount() > 0) {
            tag.m_128405_(TAG_COMBAT_ATTACK_COUNT, getCombatAttackCount());
        }
    }

    @Override
    public void m_7378_(final CompoundTag tag) {
        super.m_7378_(tag);
        // m_21530_ is called again after the parent load, as in the constructor.
        m_21530_();
        if (tag.m_128441_(TAG_NPC_TYPE)) {
            setNpcType(tag.m_128461_(TAG_NPC_TYPE));
        }
        if (tag.m_128441_(TAG_NPC_SUBTYPE)) {
            setNpcSubtype(tag.m_128461_(TAG_NPC_SUBTYPE));
        }
        if (tag.m_128441_(TAG_SKIN_NAME)) {
            setSkinName(tag.m_128461_(TAG_SKIN_NAME));
        }
        setAlexModel(tag.m_128471_(TAG_ALEX_MODEL));
        if (tag.m_128441_(TAG_COMBAT_ATTACK_COUNT)) {
            // The stored count is clamped to 0..100, so 250 loads as 100 and -5 as 0.
            f_19804_.m_135381_(COMBAT_ATTACK_COUNT,
                    Math.max(0, Math.min(100, tag.m_128451_(TAG_COMBAT_ATTACK_COUNT))));
        }
        // Rank modifiers are rebuilt from the restored count, since the rank depends on it.
        applyCombatRankAttributes();
    }

    public String getNpcType() {
        return f_19804_.m_135370_(NPC_TYPE);
    }

    public void setNpcType(final String npcType) {
        // Null or blank input falls back to "worker"; subtype falls back to "miner" the same way.
        f_19804_.m_135381_(NPC_TYPE, npcType == null || npcType.isBlank() ? DEFAULT_NPC_TYPE : npcType);
    }

    public String getNpcSubtype() {
        return f_19804_.m_135370_(NPC_SUBTYPE);
    }

    public void setNpcSubtype(final String npcSubtype) {
        f_19804_.m_135381_(NPC_SUBTYPE, npcSubtype == null || npcSubtype.isBlank() ? DEFAULT_NPC_SUBTYPE : npcSubtype);
    }

    public String getSkinName() {
        return f_19804_.m_135370_(SKIN_NAME);
    }

    public void setSkinName(final String skinName) {
        // Null becomes an empty string and whitespace is trimmed, so a blank skin is never saved.
        f_19804_.m_135381_(SKIN_NAME, skinName == null ? "" : skinName.trim());
    }

    public boolean isAlexModel() {
        return f_19804_.m_135370_(ALEX_MODEL);
    }

    public void setAlexModel(final boolean alexModel) {
        f_19804_.m_135381_(ALEX_MODEL, alexModel);
    }

    public int getCombatAttackCount() {
        return f_19804_.m_135370_(COMBAT_ATTACK_COUNT);
    }

    public int getCombatRank() {
        int attacks = getCombatAttackCount();
        // 0-49 attacks give rank 0, 50-99 give rank 1 (elite), and 100 gives rank 2 (ace).
        return attacks >= 100 ? 2
                : attacks >= 50 ? 1 : 0;
    }

    public boolean isEliteCombatRank() {
        return getCombatRank() >= 1;
    }

    public boolean isAceCombatRank() {
        return getCombatRank() >= 2;
    }

    protected boolean supportsCombatPromotion() {
        return false;
    }

    protected final void recordCombatAttack() {
        if (m_9236_().f_46443_ || !supportsCombatPromotion()) {
            return;
        }
        int previousRank = getCombatRank();
        // The count is capped at 100, the ace threshold; modifiers are rebuilt only when a
        // threshold is crossed, e.g. going from 49 to 50.
        int attacks = Math.min(100, getCombatAttackCount() + 1);
        f_19804_.m_135381_(COMBAT_ATTACK_COUNT, attacks);
        if (getCombatRank() != previousRank) {
            applyCombatRankAttributes();
        }
    }

    protected final void applyCombatRankAttributes() {
        if (m_9236_().f_46443_ || !supportsCombatPromotion()) {
            return;
        }
        int rank = getCombatRank();
        AttributeInstance health = m_21051_(Attributes.f_22276_);
        AttributeInstance damage = m_21051_(Attributes.f_22281_);
        if (health == null || damage == null) {
            return;
        }
        // The health fraction is taken before max health changes so it can be kept afterwards; a
        // zero max falls back to full health.
        float healthRatio = m_21233_() > 0.0F ? m_21223_() / m_21233_() : 1.0F;
        health.m_22120_(COMBAT_RANK_HEALTH_MODIFIER);
        damage.m_22120_(COMBAT_RANK_DAMAGE_MODIFIER);
        if (rank > 0) {
            // With MULTIPLY_BASE, 1.0 doubles the base value and 3.0 makes it four times the base:
            // base health 20 becomes 40 at elite and 80 at ace.
            double multiplierBonus = rank == 1 ? 1.0D
                    : 3.0D;
            health.m_22125_(new AttributeModifier(COMBAT_RANK_HEALTH_MODIFIER,
                    "Ancient Warfare combat rank health", multiplierBonus, AttributeModifier.Operation.MULTIPLY_BASE));
            damage.m_22125_(new AttributeModifier(COMBAT_RANK_DAMAGE_MODIFIER,
                    "Ancient Warfare combat rank damage", multiplierBonus, AttributeModifier.Operation.MULTIPLY_BASE));
        }
        // Health is rescaled to the old fraction, e.g. 15/20 becomes 30/40 after promotion to
        // elite, and is clamped to 0..max.
        m_21153_(Math.min(m_21233_(), Math.max(0.0F, m_21233_() * healthRatio)));
    }

    protected final net.minecraft.network.chat.Component applyCombatRankName(
            final net.minecraft.network.chat.Component baseName) {
        // Rank 2 and 1 wrap the base name in a translatable component; rank 0 returns it
        // unchanged.
        return switch (getCombatRank()) {
            case 2 -> net.minecraft.network.chat.Component.m_237110_(
                    "entity.ancientwarfare.combat.rank.ace", baseName);
            case 1 -> net.minecraft.network.chat.Component.m_237110_(
                    "entity.ancientwarfare.combat.rank.elite", baseName);
            default -> baseName;
        };
    }

    public boolean isShielding() {
        return f_19804_.m_135370_(SHIELDING);
    }

    public void setShielding(final boolean shielding) {
        // The shielding flag is only set when NpcShielding.hasShield is true, so asking to shield
        // without one clears the flag.
        boolean shouldShield = shielding && NpcShielding.hasShield(this);
        f_19804_.m_135381_(SHIELDING, shouldShield);
        if (m_9236_().f_46443_) {
            return;
        }
        if (shouldShield) {
            // Use of the off hand starts only when it is not already using a shield there, so it
            // is not restarted each call.
            if (!m_6117_() || m_7655_() != InteractionHand.OFF_HAND || !NpcShielding.isShield(m_21211_())) {
                m_6672_(InteractionHand.OFF_HAND);
            }
        } else if (m_6117_() && m_7655_() == InteractionHand.OFF_HAND && NpcShielding.isShield(m_21211_())) {
            m_5810_();
        }
    }

    public int getMeleeAttackAnimationTicks() {
        return f_19804_.m_135370_(MELEE_ATTACK_ANIMATION);
    }

    protected void triggerMeleeAttackAnimation() {
        if (!m_9236_().f_46443_) {
            f_19804_.m_135381_(MELEE_ATTACK_ANIMATION, 12);
        }
    }

    @Override
    public boolean m_6469_(final DamageSource source, final float amount) {
        // The causing entity is preferred over the direct one, so a shooter, not its arrow,
        // becomes the retaliation target.
        LivingEntity responsibleAttacker = source.m_7639_() instanceof LivingEntity living
                ? living
                : source.m_7640_() instanceof LivingEntity directLiving
                ? directLiving
                : null;
        // Blocking needs a direct entity, a source that does not bypass the shield, and an
        // attacker in front; a blocked hit returns false and deals no damage.
        if (isShielding() && source.m_7640_() != null && !bypassesNpcShield(source)) {
            Entity directAttacker = source.m_7640_();
            Vec3 sourcePosition = directAttacker.m_20182_();
            if (NpcShielding.isBlockedFromFront(this, sourcePosition)) {
                if (responsibleAttacker != null) {
                    m_6703_(responsibleAttacker);
                }
                Vec3 away = directAttacker.m_20182_().m_82546_(m_20182_());
                Vec3 horizontal = new Vec3(away.f_82479_, 0.0D, away.f_82481_);
                // The push is skipped when attacker and NPC share a horizontal position, since the
                // zero vector cannot be normalised.
                if (horizontal.m_82556_() > 0.0001D) {
                    horizontal = horizontal.m_82541_();
                    Vec3 current = directAttacker.m_20184_();
                    // Projectiles rebound at 0.55 and other attackers at 0.35, and upward speed is
                    // raised to at least 0.18.
                    double rebound = directAttacker instanceof Projectile
                            ? 0.55D
                            : 0.35D;
                    directAttacker.m_20334_(horizontal.f_82479_ * rebound,
                            Math.max(current.f_82480_, 0.18D),
                            horizontal.f_82481_ * rebound);
                    directAttacker.f_19864_ = true;
                }
                // Pitch varies randomly between 0.9 and 1.1.
                this.m_5496_(SoundEvents.f_12346_, 1.0F, 0.9F + this.f_19796_.m_188501_() * 0.2F);
                return false;
            }
        }
        return super.m_6469_(source, amount);
    }

    @Override
    public boolean m_21275_(final DamageSource source) {
        // Sources that bypass the NPC shield skip the parent check and always return false here.
        return !bypassesNpcShield(source) && super.m_21275_(source);
    }

    private static boolean bypassesNpcShield(final DamageSource source) {
        Entity direct = source.m_7640_();
        // Siege projectiles and arrows whose m_36796_ value is above 0 ignore the shield.
        return direct instanceof BlockGraceSiegeProjectileEntity
                || direct instanceof AbstractArrow arrow
                && arrow.m_36796_() > 0;
    }

    @Override
    public boolean m_6779_(final LivingEntity target) {
        return NpcTargeting.canHarm(this, target) && super.m_6779_(target);
    }

    @Override
    public void m_6710_(final LivingEntity target) {
        // A target that canHarm rejects is replaced by null, clearing the current target instead
        // of keeping the old one.
        super.m_6710_(target == null || NpcTargeting.canHarm(this, target) ? target : null);
    }

    @Override
    public boolean m_7327_(final Entity target) {
        // A hit needs both canHarm and a clear melee line; a successful hit by a faction NPC plays
        // an attack voice with a 20% chance.
        if (NpcTargeting.canHarm(this, target) && hasMeleeLineOfSight(target)) {
            boolean hit = super.m_7327_(target);
            if (hit && this instanceof FactionNpcEntity factionNpc && this.f_19796_.m_188501_() < 0.2F) {
                NpcVoiceSounds.playFactionAttack(factionNpc);
            }
            return hit;
        }
        return false;
    }

    public final boolean hasMeleeLineOfSight(final Entity target) {
        if (target == null || !target.m_6084_()) {
            return false;
        }
        AABB ownBox = m_20191_();
        AABB targetBox = target.m_20191_();
        // Boxes touching within 0.05 count as contact without any ray test.
        if (ownBox.m_82400_(0.05D).m_82381_(targetBox)) {
            return true;
        }

        // Rays start at this NPC's m_20299_(1.0F) point and aim at three heights on the target;
        // the first ray that reaches its end without a collider block is enough.
        Vec3 start = m_20299_(1.0F);
        double centerX = (targetBox.f_82288_ + targetBox.f_82291_) * 0.5D;
        double centerZ = (targetBox.f_82290_ + targetBox.f_82293_) * 0.5D;
        // Height is floored at 0.1 so flat boxes still give distinct sample points.
        double height = Math.max(0.1D, targetBox.f_82292_ - targetBox.f_82289_);
        Vec3[] samples = {
                target instanceof LivingEntity living
                        ? living.m_20299_(1.0F)
                        : new Vec3(centerX, targetBox.f_82289_ + height * 0.75D, centerZ),
                new Vec3(centerX, targetBox.f_82289_ + height * 0.5D, centerZ),
                new Vec3(centerX, targetBox.f_82289_ + height * 0.8D, centerZ)
        };
        for (Vec3 end : samples) {
            if (m_9236_().m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, this)).m_6662_() == HitResult.Type.MISS) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected SoundEvent m_7975_(final DamageSource source) {
        return NpcVoiceSounds.hurt(this);
    }

    @Override
    protected SoundEvent m_5592_() {
        return NpcVoiceSounds.death(this);
    }

    @Override
    public Component m_5677_() {
        // With the defaults the key is "entity.ancientwarfare.worker.miner".
        return Component.m_237115_("entity.ancientwarfare." + getNpcType() + "." + getNpcSubtype());
    }
}
