/*
 * Aims and fires NPC bow and crossbow shots along a gravity arc that avoids blocks. A target's
 * position is first predicted from its velocity. Launch angles are then solved for that point, and
 * each candidate arc is ray-traced in segments against block colliders. fire builds the first
 * arrow, uses its position as the launch point, and spawns nothing unless a clear arc exists. It
 * then spawns one or three arrows and applies enchantment effects from the weapon stack.
 * clearShotFrom runs the same search without creating any projectile.
 */
package net.lanriren.ancientwarfare.core.entity;

import java.util.Optional;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.lanriren.ancientwarfare.core.common.npc.NpcEquipmentResolver;

final class NpcRangedAttackHelper {
	private NpcRangedAttackHelper() {
	}

	/**
	 * Same check fire makes before spawning, with a fixed 3.15 speed for crossbows and the
	 * bowSpeed estimate otherwise, and gravity 0.05.
	 */
	static boolean clearShotFrom(NpcBaseEntity npc, LivingEntity target, Vec3 launchPos) {
		float shotSpeed = NpcEquipmentResolver.isCrossbow(npc.m_21205_()) ? 3.15F : bowSpeed(launchPos, target);
		return findBallisticShot(npc, target, launchPos, shotSpeed, 0.05D).isPresent();
	}

	/**
	 * Inverts the range formula for a fixed 35 degree launch, v = sqrt(g·dx² / (2cos²θ(dx·tanθ −
	 * dy))), and clamps the result to 1.6–4.0. For example, dx = 100 and dy = 0 give a denominator
	 * of about 93.9 and a speed of about 2.31, while dx = 20 gives about 1.03, which is raised to
	 * 1.6.
	 */
	static float bowSpeed(Vec3 launchPos, LivingEntity target) {
		double dx = launchPos.m_82546_(target.m_20182_()).m_165924_();
		double dy = target.m_20227_(0.35D) - launchPos.f_82480_;
		double angle = Math.toRadians(35.0D);
		double cosAngle = Math.cos(angle);
		double denominator = 2.0D * cosAngle * cosAngle * (dx * Math.tan(angle) - dy);
		// A denominator near or below zero means the target sits above the 35 degree line, where
		// the formula has no real speed, so a fixed 3.0 is used.
		if (denominator <= 0.001D) {
			return 3.0F;
		}
		double gravity = 0.05D;
		return (float) Math.max(1.6D, Math.min(4.0D, Math.sqrt(gravity * dx * dx / denominator)));
	}

	/**
	 * Returns false and spawns nothing when the target is missing, when m_6084_ is false, or when
	 * no unobstructed arc exists.
	 */
	static boolean fire(NpcBaseEntity npc, LivingEntity target, float shotPower, float shotSpeed, Vec3 launchPos) {
		if (target == null || !target.m_6084_()) {
			return false;
		}
		ItemStack weapon = npc.m_21205_();
		boolean crossbow = NpcEquipmentResolver.isCrossbow(weapon);
		float actualShotSpeed = crossbow ? 3.15F : shotSpeed;
		ItemStack projectileSource = npc.m_6298_(weapon);
		// An empty projectile stack still lets a crossbow fire, using a fresh Items.f_42412_
		// stack.
		if (crossbow && projectileSource.m_41619_()) {
			projectileSource = new ItemStack(Items.f_42412_);
		}
		AbstractArrow previousProjectile = ProjectileUtil.m_37300_(npc, projectileSource, shotPower);
		if (launchPos != null) {
			previousProjectile.m_146884_(launchPos);
		}
		// The arc is solved from the created arrow's actual position, which is launchPos when
		// given, so the check matches where arrows really start.
		Optional<BallisticShot> shot = findBallisticShot(npc, target, previousProjectile.m_20182_(), actualShotSpeed, 0.05D);
		if (shot.isEmpty()) {
			return false;
		}
		int projectileCount = crossbow ? crossbowProjectileCount(weapon) : 1;
		for (int index = 0; index < projectileCount; index++) {
			AbstractArrow projectile = index == 0 ? previousProjectile : ProjectileUtil.m_37300_(npc, projectileSource, shotPower);
			// Every extra arrow is moved to the first arrow's position so all of them share the
			// checked launch point.
			projectile.m_146884_(previousProjectile.m_20182_());
			Vec3 direction = shot.get().direction();
			if (projectileCount > 1) {
				// With three projectiles, index 0, 1 and 2 turn the solved direction by −10, 0 and
				// +10 degrees, so only the middle arrow follows the checked arc.
				direction = direction.m_82524_((float) Math.toRadians((index - 1) * 10));
			}
			if (crossbow) {
				configureCrossbowArrow(npc, projectile, weapon);
			} else {
				configureBowArrow(npc, projectile, shotPower);
			}
			int difficulty = npc.m_9236_().m_46791_().m_19028_();
			// Spread shrinks as the difficulty number rises: 8 − 2d for crossbows and 14 − 4d for
			// bows, so d = 3 gives 2 for both and d = 0 gives 8 and 14.
			projectile.m_6686_(direction.f_82479_, direction.f_82480_, direction.f_82481_, actualShotSpeed,
					crossbow ? (float) (8 - difficulty * 2) : 14 - difficulty * 4);
			npc.m_9236_().m_7967_(projectile);
		}
		npc.recordCombatAttack();
		npc.m_5496_(crossbow ? SoundEvents.f_11847_ : SoundEvents.f_12382_, 1.0F,
				1.0F / (npc.m_217043_().m_188501_() * 0.4F + 0.8F));
		return true;
	}

