/*
 * Chooses GeckoLib geometry, texture and rotor rotation for each windmill blade block entity. Only
 * the control entity gets a real windmill model, sized by getWindmillSize; every other entity gets
 * EMPTY_MODEL paired with CUBE_TEXTURE. All entities share one animation file, and after the
 * normal animation pass handleAnimations writes the rotatingAssembly bone's Z rotation directly
 * from the entity's rotation value.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.resources.ResourceLocation;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.tile.WindmillBladeBlockEntity;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class WindmillBladeGeoModel extends GeoModel<WindmillBladeBlockEntity>
{
	private static final ResourceLocation CUBE_MODEL = AWCoreIds.id("geo/block/automation/windmill_blade_cube.geo.json");
	private static final ResourceLocation WINDMILL_MODEL_3X3 = AWCoreIds.id("geo/block/automation/windmill_blade_3x3.geo.json");
	private static final ResourceLocation WINDMILL_MODEL_5X5 = AWCoreIds.id("geo/block/automation/windmill_blade_5x5.geo.json");
	private static final ResourceLocation WINDMILL_MODEL_7X7 = AWCoreIds.id("geo/block/automation/windmill_blade_7x7.geo.json");
	private static final ResourceLocation EMPTY_MODEL = AWCoreIds.id("geo/block/automation/empty_generator.geo.json");
	private static final ResourceLocation CUBE_TEXTURE = AWCoreIds.id("textures/block/automation/windmill_blade_cube.png");
	private static final ResourceLocation WINDMILL_TEXTURE = AWCoreIds.id("textures/block/automation/windmill_running_atlas.png");
	private static final ResourceLocation ANIMATION = AWCoreIds.id("animations/block/automation/generator.animation.json");

	@Override
	public ResourceLocation getModelResource(WindmillBladeBlockEntity blade)
	{
		// Non-control entities draw the empty model, so only the control entity shows the
		// windmill.
		if(!blade.isControl())
		{
			return EMPTY_MODEL;
		}
		// Size 3 and size 7 get their own models; any other value, including 5, falls back to 5x5.
		return switch(blade.getWindmillSize())
				{
					case 3 -> WINDMILL_MODEL_3X3;
					case 7 -> WINDMILL_MODEL_7X7;
					default -> WINDMILL_MODEL_5X5;
				};
	}

	@Override
	public ResourceLocation getTextureResource(WindmillBladeBlockEntity blade)
	{
		return blade.isControl() ? WINDMILL_TEXTURE : CUBE_TEXTURE;
	}

	@Override
	public ResourceLocation getAnimationResource(WindmillBladeBlockEntity blade)
	{
		return ANIMATION;
	}

	@Override
	public void handleAnimations(WindmillBladeBlockEntity blade, long instanceId, AnimationState<WindmillBladeBlockEntity> animationState)
	{
		// The super call runs first, so the rotation set below is the last write to the bone this
		// frame.
		super.handleAnimations(blade, instanceId, animationState);
		// The lookup can return null, and then no rotation is applied.
		CoreGeoBone rotor = getAnimationProcessor().getBone("rotatingAssembly");
		if(rotor != null)
		{
			// getRotation gives degrees and is converted to radians, e.g. 90 becomes about 1.5708;
			// entities that are not both formed and control are held at 0.
			float angle = blade.isFormed() && blade.isControl() ? (float) Math.toRadians(blade.getRotation(animationState.getPartialTick())) : 0F;
			rotor.setRotZ(angle);
		}
	}
}
