/*
 * Connects the shared Ancient Warfare core to the mod loader when the loader constructs the mod
 * class. It registers each network channel, then installs the platform adapters, the gameplay
 * config, block entity data access, structure container access and the sound lookup into the
 * static hooks on AWCorePlatform. After that it registers two COMMON config files, sets up the
 * loot table override pack and attaches the core registries to the mod event bus. The order
 * matters: each network's register() call comes before its platformAdapter() is passed to
 * AWCorePlatform.
 */
package net.lanriren.ancientwarfare.core.neoforge;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.lanriren.ancientwarfare.core.AncientWarfareCore;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.neoforge.config.NeoForgeLootConfig;
import net.lanriren.ancientwarfare.core.neoforge.config.NeoForgeStructureConfig;
import net.lanriren.ancientwarfare.core.neoforge.init.NeoForgeSounds;
import net.lanriren.ancientwarfare.core.structure.AWStructureTemplateOverrides;
import net.lanriren.ancientwarfare.core.structure.TerritoryProtectionRules;

@Mod("ancientwarfare")
public final class NeoForgeAncientWarfareCore {
    public NeoForgeAncientWarfareCore() {
        // Channels are registered first; the adapters for these same networks are handed to
        // AWCorePlatform further down, once registration has run.
        NeoForgeMailboxNetwork.register();
        NeoForgeWarehouseNetwork.register();
        NeoForgeStructureNetwork.register();
        NeoForgeNpcNetwork.register();
        NeoForgeClientNetwork.register();
        NeoForgePlatformAdapters.install();
        AWCorePlatform.setGameplayConfig(new NeoForgeGameplayConfig());
        // Shared block entity data lives in the persistent data tag, which is saved with the block entity.
        AWCorePlatform.setBlockEntityData(BlockEntity::getPersistentData);
        // Shared code that asks whether a container inside a structure may be opened is answered
        // by TerritoryProtectionRules.
        AWCorePlatform.setStructureContainerAccess(TerritoryProtectionRules::canAccessContainer);
        // Template overrides are initialized after the gameplay config and access hooks are
        // installed, and before the network adapters are set.
        AWStructureTemplateOverrides.initialize();
        AWCorePlatform.setMailboxNetwork(NeoForgeMailboxNetwork.platformAdapter());
        AWCorePlatform.setWarehouseNetwork(NeoForgeWarehouseNetwork.platformAdapter());
        AWCorePlatform.setStructureNetwork(NeoForgeStructureNetwork.platformAdapter());
        AWCorePlatform.setNpcNetwork(NeoForgeNpcNetwork.platformAdapter());
        AWCorePlatform.setClientNetwork(NeoForgeClientNetwork.platformAdapter());
        AWCorePlatform.setSoundAccess(NeoForgeSounds::npcVoice);
        // Both specs are COMMON configs, each written to its own file under the given name.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, NeoForgeLootConfig.SPEC, "ancientwarfare-loot.toml");
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, NeoForgeStructureConfig.SPEC, "ancientwarfare-structures.toml");
        NeoForgeLootTableOverridePack.initialize();

        // Registries are attached to the mod event bus so that their entries are registered during
        // mod loading.
        NeoForgeCoreRegistries.register(FMLJavaModLoadingContext.get().getModEventBus());
        AncientWarfareCore.LOG.info("Ancient Warfare 2 NeoForge platform layer loaded");
    }
}
