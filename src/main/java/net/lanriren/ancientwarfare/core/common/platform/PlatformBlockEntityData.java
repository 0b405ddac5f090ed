/*
 * Maps a block entity to its data tag; AWCorePlatform never passes null here.
 */
package net.lanriren.ancientwarfare.core.common.platform;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface PlatformBlockEntityData {
  CompoundTag data(BlockEntity blockEntity);
}
