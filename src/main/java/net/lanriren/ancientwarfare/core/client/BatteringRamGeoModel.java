/*
 * Supplies the battering ram's model, legacy animation and a material-level texture. After the
 * normal animation pass each frame, it writes bone rotations straight from entity state. All four
 * wheels take one interpolated angle, and the log and its ropes swing while the attack countdown
 * runs.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.entity.BatteringRamEntity;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class BatteringRamGeoModel extends GeoModel<BatteringRamEntity>
{
  private static final ResourceLocation MODEL = AWCoreIds.id("geo/entity/vehicle/battering_ram.geo.json");
  private static final ResourceLocation ANIMATION = AWCoreIds.id("animations/entity/vehicle/battering_ram_legacy.animation.json");
  /**
   * The material level must be 0 to 4, or the lookup throws ArrayIndexOutOfBoundsException.
   */
  private static final ResourceLocation[] TEXTURES = new ResourceLocation[] {
      AWCoreIds.id("textures/entity/vehicle/battering_ram/battering_ram.png"),
      AWCoreIds.id("textures/entity/vehicle/battering_ram/battering_ram_iron_band_1.png"),
      AWCoreIds.id("textures/entity/vehicle/battering_ram/battering_ram_iron_band_2.png"),
      AWCoreIds.id("textures/entity/vehicle/battering_ram/battering_ram_iron.png"),
      AWCoreIds.id("textures/entity/vehicle/battering_ram/battering_ram_steel.png")
  };

  @Override
  public ResourceLocation getModelResource(BatteringRamEntity animatable)
  {
    return MODEL;
  }

  @Override
  public ResourceLocation getTextureResource(BatteringRamEntity animatable)
  {
    return TEXTURES[animatable.getMaterialLevel()];
  }

  @Override
  public ResourceLocation getAnimationResource(BatteringRamEntity animatable)
  {
    return ANIMATION;
  }

  @Override
  public void handleAnimations(BatteringRamEntity animatable, long instanceId, AnimationState<BatteringRamEntity> state)
  {
    super.handleAnimations(animatable, instanceId, state);
    // Blends the previous and current wheel angles by the partial tick, so the spin stays smooth
    // between game ticks; the values are in degrees and setRotX converts them.
    float wheel = Mth.m_14179_(state.getPartialTick(), animatable.wheelRotationPrev, animatable.wheelRotation);
    setRotX("FRWheelPivot", wheel);
    setRotX("FLWheelPivot", wheel);
    setRotX("RRWheelPivot", wheel);
    setRotX("RLWheelPivot", wheel);
    float log = 0.0F;
    int ticks = animatable.getAttackAnimationTicks();
    if (ticks > 0)
    {
      // 16-tick swing: back to 30, forward to -30, then return to rest
      float elapsed = 16.0F - ticks + state.getPartialTick();
      float progress = Mth.m_14036_(elapsed / 16.0F, 0.0F, 1.0F);
      if (progress < 0.34F)
      {
        log = Mth.m_14179_(progress / 0.34F, 0.0F, 30.0F);
      }
      else if (progress < 0.68F)
      {
        log = Mth.m_14179_((progress - 0.34F) / 0.34F, 30.0F, -30.0F);
      }
      else
      {
        log = Mth.m_14179_((progress - 0.68F) / 0.32F, -30.0F, 0.0F);
      }
    }
    // The log takes the negated angle and the ropes take the plain one; with no countdown all of
    // them get 0, which returns them to rest each frame.
    setRotX("ramLog", -log);
    setRotX("ramRopeFL", log);
    setRotX("ramRopeFR", log);
    setRotX("ramRopeRR", log);
    setRotX("ramRopeRL", log);
  }

  private void setRotX(String name, float degrees)
  {
    CoreGeoBone bone = getAnimationProcessor().getBone(name);
    if (bone != null)
    {
      // 0.017453292 is pi over 180; a bone that the loaded model lacks is skipped without error.
      bone.setRotX(degrees * 0.017453292F);
    }
  }
}
