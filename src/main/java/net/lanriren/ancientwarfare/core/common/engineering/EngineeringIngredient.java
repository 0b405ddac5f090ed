/*
 * Describes one grid slot's requirement: an item ingredient, a minimum stack count and an optional
 * NBT tag. test accepts a stack only when all three hold, and an enchantment requirement can also
 * be met by enchantment level. displayStacks builds preview stacks, and toNetwork and fromNetwork
 * must keep the same field order.
 */
package net.lanriren.ancientwarfare.core.common.engineering;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

public record EngineeringIngredient(Ingredient ingredient, int count, @Nullable CompoundTag requiredTag) {
    public EngineeringIngredient {
        // Counts below 1 are rejected here, including counts read from JSON or from the network.
        if (count < 1) {
            throw new IllegalArgumentException("Engineering ingredient count must be positive");
        }
    }

    public static EngineeringIngredient empty() {
        // The empty ingredient marks an unused slot; its count of 1 only satisfies the
        // constructor.
        return new EngineeringIngredient(Ingredient.f_43901_, 1, null);
    }

    public boolean isEmpty() {
        return ingredient.m_43947_();
    }

    public boolean test(ItemStack stack) {
        // The stack must hold at least count items. A required tag passes either through the
        // enchantment check or through a partial NBT comparison, where the stack's tag need only
        // contain the required entries.
        return !stack.m_41619_()
                && stack.m_41613_() >= count
                && ingredient.test(stack)
                && (requiredTag == null
                    || specialTagMatch(stack)
                    || NbtUtils.m_129235_(requiredTag, stack.m_41783_(), true));
    }

    // Stored enchantments match when the stack has the first required enchantment at least at the required level.
    private boolean specialTagMatch(ItemStack stack) {
        if (requiredTag == null || !requiredTag.m_128441_("StoredEnchantments")) {
            return false;
        }
        ListTag required = requiredTag.m_128437_("StoredEnchantments", 10);
        if (required.isEmpty()) {
            return false;
        }
        CompoundTag enchantment = required.m_128728_(0);
        ResourceLocation id = ResourceLocation.m_135820_(enchantment.m_128461_("id"));
        if (id == null) {
            return false;
        }
        Enchantment requiredEnchantment = BuiltInRegistries.f_256876_.m_7745_(id);
        if (requiredEnchantment == null) {
            return false;
        }
        // An absent enchantment counts as level 0, so with a required lvl of 3 a stack at level 2
        // fails and one at 3 or 4 passes.
        return EnchantmentHelper.m_44831_(stack).getOrDefault(requiredEnchantment, 0) >= enchantment.m_128448_("lvl");
    }

    public ItemStack[] displayStacks() {
        ItemStack[] stacks = ingredient.m_43908_();
        ItemStack[] result = new ItemStack[stacks.length];
        for (int i = 0; i < stacks.length; i++) {
            // Each preview copy carries the required count and a copy of the required tag merged
            // into its own tag.
            result[i] = stacks[i].m_255036_(count);
            if (requiredTag != null) {
                result[i].m_41784_().m_128391_(requiredTag.m_6426_());
            }
        }
        return result;
    }

    public void toNetwork(FriendlyByteBuf buffer) {
        // fromNetwork reads ingredient, count and nullable tag in this exact order.
        ingredient.m_43923_(buffer);
        buffer.m_130130_(count);
        buffer.m_130079_(requiredTag);
    }

    public static EngineeringIngredient fromNetwork(FriendlyByteBuf buffer) {
        return new EngineeringIngredient(Ingredient.m_43940_(buffer), buffer.m_130242_(), buffer.m_130260_());
    }
}
