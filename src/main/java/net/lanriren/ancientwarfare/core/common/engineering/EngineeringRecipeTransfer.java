/*
 * Moves a recipe's ingredients into a nine-slot crafting grid inside a block inventory, drawing
 * from chosen block slot ranges and the first 36 player inventory slots. fill copies every
 * involved stack, then arrangeForTransfer decides which ingredient belongs in each grid slot. Each
 * slot is then reconciled on the copies: insert returns surplus or wrong items and take pulls
 * missing ones. The copies are written back only if all nine slots succeed, so a false result
 * leaves both inventories untouched.
 */
package net.lanriren.ancientwarfare.core.common.engineering;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.lanriren.ancientwarfare.core.common.research.ResearchBookData;

public final class EngineeringRecipeTransfer {
    private EngineeringRecipeTransfer() {
    }

    /**
     * slotsToSearch and nSlotsToSearch are parallel arrays of start slot and slot count. For
     * example, {10, 30} with {9, 3} searches block slots 10–18 and then 30–32. The call fails
     * early if the recipe does not have exactly nine ingredients, if its research is not unlocked,
     * or if the two arrays differ in length.
     */
    public static boolean fill(Container blockInventory, int gridStart, int researchSlot, Inventory playerInventory,
            EngineeringRecipe recipe, int[] slotsToSearch, int[] nSlotsToSearch) {
        if (recipe == null || recipe.ingredients().length != 9 || !researchUnlocked(blockInventory.m_8020_(researchSlot), recipe)) {
            return false;
        }
        if (slotsToSearch.length != nSlotsToSearch.length) {
            return false;
        }

        // The order of this list is the order in which take and insert try block slots, and all
        // block slots are tried before player slots.
        List<Source> sources = new ArrayList<>();
        for (int index = 0; index < slotsToSearch.length; index++) {
            for (int slot = 0; slot < nSlotsToSearch[index]; slot++) {
                int idx = slotsToSearch[index] + slot;
                sources.add(new Source(blockInventory, idx, blockInventory.m_8020_(idx).m_41777_()));
            }
        }
        // Only player slots 0 to 35 are read or written. Any later slots are never touched.
        ItemStack[] mainStacks = new ItemStack[36];
        for (int i = 0; i < mainStacks.length; i++) {
            mainStacks[i] = playerInventory.m_8020_(i).m_41777_();
        }
        ItemStack[] grid = new ItemStack[9];
        for (int i = 0; i < grid.length; i++) {
            grid[i] = blockInventory.m_8020_(gridStart + i).m_41777_();
        }
        // A null result means a shapeless recipe could not be laid out, so nothing is moved.
        EngineeringIngredient[] ingredients = arrangeForTransfer(recipe, grid, sources, mainStacks);
        if (ingredients == null) {
            return false;
        }

        for (int slot = 0; slot < 9; slot++) {
            EngineeringIngredient ingredient = ingredients[slot];
            ItemStack stack = grid[slot];
            // A slot that should stay empty has its current item sent back to storage. If that
            // item does not fit, the whole transfer fails.
            if (ingredient.isEmpty()) {
                if (!stack.m_41619_() && !insert(sources, mainStacks, stack)) {
                    return false;
                }
                grid[slot] = ItemStack.f_41583_;
                continue;
            }
            // A matching item stays in place and only its surplus is returned. For example, 10
            // items in a slot that needs 1: a copy of 9 is inserted and the grid stack is set to
            // 1.
            if (ingredient.test(stack)) {
                if (stack.m_41613_() > ingredient.count()) {
                    ItemStack excess = stack.m_255036_(stack.m_41613_() - ingredient.count());
                    if (!insert(sources, mainStacks, excess)) {
                        return false;
                    }
                    grid[slot].m_41764_(ingredient.count());
                }
                continue;
            }
            // A wrong item is moved out before the right one is taken, so the slot is free for the
            // taken stack.
            if (!stack.m_41619_() && !insert(sources, mainStacks, stack)) {
                return false;
            }
            // An empty result means no source held a matching item, which aborts the transfer.
            ItemStack taken = take(ingredient, sources, mainStacks);
            if (taken.m_41619_()) {
                return false;
            }
            grid[slot] = taken;
        }

        // All work was done on copies; only commit once every slot could be filled.
        for (Source source : sources) {
            // Every source slot is written back, including unchanged ones, because insert may have
            // replaced a Source's stack object.
            source.container.m_6836_(source.slot, source.stack);
        }
        for (int i = 0; i < mainStacks.length; i++) {
            playerInventory.m_6836_(i, mainStacks[i]);
        }
        playerInventory.m_6596_();
        for (int slot = 0; slot < grid.length; slot++) {
            blockInventory.m_6836_(gridStart + slot, grid[slot]);
        }
        blockInventory.m_6596_();
        return true;
    }

