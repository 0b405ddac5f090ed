// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level.material;

public class Fluid {
  private final FluidState state = new FluidState(this);

  public FluidState m_76145_() {
    return state;
  }
}
