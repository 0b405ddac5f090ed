/*
 * Supplies the ItemHandlerAccess for a given side, or null when there is none; the side itself may
 * be null.
 */
package net.lanriren.ancientwarfare.core.common.inventory;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;

public interface PlatformItemHandlerProvider {
    @Nullable
    ItemHandlerAccess getItemHandler(@Nullable Direction face);
}
