/*
 * Defines the basic faction soldier, which spawns with a main-hand item, uses amphibious
 * navigation, fights in melee and raises a shield when NpcShielding calls for it. The melee goal
 * halts movement once the target is within the equipment's hold distance and in line of sight. It
 * swings only when the target is in reach, the cooldown has run out and it has line of sight. Each
 * swing plays the attack animation, and each hit passes through the Ice and Fire compatibility
 * hook and is recorded. The shield goal keeps the shield up for 20 ticks after the last reason to
 * raise it.
 */
package net.lanriren.ancientwarfare.core.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.navigation.AmphibiousPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.lanriren.ancientwarfare.core.common.npc.FactionNpcRole;
import net.lanriren.ancientwarfare.core.common.npc.NpcEquipmentResolver;
import net.lanriren.ancientwarfare.core.common.npc.NpcShielding;
import net.lanriren.ancientwarfare.core.compat.IceAndFireEquipmentCompat;

public class FactionSoldierNpcEntity extends FactionNpcEntity {
	public FactionSoldierNpcEntity(EntityType<? extends FactionSoldierNpcEntity> type, Level level) {
		super(type, level, FactionNpcRole.SOLDIER);
		m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42383_));
		applyFactionDefaults();
	}

	protected FactionSoldierNpcEntity(EntityType<? extends FactionSoldierNpcEntity> type, Level level, FactionNpcRole role, ItemStack mainHand) {
		super(type, level, role);
		m_21008_(InteractionHand.MAIN_HAND, mainHand);
		applyFactionDefaults();
	}

	@Override
	protected boolean supportsCombatPromotion() {
		// Refuses promotion for any subtype ending in ".elite"; every other subtype allows it.
		return !getNpcSubtype().endsWith(".elite");
	}

	public static AttributeSupplier.Builder createAttributes() {
		return m_21552_()
				.m_22268_(Attributes.f_22276_, 24.0D)
				.m_22268_(Attributes.f_22279_, 0.27D)
				.m_22268_(Attributes.f_22281_, 3.0D)
				.m_22268_(Attributes.f_22283_, 4.0D)
				.m_22268_(Attributes.f_22277_, 32.0D);
	}

	@Override
	protected PathNavigation m_6037_(Level level) {
		AmphibiousPathNavigation navigation = new AmphibiousPathNavigation(this, level);
		navigation.m_7008_(true);
		return navigation;
	}

	@Override
	protected void m_8099_() {
		addSharedGoals();
		f_21345_.m_25352_(1, new ShieldDefenseGoal(this));
		f_21345_.m_25352_(2, new FactionMeleeAttackGoal(this, playerSprintNavigationSpeed(), true));
		addFactionCombatTargets();
	}

	@Override
	public boolean m_7327_(Entity target) {
		// Animation and arm swing run before the hit is resolved, so a miss still swings; the
		// compat hook needs both a hit and a living target, and recordCombatAttack needs only a
		// hit.
		triggerMeleeAttackAnimation();
		m_21011_(InteractionHand.MAIN_HAND, true);
		boolean hit = super.m_7327_(target);
		if (hit && target instanceof LivingEntity livingTarget) {
			IceAndFireEquipmentCompat.applySupportedMeleeHit(m_21205_(), livingTarget, this);
		}
		if (hit) {
			recordCombatAttack();
		}
		return hit;
	}

	protected static class FactionMeleeAttackGoal extends MeleeAttackGoal {
		private final FactionSoldierNpcEntity npc;
		/**
		 * Ticks until the next swing is allowed; restarted from
		 * NpcEquipmentResolver.meleeAttackInterval after each attack.
		 */
		private int weaponCooldown;

		protected FactionMeleeAttackGoal(FactionSoldierNpcEntity npc, double speedModifier, boolean followTargetEvenIfNotSeen) {
			super(npc, speedModifier, followTargetEvenIfNotSeen);
			this.npc = npc;
		}

		@Override
		public boolean m_8036_() {
			return !npc.m_20159_() && super.m_8036_();
		}

		@Override
		public boolean m_8045_() {
			return !npc.m_20159_() && super.m_8045_();
		}

		@Override
		public void m_8037_() {
			// Counted down before super.m_8037_, which can reach m_6739_, so an attack this tick
			// sees the updated cooldown.
			if (weaponCooldown > 0) {
				weaponCooldown--;
			}
			super.m_8037_();
			LivingEntity target = npc.m_5448_();
			if (target != null) {
				double holdDistance = NpcEquipmentResolver.meleeHoldDistance(npc);
				// Compares squared distances: with a hold distance of 2.5 the NPC stops once
				// m_20280_ is at most 6.25, then keeps facing the target instead of pressing
				// closer.
				if (npc.m_20280_(target) <= holdDistance * holdDistance && npc.hasMeleeLineOfSight(target)) {
					npc.m_21573_().m_26573_();
					npc.m_21563_().m_24960_(target, 30.0F, 30.0F);
				}
			}
		}

		@Override
		protected void m_6739_(LivingEntity target, double distanceSqr) {
			// A swing needs all three: squared distance within m_6639_, cooldown at or below zero,
			// and melee line of sight; the cooldown restarts only after a swing.
			if (distanceSqr <= m_6639_(target) && weaponCooldown <= 0 && npc.hasMeleeLineOfSight(target)) {
				npc.m_7327_(target);
				weaponCooldown = NpcEquipmentResolver.meleeAttackInterval(npc);
			}
		}

		@Override
		protected double m_6639_(LivingEntity entity) {
			// Squared so it matches the squared distance handed to m_6739_; a reach of 3.0 gives
			// 9.0.
			double reach = NpcEquipmentResolver.meleeAttackReach(npc);
			return reach * reach;
		}
	}

	private static class ShieldDefenseGoal extends Goal {
		/**
		 * Ticks the shield stays up after the last tick that called for it.
		 */
		private static final int SHIELD_LINGER_TICKS = 20;

		private final FactionSoldierNpcEntity npc;
		private int lingerTicks;

		private ShieldDefenseGoal(FactionSoldierNpcEntity npc) {
			this.npc = npc;
		}

		@Override
		public boolean m_8036_() {
			return !npc.m_20159_() && NpcShielding.shouldRaiseShield(npc, npc.m_5448_());
		}

		@Override
		public boolean m_8045_() {
			// While raising is still wanted the linger is refreshed; otherwise the post-decrement
			// lets a full linger of 20 give 20 more true results before this returns false.
			if (m_8036_()) {
				lingerTicks = SHIELD_LINGER_TICKS;
				return true;
			}
			return lingerTicks-- > 0;
		}

		@Override
		public void m_8056_() {
			lingerTicks = SHIELD_LINGER_TICKS;
			npc.setShielding(true);
		}

		@Override
		public void m_8037_() {
			LivingEntity target = npc.m_5448_();
			if (target != null) {
				npc.m_21563_().m_148051_(target);
			}
			// The tick refreshes the linger as well, and lowers the shield as soon as lingerTicks
			// reaches 0, even before the goal stops.
			if (NpcShielding.shouldRaiseShield(npc, npc.m_5448_())) {
				lingerTicks = SHIELD_LINGER_TICKS;
			}
			npc.setShielding(lingerTicks > 0);
		}

		@Override
		public void m_8041_() {
			lingerTicks = 0;
			// Lowers the shield on stop whatever lingerTicks held.
			npc.setShielding(false);
		}
	}
}
