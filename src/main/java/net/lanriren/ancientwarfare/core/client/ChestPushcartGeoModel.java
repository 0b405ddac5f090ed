/*
 * Supplies the chest pushcart's model, legacy animation and a material-level texture. After the
 * normal animation pass each frame, it sets the wheel and hitch bones straight from entity state.
 * All four wheels share one interpolated angle, and the three hitch bones share one tilt chosen
 * from the cart's horizontal speed.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.entity.ChestPushcartEntity;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class ChestPushcartGeoModel extends GeoModel<ChestPushcartEntity>
{
  private static final ResourceLocation MODEL = AWCoreIds.id("geo/entity/vehicle/chest_pushcart.geo.json");
  private static final ResourceLocation ANIMATION = AWCoreIds.id("animations/entity/vehicle/chest_pushcart_legacy.animation.json");
  /**
   * The last two entries use the _iron_body and _steel_body names; levels 0 to 4 map in order, and
   * any other level throws.
   */
  private static final ResourceLocation[] TEXTURES = new ResourceLocation[] {
      AWCoreIds.id("textures/entity/vehicle/chest_pushcart/chest_pushcart.png"),
      AWCoreIds.id("textures/entity/vehicle/chest_pushcart/chest_pushcart_iron_band_1.png"),
      AWCoreIds.id("textures/entity/vehicle/chest_pushcart/chest_pushcart_iron_band_2.png"),
      AWCoreIds.id("textures/entity/vehicle/chest_pushcart/chest_pushcart_iron_body.png"),
      AWCoreIds.id("textures/entity/vehicle/chest_pushcart/chest_pushcart_steel_body.png")
  };

  @Override
  public ResourceLocation getModelResource(ChestPushcartEntity animatable)
  {
    return MODEL;
  }

  @Override
  public ResourceLocation getTextureResource(ChestPushcartEntity animatable)
  {
    return TEXTURES[animatable.getMaterialLevel()];
  }

  @Override
  public ResourceLocation getAnimationResource(ChestPushcartEntity animatable)
  {
    return ANIMATION;
  }

  @Override
  public void handleAnimations(ChestPushcartEntity animatable, long instanceId, AnimationState<ChestPushcartEntity> state)
  {
    super.handleAnimations(animatable, instanceId, state);
    // Blends the previous and current wheel angles by the partial tick; the value is in degrees
    // and setRotX converts it.
    float wheel = Mth.m_14179_(state.getPartialTick(), animatable.wheelRotationPrev, animatable.wheelRotation);
    setRotX("FRWheelPivot", wheel);
    setRotX("FLWheelPivot", wheel);
    setRotX("RRWheelPivot", wheel);
    setRotX("RLWheelPivot", wheel);
    // Hitch tilts by -25 degrees while the cart moves horizontally, rests at 0 otherwise
    float hitch = animatable.m_20184_().m_165925_() > 0.0004 ? 0.0F : 25.0F;
    // Squared horizontal speed is compared with 0.0004, which is 0.02 blocks per tick; a moving
    // cart gives hitch 0 and delta -25, and a still cart gives hitch 25 and delta 0.
    float delta = hitch - 25.0F;
    setRotX("cartHitchLeft", delta);
    setRotX("cartHitchRight", delta);
    setRotX("cartHitchFront", delta);
  }

  private void setRotX(String name, float degrees)
  {
    CoreGeoBone bone = getAnimationProcessor().getBone(name);
    if (bone != null)
    {
      // 0.017453292 is pi over 180; a bone absent from the model is ignored.
      bone.setRotX(degrees * 0.017453292F);
    }
  }
}
