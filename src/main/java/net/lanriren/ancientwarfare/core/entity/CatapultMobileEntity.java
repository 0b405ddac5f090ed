/*
 * A wheeled catapult cart that players or NPC engineers fire from its chest inventory, using ammo
 * of weight 10 or 15. Synced data holds the turret yaw, the launch velocity bonus, a
 * fire-animation countdown and a fixed-turret flag. tryFire uses up one ammo item, spawns a shot
 * at the muzzle along the launch heading, and starts a cooldown and the animation countdown, which
 * the tick method counts down. For NPC use, canAttackTarget, aimAt and fireAt all call
 * findLaunchSolution, which solves the drag and gravity model per flight tick and then checks with
 * hasClearLaunchPath that no block is in the way. The turret and speed settings are saved to cart
 * tags and carried into the packed item.
 */
package net.lanriren.ancientwarfare.core.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.common.siege.SiegeWeaponControl;
import net.lanriren.ancientwarfare.core.item.CatapultAmmoItem;
import net.lanriren.ancientwarfare.core.item.CatapultAmmoType;
import net.lanriren.ancientwarfare.core.item.CatapultMobileItem;

import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;

public class CatapultMobileEntity extends ChestPushcartEntity implements SiegeWeaponControl {
	/**
	 * clampTurretYaw keeps the turret within plus or minus 45 degrees of the body heading.
	 */
	private static final float MAX_TURRET_YAW = 45.0f;

