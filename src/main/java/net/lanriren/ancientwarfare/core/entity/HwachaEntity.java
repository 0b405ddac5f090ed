/*
 * Runs a wheeled cart that fires rockets from a 36-position rack. tryFire spends one ammo item
 * from the first inventory slot holding Hwacha ammo, spawns a rocket at a muzzle point picked by a
 * rotating rack index, and starts a five-tick cooldown that the update override counts down. NPC
 * engineers use the SiegeWeaponControl methods, which hand checks and turning to
 * SiegeWeaponNpcControl and fire in bursts of 16 with a 40-tick rest. A GeckoLib controller rolls
 * the wheels only while the cart moves. Packing the cart stores its cart data under a HwachaData
 * tag on the item.
 */
package net.lanriren.ancientwarfare.core.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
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
import net.lanriren.ancientwarfare.core.item.HwachaAmmoItem;
import net.lanriren.ancientwarfare.core.item.HwachaAmmoType;
import net.lanriren.ancientwarfare.core.item.HwachaItem;

import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;

/** Hwacha pushcart with persistent cargo and GeckoLib wheel rotation. */
public class HwachaEntity extends ChestPushcartEntity implements SiegeWeaponControl {
    private static final Component MENU_TITLE = Component.m_237115_("container.ancientwarfare.hwacha");
    private static final RawAnimation WHEEL_ROLL = RawAnimation.begin().thenLoop("animation.ancientwarfare.legacy.hwacha.wheel_rotations");
    /**
     * Minimum number of updates between any two shots; fireAt's burst pacing is applied on top of
     * this gate.
     */
    private static final int FIRE_INTERVAL_TICKS = 5;
    private static final int RACK_COLUMNS = 9;
    /**
     * Dividing RACK_ROCKETS by RACK_COLUMNS gives four rows of nine launch positions, and
     * nextRocketIndex cycles through them.
     */
    private static final int RACK_ROCKETS = 36;
    private static final float LAUNCH_PITCH = 39.0F;
    private static final float ROCKET_SPEED = 1.9F;

    private int fireCooldown;
    /**
     * Rack position of the next rocket, always kept from 0 to 35 by the modulo in tryFire.
     */
    private int nextRocketIndex;
    /**
     * Shots left in the current NPC burst; fireAt refills it to 16 when it finds it at zero or
     * below.
     */
    private int npcBurstRemaining;
    /**
     * Updates that must pass after a burst ends before fireAt will try again.
     */
    private int npcBurstRestTicks;

    public HwachaEntity(EntityType<? extends HwachaEntity> type, Level level) {
        super(type, level);
    }