    // Shapeless recipes keep matching grid items in place and put the rest into the first free slots.
    private static EngineeringIngredient[] arrangeForTransfer(EngineeringRecipe recipe, ItemStack[] grid, List<Source> sources, ItemStack[] mainStacks) {
        // Shaped recipes use the recipe's own nine-slot layout unchanged.
        if (!recipe.shapeless()) {
            return recipe.ingredients();
        }
        List<EngineeringIngredient> required = Arrays.stream(recipe.ingredients())
                .filter(ingredient -> !ingredient.isEmpty())
                .toList();
        EngineeringIngredient[] arranged = new EngineeringIngredient[9];
        Arrays.fill(arranged, EngineeringIngredient.empty());
        boolean[] used = new boolean[required.size()];

        // First pass: each occupied grid slot claims the first unclaimed ingredient it satisfies,
        // and used stops one ingredient from being claimed twice. For example, with ingredients
        // stick, stick, plank and a stick in slot 4, slot 4 takes the first stick.
        for (int slot = 0; slot < grid.length; slot++) {
            if (grid[slot].m_41619_()) {
                continue;
            }
            for (int index = 0; index < required.size(); index++) {
                if (used[index] || !required.get(index).test(grid[slot])) {
                    continue;
                }
                arranged[slot] = required.get(index);
                used[index] = true;
                break;
            }
        }

        // Second pass: each unclaimed ingredient goes into the first unassigned slot. That slot
        // may still hold a non-matching item, which fill later displaces.
        for (int index = 0; index < required.size(); index++) {
            if (used[index]) {
                continue;
            }
            EngineeringIngredient ingredient = required.get(index);
            // Only presence is checked here, not quantity and not whether another ingredient also
            // wants the same stack. The real shortfall surfaces later when take returns empty.
            if (!available(ingredient, sources, mainStacks)) {
                return null;
            }
            int empty = firstEmpty(arranged);
            // This happens only when there is no free position left for an unclaimed ingredient.
            if (empty < 0) {
                return null;
            }
            arranged[empty] = ingredient;
        }
        return arranged;
    }

