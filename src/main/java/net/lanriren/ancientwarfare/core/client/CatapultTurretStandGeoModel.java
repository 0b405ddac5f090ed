/*
 * Picks the stationary catapult's fixed or turret model, animation and texture set from
 * hasFixedTurret, with the material level choosing the texture within the set. After the normal
 * animation pass each frame, it applies the inherited turret rotation and then the catapult
 * animation. Unlike the mobile catapult, it has no wheel step.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.resources.ResourceLocation;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.entity.CatapultTurretStandEntity;

import software.bernie.geckolib.core.animation.AnimationState;

public class CatapultTurretStandGeoModel extends LegacySiegeGeoModel<CatapultTurretStandEntity>
{
  private static final ResourceLocation FIXED_MODEL = AWCoreIds.id("geo/entity/vehicle/catapult_stand_fixed.geo.json");
  private static final ResourceLocation TURRET_MODEL = AWCoreIds.id("geo/entity/vehicle/catapult_stand_turret.geo.json");
  private static final ResourceLocation FIXED_ANIMATION = AWCoreIds.id("animations/entity/vehicle/catapult_stand_fixed.animation.json");
  private static final ResourceLocation TURRET_ANIMATION = AWCoreIds.id("animations/entity/vehicle/catapult_stand_turret.animation.json");
  private static final ResourceLocation[] FIXED_TEXTURES = textures("catapult_stand_fixed");
  /**
   * The paths follow each variant's own folder name, for example
   * textures/entity/vehicle/catapult_stand_fixed/catapult_stand_fixed_iron_band_1.png at level 1.
   */
  private static final ResourceLocation[] TURRET_TEXTURES = textures("catapult_stand_turret");

  @Override
  public ResourceLocation getModelResource(CatapultTurretStandEntity animatable)
  {
    return animatable.hasFixedTurret() ? FIXED_MODEL : TURRET_MODEL;
  }

  @Override
  public ResourceLocation getTextureResource(CatapultTurretStandEntity animatable)
  {
    // Both arrays are five long, so a material level outside 0 to 4 throws
    // ArrayIndexOutOfBoundsException.
    return (animatable.hasFixedTurret() ? FIXED_TEXTURES : TURRET_TEXTURES)[animatable.getMaterialLevel()];
  }

  @Override
  public ResourceLocation getAnimationResource(CatapultTurretStandEntity animatable)
  {
    return animatable.hasFixedTurret() ? FIXED_ANIMATION : TURRET_ANIMATION;
  }

  @Override
  public void handleAnimations(CatapultTurretStandEntity animatable, long instanceId, AnimationState<CatapultTurretStandEntity> state)
  {
    super.handleAnimations(animatable, instanceId, state);
    // Turret rotation is applied before the catapult animation, and only the catapult step
    // receives the partial tick.
    applyTurretRotation(animatable);
    applyCatapultAnimation(animatable, state.getPartialTick());
  }

  // One texture per material level: wood, iron band 1, iron band 2, iron, steel
  private static ResourceLocation[] textures(String name)
  {
    String base = "textures/entity/vehicle/" + name + "/" + name;
    // Each array starts with the plain base name at level 0 and ends with the _steel suffix at
    // level 4.
    return new ResourceLocation[] {
        AWCoreIds.id(base + ".png"), AWCoreIds.id(base + "_iron_band_1.png"),
        AWCoreIds.id(base + "_iron_band_2.png"), AWCoreIds.id(base + "_iron.png"),
        AWCoreIds.id(base + "_steel.png")
    };
  }
}
