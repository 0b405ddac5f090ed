/*
 * Crafts a 3x3 template grid into a result, drawing the ingredients from a linked warehouse
 * controller instead of from the grid itself. The menu shows a result slot, a book slot, nine
 * template slots, nine output slots and the player inventory. refreshPreview recomputes the
 * preview only when the book and grid contents, the warehouse, its inventory revision or the
 * selected recipe id have changed since the last pass. Every real craft goes through prepareCraft:
 * the result-slot click paths, quick move and the static craftTemplateToOutput. prepareCraft
 * simulates the warehouse exchange and returns a CraftPlan, and only a successful commit lets the
 * caller hand the result out.
 */
package net.lanriren.ancientwarfare.core.menu;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.lanriren.ancientwarfare.core.common.engineering.CraftingRecipeSelection;
import net.lanriren.ancientwarfare.core.common.engineering.EngineeringRecipe;
import net.lanriren.ancientwarfare.core.common.engineering.EngineeringRecipeTransfer;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.common.worksite.WorksiteInventoryAccess;
import net.lanriren.ancientwarfare.core.common.worksite.WorksiteRelativeSide;
import net.lanriren.ancientwarfare.core.item.ResearchBookItem;
import net.lanriren.ancientwarfare.core.tile.WarehouseControlBlockEntity;
import net.lanriren.ancientwarfare.core.tile.WarehouseCraftingStationBlockEntity;

/**
 * The result slot is only a preview, and clicks on it are handled by m_150399_ and
 * takeResultToInventory. The synced DataSlots let callers where level.f_46443_ is set read state
 * that only the station holds.
 */
public class WarehouseCraftingStationMenu extends AbstractContainerMenu {
    /**
     * Button ids compared with the id passed to m_6366_: 0 opens side config, 1 and 2 step the
     * recipe backward and forward, 3 toggles auto-store, 4 cycles the warehouse link.
     */
    public static final int SIDES_BUTTON = 0;

    public static final int PREVIOUS_RECIPE_BUTTON = 1;

    public static final int NEXT_RECIPE_BUTTON = 2;

    public static final int AUTO_STORE_BUTTON = 3;

    public static final int CONNECTION_BUTTON = 4;

    /**
     * Container indices: 0 is the book, 1..9 the template grid, 10..18 the outputs. Menu indices
     * are one higher, because the result slot takes menu index 0.
     */
    private static final int BOOK_SLOT = 0;

    private static final int CRAFT_START = 1;

    private static final int CRAFT_SLOT_COUNT = 9;

    private static final int OUTPUT_START = 10;

    private static final int OUTPUT_SLOT_COUNT = 9;

    private static final int CONTAINER_SLOT_COUNT = 19;

    /**
     * First menu index of the player inventory: 1 result slot plus 19 container slots.
     */
    private static final int PLAYER_START = 20;

    /**
     * The station block entity when one is found at pos; otherwise an empty 19-slot
     * SimpleContainer, so the slot layout stays the same.
     */
    private final Container container;

    /**
     * Holds only the preview shown in menu slot 0; crafting never draws items from it.
     */
    private final ResultContainer resultSlots = new ResultContainer();

    private final BlockPos pos;

    private final Level level;

    private final WarehouseCraftingStationBlockEntity craftingStation;

    /**
     * Set while buildCraftingInput copies the grid. It makes m_6199_ and m_38946_ skip their
     * refresh, so any callback into this menu during the copy cannot re-enter refreshPreview.
     */
    private boolean buildingCraftingInput;

    /**
     * Number of recipes that match the current grid and book. hasMultipleRecipes reads it.
     */
    private final DataSlot matchingRecipeCount = DataSlot.m_39401_();

    private final DataSlot autoStore = DataSlot.m_39401_();

    /**
     * A value of 1 means connected (see hasWarehouse) and 2 means offline (see
     * getConnectionDescription); 0 is written when there is no station.
     */
    private final DataSlot connectionStatus = DataSlot.m_39401_();

    private final DataSlot storedEnergy = DataSlot.m_39401_();

    /**
     * Cache keys for refreshPreview. The empty template and Long.MIN_VALUE make sure the first
     * comparison differs, because a real template always has 10 entries.
     */
    private List<ItemStack> lastTemplate = List.of();

