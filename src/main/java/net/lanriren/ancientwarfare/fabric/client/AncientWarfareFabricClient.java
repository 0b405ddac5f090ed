/*
 * Sets up the client side of the mod: entity renderers, network bridges, input, world rendering,
 * particles and screens, then block render layers, item tints, item model properties, and
 * block-entity and item renderers. onInitializeClient hands Fabric's EntityRendererRegistry to
 * AWCoreClientEntityRenderers before asking it to register renderers. It also creates one
 * FabricClientGameplayNetwork that fills four AWCorePlatform network slots, so client, warehouse,
 * mailbox and NPC traffic share that object. Packet receivers are registered after the network
 * objects are installed, and the tint, property and renderer lambdas registered by the private
 * helpers run later, when the game draws those items and blocks.
 */
package net.lanriren.ancientwarfare.fabric.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.BuiltinItemRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.ColorProviderRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityModelLayerRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Block;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.renderer.blockentity.ChestRenderer;
import net.lanriren.ancientwarfare.core.block.CoinStackBlock;
import net.lanriren.ancientwarfare.core.client.AWCoreClientEntityRenderers;
import net.lanriren.ancientwarfare.core.client.AWCoreClientScreens;
import net.lanriren.ancientwarfare.core.client.AdvancedSpawnerRenderer;
import net.lanriren.ancientwarfare.core.client.BardMusicLibrary;
import net.lanriren.ancientwarfare.core.client.DraftingStationScreen;
import net.lanriren.ancientwarfare.core.client.FlywheelControllerGeoRenderer;
import net.lanriren.ancientwarfare.core.client.FlywheelStorageRenderer;
import net.lanriren.ancientwarfare.core.client.HandCrankedGeneratorGeoRenderer;
import net.lanriren.ancientwarfare.core.client.LegacyCoffinModel;
import net.lanriren.ancientwarfare.core.client.LegacyCoffinRenderer;
import net.lanriren.ancientwarfare.core.client.ProtectionFlagRenderer;
import net.lanriren.ancientwarfare.core.client.StructureScannerScreen;
import net.lanriren.ancientwarfare.core.client.TorqueGeneratorGeoRenderer;
import net.lanriren.ancientwarfare.core.client.TorqueTransportMixedRenderer;
import net.lanriren.ancientwarfare.core.client.WindmillBladeGeoRenderer;
import net.lanriren.ancientwarfare.core.client.ProtectionFlagSunParticle;
import net.lanriren.ancientwarfare.core.common.npc.FactionNpcDefaultsRegistry;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.common.registry.StructureDecorBlockFactory;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreParticleTypes;
import net.lanriren.ancientwarfare.core.entity.NpcBaseEntity;
import net.lanriren.ancientwarfare.core.item.BardInstrumentItem;
import net.lanriren.ancientwarfare.core.item.CoinItem;
import net.lanriren.ancientwarfare.core.item.NpcSpawnerItem;
import net.lanriren.ancientwarfare.core.menu.DraftingStationMenu;
import net.lanriren.ancientwarfare.core.menu.StructureScannerMenu;
import net.lanriren.ancientwarfare.core.tile.StructureContainerBlockEntity;
import net.lanriren.ancientwarfare.fabric.generated.init.AWCoreBlockEntities;
import net.lanriren.ancientwarfare.fabric.generated.init.AWCoreBlocks;
import net.lanriren.ancientwarfare.fabric.generated.init.AWCoreItems;
import net.lanriren.ancientwarfare.fabric.generated.init.AWCoreMenuTypes;

/**
 * The annotation keeps this class to the client environment, so it can use client-only types such
 * as Minecraft and the render registries.
 */
