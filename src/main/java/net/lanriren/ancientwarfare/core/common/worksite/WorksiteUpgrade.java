/*
 * Lists the worksite upgrades, each tagged with a group. Two upgrades conflict exactly when their
 * groups match, and fromStack maps an item stack to its upgrade.
 */
package net.lanriren.ancientwarfare.core.common.worksite;

import net.minecraft.world.item.ItemStack;
import net.lanriren.ancientwarfare.core.item.WorksiteUpgradeItem;

import org.jetbrains.annotations.Nullable;

/**
 * Upgrades of one group (the size tiers, the tool tiers...) exclude each other.
 */
public enum WorksiteUpgrade {
    SIZE_MEDIUM("size"),
    SIZE_LARGE("size"),
    QUARRY_MEDIUM("quarry_size"),
    QUARRY_LARGE("quarry_size"),
    BASIC_CHUNK_LOADER("chunk_loader"),
    QUARRY_CHUNK_LOADER("chunk_loader"),
    ENCHANTED_TOOLS_1("enchanted_tools"),
    ENCHANTED_TOOLS_2("enchanted_tools"),
    TOOL_QUALITY_1("tool_quality"),
    TOOL_QUALITY_2("tool_quality"),
    TOOL_QUALITY_3("tool_quality");

    private final String group;

    WorksiteUpgrade(String group) {
        this.group = group;
    }

    /**
     * Every upgrade conflicts with itself and with the other tiers of its group. For example,
     * TOOL_QUALITY_1 conflicts with TOOL_QUALITY_3.
     */
    public boolean conflictsWith(WorksiteUpgrade other) {
        return group.equals(other.group);
    }

    @Nullable
    public static WorksiteUpgrade fromStack(ItemStack stack) {
        // Returns null for any stack whose item is not a WorksiteUpgradeItem.
        return stack.m_41720_() instanceof WorksiteUpgradeItem item ? item.getUpgrade() : null;
    }
}
