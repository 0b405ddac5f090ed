// Stand-in for GeckoLib 4: only the parts that this mod calls.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;

// A named bone with its rotation (radians) and visibility.
public class GeoBone implements CoreGeoBone {
  private final String name;
  private final GeoBone parent;
  private final List<GeoBone> children = new ArrayList<>();
  private float rotX, rotY, rotZ;
  private boolean hidden;

  public GeoBone(GeoBone parent, String name) {
    this.parent = parent;
    this.name = name;
  }

  @Override public String getName() { return name; }

  public List<GeoBone> getChildBones() { return children; }

  @Override public void setRotX(float value) { rotX = value; }

  @Override public void setRotY(float value) { rotY = value; }

  @Override public void setRotZ(float value) { rotZ = value; }

  @Override public void setHidden(boolean hidden) { this.hidden = hidden; }
}
