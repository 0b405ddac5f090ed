// Stand-in for GeckoLib 4: only the parts that this mod calls.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;

// A named bone with its rotation (radians) and visibility.
public class GeoBone implements CoreGeoBone {
  private final String name;
  private final List<GeoBone> children = new ArrayList<>();

  public GeoBone(GeoBone parent, String name) {
    this.name = name;
  }

  @Override public String getName() { return name; }

  public List<GeoBone> getChildBones() { return children; }

  @Override public void setRotX(float value) {}

  @Override public void setRotY(float value) {}

  @Override public void setRotZ(float value) {}

  @Override public void setHidden(boolean hidden) {}
}
