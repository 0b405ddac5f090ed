/*
 * Read-only gameplay switches and numeric limits, fetched through AWCorePlatform.gameplayConfig.
 * Methods with default bodies need not be overridden, and the fallback config in AWCorePlatform
 * relies on that for the drop chance and the large island settings.
 */
package net.lanriren.ancientwarfare.core.common.platform;

import net.minecraft.resources.ResourceLocation;

public interface PlatformGameplayConfig {
  /**
   * Returns -1 unless overridden, and the fallback config does not override it.
   */
  default double playerSoldierEquipmentDropChance() {
    return -1d;
  }

  /**
   * Receives the requested roll count plus the table and seed; the fallback returns rolls
   * unchanged.
   */
  int effectiveLootRolls(ResourceLocation lootTable, int rolls, long seed);

  double lootItemCountMultiplier();

  boolean preventDuplicateResearchNotes();

  boolean iceAndFireBonusLoot();

  boolean slashBladeBonusLoot();

  boolean fillUnconfiguredStructureContainers();

  boolean awsEnabled();

  boolean largeAquaticAwsEnabled();

  /**
   * These three defaults (1024, 3 and 9) apply to any implementation that does not override them.
   */
  default int largeIslandBlocksPerTick() {
    return 1024;
  }

  default int largeIslandTickBudgetMillis() {
    return 3;
  }

  default int largeIslandChunkWindowSize() {
    return 9;
  }

  int awsRegionChunks();

  int awsSpawnProtectionDistance();

  int awsMinimumDistance();

  int awsAquaticMinimumDistance();

  boolean awtEnabled();

  int awtRegionChunks();

  int awtSpawnProtectionDistance();

  int awtMinimumDistance();
}
