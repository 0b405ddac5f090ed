// Stand-in for GeckoLib 4: only the parts that this mod calls.
package software.bernie.geckolib.core.object;

public class Color {
  public static final Color WHITE = ofRGBA(255, 255, 255, 255);

  private final int argb;

  public Color(int argb) { this.argb = argb; }

  public static Color ofRGBA(int red, int green, int blue, int alpha) {
    return new Color((alpha & 255) << 24 | (red & 255) << 16 | (green & 255) << 8 | blue & 255);
  }

  public int getColor() { return argb; }
}
