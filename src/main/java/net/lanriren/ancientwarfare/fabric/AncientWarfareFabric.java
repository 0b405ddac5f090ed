/*
 * Connects the shared Ancient Warfare core to Fabric when the game starts. onInitialize first
 * fills AWCorePlatform with Fabric adapters and callbacks for menus, chunk loading, config, fuel,
 * inventories, tags, spawn packets, container access and block-entity data. It then builds the
 * loot-table pack, runs the registries, attaches a data reload listener, and registers world
 * generation, commands, event handlers and server packet receivers. Sound access is the only
 * platform slot filled after the registries run. A block-use hook at the end runs the loot-chest
 * logic.
 */
package net.lanriren.ancientwarfare.fabric;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.world.InteractionResult;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.server.packs.PackType;
import net.lanriren.ancientwarfare.core.block.AdvancedLootChestBlock;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.common.platform.CommonBlockEntityDataHolder;
import net.lanriren.ancientwarfare.core.compat.CreateHandCrankCompat;
import net.lanriren.ancientwarfare.core.structure.AWStructureTemplateOverrides;
import net.lanriren.ancientwarfare.core.structure.TerritoryProtectionRules;
import net.lanriren.ancientwarfare.fabric.events.FabricCombatInteractionEvents;
import net.lanriren.ancientwarfare.fabric.events.FabricFactionEvents;
import net.lanriren.ancientwarfare.fabric.events.FabricFollowerCombatEvents;
import net.lanriren.ancientwarfare.fabric.events.FabricMountInteractionEvents;
import net.lanriren.ancientwarfare.fabric.events.FabricRiderEvents;
import net.lanriren.ancientwarfare.fabric.events.FabricTerritoryProtectionEvents;
import net.lanriren.ancientwarfare.fabric.generated.init.AWCoreSounds;
import net.lanriren.ancientwarfare.fabric.network.FabricGameplayNetworking;
import net.lanriren.ancientwarfare.fabric.network.FabricStructureNetworking;
import net.lanriren.ancientwarfare.fabric.platform.FabricChunkLoader;
import net.lanriren.ancientwarfare.fabric.platform.FabricEntitySpawnPacket;
import net.lanriren.ancientwarfare.fabric.platform.FabricGameplayConfig;
import net.lanriren.ancientwarfare.fabric.platform.FabricInventoryAccess;
import net.lanriren.ancientwarfare.fabric.platform.FabricItemStorageExports;
import net.lanriren.ancientwarfare.fabric.platform.FabricMenuOpener;
import net.lanriren.ancientwarfare.fabric.platform.FabricPlatformAdapters;
import net.lanriren.ancientwarfare.fabric.platform.FabricTagAccess;
import net.lanriren.ancientwarfare.fabric.registry.FabricCoreRegistry;
import net.lanriren.ancientwarfare.fabric.registry.FabricFullRegistry;
import net.lanriren.ancientwarfare.fabric.reload.FabricEngineeringRecipeReloadListener;
import net.lanriren.ancientwarfare.fabric.resource.FabricLootTableOverridePack;
import net.lanriren.ancientwarfare.fabric.world.FabricAwsWorldGeneration;
import net.lanriren.ancientwarfare.fabric.world.FabricWorldCommands;

/**
 * Fabric runs onInitialize once as the mod's common entry point; the class keeps no state other
 * than the MOD_ID constant.
 */
public final class AncientWarfareFabric implements ModInitializer {
	public static final String MOD_ID = "ancientwarfare";

	@Override
	public void onInitialize() {
		AWCorePlatform.setMenuOpener(new FabricMenuOpener());
		AWCorePlatform.setChunkLoader(new FabricChunkLoader());
		// FabricPlatformAdapters.configDirectory() is called here and called again when the
		// gameplay config is built, where its configDirectory() method supplies the directory.
		AWCorePlatform.setModLoader(FabricPlatformAdapters.modLoader());
		AWCorePlatform.setConfigDirectory(FabricPlatformAdapters.configDirectory());
		AWCorePlatform.setFuel(FabricPlatformAdapters.fuel());
		AWCorePlatform.setWorkSiteAccess(CreateHandCrankCompat::getWorkSite);
		AWCorePlatform.setInventoryAccess(new FabricInventoryAccess());
		AWCorePlatform.setTagAccess(new FabricTagAccess());
		AWCorePlatform.setGameplayConfig(new FabricGameplayConfig(FabricPlatformAdapters.configDirectory().configDirectory()));
		AWCorePlatform.setEntitySpawnPacket(new FabricEntitySpawnPacket());
		AWCorePlatform.setStructureContainerAccess(TerritoryProtectionRules::canAccessContainer);
		// A block entity that is not a CommonBlockEntityDataHolder gets a new empty CompoundTag on
		// each call, never a shared one.
		AWCorePlatform.setBlockEntityData(blockEntity -> {
			if (blockEntity instanceof CommonBlockEntityDataHolder holder) {
				return holder.ancientWarfareData();
			}
			return new CompoundTag();
		});
		// The loot-table override pack is set up before FabricFullRegistry and FabricCoreRegistry
		// run, and the full registry runs before the core one; item storage exports are registered
		// only after both.
		FabricLootTableOverridePack.initialize();
		FabricFullRegistry.register();
		FabricCoreRegistry.register();
		FabricItemStorageExports.register();
		// Unlike the other platform slots, sound access is set after the registries above have
		// run, and it points at AWCoreSounds.npcVoice.
		AWCorePlatform.setSoundAccess(AWCoreSounds::npcVoice);
		// The engineering recipe listener is attached to the PackType.SERVER_DATA resource
		// manager.
		ResourceManagerHelper.get(PackType.SERVER_DATA)
				.registerReloadListener(new FabricEngineeringRecipeReloadListener());
		AWStructureTemplateOverrides.initialize();
		FabricAwsWorldGeneration.register();
		FabricWorldCommands.register();
		// Each of these six event classes registers its own Fabric listeners; none of them is
		// given anything by this method.
		FabricFactionEvents.register();
		FabricFollowerCombatEvents.register();
		FabricCombatInteractionEvents.register();
		FabricRiderEvents.register();
		FabricMountInteractionEvents.register();
		FabricTerritoryProtectionEvents.register();
		// Only server-side packet receivers are registered here; the client receivers are
		// registered in onInitializeClient.
		FabricStructureNetworking.registerServerReceivers();
		FabricGameplayNetworking.registerServerReceivers();
		// The callback runs for every block use by any player, on both logical sides; the f_46443_
		// check inside limits when the chest work runs.
		UseBlockCallback.EVENT.register((player, level, hand, hit) -> {
			// The chest work runs only when level.f_46443_ is false and the block entity at the
			// clicked position is a ChestBlockEntity.
			if (!level.f_46443_ && level.m_7702_(hit.m_82425_()) instanceof ChestBlockEntity) {
				// restoreFormerLootrChest runs before generateConnectedLoot, so loot generation
				// sees the chest after any restoration at that position.
				AdvancedLootChestBlock.restoreFormerLootrChest(level, hit.m_82425_());
				AdvancedLootChestBlock.generateConnectedLoot(level, hit.m_82425_(), player);
			}
			// Every path returns InteractionResult.PASS, so the result never depends on whether the
			// chest branch ran.
			return InteractionResult.PASS;
		});
	}
}
