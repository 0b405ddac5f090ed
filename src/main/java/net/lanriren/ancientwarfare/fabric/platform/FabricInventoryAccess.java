/*
 * Gets an item-handler view of a block entity for one side and adapts two kinds of backing
 * inventory to the ItemHandlerAccess slot interface. StorageAdapter turns each insert and extract
 * into a Fabric outer transaction, committed only when not simulating. ContainerAdapter works on a
 * vanilla container's stacks directly, through a slot map and per-face checks. Both adapters treat
 * slot indexes outside their range as empty and refuse operations on them.
 */
package net.lanriren.ancientwarfare.fabric.platform;

import java.util.Arrays;

import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.SlottedStorage;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.base.SingleSlotStorage;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.minecraft.world.Container;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.lanriren.ancientwarfare.core.common.inventory.ItemHandlerAccess;
import net.lanriren.ancientwarfare.core.common.inventory.PlatformItemHandlerProvider;
import net.lanriren.ancientwarfare.core.common.platform.PlatformInventoryAccess;

/**
 * Tries the entity's own handler first, then its Container slots, then the Fabric sided item
 * storage lookup.
 */
public final class FabricInventoryAccess implements PlatformInventoryAccess {
    @Override
    public ItemHandlerAccess find(BlockEntity blockEntity, Direction side) {
        // A provider that returns null for this side falls through to the later checks instead of
        // ending the search.
        if (blockEntity instanceof PlatformItemHandlerProvider provider) {
            ItemHandlerAccess handler = provider.getItemHandler(side);
            if (handler != null) return handler;
        }
        // Any Container is wrapped here, so the Fabric lookup below is reached only for entities
        // that are not Containers.
        if (blockEntity instanceof Container container) {
            return new ContainerAdapter(container, side);
        }
        // Without an m_58904_ value there is nothing to run the lookup in, so null is returned.
        if (blockEntity.m_58904_() == null) return null;
        Storage<ItemVariant> storage = ItemStorage.SIDED.find(blockEntity.m_58904_(), blockEntity.m_58899_(), blockEntity.m_58900_(), blockEntity, side);
        // No storage, or a storage that is not slotted, yields null, because the adapter needs
        // indexed slots.
        return storage instanceof SlottedStorage<ItemVariant> slotted ? new StorageAdapter(slotted) : null;
    }

    private record StorageAdapter(SlottedStorage<ItemVariant> storage) implements ItemHandlerAccess {
        @Override public int getSlots() { return storage.getSlotCount(); }

        @Override
        public ItemStack getStackInSlot(int slot) {
            if (!valid(slot)) return ItemStack.f_41583_;
            SingleSlotStorage<ItemVariant> view = storage.getSlot(slot);
            // A blank resource or a non-positive amount reads as the m_41583_ stack.
            if (view.isResourceBlank() || view.getAmount() <= 0) return ItemStack.f_41583_;
            // Amounts beyond int range are clamped to Integer.MAX_VALUE when the stack is built.
            return view.getResource().toStack(clamp(view.getAmount()));
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            if (!valid(slot) || stack.m_41619_()) return stack;
            long accepted;
            // The try-with-resources closes the transaction. Closing without a commit rolls it
            // back, so a simulated insert reports the accepted amount while leaving the storage
            // unchanged.
            try (Transaction transaction = Transaction.openOuter()) {
                accepted = storage.getSlot(slot).insert(ItemVariant.of(stack), stack.m_41613_(), transaction);
                if (!simulate) transaction.commit();
            }
            ItemStack remainder = stack.m_41777_();
            // The accepted count, clamped to int range, is applied to the remainder through
            // m_41774_. For example, if 40 of 64 fit, the returned stack reflects the 24 left
            // over.
            remainder.m_41774_(clamp(accepted));
            return remainder;
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            if (!valid(slot) || amount <= 0) return ItemStack.f_41583_;
            SingleSlotStorage<ItemVariant> view = storage.getSlot(slot);
            if (view.isResourceBlank()) return ItemStack.f_41583_;
            ItemVariant variant = view.getResource();
            long extracted;
            try (Transaction transaction = Transaction.openOuter()) {
                // Only the variant currently in the slot is extracted, up to amount. Simulation
                // rolls back the same way as insert.
                extracted = view.extract(variant, amount, transaction);
                if (!simulate) transaction.commit();
            }
            return extracted <= 0 ? ItemStack.f_41583_ : variant.toStack(clamp(extracted));
        }

        @Override
        public int getSlotLimit(int slot) {
            // The slot's long capacity is clamped into int range.
            return valid(slot) ? clamp(storage.getSlot(slot).getCapacity()) : 0;
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            if (!valid(slot) || stack.m_41619_()) return false;
            // Simulated insert of a single item; the transaction is rolled back on close
            try (Transaction transaction = Transaction.openOuter()) {
                return storage.getSlot(slot).insert(ItemVariant.of(stack), 1, transaction) > 0;
            }
        }

