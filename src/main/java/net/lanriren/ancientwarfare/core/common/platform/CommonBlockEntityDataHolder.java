/*
 * Block entities implementing this give the default data lookup their tag directly.
 */
package net.lanriren.ancientwarfare.core.common.platform;

import net.minecraft.nbt.CompoundTag;

public interface CommonBlockEntityDataHolder {
  CompoundTag ancientWarfareData();
}
