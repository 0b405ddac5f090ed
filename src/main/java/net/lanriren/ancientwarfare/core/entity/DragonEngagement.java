/*
 * Static combat helpers for an NPC riding a dragon. choose scores candidates in a 96x48x96
 * expansion of the dragon's box. clusterAim pulls the aim toward nearby hostiles, and
 * clearOfAllies rejects shots whose path or splash touches allies. breathMargin gives a standoff
 * distance by growth stage, and diveLane checks that a three-leg swoop past the target is free of
 * collisions.
 */
package net.lanriren.ancientwarfare.core.entity;

import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.lanriren.ancientwarfare.core.common.npc.NpcTargeting;
import net.lanriren.ancientwarfare.core.compat.IceAndFireDragonCompat;

final class DragonEngagement {
	private DragonEngagement() {
	}

	private static boolean ally(CombatNpcEntity rider, LivingEntity other) {
		return other != null && (NpcTargeting.isProtectedAlly(rider, other) || rider.m_7307_(other) || other.m_7307_(rider));
	}

	private static boolean recentlyHit(LivingEntity victim, LivingEntity attacker) {
		// Counts only if the attacker is the victim's last attacker and hit it within 100 ticks.
		return victim.m_21188_() == attacker && victim.f_19797_ - victim.getLastHurtByMobTimestamp() <= 100;
	}

	static boolean hostile(CombatNpcEntity rider, LivingEntity other) {
		return NpcTargeting.isAutomaticHostile(rider, other)
			|| (other instanceof FactionNpcEntity faction && faction.isHostileTowards(rider));
	}

	static LivingEntity choose(ServerLevel level, CombatNpcEntity rider, Entity dragon, LivingEntity current, LivingEntity allyTarget,
		Map<UUID, Integer> assignments) {
		LivingEntity best = null;
		double bestScore = Double.NEGATIVE_INFINITY;
		AABB search = dragon.m_20191_().m_82377_(96, 48, 96);
		for (LivingEntity enemy : level.m_45976_(LivingEntity.class, search)) {
			if (!NpcTargeting.canHarm(rider, enemy)) {
				continue;
			}
			LivingEntity victim = enemy instanceof Mob mob ? mob.m_5448_() : null;
			// An enemy counts as attacking an ally if its mob target is an ally or it hurt an ally
			// within 60 ticks.
			boolean attackingAlly = ally(rider, victim)
				|| (enemy.f_19797_ - enemy.getLastHurtMobTimestamp() <= 60 && ally(rider, enemy.getLastHurtMob()));
			boolean retaliation = recentlyHit(rider, enemy) || dragon instanceof LivingEntity mount && recentlyHit(mount, enemy);
			if (enemy != allyTarget && enemy != current && !hostile(rider, enemy) && !retaliation && !attackingAlly) {
				continue;
			}
			int priority = attackingAlly ? 2 : retaliation ? 1 : 0;
			// Priority dominates at 256 per level, then distance is subtracted, 36 per existing
			// assignment capped at three, plus small bonuses for keeping a target. For example, a
			// retaliating current target 40 blocks away with two assignments scores 256 - 40 - 72
			// + 8 = 152, but an unassigned neutral hostile 10 blocks away scores only -10.
			double score = priority * 256 - dragon.m_20270_(enemy) - 36 * Math.min(3, assignments.getOrDefault(enemy.m_20148_(), 0))
				+ (enemy == current ? 8 : 0)
				+ (enemy == allyTarget ? 3 : 0);
			// Line of sight is tested only when the score would win.
			if (score > bestScore && DragonRiderController.canSeeCandidate(level, dragon, enemy)) {
				best = enemy;
				bestScore = score;
			}
		}
		return best;
	}

