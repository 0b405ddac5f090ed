/*
 * Supplies the hwacha's GeckoLib model, animation and texture, with the texture chosen by the
 * entity's material level. After the base animation has been applied to a frame, the front wheel
 * pivots and the front axle bone are set directly from the entity's state.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.entity.HwachaEntity;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class HwachaGeoModel extends GeoModel<HwachaEntity>
{
	private static final ResourceLocation MODEL = AWCoreIds.id( "geo/entity/vehicle/hwacha.geo.json" );
	private static final ResourceLocation ANIMATION = AWCoreIds.id( "animations/entity/vehicle/hwacha_legacy.animation.json" );
	/**
	 * Indexed by getMaterialLevel, which must lie in 0-4 because there are five entries.
	 */
	private static final ResourceLocation[] TEXTURES = {
	    AWCoreIds.id( "textures/entity/vehicle/hwacha/hwacha.png" ),
			AWCoreIds.id( "textures/entity/vehicle/hwacha/hwacha_iron_band_1.png" ),
			AWCoreIds.id( "textures/entity/vehicle/hwacha/hwacha_iron_band_2.png" ),
			AWCoreIds.id( "textures/entity/vehicle/hwacha/hwacha_iron.png" ),
			AWCoreIds.id( "textures/entity/vehicle/hwacha/hwacha_steel.png" )
	};

	@Override
	public ResourceLocation getModelResource( HwachaEntity animatable )
	{
		return MODEL;
	}

	@Override
	public ResourceLocation getTextureResource( HwachaEntity animatable )
	{
		return TEXTURES[animatable.getMaterialLevel()];
	}

	@Override
	public ResourceLocation getAnimationResource( HwachaEntity animatable )
	{
		return ANIMATION;
	}

	@Override
	public void handleAnimations( HwachaEntity animatable, long instanceId, AnimationState<HwachaEntity> animationState )
	{
		// The base call runs first so the rotations set below replace the animated values for
		// these bones in this frame.
		super.handleAnimations( animatable, instanceId, animationState );

		float partialTick = animationState.getPartialTick();
		// Combines wheelRotationPrev and wheelRotation with the partial tick, so the wheels turn
		// smoothly between ticks.
		float wheelRotation = Mth.m_14179_( partialTick, animatable.wheelRotationPrev, animatable.wheelRotation );
		setRotX( "FRWheelPivot", wheelRotation );
		setRotX( "FLWheelPivot", wheelRotation );

		// 8 degrees when the movement value is above 0.0004, otherwise 39.
		float frontAxleRotation = animatable.m_20184_().m_165925_() > 0.0004D ? 8.0f : 39.0f;
		setRotX( "frontAxle", frontAxleRotation );
	}

	private void setRotX( String boneName, float degrees )
	{
		CoreGeoBone bone = getAnimationProcessor().getBone( boneName );
		if( bone != null )
			bone.setRotX( degrees * ((float) Math.PI / 180.0f) );
	}
}
