/*
 * Answers the common PlatformGameplayConfig queries from Forge config classes. Each call is
 * forwarded unchanged to a static getter, and the class keeps no state of its own. The NPC
 * equipment drop chance comes from AWNpcConfig. The loot rolls, count multiplier and loot toggles
 * come from AWLootConfig. The aws, awt and large-island structure settings come from
 * AWStructureConfig.
 */
package net.lanriren.ancientwarfare.core.forge;

import net.minecraft.resources.ResourceLocation;
import net.lanriren.ancientwarfare.core.common.platform.PlatformGameplayConfig;
import net.lanriren.ancientwarfare.core.forge.config.AWLootConfig;
import net.lanriren.ancientwarfare.core.forge.config.AWNpcConfig;
import net.lanriren.ancientwarfare.core.forge.config.AWStructureConfig;

/** Forge adapter from Ancient Warfare config files to common gameplay services. */
public final class ForgeGameplayConfig implements PlatformGameplayConfig {
    @Override
    public double playerSoldierEquipmentDropChance() {
        return AWNpcConfig.playerSoldierEquipmentDropChance();
    }

    @Override
    public int effectiveLootRolls(ResourceLocation table, int baseRolls, long seed) {
        return AWLootConfig.effectiveRolls(table, baseRolls, seed);
    }

    @Override
    public double lootItemCountMultiplier() {
        return AWLootConfig.itemCountMultiplier();
    }

    @Override
    public boolean preventDuplicateResearchNotes() {
        return AWLootConfig.preventDuplicateResearchNotes();
    }

    @Override
    public boolean iceAndFireBonusLoot() {
        return AWLootConfig.iceAndFireBonusLoot();
    }

    @Override
    public boolean slashBladeBonusLoot() {
        return AWLootConfig.slashBladeBonusLoot();
    }

    @Override
    public boolean fillUnconfiguredStructureContainers() {
        return AWLootConfig.fillUnconfiguredStructureContainers();
    }

    @Override
    public boolean awsEnabled() {
        return AWStructureConfig.awsEnabled();
    }

    @Override
    public boolean largeAquaticAwsEnabled() {
        return AWStructureConfig.largeAquaticAwsEnabled();
    }

    /**
     * The three large-island values are plain ints read straight from AWStructureConfig, with no
     * bounds applied here.
     */
    @Override
    public int largeIslandBlocksPerTick() {
        return AWStructureConfig.largeIslandBlocksPerTick();
    }

    @Override
    public int largeIslandTickBudgetMillis() {
        return AWStructureConfig.largeIslandTickBudgetMillis();
    }

    @Override
    public int largeIslandChunkWindowSize() {
        return AWStructureConfig.largeIslandChunkWindowSize();
    }

    /**
     * The aws group offers a region size, a spawn protection distance, a minimum distance and a
     * separate aquatic minimum distance.
     */
    @Override
    public int awsRegionChunks() {
        return AWStructureConfig.awsRegionChunks();
    }

    @Override
    public int awsSpawnProtectionDistance() {
        return AWStructureConfig.awsSpawnProtectionDistance();
    }

    @Override
    public int awsMinimumDistance() {
        return AWStructureConfig.awsMinimumDistance();
    }

    @Override
    public int awsAquaticMinimumDistance() {
        return AWStructureConfig.awsAquaticMinimumDistance();
    }

    /**
     * The awt settings mirror the aws ones, except that they have no aquatic or large-island
     * counterparts.
     */
    @Override
    public boolean awtEnabled() {
        return AWStructureConfig.awtEnabled();
    }

    @Override
    public int awtRegionChunks() {
        return AWStructureConfig.awtRegionChunks();
    }

    @Override
    public int awtSpawnProtectionDistance() {
        return AWStructureConfig.awtSpawnProtectionDistance();
    }

    @Override
    public int awtMinimumDistance() {
        return AWStructureConfig.awtMinimumDistance();
    }
}