	static Vec3 clusterAim(ServerLevel level, CombatNpcEntity rider, Entity dragon, LivingEntity target) {
		Vec3 center = target.m_20191_().m_82399_();
		Vec3 offset = Vec3.f_82478_;
		int count = 0;
		for (LivingEntity other : level.m_45976_(LivingEntity.class, target.m_20191_().m_82400_(5))) {
			if (other != target && NpcTargeting.canHarm(rider, other) && hostile(rider, other) &&
				DragonRiderController.canSeeCandidate(level, dragon, other)) {
				offset = offset.m_82549_(other.m_20191_().m_82399_().m_82546_(center));
				count++;
			}
		}
		if (count == 0) {
			return null;
		}
		// Dividing by count + 1 averages the target in as a zero offset: one neighbour 6 blocks
		// east moves the aim 3 east. Offsets longer than 2 blocks (squared above 4) are cut to 2.
		offset = offset.m_82490_(1 / (count + 1D));
		return center.m_82549_(offset.m_82556_() > 4 ? offset.m_82541_().m_82490_(2) : offset);
	}

	static boolean clearOfAllies(ServerLevel level, CombatNpcEntity rider, Entity dragon, Vec3 start, Vec3 end, double corridor, double splash) {
		AABB impact = new AABB(end, end).m_82400_(splash);
		AABB area = new AABB(start, end).m_82400_(Math.max(corridor, splash));
		for (LivingEntity other : level.m_45976_(LivingEntity.class, area)) {
			if (other != rider && other != dragon && !other.m_5833_() && other.m_6084_() && ally(rider, other)) {
				AABB box = other.m_20191_();
				AABB swept = box.m_82400_(corridor);
				// An ally blocks the shot if its box meets the splash box, or its box grown by
				// corridor holds either end or is crossed by the segment.
				if (box.m_82381_(impact) || swept.m_82390_(start) || swept.m_82390_(end) || swept.m_82371_(start, end).isPresent()) {
					return false;
				}
			}
		}
		return true;
	}

	static double breathMargin(Entity dragon) {
		return IceAndFireDragonCompat.stage(dragon) <= 3 ? 6.5 : 10;
	}

	static boolean diveLane(ServerLevel level, Entity dragon, LivingEntity target, Vec3 direction) {
		double size = IceAndFireDragonCompat.size(dragon);
		double halfWidth = Math.max(dragon.m_20205_() * 0.5, size * 0.19);
		// The legs run from the dragon to a mouth point short of the target, then down to a low
		// point just above it, then on and up to an exit past it.
		Vec3 low = target.m_20182_().m_82520_(0, 0.65 + size * 0.07, 0);
		Vec3 mouth = low.m_82546_(direction.m_82490_(Math.max(2, size * 0.43)));
		Vec3 exit = low.m_82549_(direction.m_82490_(8 + halfWidth)).m_82520_(0, 6 + halfWidth, 0);
		return passage(level, dragon, dragon.m_20182_(), mouth, halfWidth)
			&& passage(level, dragon, mouth, low, halfWidth)
			&& passage(level, dragon, low, exit, halfWidth);
	}

	private static boolean passage(ServerLevel level, Entity dragon, Vec3 from, Vec3 to, double width) {
		// Samples about every 2 blocks. Each body box is stretched along one step, so the samples
		// together cover the whole leg for border, loaded chunks and collisions.
		int steps = Math.max(1, Mth.m_14165_(from.m_82554_(to) / 2));
		Vec3 step = to.m_82546_(from).m_82490_(1D / steps);
		for (int i = 0; i < steps; i++) {
			Vec3 pos = from.m_82549_(step.m_82490_(i));
			AABB body = new AABB(pos.f_82479_ - width, pos.f_82480_ + 0.05, pos.f_82481_ - width, pos.f_82479_ + width, pos.f_82480_ + dragon.m_20206_(), pos.f_82481_ + width)
				.m_82369_(step);
			if (!level.m_6857_().m_61935_(body)
				|| !level.m_151572_(Mth.m_14107_(body.f_82288_), Mth.m_14107_(body.f_82290_), Mth.m_14107_(body.f_82291_), Mth.m_14107_(body.f_82293_))
				|| level.m_186434_(dragon, body).iterator().hasNext()) {
				return false;
			}
		}
		return true;
	}
}
