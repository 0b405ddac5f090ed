/*
 * Runs an auto crafting station's screen: a read-only preview slot, a research book slot, a 3x3
 * pattern grid, an output row, resource rows, then the player inventory. Each change to the grid
 * re-derives the matching recipes from the grid and the book's completed research. It keeps the
 * station's stored recipe choice consistent with those matches and publishes the preview and the
 * match count. The static canCraft and craftOnce reuse the same helpers without a menu: the grid
 * acts only as a pattern, items are drawn from the resource rows, and the result goes to the
 * output row. Button ids select the previous or next recipe or request one craft.
 */
package net.lanriren.ancientwarfare.core.menu;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.core.BlockPos;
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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.lanriren.ancientwarfare.core.common.engineering.CraftingRecipeSelection;
import net.lanriren.ancientwarfare.core.common.engineering.EngineeringRecipe;
import net.lanriren.ancientwarfare.core.common.engineering.EngineeringRecipeTransfer;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.item.ResearchBookItem;
import net.lanriren.ancientwarfare.core.tile.AutoCraftingBlockEntity;

public class AutoCraftingMenu extends AbstractContainerMenu {
    /**
     * Button ids accepted by m_6366_; the two recipe ids sit far above CRAFT_BUTTON so they cannot
     * collide with it.
     */
    public static final int CRAFT_BUTTON = 1;
    public static final int PREVIOUS_RECIPE_BUTTON = 1000;
    public static final int NEXT_RECIPE_BUTTON = 1001;

    /**
     * Indices into the station container, not into the menu: book 0, grid 1 to 9, resources 10 to
     * 27, outputs 28 to 36. Menu indices are shifted by one because the preview slot is added
     * first.
     */
    private static final int BOOK_SLOT = 0;
    private static final int CRAFT_START = 1;
    private static final int RESOURCE_START = 10;
    private static final int RESOURCE_COUNT = 18;
    private static final int OUTPUT_START = 28;
    private static final int OUTPUT_COUNT = 9;

    private final BlockPos pos;
    private final Level level;
    private final AutoCraftingBlockEntity station;
    private final Container container;
    private final ResultContainer resultSlots = new ResultContainer();
    /**
     * Number of recipes matching the grid, registered as a data slot so hasMultipleRecipes on the
     * client sees the value counted on the server.
     */
    private final DataSlot matchingRecipeCount = DataSlot.m_39401_();

