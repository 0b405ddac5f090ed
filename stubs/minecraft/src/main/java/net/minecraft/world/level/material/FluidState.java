// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;

/** Only still source fluids exist in the stand-in. */
public class FluidState {
  private final Fluid type;

  FluidState(Fluid type) {
    this.type = type;
  }

  public boolean m_76178_() {
    return type == Fluids.f_76191_;
  }

  public boolean m_76170_() {
    return !m_76178_();
  }

  public boolean m_192917_(Fluid fluid) {
    return type == fluid;
  }

  public boolean m_205070_(TagKey<Fluid> tag) {
    // fluid tags are named after their fluid
    String name = tag.f_203868_().m_135815_();
    return name.equals("water") ? type == Fluids.f_76193_ : name.equals("lava") && type == Fluids.f_76195_;
  }

  public float m_76155_(BlockGetter level, BlockPos pos) {
    return m_76178_() ? 0 : 8 / 9F;
  }
}
