/*
 * Declares the structure requests that AWCorePlatform forwards to an installed loader adapter;
 * every method returns nothing, so callers get no result back.
 */
package net.lanriren.ancientwarfare.core.common.platform;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.lanriren.ancientwarfare.core.common.structure.AdvancedSpawnerConfig;

/**
 * Without an installed network, AWCorePlatform drops every one of these requests.
 */
public interface PlatformStructureNetwork {
  void saveScan(BlockPos pos, String name);
  void manageTemplate(BlockPos pos, String name, boolean delete);
  /**
   * AWCorePlatform.requestDraftingPreview passes all three ints through unchanged, so any range
   * checks rest with the adapter.
   */
  void requestDraftingPreview(int containerId, int templateIndex, int requestId);
  void setAdvancedSpawnerConfig(BlockPos pos, AdvancedSpawnerConfig config);
  void saveLootSettings(int containerId, ResourceLocation container, CompoundTag settings);
  void requestLootInfo(BlockPos pos);
}
