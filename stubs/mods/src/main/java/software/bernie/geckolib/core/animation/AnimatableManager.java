// Stand-in for GeckoLib 4: only the parts that this mod calls.
package software.bernie.geckolib.core.animation;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import software.bernie.geckolib.core.animatable.GeoAnimatable;

public class AnimatableManager<T extends GeoAnimatable> {
  private final Map<String, AnimationController<T>> controllers = new LinkedHashMap<>();

  @SuppressWarnings("unchecked")
  public AnimatableManager(GeoAnimatable animatable) {
    animatable.registerControllers(new ControllerRegistrar(controller -> controllers.put(controller.getName(),
        (AnimationController<T>) controller)));
  }

  public Map<String, AnimationController<T>> getAnimationControllers() { return controllers; }

  public static class ControllerRegistrar {
    private final Consumer<AnimationController<?>> sink;

    ControllerRegistrar(Consumer<AnimationController<?>> sink) { this.sink = sink; }

    public ControllerRegistrar add(AnimationController<?>... controllers) {
      for (AnimationController<?> controller : controllers) sink.accept(controller);
      return this;
    }
  }
}
