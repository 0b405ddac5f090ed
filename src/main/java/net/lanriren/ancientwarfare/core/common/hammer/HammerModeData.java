/*
 * Keeps a boolean work-mode flag on an item stack's tag under the workMode key, read by isWorkMode
 * and written by toggleWorkMode and setWorkMode.
 */
package net.lanriren.ancientwarfare.core.common.hammer;

import net.minecraft.world.item.ItemStack;

public final class HammerModeData {
    public static final String WORK_MODE_TAG = "workMode";

    private HammerModeData() {
    }

    public static boolean isWorkMode(ItemStack stack) {
        // A stack without a tag reads as not in work mode, and checking does not add a tag.
        return stack.m_41782_() && stack.m_41784_().m_128471_(WORK_MODE_TAG);
    }

    /**
     * Flips the stored flag, creating the tag if needed, and returns the new value.
     */
    public static boolean toggleWorkMode(ItemStack stack) {
        boolean workMode = !isWorkMode(stack);
        stack.m_41784_().m_128379_(WORK_MODE_TAG, workMode);
        return workMode;
    }

    public static void setWorkMode(ItemStack stack, boolean workMode) {
        stack.m_41784_().m_128379_(WORK_MODE_TAG, workMode);
    }
}
