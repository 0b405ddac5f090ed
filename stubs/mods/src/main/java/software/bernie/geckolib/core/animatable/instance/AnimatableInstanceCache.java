// Stand-in for GeckoLib 4: only the parts that this mod calls.
package software.bernie.geckolib.core.animatable.instance;

import java.util.HashMap;
import java.util.Map;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimatableManager;

// One manager per instance id, built from the animatable's controllers on first use.
public class AnimatableInstanceCache {
  private final GeoAnimatable animatable;
  private final Map<Long, AnimatableManager<?>> managers = new HashMap<>();

  public AnimatableInstanceCache(GeoAnimatable animatable) { this.animatable = animatable; }

  @SuppressWarnings("unchecked")
  public <T extends GeoAnimatable> AnimatableManager<T> getManagerForId(long uniqueId) {
    return (AnimatableManager<T>) managers.computeIfAbsent(uniqueId, id -> new AnimatableManager<>(animatable));
  }
}
