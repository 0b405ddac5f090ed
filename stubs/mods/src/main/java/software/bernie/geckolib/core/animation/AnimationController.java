// Stand-in for GeckoLib 4: only the parts that this mod calls.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

// Nothing is animated: the controller only keeps which animation its handler chose last.
public class AnimationController<T extends GeoAnimatable> {
  @FunctionalInterface
  public interface AnimationStateHandler<A extends GeoAnimatable> {
    PlayState handle(AnimationState<A> state);
  }

  private final T animatable;
  private final String name;
  private final AnimationStateHandler<T> handler;

  public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> handler) {
    this.animatable = animatable;
    this.name = name;
    this.handler = handler;
  }

  public String getName() { return name; }

  public void setAnimation(RawAnimation animation) {}

  public void forceAnimationReset() {}

  // Asks the handler once.
  public PlayState process(float partialTick) {
    PlayState result = handler.handle(new AnimationState<>(animatable, partialTick, this));
    return result;
  }
}
