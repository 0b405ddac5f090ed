/*
 * Decides when a shield-bearing NPC should guard and whether a hit source lies in front of it.
 * shouldRaiseShield combines two triggers: a target using one of three fixed ranged items, or a
 * threatening projectile within 10 blocks. The public one-argument findIncomingProjectile searches
 * a wider 18-block box. The scan projects each projectile along its current velocity, keeps those
 * predicted to pass near the entity soon, and returns the earliest arrival, skipping shots from
 * the entity itself and from allies linked by team or shared owner.
 */
package net.lanriren.ancientwarfare.core.common.npc;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.lanriren.ancientwarfare.core.item.NpcShieldItem;

public final class NpcShielding {
	private static final double PROJECTILE_SCAN_RANGE = 10.0D;
	private static final double BLADE_PROJECTILE_SCAN_RANGE = 18.0D;
	/**
	 * Projectiles predicted to reach their nearest point later than this many velocity steps are
	 * ignored.
	 */
	private static final double MAX_INTERCEPT_TICKS = 24.0D;

	private NpcShielding() {
	}

	public static boolean hasShield(LivingEntity entity) {
		// Only the m_21206_ stack is checked, the same slot NpcEquipmentResolver assigns shields
		// to.
		return entity != null && isShield(entity.m_21206_());
	}

	public static boolean isShield(ItemStack stack) {
		return stack != null && !stack.m_41619_() && (stack.m_41720_() instanceof NpcShieldItem || stack.m_41720_() instanceof ShieldItem);
	}

	public static boolean shouldRaiseShield(LivingEntity entity, LivingEntity target) {
		if (!hasShield(entity)) {
			return false;
		}
		return targetIsUsingRangedWeapon(target) || findIncomingProjectile(entity, PROJECTILE_SCAN_RANGE) != null;
	}

	public static boolean isBlockedFromFront(LivingEntity entity, Vec3 sourcePosition) {
		if (entity == null || sourcePosition == null) {
			return false;
		}
		Vec3 look = entity.m_20252_(1.0F).m_82541_();
		Vec3 incoming = sourcePosition.m_82505_(entity.m_20182_()).m_82541_();
		// A null entity or position never counts as blocked. Both vectors are normalised, so the
		// -0.25 threshold compares directions only, whatever the distance.
		return incoming.m_82526_(look) < -0.25D;
	}

	private static boolean targetIsUsingRangedWeapon(LivingEntity target) {
		// Uses this class's private item check, not NpcEquipmentResolver's classifier. The target
		// must be in use (m_6117_) with an m_41779_ above 0.
		return target != null && target.m_6117_() && target.m_21211_().m_41779_() > 0 && isRangedWeapon(target.m_21211_());
	}

	@Nullable
	public static Projectile findIncomingProjectile(LivingEntity entity) {
		return findIncomingProjectile(entity, BLADE_PROJECTILE_SCAN_RANGE);
	}

	@Nullable
	private static Projectile findIncomingProjectile(LivingEntity entity, double scanRange) {
		AABB box = entity.m_20191_().m_82400_(scanRange);
		Projectile closest = null;
		double closestInterceptTime = Double.MAX_VALUE;
		// Aims at 52% of the entity's height. The hit radius is half the width plus 0.55, but
		// never less than 1.05.
		Vec3 targetCenter = entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.52D, 0.0D);
		double hitRadius = Math.max(1.05D, entity.m_20205_() * 0.5D + 0.55D);
		for (Projectile projectile : entity.m_9236_().m_6443_(Projectile.class, box, candidate -> candidate.m_6084_() && candidate.m_19749_() != entity)) {
			if (isFriendlyProjectileOwner(entity, projectile.m_19749_())) {
				continue;
			}
			Vec3 velocity = projectile.m_20184_();
			// Skips near-still projectiles; this also keeps the division below from dividing by
			// almost zero.
			if (velocity.m_82556_() < 0.01D) {
				continue;
			}
			Vec3 toNpc = targetCenter.m_82546_(projectile.m_20182_());
			// The step count to the nearest point on the projectile's straight path. For example,
			// a projectile 6 blocks away heading straight in at 1.5 per tick gives 4. A negative
			// value means it is moving away.
			double interceptTime = toNpc.m_82526_(velocity) / velocity.m_82556_();
			if (interceptTime < 0.0D || interceptTime > MAX_INTERCEPT_TICKS) {
				continue;
			}
			Vec3 closestPoint = projectile.m_20182_().m_82549_(velocity.m_82490_(interceptTime));
			// Comparing squared distances avoids a square root.
			if (closestPoint.m_82557_(targetCenter) > hitRadius * hitRadius) {
				continue;
			}
			// Also rejects projectiles whose heading strays too far from the aim point, even when
			// their path grazes the hit radius.
			if (velocity.m_82541_().m_82526_(toNpc.m_82541_()) < 0.78D) {
				continue;
			}
			// The soonest arrival wins, not the nearest projectile.
			if (interceptTime < closestInterceptTime) {
				closestInterceptTime = interceptTime;
				closest = projectile;
			}
		}
		return closest;
	}

	/**
	 * Team ties count in either direction. Two unowned owner-aware entities both report empty
	 * owners, which do not count as a shared owner, so they are not friendly.
	 */
	private static boolean isFriendlyProjectileOwner(LivingEntity defender, @Nullable Entity owner) {
		// A projectile with no owner is never friendly.
		if (owner == null) {
			return false;
		}
		if (defender.m_7307_(owner) || owner.m_7307_(defender)) {
			return true;
		}
		if (defender instanceof NpcOwnerAccess ownedDefender) {
			// A player shooter is friendly only when it is the defender's owner.
			if (owner instanceof Player player && ownedDefender.getOwner().map(player.m_20148_()::equals).orElse(false)) {
				return true;
			}
			return owner instanceof NpcOwnerAccess ownedShooter && ownedDefender.getOwner().isPresent() && ownedDefender.getOwner().equals(ownedShooter.getOwner());
		}
		// A defender without owner access can only be friendly through teams.
		return false;
	}

	private static boolean isRangedWeapon(ItemStack stack) {
		// Three fixed Items constants, matched by identity.
		return stack.m_150930_(Items.f_42411_) || stack.m_150930_(Items.f_42717_) || stack.m_150930_(Items.f_42713_);
	}
}
