// Stand-in for Fabric Loader / Fabric API: only the parts that this mod calls.
package net.fabricmc.fabric.api.transfer.v1.item;

import net.fabricmc.fabric.api.transfer.v1.storage.SlottedStorage;
import net.fabricmc.fabric.api.transfer.v1.storage.base.SingleSlotStorage;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

// Slot view over a container; sides are not modelled, every slot is exposed.
public final class InventoryStorage implements SlottedStorage<ItemVariant> {
  private final Container container;

  private InventoryStorage(Container container) { this.container = container; }

  public static InventoryStorage of(Container container, Direction side) { return new InventoryStorage(container); }

  @Override
  public int getSlotCount() { return container.m_6643_(); }

  @Override
  public SingleSlotStorage<ItemVariant> getSlot(int slot) { return new Slot(slot); }

  private final class Slot implements SingleSlotStorage<ItemVariant> {
    private final int slot;

    Slot(int slot) { this.slot = slot; }

    private ItemStack stack() { return container.m_8020_(slot); }

    private void set(ItemStack stack, Transaction transaction) {
      ItemStack before = stack().m_41777_();
      transaction.addRollback(() -> container.m_6836_(slot, before));
      container.m_6836_(slot, stack);
      // Marks the container changed as soon as each change is made, including one that is later
      // rolled back; Fabric API marks it only once the outer transaction commits.
      container.m_6596_();
    }

    @Override
    public long insert(ItemVariant resource, long maxAmount, Transaction transaction) {
      ItemStack stack = stack();
      if (resource.isBlank() || maxAmount <= 0 || !stack.m_41619_() && !resource.matches(stack)
          || !container.m_7013_(slot, resource.toStack(1))) return 0;
      int limit = Math.min(container.m_6893_(), resource.toStack(1).m_41741_());
      int count = stack.m_41619_() ? 0 : stack.m_41613_();
      int added = (int) Math.min(maxAmount, Math.max(0, limit - count));
      if (added > 0) set(resource.toStack(count + added), transaction);
      return added;
    }

    @Override
    public long extract(ItemVariant resource, long maxAmount, Transaction transaction) {
      ItemStack stack = stack();
      if (stack.m_41619_() || maxAmount <= 0 || !resource.matches(stack)) return 0;
      int taken = (int) Math.min(maxAmount, stack.m_41613_());
      set(taken == stack.m_41613_() ? ItemStack.f_41583_ : stack.m_255036_(stack.m_41613_() - taken), transaction);
      return taken;
    }

    @Override
    public boolean isResourceBlank() { return stack().m_41619_(); }

    @Override
    public ItemVariant getResource() { return ItemVariant.of(stack()); }

    @Override
    public long getAmount() { return stack().m_41619_() ? 0 : stack().m_41613_(); }

    @Override
    public long getCapacity() {
      return stack().m_41619_() ? container.m_6893_() : Math.min(container.m_6893_(), stack().m_41741_());
    }
  }
}
