/*
 * Wires the shared Ancient Warfare core code to Forge when the mod is constructed. The constructor
 * first hands AWCorePlatform its implementations: adapter objects, results from
 * ForgePlatformAdapters, and method references. It then supplies five anonymous network facades
 * whose methods each forward their arguments to one AWCoreNetwork sender, so shared code can
 * request packets without touching Forge networking itself. After that it registers the packet
 * layer, config listeners and four COMMON TOML files. It then initializes loot and structure
 * template overrides and attaches the registries to the mod event bus.
 */
package net.lanriren.ancientwarfare.core.forge;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.lanriren.ancientwarfare.core.AncientWarfareCore;
import net.lanriren.ancientwarfare.core.common.npc.BardTrack;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.common.platform.PlatformClientNetwork;
import net.lanriren.ancientwarfare.core.common.platform.PlatformMailboxNetwork;
import net.lanriren.ancientwarfare.core.common.platform.PlatformNpcNetwork;
import net.lanriren.ancientwarfare.core.common.platform.PlatformStructureNetwork;
import net.lanriren.ancientwarfare.core.common.platform.PlatformWarehouseNetwork;
import net.lanriren.ancientwarfare.core.common.structure.AdvancedSpawnerConfig;
import net.lanriren.ancientwarfare.core.compat.CreateHandCrankCompat;
import net.lanriren.ancientwarfare.core.forge.config.AWLootConfig;
import net.lanriren.ancientwarfare.core.forge.config.AWNpcConfig;
import net.lanriren.ancientwarfare.core.forge.config.AWStructureConfig;
import net.lanriren.ancientwarfare.core.forge.config.AWTargetingConfig;
import net.lanriren.ancientwarfare.core.forge.init.AWCoreSounds;
import net.lanriren.ancientwarfare.core.structure.AWStructureTemplateOverrides;
import net.lanriren.ancientwarfare.core.structure.TerritoryProtectionRules;

@Mod("ancientwarfare")
public final class ForgeAncientWarfareCore {

