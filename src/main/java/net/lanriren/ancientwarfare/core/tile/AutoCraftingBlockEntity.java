/*
 * Crafting worksite that holds a 37-slot inventory and remembers one selected recipe id. Energy
 * comes from workers through addEnergyFromWorker and is spent 100 per craft, either right away or
 * later in serverTick. Whether a craft is possible and the craft itself are both left to
 * AutoCraftingMenu's static methods, which work on this container. The slots and the recipe id are
 * written to and read back from the block entity tag.
 */
package net.lanriren.ancientwarfare.core.tile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.lanriren.ancientwarfare.core.common.engineering.CraftingRecipeMemory;
import net.lanriren.ancientwarfare.core.common.npc.NpcWorkType;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.common.worksite.WorkerAccess;
import net.lanriren.ancientwarfare.core.menu.AutoCraftingMenu;

import org.jetbrains.annotations.Nullable;

public class AutoCraftingBlockEntity extends BasicWorksiteBlockEntity implements Container, MenuProvider, CraftingRecipeMemory {
    /**
     * Slot layout: 0 is the book, 1–9 the craft grid, 10–27 resources and 28–36 output, so 1 + 9 +
     * 18 + 9 = 37.
     */
    public static final int BOOK_SLOT = 0;
    public static final int CRAFT_SLOT_START = 1;
    public static final int CRAFT_SLOT_COUNT = 9;
    public static final int RESOURCE_SLOT_START = 10;
    public static final int RESOURCE_SLOT_COUNT = 18;
    public static final int OUTPUT_SLOT_START = 28;
    public static final int OUTPUT_SLOT_COUNT = 9;
    public static final int SLOT_COUNT = 37;
	private static final int WORK_COST = 100;
	private final NonNullList<ItemStack> items = NonNullList.m_122780_(SLOT_COUNT, ItemStack.f_41583_);
	private ResourceLocation selectedRecipeId;

    public AutoCraftingBlockEntity(BlockPos pos, BlockState state) {
        super(AWCoreRegistryAccess.blockEntityType(AWCoreIds.AUTO_CRAFTING), pos, state);
    }

	public static void serverTick(Level level, BlockPos pos, BlockState state, AutoCraftingBlockEntity station) {
		// Energy is deducted only when craftOnce reports success, so a failed craft keeps the
		// stored energy for a later tick.
		if (!level.f_46443_ && station.storedEnergy >= WORK_COST && station.craftOnce()) {
			station.storedEnergy -= WORK_COST;
			station.m_6596_();
			level.m_7260_(pos, state, state, 3);
		}
	}

	public boolean craftOnce() {
		return f_58857_ != null && !f_58857_.f_46443_ && AutoCraftingMenu.craftOnce(f_58857_, this);
	}

	@Override
	public boolean hasWork() {
		// Workers feed energy only while storage is below the maximum and a craft is currently
		// possible, so a full or idle station turns them away.
		return storedEnergy < getMaxEnergy() && AutoCraftingMenu.canCraft(f_58857_, this);
	}

	@Override
	public void addEnergyFromWorker(WorkerAccess worker) {
		if (f_58857_ != null && !f_58857_.f_46443_ && worker.canWorkAt(getWorkType()) && hasWork()) {
			// Each visit adds round(1600 × effectiveness), at least 1, capped at getMaxEnergy();
			// with effectiveness 0.5 that is 800 energy, enough for eight crafts.
			storedEnergy = Math.min(getMaxEnergy(), storedEnergy + Math.max(1, Math.round(WORK_COST * 16 * worker.getWorkEffectiveness(getWorkType()))));
			// Only one craft happens per visit; any energy left over waits for serverTick.
			if (storedEnergy >= WORK_COST && craftOnce()) {
				storedEnergy -= WORK_COST;
			}
			m_6596_();
		}
	}

	@Override
	public NpcWorkType getWorkType() {
		return NpcWorkType.CRAFTING;
	}

	@Override
	public String getDescriptionId() {
		return "block.ancientwarfare.auto_crafting";
	}

	@Override
	protected void m_183515_(CompoundTag tag) {
		super.m_183515_(tag);
		ContainerHelper.m_18973_(tag, items);
		// A null selection writes no key, and reading a tag without the key gives null again, so
		// "no recipe" survives a save and reload.
		if (selectedRecipeId != null) {
			tag.m_128359_("SelectedRecipe", selectedRecipeId.toString());
		}
	}

	@Override
	public void m_142466_(CompoundTag tag) {
		super.m_142466_(tag);
		ContainerHelper.m_18980_(tag, items);
		selectedRecipeId = tag.m_128441_("SelectedRecipe") ? ResourceLocation.m_135820_(tag.m_128461_("SelectedRecipe")) : null;
	}

	@Override
	public int m_6643_() {
		return SLOT_COUNT;
	}

	@Override
	public boolean m_7983_() {
		return items.stream().allMatch(ItemStack::m_41619_);
	}

	@Override
	public ItemStack m_8020_(int slot) {
		// Indices outside 0–36 read as the same default stack the list is filled with, and writes
		// to them are ignored.
		return slot >= 0 && slot < SLOT_COUNT ? items.get(slot) : ItemStack.f_41583_;
	}

	@Override
	public ItemStack m_7407_(int slot, int amount) {
		return slot >= 0 && slot < SLOT_COUNT ? ContainerHelper.m_18969_(items, slot, amount) : ItemStack.f_41583_;
	}

	@Override
	public ItemStack m_8016_(int slot) {
		return slot >= 0 && slot < SLOT_COUNT ? ContainerHelper.m_18966_(items, slot) : ItemStack.f_41583_;
	}

	@Override
	public void m_6836_(int slot, ItemStack stack) {
		if (slot >= 0 && slot < SLOT_COUNT) {
			items.set(slot, stack);
			m_6596_();
		}
	}

	@Override
	public boolean m_6542_(Player player) {
		// Usable only while the level still holds this very object at its position and m_20275_
		// for the block centre (each coordinate + 0.5) is at most 64.
		return f_58857_ != null && f_58857_.m_7702_(f_58858_) == this && player.m_20275_(f_58858_.m_123341_() + 0.5D, f_58858_.m_123342_() + 0.5D, f_58858_.m_123343_() + 0.5D) <= 64.0D;
	}

	@Override
	public void m_6211_() {
		items.clear();
		m_6596_();
	}

	@Override
	public Component m_5446_() {
		return Component.m_237115_("container.ancientwarfare.auto_crafting");
	}

	@Override
	@Nullable
	public AbstractContainerMenu m_7208_(int id, Inventory inv, Player player) {
		// The menu gets only the position, not a reference to this object.
		return new AutoCraftingMenu(id, inv, f_58858_);
	}

	@Override
	public ResourceLocation getSelectedRecipeId() {
		return selectedRecipeId;
	}

	@Override
	public void setSelectedRecipeId(ResourceLocation recipeId) {
		// Null is accepted and clears the selection; m_6596_ follows, as in every other method
		// here that changes stored state.
		selectedRecipeId = recipeId;
		m_6596_();
	}
}
