/*
 * Defines an engineering recipe for a 3 by 3 grid and plugs it into the game's recipe system.
 * consumptionCounts is the core: it checks nine stacks against nine EngineeringIngredients, either
 * slot by slot or, when shapeless, by a backtracking match. It returns how many items each slot
 * must give up. matches and the container-based override build on it, and the remaining overrides
 * report the id, output copy, ingredient list, serializer and type.
 */
package net.lanriren.ancientwarfare.core.common.engineering;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;

public record EngineeringRecipe(
        ResourceLocation id,
        EngineeringIngredient[] ingredients,
        boolean shapeless,
        ItemStack result,
        @Nullable String requiredResearch
) implements Recipe<CraftingContainer> {
    public boolean matches(ItemStack[] stacks) {
        return consumptionCounts(stacks) != null;
    }

    @Nullable
    public int[] consumptionCounts(ItemStack[] stacks) {
        // Both arrays must have nine entries; the serializer always builds nine ingredients and
        // pads shapeless ones with empty.
        if (stacks.length != 9 || ingredients.length != 9) {
            return null;
        }
        if (shapeless) {
            return shapelessConsumption(stacks);
        }
        // Shaped recipes are position-fixed: ingredient i is checked only against slot i, with no
        // shifting or mirroring.
        int[] counts = new int[9];
        for (int index = 0; index < ingredients.length; index++) {
            EngineeringIngredient ingredient = ingredients[index];
            ItemStack stack = stacks[index];
            if (ingredient.isEmpty()) {
                // An empty ingredient demands an empty stack, so an extra item anywhere breaks the
                // match.
                if (!stack.m_41619_()) {
                    return null;
                }
            } else if (ingredient.test(stack)) {
                counts[index] = ingredient.count();
            } else {
                return null;
            }
        }
        return counts;
    }

    @Nullable
    private int[] shapelessConsumption(ItemStack[] stacks) {
        List<Integer> nonEmpty = new ArrayList<>();
        for (int index = 0; index < stacks.length; index++) {
            if (!stacks[index].m_41619_()) {
                nonEmpty.add(index);
            }
        }
        List<EngineeringIngredient> required = Arrays.stream(ingredients).filter(ingredient -> !ingredient.isEmpty()).toList();
        // Occupied slots must pair one to one with required ingredients, so a stray extra item
        // fails before any search starts.
        if (nonEmpty.size() != required.size()) {
            return null;
        }
        int[] counts = new int[9];
        return assignShapeless(0, required, nonEmpty, new boolean[9], stacks, counts) ? counts : null;
    }

    // Backtracking search that gives each required ingredient its own occupied slot.
    private boolean assignShapeless(
            int ingredientIndex,
            List<EngineeringIngredient> required,
            List<Integer> nonEmpty,
            boolean[] used,
            ItemStack[] stacks,
            int[] counts
    ) {
        // Every required ingredient now has its own slot, so the assignment is complete.
        if (ingredientIndex >= required.size()) {
            return true;
        }
        EngineeringIngredient ingredient = required.get(ingredientIndex);
        for (int slot : nonEmpty) {
            if (used[slot] || !ingredient.test(stacks[slot])) {
                continue;
            }
            used[slot] = true;
            counts[slot] = ingredient.count();
            // A greedy pick can fail. If ingredient A accepts planks or logs and B accepts only
            // planks, with planks in slot 0 and logs in slot 1, A first takes slot 0 and B finds
            // nothing. The search then retries A on slot 1.
            if (assignShapeless(ingredientIndex + 1, required, nonEmpty, used, stacks, counts)) {
                return true;
            }
            // Undoing the claim also clears the count, so a failed branch leaves no stale
            // consumption.
            counts[slot] = 0;
            used[slot] = false;
        }
        return false;
    }

    public ItemStack assemble() {
        // A copy is returned so callers can change it without altering the stored result.
        return result.m_41777_();
    }

    @Override
    public boolean m_5818_(CraftingContainer container, Level level) {
        // Any grid that is not exactly 3 by 3 is rejected at once.
        if (container.m_39347_() != 3 || container.m_39346_() != 3) {
            return false;
        }
        ItemStack[] stacks = new ItemStack[9];
        for (int i = 0; i < stacks.length; i++) {
            stacks[i] = container.m_8020_(i);
        }
        return this.matches(stacks);
    }

    @Override
    public ItemStack m_5874_(CraftingContainer container, RegistryAccess registryAccess) {
        return assemble();
    }

    @Override
    public boolean m_8004_(int width, int height) {
        return width >= 3 && height >= 3;
    }

    @Override
    public ItemStack m_8043_(RegistryAccess registryAccess) {
        return result.m_41777_();
    }

    @Override
    public NonNullList<Ingredient> m_7527_() {
        // Only the plain Ingredient of each slot is exposed; counts and required tags are left
        // out.
        NonNullList<Ingredient> out = NonNullList.m_122780_(ingredients.length, Ingredient.f_43901_);
        for (int i = 0; i < ingredients.length; i++) {
            out.set(i, ingredients[i].ingredient());
        }
        return out;
    }

    @Override
    public ResourceLocation m_6423_() {
        return id;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return AWCoreRegistryAccess.recipeSerializer(AWCoreIds.id("engineering"));
    }

    @Override
    public RecipeType<?> m_6671_() {
        return AWCoreRegistryAccess.recipeType(AWCoreIds.id("engineering"));
    }

    @Override
    public boolean m_5598_() {
        return true;
    }
}
