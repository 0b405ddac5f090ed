/*
 * Defines a faction spellcaster that attacks from range with small fireballs. A RangedAttackGoal
 * built from the class constants drives the attack and calls m_6504_. That method aims from this
 * NPC's mid-height at the target's mid-height, lifts the aim in proportion to horizontal distance,
 * plays a sound, swings the main hand and spawns the fireball.
 */
package net.lanriren.ancientwarfare.core.entity;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.lanriren.ancientwarfare.core.common.npc.FactionNpcRole;

public class FactionSpellcasterNpcEntity extends FactionNpcEntity implements RangedAttackMob {
	/**
	 * These three constants go to RangedAttackGoal as its speed, its attack interval in ticks and
	 * its attack radius, in that order.
	 */
	private static final double ATTACK_SPEED = 0.85D;
	private static final int ATTACK_INTERVAL_TICKS = 40;
	private static final float ATTACK_RADIUS = 16.0F;

	public FactionSpellcasterNpcEntity(EntityType<? extends FactionSpellcasterNpcEntity> type, Level level) {
		super(type, level, FactionNpcRole.SPELLCASTER);
		m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42585_));
		applyFactionDefaults();
	}

	public static AttributeSupplier.Builder createAttributes() {
		return m_21552_()
				.m_22268_(Attributes.f_22276_, 24.0D)
				.m_22268_(Attributes.f_22279_, 0.27D)
				.m_22268_(Attributes.f_22277_, 32.0D);
	}

	@Override
	protected void m_8099_() {
		addSharedGoals();
		f_21345_.m_25352_(2, new RangedAttackGoal(this, ATTACK_SPEED, ATTACK_INTERVAL_TICKS, ATTACK_RADIUS));
		addFactionCombatTargets();
	}

	@Override
	public void m_6504_(LivingEntity target, float distanceFactor) {
		double dx = target.m_20185_() - this.m_20185_();
		double dy = target.m_20227_(0.5D) - this.m_20227_(0.5D);
		double dz = target.m_20189_() - this.m_20189_();
		// Horizontal distance only; 8% of it is added to dy, so a target 20 blocks away on flat
		// ground is aimed 1.6 higher.
		double gravityRange = Math.sqrt(dx * dx + dz * dz);
		SmallFireball fireball = new SmallFireball(m_9236_(), this, dx, dy + gravityRange * 0.08D, dz);
		// Spawns at 0.6 of this NPC's height, a little above the 0.5 used for aiming.
		fireball.m_6034_(this.m_20185_(), this.m_20227_(0.6D), this.m_20189_());
		// Pitch is 1 / (r * 0.4 + 0.8) with r from m_188501_; r = 0.5 gives a pitch of 1.0.
		m_5496_(SoundEvents.f_11705_, 1.0F, 1.0F / (this.m_217043_().m_188501_() * 0.4F + 0.8F));
		m_6674_(InteractionHand.MAIN_HAND);
		m_9236_().m_7967_(fireball);
	}

	public boolean isSpellcastingAnimation() {
		return false;
	}
}
