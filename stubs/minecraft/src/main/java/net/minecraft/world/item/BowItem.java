// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.item;

public class BowItem extends Item {
  public BowItem(Item.Properties properties) {
    super(properties);
  }

  public int m_8105_(ItemStack stack) {
    return 72000;
  }
}
