/*
 * Supplies the mobile cannon's single model and animation plus a texture picked by material level.
 * After the normal animation pass each frame, it tilts the axle bone to match the entity's turret
 * pitch.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.resources.ResourceLocation;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.entity.CannonMobileEntity;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class CannonMobileGeoModel extends GeoModel<CannonMobileEntity>
{
  private static final ResourceLocation MODEL = AWCoreIds.id("geo/entity/vehicle/cannon_mobile.geo.json");
  private static final ResourceLocation ANIMATION = AWCoreIds.id("animations/entity/vehicle/cannon_mobile.animation.json");
  /**
   * Indexes 0 to 4 follow getMaterialLevel; a level outside that range throws
   * ArrayIndexOutOfBoundsException.
   */
  private static final ResourceLocation[] TEXTURES = new ResourceLocation[] {
      AWCoreIds.id("textures/entity/vehicle/cannon_mobile/cannon_mobile.png"),
      AWCoreIds.id("textures/entity/vehicle/cannon_mobile/cannon_mobile_iron_band_1.png"),
      AWCoreIds.id("textures/entity/vehicle/cannon_mobile/cannon_mobile_iron_band_2.png"),
      AWCoreIds.id("textures/entity/vehicle/cannon_mobile/cannon_mobile_iron.png"),
      AWCoreIds.id("textures/entity/vehicle/cannon_mobile/cannon_mobile_steel.png")
  };

  @Override
  public ResourceLocation getModelResource(CannonMobileEntity animatable)
  {
    return MODEL;
  }

  @Override
  public ResourceLocation getTextureResource(CannonMobileEntity animatable)
  {
    return TEXTURES[animatable.getMaterialLevel()];
  }

  @Override
  public ResourceLocation getAnimationResource(CannonMobileEntity animatable)
  {
    return ANIMATION;
  }

  @Override
  public void handleAnimations(CannonMobileEntity animatable, long instanceId, AnimationState<CannonMobileEntity> animationState)
  {
    super.handleAnimations(animatable, instanceId, animationState);
    // Runs after super.handleAnimations, so the pitch set here replaces whatever X rotation the
    // animation pass gave this bone for the frame.
    CoreGeoBone cannonAxle = getAnimationProcessor().getBone("axleRight");
    if (cannonAxle != null)
    {
      // Pitch is in degrees and is negated before conversion, so a pitch of 10 becomes about
      // -0.175 radians about X; a missing bone is skipped.
      cannonAxle.setRotX((float)Math.toRadians(-animatable.getTurretPitch()));
    }
  }
}