    public AutoCraftingMenu(int id, Inventory inventory, BlockPos pos) {
        super(AWCoreRegistryAccess.menu(AWCoreIds.AUTO_CRAFTING), id);
        this.pos = pos;
        this.level = inventory.f_35978_.m_9236_();

        BlockEntity entity = level.m_7702_(pos);
        // When the block entity at pos is missing or of another type, station stays null and a
        // detached container of OUTPUT_START + OUTPUT_COUNT = 37 slots backs the slots, so every
        // index below stays valid; station-only features then return 0 or false, or do nothing.
        station = entity instanceof AutoCraftingBlockEntity autoCrafting ? autoCrafting : null;
        container = station == null ? new SimpleContainer(OUTPUT_START + OUTPUT_COUNT) : station;

        // Preview slot at menu index 0: it neither accepts items nor lets a player take them, so
        // it only shows what the selected recipe would produce.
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
        // Only research books fit here; the book's completed research is passed to recipe
        // matching.
        m_38897_(new Slot(container, BOOK_SLOT, 8, 26) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return stack.m_41720_() instanceof ResearchBookItem;
            }
        });
        for (int y = 0; y < 3; y++) {
            for (int x = 0; x < 3; x++) {
                // Grid slot at container index 1 to 9 in row-major order; after any change it
                // reruns m_6199_ on this menu so the preview and match count follow the new
                // pattern.
                m_38897_(new Slot(container, CRAFT_START + x + y * 3, 62 + x * 18, 8 + y * 18) {
                    @Override
                    public void m_6654_() {
                        super.m_6654_();
                        AutoCraftingMenu.this.m_6199_(f_40218_);
                    }
                });
            }
        }
        // The output row comes before the resource rows in the menu, although its container
        // indices (28 to 36) come after them; m_7648_ relies on this menu order.
        for (int x = 0; x < OUTPUT_COUNT; x++) {
            m_38897_(new Slot(container, OUTPUT_START + x, 8 + x * 18, 66));
        }
        for (int y = 0; y < 2; y++) {
            for (int x = 0; x < 9; x++) {
                m_38897_(new Slot(container, RESOURCE_START + x + y * 9, 8 + x * 18, 84 + y * 18));
            }
        }
        // Player slots start at menu index 38 and run for 36 slots.
        addPlayerInventory(inventory);
        m_38895_(matchingRecipeCount);
        // Computes the initial preview and match count once all slots exist.
        m_6199_(container);
    }

    @Override
    public void m_6199_(Container changedContainer) {
        // Recipe lookup and writes to the stored selection run only when f_46443_ is unset (the
        // server side); the client receives the preview and count through synchronization.
        if (level.f_46443_) {
            return;
        }
        CraftingContainer crafting = template(container);
        List<Recipe<CraftingContainer>> recipes = matchingRecipes(level, container, crafting);
        // normalizeSelection may rewrite the station's stored recipe id, so it runs before the
        // count and preview are published.
        Recipe<CraftingContainer> selected = normalizeSelection(recipes);
        matchingRecipeCount.m_6422_(recipes.size());
        resultSlots.m_6836_(0, CraftingRecipeSelection.result(selected, crafting, level));
        m_38946_();
    }

    /**
     * Main inventory rows use inventory indices 9 to 35; the hotbar, indices 0 to 8, gets its own
     * row at y 190.
     */
    private void addPlayerInventory(Inventory inventory) {
        for (int y = 0; y < 3; y++) {
            for (int x = 0; x < 9; x++) {
                m_38897_(new Slot(inventory, x + y * 9 + 9, 8 + x * 18, 132 + y * 18));
            }
        }
        for (int x = 0; x < 9; x++) {
            m_38897_(new Slot(inventory, x, 8 + x * 18, 190));
        }
    }

    public int getStoredEnergy() {
        return station == null ? 0 : station.getStoredEnergy();
    }

    public int getMaxEnergy() {
        return station == null ? 0 : station.getMaxEnergy();
    }

    public boolean hasStation() {
        return station != null;
    }

    public boolean hasMultipleRecipes() {
        // True only after the server has counted at least two matches, which is also the only case
        // in which the cycle buttons act.
        return matchingRecipeCount.m_6501_() > 1;
    }

    @Override
    public boolean m_6875_(Player player) {
        return m_38889_(ContainerLevelAccess.m_39289_(player.m_9236_(), pos),
                player, AWCoreRegistryAccess.block(AWCoreIds.AUTO_CRAFTING));
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Out-of-range indices and empty slots move nothing and return the empty stack.
        if (index < 0 || index >= f_38839_.size()) {
            return ItemStack.f_41583_;
        }
        Slot source = f_38839_.get(index);
        if (!source.m_6657_()) {
            return ItemStack.f_41583_;
        }
        // The copy is returned so the caller sees what was moved; moving is the live stack that
        // m_38903_ shrinks in place.
        ItemStack original = source.m_7993_().m_41777_();
        ItemStack moving = source.m_7993_();
        // Menu order: result, book, 9 grid slots, output row, resource rows, player inventory.
        int outputStart = 11;
        int resourceStart = outputStart + OUTPUT_COUNT;
        int playerStart = resourceStart + RESOURCE_COUNT;
        int playerEnd = playerStart + 36;
        boolean moved;
        // The preview and the book go to the player inventory; grid items go to the resource rows.
        if (index < 2) {
            moved = m_38903_(moving, playerStart, playerEnd, false);
        } else if (index < outputStart) {
            moved = m_38903_(moving, resourceStart, playerStart, false);
        } else if (index < resourceStart) {
            moved = m_38903_(moving, playerStart, playerEnd, false);
        } else if (index < playerStart) {
            moved = m_38903_(moving, playerStart, playerEnd, false);
        } else if (moving.m_41720_() instanceof ResearchBookItem) {
            moved = m_38903_(moving, CRAFT_START, CRAFT_START + 1, false);
        } else {
            moved = m_38903_(moving, resourceStart, playerStart, false);
        }
        if (!moved) {
            return ItemStack.f_41583_;
        }
        // An emptied source is cleared explicitly; a partly moved one is only marked changed.
        if (moving.m_41619_()) {
            source.m_5852_(ItemStack.f_41583_);
        } else {
            source.m_6654_();
        }
        source.m_142406_(player, moving);
        return original;
    }

    @Override
    public boolean m_6366_(Player player, int id) {
        // Buttons do nothing on the client or without a station.
        if (level.f_46443_ || station == null) {
            return false;
        }
        if (id == PREVIOUS_RECIPE_BUTTON || id == NEXT_RECIPE_BUTTON) {
            // Matches are recomputed here rather than read from the data slot, so the check uses
            // the current grid.
            CraftingContainer crafting = template(container);
            List<Recipe<CraftingContainer>> recipes = matchingRecipes(level, container, crafting);
            if (recipes.size() < 2) {
                return false;
            }
            // Steps the stored id one place backward or forward through the matching list, then
            // refreshes the preview so the new choice shows at once.
            station.setSelectedRecipeId(CraftingRecipeSelection.cycle(
                    recipes, station.getSelectedRecipeId(), id == PREVIOUS_RECIPE_BUTTON ? -1 : 1));
            m_6199_(container);
            return true;
        }
        // Any other id, or a craft that fails, reports false.
        return id == CRAFT_BUTTON && station.craftOnce();
    }

    public boolean transferEngineeringRecipe(Player player, ResourceLocation recipeId) {
        if (level.f_46443_ || recipeId == null || station == null) {
            return false;
        }
        // Resolves the id in the recipe manager and accepts the recipe only if its type is the
        // engineering type; an unknown id or another type yields false. The fill receives the
        // container, the grid start, the book slot, the player's inventory and a single resource
        // range of 18 slots starting at index 10.
        boolean transferred = level.m_7465_().m_44043_(recipeId)
                .filter(recipe -> recipe.m_6671_() == AWCoreRegistryAccess.recipeType(AWCoreIds.id("engineering")))
                .map(recipe -> EngineeringRecipeTransfer.fill(container, CRAFT_START, BOOK_SLOT, player.m_150109_(),
                        (EngineeringRecipe) recipe, new int[]{RESOURCE_START}, new int[]{RESOURCE_COUNT}))
                .orElse(false);
        // The preview is refreshed only when something was transferred.
        if (transferred) {
            m_6199_(container);
        }
        return transferred;
    }

    /**
     * Requires a non-empty result for the stored selection, enough items in the resource rows for
     * the whole pattern, and room in the output row for the full result.
     */
    public static boolean canCraft(Level level, AutoCraftingBlockEntity station) {
        if (level == null || station == null) {
            return false;
        }
        CraftingContainer template = template(station);
        ItemStack result = result(level, station, template);
        return !result.m_41619_() && hasResources(station, template) && hasOutputSpace(station, result);
    }

    /**
     * The check comes first, so resources are consumed only when the whole result is known to fit;
     * insertOutput itself places what it can and has no failure path.
     */
    public static boolean craftOnce(Level level, AutoCraftingBlockEntity station) {
        if (!canCraft(level, station)) {
            return false;
        }
        CraftingContainer template = template(station);
        // Each entry is one kind of item with the total count the grid asks for, and that many are
        // taken from the resource rows; the grid itself is not changed.
        Map<StackKey, Integer> required = required(template);
        for (Map.Entry<StackKey, Integer> entry : required.entrySet()) {
            removeResources(station, entry.getKey().stack, entry.getValue());
        }
        // The result is computed from the same grid pattern, so removing resources does not change
        // it.
        ItemStack result = result(level, station, template);
        insertOutput(station, result);
        // Marks the station changed because its stacks were edited directly.
        station.m_6596_();
        return true;
    }

    /**
     * Builds a 3x3 crafting container from container slots 1 to 9 in order. Its owner is a
     * throwaway menu with id -1 that moves nothing and always reports itself valid, since the
     * container is only used to match recipes.
     */
    private static CraftingContainer template(Container container) {
        TransientCraftingContainer crafting = new TransientCraftingContainer(new AbstractContainerMenu(null, -1) {
            @Override
            public ItemStack m_7648_(Player player, int index) {
                return ItemStack.f_41583_;
            }

            @Override
            public boolean m_6875_(Player player) {
                return true;
            }
        }, 3, 3);
        for (int i = 0; i < 9; i++) {
            crafting.m_6836_(i, container.m_8020_(CRAFT_START + i));
        }
        return crafting;
    }

    /**
     * Static path used by canCraft and craftOnce; through selectedRecipe it may also update the
     * stored id.
     */
    private static ItemStack result(Level level, Container container, CraftingContainer crafting) {
        return CraftingRecipeSelection.result(selectedRecipe(level, container, crafting), crafting, level);
    }

    private static List<Recipe<CraftingContainer>> matchingRecipes(
            Level level, Container container, CraftingContainer crafting) {
        // With no book, the matcher receives an empty completed-research set.
        ItemStack book = container.m_8020_(BOOK_SLOT);
        Set<String> completed = book.m_41619_() ? Set.of() : ResearchBookItem.getCompletedResearch(book);
        return CraftingRecipeSelection.matching(level, crafting, completed);
    }

    private static Recipe<CraftingContainer> selectedRecipe(Level level, Container container,
            CraftingContainer crafting) {
        // Only a station container carries a stored choice; any other container passes null.
        ResourceLocation selectedId = container instanceof AutoCraftingBlockEntity station
                ? station.getSelectedRecipeId() : null;
        List<Recipe<CraftingContainer>> recipes = matchingRecipes(level, container, crafting);
        Recipe<CraftingContainer> selected = CraftingRecipeSelection.select(recipes, selectedId);
        // If the chosen recipe's id differs from the stored id, including when nothing matches and
        // null is chosen, the station is updated so the stored choice names the recipe actually
        // used.
        if (container instanceof AutoCraftingBlockEntity station) {
            ResourceLocation normalized = selected == null ? null : selected.m_6423_();
            if (!Objects.equals(normalized, selectedId)) {
                station.setSelectedRecipeId(normalized);
            }
        }
        return selected;
    }

    /**
     * Same normalization as selectedRecipe, but through the menu's own station field and on a list
     * the caller has already computed.
     */
    private Recipe<CraftingContainer> normalizeSelection(List<Recipe<CraftingContainer>> recipes) {
        Recipe<CraftingContainer> selected = CraftingRecipeSelection.select(
                recipes, station == null ? null : station.getSelectedRecipeId());
        if (station != null && !Objects.equals(station.getSelectedRecipeId(),
                selected == null ? null : selected.m_6423_())) {
            station.setSelectedRecipeId(selected == null ? null : selected.m_6423_());
        }
        return selected;
    }

    /**
     * Sums each required kind over all 18 resource slots. For example, a grid needing 3 iron
     * passes with resource stacks of 2 and 2 (total 4) and fails with a single stack of 2.
     */
    private static boolean hasResources(Container container, CraftingContainer template) {
        for (Map.Entry<StackKey, Integer> entry : required(template).entrySet()) {
            int count = 0;
            for (int i = 0; i < RESOURCE_COUNT; i++) {
                ItemStack stack = container.m_8020_(RESOURCE_START + i);
                if (!stack.m_41619_() && ItemStack.m_150942_(stack, entry.getKey().stack)) {
                    count += stack.m_41613_();
                }
            }
            if (count < entry.getValue()) {
                return false;
            }
        }
        return true;
    }

    /**
     * First subtracts the free room in matching output stacks, then one full stack size per empty
     * slot until nothing remains. Example: a result of 4 with a maximum stack of 64, next to an
     * output stack of 62, leaves 2; the next empty slot takes that to -62, so there is space.
     */
    private static boolean hasOutputSpace(Container container, ItemStack result) {
        int remaining = result.m_41613_();
        for (int i = 0; i < OUTPUT_COUNT; i++) {
            ItemStack stack = container.m_8020_(OUTPUT_START + i);
            if (!stack.m_41619_() && ItemStack.m_150942_(stack, result)) {
                remaining -= Math.max(0, stack.m_41741_() - stack.m_41613_());
            }
        }
        for (int i = 0; i < OUTPUT_COUNT && remaining > 0; i++) {
            if (container.m_8020_(OUTPUT_START + i).m_41619_()) {
                remaining -= result.m_41741_();
            }
        }
        return remaining <= 0;
    }

    /**
     * Takes from the resource slots front to back until count is met. Needing 3 from stacks of 2
     * and 2 takes 2, then 1, leaving 1 behind.
     */
    private static void removeResources(Container container, ItemStack template, int count) {
        for (int i = 0; i < RESOURCE_COUNT && count > 0; i++) {
            ItemStack stack = container.m_8020_(RESOURCE_START + i);
            if (!stack.m_41619_() && ItemStack.m_150942_(stack, template)) {
                int moved = Math.min(count, stack.m_41613_());
                stack.m_41774_(moved);
                count -= moved;
            }
        }
    }

    /**
     * Tops up matching output stacks first, then fills empty slots with copies of at most one
     * stack size each, shrinking result as it goes, so the passed stack is used up by this call.
     */
    private static void insertOutput(Container container, ItemStack result) {
        for (int i = 0; i < OUTPUT_COUNT && !result.m_41619_(); i++) {
            ItemStack stack = container.m_8020_(OUTPUT_START + i);
            if (!stack.m_41619_() && ItemStack.m_150942_(stack, result)) {
                int moved = Math.min(result.m_41613_(), stack.m_41741_() - stack.m_41613_());
                stack.m_41769_(moved);
                result.m_41774_(moved);
            }
        }
        for (int i = 0; i < OUTPUT_COUNT && !result.m_41619_(); i++) {
            if (container.m_8020_(OUTPUT_START + i).m_41619_()) {
                int moved = Math.min(result.m_41613_(), result.m_41741_());
                container.m_6836_(OUTPUT_START + i, result.m_255036_(moved));
                result.m_41774_(moved);
            }
        }
    }

    /**
     * Groups the grid's stacks by kind under a single-count key and sums their counts, so grid
     * slots holding 1, 1 and 2 planks require 4 planks. Insertion order follows the grid from slot
     * 0, which sets the order in which craftOnce removes resources.
     */
    private static Map<StackKey, Integer> required(CraftingContainer template) {
        Map<StackKey, Integer> values = new LinkedHashMap<>();
        for (int i = 0; i < 9; i++) {
            ItemStack stack = template.m_8020_(i);
            if (!stack.m_41619_()) {
                values.merge(new StackKey(stack.m_255036_(1)), stack.m_41613_(), Integer::sum);
            }
        }
        return values;
    }

    private static ItemStack[] items(CraftingContainer crafting) {
        ItemStack[] values = new ItemStack[9];
        for (int i = 0; i < 9; i++) {
            values[i] = crafting.m_8020_(i);
        }
        return values;
    }

    /**
     * Map key that compares stacks with m_150942_ instead of by identity; the hash ignores the
     * count, so keys built from stacks of any size hash alike.
     */
    private record StackKey(ItemStack stack) {
        @Override
        public boolean equals(Object o) {
            return o instanceof StackKey other && ItemStack.m_150942_(stack, other.stack);
        }

        @Override
        public int hashCode() {
            return stack.m_41720_().hashCode() * 31 + (stack.m_41783_() == null ? 0 : stack.m_41783_().hashCode());
        }
    }
}
