/*
 * Finds an item handler on a block entity for a side; AWCorePlatform never passes a null block
 * entity, and the default returns null.
 */
package net.lanriren.ancientwarfare.core.common.platform;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.lanriren.ancientwarfare.core.common.inventory.ItemHandlerAccess;

public interface PlatformInventoryAccess {
  ItemHandlerAccess find(BlockEntity blockEntity, Direction side);
}
