// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level.block;

public class BaseCoralPlantTypeBlock extends Block {
  public BaseCoralPlantTypeBlock(Properties properties) {
    super(properties);
  }
}
