// Stand-in for GeckoLib 4: only the parts that this mod calls.
package software.bernie.geckolib.core.animation;

import java.util.HashMap;
import java.util.Map;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;

// Keeps the bones of the model in use by name.
public class AnimationProcessor<T> {
  private final Map<String, CoreGeoBone> bones = new HashMap<>();

  public void registerGeoBone(CoreGeoBone bone) { bones.put(bone.getName(), bone); }

  public CoreGeoBone getBone(String name) { return bones.get(name); }
}
