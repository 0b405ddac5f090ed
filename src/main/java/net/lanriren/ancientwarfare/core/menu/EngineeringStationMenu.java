/*
 * Backs the engineering station screen: a research book slot, a 3x3 crafting grid and 18 storage
 * slots over a 28-slot container (the block entity at pos, or a new SimpleContainer when none is
 * there), plus one result slot and the player's inventory. A change to the book or grid slots runs
 * m_6199_, which on the server rebuilds the grid, finds the recipes the book's research allows,
 * keeps the stored recipe choice valid, syncs the match count and sets the result. Recipe buttons
 * cycle that choice. Taking the result consumes grid items for the selected recipe, then refreshes
 * the result.
 */
package net.lanriren.ancientwarfare.core.menu;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.lanriren.ancientwarfare.core.common.engineering.CraftingRecipeMemory;
import net.lanriren.ancientwarfare.core.common.engineering.CraftingRecipeSelection;
import net.lanriren.ancientwarfare.core.common.engineering.EngineeringRecipe;
import net.lanriren.ancientwarfare.core.common.engineering.EngineeringRecipeTransfer;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.item.ResearchBookItem;
import net.lanriren.ancientwarfare.core.tile.EngineeringStationBlockEntity;

public class EngineeringStationMenu extends AbstractContainerMenu {

	/**
	 * Button ids handled by m_6366_ to step the selected recipe back or forward when several
	 * recipes match.
	 */
	public static final int PREVIOUS_RECIPE_BUTTON = 1000;
	public static final int NEXT_RECIPE_BUTTON = 1001;

	/**
	 * Container indexes: book 0, grid 1 to 9, storage 10 to 27, so the container needs 28 slots.
	 */
	private static final int BOOK_SLOT = 0;
	private static final int CRAFT_START = 1;
	private static final int STORAGE_START = 10;
	private static final int CONTAINER_SLOT_COUNT = 28;

	private final Container container;
	private final ResultContainer resultSlots = new ResultContainer();
	private final BlockPos pos;
	private final Level level;
	/**
	 * Count of matching recipes, registered as a data slot so the client can read it through
	 * hasMultipleRecipes.
	 */
	private final DataSlot matchingRecipeCount = DataSlot.m_39401_();

