/*
 * Defines a faction NPC that finds a nearby siege weapon, walks to it, takes control of it and
 * then fires it at targets it may harm. Two goals share the engineer's SiegeEngineerBrain, and
 * whether the brain holds a weapon decides which of them acts. FindSiegeWeaponGoal works only
 * while the brain holds none, and it stores the weapon in the brain once beginOperation succeeds.
 * OperateSiegeWeaponGoal works only while a weapon is held, and it passes each tick to the brain
 * with a target filter and its own fire delay.
 */
package net.lanriren.ancientwarfare.core.entity;

import java.util.EnumSet;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;
import net.lanriren.ancientwarfare.core.common.npc.FactionNpcRole;
import net.lanriren.ancientwarfare.core.common.npc.NpcTargeting;
import net.lanriren.ancientwarfare.core.common.siege.SiegeAmmoSupplier;
import net.lanriren.ancientwarfare.core.common.siege.SiegeWeaponControl;

public class FactionSiegeEngineerNpcEntity extends FactionNpcEntity implements SiegeAmmoSupplier {
	private static final double SIEGE_VERTICAL_TARGET_RANGE = 96.0D;
	/**
	 * One brain per engineer, reached by both goals through the engineer, so the weapon it holds
	 * is the shared state that switches between searching and operating.
	 */
	private final SiegeEngineerBrain siegeBrain = new SiegeEngineerBrain(this);

	public FactionSiegeEngineerNpcEntity(EntityType<? extends FactionSiegeEngineerNpcEntity> type, Level level) {
		super(type, level, FactionNpcRole.SIEGE_ENGINEER);
	}

	public static AttributeSupplier.Builder createAttributes() {
		return m_21552_().m_22268_(Attributes.f_22276_, 30.0D)
				.m_22268_(Attributes.f_22279_, 0.30D)
				.m_22268_(Attributes.f_22277_, 120.0D)
				.m_22268_(Attributes.f_22281_, 1.0D);
	}

	@Override
	protected void m_8099_() {
		addSharedGoals();
		f_21345_.m_25352_(2, new OperateSiegeWeaponGoal(this));
		f_21345_.m_25352_(3, new FindSiegeWeaponGoal(this));
		addFactionCombatTargets(false);
	}

	/**
	 * Target filter handed to the brain: a target must pass NpcTargeting.canHarm and also be the
	 * current m_5448_ target, one this NPC is hostile towards, or an automatic hostile; a harmable
	 * entity matching none of the three is rejected.
	 */
	private boolean canAttackSiegeTarget(LivingEntity target) {
		return NpcTargeting.canHarm(this, target)
				&& (target == m_5448_() || isHostileTowards(target) || NpcTargeting.isAutomaticHostile(this, target));
	}

	private static class OperateSiegeWeaponGoal extends Goal {
		private final FactionSiegeEngineerNpcEntity engineer;
		/**
		 * Delay owned by this goal and passed to the brain on every tick; reset to 0 in m_8041_ so
		 * a later weapon does not inherit a leftover wait.
		 */
		private final SiegeEngineerBrain.FireDelay fireDelay = new SiegeEngineerBrain.FireDelay();

		private OperateSiegeWeaponGoal(FactionSiegeEngineerNpcEntity engineer) {
			this.engineer = engineer;
			// Claims only the LOOK flag, leaving movement to other goals while operating.
			m_7021_(EnumSet.of(Flag.LOOK));
		}

		@Override
		public boolean m_8036_() {
			return engineer.siegeBrain.getSiegeWeapon().isPresent();
		}

		@Override
		public boolean m_8045_() {
			// Same check as m_8036_, so it keeps going only while the brain still holds a weapon.
			return m_8036_();
		}

		@Override
		public void m_8037_() {
			engineer.siegeBrain.tickWeapon(engineer::canAttackSiegeTarget, fireDelay);
		}

		@Override
		public void m_8041_() {
			fireDelay.value = 0;
		}
	}

	private static class FindSiegeWeaponGoal extends Goal {
		private final FactionSiegeEngineerNpcEntity engineer;
		private Entity targetEntity;
		private SiegeWeaponControl targetWeapon;
		/**
		 * Calls left before the next weapon search; it counts down only in m_8036_ calls made
		 * while the brain holds no weapon.
		 */
		private int rescanDelay;

		private FindSiegeWeaponGoal(FactionSiegeEngineerNpcEntity engineer) {
			this.engineer = engineer;
			m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
		}

		@Override
		public boolean m_8036_() {
			if (engineer.siegeBrain.getSiegeWeapon().isPresent()) {
				return false;
			}
			if (rescanDelay > 0) {
				rescanDelay--;
				return false;
			}
			// Set before searching, so a failed scan waits 40 further calls before
			// findNearestWeapon runs again.
			rescanDelay = 40;
			return engineer.siegeBrain.findNearestWeapon()
					.filter(SiegeEngineerBrain::canOperateAsEntity)
					.map(e -> {
						targetEntity = e;
						targetWeapon = (SiegeWeaponControl) e;
						return true;
					})
					.orElse(false);
		}

		@Override
		public boolean m_8045_() {
			// Ends if the weapon entity dies or refuses this engineer, or once the brain holds a
			// weapon, which happens right after a successful beginOperation.
			return targetEntity != null
					&& targetEntity.m_6084_()
					&& targetWeapon != null
					&& targetWeapon.canBeOperatedBy(engineer)
					&& engineer.siegeBrain.getSiegeWeapon().isEmpty();
		}

		@Override
		public void m_8037_() {
			engineer.m_21563_().m_148051_(targetEntity);
			// Walks toward the weapon until close enough and only then tries beginOperation; a
			// false result is simply retried on the next tick.
			if (!engineer.siegeBrain.isCloseEnoughToOperate(targetEntity)) {
				engineer.m_21573_().m_5624_(targetEntity, engineer.playerWalkNavigationSpeed());
			}
			else if (targetWeapon.beginOperation(engineer)) {
				engineer.siegeBrain.setSiegeWeapon(targetWeapon);
			}
		}

		@Override
		public void m_8041_() {
			targetEntity = null;
			targetWeapon = null;
			// Clears both fields and stops navigation so the engineer does not keep walking toward
			// a weapon it gave up on.
			engineer.m_21573_().m_26573_();
		}
	}
}
