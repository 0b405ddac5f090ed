// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level.block;

public class CoralBlock extends Block {
  public CoralBlock(Properties properties) {
    super(properties);
  }
}
