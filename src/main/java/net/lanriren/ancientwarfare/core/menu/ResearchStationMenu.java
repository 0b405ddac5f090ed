/*
 * Lays out a research station with a book slot at index 0, nine slots at 1-9 and the player
 * inventory, and reads and edits the research state stored on the book in slot 0 through
 * ResearchBookItem. m_6366_ queues a registry goal by index or removes a queued entry, then marks
 * the container changed. The getters derive names, progress and resources from the book's current
 * goal, and some fall back to its next queued goal. When pos holds no ResearchStationBlockEntity,
 * a 10-slot SimpleContainer is used instead.
 */
package net.lanriren.ancientwarfare.core.menu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.item.ResearchBookItem;
import net.lanriren.ancientwarfare.core.research.ResearchGoal;
import net.lanriren.ancientwarfare.core.research.ResearchRegistry;
import net.lanriren.ancientwarfare.core.tile.ResearchStationBlockEntity;

public class ResearchStationMenu extends AbstractContainerMenu {
	/**
	 * Number of container slots. It also marks the boundary in m_7648_ between station slots 0-9
	 * and the player slots that follow.
	 */
	private static final int STATION_SLOT_COUNT = 10;

	private final Container container;
	private final BlockPos pos;

	public ResearchStationMenu(int containerId, Inventory playerInventory, BlockPos pos) {
		super(AWCoreRegistryAccess.menu(AWCoreIds.RESEARCH_STATION), containerId);
		this.pos = pos;
		BlockEntity blockEntity = playerInventory.f_35978_.m_9236_().m_7702_(pos);
		if (blockEntity instanceof ResearchStationBlockEntity researchStation) {
			container = researchStation;
		} else {
			container = new SimpleContainer(STATION_SLOT_COUNT);
		}
		container.m_5856_(playerInventory.f_35978_);

		// Index 0 uses ResearchBookSlot, and getResearchBook always reads this index.
		m_38897_(new ResearchBookSlot(container, 0, 8, 22));

		int yBase = 98;
		int slotNum = 1;
		// Slots 1-9 form a 3 by 3 grid at x 26, y 98, numbered row by row through slotNum.
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				m_38897_(new Slot(container, slotNum++, 26 + col * 18, yBase + row * 18));
			}
		}
		addPlayerInventory(playerInventory);
	}

	public String getResearcherName() {
		ItemStack book = getResearchBook();
		String name = ResearchBookItem.getResearcherName(book);
		return name == null ? "" : name;
	}

	/**
	 * Unlike getActiveResearchName, this falls back to the next queued goal when none is active.
	 */
	public String getCurrentResearchName() {
		ResearchGoal goal = getDisplayGoal();
		return goal == null ? "" : goal.translatedName().getString();
	}

	public String getActiveResearchName() {
		ResearchGoal goal = getCurrentGoal();
		return goal == null ? "" : goal.translatedName().getString();
	}

	public int getCurrentProgress() {
		return ResearchBookItem.getCurrentProgress(getResearchBook());
	}

	public int getCurrentResearchTime() {
		ResearchGoal goal = getCurrentGoal();
		return goal == null ? 0 : goal.time();
	}

	public float getProgressRatio() {
		int total = getCurrentResearchTime();
		// Guards the division: with no active goal the total is 0, so the ratio is 0.
		if (total <= 0) {
			return 0.0f;
		}
		// Clamped at 1. For example, progress 150 against time 100 gives 1.0, and progress 25
		// against 100 gives 0.25.
		return Math.min(1.0f, getCurrentProgress() / (float) total);
	}

	public List<ItemStack> getCurrentResearchResources() {
		ResearchGoal goal = getDisplayGoal();
		return goal == null ? List.of() : goal.resources();
	}

	private ResearchGoal getDisplayGoal() {
		ResearchGoal current = getCurrentGoal();
		if (current != null) {
			return current;
		}
		// Only peeks, so displaying the next goal leaves the queue unchanged.
		String queued = ResearchBookItem.peekNextQueuedResearch(getResearchBook());
		return queued == null ? null : ResearchRegistry.get(queued);
	}

	private ResearchGoal getCurrentGoal() {
		String current = ResearchBookItem.getCurrentResearch(getResearchBook());
		return current == null ? null : ResearchRegistry.get(current);
	}

	private ItemStack getResearchBook() {
		return container.m_8020_(0);
	}

	private void addPlayerInventory(Inventory playerInventory) {
		int top = 156;
		// The hotbar goes in first here, at y 214, 4 pixels below the last main row. In the slot
		// list, indices 10-18 are therefore the hotbar and 19-45 the main inventory.
		for (int col = 0; col < 9; col++) {
			m_38897_(new Slot(playerInventory, col, 8 + col * 18, top + 4 + 54));
		}
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 9; col++) {
				m_38897_(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, top + row * 18));
			}
		}
	}

	@Override
	public boolean m_6366_(Player player, int id) {
		ItemStack book = getResearchBook();
		// Nothing changes without a book that carries a researcher name.
		if (book.m_41619_() || ResearchBookItem.getResearcherName(book) == null) {
			return false;
		}
		// ids from 100 up remove an entry from the queue, lower ids queue a goal by registry index
		if (id >= 100) {
			int queueIndex = id - 100;
			List<String> queued = ResearchBookItem.getQueuedResearch(book);
			// For example, id 102 removes the third queued entry by its id string. An index past
			// the end of the queue returns false.
			if (queueIndex >= 0 && queueIndex < queued.size()) {
				ResearchBookItem.removeQueuedResearch(book, queued.get(queueIndex));
				container.m_6596_();
				return true;
			}
			return false;
		}
		// Ids below 100, negative ones included, are looked up as registry indices. When
		// getByIndex gives null, nothing is queued.
		ResearchGoal goal = ResearchRegistry.getByIndex(id);
		if (goal != null) {
			// queueResearch reports whether the book changed. Only then is the container marked
			// changed, and that flag is also the method's result.
			boolean changed = ResearchBookItem.queueResearch(book, goal.id());
			if (changed) {
				container.m_6596_();
			}
			return changed;
		}
		return false;
	}

	public List<String> getQueuedResearch() {
		return ResearchBookItem.getQueuedResearch(getResearchBook());
	}

	public List<ResearchGoal> getLearnableResearch() {
		ItemStack book = getResearchBook();
		if (book.m_41619_()) {
			return List.of();
		}
		List<String> queued = ResearchBookItem.getQueuedResearch(book);
		List<ResearchGoal> learnable = new ArrayList<>();
		for (ResearchGoal goal : ResearchRegistry.all()) {
			// A goal is offered only if it is not queued, not completed, not the current research,
			// and canResearch accepts the completed list.
			if (!queued.contains(goal.id())
					&& !ResearchBookItem.getCompletedResearch(book).contains(goal.id())
					&& !goal.id().equals(ResearchBookItem.getCurrentResearch(book))
					&& goal.canResearch(ResearchBookItem.getCompletedResearch(book))) {
				learnable.add(goal);
			}
		}
		return learnable;
	}

	public ResearchGoal getQueuedGoal(int index) {
		List<String> queued = ResearchBookItem.getQueuedResearch(getResearchBook());
		// An out-of-range index gives null rather than throwing.
		if (index < 0 || index >= queued.size()) {
			return null;
		}
		return ResearchRegistry.get(queued.get(index));
	}

	@Override
	public boolean m_6875_(Player player) {
		return m_38889_(ContainerLevelAccess.m_39289_(player.m_9236_(), pos), player, AWCoreRegistryAccess.block(AWCoreIds.RESEARCH_STATION));
	}

	@Override
	public ItemStack m_7648_(Player player, int index) {
		ItemStack result = ItemStack.f_41583_;
		Slot slot = f_38839_.get(index);
		if (slot.m_6657_()) {
			ItemStack stack = slot.m_7993_();
			// The copy is taken before moving, so the result reports the stack as it was.
			result = stack.m_41777_();
			// Station slots move into the player slots, from index 10 to the end. From the player
			// side, research books may go only to slot 0, and anything else to slots 1-9.
			if (index < STATION_SLOT_COUNT) {
				if (!m_38903_(stack, STATION_SLOT_COUNT, f_38839_.size(), true)) {
					// When no move happens, an empty stack is returned and the slot is left
					// untouched.
					return ItemStack.f_41583_;
				}
			} else if (AWCoreRegistryAccess.is(stack, AWCoreIds.RESEARCH_BOOK)) {
				if (!m_38903_(stack, 0, 1, false)) {
					return ItemStack.f_41583_;
				}
			} else if (!m_38903_(stack, 1, STATION_SLOT_COUNT, false)) {
				return ItemStack.f_41583_;
			}
			// A fully moved stack empties its slot. A partial move only has m_6654_ called on the
			// slot.
			if (stack.m_41619_()) {
				slot.m_5852_(ItemStack.f_41583_);
			} else {
				slot.m_6654_();
			}
		}
		return result;
	}

	@Override
	public void m_6877_(Player player) {
		super.m_6877_(player);
		// Releases the container that the constructor passed to m_5856_.
		container.m_5785_(player);
	}
}
