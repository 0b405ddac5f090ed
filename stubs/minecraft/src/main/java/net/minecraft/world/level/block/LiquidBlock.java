// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

/** A still source block of its fluid. */
public class LiquidBlock extends Block {
  private final Fluid fluid;

  public LiquidBlock(Fluid fluid, Properties properties) {
    super(properties);
    this.fluid = fluid;
  }

  public FluidState m_5888_(BlockState state) {
    return fluid.m_76145_();
  }
}
