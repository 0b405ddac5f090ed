/*
 * Implements PlatformGameplayConfig by forwarding each getter to a static method of
 * NeoForgeLootConfig or NeoForgeStructureConfig with the same meaning. No values are stored or
 * combined here, so the result of every call is whatever the config class returns at that moment.
 * The loot-related methods come first and the structure-generation methods after.
 */
package net.lanriren.ancientwarfare.core.neoforge;

import net.minecraft.resources.ResourceLocation;
import net.lanriren.ancientwarfare.core.common.platform.PlatformGameplayConfig;
import net.lanriren.ancientwarfare.core.neoforge.config.NeoForgeLootConfig;
import net.lanriren.ancientwarfare.core.neoforge.config.NeoForgeStructureConfig;

/** NeoForge implementation backed by the loot and structure configs. */
public final class NeoForgeGameplayConfig implements PlatformGameplayConfig {
    @Override
    public int effectiveLootRolls(ResourceLocation table, int baseRolls, long seed) {
        return NeoForgeLootConfig.effectiveRolls(table, baseRolls, seed);
    }

    @Override
    public double lootItemCountMultiplier() {
        return NeoForgeLootConfig.itemCountMultiplier();
    }

    @Override
    public boolean preventDuplicateResearchNotes() {
        return NeoForgeLootConfig.preventDuplicateResearchNotes();
    }

    @Override
    public boolean iceAndFireBonusLoot() {
        return NeoForgeLootConfig.iceAndFireBonusLoot();
    }

    @Override
    public boolean slashBladeBonusLoot() {
        return NeoForgeLootConfig.slashBladeBonusLoot();
    }

    @Override
    public boolean fillUnconfiguredStructureContainers() {
        return NeoForgeLootConfig.fillUnconfiguredStructureContainers();
    }

    /**
     * From here on, getters read NeoForgeStructureConfig in an aws group and an awt group. The aws
     * group alone has aquatic variants.
     */
    @Override
    public boolean awsEnabled() {
        return NeoForgeStructureConfig.awsEnabled();
    }

    @Override
    public boolean largeAquaticAwsEnabled() {
        return NeoForgeStructureConfig.largeAquaticAwsEnabled();
    }

    @Override
    public int awsRegionChunks() {
        return NeoForgeStructureConfig.awsRegionChunks();
    }

    @Override
    public int awsSpawnProtectionDistance() {
        return NeoForgeStructureConfig.awsSpawnProtectionDistance();
    }

    @Override
    public int awsMinimumDistance() {
        return NeoForgeStructureConfig.awsMinimumDistance();
    }

    @Override
    public int awsAquaticMinimumDistance() {
        return NeoForgeStructureConfig.awsAquaticMinimumDistance();
    }

    @Override
    public boolean awtEnabled() {
        return NeoForgeStructureConfig.awtEnabled();
    }

    @Override
    public int awtRegionChunks() {
        return NeoForgeStructureConfig.awtRegionChunks();
    }

    @Override
    public int awtSpawnProtectionDistance() {
        return NeoForgeStructureConfig.awtSpawnProtectionDistance();
    }

    @Override
    public int awtMinimumDistance() {
        return NeoForgeStructureConfig.awtMinimumDistance();
    }
}
