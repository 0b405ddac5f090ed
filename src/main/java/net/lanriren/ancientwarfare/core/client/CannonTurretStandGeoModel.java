/*
 * Serves one of two model and animation pairs depending on whether the stand's turret is fixed,
 * with one shared texture set chosen by material level. Each frame, after the normal animation
 * pass, it aims the cannon bones from entity state. Yaw turns the beam only on the rotating
 * variant, while pitch tilts the axle on both.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.resources.ResourceLocation;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.entity.CannonTurretStandEntity;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class CannonTurretStandGeoModel extends GeoModel<CannonTurretStandEntity>
{
  private static final ResourceLocation FIXED_MODEL = AWCoreIds.id("geo/entity/vehicle/cannon_turret_stand_fixed.geo.json");
  private static final ResourceLocation TURRET_MODEL = AWCoreIds.id("geo/entity/vehicle/cannon_turret_stand_turret.geo.json");
  private static final ResourceLocation FIXED_ANIMATION = AWCoreIds.id("animations/entity/vehicle/cannon_turret_stand_fixed.animation.json");
  private static final ResourceLocation TURRET_ANIMATION = AWCoreIds.id("animations/entity/vehicle/cannon_turret_stand_turret.animation.json");
  /**
   * Both variants share this array, and getMaterialLevel must return 0 to 4 or the lookup throws.
   */
  private static final ResourceLocation[] TEXTURES = new ResourceLocation[] {
      AWCoreIds.id("textures/entity/vehicle/cannon_turret_stand/cannon_turret_stand.png"),
      AWCoreIds.id("textures/entity/vehicle/cannon_turret_stand/cannon_turret_stand_iron_band_1.png"),
      AWCoreIds.id("textures/entity/vehicle/cannon_turret_stand/cannon_turret_stand_iron_band_2.png"),
      AWCoreIds.id("textures/entity/vehicle/cannon_turret_stand/cannon_turret_stand_iron.png"),
      AWCoreIds.id("textures/entity/vehicle/cannon_turret_stand/cannon_turret_stand_steel.png")
  };

  @Override
  public ResourceLocation getModelResource(CannonTurretStandEntity animatable)
  {
    // The same hasFixedTurret check picks the animation below, so the model and the animation
    // always come from the same variant.
    return animatable.hasFixedTurret() ? FIXED_MODEL : TURRET_MODEL;
  }

  @Override
  public ResourceLocation getTextureResource(CannonTurretStandEntity animatable)
  {
    return TEXTURES[animatable.getMaterialLevel()];
  }

  @Override
  public ResourceLocation getAnimationResource(CannonTurretStandEntity animatable)
  {
    return animatable.hasFixedTurret() ? FIXED_ANIMATION : TURRET_ANIMATION;
  }

  @Override
  public void handleAnimations(CannonTurretStandEntity animatable, long instanceId, AnimationState<CannonTurretStandEntity> animationState)
  {
    super.handleAnimations(animatable, instanceId, animationState);
    CoreGeoBone rotatingBeam = getAnimationProcessor().getBone("cannonBaseMid");
    // The fixed variant skips yaw, so its beam keeps whatever rotation the animation pass set.
    if (rotatingBeam != null && !animatable.hasFixedTurret())
    {
      // Yaw is measured back from 180 degrees: a yaw of 0 gives 180, and a yaw of 90 gives 90,
      // converted to radians about Y.
      rotatingBeam.setRotY((float)Math.toRadians(180.0F - animatable.getTurretYaw()));
    }
    CoreGeoBone barrel = getAnimationProcessor().getBone("axleRight");
    if (barrel != null)
    {
      // Pitch is negated before conversion, so a positive pitch turns the axle the negative way
      // about X.
      barrel.setRotX((float)Math.toRadians(-animatable.getTurretPitch()));
    }
  }
}