    @Override protected Component getMenuTitle() {return MENU_TITLE;}
    /** Hwacha uses the attack durability curve. */
    @Override protected final float maxHealthForLevel(int level) {return VehicleDurability.attackHealth(level);}
    /**
     * Armor follows the same attack curve as health.
     */
    @Override protected final float armorForLevel(int level) {return VehicleDurability.attackArmor(level);}

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Both counters stop at zero, so any positive value means that gate is still closed.
        if (this.fireCooldown > 0) this.fireCooldown--;
        if (this.npcBurstRestTicks > 0) this.npcBurstRestTicks--;
    }

    /** Fires one loaded rocket from the rack. */
    public boolean tryFire() {
        // Only the server side consumes ammo and spawns rockets; a client call or an active
        // cooldown returns false with no side effects.
        if (m_9236_().f_46443_ || this.fireCooldown > 0) return false;
        AmmoSlot ammoSlot = findLoadedAmmo();
        if (ammoSlot == null) return false;
        ItemStack stack = m_8020_(ammoSlot.slot());
        // The shrunk stack is written back and the container marked changed so the removed rocket
        // is not lost from the inventory.
        stack.m_41774_(1);
        m_6836_(ammoSlot.slot(), stack);
        m_6596_();

        LivingEntity shooter = m_6688_();
        HwachaRocketEntity rocket = new HwachaRocketEntity(m_9236_(), shooter, ammoSlot.ammoType());
        int rocketIndex = this.nextRocketIndex;
        // Example: index 35 fires and the next index wraps to 0; index 20 gives row 2 and column
        // 2.
        this.nextRocketIndex = (this.nextRocketIndex + 1) % RACK_ROCKETS;
        int row = rocketIndex / RACK_COLUMNS;
        int column = rocketIndex % RACK_COLUMNS;
        // The difference of two random floats in 0 to 1 gives a yaw spread between -4.5 and 4.5
        // degrees that clusters near zero; pitch spread works the same way within ±2.
        float yawSpread = (this.f_19796_.m_188501_() - this.f_19796_.m_188501_()) * 4.5F;
        float pitchSpread = (this.f_19796_.m_188501_() - this.f_19796_.m_188501_()) * 2.0F;
        double yaw = Math.toRadians(m_146908_() + yawSpread);
        double pitch = Math.toRadians(LAUNCH_PITCH + pitchSpread);
        double cosPitch = Math.cos(pitch);
        Vec3 direction = new Vec3(-Math.sin(yaw) * cosPitch, Math.sin(pitch), Math.cos(yaw) * cosPitch).m_82541_();
        // Horizontal unit vector at right angles to the launch heading, used to spread the rack
        // columns sideways.
        Vec3 side = new Vec3(Math.cos(yaw), 0.0D, Math.sin(yaw)).m_82541_();
        // Muzzle is 2 blocks along the launch direction and shifted sideways by (column - 4) *
        // 0.12. Column 0 lands at -0.48 and column 8 at +0.48. It is raised 1.15 plus 0.1 per row.
        Vec3 muzzle = m_20182_()
                .m_82549_(direction.m_82490_(2.0D))
                .m_82549_(side.m_82490_((column - ((RACK_COLUMNS - 1) / 2.0D)) * 0.12D))
                .m_82520_(0.0D, 1.15D + row * 0.1D, 0.0D);
        rocket.m_7678_(muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_, m_146908_() + yawSpread, -(LAUNCH_PITCH + pitchSpread));
        rocket.setBlockCollisionGraceOrigin(muzzle);
        // The cooldown is set only after the rocket has been spawned, so a shot that fails an
        // earlier check does not lock out the next try.
        rocket.m_6686_(direction.f_82479_, direction.f_82480_, direction.f_82481_, ROCKET_SPEED, 0.45F);
        m_9236_().m_7967_(rocket);
        this.fireCooldown = FIRE_INTERVAL_TICKS;
        return true;
    }


    @Override public boolean canBeOperatedBy(PathfinderMob engineer) {return SiegeWeaponNpcControl.canOperate(this, engineer);}
    @Override public boolean beginOperation(PathfinderMob engineer) {return SiegeWeaponNpcControl.beginOperation(this, engineer);}
    @Override public void stopOperation(PathfinderMob engineer) {SiegeWeaponNpcControl.stopOperation(this, engineer);}
    /**
     * Needs the target within 10 to 80 and a clear path, checked with ROCKET_SPEED, the 0.045
     * gravity that projectileGravity reports, and LAUNCH_PITCH, which are the values tryFire fires
     * with.
     */
    @Override public boolean canAttackTarget(LivingEntity target) {return SiegeWeaponNpcControl.canAttack(this, target, 10.0D, 80.0D)
            && SiegeWeaponNpcControl.hasClearBallisticPath(m_9236_(), this, target, 1.15D, 2.0D,
            ROCKET_SPEED, 0.045D, m_146908_(), LAUNCH_PITCH, 6.0D);}
    @Override public double minimumAttackRange() {return 10.0D;}
    @Override public double maximumAttackRange() {return 80.0D;}
    @Override public boolean isMobile() {return true;}
    @Override public void aimAt(PathfinderMob engineer, LivingEntity target) {SiegeWeaponNpcControl.faceVehicle(this, SiegeWeaponNpcControl.worldYawTo(target, this));}
    @Override public float projectileSpeed() {return ROCKET_SPEED;}
    @Override public float projectileGravity() {return 0.045F;}
    @Override public boolean fireAt(PathfinderMob engineer, LivingEntity target) {
        if (this.npcBurstRestTicks > 0) return false;
        // Ammo is supplied on every call outside the rest period, before the burst and target
        // checks.
        SiegeWeaponNpcControl.supplyFactionAmmo(engineer, this, AWCoreRegistryAccess.stack(AWCoreIds.AMMO_HWACHA_ROCKET));
        // A spent counter is reset to 16 here, so after the last shot of one burst the 40 rest
        // ticks pass before the next 16 shots.
        if (this.npcBurstRemaining <= 0) this.npcBurstRemaining = 16;
        // A failed target check or shot leaves the burst count unchanged.
        if (!canAttackTarget(target) || !tryFire()) return false;
        this.npcBurstRemaining--;
        if (this.npcBurstRemaining <= 0) this.npcBurstRestTicks = 40;
        return true;
    }

    private AmmoSlot findLoadedAmmo() {
        // The first slot with a recognised ammo type wins, so rockets are spent in inventory
        // order; null means no slot holds usable ammo.
        for (int i = 0; i < m_6643_(); i++) {
            ItemStack stack = m_8020_(i);
            HwachaAmmoType ammoType = HwachaAmmoItem.ammoType(stack);
            if (ammoType != null) return new AmmoSlot(i, ammoType);
        }
        return null;
    }

    private record AmmoSlot(int slot, HwachaAmmoType ammoType) {}

    @Override public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "wheel", 0, this::wheelAnimation));
    }

    private PlayState wheelAnimation(AnimationState<HwachaEntity> state) {
        // At or below the 4.0E-4 movement threshold the controller stops, so a parked cart shows
        // no wheel spin.
        if (m_20184_().m_165925_() <= 4.0E-4D) return PlayState.STOP;
        state.setAnimation(WHEEL_ROLL);
        return PlayState.CONTINUE;
    }

    @Override protected Vec3 getPassengerOffset() {return new Vec3(0.0D, 0.72D, -1.45D);}

    @Override
    protected void m_19956_(Entity passenger, MoveFunction moveFunction) {
        // Only entities riding this cart are moved.
        if (!m_20363_(passenger)) return;
        // Rotates the seat offset by the cart's yaw (0.017453292 is pi/180) so the rider keeps the
        // same place on the cart as it turns.
        Vec3 offset = getPassengerOffset().m_82524_(-m_146908_() * 0.017453292F);
        moveFunction.m_20372_(passenger, m_20185_() + offset.f_82479_, m_20186_() + offset.f_82480_, m_20189_() + offset.f_82481_);
    }

    @Override protected ItemStack createPackedItem() {
        // The packed item's tier comes from the cart's material level, and the saved cart data
        // goes under HwachaData in the item's tag.
        ItemStack stack = new ItemStack(HwachaItem.itemForMaterialLevel(getMaterialLevel()));
        CompoundTag tag = new CompoundTag();
        saveCartData(tag);
        stack.m_41784_().m_128365_("HwachaData", tag);
        return stack;
    }
}