@Environment(EnvType.CLIENT)
public final class AncientWarfareFabricClient implements ClientModInitializer {
	@Override
	public void onInitializeClient() {
		// EntityRendererRegistry::register is installed as the registrar on the line before
		// registerRenderers runs.
		AWCoreClientEntityRenderers.setRendererRegistrar(EntityRendererRegistry::register);
		AWCoreClientEntityRenderers.registerRenderers();
		AWCorePlatform.setStructureNetwork(new FabricClientStructureNetwork());
		// A single instance serves as the client, warehouse, mailbox and NPC network, so any state
		// it keeps is shared by all four roles.
		FabricClientGameplayNetwork gameplayNetwork = new FabricClientGameplayNetwork();
		AWCorePlatform.setClientNetwork(gameplayNetwork);
		AWCorePlatform.setWarehouseNetwork(gameplayNetwork);
		AWCorePlatform.setMailboxNetwork(gameplayNetwork);
		AWCorePlatform.setNpcNetwork(gameplayNetwork);
		// Receivers are registered after both network objects are installed in AWCorePlatform.
		FabricClientGameplayNetwork.registerReceivers();
		FabricClientStructureNetwork.registerReceivers();
		FabricClientInput.register();
		FabricClientWorldRendering.register();
		ParticleFactoryRegistry.getInstance().register(AWCoreParticleTypes.PROTECTION_FLAG_SUN, ProtectionFlagSunParticle.Provider::new);
		AWCoreClientScreens.registerScreens();
		// Each factory casts the generic menu to its concrete class; the cast throws
		// ClassCastException if a menu of another class ever comes with this menu type.
		MenuScreens.m_96206_(
				AWCoreMenuTypes.STRUCTURE_SCANNER.get(),
				(screenHandler, playerInventory, title) ->
						new StructureScannerScreen((StructureScannerMenu) screenHandler, playerInventory, title)
		);
		MenuScreens.m_96206_(
				AWCoreMenuTypes.DRAFTING_STATION.get(),
				(screenHandler, playerInventory, title) ->
						new DraftingStationScreen((DraftingStationMenu) screenHandler, playerInventory, title)
		);
		BardMusicLibrary.musicFolder();
		registerStructureDecorRendering();
		registerStructureContainerRendering();
		registerSharedItemProperties();
	}

	/**
	 * Puts the decor blocks, the town hall and the advanced spawner on the m_110463_ render layer,
	 * and registers the coin and spawner tints and the coin-stack size property.
	 */
	private static void registerStructureDecorRendering() {
		for (String path : StructureDecorBlockFactory.CUTOUT_IDS) {
			BlockRenderLayerMap.INSTANCE.putBlock(AWCoreRegistryAccess.block(AWCoreIds.id(path)), RenderType.m_110463_());
		}
		// The town hall and advanced spawner get the same RenderType.m_110463_ layer as the
		// CUTOUT_IDS blocks.
		for (Block block : new Block[] { AWCoreBlocks.TOWN_HALL.get(), AWCoreBlocks.ADVANCED_SPAWNER.get() }) {
			BlockRenderLayerMap.INSTANCE.putBlock(block, RenderType.m_110463_());
		}
		// Coin tint: layer 0 takes the colour of the coin's metal, and every other layer returns
		// 0xFFFFFF, white, which leaves its texture unchanged.
		ColorProviderRegistry.ITEM.register(
				(stack, tintIndex) -> tintIndex == 0 ? CoinItem.getMetal(stack).color() : 0xFFFFFF,
				AWCoreItems.COIN.get()
		);
		// Spawner tint: a spawner that is not a faction spawner is white on all layers; a faction
		// spawner gets its faction's colour on layer 1, the fixed 0xEF5757 on layer 2, and white
		// on layer 0 and any other layer.
		ColorProviderRegistry.ITEM.register(
				(stack, tintIndex) -> {
					if (!NpcSpawnerItem.isFactionSpawner(stack)) {
						return 0xFFFFFF;
					}
					if (tintIndex == 1) {
						return FactionNpcDefaultsRegistry.factionColor(NpcSpawnerItem.getFaction(stack));
					}
					if (tintIndex == 2) {
						return 0xEF5757;
					}
					return 0xFFFFFF;
				},
				AWCoreItems.NPC_SPAWNER.get()
		);
		// coin_stack_size is the stack size divided by 64, so 16 coins give 0.25 and 64 coins give
		// 1.0.
		ResourceLocation sizeProperty = AWCoreIds.id("coin_stack_size");
		for (String metal : new String[] { "copper", "silver", "gold", "ancient" }) {
			// The item of each block registered as coin_stack_copper, coin_stack_silver,
			// coin_stack_gold or coin_stack_ancient gets the same size property.
			Item item = AWCoreRegistryAccess.block(AWCoreIds.id("coin_stack_" + metal)).m_5456_();
			ItemProperties.register(item, sizeProperty,
					(stack, level, entity, seed) -> CoinStackBlock.stackSize(stack) / 64.0F);
		}
	}

