/*
 * Base GeckoLib model for siege engines that poses named bones each frame from entity state.
 * Wheels spin by an angle blended between the previous and current values, the turret follows the
 * entity's yaw, and a 27-tick firing cycle swings either a catapult arm or a trebuchet arm. Bones
 * are looked up by name and missing ones are skipped, so a model lacking some bones can still call
 * every helper. Angles are given in degrees and converted to radians.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.util.Mth;
import net.lanriren.ancientwarfare.core.entity.CatapultMobileEntity;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.model.GeoModel;

abstract class LegacySiegeGeoModel<T extends CatapultMobileEntity> extends GeoModel<T>
{
	protected void applyWheelRotation(T entity, float partialTicks)
	{
		float rotation = Mth.m_14179_(partialTicks, entity.wheelRotationPrev, entity.wheelRotation);
		setRotationX("FRWheelPivot", rotation);
		setRotationX("FLWheelPivot", rotation);
		setRotationX("RRWheelPivot", rotation);
		setRotationX("RLWheelPivot", rotation);
		setRotationX("padleAxle", rotation);
	}

	protected void applyTurretRotation(T entity)
	{
		// The yaw is negated before being applied to the bone.
		setRotationY("turretMidBeam", -entity.getTurretYaw());
	}

	protected void applyCatapultAnimation(T entity, float partialTicks)
	{
		// Counts up as getFireAnimationTicks counts down from 27. For example, 25 ticks left with
		// partial 0.5 gives 2.5, and the arm moves only while ticks remain.
		float ticksSinceFiring = 27 - entity.getFireAnimationTicks() + partialTicks;
		float arm = 0;
		float crank = 0;
		if(entity.getFireAnimationTicks() > 0)
		{
			// In the first 5 ticks the arm swings from 0 to 70 degrees. Over the next 22 it falls
			// back while the crank turns once; at 16 ticks, progress is 0.5, the arm is at 35 and
			// the crank at 180.
			if(ticksSinceFiring <= 5)
			{
				float progress = Mth.m_14036_(ticksSinceFiring / 5, 0, 1);
				arm = Mth.m_14179_(progress, 0, 70);
			}
			else
			{
				float progress = Mth.m_14036_((ticksSinceFiring - 5) / 22, 0, 1);
				arm = Mth.m_14179_(progress, 70, 0);
				crank = progress * 360;
			}
		}
		setRotationX("armMain", arm);
		setRotationX("pulleyAxle", crank);
	}

	protected void applyTrebuchetAnimation(T entity, float partialTicks)
	{
		// The rise and fall together take the same 27 ticks. The resting pose holds the arm at -27
		// degrees and the sling at -64.
		float raiseTicks = 8;
		float fallTicks = 19;
		float ticksSinceFiring = 27 - entity.getFireAnimationTicks() + partialTicks;
		float arm = -27;
		float slingString = -64;
		if(entity.getFireAnimationTicks() > 0)
		{
			if(ticksSinceFiring <= raiseTicks)
			{
				float progress = Mth.m_14036_(ticksSinceFiring / raiseTicks, 0, 1);
				arm = Mth.m_14179_(progress, -27, 90);
				slingString = Mth.m_14179_(progress, -64, 90);
			}
			else
			{
				float progress = Mth.m_14036_((ticksSinceFiring - raiseTicks) / fallTicks, 0, 1);
				arm = Mth.m_14179_(progress, 90, -27);
				slingString = Mth.m_14179_(progress, 90, -64);
			}
		}
		setRotationX("trebuchetAxle", arm);
		// The counterweight axle turns by the opposite angle to the arm.
		setRotationX("trebuchetWeightAxle", -arm);
		setRotationX("trebuchetSlingString", slingString);
	}

	private void setRotationX(String name, float degrees)
	{
		CoreGeoBone bone = getAnimationProcessor().getBone(name);
		if(bone != null)
		{
			// degrees to radians
			bone.setRotX(degrees * 0.017453292F);
		}
	}

	private void setRotationY(String name, float degrees)
	{
		CoreGeoBone bone = getAnimationProcessor().getBone(name);
		if(bone != null)
		{
			// degrees to radians
			bone.setRotY(degrees * 0.017453292F);
		}
	}
}