        private boolean valid(int slot) { return slot >= 0 && slot < storage.getSlotCount(); }
        /**
         * Negative values map to 0 and anything above int range maps to Integer.MAX_VALUE, so
         * 5000000000 becomes 2147483647.
         */
        private static int clamp(long value) { return (int) Math.min(Integer.MAX_VALUE, Math.max(0, value)); }
    }

    /**
     * Wraps a Container. Handler slot i maps to container slot slots[i], and the mapping is fixed
     * at construction.
     */
    private static final class ContainerAdapter implements ItemHandlerAccess {
        private final Container container;
        private final Direction side;
        private final int[] slots;

        private ContainerAdapter(Container container, Direction side) {
            this.container = container;
            this.side = side;
            // With a side and a WorldlyContainer, only the array it returns for that side is exposed,
            // copied here. Without a side, every slot from 0 to size-1 is exposed.
            if (side != null && container instanceof WorldlyContainer worldly) {
                slots = Arrays.copyOf(worldly.getSlotsForFace(side), worldly.getSlotsForFace(side).length);
            } else {
                slots = new int[container.m_6643_()];
                for (int i = 0; i < slots.length; i++) slots[i] = i;
            }
        }

        @Override public int getSlots() { return slots.length; }
        /**
         * Handler index slot is translated through slots before it reaches the container.
         */
        @Override public ItemStack getStackInSlot(int slot) { return valid(slot) ? container.m_8020_(slots[slot]) : ItemStack.f_41583_; }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            // isItemValid runs before the stack comparison, so a face that refuses the item
            // rejects the whole stack.
            if (!valid(slot) || stack.m_41619_() || !isItemValid(slot, stack)) return stack;
            int actualSlot = slots[slot];
            ItemStack existing = container.m_8020_(actualSlot);
            // An occupied slot takes only a stack that passes the m_150942_ comparison with
            // what is already there.
            if (!existing.m_41619_() && !ItemStack.m_150942_(existing, stack)) return stack;
            // The room is the smaller of the container's m_6893_ limit and the stack's m_41741_,
            // minus what the slot already holds. Example: with a limit of 64, 50 already held and
            // 20 offered, 14 are accepted and a remainder of 6 is returned.
            int limit = Math.min(getSlotLimit(slot), stack.m_41741_());
            int accepted = Math.min(stack.m_41613_(), Math.max(0, limit - existing.m_41613_()));
            if (accepted <= 0) return stack;
            // A simulated insert computes the same accepted count but leaves the container as it
            // is.
            if (!simulate) {
                // An empty slot receives a new stack from m_255036_ with the accepted count. An
                // occupied slot's stack is grown in place with m_41769_, followed by a call to
                // m_6596_ on the container.
                if (existing.m_41619_()) container.m_6836_(actualSlot, stack.m_255036_(accepted));
                else {
                    existing.m_41769_(accepted);
                    container.m_6596_();
                }
            }
            ItemStack remainder = stack.m_41777_();
            remainder.m_41774_(accepted);
            return remainder;
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            if (!valid(slot) || amount <= 0) return ItemStack.f_41583_;
            int actualSlot = slots[slot];
            ItemStack existing = container.m_8020_(actualSlot);
            // The per-face take check uses the real container slot, not the handler index.
            if (existing.m_41619_() || !canExtract(actualSlot, existing)) return ItemStack.f_41583_;
            int extracted = Math.min(amount, existing.m_41613_());
            // A simulated extract builds a stack with m_255036_ and never calls m_7407_, so the
            // container is left as it is; a real extract returns what m_7407_ gives back.
            return simulate ? existing.m_255036_(extracted) : container.m_7407_(actualSlot, extracted);
        }

        /**
         * Every valid slot reports the same container-wide m_6893_ limit.
         */
        @Override public int getSlotLimit(int slot) { return valid(slot) ? container.m_6893_() : 0; }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            if (!valid(slot) || !container.m_7013_(slots[slot], stack)) return false;
            // The container's own check must pass, and for a WorldlyContainer with a side, the per-side
            // insert check too.
            return !(container instanceof WorldlyContainer worldly) || side == null || worldly.canPlaceItemThroughFace(slots[slot], stack, side);
        }

        private boolean canExtract(int actualSlot, ItemStack stack) {
            return !(container instanceof WorldlyContainer worldly) || side == null || worldly.canTakeItemThroughFace(actualSlot, stack, side);
        }

        private boolean valid(int slot) { return slot >= 0 && slot < slots.length; }
    }
}
