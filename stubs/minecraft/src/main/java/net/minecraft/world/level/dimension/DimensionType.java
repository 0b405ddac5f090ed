// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level.dimension;

public record DimensionType(int f_63865_) {
  public static final DimensionType DEFAULT = new DimensionType(384);
}
