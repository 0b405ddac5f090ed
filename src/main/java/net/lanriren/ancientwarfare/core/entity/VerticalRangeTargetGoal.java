/*
 * A nearest-target goal whose search box uses its own vertical reach. The reach comes from either
 * a fixed number or a supplier that is read again each time the box is built. The constructors
 * pass everything else to the superclass, and the overrides adjust f_26051_ before each superclass
 * search.
 */
package net.lanriren.ancientwarfare.core.entity;

import java.util.function.DoubleSupplier;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.phys.AABB;

final class VerticalRangeTargetGoal<T extends LivingEntity> extends NearestAttackableTargetGoal<T> {
	private final DoubleSupplier verticalRange;

	VerticalRangeTargetGoal(Mob mob, Class<T> targetClass, int confidence, boolean mustSee, boolean mustReach,
			Predicate<LivingEntity> targetPredicate, double verticalRange) {
		this(mob, targetClass, confidence, mustSee, mustReach, targetPredicate, () -> verticalRange);
	}

	/**
	 * The supplier is not cached, so a changing value takes effect on the next search.
	 */
	VerticalRangeTargetGoal(Mob mob, Class<T> targetClass, int confidence, boolean mustSee, boolean mustReach,
			Predicate<LivingEntity> targetPredicate, DoubleSupplier verticalRange) {
		super(mob, targetClass, confidence, mustSee, mustReach, targetPredicate);
		this.verticalRange = verticalRange;
		if (!mustSee) {
			f_26051_.m_148355_();
		}
	}

	@Override
	protected void m_26073_() {
		// Passes the current m_7623_() value to f_26051_ before the superclass call runs.
		f_26051_.m_26883_(m_7623_());
		super.m_26073_();
	}

	@Override
	protected AABB m_7255_(double horizontalRange) {
		// Grows f_26135_'s box by horizontalRange on x and z and by the vertical reach on y, never
		// less than 4; a reach of 2 still gives 4.
		return f_26135_.m_20191_().m_82377_(horizontalRange, Math.max(4.0D, verticalRange.getAsDouble()), horizontalRange);
	}
}