	/**
	 * These four entries get their defaults in m_8097_ and are synced, so clients can render the
	 * turret angle, the speed setting and the firing animation.
	 */
	protected static final EntityDataAccessor<Float> TURRET_YAW = SynchedEntityData.m_135353_(CatapultMobileEntity.class, EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Integer> FIRE_ANIMATION_TICKS = SynchedEntityData.m_135353_(CatapultMobileEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Float> VELOCITY_BONUS = SynchedEntityData.m_135353_(CatapultMobileEntity.class, EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Boolean> FIXED_TURRET = SynchedEntityData.m_135353_(CatapultMobileEntity.class, EntityDataSerializers.f_135035_);

	private static final Component MENU_TITLE = Component.m_237115_("container.ancientwarfare.catapult_mobile");
	private static final Component FIXED_MENU_TITLE = Component.m_237115_("container.ancientwarfare.catapult_mobile_fixed");
	private static final RawAnimation WHEEL_ROLL = RawAnimation.begin().thenLoop("animation.catapult_wheels_roll");
	private static final RawAnimation FIRE = RawAnimation.begin().thenPlay("animation.catapult_fire2");

	private static final int FIRE_COOLDOWN_TICKS = 60;
	/**
	 * The animation length of 27 ticks equals the 5 release ticks plus the 22 reload ticks.
	 */
	public static final int FIRE_ANIMATION_LENGTH_TICKS = 27;
	public static final int RELEASE_ANIMATION_TICKS = 5;
	public static final int RELOAD_ANIMATION_TICKS = 22;
	/**
	 * With this cap the launch speed ranges from 1.65 up to 1.65 * 1.3 = 2.145.
	 */
	private static final float MAX_VELOCITY_BONUS = 0.3f;
	private static final float BASE_LAUNCH_SPEED = 1.65f;
	/**
	 * The launch direction is a unit horizontal heading plus 0.55 upward, which is about 28.8
	 * degrees of elevation.
	 */
	private static final double LAUNCH_VERTICAL_COMPONENT = 0.55d;
	/**
	 * Both the solver's closed form and the step simulation in hasClearLaunchPath scale velocity
	 * by this factor each tick.
	 */
	private static final double PROJECTILE_DRAG = 0.99d;
	private static final float AI_MIN_LAUNCH_SPEED = 0.35f;
	private static final int AIM_MAX_FLIGHT_TICKS = 200;

	/**
	 * The cooldown lives only in this field and is neither synced nor saved;
	 * previousFireAnimationTicks lets fireAnimation detect when a new shot starts.
	 */
	private int fireCooldown;
	private int previousFireAnimationTicks;

	public CatapultMobileEntity(EntityType<? extends CatapultMobileEntity> type, Level level) {
		super(type, level);
	}

	@Override
	protected void m_8097_() {
		super.m_8097_();
		f_19804_.m_135372_(TURRET_YAW, 0.0f);
		f_19804_.m_135372_(FIRE_ANIMATION_TICKS, 0);
		f_19804_.m_135372_(VELOCITY_BONUS, 0.0f);
		f_19804_.m_135372_(FIXED_TURRET, false);
	}

	public float getTurretYaw() {
		return f_19804_.m_135370_(TURRET_YAW);
	}

	public boolean hasFixedTurret() {
		return f_19804_.m_135370_(FIXED_TURRET);
	}

	public void setFixedTurret(boolean fixedTurret) {
		setFixedTurretRaw(fixedTurret);
	}

	/**
	 * Fixing the turret also zeroes its yaw, so a fixed turret always fires along the body
	 * heading.
	 */
	protected void setFixedTurretRaw(boolean fixedTurret) {
		f_19804_.m_135381_(FIXED_TURRET, fixedTurret);
		if (fixedTurret) {
			f_19804_.m_135381_(TURRET_YAW, 0.0f);
		}
		m_6210_();
	}

	public void adjustTurret(float yawDelta) {
		// The delta is added and the result clamped: a yaw of 40 plus 10 gives 45. With a fixed
		// turret the delta is ignored and the yaw is reset to 0.
		f_19804_.m_135381_(TURRET_YAW, hasFixedTurret() ? 0.0f : clampTurretYaw(getTurretYaw() + yawDelta));
	}

	protected float clampTurretYaw(float yaw) {
		return clamp(yaw, -MAX_TURRET_YAW, MAX_TURRET_YAW);
	}

	public float getVelocityBonus() {
		return f_19804_.m_135370_(VELOCITY_BONUS);
	}

	public int getVelocityBonusPercent() {
		// A bonus of 0.3 reads as 30.
		return Math.round(getVelocityBonus() * 100.0f);
	}

	public void adjustLaunchVelocity(float bonusDelta) {
		// A bonus of 0.25 plus 0.1 is clamped to 0.3, and negative totals become 0.
		f_19804_.m_135381_(VELOCITY_BONUS, clamp(getVelocityBonus() + bonusDelta, 0.0f, MAX_VELOCITY_BONUS));
	}

	public int getFireAnimationTicks() {
		return f_19804_.m_135370_(FIRE_ANIMATION_TICKS);
	}

	protected float getLaunchYawDegrees() {
		// The world heading of a shot is the body yaw plus the turret's yaw relative to the body.
		return m_146908_() + getTurretYaw();
	}

	private static float clamp(float value, float min, float max) {
		return Math.max(min, Math.min(max, value));
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		if (fireCooldown > 0) {
			fireCooldown--;
		}
		// The countdown falls from 27 to 0, one step per tick, while the animation plays.
		if (getFireAnimationTicks() > 0) {
			f_19804_.m_135381_(FIRE_ANIMATION_TICKS, getFireAnimationTicks() - 1);
		}
	}

	public boolean tryFire() {
		// A player-triggered shot uses the selected speed setting, a wide inaccuracy of 0.75, and
		// the current turret heading.
		return tryFire(projectileSpeed(), 0.75f, getLaunchYawDegrees());
	}

	private boolean tryFire(float launchSpeed, float inaccuracy, float launchWorldYaw) {
		// Only the server fires, and a shot is refused while the cooldown is still running.
		if (m_9236_().f_46443_ || fireCooldown > 0) {
			return false;
		}
		AmmoSlot ammoSlot = findLoadedAmmo();
		if (ammoSlot == null) {
			return false;
		}
		// One item is taken from the first fireable slot, written back, and the inventory is
		// marked changed.
		ItemStack stack = m_8020_(ammoSlot.slot());
		stack.m_41774_(1);
		m_6836_(ammoSlot.slot(), stack);
		m_6596_();

		LivingEntity shooter = m_6688_();
		CatapultShotEntity shot = new CatapultShotEntity(m_9236_(), shooter, ammoSlot.ammoType());
		double yaw = Math.toRadians(launchWorldYaw);
		// This follows Minecraft's yaw convention: yaw 0 points to +Z and yaw 90 points to -X.
		Vec3 forward = new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw)).m_82541_();
		// The muzzle is muzzleForwardOffset blocks along the heading (negative means behind the
		// origin) and muzzleHeight blocks up.
		Vec3 muzzle = m_20182_().m_82549_(forward.m_82490_(muzzleForwardOffset())).m_82520_(0.0d, muzzleHeight(), 0.0d);
		shot.m_7678_(muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_, launchWorldYaw, -24.0f);
		// hasClearLaunchPath likewise ignores blocks within 6 blocks of this muzzle point.
		shot.setBlockCollisionGraceOrigin(muzzle);
		// The shot moves along (forward.x, 0.55, forward.z) scaled to launchSpeed.
		shot.m_6686_(forward.f_82479_, LAUNCH_VERTICAL_COMPONENT, forward.f_82481_, launchSpeed, inaccuracy);
		m_9236_().m_7967_(shot);

		// The cooldown and animation start only after a shot has actually spawned.
		fireCooldown = FIRE_COOLDOWN_TICKS;
		f_19804_.m_135381_(FIRE_ANIMATION_TICKS, FIRE_ANIMATION_LENGTH_TICKS);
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
		// The 8 to 112 block band matches minimumAttackRange and maximumAttackRange.
		if (!SiegeWeaponNpcControl.canAttack(this, target, 8.0d, 112.0d)) {
			return false;
		}
		float worldYaw = SiegeWeaponNpcControl.worldYawTo(target, this);
		boolean fixedEmplacement = isFixedEmplacement();
		// A fixed emplacement can only fire along its body, so the target must lie within 4
		// degrees after wrapping. For a body at 170 and a target at -175, the wrapped difference
		// is 15, so the target is rejected.
		if (fixedEmplacement && Math.abs(Mth.m_14177_(worldYaw - m_146908_())) > 4.0f) {
			return false;
		}
		return findLaunchSolution(target, fixedEmplacement ? m_146908_() : worldYaw) != null;
	}

	@Override
	public double minimumAttackRange() {
		return 8.0d;
	}

	@Override
	public double maximumAttackRange() {
		return 112.0d;
	}

	@Override
	public boolean isMobile() {
		// Turret stands and fixed trebuchets, including their subclasses, count as immobile.
		return !(this instanceof CatapultTurretStandEntity) && !(this instanceof TrebuchetFixedEntity);
	}

	private boolean isFixedEmplacement() {
		// A fixed trebuchet counts as an emplacement unless it is a turret trebuchet, and a turret
		// stand counts only when its turret is fixed.
		return (this instanceof TrebuchetFixedEntity && !(this instanceof TrebuchetTurretEntity))
				|| (this instanceof CatapultTurretStandEntity && hasFixedTurret());
	}

	@Override
	public void aimAt(PathfinderMob engineer, LivingEntity target) {
		float launchWorldYaw = SiegeWeaponNpcControl.worldYawTo(target, this);
		if (isFixedEmplacement()) {
			f_19804_.m_135381_(TURRET_YAW, 0.0f);
		} else if (this instanceof CatapultTurretStandEntity || this instanceof TrebuchetTurretEntity) {
			// Turreted weapons aim only the turret and never turn the vehicle body.
			f_19804_.m_135381_(TURRET_YAW, SiegeWeaponNpcControl.localYaw(launchWorldYaw, this));
		} else {
			// Non-turret artillery steers the whole vehicle.
			SiegeWeaponNpcControl.faceVehicle(this, launchWorldYaw);
			f_19804_.m_135381_(TURRET_YAW, 0.0f);
		}
		LaunchSolution solution = findLaunchSolution(target, launchWorldYaw);
		if (solution != null) {
			// The bonus is set to match the solved speed: a speed of 1.98 gives 1.98 / 1.65 - 1 =
			// 0.2. Speeds below 1.65 clamp to 0, but fireAt passes the solved speed directly.
			f_19804_.m_135381_(VELOCITY_BONUS, clamp(solution.speed() / BASE_LAUNCH_SPEED - 1.0f, 0.0f, MAX_VELOCITY_BONUS));
		} else {
			// Without a solution, distant targets use the highest selectable speed.
			double distance = Math.sqrt(m_20280_(target));
			// Targets beyond 72 blocks get the 0.3 maximum; nearer ones get no bonus.
			f_19804_.m_135381_(VELOCITY_BONUS, distance > 72.0d ? MAX_VELOCITY_BONUS : 0.0f);
		}
	}

	/**
	 * Steps the projectile's drag model tick by tick to find a launch speed whose path
	 * crosses the target box with a clear flight path.
	 */
	private LaunchSolution findLaunchSolution(LivingEntity target, float worldYaw) {
		if (target == null || !target.m_6084_()) return null;
		double yaw = Math.toRadians(worldYaw);
		Vec3 forward = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw)).m_82541_();
		Vec3 muzzle = m_20182_().m_82549_(forward.m_82490_(muzzleForwardOffset())).m_82520_(0, muzzleHeight(), 0);
		// The target box is inflated by 0.35 on each side, so near misses still count as hits.
		AABB targetBox = target.m_20191_().m_82400_(0.35d);
		Vec3 toTarget = targetBox.m_82399_().m_82546_(muzzle);
		// This is the target's distance along the launch heading. A target behind the muzzle, or
		// level with it, has no solution.
		double forwardDistance = toTarget.f_82479_ * forward.f_82479_ + toTarget.f_82481_ * forward.f_82481_;
		if (forwardDistance <= 0) return null;