	public EngineeringStationMenu(int id, Inventory playerInventory, BlockPos pos) {
		super(AWCoreRegistryAccess.menu(AWCoreIds.ENGINEERING_STATION), id);
		this.pos = pos;
		this.level = playerInventory.f_35978_.m_9236_();

		BlockEntity blockEntity = level.m_7702_(pos);
		if (blockEntity instanceof EngineeringStationBlockEntity engineeringStation) {
			this.container = engineeringStation;
		} else {
			this.container = new SimpleContainer(CONTAINER_SLOT_COUNT);
		}
		// Paired with the m_5785_ call in m_6877_ when the menu closes.
		this.container.m_5856_(playerInventory.f_35978_);

		m_38897_(new ResearchBookSlot(container, BOOK_SLOT, 8, 26) {
			@Override
			public void m_6654_() {
				super.m_6654_();
				// The book decides which recipes match, so changing it refreshes the result too.
				EngineeringStationMenu.this.m_6199_(f_40218_);
			}
		});
		// Grid slot index is 1 + row * 3 + col; for example, row 1, col 2 gives container slot 6
		// at x 98, y 26.
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				int index = CRAFT_START + row * 3 + col;
				m_38897_(new CraftInputSlot(container, index, 62 + col * 18, 8 + row * 18));
			}
		}

		m_38897_(new Slot(resultSlots, 0, 134, 26) {
			@Override
			public boolean m_8010_(Player player) {
				// Besides the base check, the result can only be taken when the selected recipe's
				// research is in the book.
				return super.m_8010_(player) && isResearchUnlocked(resultSlots.m_8020_(0));
			}

			@Override
			public void m_142406_(Player player, ItemStack stack) {
				// Ingredients are consumed before the base handling and the refresh, so the grid
				// still holds the inputs of the recipe being taken.
				consumeCraftingIngredients(player);
				super.m_142406_(player, stack);
				m_6199_(f_40218_);
			}
		});

		// Storage uses container slots 10 to 27 but menu slots 11 to 28, because the result slot
		// takes menu index 10.
		for (int row = 0; row < 2; row++) {
			for (int col = 0; col < 9; col++) {
				m_38897_(new Slot(container, STORAGE_START + row * 9 + col, 8 + col * 18, 66 + row * 18));
			}
		}

		addPlayerInventory(playerInventory);
		m_38895_(matchingRecipeCount);
		// First refresh, so an item already in the grid shows its result when the menu opens.
		m_6199_(container);
	}

	@Override
	public void m_6199_(Container changedContainer) {
		// Skipped when level.f_46443_ is set, so the result, the stored choice and the synced
		// count are only computed on the server.
		if (!level.f_46443_) {
			CraftingContainer crafting = buildCraftingInput();
			List<Recipe<CraftingContainer>> recipes = matchingRecipes(crafting);
			// Replaces a stored recipe id that no longer matches the grid with whatever select
			// picks, or null.
			Recipe<CraftingContainer> selected = normalizeSelection(recipes);
			matchingRecipeCount.m_6422_(recipes.size());
			resultSlots.m_6836_(0, CraftingRecipeSelection.result(selected, crafting, level));
			m_38946_();
		}
	}

	public boolean hasMultipleRecipes() {
		return matchingRecipeCount.m_6501_() > 1;
	}

	@Override
	public boolean m_6366_(Player player, int id) {
		if (!level.f_46443_ && (id == PREVIOUS_RECIPE_BUTTON || id == NEXT_RECIPE_BUTTON)) {
			CraftingContainer crafting = buildCraftingInput();
			List<Recipe<CraftingContainer>> recipes = matchingRecipes(crafting);
			// With fewer than two matches there is nothing to cycle, so the click is rejected.
			if (recipes.size() < 2) {
				return false;
			}
			setSelectedRecipeId(CraftingRecipeSelection.cycle(recipes, getSelectedRecipeId(), id == PREVIOUS_RECIPE_BUTTON ? -1 : 1));
			m_6199_(container);
			return true;
		}
		return false;
	}

	public boolean isResearchUnlocked(ItemStack result) {
		// The requirement comes from the recipe selected for the current grid; null means a
		// non-engineering recipe, no recipe, or no requirement, and all of these count as
		// unlocked.
		String required = getRequiredResearch(result);
		if (required == null) {
			return true;
		}
		ItemStack book = container.m_8020_(BOOK_SLOT);
		return !book.m_41619_() && hasCompletedResearch(book, required);
	}

	public String getLockedResearchName() {
		// Locked recipes are left out of the matching ones, so when none matches, the grid is
		// checked against every engineering recipe. Returns an empty string when nothing is locked.
		CraftingContainer crafting = buildCraftingInput();
		ItemStack book = container.m_8020_(BOOK_SLOT);
		// A selected recipe means something craftable matched, so no locked research is reported.
		if (selectedRecipe(crafting) != null) return "";
		RecipeType<EngineeringRecipe> engineering = AWCoreRegistryAccess.recipeType(AWCoreIds.id("engineering"));
		// Returns the requirement of the first engineering recipe in this list that fits the grid
		// and is not covered by the book.
		for (EngineeringRecipe recipe : level.m_7465_().m_44056_(engineering, crafting, level)) {
			String required = recipe.requiredResearch();
			if (required != null && (book.m_41619_() || !hasCompletedResearch(book, required))) return required;
		}
		return "";
	}

	private boolean hasCompletedResearch(ItemStack book, String required) {
		Set<String> completed = ResearchBookItem.getCompletedResearch(book);
		// A requirement matches a bare id, the same id with the ancientwarfare namespace, or any
		// namespaced id ending in ':' plus the requirement; for example, "x" matches "other:x".
		if (completed.contains(required) || completed.contains("ancientwarfare:" + required)) {
			return true;
		}
		for (String id : completed) {
			if (id.equals(required) || id.endsWith(":" + required)) {
				return true;
			}
		}
		return false;
	}

	private String getRequiredResearch(ItemStack result) {
		var selected = selectedRecipe(buildCraftingInput());
		return selected instanceof EngineeringRecipe engineering ? engineering.requiredResearch() : null;
	}

	private CraftingContainer buildCraftingInput() {
		ItemStack[] grid = new ItemStack[9];
		for (int i = 0; i < 9; i++) {
			grid[i] = container.m_8020_(CRAFT_START + i);
		}
		// A throwaway menu backs the 3x3 grid, so filling it does not notify this menu.
		var transientContainer = new TransientCraftingContainer(new AbstractContainerMenu(null, -1) {
			@Override
			public ItemStack m_7648_(Player player, int index) {
				return ItemStack.f_41583_;
			}

			@Override
			public boolean m_6875_(Player player) {
				return true;
			}
		}, 3, 3);
		for (int i = 0; i < grid.length; i++) {
			transientContainer.m_6836_(i, grid[i]);
		}
		return transientContainer;
	}

	/**
	 * Engineering recipes give a consumption count per grid slot and no remainders. Other recipes
	 * take one item from each filled slot and return their remaining items. With no recipe
	 * selected, one item is taken from each filled slot and nothing is returned.
	 */
	private void consumeCraftingIngredients(Player player) {
		var crafting = buildCraftingInput();
		var selected = selectedRecipe(crafting);
		ItemStack[] grid = new ItemStack[9];
		for (int index = 0; index < grid.length; index++) {
			grid[index] = crafting.m_8020_(index);
		}
		int[] engineeringConsumption = selected instanceof EngineeringRecipe engineering
				? engineering.consumptionCounts(grid)
				: null;
		NonNullList<ItemStack> remaining = selected instanceof EngineeringRecipe
				? NonNullList.m_122780_(9, ItemStack.f_41583_)
				: selected == null ? NonNullList.m_122780_(9, ItemStack.f_41583_) : selected.m_7457_(crafting);
		for (int i = 0; i < 9; i++) {
			ItemStack stack = container.m_8020_(CRAFT_START + i);
			if (!stack.m_41619_()) {
				// For example, a slot holding 4 items with an engineering count of 2 keeps 2;
				// without engineering counts it keeps 3.
				stack.m_41774_(engineeringConsumption == null ? 1 : engineeringConsumption[i]);
				container.m_6836_(CRAFT_START + i, stack);
			}
			ItemStack remainder = remaining.get(i);
			if (!remainder.m_41619_()) {
				// A remainder refills its grid slot only when that slot is now empty. Otherwise it
				// goes into the player's inventory, or is dropped when the inventory cannot take
				// it.
				if (container.m_8020_(CRAFT_START + i).m_41619_()) {
					container.m_6836_(CRAFT_START + i, remainder);
				} else if (!player.m_150109_().m_36054_(remainder)) {
					player.m_36176_(remainder, false);
				}
			}
		}
		// Marks the container changed once, after all nine slots are updated.
		container.m_6596_();
	}

	private List<Recipe<CraftingContainer>> matchingRecipes(CraftingContainer crafting) {
		ItemStack book = container.m_8020_(BOOK_SLOT);
		return CraftingRecipeSelection.matching(
				level,
				crafting,
				book.m_41619_() ? Set.of() : ResearchBookItem.getCompletedResearch(book));
	}

	private Recipe<CraftingContainer> selectedRecipe(CraftingContainer crafting) {
		// Rebuilds the matching list and picks by the stored id without writing the choice back;
		// only normalizeSelection does that.
		return CraftingRecipeSelection.select(matchingRecipes(crafting), getSelectedRecipeId());
	}

	private Recipe<CraftingContainer> normalizeSelection(List<Recipe<CraftingContainer>> recipes) {
		var selected = CraftingRecipeSelection.select(recipes, getSelectedRecipeId());
		setSelectedRecipeId(selected == null ? null : selected.m_6423_());
		return selected;
	}

	private ResourceLocation getSelectedRecipeId() {
		// A container that does not implement CraftingRecipeMemory, such as the SimpleContainer
		// fallback, keeps no recipe choice, so this returns null.
		return container instanceof CraftingRecipeMemory memory ? memory.getSelectedRecipeId() : null;
	}

	private void setSelectedRecipeId(ResourceLocation recipeId) {
		// The write is skipped when the stored id already equals the new one.
		if (container instanceof CraftingRecipeMemory memory
				&& !Objects.equals(memory.getSelectedRecipeId(), recipeId)) {
			memory.setSelectedRecipeId(recipeId);
		}
	}

	private void addPlayerInventory(Inventory playerInventory) {
		// Main inventory slots 9 to 35 go in three rows from y 110; hotbar slots 0 to 8 go at y
		// 168. These become menu slots 29 to 64.
		int top = 110;
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 9; col++) {
				m_38897_(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, top + row * 18));
			}
		}
		for (int col = 0; col < 9; col++) {
			m_38897_(new Slot(playerInventory, col, 8 + col * 18, top + 58));
		}
	}

	@Override
	public boolean m_6875_(Player player) {
		// Passes only while the block at pos is still the engineering station and the player is in
		// range.
		return m_38889_(ContainerLevelAccess.m_39289_(player.m_9236_(), pos), player, AWCoreRegistryAccess.block(AWCoreIds.ENGINEERING_STATION));
	}

	@Override
	public ItemStack m_7648_(Player player, int index) {
		// Menu indexes follow the order slots were added: book 0, grid 1 to 9, result 10, storage
		// 11 to 28, player 29 to 64.
		int resultSlot = 10;
		int storageMenuStart = 11;
		int playerMenuStart = 29;
		if (index < 0 || index >= f_38839_.size()) {
			return ItemStack.f_41583_;
		}
		Slot slot = f_38839_.get(index);
		if (!slot.m_6657_()) {
			return ItemStack.f_41583_;
		}
		ItemStack stack = slot.m_7993_();
		ItemStack original = stack.m_41777_();
		if (index == resultSlot) {
			// The result goes to the player slots, filling from the end, and m_40234_ is given the
			// original stack so the crafted amount is known.
			if (!m_38903_(stack, playerMenuStart, f_38839_.size(), true)) {
				return ItemStack.f_41583_;
			}
			slot.m_40234_(stack, original);
		} else if (index < playerMenuStart) {
			if (!m_38903_(stack, playerMenuStart, f_38839_.size(), true)) {
				return ItemStack.f_41583_;
			}
		} else if (AWCoreRegistryAccess.is(stack, AWCoreIds.RESEARCH_BOOK)) {
			if (!m_38903_(stack, BOOK_SLOT, BOOK_SLOT + 1, false)) {
				return ItemStack.f_41583_;
			}
		} else if (!m_38903_(stack, storageMenuStart, playerMenuStart, false) && !m_38903_(stack, CRAFT_START, STORAGE_START, false)) {
			return ItemStack.f_41583_;
		}
		if (stack.m_41619_()) {
			slot.m_5852_(ItemStack.f_41583_);
		} else {
			slot.m_6654_();
		}
		// If no items moved, an empty return ends the move.
		if (stack.m_41613_() == original.m_41613_()) {
			return ItemStack.f_41583_;
		}
		// For the result slot this runs its take handling, which consumes the grid ingredients.
		slot.m_142406_(player, stack);
		return original;
	}

	public boolean transferEngineeringRecipe(Player player, ResourceLocation recipeId) {
		if (level.f_46443_ || recipeId == null) {
			return false;
		}
		// Only recipes of the engineering type are filled from the player's inventory into the
		// grid starting at slot 1; the other arguments are passed as they stand.
		boolean transferred = level.m_7465_().m_44043_(recipeId)
				.filter(recipe -> recipe.m_6671_() == AWCoreRegistryAccess.recipeType(AWCoreIds.id("engineering")))
				.map(recipe -> EngineeringRecipeTransfer.fill(
						container,
						CRAFT_START,
						0,
						player.m_150109_(),
						(EngineeringRecipe) recipe,
						new int[]{10},
						new int[]{18}))
				.orElse(false);
		if (transferred) {
			m_6199_(container);
		}
		return transferred;
	}

	@Override
	public void m_6877_(Player player) {
		super.m_6877_(player);
		container.m_5785_(player);
	}

	/**
	 * Grid slot that refreshes the result whenever its contents change.
	 */
	private class CraftInputSlot extends Slot {
		private CraftInputSlot(Container container, int slot, int x, int y) {
			super(container, slot, x, y);
		}

		@Override
		public void m_6654_() {
			super.m_6654_();
			EngineeringStationMenu.this.m_6199_(f_40218_);
		}
	}
}
