// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

// The player's own menu: one slot per inventory slot (no crafting grid in the stand-in).
public class InventoryMenu extends AbstractContainerMenu {
  public static final ResourceLocation f_39692_ = new ResourceLocation("textures/atlas/blocks.png");

  public InventoryMenu(Inventory inventory) {
    super(null, 0);
    for (int i = 0; i < inventory.m_6643_(); i++) m_38897_(new Slot(inventory, i, 0, 0));
  }

  @Override
  public ItemStack m_7648_(Player player, int index) {
    return ItemStack.f_41583_;
  }

  @Override
  public boolean m_6875_(Player player) {
    return true;
  }
}
