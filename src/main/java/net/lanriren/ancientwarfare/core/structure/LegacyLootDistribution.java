/*
 * Places generated loot into a container's empty slots in random order. merge first combines equal
 * items and cuts them into stacks no larger than both the container limit and the item limit. fill
 * then splits random stacks of three or more to use slots that would otherwise stay empty. Finally
 * it shuffles the stacks, writes one per empty slot, and logs and drops whatever does not fit.
 */
package net.lanriren.ancientwarfare.core.structure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.lanriren.ancientwarfare.core.AncientWarfareCore;

/** Distributes generated loot over random empty slots of a container, splitting stacks into spare slots. */
public final class LegacyLootDistribution {

    private LegacyLootDistribution() {}

    public static void fill(Container inventory, List<ItemStack> generated, Random random) {
        List<ItemStack> stacks = merge(generated, inventory.m_6893_());
        List<Integer> slots = new ArrayList<>();
        for (int slot = 0; slot < inventory.m_6643_(); ++slot) {
            if (inventory.m_8020_(slot).m_41619_()) {
                slots.add(slot);
            }
        }
        Collections.shuffle(slots, random);
        // These are the slots left over once each stack has one; zero or a negative value means no
        // splitting happens.
        int spareSlots = slots.size() - stacks.size();
        List<ItemStack> splittable = new ArrayList<>();
        for (ItemStack stack : stacks) {
            if (stack.m_41613_() >= 3) {
                splittable.add(stack);
            }
        }
        while (spareSlots > 0 && !splittable.isEmpty()) {
            int index = random.nextInt(splittable.size());
            ItemStack stack = splittable.get(index);
            int half = stack.m_41613_() / 2;
            // The split takes 1 to count/2 items, so the remainder is never smaller than the
            // piece: from 10 it takes 1..5, from 3 it takes 1.
            ItemStack split = stack.m_41620_(half <= 1 ? 1 : 1 + random.nextInt(half));
            if (stack.m_41613_() < 3) {
                splittable.remove(index);
            }
            if (split.m_41613_() >= 3) {
                splittable.add(split);
            }
            stacks.add(split);
            --spareSlots;
        }
        Collections.shuffle(stacks, random);
        for (int index = 0; index < stacks.size(); ++index) {
            if (slots.isEmpty()) {
                AncientWarfareCore.LOG.warn("Tried to over-fill a structure loot container: {} generated stacks did not fit",
                        stacks.size() - index);
                break;
            }
            // Taking from the end of the shuffled slot list gives each stack a distinct random
            // slot.
            inventory.m_6836_(slots.remove(slots.size() - 1), stacks.get(index));
        }
        inventory.m_6596_();
    }

    private static List<ItemStack> merge(List<ItemStack> generated, int inventoryLimit) {
        List<ItemStack> merged = new ArrayList<>();
        for (ItemStack source : generated) {
            if (source.m_41619_()) {
                continue;
            }
            // Working on a copy leaves the caller's generated stacks untouched.
            ItemStack remaining = source.m_41777_();
            // A limit of at least 1 keeps the chunking loop below from splitting off empty stacks
            // forever.
            int limit = Math.max(1, Math.min(inventoryLimit, source.m_41741_()));
            for (ItemStack stack : merged) {
                if (stack.m_41613_() < limit && ItemStack.m_150942_(stack, remaining)) {
                    int moved = Math.min(limit - stack.m_41613_(), remaining.m_41613_());
                    stack.m_41769_(moved);
                    remaining.m_41774_(moved);
                    if (remaining.m_41619_()) {
                        break;
                    }
                }
            }
            // Leftovers become new stacks of at most limit, so 100 items with limit 64 become 64
            // and 36.
            while (!remaining.m_41619_()) {
                merged.add(remaining.m_41620_(Math.min(limit, remaining.m_41613_())));
            }
        }
        return merged;
    }
}