	/**
	 * Registers the blocking property on the sixteen shield items, and the instrument, npc_type
	 * and npc_weapon properties that item models can switch on.
	 */
	private static void registerSharedItemProperties() {
		// The vanilla minecraft:blocking id is reused, so these shields answer to the same
		// property name as the vanilla shield.
		ResourceLocation blocking = new ResourceLocation("minecraft", "blocking");
		for (Item shield : new Item[] {
				AWCoreItems.WOODEN_SHIELD.get(),
				AWCoreItems.STONE_SHIELD.get(),
				AWCoreItems.IRON_SHIELD.get(),
				AWCoreItems.GOLD_SHIELD.get(),
				AWCoreItems.DIAMOND_SHIELD.get(),
				AWCoreItems.SHIELD_TRIBAL_1.get(),
				AWCoreItems.SHIELD_TRIBAL_2.get(),
				AWCoreItems.SHIELD_ROUND_1.get(),
				AWCoreItems.SHIELD_ROUND_2.get(),
				AWCoreItems.SHIELD_ROUND_3.get(),
				AWCoreItems.SHIELD_ROUND_4.get(),
				AWCoreItems.SHIELD_ROUND_5.get(),
				AWCoreItems.SHIELD_ROUND_6.get(),
				AWCoreItems.SHIELD_WITCHBANE_1.get(),
				AWCoreItems.SHIELD_WITCHBANE_2.get(),
				AWCoreItems.SHIELD_BUFFLOKA.get()
		}) {
			ItemProperties.register(shield, blocking, (stack, level, entity, seed) -> {
				// Without a holding entity the shield always shows as not blocking.
				if (entity == null) {
					return 0.0F;
				}
				// m_6117_ must be true and the stack must be the very object returned by m_21211_,
				// compared with ==, not merely an equal stack.
				if (entity.m_6117_() && entity.m_21211_() == stack) {
					return 1.0F;
				}
				// An NPC also counts when isShielding is true and m_21206_ returns this exact
				// stack.
				return entity instanceof NpcBaseEntity npc && npc.isShielding() && npc.m_21206_() == stack ? 1.0F : 0.0F;
			});
		}
		// The instrument property maps the four instrument types to steps of 0.25, e.g. HARP gives
		// 0.5; the switch lists every case and has no default.
		ItemProperties.register(AWCoreItems.BARD_INSTRUMENT.get(), AWCoreIds.id("instrument"),
				(stack, level, entity, seed) -> switch (BardInstrumentItem.getType(stack)) {
					case LUTE -> 0.0F;
					case FLUTE -> 0.25F;
					case HARP -> 0.5F;
					case DRUM -> 0.75F;
				});
		// npc_type maps the spawner's NPC type string to a model value: faction spawners defer to
		// getFactionRoleIconValue, the other named types take 0.1 to 0.5 in steps of 0.1 with
		// siege_engineer at 1.2, and any other string gives 0.0.
		ItemProperties.register(AWCoreItems.NPC_SPAWNER.get(), AWCoreIds.id("npc_type"),
				(stack, level, entity, seed) -> switch (NpcSpawnerItem.getNpcType(stack)) {
					case "faction" -> NpcSpawnerItem.getFactionRoleIconValue(stack);
					case "combat" -> 0.1F;
					case "courier" -> 0.2F;
					case "trader" -> 0.3F;
					case "bard" -> 0.4F;
					case "priest" -> 0.5F;
					case "siege_engineer" -> 1.2F;
					default -> 0.0F;
				});
		// npc_weapon is taken straight from getWeaponIconValue for the stack.
		ItemProperties.register(AWCoreItems.NPC_SPAWNER.get(), AWCoreIds.id("npc_weapon"),
				(stack, level, entity, seed) -> NpcSpawnerItem.getWeaponIconValue(stack));
	}

