/*
 * Defines a crafting recipe that copies an order's data onto a blank order of the same item.
 * getOrderPair scans the grid once and is used by both the match step and the result step, so both
 * agree on which stack is the template and which is the blank. Only the five order items listed in
 * isCopyableOrder qualify.
 */
package net.lanriren.ancientwarfare.core.crafting;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;

public class OrderCopyingRecipe extends CustomRecipe {
    public OrderCopyingRecipe(ResourceLocation id, CraftingBookCategory category) {
        super(id, category);
    }

    public boolean m_5818_(CraftingContainer container, Level level) {
        // Matches only when getOrderPair finds a pair: a third stack, two different items, or both
        // or neither stack having data all mean no match.
        return getOrderPair(container) != null;
    }

    public ItemStack m_5874_(CraftingContainer container, RegistryAccess registryAccess) {
        OrderPair pair = getOrderPair(container);
        if (pair == null) {
            return ItemStack.f_41583_;
        }

        // The result is built from the blank, given a count of 2, and takes the template's data,
        // or none when the template has none.
        ItemStack result = pair.blank().m_41777_();
        result.m_41764_(2);
        result.m_41751_(pair.template().m_41783_() == null ? null : pair.template().m_41783_().m_6426_());
        return result;
    }

    @Override
    public boolean m_8004_(int width, int height) {
        // Needs room for the two stacks, so a 1x2 or larger grid passes and a 1x1 grid fails.
        return width * height >= 2;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        // Looked up by the mod's order_copying id on each call.
        return AWCoreRegistryAccess.recipeSerializer(AWCoreIds.id("order_copying"));
    }

    // Exactly two stacks of the same order item: one with data (template), one without (blank)
    private static OrderPair getOrderPair(CraftingContainer container) {
        ItemStack first = ItemStack.f_41583_;
        ItemStack second = ItemStack.f_41583_;
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            if (stack.m_41619_()) {
                continue;
            }
            // The first two non-empty stacks are kept in grid order, and a third one ends the scan
            // with no pair.
            if (first.m_41619_()) {
                first = stack;
            } else if (second.m_41619_()) {
                second = stack;
            } else {
                return null;
            }
        }
        if (first.m_41619_() || second.m_41619_() || first.m_41720_() != second.m_41720_() || !isCopyableOrder(first)) {
            return null;
        }

        // Two stacks that both have data, or both lack it, leave no clear template, so there is no
        // match.
        if (first.m_41782_() == second.m_41782_()) {
            return null;
        }
        // The stack with data becomes the template, whatever its position in the grid.
        return first.m_41782_() ? new OrderPair(first, second) : new OrderPair(second, first);
    }

    private static boolean isCopyableOrder(ItemStack stack) {
        return AWCoreRegistryAccess.is(stack, AWCoreIds.WORK_ORDER)
                || AWCoreRegistryAccess.is(stack, AWCoreIds.ROUTING_ORDER)
                || AWCoreRegistryAccess.is(stack, AWCoreIds.UPKEEP_ORDER)
                || AWCoreRegistryAccess.is(stack, AWCoreIds.TRADE_ORDER)
                || AWCoreRegistryAccess.is(stack, AWCoreIds.COMBAT_ORDER);
    }

    private record OrderPair(ItemStack template, ItemStack blank) {
    }
}
