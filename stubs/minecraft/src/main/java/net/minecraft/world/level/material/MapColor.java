// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level.material;

public class MapColor {
  public static final MapColor f_283757_ = new MapColor();
  public static final MapColor f_283774_ = new MapColor();
  public static final MapColor f_283808_ = new MapColor();
  public static final MapColor f_283825_ = new MapColor();
  public static final MapColor f_283906_ = new MapColor();
  public static final MapColor f_283947_ = new MapColor();
}
