// Stand-in for GeckoLib 4: only the parts that this mod calls.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

public class AnimationState<T extends GeoAnimatable> {
  private final float partialTick;
  private final AnimationController<T> controller;

  /**
   * The controller is set here, while GeckoLib attaches it later; no limb swing or movement data
   * is kept.
   */
  public AnimationState(T animatable, float partialTick, AnimationController<T> controller) {
    this.partialTick = partialTick;
    this.controller = controller;
  }

  public float getPartialTick() { return partialTick; }

  public AnimationController<T> getController() { return controller; }

  public void setAnimation(RawAnimation animation) { controller.setAnimation(animation); }

  public PlayState setAndContinue(RawAnimation animation) {
    setAnimation(animation);
    return PlayState.CONTINUE;
  }
}
