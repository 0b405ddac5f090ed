/*
 * Cannon stand that holds ammunition in its inventory and keeps its turret pitch, turret yaw,
 * fire-animation counter and fixed-turret flag in synced entity data. Players aim it through
 * applyStandInput, and NPC engineers aim it through the SiegeWeaponControl methods: aimAt steps
 * the turret toward a ballistic solution, and fireAt supplies ammo, checks range and aim, then
 * calls tryFire. tryFire spends one round from the first slot holding ammo and spawns either one
 * shot or a spread of pellets at the muzzle. Each tick counts down the fire cooldown and the
 * synced animation counter, which the animation controller reads to restart the recoil clip.
 * Turret state round-trips through saveCartData and loadCartData and is also written into the
 * packed item.
 */
package net.lanriren.ancientwarfare.core.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.common.siege.SiegeWeaponControl;
import net.lanriren.ancientwarfare.core.item.CannonAmmoItem;
import net.lanriren.ancientwarfare.core.item.CannonAmmoType;
import net.lanriren.ancientwarfare.core.item.CannonTurretStandItem;

import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;

public class CannonTurretStandEntity extends ChestPushcartEntity implements SiegeWeaponControl {
    /**
     * Returned by m_6643_, so it bounds the slot scan in findLoadedAmmo.
     */
    public static final int STORAGE_SLOT_COUNT = 27;
    private static final Component MENU_TITLE = Component.m_237115_("container.ancientwarfare.cannon_turret_stand");
    private static final Component FIXED_MENU_TITLE = Component.m_237115_("container.ancientwarfare.cannon_stand_fixed");
    /**
     * Pitch limits in degrees; they clamp player input, loaded data and the AI fallback pitch, and
     * they bound the ballistic pitch search. A positive pitch raises the barrel, because fireAmmo
     * uses sin(pitch) as the vertical direction component.
     */
    private static final float MIN_PITCH = -12.0F;
    private static final float MAX_PITCH = 27.0F;
    /**
     * Degrees per unit of player input per call, so an input of 1.0 turns the yaw 2° and the pitch
     * 1°.
     */
    private static final float YAW_SPEED = 2.0F;
    private static final float PITCH_SPEED = 1.0F;
    /**
     * Largest step per aimAt call when an engineer aims the turret.
     */
    private static final float AI_YAW_SPEED = 3.0F;
    private static final float AI_PITCH_SPEED = 1.5F;
    /**
     * Ticks between shots. The 12-tick recoil counter reaches zero well before the next shot is
     * allowed.
     */
    private static final int FIRE_COOLDOWN_TICKS = 50;
    private static final int FIRE_ANIMATION_LENGTH_TICKS = 12;
    /**
     * Broadcast by tryFire and matched in m_7822_ to start the recoil animation on receivers.
     */
    private static final byte FIRE_ANIMATION_EVENT = 61;
    private static final RawAnimation FIRE = RawAnimation.begin().thenPlay("animation.ancientwarfare.cannon_turret_stand.fire_recoil");
    /**
     * Turret yaw is relative to the body yaw, since fireAmmo and the seat placement add
     * m_146908_() to it.
     */
    private static final EntityDataAccessor<Float> TURRET_PITCH = SynchedEntityData.m_135353_(CannonTurretStandEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> TURRET_YAW = SynchedEntityData.m_135353_(CannonTurretStandEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> FIRE_ANIMATION_TICKS = SynchedEntityData.m_135353_(CannonTurretStandEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> FIXED_TURRET = SynchedEntityData.m_135353_(CannonTurretStandEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Countdown kept only on this instance; it is neither synced nor saved.
     */
    private int fireCooldown;
    /**
     * Last counter value seen by fireAnimation. A value of 0 means the next positive counter
     * restarts the clip from the start.
     */
    private int previousFireAnimationTicks;

    public CannonTurretStandEntity(EntityType<? extends CannonTurretStandEntity> entityType, Level level) {
        super(entityType, level);
        m_20242_(true);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Defaults are a level barrel, turret yaw 0 and a turret that can turn.
        f_19804_.m_135372_(TURRET_PITCH, 0.0F);
        f_19804_.m_135372_(TURRET_YAW, 0.0F);
        f_19804_.m_135372_(FIRE_ANIMATION_TICKS, 0);
        f_19804_.m_135372_(FIXED_TURRET, false);
    }

    @Override
    public int m_6643_() {
        return STORAGE_SLOT_COUNT;
    }

    @Override
    protected float maxHealthForLevel(int materialLevel) {
        return VehicleDurability.attackHealth(materialLevel);
    }

    @Override
    protected float armorForLevel(int materialLevel) {
        return VehicleDurability.attackArmor(materialLevel);
    }

    public float getTurretPitch() {
        return f_19804_.m_135370_(TURRET_PITCH);
    }

    public float getTurretYaw() {
        return f_19804_.m_135370_(TURRET_YAW);
    }

    public int getFireAnimationTicks() {
        return f_19804_.m_135370_(FIRE_ANIMATION_TICKS);
    }

    public boolean hasFixedTurret() {
        return f_19804_.m_135370_(FIXED_TURRET);
    }

    /**
     * Fixing the turret zeroes turret yaw, which lines the barrel up with the body yaw. Unfixing
     * leaves yaw at 0 until new input arrives.
     */
    public void setFixedTurret(boolean fixedTurret) {
        f_19804_.m_135381_(FIXED_TURRET, fixedTurret);
        if (fixedTurret) {
            f_19804_.m_135381_(TURRET_YAW, 0.0F);
        }
    }

    /**
     * Inputs of magnitude 0.0001 or less are ignored. Pitch is clamped: at 26° an input of 2 gives
     * 28°, which is held to 27°. Yaw is wrapped into [0, 360): 359° plus 1×2 gives 361°, which
     * becomes 1°. Yaw input does nothing while the turret is fixed.
     */
    public void applyStandInput(float pitchInput, float yawInput) {
        if (Math.abs(pitchInput) > 0.0001F) {
            f_19804_.m_135381_(TURRET_PITCH, clamp(getTurretPitch() + pitchInput * PITCH_SPEED, MIN_PITCH, MAX_PITCH));
        }
        if (!hasFixedTurret() && Math.abs(yawInput) > 0.0001F) {
            f_19804_.m_135381_(TURRET_YAW, wrapDegrees(getTurretYaw() + yawInput * YAW_SPEED));
        }
    }

    @Override
    public void m_8119_() {
        // Position is captured before the base tick so that a stationary stand can be put back
        // afterwards, whatever motion the base tick applied.
        if (!isMobileCannon()) {
            m_20242_(true);
            m_20256_(Vec3.f_82478_);
        }
        double fixedX = m_20185_();
        double fixedY = m_20186_();
        double fixedZ = m_20189_();
        super.m_8119_();
        // Both counters stop at 0. The animation counter is decremented through synced data so
        // that renderers see it run down.
        if (fireCooldown > 0) {
            fireCooldown--;
        }
        if (getFireAnimationTicks() > 0) {
            f_19804_.m_135381_(FIRE_ANIMATION_TICKS, getFireAnimationTicks() - 1);
        }
        // Stationary stands are pinned back to their position after the base tick
        if (!isMobileCannon()) {
            m_20256_(Vec3.f_82478_);
            m_7678_(fixedX, fixedY, fixedZ, m_146908_(), m_146909_());
        }
    }

    /**
     * Subclasses return true to allow movement, aiming by body yaw, and a lower, shorter muzzle.
     */
    protected boolean isMobileCannon() {
        return false;
    }

    /**
     * Returns false and does nothing while the level's f_46443_ flag is set, while the cooldown
     * runs, or when no slot holds ammo. Otherwise it shrinks the ammo stack by one, writes it
     * back, marks the inventory changed, launches, then arms the 50-tick cooldown and the 12-tick
     * recoil counter and broadcasts the event byte.
     */
    public boolean tryFire() {
        if (m_9236_().f_46443_ || fireCooldown > 0) {
            return false;
        }
        AmmoSlot ammo = findLoadedAmmo();
        if (ammo == null) {
            return false;
        }
        ItemStack ammoStack = m_8020_(ammo.slot());
        ammoStack.m_41774_(1);
        m_6836_(ammo.slot(), ammoStack);
        m_6596_();
        fireAmmo(ammo.ammoType());
        fireCooldown = FIRE_COOLDOWN_TICKS;
        f_19804_.m_135381_(FIRE_ANIMATION_TICKS, FIRE_ANIMATION_LENGTH_TICKS);
        m_9236_().m_7605_(this, FIRE_ANIMATION_EVENT);
        return true;
    }

    @Override
    public void m_7822_(byte event) {
        // Resetting previousFireAnimationTicks to 0 makes fireAnimation restart the clip even if
        // an earlier recoil was still playing.
        if (event == FIRE_ANIMATION_EVENT) {
            f_19804_.m_135381_(FIRE_ANIMATION_TICKS, FIRE_ANIMATION_LENGTH_TICKS);
            previousFireAnimationTicks = 0;
            return;
        }
        super.m_7822_(event);
    }

    @Override
    public boolean canBeOperatedBy(PathfinderMob engineer) {
        return SiegeWeaponNpcControl.canOperate(this, engineer);
    }

    @Override
    public boolean beginOperation(PathfinderMob engineer) {
        return SiegeWeaponNpcControl.beginOperation(this, engineer);
    }

    @Override
    public void stopOperation(PathfinderMob engineer) {
        SiegeWeaponNpcControl.stopOperation(this, engineer);
    }

    /**
     * A target must lie 4 to 128 blocks away. A fixed, stationary stand cannot swing its barrel,
     * so a target more than 4° off the body yaw is rejected; for example, body yaw 90° and target
     * yaw 95° gives an error of 5°. A clear pitch must then exist within the pitch limits, and NaN
     * means none was found.
     */
    @Override
    public boolean canAttackTarget(LivingEntity target) {
        if (!SiegeWeaponNpcControl.canAttack(this, target, 4.0, 128.0)) {
            return false;
        }
        float targetYaw = SiegeWeaponNpcControl.worldYawTo(target, this);
        if (hasFixedTurret() && !isMobileCannon() && Math.abs(Mth.m_14177_(targetYaw - m_146908_())) > 4.0F) {
            return false;
        }
        float pitch = SiegeWeaponNpcControl.clearBallisticPitch(
                m_9236_(),
                this,
                target,
                muzzleHeight(),
                muzzleDistance(),
                projectileSpeed(),
                projectileGravity(),
                hasFixedTurret() && !isMobileCannon() ? m_146908_() : targetYaw,
                MIN_PITCH,
                MAX_PITCH,
                6.0);
        return !Float.isNaN(pitch);
    }

    /**
     * These values match the bounds passed in canAttackTarget.
     */
    @Override
    public double minimumAttackRange() {
        return 4.0;
    }

    @Override
    public double maximumAttackRange() {
        return 128.0;
    }

    @Override
    public boolean isMobile() {
        return isMobileCannon();
    }

    /**
     * A mobile cannon turns its whole body by up to 3° per call and keeps turret yaw at 0. A
     * fixed, stationary stand keeps yaw at 0. Otherwise the turret's local yaw steps 3° toward the
     * target. Pitch steps by up to 1.5° toward the clear ballistic pitch, or toward a clamped
     * plain ballistic pitch when no clear path exists.
     */
    @Override
    public void aimAt(PathfinderMob engineer, LivingEntity target) {
        float targetYaw = SiegeWeaponNpcControl.worldYawTo(target, this);
        if (isMobileCannon()) {
            float yaw = Mth.m_14148_(m_146908_(), targetYaw, AI_YAW_SPEED);
            SiegeWeaponNpcControl.faceVehicle(this, yaw);
            f_19804_.m_135381_(TURRET_YAW, 0.0F);
        } else if (hasFixedTurret()) {
            f_19804_.m_135381_(TURRET_YAW, 0.0F);
        } else {
            float localYaw = SiegeWeaponNpcControl.localYaw(targetYaw, this);
            f_19804_.m_135381_(TURRET_YAW, wrapDegrees(Mth.m_14148_(getTurretYaw(), localYaw, AI_YAW_SPEED)));
        }
        float targetPitch = SiegeWeaponNpcControl.clearBallisticPitch(
                m_9236_(),
                this,
                target,
                muzzleHeight(),
                muzzleDistance(),
                projectileSpeed(),
                projectileGravity(),
                targetYaw,
                MIN_PITCH,
                MAX_PITCH,
                6.0);
        if (Float.isNaN(targetPitch)) {
            targetPitch = SiegeWeaponNpcControl.ballisticPitchTo(target, this, muzzleHeight(), projectileSpeed(), projectileGravity());
            targetPitch = clamp(targetPitch, MIN_PITCH, MAX_PITCH);
        }
        f_19804_.m_135381_(TURRET_PITCH, Mth.m_14121_(getTurretPitch(), targetPitch, AI_PITCH_SPEED));
    }

    /**
     * Ammo is topped up before any check. The && chain reaches tryFire only once range and aim
     * both pass, so a missed aim spends no round.
     */
    @Override
    public boolean fireAt(PathfinderMob engineer, LivingEntity target) {
        SiegeWeaponNpcControl.supplyFactionAmmo(engineer, this, AWCoreRegistryAccess.stack(AWCoreIds.AMMO_IRON_SHOT_10));
        return canAttackTarget(target) && isAimedAt(target) && tryFire();
    }

    /**
     * Fixed or mobile cannons measure yaw error against the body yaw; a turning stand measures it
     * against turret yaw. The stand counts as aimed within 4° of yaw and 2° of pitch; for example,
     * a barrel at 10° with 11.5° needed passes. When no clear pitch exists it is never aimed, even
     * though aimAt still aims with its fallback pitch.
     */
    private boolean isAimedAt(LivingEntity target) {
        float targetYaw = SiegeWeaponNpcControl.worldYawTo(target, this);
        float yawError = hasFixedTurret() || isMobileCannon()
                ? Math.abs(Mth.m_14177_(targetYaw - m_146908_()))
                : Math.abs(Mth.m_14177_(SiegeWeaponNpcControl.localYaw(targetYaw, this) - getTurretYaw()));
        float targetPitch = SiegeWeaponNpcControl.clearBallisticPitch(
                m_9236_(),
                this,
                target,
                muzzleHeight(),
                muzzleDistance(),
                projectileSpeed(),
                projectileGravity(),
                targetYaw,
                MIN_PITCH,
                MAX_PITCH,
                6.0);
        if (Float.isNaN(targetPitch)) {
            return false;
        }
        return yawError <= 4.0F && Math.abs(targetPitch - getTurretPitch()) <= 2.0F;
    }

    /**
     * This matches the 3.8 launch speed in fireAmmo, so aiming predicts the single shot. Pellets
     * launch at 3.2.
     */
    @Override
    public float projectileSpeed() {
        return 3.8F;
    }

    @Override
    public double muzzleHeight() {
        return isMobileCannon() ? 0.91 : 1.45;
    }

    private double muzzleDistance() {
        return isMobileCannon() ? 1.4 : 1.55;
    }

    /**
     * The direction comes from body yaw plus turret yaw and from turret pitch. At yaw 0 and pitch
     * 0 it is (0, 0, 1); at yaw 90 it is (-1, 0, 0). The muzzle is the entity position moved
     * muzzleDistance along the direction and then raised by muzzleHeight.
     */
    private void fireAmmo(CannonAmmoType ammoType) {
        LivingEntity owner = m_6688_();
        double worldYaw = Math.toRadians(m_146908_() + getTurretYaw());
        double worldPitch = Math.toRadians(getTurretPitch());
        double horizontal = Math.cos(worldPitch);
        Vec3 direction = new Vec3(
                -Math.sin(worldYaw) * horizontal,
                Math.sin(worldPitch),
                Math.cos(worldYaw) * horizontal).m_82541_();
        Vec3 muzzle = m_20182_().m_82549_(direction.m_82490_(muzzleDistance())).m_82520_(0.0, muzzleHeight(), 0.0);
        if (ammoType.pelletsOnLaunch()) {
            spawnPellets(owner, ammoType, muzzle, direction);
            return;
        }
        CannonShotEntity shot = new CannonShotEntity(m_9236_(), owner, ammoType, false);
        shot.m_7678_(muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_, m_146908_() + getTurretYaw(), getTurretPitch());
        shot.setBlockCollisionGraceOrigin(muzzle);
        shot.m_6686_(direction.f_82479_, direction.f_82480_, direction.f_82481_, 3.8F, 0.18F);
        m_9236_().m_7967_(shot);
    }

    /**
     * The pellet count is clamped to 1..32. Each pellet direction is offset by up to ±0.14
     * horizontally and ±0.09 vertically, then renormalised, and launched at 3.2 with an inaccuracy
     * of 0.35.
     */
    public void spawnPellets(LivingEntity owner, CannonAmmoType ammoType, Vec3 muzzle, Vec3 direction) {
        int pelletCount = Math.min(32, Math.max(1, ammoType.pelletCount()));
        for (int i = 0; i < pelletCount; i++) {
            Vec3 pelletDirection = direction
                    .m_82520_((f_19796_.m_188500_() - 0.5) * 0.28, (f_19796_.m_188500_() - 0.5) * 0.18, (f_19796_.m_188500_() - 0.5) * 0.28)
                    .m_82541_();
            CannonShotEntity pellet = new CannonShotEntity(m_9236_(), owner, ammoType, true);
            pellet.m_7678_(muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_, m_146908_() + getTurretYaw(), getTurretPitch());
            pellet.setBlockCollisionGraceOrigin(muzzle);
            pellet.m_6686_(pelletDirection.f_82479_, pelletDirection.f_82480_, pelletDirection.f_82481_, 3.2F, 0.35F);
            m_9236_().m_7967_(pellet);
        }
    }

    /**
     * Returns the lowest-indexed slot whose stack has an ammo type, or null, in which case tryFire
     * fails.
     */
    private AmmoSlot findLoadedAmmo() {
        for (int i = 0; i < m_6643_(); i++) {
            ItemStack stack = m_8020_(i);
            CannonAmmoType ammoType = CannonAmmoItem.ammoType(stack);
            if (ammoType != null) {
                return new AmmoSlot(i, ammoType);
            }
        }
        return null;
    }

    /**
     * Every slot accepts only stacks that CannonAmmoItem recognises as ammo.
     */
    @Override
    public boolean m_7013_(int slot, ItemStack stack) {
        return CannonAmmoItem.ammoType(stack) != null;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "fire", 0, this::fireAnimation));
    }

    /**
     * The clip is reset when the counter rises from zero, keeps playing while the counter is
     * positive, and stops once it reaches zero.
     */
    private PlayState fireAnimation(AnimationState<CannonTurretStandEntity> state) {
        int ticks = getFireAnimationTicks();
        if (ticks > 0) {
            if (previousFireAnimationTicks <= 0) {
                state.getController().forceAnimationReset();
            }
            previousFireAnimationTicks = ticks;
            state.setAnimation(FIRE);
            return PlayState.CONTINUE;
        }
        previousFireAnimationTicks = 0;
        return PlayState.STOP;
    }

    @Override
    protected Component getMenuTitle() {
        return hasFixedTurret() ? FIXED_MENU_TITLE : MENU_TITLE;
    }

    @Override
    protected Vec3 getPassengerOffset() {
        // The fixed layout sits the rider higher and closer to the stand.
        return hasFixedTurret() ? new Vec3(0.0, 0.78, -1.1) : new Vec3(0.0, 0.55, -1.25);
    }

    @Override
    protected void m_19956_(Entity passenger, Entity.MoveFunction moveFunction) {
        if (m_20363_(passenger)) {
            // The seat turns with the turret
            Vec3 offset = getPassengerOffset().m_82524_(-(m_146908_() + getTurretYaw()) * 0.017453292F);
            moveFunction.m_20372_(passenger, m_20185_() + offset.f_82479_, m_20186_() + offset.f_82480_, m_20189_() + offset.f_82481_);
        }
    }

    /**
     * The item is chosen from material level and fixed flag, and it carries the cart data under
     * "CannonTurretStandData" so that placing it can restore the stand.
     */
    @Override
    protected ItemStack createPackedItem() {
        ItemStack stack = new ItemStack(CannonTurretStandItem.itemForMaterialLevel(getMaterialLevel(), hasFixedTurret()));
        CompoundTag tag = new CompoundTag();
        saveCartData(tag);
        stack.m_41784_().m_128365_("CannonTurretStandData", tag);
        return stack;
    }

    /**
     * Pitch is clamped on load. The fixed flag is applied before yaw, so a fixed stand always
     * loads with yaw 0 whatever was saved. Missing keys read as 0 or false.
     */
    @Override
    public void loadCartData(CompoundTag tag) {
        super.loadCartData(tag);
        f_19804_.m_135381_(TURRET_PITCH, clamp(tag.m_128457_("TurretPitch"), MIN_PITCH, MAX_PITCH));
        setFixedTurret(tag.m_128471_("FixedTurret"));
        f_19804_.m_135381_(TURRET_YAW, hasFixedTurret() ? 0.0F : wrapDegrees(tag.m_128457_("TurretYaw")));
    }

    @Override
    public void saveCartData(CompoundTag tag) {
        super.saveCartData(tag);
        tag.m_128350_("TurretPitch", getTurretPitch());
        tag.m_128350_("TurretYaw", getTurretYaw());
        tag.m_128379_("FixedTurret", hasFixedTurret());
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Maps any angle into [0, 360); for example, -30 becomes 330 and 725 becomes 5.
     */
    private static float wrapDegrees(float value) {
        float wrapped = value % 360.0F;
        if (wrapped < 0.0F) {
            wrapped += 360.0F;
        }
        return wrapped;
    }

    /**
     * Pairs the slot index with the ammo type found there, so that tryFire can shrink that slot
     * and pick the launch kind.
     */
    private record AmmoSlot(int slot, CannonAmmoType ammoType) {
    }
}