	/**
	 * Runs once at mod construction; every AWCorePlatform setter is called before
	 * AWCoreNetwork.register, config registration or registry setup, so later steps can already
	 * reach platform hooks through AWCorePlatform.
	 */
	public ForgeAncientWarfareCore() {
		AWCorePlatform.setMenuOpener(new ForgeMenuOpener());
		AWCorePlatform.setChunkLoader(new ForgeChunkLoader());
		AWCorePlatform.setAttributeAccess(new ForgeAttributeAccess());
		AWCorePlatform.setEntitySpawnPacket(new ForgeEntitySpawnPacket());
		AWCorePlatform.setModLoader(ForgePlatformAdapters.modLoader());
		AWCorePlatform.setConfigDirectory(ForgePlatformAdapters.configDirectory());
		AWCorePlatform.setFuel(ForgePlatformAdapters.fuel());
		// The method reference must match the single-method shape setWorkSiteAccess expects;
		// lookups go straight to CreateHandCrankCompat.getWorkSite.
		AWCorePlatform.setWorkSiteAccess(CreateHandCrankCompat::getWorkSite);
		AWCorePlatform.setInventoryAccess(new ForgeInventoryAccess());
		AWCorePlatform.setTagAccess(new ForgeTagAccess());
		AWCorePlatform.setGameplayConfig(new ForgeGameplayConfig());
		// Block entity data for shared code is Forge's per-block-entity persistent CompoundTag,
		// obtained through getPersistentData.
		AWCorePlatform.setBlockEntityData(BlockEntity::getPersistentData);
		AWCorePlatform.setStructureContainerAccess(TerritoryProtectionRules::canAccessContainer);
		AWCorePlatform.setSoundAccess(AWCoreSounds::npcVoice);
		// Anonymous facade: each override passes its arguments unchanged to one AWCoreNetwork
		// static sender and adds no logic of its own.
		AWCorePlatform.setMailboxNetwork(new PlatformMailboxNetwork() {
			@Override
			public void sendConfig(BlockPos pos, int mailbox, String name, boolean active) {
				AWCoreNetwork.sendMailboxConfig(pos, mailbox, name, active);
			}

			@Override
			public void requestList(BlockPos pos) {
				AWCoreNetwork.requestMailboxList(pos);
			}
		});
		// Warehouse calls come in two kinds: interface and stock filters are addressed by
		// BlockPos, while search, scroll and click calls carry only slot or container indexes.
		AWCorePlatform.setWarehouseNetwork(new PlatformWarehouseNetwork() {
			@Override
			public void setInterfaceFilter(BlockPos pos, int filter, ItemStack stack, int count) {
				AWCoreNetwork.sendSetWarehouseInterfaceFilter(pos, filter, stack, count);
			}

			@Override
			public void addInterfaceFilter(BlockPos pos) {
				AWCoreNetwork.sendAddWarehouseInterfaceFilter(pos);
			}

			@Override
			public void removeInterfaceFilter(BlockPos pos, int filter) {
				AWCoreNetwork.sendRemoveWarehouseInterfaceFilter(pos, filter);
			}

			@Override
			public void setSearch(String search) {
				AWCoreNetwork.sendSetWarehouseSearch(search);
			}

			@Override
			public void setScrollRow(int row) {
				AWCoreNetwork.sendSetWarehouseScrollRow(row);
			}

			// Click calls pass the vanilla ClickType together with both the filter stack and the
			// carried stack, so the receiving side gets the whole click context in one packet.
			@Override
			public void clickEntry(int containerId, int slot, int button, ClickType mode,
					ItemStack filter, ItemStack carried) {
				AWCoreNetwork.sendClickWarehouseEntry(containerId, slot, button, mode, filter, carried);
			}

			@Override
			public void setStorageScrollPixels(int slot, int pixels) {
				AWCoreNetwork.sendSetWarehouseStorageScroll(slot, pixels);
			}

			@Override
			public void clickStorageEntry(int slot, int index, int button, ClickType mode,
					ItemStack filter, ItemStack carried) {
				AWCoreNetwork.sendClickWarehouseStorageEntry(slot, index, button, mode, filter, carried);
			}

			@Override
			public void changeStorageFilter(int slot, int index, int button, int count,
					ItemStack filter, ItemStack carried) {
				AWCoreNetwork.sendChangeWarehouseStorageFilter(slot, index, button, count, filter, carried);
			}

			@Override
			public void setStockFilter(BlockPos pos, int filter, ItemStack stack) {
				AWCoreNetwork.sendSetWarehouseStockFilter(pos, filter, stack);
			}
		});
		// Structure tools: loot settings are keyed by slot, scans and templates by block position,
		// and the drafting preview by raw x, y, z ints.
		AWCorePlatform.setStructureNetwork(new PlatformStructureNetwork() {
			@Override
			public void saveLootSettings(int slot, ResourceLocation tableName, CompoundTag info) {
				AWCoreNetwork.saveLootSettings(slot, tableName, info);
			}

			@Override
			public void requestLootInfo(BlockPos pos) {
				AWCoreNetwork.requestLootInfo(pos);
			}

			@Override
			public void saveScan(BlockPos pos, String name) {
				AWCoreNetwork.sendSaveStructureScan(pos, name);
			}

			@Override
			public void manageTemplate(BlockPos pos, String name, boolean delete) {
				AWCoreNetwork.sendManageStructureTemplate(pos, name, delete);
			}

			@Override
			public void requestDraftingPreview(int x, int y, int z) {
				AWCoreNetwork.requestDraftingPreview(x, y, z);
			}

			@Override
			public void setAdvancedSpawnerConfig(BlockPos pos, AdvancedSpawnerConfig config) {
				AWCoreNetwork.sendSetAdvancedSpawnerConfig(pos, config);
			}
		});
		// NPC edits address the entity by its int id; bard tracks are sent as the whole list in
		// one call.
		AWCorePlatform.setNpcNetwork(new PlatformNpcNetwork() {
			@Override
			public void setSkin(int id, String profile, boolean alex) {
				AWCoreNetwork.sendSetNpcSkin(id, profile, alex);
			}

			@Override
			public void setBardTracks(int id, List<BardTrack> tracks) {
				AWCoreNetwork.sendSetBardTracks(id, tracks);
			}
		});
		// Client-input facade: several generic platform names map to more specific senders, so
		// check the target method rather than the interface name when tracing a packet.
		AWCorePlatform.setClientNetwork(new PlatformClientNetwork() {
			@Override
			public void addWorkOrderPoint(BlockPos pos, Direction face) {
				AWCoreNetwork.sendAddWorkOrderPoint(pos, face);
			}

			// Clearing baton selections is sent as the baton hotkey packet.
			@Override
			public void clearCommandBatonSelections() {
				AWCoreNetwork.sendCommandBatonHotkey();
			}

			@Override
			public void setVehicleInput(float forward, float sideways) {
				AWCoreNetwork.sendVehicleInput(forward, sideways);
			}

			// Generic vehicle-weapon aim and fire calls go to the ballista turret senders; pitch
			// and yaw are passed as deltas, not absolute angles.
			@Override
			public void adjustVehicleWeapon(float pitchDelta, float yawDelta) {
				AWCoreNetwork.sendAdjustBallistaTurret(pitchDelta, yawDelta);
			}

			@Override
			public void fireVehicleWeapon() {
				AWCoreNetwork.sendFireBallista();
			}

			@Override
			public void sendTraderToRoute(int traderId, BlockPos routeId) {
				AWCoreNetwork.sendTraderToRoute(traderId, routeId);
			}
		});
		// Safe to run after the facades are installed, because their bodies only call
		// AWCoreNetwork when invoked, not when the objects are created.
		AWCoreNetwork.register();
		// Both listeners go on the mod event bus: one reacts to targeting config changes, the
		// other to TOML reloads.
		FMLJavaModLoadingContext.get().getModEventBus().addListener(AWTargetingConfig::onConfigChanged);
		FMLJavaModLoadingContext.get().getModEventBus().addListener(ForgeConfigReloadEvents::onTomlReload);
		// Each spec gets its own COMMON TOML file, so loot, NPC, structure and targeting settings
		// live in separate files.
		ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, AWLootConfig.SPEC, "ancientwarfare-loot.toml");
		ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, AWNpcConfig.SPEC, "ancientwarfare-npc.toml");
		ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, AWStructureConfig.SPEC, "ancientwarfare-structures.toml");
		ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, AWTargetingConfig.SPEC, "ancientwarfare-targeting.toml");
		// Override setup runs after the config specs are registered.
		ForgeLootTableOverridePack.initialize();
		AWStructureTemplateOverrides.initialize();
		// Registries attach to the same mod event bus used by the config listeners above.
		ForgeCoreRegistries.register(FMLJavaModLoadingContext.get().getModEventBus());

		AncientWarfareCore.LOG.info("Ancient Warfare 2 1.20.1 port loaded");
	}
}
