/*
 * Maps a block entity and side to the platform's ItemHandlerAccess, bridging Forge's item handler
 * capability into that interface. find is the only entry point, and it creates the private adapter
 * record only when the capability's handler does not already implement ItemHandlerAccess.
 */
package net.lanriren.ancientwarfare.core.forge;

import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import net.lanriren.ancientwarfare.core.common.inventory.ItemHandlerAccess;
import net.lanriren.ancientwarfare.core.common.inventory.PlatformItemHandlerProvider;
import net.lanriren.ancientwarfare.core.common.platform.PlatformInventoryAccess;

/**
 * Asks the block entity's own handler first, since Ancient Warfare block entities expose no Forge
 * capability, then the item handler capability of any other block entity. Null when neither has one.
 */
public final class ForgeInventoryAccess implements PlatformInventoryAccess {
	@Override
	public ItemHandlerAccess find(BlockEntity blockEntity, Direction side) {
		if (blockEntity instanceof PlatformItemHandlerProvider provider) {
			// A provider that returns null for this side does not end the lookup, and the
			// capability is still queried.
			ItemHandlerAccess handler = provider.getItemHandler(side);
			if (handler != null) return handler;
		}
		IItemHandler handler = blockEntity.getCapability(ForgeCapabilities.ITEM_HANDLER, side).orElse(null);
		// A null handler passes through the cast as null. A handler that already implements
		// ItemHandlerAccess is returned unwrapped, so it is never wrapped twice.
		if (handler == null || handler instanceof ItemHandlerAccess) return (ItemHandlerAccess) handler;
		return new ItemHandlerAdapter(handler);
	}

	/**
	 * Forwards each of the six calls unchanged to the capability's handler, simulate flag
	 * included, so inserts and extracts act on that handler directly.
	 */
	private record ItemHandlerAdapter(IItemHandler delegate) implements ItemHandlerAccess {
		@Override public int getSlots() { return delegate.getSlots(); }
		@Override public ItemStack getStackInSlot(int slot) { return delegate.getStackInSlot(slot); }
		@Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) { return delegate.insertItem(slot, stack, simulate); }
		@Override public ItemStack extractItem(int slot, int amount, boolean simulate) { return delegate.extractItem(slot, amount, simulate); }
		@Override public int getSlotLimit(int slot) { return delegate.getSlotLimit(slot); }
		@Override public boolean isItemValid(int slot, ItemStack stack) { return delegate.isItemValid(slot, stack); }
	}
}
