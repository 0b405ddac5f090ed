/*
 * Lays out the slots of a container at a block position in rows of nine, above the player's
 * inventory and hotbar. The container is the StructureContainerBlockEntity found there, or a new
 * SimpleContainer of the size the block state gives when there is none. m_7648_ moves stacks
 * between the container range [0, containerSlotCount) and the player range beginning at
 * playerStart. m_6875_ keeps the menu valid only while the container's own check passes and the
 * position holds one of five listed blocks. m_5856_ is called on open and m_5785_ on close, on the
 * same container.
 */
package net.lanriren.ancientwarfare.core.menu;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.tile.StructureContainerBlockEntity;

public class StructureContainerMenu extends AbstractContainerMenu
{
	private final Container container;
	private final BlockPos pos;
	private final int containerRows;
	/**
	 * Taken from the block state's containerSize even when the block entity was found, so it may
	 * differ from container.m_6643_(); addSlotGrid skips indices past the real size.
	 */
	private final int containerSlotCount;
	private final int playerStart;

	public StructureContainerMenu(int containerId, Inventory playerInv, BlockPos pos)
	{
		super(AWCoreRegistryAccess.menu(AWCoreIds.STRUCTURE_CONTAINER), containerId);
		this.pos = pos;
		
		Level level = playerInv.f_35978_.m_9236_();
		BlockEntity be = level.m_7702_(pos);
		int preferredSize = StructureContainerBlockEntity.containerSize(level.m_8055_(pos));
		if(be instanceof StructureContainerBlockEntity scbe)
		{
			this.container = scbe;
		}
		else
		{
			this.container = new SimpleContainer(preferredSize);
		}
		
		this.containerSlotCount = preferredSize;
		// Player slots are added right after the container's, so the first player slot index
		// equals containerSlotCount.
		this.playerStart = containerSlotCount;
		// Rows round up to whole rows of 9 with at least one, e.g. 27 slots give 3 rows, 10 give
		// 2, and 0 gives 1.
		this.containerRows = Math.max(1, (int)Math.ceil(containerSlotCount / 9.0));
		
		container.m_5856_(playerInv.f_35978_);

		addSlotGrid(container, 0, 8, 18, 9, containerRows);
		// The player grid starts 32 units plus one 18-unit row per container row down, e.g. 3 rows
		// put it at y 86.
		addPlayerInventory(playerInv, 8, 32 + containerRows * 18);
	}

	public int getContainerRows()
	{
		return containerRows;
	}

	private void addSlotGrid(Container container, int start, int x, int y, int columns, int rows)
	{
		for(int row = 0; row < rows; row++)
		{
			for(int col = 0; col < columns; col++)
			{
				int index = start + row * columns + col;
				// Cells past the container's real size get no slot, so a 10-slot container laid
				// out in 2 rows yields 10 slots, not 18.
				if(index >= container.m_6643_())
					continue;
				m_38897_(new Slot(container, index, x + col * 18, y + row * 18));
			}
		}
	}

	private void addPlayerInventory(Inventory playerInv, int x, int y)
	{
		for(int row = 0; row < 3; row++)
		{
			for(int col = 0; col < 9; col++)
			{
				// Inventory indices 9 to 35 fill the three main rows; the hotbar loop below adds
				// indices 0 to 8, placed 58 units below y.
				m_38897_(new Slot(playerInv, col + row * 9 + 9, x + col * 18, y + row * 18));
			}
		}

		for(int col = 0; col < 9; col++)
		{
			m_38897_(new Slot(playerInv, col, x + col * 18, y + 58));
		}
	}

	@Override
	public boolean m_6875_(Player player)
	{
		// The container's own m_6542_ must pass, and the position must hold one of the five listed
		// blocks; the m_38889_ calls run in order until one succeeds.
		return container.m_6542_(player)
				&& (m_38889_(ContainerLevelAccess.m_39289_(player.m_9236_(), pos), player, AWCoreRegistryAccess.block(AWCoreIds.LOOT_BASKET))
				|| m_38889_(ContainerLevelAccess.m_39289_(player.m_9236_(), pos), player, AWCoreRegistryAccess.block(AWCoreIds.URN))
				|| m_38889_(ContainerLevelAccess.m_39289_(player.m_9236_(), pos), player, AWCoreRegistryAccess.block(AWCoreIds.WOODEN_COFFIN))
				|| m_38889_(ContainerLevelAccess.m_39289_(player.m_9236_(), pos), player, AWCoreRegistryAccess.block(AWCoreIds.STONE_COFFIN))
				|| m_38889_(ContainerLevelAccess.m_39289_(player.m_9236_(), pos), player, AWCoreRegistryAccess.block(AWCoreIds.ADVANCED_LOOT_CHEST)));
	}

	@Override
	public ItemStack m_7648_(Player player, int index)
	{
		// Indices outside the slot list return empty instead of throwing.
		if(index < 0 || index >= f_38839_.size())
			return ItemStack.f_41583_;

		Slot slot = f_38839_.get(index);
		if(slot == null || !slot.m_6657_())
			return ItemStack.f_41583_;

		ItemStack slotStack = slot.m_7993_();
		// The copy is what a successful move returns, and its count shows whether anything moved.
		ItemStack originalStack = slotStack.m_41777_();

		boolean movedSuccessfully;
		// Container stacks go to [playerStart, size) and player stacks to [0, containerSlotCount);
		// when m_38903_ reports failure, empty is returned and the slot is untouched.
		if(index < containerSlotCount)
		{
			movedSuccessfully = m_38903_(slotStack, playerStart, f_38839_.size(), true);
			if(!movedSuccessfully)
				return ItemStack.f_41583_;
		}
		else
		{
			movedSuccessfully = m_38903_(slotStack, 0, containerSlotCount, false);
			if(!movedSuccessfully)
				return ItemStack.f_41583_;
		}

		if(slotStack.m_41619_())
			slot.m_269060_(ItemStack.f_41583_);
		else
			slot.m_6654_();

		// An unchanged count means nothing moved, so empty is returned before m_142406_ runs.
		if(slotStack.m_41613_() == originalStack.m_41613_())
			return ItemStack.f_41583_;

		slot.m_142406_(player, slotStack);
		m_38946_();
		return originalStack;
	}

	@Override
	public void m_6877_(Player player)
	{
		// Runs the base close first, then m_5785_ on the container that received m_5856_ in the
		// constructor.
		super.m_6877_(player);
		container.m_5785_(player);
	}
}
