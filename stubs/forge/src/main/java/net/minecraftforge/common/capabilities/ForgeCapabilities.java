// Stand-in for Minecraft Forge 1.20.1: only the parts that this mod calls.
package net.minecraftforge.common.capabilities;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;

public class ForgeCapabilities {
  // Any container block entity (chest, barrel...) offers its slots as an item handler.
  public static final Capability<IItemHandler> ITEM_HANDLER =
      new Capability<>((holder, side) -> holder instanceof Container container ? new ContainerHandler(container) : null);

  /**
   * Every side gets every slot of the holder alone here, while Forge limits a sided container such
   * as a furnace to each side's slots and gives a double chest both halves.
   */
  private record ContainerHandler(Container container) implements IItemHandler {
    public int getSlots() { return container.m_6643_(); }

    public ItemStack getStackInSlot(int slot) { return container.m_8020_(slot); }

    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
      ItemStack held = container.m_8020_(slot);
      if (stack.m_41619_() || !container.m_7013_(slot, stack) || !held.m_41619_() && !ItemStack.m_150942_(held, stack)) return stack;
      int room = Math.min(getSlotLimit(slot), stack.m_41741_()) - held.m_41613_();
      int moved = Math.max(0, Math.min(room, stack.m_41613_()));
      if (moved == 0) return stack;
      if (!simulate) {
        ItemStack put = stack.m_41777_();
        put.m_41764_(held.m_41613_() + moved);
        container.m_6836_(slot, put);
        container.m_6596_();
      }
      ItemStack rest = stack.m_41777_();
      rest.m_41764_(stack.m_41613_() - moved);
      return rest;
    }

    public ItemStack extractItem(int slot, int amount, boolean simulate) {
      ItemStack held = container.m_8020_(slot);
      if (held.m_41619_() || amount <= 0) return ItemStack.f_41583_;
      if (!simulate) {
        ItemStack taken = container.m_7407_(slot, amount);
        container.m_6596_();
        return taken;
      }
      ItemStack taken = held.m_41777_();
      taken.m_41764_(Math.min(amount, held.m_41613_()));
      return taken;
    }

    public int getSlotLimit(int slot) { return container.m_6893_(); }

    public boolean isItemValid(int slot, ItemStack stack) { return container.m_7013_(slot, stack); }
  }
}