	static void configureBowArrow(LivingEntity shooter, AbstractArrow arrow, float shotPower) {
		// Base damage is twice the shot power plus a small random term scaled by 0.25.
		arrow.m_36781_(shotPower * 2.0D + shooter.m_217043_().m_188583_() * 0.25D);
		int powerLevel = EnchantmentHelper.m_44843_(Enchantments.f_44988_, shooter.m_21205_());
		if (powerLevel > 0) {
			// Each level of f_44988_ adds 0.5 on top of a flat 0.5, so level 3 adds 2.0.
			arrow.m_36781_(arrow.m_36789_() + powerLevel * 0.5D + 0.5D);
		}
		int punch = EnchantmentHelper.m_44843_(Enchantments.f_44989_, shooter.m_21205_());
		if (punch > 0) {
			arrow.m_36735_(punch);
		}
		if (EnchantmentHelper.m_44843_(Enchantments.f_44990_, shooter.m_21205_()) > 0) {
			arrow.m_20254_(100);
		}
	}

	static void configureCrossbowArrow(LivingEntity shooter, AbstractArrow arrow, ItemStack crossbow) {
		arrow.m_36781_(2.0D + shooter.m_217043_().m_188583_() * 0.25D);
		int piercing = EnchantmentHelper.m_44843_(Enchantments.f_44961_, crossbow);
		if (piercing > 0) {
			arrow.m_36767_((byte) piercing);
		}
	}

	static int crossbowProjectileCount(ItemStack crossbow) {
		return EnchantmentHelper.m_44843_(Enchantments.f_44959_, crossbow) > 0 ? 3 : 1;
	}

	static int crossbowChargeDuration(ItemStack crossbow) {
		int quickCharge = EnchantmentHelper.m_44843_(Enchantments.f_44960_, crossbow);
		// Each level of f_44960_ takes 5 off a 25-tick charge, and the result never drops below 5,
		// so level 3 gives 10.
		return Math.max(5, 25 - quickCharge * 5);
	}

	/**
	 * Refines the lead three times: each pass turns the distance to the current guess into a
	 * flight time (distance / speed, ignoring gravity) and moves the target position forward by
	 * velocity × time. Every guess is raised by one third of the target's height. Speeds below 0.1
	 * are treated as 0.1 to avoid dividing by zero.
	 */
	static Vec3 predictTargetPosition(LivingEntity shooter, LivingEntity target, double shotSpeed) {
		Vec3 predicted = target.m_20182_().m_82520_(0.0D, target.m_20206_() / 3.0D, 0.0D);
		Vec3 velocity = target.m_20184_();
		for (int index = 0; index < 3; index++) {
			double distance = shooter.m_146892_().m_82554_(predicted);
			double timeToImpact = distance / Math.max(0.1D, shotSpeed);
			predicted = target.m_20182_().m_82549_(velocity.m_82490_(timeToImpact));
			predicted = predicted.m_82520_(0.0D, target.m_20206_() / 3.0D, 0.0D);
		}
		return predicted;
	}

