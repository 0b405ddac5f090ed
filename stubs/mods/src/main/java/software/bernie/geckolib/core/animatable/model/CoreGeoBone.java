// Stand-in for GeckoLib 4: only the parts that this mod calls.
package software.bernie.geckolib.core.animatable.model;

public interface CoreGeoBone {
  String getName();

  void setRotX(float value);

  void setRotY(float value);

  void setRotZ(float value);

  void setHidden(boolean hidden);
}
