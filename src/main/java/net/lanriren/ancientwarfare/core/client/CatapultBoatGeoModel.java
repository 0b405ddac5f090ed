/*
 * Supplies the catapult boat's single model and animation and a texture chosen by material level.
 * After the normal animation pass each frame, it hands the frame's partial tick to inherited
 * helpers for wheel rotation and the catapult animation.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.resources.ResourceLocation;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.entity.CatapultBoatEntity;

import software.bernie.geckolib.core.animation.AnimationState;

public class CatapultBoatGeoModel extends LegacySiegeGeoModel<CatapultBoatEntity>
{
  private static final ResourceLocation MODEL = AWCoreIds.id("geo/entity/vehicle/catapult_boat.geo.json");
  private static final ResourceLocation ANIMATION = AWCoreIds.id("animations/entity/vehicle/catapult_boat.animation.json");
  /**
   * Built once when the class loads; getMaterialLevel must be 0 to 4 to index it.
   */
  private static final ResourceLocation[] TEXTURES = textures("catapult_boat");

  @Override
  public ResourceLocation getModelResource(CatapultBoatEntity animatable)
  {
    return MODEL;
  }

  @Override
  public ResourceLocation getTextureResource(CatapultBoatEntity animatable)
  {
    return TEXTURES[animatable.getMaterialLevel()];
  }

  @Override
  public ResourceLocation getAnimationResource(CatapultBoatEntity animatable)
  {
    return ANIMATION;
  }

  @Override
  public void handleAnimations(CatapultBoatEntity animatable, long instanceId, AnimationState<CatapultBoatEntity> state)
  {
    super.handleAnimations(animatable, instanceId, state);
    // Both helpers come from LegacySiegeGeoModel and run after super.handleAnimations, wheels
    // first and then the catapult, each with the same partial tick.
    applyWheelRotation(animatable, state.getPartialTick());
    applyCatapultAnimation(animatable, state.getPartialTick());
  }

  // One texture per material level: wood, iron band 1, iron band 2, iron, steel
  private static ResourceLocation[] textures(String name)
  {
    // For "catapult_boat" the base is textures/entity/vehicle/catapult_boat/catapult_boat, so
    // index 3 resolves to that base plus _iron.png.
    String base = "textures/entity/vehicle/" + name + "/" + name;
    return new ResourceLocation[] {
        AWCoreIds.id(base + ".png"), AWCoreIds.id(base + "_iron_band_1.png"),
        AWCoreIds.id(base + "_iron_band_2.png"), AWCoreIds.id(base + "_iron.png"),
        AWCoreIds.id(base + "_steel.png")
    };
  }
}