    private ResourceLocation lastRecipe;

    private WarehouseControlBlockEntity lastWarehouse;

    private long lastInventoryRevision = Long.MIN_VALUE;

    public WarehouseCraftingStationMenu(int containerId, Inventory playerInventory, BlockPos pos) {
        super(AWCoreRegistryAccess.menu(AWCoreIds.WAREHOUSE_CRAFTING), containerId);
        this.pos = pos;
        level = playerInventory.f_35978_.m_9236_();
        BlockEntity blockEntity = level.m_7702_(pos);
        // Null when the block entity at pos is missing or is another type; every station-only
        // action checks for that.
        craftingStation = blockEntity instanceof WarehouseCraftingStationBlockEntity station ? station : null;
        container = craftingStation == null ? new SimpleContainer(CONTAINER_SLOT_COUNT) : craftingStation;
        // Paired with the m_5785_ call in m_6877_ when the menu closes.
        container.m_5856_(playerInventory.f_35978_);
        // Added first, so it becomes menu index 0. Both overrides return false, so ordinary slot
        // handling can neither place into it nor take from it.
        m_38897_(new Slot(resultSlots, 0, 134, 26) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return false;
            }

            @Override
            public boolean m_8010_(Player player) {
                return false;
            }
        });
        // Only a ResearchBookItem is accepted; matchingRecipes reads completed research from this
        // slot.
        m_38897_(new Slot(container, BOOK_SLOT, 8, 26) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return stack.m_41720_() instanceof ResearchBookItem;
            }
        });
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // Example: row 1, col 2 maps to container index 1 + 3 + 2 = 6, drawn at x 98, y
                // 26. CraftSlot reports each change so the preview is recomputed.
                m_38897_(new CraftSlot(container, CRAFT_START + row * 3 + col, 62 + col * 18, 8 + row * 18));
            }
        }
        for (int col = 0; col < OUTPUT_SLOT_COUNT; col++) {
            m_38897_(new Slot(container, OUTPUT_START + col, 8 + col * 18, 74));
        }
        addPlayerInventory(playerInventory);
        m_38895_(matchingRecipeCount);
        m_38895_(autoStore);
        m_38895_(connectionStatus);
        m_38895_(storedEnergy);
        // Builds the first preview and fills the DataSlots before the menu is used.
        m_6199_(container);
    }

    /**
     * Clearing lastTemplate makes the next size check fail (10 against 0), which forces
     * refreshPreview to recompute even if nothing else changed.
     */
    public void m_6199_(Container changedContainer) {
        if (!level.f_46443_ && !buildingCraftingInput) {
            lastTemplate = List.of();
            m_38946_();
        }
    }

    @Override
    public void m_38946_() {
        // The refresh runs before super so the newly written DataSlot and result values are
        // included in that call.
        if (!level.f_46443_ && !buildingCraftingInput) {
            refreshPreview();
        }
        super.m_38946_();
    }

    private void refreshPreview() {
        WarehouseControlBlockEntity warehouse = getWarehouse();
        long revision = warehouse == null ? Long.MIN_VALUE : warehouse.getInventoryRevision();
        ResourceLocation selectedId = craftingStation == null ? null : craftingStation.getSelectedRecipeId();
        // Copies container indices 0..9, book plus grid, so swapping the book counts as a template
        // change just like editing the grid.
        List<ItemStack> template = new ArrayList<>();
        for (int slot = 0; slot < OUTPUT_START; slot++) {
            template.add(container.m_8020_(slot).m_41777_());
        }
        boolean templateChanged = template.size() != lastTemplate.size();
        if (!templateChanged) {
            for (int slot = 0; slot < template.size(); slot++) {
                if (!ItemStack.m_41728_(template.get(slot), lastTemplate.get(slot))) {
                    templateChanged = true;
                    break;
                }
            }
        }
        // Recipe matching and the simulated exchange run only when one of the four cache keys
        // moved. The DataSlots below are still written on every call.
        if (templateChanged || warehouse != lastWarehouse || revision != lastInventoryRevision
                || !Objects.equals(selectedId, lastRecipe)) {
            CraftingContainer crafting = buildCraftingInput();
            List<Recipe<CraftingContainer>> recipes = matchingRecipes(level, container, crafting);
            normalizeSelection(recipes);
            matchingRecipeCount.m_6422_(recipes.size());
            // The preview appears only if a full craft would succeed now, so a warehouse short of
            // any ingredient shows an empty result slot.
            resultSlots.m_6836_(0, canCraftTemplate(level, container, false, null) ? getCraftingResult(crafting) : ItemStack.f_41583_);
            lastTemplate = template;
            lastWarehouse = warehouse;
            lastInventoryRevision = revision;
            // Read again because normalizeSelection may have rewritten the id. Storing the
            // normalized value keeps the next call from seeing a spurious change.
            lastRecipe = craftingStation == null ? null : craftingStation.getSelectedRecipeId();
        }
        autoStore.m_6422_(craftingStation != null && craftingStation.isAutoStoreOutput() ? 1 : 0);
        connectionStatus.m_6422_(craftingStation == null ? 0 : craftingStation.getWarehouseConnectionStatus());
        storedEnergy.m_6422_(craftingStation == null ? 0 : craftingStation.getStoredEnergy());
    }

    @Override
    public boolean m_6366_(Player player, int id) {
        // All buttons require a valid, non-spectating player whose open menu is this one. Each
        // branch also requires a station and no level.f_46443_.
        if (m_6875_(player) && !player.m_5833_() && player.f_36096_ == this) {
            if (craftingStation != null && !level.f_46443_ && id == AUTO_STORE_BUTTON) {
                craftingStation.setAutoStoreOutput(!craftingStation.isAutoStoreOutput());
                m_38946_();
                return true;
            }
            if (craftingStation != null && !level.f_46443_ && id == CONNECTION_BUTTON) {
                // The preview cache is cleared even when cycling reports no change; the return
                // value only tells the caller whether the link moved.
                boolean changed = craftingStation.cycleWarehouse();
                m_6199_(container);
                return changed;
            }
            if ((id == PREVIOUS_RECIPE_BUTTON || id == NEXT_RECIPE_BUTTON) && craftingStation != null && !level.f_46443_) {
                CraftingContainer crafting = buildCraftingInput();
                List<Recipe<CraftingContainer>> recipes = matchingRecipes(level, container, crafting);
                // With zero or one match there is nothing to cycle, so the button press is
                // reported as unhandled.
                if (recipes.size() < 2) {
                    return false;
                }
                craftingStation.setSelectedRecipeId(
                        CraftingRecipeSelection.cycle(recipes, craftingStation.getSelectedRecipeId(), id == PREVIOUS_RECIPE_BUTTON ? -1 : 1));
                m_6199_(container);
                return true;
            }
            if (id == SIDES_BUTTON && craftingStation != null && !level.f_46443_) {
                // The station's position is written into the open buffer so the side config menu
                // can find the same block.
                AWCorePlatform.openMenu(player,
                        new SimpleMenuProvider((id2, inv, p) -> new WorksiteSideConfigMenu(id2, inv, pos),
                                Component.m_237115_("container.ancientwarfare.worksite_side_config")),
                        buffer -> buffer.m_130064_(pos));
                return true;
            }
            return false;
        }
        return false;
    }

    public boolean hasMultipleRecipes() {
        // Reads the synced count, so it works wherever the menu's DataSlots have been filled.
        return matchingRecipeCount.m_6501_() > 1;
    }

    public boolean transferEngineeringRecipe(Player player, ResourceLocation recipeId) {
        if (!level.f_46443_ && recipeId != null && craftingStation != null && m_6875_(player)) {
            // The id must resolve to a recipe of the engineering type; any other type or an
            // unknown id yields false.
            boolean transferred = level.m_7465_().m_44043_(recipeId)
                    .filter(recipe -> recipe.m_6671_() == AWCoreRegistryAccess.recipeType(AWCoreIds.id("engineering")))
                    .map(recipe -> EngineeringRecipeTransfer.fill(container, CRAFT_START, 0,
                            player.m_150109_(), (EngineeringRecipe) recipe, new int[0], new int[0]))
                    .orElse(false);
            if (transferred) {
                // The cache is reset only after a successful fill, because a failed transfer
                // leaves the grid as it was.
                m_6199_(container);
            }
            return transferred;
        }
        return false;
    }

    public boolean hasWarehouse() {
        // When level.f_46443_ is set only the synced status is available, and 1 means connected.
        return level.f_46443_ ? connectionStatus.m_6501_() == 1 : getWarehouse() != null;
    }

    private WarehouseControlBlockEntity getWarehouse() {
        return craftingStation == null ? null : craftingStation.getWarehouse();
    }

    private ItemStack getCraftingResult(CraftingContainer crafting) {
        return getCraftingResult(level, container, crafting);
    }

    private CraftingContainer buildCraftingInput() {
        // The local name shadows the field, so this.container below is the station's container.
        TransientCraftingContainer container = new TransientCraftingContainer(this, 3, 3);
        buildingCraftingInput = true;
        // finally guarantees the flag is cleared even if a copy throws; otherwise every later
        // refresh would be skipped.
        try {
            for (int slot = 0; slot < CRAFT_SLOT_COUNT; slot++) {
                container.m_6836_(slot, this.container.m_8020_(CRAFT_START + slot));
            }
        } finally {
            buildingCraftingInput = false;
        }
        return container;
    }

    /**
     * Totals what one craft consumes per distinct item and tag. Engineering recipes supply
     * per-slot counts; any other recipe takes one from each occupied slot. Example: planks in
     * three grid slots with no counts become a single stack of 3 planks.
     */
    private static List<ItemStack> getRequiredStacks(CraftingContainer crafting, Recipe<CraftingContainer> recipe) {
        Map<StackKey, RequiredStack> required = new LinkedHashMap<>();
        int[] amounts = new int[CRAFT_SLOT_COUNT];
        if (recipe instanceof EngineeringRecipe engineering) {
            ItemStack[] grid = new ItemStack[CRAFT_SLOT_COUNT];
            for (int slot = 0; slot < grid.length; slot++) {
                grid[slot] = crafting.m_8020_(slot);
            }
            amounts = engineering.consumptionCounts(grid);
            // A null count array makes the requirements empty, and prepareCraft then refuses the
            // craft.
            if (amounts == null) {
                return List.of();
            }
        } else {
            for (int slot = 0; slot < CRAFT_SLOT_COUNT; slot++) {
                amounts[slot] = crafting.m_8020_(slot).m_41619_() ? 0 : 1;
            }
        }
        for (int slot = 0; slot < CRAFT_SLOT_COUNT; slot++) {
            ItemStack stack = crafting.m_8020_(slot);
            if (!stack.m_41619_() && amounts[slot] > 0) {
                StackKey key = new StackKey(stack);
                // LinkedHashMap keeps first-seen order. The first stack of each key serves as the
                // template, and the amounts of later equal stacks are added to its count.
                required.computeIfAbsent(key, ignored -> new RequiredStack(stack.m_255036_(1))).count += amounts[slot];
            }
        }
        return required.values().stream()
                .map(value -> value.template.m_255036_(value.count))
                .toList();
    }

    private void addPlayerInventory(Inventory playerInventory) {
        // Example: main-inventory rows use player indices 9..35 at y 106, 124 and 142. The hotbar,
        // indices 0..8, sits below at y 164 (106 + 58).
        int top = 106;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                m_38897_(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, top + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            m_38897_(new Slot(playerInventory, col, 8 + col * 18, top + 58));
        }
    }

    public boolean m_6875_(Player player) {
        // Valid only while the crafting-station block still stands at pos within the distance
        // m_38889_ allows.
        return m_38889_(ContainerLevelAccess.m_39289_(player.m_9236_(), pos), player,
                AWCoreRegistryAccess.block(AWCoreIds.WAREHOUSE_CRAFTING));
    }

    public ItemStack m_7648_(Player player, int index) {
        if (!player.m_5833_() && player.f_36096_ == this && m_6875_(player)) {
            if (index >= 0 && index < f_38839_.size()) {
                // Shift-clicking the result crafts straight into the player inventory and never
                // goes through slot logic.
                if (index == 0) {
                    return takeResultToInventory(player);
                }
                Slot slot = f_38839_.get(index);
                if (slot != null && slot.m_6657_()) {
                    ItemStack stack = slot.m_7993_();
                    ItemStack original = stack.m_41777_();
                    if (index >= PLAYER_START) {
                        // A book from the player goes only to menu index 1; if that is full, the
                        // move stops instead of trying the grid.
                        if (stack.m_41720_() instanceof ResearchBookItem) {
                            if (!m_38903_(stack, BOOK_SLOT + 1, BOOK_SLOT + 2, false)) {
                                return ItemStack.f_41583_;
                            }
                        }
                        else if (!m_38903_(stack, CRAFT_START + 1, OUTPUT_START + 1, false)) {
                            return ItemStack.f_41583_;
                        }
                    }
                    else if (!m_38903_(stack, PLAYER_START, f_38839_.size(), false)) {
                        return ItemStack.f_41583_;
                    }

                    if (stack.m_41619_()) {
                        slot.m_269060_(ItemStack.f_41583_);
                    }
                    else {
                        slot.m_6654_();
                    }

                    // An unchanged count means nothing fit, and returning empty stops the caller
                    // from repeating the move.
                    if (stack.m_41613_() == original.m_41613_()) {
                        return ItemStack.f_41583_;
                    }
                    slot.m_142406_(player, stack);
                    return original;
                }
                return ItemStack.f_41583_;
            }
            return ItemStack.f_41583_;
        }
        return ItemStack.f_41583_;
    }

    @Override
    public void m_150399_(int slotId, int button, ClickType clickType, Player player) {
        if (player.m_5833_() || player.f_36096_ != this || !m_6875_(player)) {
            return;
        }
        // Only the result slot gets custom handling; every other slot keeps the default click
        // behaviour.
        if (slotId != 0) {
            super.m_150399_(slotId, button, clickType, player);
            return;
        }
        if (level.f_46443_ || !m_6875_(player)) {
            return;
        }
        // With the f_35937_ ability flag and an empty cursor, this gives a full max-size stack of
        // the preview without crafting or touching the warehouse.
        if (clickType == ClickType.CLONE && player.m_150110_().f_35937_ && m_142621_().m_41619_()) {
            ItemStack preview = resultSlots.m_8020_(0);
            if (!preview.m_41619_()) {
                m_142503_(preview.m_255036_(preview.m_41741_()));
            }
            return;
        }
        if (clickType == ClickType.QUICK_MOVE) {
            takeResultToInventory(player);
            return;
        }

        // The plan is built without requireOutputSpace, because the result goes to the cursor, a
        // hotbar slot or the ground rather than the station outputs.
        CraftPlan plan = prepareCraft(level, container, false);
        if (plan == null) {
            return;
        }
        ItemStack result = plan.result;
        ItemStack carried = m_142621_();
        if (clickType == ClickType.PICKUP && (button == 0 || button == 1)) {
            // Example with max size 64: holding 60 plus a result of 4 fits; holding 61 does not,
            // and the click is ignored before anything is consumed.
            if (!carried.m_41619_() && !ItemStack.m_150942_(carried, result)
                    || carried.m_41613_() + result.m_41613_() > result.m_41741_()) {
                return;
            }
            // Commit comes after the fit check and before the cursor changes, so ingredients are
            // taken only when the result can be delivered, and the result is given only if they
            // were taken.
            if (!plan.commit()) {
                return;
            }
            m_142503_(carried.m_41619_() ? result.m_41777_() : carried.m_255036_(carried.m_41613_() + result.m_41613_()));
        }
        else if (clickType == ClickType.SWAP && (button >= 0 && button < 9 || button == 40)) {
            ItemStack target = player.m_150109_().m_8020_(button);
            if (!target.m_41619_() && !ItemStack.m_150942_(target, result)
                    || target.m_41613_() + result.m_41613_() > result.m_41741_()) {
                return;
            }
            if (!plan.commit()) {
                return;
            }
            player.m_150109_().m_6836_(button,
                    target.m_41619_() ? result.m_41777_() : target.m_255036_(target.m_41613_() + result.m_41613_()));
            player.m_150109_().m_6596_();
        }
        else if (clickType == ClickType.THROW && m_142621_().m_41619_()) {
            if (!plan.commit()) {
                return;
            }
            player.m_36176_(result.m_41777_(), false);
        }
        else {
            return;
        }

        // Runs only after a successful delivery, since every failing branch returns earlier; the
        // cache is then reset because the warehouse contents changed.
        result.m_41720_().m_7836_(result, level, player);
        m_6199_(container);
    }

    @Override
    public boolean m_5882_(ItemStack stack, Slot slot) {
        // Keeps the result slot out of whatever super allows, so the preview can never be
        // collected that way.
        return slot.f_40218_ != resultSlots && super.m_5882_(stack, slot);
    }

    private ItemStack takeResultToInventory(Player player) {
        if (level.f_46443_ || !m_6875_(player)) {
            return ItemStack.f_41583_;
        }
        CraftPlan plan = prepareCraft(level, container, false);
        if (plan == null) {
            return ItemStack.f_41583_;
        }
        // The inventory is simulated on copies of player indices 0..35. The real inventory is
        // written only after the result fits and the commit succeeds, so a full inventory never
        // costs ingredients.
        ItemStack[] inventory = new ItemStack[36];
        for (int slot = 0; slot < inventory.length; slot++) {
            inventory[slot] = player.m_150109_().m_8020_(slot).m_41777_();
        }
        if (!insertPlayerInventory(inventory, plan.result) || !plan.commit()) {
            return ItemStack.f_41583_;
        }
        for (int slot = 0; slot < inventory.length; slot++) {
            player.m_150109_().m_6836_(slot, inventory[slot]);
        }
        player.m_150109_().m_6596_();
        plan.result.m_41720_().m_7836_(plan.result, level, player);
        m_6199_(container);
        // A copy is returned so the caller sees a non-empty result and treats the quick move as
        // done.
        return plan.result.m_41777_();
    }

    /**
     * Mutates the array in place: it tops up matching stacks first and fills empty slots second.
     * Example: 8 items and a slot holding 60 of 64 move 4 there, then the other 4 go to the first
     * empty slot. Returns whether everything fit.
     */
    private static boolean insertPlayerInventory(ItemStack[] inventory, ItemStack stack) {
        ItemStack remaining = stack.m_41777_();
        for (int slot = 0; slot < inventory.length && !remaining.m_41619_(); slot++) {
            ItemStack current = inventory[slot];
            if (!current.m_41619_() && ItemStack.m_150942_(current, remaining)) {
                // Math.max guards against a slot that already holds more than its max size.
                int moved = Math.min(remaining.m_41613_(), Math.max(0, current.m_41741_() - current.m_41613_()));
                current.m_41769_(moved);
                remaining.m_41774_(moved);
            }
        }
        for (int slot = 0; slot < inventory.length && !remaining.m_41619_(); slot++) {
            if (inventory[slot].m_41619_()) {
                int moved = Math.min(remaining.m_41613_(), remaining.m_41741_());
                inventory[slot] = remaining.m_255036_(moved);
                remaining.m_41774_(moved);
            }
        }
        return remaining.m_41619_();
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        container.m_5785_(player);
    }

    /**
     * Grid slot that reports every change to m_6199_, so manual edits clear the preview cache at
     * once.
     */
    private class CraftSlot extends Slot {
        private CraftSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public void m_6654_() {
            super.m_6654_();
            WarehouseCraftingStationMenu.this.m_6199_(f_40218_);
        }
    }

    public int getStoredEnergy() {
        // Uses the synced value when level.f_46443_ is set and reads the station directly
        // otherwise.
        return level.f_46443_ ? storedEnergy.m_6501_() : craftingStation == null ? 0 : craftingStation.getStoredEnergy();
    }

    public int getMaxEnergy() {
        // Not synced: it reads the station directly and gives 0 when there is none.
        return craftingStation == null ? 0 : craftingStation.getMaxEnergy();
    }

    public WorksiteInventoryAccess getSideAccess(WorksiteRelativeSide side) {
        return craftingStation == null ? WorksiteInventoryAccess.NONE : craftingStation.getSideAccess(side);
    }

    public boolean isAutoStoreOutput() {
        // Non-zero means auto-store is on, as written by refreshPreview.
        return autoStore.m_6501_() != 0;
    }

    public int getConnectionStatus() {
        return connectionStatus.m_6501_();
    }

    public Component getConnectionDescription() {
        // A missing controller position uses the missing-link text; otherwise status 2 picks the
        // offline text, with the controller coordinates as arguments.
        BlockPos controllerPos = craftingStation == null ? null : craftingStation.getWarehousePos();
        if (controllerPos == null) {
            return Component.m_237115_("guistrings.warehouse.connection_missing");
        }
        return Component.m_237110_(getConnectionStatus() == 2
                        ? "guistrings.warehouse.connection_offline" : "guistrings.warehouse.connection",
                controllerPos.m_123341_(), controllerPos.m_123342_(), controllerPos.m_123343_());
    }

    public static boolean canCraftTemplate(Level level, WarehouseCraftingStationBlockEntity station, boolean requireOutputSpace) {
        return canCraftTemplate(level, station, requireOutputSpace, null);
    }

    /**
     * True when prepareCraft returns a plan; requireOutputSpace is passed on as its toOutput flag.
     */
    public static boolean canCraftTemplate(
            Level level,
            Container container,
            boolean requireOutputSpace,
            @Nullable ItemStack resultOverride) {
        return prepareCraft(level, container, requireOutputSpace) != null;
    }

    /**
     * Crafts one batch without a cursor. The result goes into the station's outputs, or into the
     * warehouse when auto-store is on.
     */
    public static boolean craftTemplateToOutput(Level level, WarehouseCraftingStationBlockEntity station, @Nullable Player player) {
        return craftTemplate(level, station, player, true);
    }

    private static boolean craftTemplate(
            Level level, Container container, @Nullable Player player, boolean toOutput) {
        // Crafting is refused whenever level.f_46443_ is set.
        if (level.f_46443_) {
            return false;
        }
        CraftPlan plan = prepareCraft(level, container, toOutput);
        return plan != null && plan.commit();
    }

    @Nullable
    private static CraftPlan prepareCraft(Level level, Container container, boolean toOutput) {
        if (container instanceof WarehouseCraftingStationBlockEntity station) {
            WarehouseControlBlockEntity warehouse = station.getWarehouse();
            if (warehouse == null) {
                return null;
            }
            CraftingContainer crafting = buildStaticCraftingInput(container);
            Recipe<CraftingContainer> recipe = selectedRecipe(level, container, crafting);
            if (recipe == null) {
                return null;
            }
            ItemStack result = CraftingRecipeSelection.result(recipe, crafting, level);
            if (result.m_41619_()) {
                return null;
            }
            // Auto-store applies only to output crafts; the result then joins the deposits and
            // never needs local output space.
            boolean autoStore = toOutput && station.isAutoStoreOutput();
            if (toOutput && !autoStore && !station.canAcceptOutput(result)) {
                return null;
            }
            List<ItemStack> requirements = getRequiredStacks(crafting, recipe);
            if (requirements.isEmpty()) {
                return null;
            }
            List<ItemStack> deposits = new ArrayList<>();
            // Engineering recipes skip leftovers. For other recipes, non-empty remainders are
            // returned to the warehouse.
            if (!(recipe instanceof EngineeringRecipe)) {
                for (ItemStack remainder : recipe.m_7457_(crafting)) {
                    if (!remainder.m_41619_()) {
                        deposits.add(remainder.m_41777_());
                    }
                }
            }
            if (autoStore) {
                deposits.add(result.m_41777_());
            }
            // Simulate first; the real exchange happens in CraftPlan.commit()
            if (!warehouse.exchange(requirements, deposits, true)) {
                return null;
            }
            // True only for output crafts without auto-store; commit then inserts the result into
            // the station.
            boolean localOutput = toOutput && !autoStore;
            return new CraftPlan(station, warehouse, requirements, deposits, result, localOutput);
        }
        return null;
    }

    /**
     * Holds everything a simulated craft proved possible, so commit can apply it after the caller
     * has checked its own delivery target.
     */
    private record CraftPlan(WarehouseCraftingStationBlockEntity station, WarehouseControlBlockEntity warehouse,
                             List<ItemStack> requirements, List<ItemStack> deposits, ItemStack result,
                             boolean localOutput) {
        private boolean commit() {
            // Time may pass between prepare and commit, so the warehouse link and the local output
            // space are checked again. The exchange itself is run for real and may still fail.
            if (station.getWarehouse() != warehouse || (localOutput && !station.canAcceptOutput(result))) {
                return false;
            }
            if (!warehouse.exchange(requirements, deposits, false)) {
                return false;
            }
            if (localOutput) {
                station.insertOutput(result);
            }
            // Marks the station changed after the exchange and any output insert have been
            // applied.
            station.m_6596_();
            return true;
        }
    }

    private static CraftingContainer buildStaticCraftingInput(Container container) {
        // Static callers have no menu, so a throwaway one is used: quick move does nothing and it
        // always counts as valid.
        TransientCraftingContainer craftingInput = new TransientCraftingContainer(new AbstractContainerMenu(null, -1) {
            @Override
            public ItemStack m_7648_(Player player, int index) {
                return ItemStack.f_41583_;
            }

            @Override
            public boolean m_6875_(Player player) {
                return true;
            }
        }, 3, 3);
        for (int slot = 0; slot < CRAFT_SLOT_COUNT; slot++) {
            craftingInput.m_6836_(slot, container.m_8020_(CRAFT_START + slot));
        }
        return craftingInput;
    }

    private static ItemStack getCraftingResult(Level level, Container container, CraftingContainer crafting) {
        // Uses selectedRecipe, which may also rewrite the station's stored recipe id.
        return CraftingRecipeSelection.result(selectedRecipe(level, container, crafting), crafting, level);
    }

    private static List<Recipe<CraftingContainer>> matchingRecipes(Level level, Container container, CraftingContainer crafting) {
        ItemStack book = container.m_8020_(BOOK_SLOT);
        // Without a book the completed-research set is empty and is passed to
        // CraftingRecipeSelection.matching as such.
        Set<String> completed = book.m_41619_() ? Set.of() : ResearchBookItem.getCompletedResearch(book);
        return CraftingRecipeSelection.matching(level, crafting, completed);
    }

    private static Recipe<CraftingContainer> selectedRecipe(Level level, Container container, CraftingContainer crafting) {
        ResourceLocation selectedId = container instanceof WarehouseCraftingStationBlockEntity station
                ? station.getSelectedRecipeId() : null;
        List<Recipe<CraftingContainer>> recipes = matchingRecipes(level, container, crafting);
        Recipe<CraftingContainer> selected = CraftingRecipeSelection.select(recipes, selectedId);
        if (container instanceof WarehouseCraftingStationBlockEntity recipeStation) {
            ResourceLocation normalized = selected == null ? null : selected.m_6423_();
            // An id that no longer matches is replaced with the recipe chosen by select, or
            // cleared when there is none, so the stored id always names a current match.
            if (!Objects.equals(normalized, selectedId)) {
                recipeStation.setSelectedRecipeId(normalized);
            }
        }
        return selected;
    }

    private Recipe<CraftingContainer> normalizeSelection(List<Recipe<CraftingContainer>> recipes) {
        // Same normalization as selectedRecipe, but on a list already computed, which saves
        // refreshPreview a second matching pass.
        Recipe<CraftingContainer> selected = CraftingRecipeSelection.select(recipes,
                craftingStation == null ? null : craftingStation.getSelectedRecipeId());
        if (craftingStation != null && !Objects.equals(craftingStation.getSelectedRecipeId(),
                selected == null ? null : selected.m_6423_())) {
            craftingStation.setSelectedRecipeId(selected == null ? null : selected.m_6423_());
        }
        return selected;
    }

    /**
     * Map key for getRequiredStacks that ignores count: equality uses m_150942_, and the hash
     * mixes the item's hash with the hash of m_41783_, or 0 when that is null.
     */
    private record StackKey(ItemStack stack) {
        @Override
        public boolean equals(Object obj) {
            return obj instanceof StackKey other && ItemStack.m_150942_(stack, other.stack);
        }

        @Override
        public int hashCode() {
            int result = stack.m_41720_().hashCode();
            return 31 * result + (stack.m_41783_() == null ? 0 : stack.m_41783_().hashCode());
        }
    }

    /**
     * Counts the summed amount for one key while requirements are gathered; the template keeps the
     * first stack seen.
     */
    private static class RequiredStack {
        private final ItemStack template;

        private int count;

        private RequiredStack(ItemStack template) {
            this.template = template;
        }
    }
}