		// This is sqrt(1 + 0.55²), about 1.1413, the ratio of launch speed to horizontal speed.
		double launchVectorLength = Math.sqrt(
				LAUNCH_VERTICAL_COMPONENT * LAUNCH_VERTICAL_COMPONENT + 1);
		float maximumSpeed = BASE_LAUNCH_SPEED * (1 + MAX_VELOCITY_BONUS);
		double dragPower = 1;
		double dragDistance = 0;
		// After n ticks, dragDistance is 1 + 0.99 + ... + 0.99^(n-1), and horizontal travel is
		// that sum times the horizontal speed. Each n picks the horizontal speed that lands
		// exactly at forwardDistance. For 30 blocks and n = 20, the sum is about 18.21, giving a
		// horizontal speed of about 1.647 and a launch speed of about 1.88.
		for (int flightTicks = 1; flightTicks <= AIM_MAX_FLIGHT_TICKS; flightTicks++) {
			dragDistance += dragPower;
			dragPower *= PROJECTILE_DRAG;
			double horizontalSpeed = forwardDistance / dragDistance;
			float speed = (float) (horizontalSpeed * launchVectorLength);
			// Short flights need speeds above 2.145 and are skipped, so the first accepted n is
			// the fastest, flattest shot that is allowed.
			if (speed < AI_MIN_LAUNCH_SPEED || speed > maximumSpeed) continue;

			double verticalSpeed = speed * LAUNCH_VERTICAL_COMPONENT / launchVectorLength;
			// This is the closed-form sum of per-tick vertical moves where velocity is damped and
			// then reduced by gravity: v·D - g/(1-d)·(n - D).
			double verticalDistance = verticalSpeed * dragDistance
					- projectileGravity() / (1 - PROJECTILE_DRAG) * (flightTicks - dragDistance);
			Vec3 current = muzzle.m_82549_(forward.m_82490_(horizontalSpeed * dragDistance))
					.m_82520_(0, verticalDistance, 0);
			// dragPower is now 0.99^n, so dividing by 0.99 recovers the last term added, and
			// subtracting it gives the sum for n-1 ticks.
			double previousDragDistance = dragDistance - dragPower / PROJECTILE_DRAG;
			int previousTicks = flightTicks - 1;
			double previousVerticalDistance = verticalSpeed * previousDragDistance
					- projectileGravity() / (1 - PROJECTILE_DRAG)
					* (previousTicks - previousDragDistance);
			Vec3 previous = muzzle.m_82549_(forward.m_82490_(horizontalSpeed * previousDragDistance))
					.m_82520_(0, previousVerticalDistance, 0);
			// The last tick's segment must pass through the target box; otherwise a longer flight
			// is tried.
			if (targetBox.m_82371_(previous, current).isEmpty()) continue;
			if (hasClearLaunchPath(
					muzzle, forward, horizontalSpeed, verticalSpeed, flightTicks, targetBox)) {
				return new LaunchSolution(speed);
			}
		}
		return null;
	}

	/**
	 * Steps the projectile's damping and gravity tick by tick and checks that no block is
	 * hit before the target.
	 */
	private boolean hasClearLaunchPath(
			Vec3 muzzle, Vec3 forward, double horizontalSpeed, double verticalSpeed, int flightTicks, AABB targetBox) {
		Vec3 position = muzzle;
		Vec3 velocity = forward.m_82490_(horizontalSpeed).m_82520_(0, verticalSpeed, 0);
		// 36 is 6 squared, the grace radius in which blocks near the muzzle are ignored.
		double graceDistanceSqr = 36.0d;
		for (int tick = 0; tick < flightTicks; tick++) {
			Vec3 next = position.m_82549_(velocity);
			Vec3 targetHit = targetBox.m_82371_(position, next).orElse(null);
			Vec3 clipStart = position;
			if (muzzle.m_82557_(position) < graceDistanceSqr) {
				// Block collisions are ignored for the part of the segment inside the
				// grace sphere around the muzzle.
				if (muzzle.m_82557_(next) <= graceDistanceSqr) {
					clipStart = next;
				} else {
					clipStart = SiegeWeaponNpcControl.segmentSphereExit(
							position, next, muzzle, 6.0d);
				}
			}
			// When the clip segment has shrunk to nothing, a result at next is built with m_82426_
			// instead of clipping the world.
			BlockHitResult blockHit = clipStart.m_82557_(next) <= 1.0e-8d
					? BlockHitResult.m_82426_(next, Direction.UP, BlockPos.m_274446_(next))
					: m_9236_().m_45547_(new ClipContext(
							clipStart,
							next,
							ClipContext.Block.COLLIDER,
							ClipContext.Fluid.NONE,
							this));
			if (targetHit != null) {
				// The path is clear unless a block is hit before the target.
				return blockHit.m_6662_() == HitResult.Type.MISS
						|| blockHit.m_82450_().m_82557_(position)
								>= targetHit.m_82557_(position);
			}
			// A block hit before the step that reaches the target means the path is blocked.
			if (blockHit.m_6662_() != HitResult.Type.MISS) return false;
			position = next;
			// Drag is applied first, then gravity, the same order the closed form in
			// findLaunchSolution assumes.
			velocity = velocity.m_82490_(PROJECTILE_DRAG).m_82520_(0, -projectileGravity(), 0);
		}
		// The projectile never reached the target box within flightTicks steps.
		return false;
	}

	@Override
	public float projectileSpeed() {
		// Ranges from 1.65 with no bonus to 2.145 at the 0.3 cap.
		return BASE_LAUNCH_SPEED * (1 + getVelocityBonus());
	}

	@Override
	public double muzzleHeight() {
		return 0.9375d;
	}

	/**
	 * Offset of the muzzle from the vehicle origin along the launch heading.
	 */
	protected double muzzleForwardOffset() {
		return -2.0d; // behind the vehicle origin
	}

	@Override
	public boolean fireAt(PathfinderMob engineer, LivingEntity target) {
		// Faction ammo is added before any range or aim checks, so the engineer keeps the cart
		// supplied even when no shot follows.
		SiegeWeaponNpcControl.supplyFactionAmmo(engineer, this, AWCoreRegistryAccess.stack(AWCoreIds.AMMO_STONE_SHOT_10));
		if (!canAttackTarget(target)) return false;
		float targetWorldYaw = SiegeWeaponNpcControl.worldYawTo(target, this);
		aimAt(engineer, target);
		// The solution is recomputed for the exact target heading. For fixed emplacements,
		// canAttackTarget has already limited this heading to within 4 degrees of the body. NPC
		// shots use a tight inaccuracy of 0.05.
		LaunchSolution solution = findLaunchSolution(target, targetWorldYaw);
		return solution != null && tryFire(solution.speed(), 0.05f, targetWorldYaw);
	}

	private AmmoSlot findLoadedAmmo() {
		// Slots are scanned in index order, and the first stack holding fireable ammo is used.
		for (int i = 0; i < m_6643_(); i++) {
			ItemStack stack = m_8020_(i);
			CatapultAmmoType ammoType = CatapultAmmoItem.ammoType(stack);
			if (ammoType != null && canFireAmmo(ammoType)) {
				return new AmmoSlot(i, ammoType);
			}
		}
		return null;
	}

	protected boolean canFireAmmo(CatapultAmmoType ammoType) {
		// Only ammo weights 10 and 15 fit this catapult; subclasses can override this.
		return ammoType.weight() == 10 || ammoType.weight() == 15;
	}

	@Override
	public boolean m_7013_(int slot, ItemStack stack) {
		CatapultAmmoType ammoType = CatapultAmmoItem.ammoType(stack);
		return ammoType == null || canFireAmmo(ammoType);
	}

	private record AmmoSlot(int slot, CatapultAmmoType ammoType) {}
	private record LaunchSolution(float speed) {}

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
		// The base catapult registers no animation controllers.
	}

	private PlayState wheelAnimation(AnimationState<CatapultMobileEntity> state) {
		// The wheels roll while horizontal speed squared exceeds 0.0004, which is 0.02 blocks per
		// tick.
		if (m_20184_().m_165925_() > 0.0004d) {
			state.setAnimation(WHEEL_ROLL);
			return PlayState.CONTINUE;
		}
		return PlayState.STOP;
	}

	private PlayState fireAnimation(AnimationState<CatapultMobileEntity> state) {
		int fireAnimationTicks = getFireAnimationTicks();
		if (fireAnimationTicks > 0) {
			// The controller is reset when the countdown rises from 0, so each new shot replays
			// the animation from its start.
			if (previousFireAnimationTicks <= 0) {
				state.getController().forceAnimationReset();
			}
			previousFireAnimationTicks = fireAnimationTicks;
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
		// A fixed turret seats the rider lower and further forward than a rotating one.
		return hasFixedTurret() ? new Vec3(0.0d, 0.55d, 1.2d) : new Vec3(0.0d, 0.65d, 0.8d);
	}

	@Override
	protected void m_19956_(Entity passenger, Entity.MoveFunction moveFunction) {
		if (m_20363_(passenger)) {
			// The rider turns with the turret unless it is fixed. 0.017453292 converts degrees to
			// radians.
			float riderYaw = m_146908_() + (hasFixedTurret() ? 0.0f : getTurretYaw());
			Vec3 offset = getPassengerOffset().m_82524_(-riderYaw * 0.017453292f);
			moveFunction.m_20372_(
					passenger,
					m_20185_() + offset.f_82479_,
					m_20186_() + offset.f_82480_,
					m_20189_() + offset.f_82481_);
		}
	}

	@Override
	protected ItemStack createPackedItem() {
		// The packed item is chosen by material level and fixed flag, and the cart data is stored
		// under "CatapultMobileData".
		ItemStack stack = new ItemStack(CatapultMobileItem.itemForMaterialLevel(getMaterialLevel(), hasFixedTurret()));
		CompoundTag tag = new CompoundTag();
		saveCartData(tag);
		stack.m_41784_().m_128365_("CatapultMobileData", tag);
		return stack;
	}

	@Override
	public void loadCartData(CompoundTag tag) {
		super.loadCartData(tag);
		// The fixed flag is loaded first so that a fixed turret's yaw is forced to 0, and the
		// bonus is clamped in case the tag holds an out-of-range value.
		setFixedTurret(tag.m_128471_("FixedTurret"));
		f_19804_.m_135381_(TURRET_YAW, hasFixedTurret() ? 0.0f : tag.m_128457_("TurretYaw"));
		f_19804_.m_135381_(VELOCITY_BONUS, clamp(tag.m_128457_("VelocityBonus"), 0.0f, MAX_VELOCITY_BONUS));
	}

	@Override
	public void saveCartData(CompoundTag tag) {
		super.saveCartData(tag);
		// These three keys are the ones loadCartData reads back.
		tag.m_128350_("TurretYaw", getTurretYaw());
		tag.m_128350_("VelocityBonus", getVelocityBonus());
		tag.m_128379_("FixedTurret", hasFixedTurret());
	}
}
