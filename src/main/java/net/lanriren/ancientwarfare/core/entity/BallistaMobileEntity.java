/*
 * A ridable storage cart carrying a ballista. Its 27 slots hold ammo, and firing consumes one item
 * from the first slot that holds ammo to launch a BallistaBoltEntity. Turret pitch and yaw,
 * fire-animation countdown, crank angle and the fixed-turret flag live in synced entity data. The
 * server tick counts the cooldown and animation down after each shot. NPC engineers use the
 * SiegeWeaponControl methods, which delegate to SiegeWeaponNpcControl and branch on subclass type
 * so that fixed stands, turret stands and vehicles aim differently. The fixed flag and crank angle
 * are added to the cart data used for saving and for packing into an item.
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
import net.lanriren.ancientwarfare.core.item.BallistaAmmoItem;
import net.lanriren.ancientwarfare.core.item.BallistaAmmoType;
import net.lanriren.ancientwarfare.core.item.BallistaMobileItem;

import software.bernie.geckolib.core.animation.AnimatableManager;

public class BallistaMobileEntity extends ChestPushcartEntity implements SiegeWeaponControl {
    public static final int STORAGE_SLOT_COUNT = 27;
    /**
     * Pitch is limited to ±15 degrees both for manual adjustment and when solving NPC shots.
     */
    private static final float MAX_TURRET_PITCH = 15.0F;
    private static final float MIN_TURRET_PITCH = -15.0F;
    private static final EntityDataAccessor<Float> TURRET_PITCH =
            SynchedEntityData.m_135353_(BallistaMobileEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> TURRET_YAW =
            SynchedEntityData.m_135353_(BallistaMobileEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Counts down from FIRE_ANIMATION_TICKS to zero, one step per server tick, after each shot.
     */
    private static final EntityDataAccessor<Integer> FIRE_ANIMATION =
            SynchedEntityData.m_135353_(BallistaMobileEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> CRANK_ANGLE =
            SynchedEntityData.m_135353_(BallistaMobileEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Boolean> FIXED_TURRET =
            SynchedEntityData.m_135353_(BallistaMobileEntity.class, EntityDataSerializers.f_135035_);
    private static final Component TURRET_MENU_TITLE = Component.m_237115_("container.ancientwarfare.ballista_mobile");
    private static final Component FIXED_MENU_TITLE = Component.m_237115_("container.ancientwarfare.ballista_mobile_fixed");
    /**
     * One cooldown spans the whole animation: 5 release ticks plus 25 reload ticks equal 30.
     */
    private static final int FIRE_COOLDOWN_TICKS = 30;
    public static final int RELEASE_ANIMATION_TICKS = 5;
    public static final int RELOAD_ANIMATION_TICKS = 25;
    public static final int FIRE_ANIMATION_TICKS = FIRE_COOLDOWN_TICKS;
    private static final double MUZZLE_FORWARD_OFFSET = 1.0;
    private static final double MUZZLE_HEIGHT = 6.0 / 5.0;

    /**
     * The cooldown is kept only on the server; the shown code neither syncs nor saves it.
     */
    protected int fireCooldown;

    public BallistaMobileEntity(EntityType<? extends BallistaMobileEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(TURRET_PITCH, 0.0F);
        f_19804_.m_135372_(TURRET_YAW, 0.0F);
        f_19804_.m_135372_(FIRE_ANIMATION, 0);
        f_19804_.m_135372_(CRANK_ANGLE, 0.0F);
        f_19804_.m_135372_(FIXED_TURRET, false);
    }

    @Override
    public int m_6643_() {
        return STORAGE_SLOT_COUNT;
    }

    public float getTurretPitch() {
        return f_19804_.m_135370_(TURRET_PITCH);
    }

    public float getTurretYaw() {
        return f_19804_.m_135370_(TURRET_YAW);
    }

    public boolean hasFixedTurret() {
        return f_19804_.m_135370_(FIXED_TURRET);
    }

    public int getFireAnimationTicks() {
        return f_19804_.m_135370_(FIRE_ANIMATION);
    }

    public float getCrankAngle() {
        return f_19804_.m_135370_(CRANK_ANGLE);
    }

    public void setFixedTurret(boolean fixedTurret) {
        f_19804_.m_135381_(FIXED_TURRET, fixedTurret);
        // Switching to a fixed turret snaps yaw to 0. Switching back leaves yaw at whatever it
        // was.
        if (fixedTurret) {
            f_19804_.m_135381_(TURRET_YAW, 0.0F);
        }
    }

    public void adjustTurret(float pitchDelta, float yawDelta) {
        // Pitch is clamped while yaw wraps into -180..180. For example, 170 + 20 = 190 becomes
        // -170. A fixed turret always gets yaw 0.
        setTurretPitch(clamp(getTurretPitch() + pitchDelta, MIN_TURRET_PITCH, MAX_TURRET_PITCH));
        setTurretYaw(hasFixedTurret() ? 0.0F : Mth.m_14177_(getTurretYaw() + yawDelta));
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    protected void setTurretPitch(float pitch) {
        f_19804_.m_135381_(TURRET_PITCH, pitch);
    }

    protected void setTurretYaw(float yaw) {
        f_19804_.m_135381_(TURRET_YAW, yaw);
    }

    @Override
    protected final float maxHealthForLevel(int level) {
        return ballistaMaxHealthForLevel(level);
    }

    @Override
    protected final float armorForLevel(int level) {
        return ballistaArmorForLevel(level);
    }

    public static float ballistaMaxHealthForLevel(int level) {
        return VehicleDurability.attackHealth(level);
    }

    public static float ballistaArmorForLevel(int level) {
        return VehicleDurability.attackArmor(level);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Only the server advances the timers; clients see the result through the synced values.
        if (!m_9236_().f_46443_) {
            if (fireCooldown > 0) {
                fireCooldown--;
            }
            int animationTicks = getFireAnimationTicks();
            if (animationTicks > 0) {
                // The first 5 ticks (30 down to 26) are the release with no crank movement. Ticks
                // 25 to 1 each turn the crank by -4, for -100 degrees per shot.
                if (animationTicks <= RELOAD_ANIMATION_TICKS ) {
                    f_19804_.m_135381_(CRANK_ANGLE, getCrankAngle() - 4.0F);
                }
                f_19804_.m_135381_(FIRE_ANIMATION, animationTicks - 1);
            }
        }
    }

    public boolean tryFire() {
        // Firing is refused on the client and while the cooldown is still running.
        if (m_9236_().f_46443_ || fireCooldown > 0) {
            return false;
        }
        AmmoSlot ammoSlot = findLoadedAmmo();
        if (ammoSlot == null) {
            return false;
        }

        ItemStack stack = m_8020_(ammoSlot.slot());
        // One item is taken from the stack, and the stack is written back and marked changed so
        // the inventory records the removal.
        stack.m_41774_(1);
        m_6836_(ammoSlot.slot(), stack);
        m_6596_();

        LivingEntity shooter = m_6688_();
        BallistaBoltEntity bolt = new BallistaBoltEntity(m_9236_(), shooter, ammoSlot.ammoType());
        // Aim combines body yaw and turret yaw. At yaw 0 and pitch 0 the direction is (0, 0, 1),
        // so the muzzle sits at the position plus (0, 1.2, 1.0) for this class.
        double yaw = Math.toRadians(m_146908_() + getTurretYaw());
        double pitch = Math.toRadians(getTurretPitch());
        double cosPitch = Math.cos(pitch);
        Vec3 direction = new Vec3(-Math.sin(yaw) * cosPitch, Math.sin(pitch), Math.cos(yaw) * cosPitch).m_82541_();
        Vec3 muzzle = m_20182_().m_82549_(direction.m_82490_(muzzleForwardOffset())).m_82520_(0.0, muzzleHeight(), 0.0);
        bolt.m_7678_(muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_, m_146908_() + getTurretYaw(), getTurretPitch());
        // The muzzle becomes the origin for the bolt's block-collision grace, handled by its
        // parent class.
        bolt.setBlockCollisionGraceOrigin(muzzle);
        // Launch speed 3.4 matches projectileSpeed(), so NPC pitch solving predicts the real shot;
        // 0.35 is the spread passed to the shoot call.
        bolt.m_6686_(direction.f_82479_, direction.f_82480_, direction.f_82481_, 3.4F, 0.35F);
        m_9236_().m_7967_(bolt);

        // The cooldown and animation both start at 30, so they end on the same tick.
        fireCooldown = FIRE_COOLDOWN_TICKS;
        f_19804_.m_135381_(FIRE_ANIMATION, FIRE_ANIMATION_TICKS);
        return true;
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

    @Override
    public boolean canAttackTarget(LivingEntity target) {
        // The range limits 3 and 96 match minimumAttackRange and maximumAttackRange.
        if (!SiegeWeaponNpcControl.canAttack(this, target, 3.0, 96.0)) {
            return false;
        }
        float worldYaw = SiegeWeaponNpcControl.worldYawTo(target, this);
        // A fixed stand cannot rotate its turret, so any target more than 4 degrees off the body
        // yaw is rejected before pitch is solved.
        if (this instanceof BallistaStandFixedEntity && Math.abs(Mth.m_14177_(worldYaw - m_146908_())) > 4.0F) {
            return false;
        }
        // The solver returns NaN when no pitch within ±15 degrees gives a clear shot. A fixed
        // stand solves along its own body yaw; everything else uses the yaw toward the target.
        float pitch = SiegeWeaponNpcControl.clearBallisticPitch(
                m_9236_(),
                this,
                target,
                muzzleHeight(),
                muzzleForwardOffset(),
                projectileSpeed(),
                projectileGravity(),
                this instanceof BallistaStandFixedEntity ? m_146908_() : worldYaw,
                MIN_TURRET_PITCH,
                MAX_TURRET_PITCH,
                6.0);
        return !Float.isNaN(pitch);
    }

    @Override
    public double minimumAttackRange() {
        return 3.0;
    }

    @Override
    public double maximumAttackRange() {
        return 96.0;
    }

    @Override
    public boolean isMobile() {
        // Only turret stands, including the fixed stand subclass, count as not mobile.
        return !(this instanceof BallistaTurretStandEntity);
    }

    @Override
    public void aimAt(PathfinderMob engineer, LivingEntity target) {
        float worldYaw = SiegeWeaponNpcControl.worldYawTo(target, this);
        // There are three aiming modes. A fixed stand keeps turret yaw at 0, a turret stand swings
        // its turret, and any other vehicle turns its body toward the target and centres the
        // turret.
        if (this instanceof BallistaStandFixedEntity) {
            setTurretYaw(0.0F);
        } else if (this instanceof BallistaTurretStandEntity) {
            setTurretYaw(SiegeWeaponNpcControl.localYaw(worldYaw, this));
        } else {
            SiegeWeaponNpcControl.faceVehicle(this, worldYaw);
            setTurretYaw(0.0F);
        }
        float pitch = SiegeWeaponNpcControl.clearBallisticPitch(
                m_9236_(),
                this,
                target,
                muzzleHeight(),
                muzzleForwardOffset(),
                projectileSpeed(),
                projectileGravity(),
                this instanceof BallistaStandFixedEntity ? m_146908_() : worldYaw,
                MIN_TURRET_PITCH,
                MAX_TURRET_PITCH,
                6.0);
        // When no clear pitch exists, the plain ballistic pitch is clamped to the range, so the
        // weapon still points roughly at the target.
        setTurretPitch(Float.isNaN(pitch)
                ? clamp(SiegeWeaponNpcControl.ballisticPitchTo(target, this, muzzleHeight(), projectileSpeed(), projectileGravity()),
                MIN_TURRET_PITCH,
                MAX_TURRET_PITCH)
                : pitch);
    }

    @Override
    public float projectileSpeed() {
        return 3.4F;
    }

    @Override
    public double muzzleHeight() {
        return MUZZLE_HEIGHT;
    }

    protected double muzzleForwardOffset() {
        return MUZZLE_FORWARD_OFFSET;
    }

    @Override
    public boolean fireAt(PathfinderMob engineer, LivingEntity target) {
        // Faction ammo is supplied before the checks. The shot happens only if the target passes
        // canAttackTarget and tryFire succeeds.
        SiegeWeaponNpcControl.supplyFactionAmmo(engineer, this, AWCoreRegistryAccess.stack(AWCoreIds.AMMO_BALLISTA_BOLT));
        return canAttackTarget(target) && tryFire();
    }

    private AmmoSlot findLoadedAmmo() {
        // Slots are scanned in order, and the first stack recognised as ballista ammo is used;
        // null means nothing can be fired.
        for (int i = 0; i < m_6643_(); i++) {
            ItemStack stack = m_8020_(i);
            BallistaAmmoType ammoType = BallistaAmmoItem.ammoType(stack);
            if (ammoType != null) {
                return new AmmoSlot(i, ammoType);
            }
        }
        return null;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    private record AmmoSlot(int slot, BallistaAmmoType ammoType) {
    }

    @Override
    protected Component getMenuTitle() {
        return hasFixedTurret() ? FIXED_MENU_TITLE : TURRET_MENU_TITLE;
    }

    @Override
    protected Vec3 getPassengerOffset() {
        return new Vec3(0.0, 0.55, -1.2);
    }

    @Override
    protected void m_19956_(Entity passenger, Entity.MoveFunction moveFunction) {
        if (m_20363_(passenger)) {
            // The seat offset (0, 0.55, -1.2) is rotated by the body yaw so the rider stays at the
            // same spot as the cart turns.
            Vec3 offset = getPassengerOffset().m_82524_(-m_146908_() * 0.017453292F);
            moveFunction.m_20372_(passenger, m_20185_() + offset.f_82479_, m_20186_() + offset.f_82480_,
                    m_20189_() + offset.f_82481_);
        }
    }

    @Override
    protected ItemStack createPackedItem() {
        // The item variant depends on both material level and the fixed-turret flag, so that flag
        // survives packing.
        ItemStack stack = new ItemStack(BallistaMobileItem.itemForMaterialLevel(getMaterialLevel(), hasFixedTurret()));
        CompoundTag tag = new CompoundTag();
        saveCartData(tag);
        stack.m_41784_().m_128365_("BallistaMobileData", tag);
        return stack;
    }

    @Override
    public void loadCartData(CompoundTag tag) {
        super.loadCartData(tag);
        // The fixed flag goes through setFixedTurret, so loading a fixed turret also resets yaw.
        // Missing keys read as false and 0.
        setFixedTurret(tag.m_128471_("FixedTurret"));
        f_19804_.m_135381_(CRANK_ANGLE,tag.m_128457_("BallistaCrankAngle"));
    }

    @Override
    public void saveCartData(CompoundTag tag) {
        super.saveCartData(tag);
        tag.m_128379_("FixedTurret", hasFixedTurret());
        tag.m_128350_("BallistaCrankAngle",getCrankAngle());
    }
}
