/*
 * Chooses between fixed and turret variants of the mobile catapult by hasFixedTurret. That one
 * check picks the model, the animation and the texture set, so all three stay on the same variant.
 * Each frame, after the normal animation pass, inherited helpers turn the wheels, rotate the
 * turret and run the catapult animation, in that order.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.resources.ResourceLocation;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.entity.CatapultMobileEntity;

import software.bernie.geckolib.core.animation.AnimationState;

public class CatapultMobileGeoModel extends LegacySiegeGeoModel<CatapultMobileEntity>
{
  private static final ResourceLocation FIXED_MODEL = AWCoreIds.id("geo/entity/vehicle/catapult_mobile_fixed.geo.json");
  private static final ResourceLocation TURRET_MODEL = AWCoreIds.id("geo/entity/vehicle/catapult_mobile_turret.geo.json");
  private static final ResourceLocation FIXED_ANIMATION = AWCoreIds.id("animations/entity/vehicle/catapult_mobile_fixed.animation.json");
  private static final ResourceLocation TURRET_ANIMATION = AWCoreIds.id("animations/entity/vehicle/catapult_mobile_turret.animation.json");
  private static final ResourceLocation[] FIXED_TEXTURES = textures("catapult_mobile_fixed");
  /**
   * Each array holds five entries for material levels 0 to 4, so getMaterialLevel must stay in
   * that range for either variant.
   */
  private static final ResourceLocation[] TURRET_TEXTURES = textures("catapult_mobile_turret");

  @Override
  public ResourceLocation getModelResource(CatapultMobileEntity animatable)
  {
    return animatable.hasFixedTurret() ? FIXED_MODEL : TURRET_MODEL;
  }

  @Override
  public ResourceLocation getTextureResource(CatapultMobileEntity animatable)
  {
    // The variant is chosen first and the level then indexes into it; a turret catapult at level 4
    // gets catapult_mobile_turret_steel.png.
    return (animatable.hasFixedTurret() ? FIXED_TEXTURES : TURRET_TEXTURES)[animatable.getMaterialLevel()];
  }

  @Override
  public ResourceLocation getAnimationResource(CatapultMobileEntity animatable)
  {
    return animatable.hasFixedTurret() ? FIXED_ANIMATION : TURRET_ANIMATION;
  }

  @Override
  public void handleAnimations(CatapultMobileEntity animatable, long instanceId, AnimationState<CatapultMobileEntity> state)
  {
    super.handleAnimations(animatable, instanceId, state);
    applyWheelRotation(animatable, state.getPartialTick());
    // Called for both variants; applyTurretRotation takes no partial tick, unlike the wheel and
    // catapult helpers.
    applyTurretRotation(animatable);
    applyCatapultAnimation(animatable, state.getPartialTick());
  }

  // One texture per material level: wood, iron band 1, iron band 2, iron, steel
  private static ResourceLocation[] textures(String name)
  {
    String base = "textures/entity/vehicle/" + name + "/" + name;
    return new ResourceLocation[] {
        AWCoreIds.id(base + ".png"), AWCoreIds.id(base + "_iron_band_1.png"),
        AWCoreIds.id(base + "_iron_band_2.png"), AWCoreIds.id(base + "_iron.png"),
        AWCoreIds.id(base + "_steel.png")
    };
  }
}