    /**
     * Returns true on the first block or player stack the ingredient accepts, without consuming
     * anything.
     */
    private static boolean available(EngineeringIngredient ingredient, List<Source> sources, ItemStack[] mainStacks) {
        for (Source source : sources) {
            if (ingredient.test(source.stack)) {
                return true;
            }
        }
        for (ItemStack stack : mainStacks) {
            if (ingredient.test(stack)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the index of the first empty ingredient, or -1 when all nine positions are assigned.
     */
    private static int firstEmpty(EngineeringIngredient[] ingredients) {
        for (int slot = 0; slot < ingredients.length; slot++) {
            if (ingredients[slot].isEmpty()) {
                return slot;
            }
        }
        return -1;
    }

    /**
     * && binds tighter than ||. A recipe with no required research always passes; otherwise the
     * research slot must hold non-empty notes whose completed research satisfies the recipe.
     */
    private static boolean researchUnlocked(ItemStack researchNotes, EngineeringRecipe recipe) {
        return recipe.requiredResearch() == null
                || !researchNotes.m_41619_()
                        && EngineeringRecipeLogic.hasCompletedResearch(ResearchBookData.getCompletedResearch(researchNotes), recipe.requiredResearch());
    }

    /**
     * Takes ingredient.count() items from the first non-empty matching stack, checking block
     * sources in list order before player slots. Only the working copies are changed, and the
     * empty stack is returned when nothing matches.
     */
    private static ItemStack take(EngineeringIngredient ingredient, List<Source> sources, ItemStack[] mainStacks) {
        for (Source source : sources) {
            if (!source.stack.m_41619_() && ingredient.test(source.stack)) {
                ItemStack result = source.stack.m_255036_(ingredient.count());
                source.stack.m_41774_(ingredient.count());
                return result;
            }
        }
        for (int i = 0; i < mainStacks.length; i++) {
            if (!mainStacks[i].m_41619_() && ingredient.test(mainStacks[i])) {
                ItemStack result = mainStacks[i].m_255036_(ingredient.count());
                mainStacks[i].m_41774_(ingredient.count());
                return result;
            }
        }
        return ItemStack.f_41583_;
    }

    // Merges into matching stacks first, then empty slots; block sources before the player inventory.
    private static boolean insert(List<Source> sources, ItemStack[] mainStacks, ItemStack stack) {
        // Works on a copy so that the caller's stack, often a grid entry, is not shrunk.
        ItemStack remaining = stack.m_41777_();
        for (Source source : sources) {
            if (!source.stack.m_41619_() && ItemStack.m_150942_(source.stack, remaining)) {
                // For example, a source holding 60 of a max 64 with 10 remaining receives 4, and 6
                // remain for later slots.
                int space = source.stack.m_41741_() - source.stack.m_41613_();
                int moved = Math.min(remaining.m_41613_(), space);
                source.stack.m_41769_(moved);
                remaining.m_41774_(moved);
                if (remaining.m_41619_()) {
                    return true;
                }
            }
        }
        // Empty block slots then each receive up to one full stack. For example, 100 items with a
        // max stack of 64 become 64 in one slot and 36 in the next.
        for (Source source : sources) {
            if (source.stack.m_41619_()) {
                int moved = Math.min(remaining.m_41613_(), remaining.m_41741_());
                source.stack = remaining.m_255036_(moved);
                remaining.m_41774_(moved);
                if (remaining.m_41619_()) {
                    return true;
                }
            }
        }
        for (ItemStack main : mainStacks) {
            if (!main.m_41619_() && ItemStack.m_150942_(main, remaining)) {
                int space = main.m_41741_() - main.m_41613_();
                int moved = Math.min(remaining.m_41613_(), space);
                main.m_41769_(moved);
                remaining.m_41774_(moved);
                if (remaining.m_41619_()) {
                    return true;
                }
            }
        }
        for (int i = 0; i < mainStacks.length; i++) {
            if (mainStacks[i].m_41619_()) {
                int moved = Math.min(remaining.m_41613_(), remaining.m_41741_());
                mainStacks[i] = remaining.m_255036_(moved);
                remaining.m_41774_(moved);
                if (remaining.m_41619_()) {
                    return true;
                }
            }
        }
        // Whatever did not fit leads to false. Partial moves already applied to the copies are
        // then discarded by fill, which never commits.
        return false;
    }

    /**
     * Pairs a container slot with a working copy of its stack. insert may replace the stack when
     * it fills an empty slot, and fill writes the stack back to container and slot.
     */
    private static final class Source {
        private final Container container;
        private final int slot;
        private ItemStack stack;

        private Source(Container container, int slot, ItemStack stack) {
            this.container = container;
            this.slot = slot;
            this.stack = stack;
        }
    }
}