	static Optional<BallisticShot> findBallisticShot(LivingEntity shooter, LivingEntity target, Vec3 launchPos, double shotSpeed, double gravity) {
		if (shooter.m_9236_() == null || target == null || shotSpeed <= 0.01D || gravity <= 0.0D) {
			return Optional.empty();
		}
		Vec3 predicted = predictTargetPosition(shooter, target, shotSpeed);
		double dx = predicted.f_82479_ - launchPos.f_82479_;
		double dz = predicted.f_82481_ - launchPos.f_82481_;
		double horizontal = Math.sqrt(dx * dx + dz * dz);
		if (horizontal < 0.01D) {
			return Optional.empty();
		}
		// Solve for the launch angles that hit the predicted point under constant gravity
		double dy = predicted.f_82480_ - launchPos.f_82480_;
		double velocitySq = shotSpeed * shotSpeed;
		// This is the standard radicand v⁴ − g(g·x² + 2·y·v²). A negative value means the point is
		// out of reach at this speed.
		double radicand = velocitySq * velocitySq - gravity * (gravity * horizontal * horizontal + 2.0D * dy * velocitySq);
		if (radicand < 0.0D) {
			return Optional.empty();
		}
		double sqrtRadicand = Math.sqrt(radicand);
		double lowAngle = Math.atan((velocitySq - sqrtRadicand) / (gravity * horizontal));
		double highAngle = Math.atan((velocitySq + sqrtRadicand) / (gravity * horizontal));
		Vec3 horizontalDirection = new Vec3(dx / horizontal, 0.0D, dz / horizontal);
		BallisticShot lowShot = shot(horizontalDirection, lowAngle, shotSpeed);
		// The flatter arc is tried first; the steeper one is only a fallback when blocks obstruct
		// it.
		if (hasClearPath(shooter, launchPos, horizontal, gravity, lowShot)) {
			return Optional.of(lowShot);
		}
		BallisticShot highShot = shot(horizontalDirection, highAngle, shotSpeed);
		// Equal angles mean both roots give the same arc that has already failed, so it is not
		// traced again.
		if (Math.abs(highAngle - lowAngle) <= 0.0001D || !hasClearPath(shooter, launchPos, horizontal, gravity, highShot)) {
			return Optional.empty();
		}
		return Optional.of(highShot);
	}

	private static BallisticShot shot(Vec3 horizontalDirection, double angle, double shotSpeed) {
		double horizontalScale = Math.cos(angle);
		// Blends the unit horizontal heading with the vertical component through cos and sin of
		// the angle, then normalizes the result.
		Vec3 direction = horizontalDirection.m_82490_(horizontalScale).m_82520_(0.0D, Math.sin(angle), 0.0D).m_82541_();
		return new BallisticShot(direction, (float) shotSpeed);
	}

	private static boolean hasClearPath(LivingEntity shooter, Vec3 launchPos, double horizontal, double gravity, BallisticShot shot) {
		double horizontalSpeed = shot.speed() * shot.direction().m_165924_();
		if (horizontalSpeed < 0.01D) {
			return false;
		}
		double timeOfFlight = horizontal / horizontalSpeed;
		// About one segment per 0.5 of flight time, kept between 4 and 160. A flight time of 10
		// gives 20 segments.
		int samples = Math.max(4, Math.min(160, (int) Math.ceil(timeOfFlight / 0.5D)));
		Vec3 velocity = shot.direction().m_82490_(shot.speed());
		Vec3 previous = launchPos;
		for (int sample = 1; sample <= samples; sample++) {
			double elapsed = timeOfFlight * sample / samples;
			// Uses the closed-form position launch + v·t − ½·g·t² at each sample instead of
			// stepping velocity, so segment count doesn't change the path.
			Vec3 current = launchPos.m_82549_(velocity.m_82490_(elapsed)).m_82520_(0.0D, -0.5D * gravity * elapsed * elapsed, 0.0D);
			BlockHitResult result = shooter.m_9236_().m_45547_(new ClipContext(previous, current, ClipContext.Block.COLLIDER,
					ClipContext.Fluid.NONE, shooter));
			// Any block hit on any segment rejects the whole arc; fluids are ignored.
			if (result.m_6662_() != HitResult.Type.MISS) {
				return false;
			}
			previous = current;
		}
		return true;
	}

	record BallisticShot(Vec3 direction, float speed) {
	}
}