	/**
	 * Registers the coffin model layers and the block-entity renderers, plus item renderers that
	 * draw the coffin and loot chest items by rendering a temporary block entity.
	 */
	private static void registerStructureContainerRendering() {
		// Both coffin model layers are registered before LegacyCoffinRenderer is registered for
		// STRUCTURE_CONTAINER below.
		EntityModelLayerRegistry.registerModelLayer(LegacyCoffinModel.WOOD_LAYER, LegacyCoffinModel::createWoodLayer);
		EntityModelLayerRegistry.registerModelLayer(LegacyCoffinModel.STONE_LAYER, LegacyCoffinModel::createStoneLayer);
		BlockEntityRendererRegistry.register(AWCoreBlockEntities.ADVANCED_SPAWNER.get(), AdvancedSpawnerRenderer::new);
		BlockEntityRendererRegistry.register(AWCoreBlockEntities.TORQUE_TRANSPORT.get(), TorqueTransportMixedRenderer::new);
		BlockEntityRendererRegistry.register(AWCoreBlockEntities.FLYWHEEL_STORAGE.get(), FlywheelStorageRenderer::new);
		// The four Geo renderers are built with no arguments, so the renderer context is ignored.
		BlockEntityRendererRegistry.register(AWCoreBlockEntities.FLYWHEEL_CONTROLLER.get(), context -> new FlywheelControllerGeoRenderer());
		BlockEntityRendererRegistry.register(AWCoreBlockEntities.TORQUE_GENERATOR.get(), context -> new TorqueGeneratorGeoRenderer());
		BlockEntityRendererRegistry.register(AWCoreBlockEntities.HAND_CRANKED_GENERATOR.get(), context -> new HandCrankedGeneratorGeoRenderer());
		BlockEntityRendererRegistry.register(AWCoreBlockEntities.WINDMILL_BLADE.get(), context -> new WindmillBladeGeoRenderer());
		BlockEntityRendererRegistry.register(AWCoreBlockEntities.PROTECTION_FLAG.get(), ProtectionFlagRenderer::new);
		BlockEntityRendererRegistry.register(AWCoreBlockEntities.STRUCTURE_CONTAINER.get(), LegacyCoffinRenderer::new);
		// The advanced loot chest block entity is drawn by the vanilla ChestRenderer.
		BlockEntityRendererRegistry.register(AWCoreBlockEntities.ADVANCED_LOOT_CHEST.get(), ChestRenderer::new);
		BuiltinItemRendererRegistry.DynamicItemRenderer coffinRenderer = (stack, mode, poseStack, buffers, light, overlay) -> {
			// A new block entity is built for every item render, at BlockPos.f_121853_, using
			// the default state of the stack's block. The BlockItem cast throws for any item that
			// is not a BlockItem.
			StructureContainerBlockEntity coffin = new StructureContainerBlockEntity(BlockPos.f_121853_,
					((BlockItem) stack.m_41720_()).m_40614_().m_49966_());
			// The temporary block entity is passed to m_112272_ with the caller's pose stack,
			// buffers, light and overlay, and is not kept afterwards.
			Minecraft.m_91087_().m_167982_()
					.m_112272_(coffin, poseStack, buffers, light, overlay);
		};
		// One coffinRenderer serves both coffin items; because it builds the block entity from the
		// default state of the stack's own block, each item draws with its own block's state.
		BuiltinItemRendererRegistry.INSTANCE.register(AWCoreBlocks.WOODEN_COFFIN.get().m_5456_(), coffinRenderer);
		BuiltinItemRendererRegistry.INSTANCE.register(AWCoreBlocks.STONE_COFFIN.get().m_5456_(), coffinRenderer);
		BuiltinItemRendererRegistry.INSTANCE.register(AWCoreBlocks.ADVANCED_LOOT_CHEST.get().m_5456_(),
				(stack, mode, poseStack, buffers, light, overlay) -> {
					// The advanced loot chest item draws a ChestBlockEntity built from
					// Blocks.CHEST's default state, not from the advanced chest block.
					ChestBlockEntity chest = new ChestBlockEntity(BlockPos.f_121853_, Blocks.CHEST.m_49966_());
					Minecraft.m_91087_().m_167982_()
							.m_112272_(chest, poseStack, buffers, light, overlay);
				});
	}
}
