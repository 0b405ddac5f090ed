/*
 * Answers questions about the upgrade items in a container's upgrade slots, which the public
 * methods take as the half-open index range from upgradeSlotStart to upgradeSlotStart plus
 * upgradeSlotCount. Each slot is read through WorksiteUpgrade.fromStack, and hasUpgrade underlies
 * the tier and width lookups, which take the strongest tier present. mayPlace gates insertion by
 * worksite kind and conflicts, while adjustedWorkCost and fortuneTool turn tiers into a cost and
 * an enchanted tool.
 */
package net.lanriren.ancientwarfare.core.common.worksite;

import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;

/**
 * Shared configuration helpers for worksite upgrade slots.
 */
public final class WorksiteUpgradeHelper {
    private WorksiteUpgradeHelper() {
    }
    
    /**
     * Rejects stacks that fromStack maps to null, upgrades not allowed for this worksite kind, and
     * ones that conflict with an upgrade in another upgrade slot; the target slot is skipped so
     * its current item is not counted.
     */
    public static boolean mayPlace(
            Container container,
            int slot,
            ItemStack stack,
            int upgradeSlotStart,
            int upgradeSlotCount,
            boolean quarry) {
        WorksiteUpgrade upgrade = WorksiteUpgrade.fromStack(stack);
        if (upgrade == null || !isAllowed(upgrade, quarry)) {
            return false;
        }
        for (int i = upgradeSlotStart; i < upgradeSlotStart + upgradeSlotCount; i++) {
            if (i == slot) {
                continue;
            }
            WorksiteUpgrade existing = WorksiteUpgrade.fromStack(container.m_8020_(i));
            if (existing != null && upgrade.conflictsWith(existing)) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Integer division by one plus the tool quality tier: base 10 at tier 3 gives 10 / 4 = 2, and
     * base 3 at tier 3 would give 0, so the floor of 1 keeps every step costing something.
     */
    public static int adjustedWorkCost(int baseCost, Container container, int upgradeSlotStart, int upgradeSlotCount) {
        int quality = getToolQualityLevel(container, upgradeSlotStart, upgradeSlotCount);
        int divisor = 1 + quality;
        return Math.max(1, baseCost / divisor);
    }
    
    /**
     * Builds a fresh stack of item and applies enchantment f_44987_ at the enchanted-tools tier,
     * leaving it plain at tier 0.
     */
    public static ItemStack fortuneTool(Item item, Container container, int upgradeSlotStart, int upgradeSlotCount) {
        ItemStack tool = new ItemStack(item);
        int level = getEnchantedToolsLevel(container, upgradeSlotStart, upgradeSlotCount);
        if (level > 0) {
            tool.m_41663_(Enchantments.f_44987_, level);
        }
        return tool;
    }
    
    /**
     * Tiers are checked from highest down, so when several are present the highest wins.
     */
    public static int getToolQualityLevel(Container container, int upgradeSlotStart, int upgradeSlotCount) {
        if (hasUpgrade(container, upgradeSlotStart, upgradeSlotCount, WorksiteUpgrade.TOOL_QUALITY_3)) {
            return 3;
        }
        if (hasUpgrade(container, upgradeSlotStart, upgradeSlotCount, WorksiteUpgrade.TOOL_QUALITY_2)) {
            return 2;
        }
        if (hasUpgrade(container, upgradeSlotStart, upgradeSlotCount, WorksiteUpgrade.TOOL_QUALITY_1)) {
            return 1;
        }
        return 0;
    }
    
    public static int getEnchantedToolsLevel(Container container, int upgradeSlotStart, int upgradeSlotCount) {
        if (hasUpgrade(container, upgradeSlotStart, upgradeSlotCount, WorksiteUpgrade.ENCHANTED_TOOLS_2)) {
            return 2;
        }
        if (hasUpgrade(container, upgradeSlotStart, upgradeSlotCount, WorksiteUpgrade.ENCHANTED_TOOLS_1)) {
            return 1;
        }
        return 0;
    }
    
    /**
     * Width 5 without size upgrades, 9 with SIZE_MEDIUM and 16 with SIZE_LARGE, the larger winning
     * if both are present.
     */
    public static int getBoundsMaxWidth(Container container, int upgradeSlotStart, int upgradeSlotCount) {
        if (hasUpgrade(container, upgradeSlotStart, upgradeSlotCount, WorksiteUpgrade.SIZE_LARGE)) {
            return 16;
        }
        if (hasUpgrade(container, upgradeSlotStart, upgradeSlotCount, WorksiteUpgrade.SIZE_MEDIUM)) {
            return 9;
        }
        return 5;
    }
    
    /**
     * Quarries follow the same pattern: 16 by default, 32 with QUARRY_MEDIUM, 64 with
     * QUARRY_LARGE.
     */
    public static int getQuarryBoundsMaxWidth(Container container, int upgradeSlotStart, int upgradeSlotCount) {
        if (hasUpgrade(container, upgradeSlotStart, upgradeSlotCount, WorksiteUpgrade.QUARRY_LARGE)) {
            return 64;
        }
        if (hasUpgrade(container, upgradeSlotStart, upgradeSlotCount, WorksiteUpgrade.QUARRY_MEDIUM)) {
            return 32;
        }
        return 16;
    }
    
    /**
     * Stops at the first slot whose upgrade is the one sought, so duplicates change nothing.
     */
    public static boolean hasUpgrade(
            Container container,
            int upgradeSlotStart,
            int upgradeSlotCount,
            WorksiteUpgrade upgrade) {
        for (int i = upgradeSlotStart; i < upgradeSlotStart + upgradeSlotCount; i++) {
            if (WorksiteUpgrade.fromStack(container.m_8020_(i)) == upgrade) {
                return true;
            }
        }
        return false;
    }
    
    public static boolean hasChunkLoader(Container container, int upgradeSlotStart, int upgradeSlotCount, boolean quarry) {
        return hasUpgrade(container,
                upgradeSlotStart,
                upgradeSlotCount,
                quarry ? WorksiteUpgrade.QUARRY_CHUNK_LOADER : WorksiteUpgrade.BASIC_CHUNK_LOADER);
    }
    
    /**
     * Size and chunk-loader upgrades are split between quarries and other worksites, while tool
     * upgrades fit both. The switch has no default, so a new WorksiteUpgrade constant needs a case
     * here before this compiles.
     */
    private static boolean isAllowed(WorksiteUpgrade upgrade, boolean quarry) {
        return switch (upgrade) {
            case SIZE_MEDIUM, SIZE_LARGE -> !quarry;
            case QUARRY_MEDIUM, QUARRY_LARGE -> quarry;
            case BASIC_CHUNK_LOADER -> !quarry;
            case QUARRY_CHUNK_LOADER -> quarry;
            case ENCHANTED_TOOLS_1,
                    ENCHANTED_TOOLS_2,
                    TOOL_QUALITY_1,
                    TOOL_QUALITY_2,
                    TOOL_QUALITY_3 -> true;
        };
    }
}
