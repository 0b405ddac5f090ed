package net.lanriren.ancientwarfare.fabric.platform;

import java.util.Arrays;

import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.SlottedStorage;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.base.SingleSlotStorage;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.minecraft.class_1263;
import net.minecraft.class_1278;
import net.minecraft.class_1799;
import net.minecraft.class_2350;
import net.minecraft.class_2586;
import net.lanriren.ancientwarfare.core.common.inventory.ItemHandlerAccess;
import net.lanriren.ancientwarfare.core.common.inventory.PlatformItemHandlerProvider;
import net.lanriren.ancientwarfare.core.common.platform.PlatformInventoryAccess;

/**
 * Tries the entity's own handler first, then its class_1263 slots, then the Fabric sided item
 * storage lookup.
 */
public final class FabricInventoryAccess implements PlatformInventoryAccess {
    @Override
    public ItemHandlerAccess find(class_2586 blockEntity, class_2350 side) {
        if (blockEntity instanceof PlatformItemHandlerProvider provider) {
            ItemHandlerAccess handler = provider.getItemHandler(side);
            // A provider that returns null falls through to the other routes instead of ending the
            // search.
            if (handler != null) return handler;
        }
        if (blockEntity instanceof class_1263 container) {
            return new ContainerAdapter(container, side);
        }
        // The storage lookup needs a world, so a block entity without one gives null.
        if (blockEntity.method_10997() == null) return null;
        Storage<ItemVariant> storage = ItemStorage.SIDED.find(blockEntity.method_10997(), blockEntity.method_11016(), blockEntity.method_11010(), blockEntity, side);
        // Only slotted storages can be addressed by slot index; any other storage gives null.
        return storage instanceof SlottedStorage<ItemVariant> slotted ? new StorageAdapter(slotted) : null;
    }

    /**
     * Slot-indexed view over a Fabric storage. Long amounts are clamped into int range.
     */
    private record StorageAdapter(SlottedStorage<ItemVariant> storage) implements ItemHandlerAccess {
        @Override public int getSlots() { return storage.getSlotCount(); }

        @Override
        public class_1799 getStackInSlot(int slot) {
            if (!valid(slot)) return class_1799.field_8037;
            SingleSlotStorage<ItemVariant> view = storage.getSlot(slot);
            // A blank resource or a non-positive amount reads as the empty stack.
            if (view.isResourceBlank() || view.getAmount() <= 0) return class_1799.field_8037;
            return view.getResource().toStack(clamp(view.getAmount()));
        }

        @Override
        public class_1799 insertItem(int slot, class_1799 stack, boolean simulate) {
            if (!valid(slot) || stack.method_7960()) return stack;
            long accepted;
            // When simulating, the outer transaction closes uncommitted, so the insert is rolled
            // back but the accepted count is still reported.
            try (Transaction transaction = Transaction.openOuter()) {
                accepted = storage.getSlot(slot).insert(ItemVariant.of(stack), stack.method_7947(), transaction);
                if (!simulate) transaction.commit();
            }
            // The remainder is the input count less what was accepted, e.g. 64 offered and 40
            // accepted leaves 24.
            class_1799 remainder = stack.method_7972();
            remainder.method_7934(clamp(accepted));
            return remainder;
        }

        @Override
        public class_1799 extractItem(int slot, int amount, boolean simulate) {
            if (!valid(slot) || amount <= 0) return class_1799.field_8037;
            SingleSlotStorage<ItemVariant> view = storage.getSlot(slot);
            // Extraction takes whatever variant the slot holds; the caller chooses only the
            // amount.
            if (view.isResourceBlank()) return class_1799.field_8037;
            ItemVariant variant = view.getResource();
            long extracted;
            try (Transaction transaction = Transaction.openOuter()) {
                extracted = view.extract(variant, amount, transaction);
                if (!simulate) transaction.commit();
            }
            return extracted <= 0 ? class_1799.field_8037 : variant.toStack(clamp(extracted));
        }

        @Override
        public int getSlotLimit(int slot) {
            // An out-of-range slot reports limit 0, and capacity above int range is capped at
            // Integer.MAX_VALUE.
            return valid(slot) ? clamp(storage.getSlot(slot).getCapacity()) : 0;
        }

        @Override
        public boolean isItemValid(int slot, class_1799 stack) {
            if (!valid(slot) || stack.method_7960()) return false;
            // Simulated insert of a single item; the transaction is rolled back on close
            try (Transaction transaction = Transaction.openOuter()) {
                return storage.getSlot(slot).insert(ItemVariant.of(stack), 1, transaction) > 0;
            }
        }

        private boolean valid(int slot) { return slot >= 0 && slot < storage.getSlotCount(); }
        /**
         * Clamps to 0..Integer.MAX_VALUE, e.g. -5 gives 0.
         */
        private static int clamp(long value) { return (int) Math.min(Integer.MAX_VALUE, Math.max(0, value)); }
    }

    /**
     * Wraps a class_1263. Handler slot i maps to container slot slots[i], and the mapping is fixed
     * at construction.
     */
    private static final class ContainerAdapter implements ItemHandlerAccess {
        private final class_1263 container;
        private final class_2350 side;
        private final int[] slots;

        private ContainerAdapter(class_1263 container, class_2350 side) {
            this.container = container;
            this.side = side;
            // With a side and a class_1278, only the array it returns for that side is exposed,
            // copied here. Without a side, every slot from 0 to size-1 is exposed.
            if (side != null && container instanceof class_1278 worldly) {
                slots = Arrays.copyOf(worldly.method_5494(side), worldly.method_5494(side).length);
            } else {
                slots = new int[container.method_5439()];
                for (int i = 0; i < slots.length; i++) slots[i] = i;
            }
        }

        @Override public int getSlots() { return slots.length; }
        @Override public class_1799 getStackInSlot(int slot) { return valid(slot) ? container.method_5438(slots[slot]) : class_1799.field_8037; }

        @Override
        public class_1799 insertItem(int slot, class_1799 stack, boolean simulate) {
            if (!valid(slot) || stack.method_7960() || !isItemValid(slot, stack)) return stack;
            int actualSlot = slots[slot];
            class_1799 existing = container.method_5438(actualSlot);
            // An occupied slot takes only a stack that passes the method_31577 comparison with
            // what is already there.
            if (!existing.method_7960() && !class_1799.method_31577(existing, stack)) return stack;
            // Room is the smaller of the container and stack limits, minus the present count. E.g.
            // limit 64 with 60 present accepts 4 of 10 offered.
            int limit = Math.min(getSlotLimit(slot), stack.method_7914());
            int accepted = Math.min(stack.method_7947(), Math.max(0, limit - existing.method_7947()));
            if (accepted <= 0) return stack;
            if (!simulate) {
                if (existing.method_7960()) container.method_5447(actualSlot, stack.method_46651(accepted));
                else {
                    // The existing stack grows in place instead of going through the slot setter,
                    // hence the extra container call after it.
                    existing.method_7933(accepted);
                    container.method_5431();
                }
            }
            class_1799 remainder = stack.method_7972();
            remainder.method_7934(accepted);
            return remainder;
        }

        @Override
        public class_1799 extractItem(int slot, int amount, boolean simulate) {
            if (!valid(slot) || amount <= 0) return class_1799.field_8037;
            int actualSlot = slots[slot];
            class_1799 existing = container.method_5438(actualSlot);
            // A sided container can refuse extraction per slot and side, and a refusal returns the
            // empty stack.
            if (existing.method_7960() || !canExtract(actualSlot, existing)) return class_1799.field_8037;
            int extracted = Math.min(amount, existing.method_7947());
            // Simulation builds a stack from the existing one without calling into the container
            // to remove anything.
            return simulate ? existing.method_46651(extracted) : container.method_5434(actualSlot, extracted);
        }

        /**
         * Every exposed slot shares the container-wide limit.
         */
        @Override public int getSlotLimit(int slot) { return valid(slot) ? container.method_5444() : 0; }

        @Override
        public boolean isItemValid(int slot, class_1799 stack) {
            if (!valid(slot) || !container.method_5437(slots[slot], stack)) return false;
            // The container's own check must pass, and for a class_1278 with a side, the per-side
            // insert check too.
            return !(container instanceof class_1278 worldly) || side == null || worldly.method_5492(slots[slot], stack, side);
        }

        private boolean canExtract(int actualSlot, class_1799 stack) {
            return !(container instanceof class_1278 worldly) || side == null || worldly.method_5493(actualSlot, stack, side);
        }

        private boolean valid(int slot) { return slot >= 0 && slot < slots.length; }
    }
}
