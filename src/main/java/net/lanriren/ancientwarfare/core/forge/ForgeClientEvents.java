/*
 * Hooks the mod's client-only visuals into Forge's mod event bus. Separate subscribers fill their
 * own registration events: resource reload listeners, model layer definitions, entity render
 * layers, particle providers and item color handlers. clientSetup does the rest as a single task
 * queued with enqueueWork, in this order: the entity-renderer registrar, menu screens, entity and
 * block entity renderers, block render types, and item model properties. The property lambdas and
 * color handlers are stored here but called per stack at render time, and they read stack state
 * through static helpers on the item and block classes.
 */
package net.lanriren.ancientwarfare.core.forge;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.blockentity.ChestRenderer;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.item.Item;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.lanriren.ancientwarfare.core.block.CoinStackBlock;
import net.lanriren.ancientwarfare.core.client.AWCoreClientEntityRenderers;
import net.lanriren.ancientwarfare.core.client.AWCoreClientScreens;
import net.lanriren.ancientwarfare.core.client.AdvancedSpawnerRenderer;
import net.lanriren.ancientwarfare.core.client.BardMusicLibrary;
import net.lanriren.ancientwarfare.core.client.DraftingBuildingPreview;
import net.lanriren.ancientwarfare.core.client.DraftingStationScreen;
import net.lanriren.ancientwarfare.core.client.DragonSoldierLayer;
import net.lanriren.ancientwarfare.core.client.FlywheelControllerGeoRenderer;
import net.lanriren.ancientwarfare.core.client.FlywheelStorageRenderer;
import net.lanriren.ancientwarfare.core.client.HandCrankedGeneratorGeoRenderer;
import net.lanriren.ancientwarfare.core.client.LegacyCoffinModel;
import net.lanriren.ancientwarfare.core.client.LegacyCoffinRenderer;
import net.lanriren.ancientwarfare.core.client.ProtectionFlagRenderer;
import net.lanriren.ancientwarfare.core.client.ProtectionFlagSunParticle;
import net.lanriren.ancientwarfare.core.client.StructureScannerScreen;
import net.lanriren.ancientwarfare.core.client.TorqueGeneratorGeoRenderer;
import net.lanriren.ancientwarfare.core.client.TorqueTransportMixedRenderer;
import net.lanriren.ancientwarfare.core.client.WindmillBladeGeoRenderer;
import net.lanriren.ancientwarfare.core.common.npc.BardInstrumentType;
import net.lanriren.ancientwarfare.core.common.npc.FactionNpcDefaultsRegistry;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreParticleTypes;
import net.lanriren.ancientwarfare.core.entity.NpcBaseEntity;
import net.lanriren.ancientwarfare.core.forge.init.AWCoreBlockEntities;
import net.lanriren.ancientwarfare.core.forge.init.AWCoreBlocks;
import net.lanriren.ancientwarfare.core.forge.init.AWCoreItems;
import net.lanriren.ancientwarfare.core.forge.init.AWCoreMenuTypes;
import net.lanriren.ancientwarfare.core.item.BardInstrumentItem;
import net.lanriren.ancientwarfare.core.item.CoinItem;
import net.lanriren.ancientwarfare.core.item.NpcSpawnerItem;
import net.lanriren.ancientwarfare.core.menu.DraftingStationMenu;
import net.lanriren.ancientwarfare.core.menu.StructureScannerMenu;

/**
 * Mod-bus client event subscriber: reload listeners, layer definitions, screens,
 * renderers, render layers, item properties and item colors.
 */
@Mod.EventBusSubscriber(modid = "ancientwarfare", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ForgeClientEvents {
	private ForgeClientEvents() {
	}

	@SubscribeEvent
	public static void registerClientReloadListeners(RegisterClientReloadListenersEvent event) {
		// Runs on every reload of client resources, so DraftingBuildingPreview's
		// invalidateResources is called again each time resources change.
		event.registerReloadListener((ResourceManagerReloadListener) manager -> DraftingBuildingPreview.invalidateResources());
	}

	@SubscribeEvent
	public static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
		// Each layer location gets its own supplier, so the wood and stone coffin variants are
		// built from separate meshes.
		event.registerLayerDefinition(LegacyCoffinModel.WOOD_LAYER, LegacyCoffinModel::createWoodLayer);
		event.registerLayerDefinition(LegacyCoffinModel.STONE_LAYER, LegacyCoffinModel::createStoneLayer);
	}

	@SubscribeEvent
	public static void addLayers(EntityRenderersEvent.AddLayers event) {
		DragonSoldierLayer.register(event);
	}

	@SubscribeEvent
	public static void registerParticleProviders(RegisterParticleProvidersEvent event) {
		// Binds the particle type to a provider built from its sprite set, so
		// ProtectionFlagSunParticle gets textures from the particle's sprite definition.
		event.registerSpriteSet(AWCoreParticleTypes.PROTECTION_FLAG_SUN, ProtectionFlagSunParticle.Provider::new);
	}

	@SubscribeEvent
	public static void clientSetup(FMLClientSetupEvent event) {
		// enqueueWork runs the body on the main thread after parallel mod setup, since these
		// static registries are not built for concurrent writes.
		event.enqueueWork(() -> {
			// The registrar is handed to AWCoreClientEntityRenderers before registerRenderers is
			// called further down in this same task.
			AWCoreClientEntityRenderers.setRendererRegistrar(EntityRenderers::m_174036_);

			AWCoreClientScreens.registerScreens();
			// Each menu type gets a factory that builds its screen from the menu, the player
			// inventory and the title; the explicit type arguments tie the screen class to its
			// menu class.
			MenuScreens.<StructureScannerMenu, StructureScannerScreen>m_96206_(AWCoreMenuTypes.STRUCTURE_SCANNER.get(),
					(menu, inventory, title) -> new StructureScannerScreen((StructureScannerMenu) menu, inventory, title));
			MenuScreens.<DraftingStationMenu, DraftingStationScreen>m_96206_(AWCoreMenuTypes.DRAFTING_STATION.get(),
					(menu, inventory, title) -> new DraftingStationScreen((DraftingStationMenu) menu, inventory, title));

			AWCoreClientEntityRenderers.registerRenderers();
			BlockEntityRenderers.m_173590_(AWCoreBlockEntities.ADVANCED_SPAWNER.get(), AdvancedSpawnerRenderer::new);
			BlockEntityRenderers.m_173590_(AWCoreBlockEntities.TORQUE_TRANSPORT.get(), TorqueTransportMixedRenderer::new);
			BlockEntityRenderers.m_173590_(AWCoreBlockEntities.FLYWHEEL_STORAGE.get(), FlywheelStorageRenderer::new);

			// GeckoLib renderers take no renderer context.
			BlockEntityRenderers.m_173590_(AWCoreBlockEntities.FLYWHEEL_CONTROLLER.get(),
					ctx -> new FlywheelControllerGeoRenderer());
			BlockEntityRenderers.m_173590_(AWCoreBlockEntities.TORQUE_GENERATOR.get(),
					ctx -> new TorqueGeneratorGeoRenderer());
			BlockEntityRenderers.m_173590_(AWCoreBlockEntities.HAND_CRANKED_GENERATOR.get(),
					ctx -> new HandCrankedGeneratorGeoRenderer());
			BlockEntityRenderers.m_173590_(AWCoreBlockEntities.WINDMILL_BLADE.get(),
					ctx -> new WindmillBladeGeoRenderer());

			BlockEntityRenderers.m_173590_(AWCoreBlockEntities.PROTECTION_FLAG.get(), ProtectionFlagRenderer::new);
			BlockEntityRenderers.m_173590_(AWCoreBlockEntities.STRUCTURE_CONTAINER.get(), LegacyCoffinRenderer::new);
			// The advanced loot chest reuses the vanilla ChestRenderer instead of a renderer of
			// its own.
			BlockEntityRenderers.m_173590_(AWCoreBlockEntities.ADVANCED_LOOT_CHEST.get(), ChestRenderer::new);
			// Called only for its side effect; the return value is ignored.
			BardMusicLibrary.musicFolder();

			// Every block listed here and below gets the same render type from
			// RenderType.m_110463_; a new block needing it must get its own line.
			ItemBlockRenderTypes.setRenderLayer(AWCoreBlocks.TOWN_HALL.get(), RenderType.m_110463_());
			ItemBlockRenderTypes.setRenderLayer(AWCoreBlocks.IRON_CAGE.get(), RenderType.m_110463_());
			ItemBlockRenderTypes.setRenderLayer(AWCoreBlocks.GIBBET.get(), RenderType.m_110463_());
			ItemBlockRenderTypes.setRenderLayer(AWCoreBlocks.FIRE_PIT.get(), RenderType.m_110463_());
			ItemBlockRenderTypes.setRenderLayer(AWCoreBlocks.FIRE_PIT_LOG.get(), RenderType.m_110463_());
			ItemBlockRenderTypes.setRenderLayer(AWCoreBlocks.FIRE_PIT_SQUARE.get(), RenderType.m_110463_());
			ItemBlockRenderTypes.setRenderLayer(AWCoreBlocks.BRAZIER_FLAME.get(), RenderType.m_110463_());
			ItemBlockRenderTypes.setRenderLayer(AWCoreBlocks.BRAZIER_EMBER.get(), RenderType.m_110463_());

			ItemBlockRenderTypes.setRenderLayer(AWCoreBlocks.STRETCHING_RACK.get(), RenderType.m_110463_());
			ItemBlockRenderTypes.setRenderLayer(AWCoreBlocks.ALTAR_SHORT_CLOTH.get(), RenderType.m_110463_());
			ItemBlockRenderTypes.setRenderLayer(AWCoreBlocks.ALTAR_LONG_CLOTH.get(), RenderType.m_110463_());
			ItemBlockRenderTypes.setRenderLayer(AWCoreBlocks.ALTAR_CANDLE.get(), RenderType.m_110463_());
			ItemBlockRenderTypes.setRenderLayer(AWCoreBlocks.STAKE.get(), RenderType.m_110463_());
			ItemBlockRenderTypes.setRenderLayer(AWCoreBlocks.TOTEM_PART_WINGS.get(), RenderType.m_110463_());
			ItemBlockRenderTypes.setRenderLayer(AWCoreBlocks.TOTEM_PART_IRMINSUL_SIDE.get(), RenderType.m_110463_());
			ItemBlockRenderTypes.setRenderLayer(AWCoreBlocks.TOTEM_PART_ELEPHANT_BODY.get(), RenderType.m_110463_());
			ItemBlockRenderTypes.setRenderLayer(AWCoreBlocks.TOTEM_PART_ELEPHANT_LEFT.get(), RenderType.m_110463_());
			ItemBlockRenderTypes.setRenderLayer(AWCoreBlocks.TOTEM_PART_ELEPHANT_RIGHT.get(), RenderType.m_110463_());
			ItemBlockRenderTypes.setRenderLayer(AWCoreBlocks.ADVANCED_SPAWNER.get(), RenderType.m_110463_());

			// Shield and coin-stack properties are registered in helpers below, inside this same
			// queued task.
			registerShieldProperties();
			registerCoinStackProperties();

			// Instrument type selects the item model override.
			ItemProperties.register(AWCoreItems.BARD_INSTRUMENT.get(), AWCoreIds.id("instrument"), (stack, level, entity, seed) -> {
				// A switch expression over the enum must cover every constant, so adding a
				// BardInstrumentType without a case here stops compilation. The values are spaced
				// a quarter apart for model override thresholds; HARP yields 0.5.
				BardInstrumentType type = BardInstrumentItem.getType(stack);
				return switch (type) {
					case LUTE -> 0.0F;
					case FLUTE -> 0.25F;
					case HARP -> 0.5F;
					case DRUM -> 0.75F;
				};
			});

			// NPC spawner model overrides: faction spawners use a faction-role value, others a per-type value.
			ItemProperties.register(AWCoreItems.NPC_SPAWNER.get(), AWCoreIds.id("npc_type"), (stack, level, entity, seed) -> {
				// Switching on a String throws NullPointerException on null, so getNpcType must
				// return a non-null value. "faction" takes the role-based value, and any other
				// string, including an unknown one, goes to getIconValue.
				String type = NpcSpawnerItem.getNpcType(stack);
				return switch (type) {
					case "faction" -> NpcSpawnerItem.getFactionRoleIconValue(stack);
					default -> NpcSpawnerItem.getIconValue(type);
				};
			});
			// A second, independent property on the same item, so a spawner model can override on
			// npc_type and npc_weapon together.
			ItemProperties.register(AWCoreItems.NPC_SPAWNER.get(), AWCoreIds.id("npc_weapon"),
					(stack, level, entity, seed) -> NpcSpawnerItem.getWeaponIconValue(stack));
		});
	}

	/**
	 * Registers the {@code minecraft:blocking} property for every AW shield: 1 while the
	 * entity is using the stack, or while an NPC is shielding with it in its offhand.
	 */
	private static void registerShieldProperties() {
		// Uses the vanilla namespace so shield models can override on the same "blocking"
		// predicate name that vanilla shields use.
		net.minecraft.resources.ResourceLocation blocking = new net.minecraft.resources.ResourceLocation("minecraft", "blocking");
		// Only shields in this array get the property; a new shield item must be added here.
		Item[] shields = {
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
				AWCoreItems.SHIELD_BUFFLOKA.get(),
		};
		for (Item shield : shields) {
			ItemProperties.register(shield, blocking, (stack, level, entity, seed) -> {
				// With no entity given, the shield always renders as not blocking.
				if (entity == null) return 0.0F;
				// The == check compares instances, so only the exact stack being used counts, not
				// an equal copy of it.
				if (entity.m_6117_() && entity.m_21211_() == stack) return 1.0F;
				// For an NPC the check also needs isShielding, and the stack must be the same
				// instance returned by m_21206_.
				return entity instanceof NpcBaseEntity npc && npc.isShielding() && npc.m_21206_() == stack ? 1.0F : 0.0F;
			});
		}
	}

	/** Coin stack item model property, scaled by the stored stack size. */
	private static void registerCoinStackProperties() {
		// One property id is shared by all four coin-stack items.
		net.minecraft.resources.ResourceLocation sizeProp = AWCoreIds.id("coin_stack_size");
		// The property goes on each block's item, obtained through m_5456_, not on the block
		// itself.
		Item[] coinStacks = {
				AWCoreBlocks.COIN_STACK_COPPER.get().m_5456_(),
				AWCoreBlocks.COIN_STACK_SILVER.get().m_5456_(),
				AWCoreBlocks.COIN_STACK_GOLD.get().m_5456_(),
				AWCoreBlocks.COIN_STACK_ANCIENT.get().m_5456_(),
		};
		for (Item item : coinStacks) {
			// Maps the stored size onto a 0..1 scale by dividing by 64: a size of 32 gives 0.5, 64
			// gives 1.0, and larger sizes go past 1.0.
			ItemProperties.register(item, sizeProp, (stack, level, entity, seed) -> CoinStackBlock.stackSize(stack) / 64.0F);
		}
	}

	/**
	 * Tints the coin and NPC spawner item models.
	 */
	@SubscribeEvent
	public static void registerItemColors(RegisterColorHandlersEvent.Item event) {
		// Only tint layer 0 is colored, with the coin's metal color; every other layer returns
		// 0xFFFFFF, which leaves it untinted.
		event.register((stack, tintIndex) -> tintIndex == 0 ? CoinItem.getMetal(stack).color() : 0xFFFFFF,
				AWCoreItems.COIN.get());
		event.register((stack, tintIndex) -> {
			// Spawners that are not faction spawners stay untinted on every layer.
			if (!NpcSpawnerItem.isFactionSpawner(stack)) {
				return 0xFFFFFF;
			}
			// Layer 1 takes the color registered for the stack's faction.
			if (tintIndex == 1) {
				return FactionNpcDefaultsRegistry.factionColor(NpcSpawnerItem.getFaction(stack));
			}
			if (tintIndex == 2) {
				// Layer 2 always gets this fixed color, whatever the faction; higher layers fall
				// through to white.
				return 0xEF5757;
			}
			return 0xFFFFFF;
		}, AWCoreItems.NPC_SPAWNER.get());
	}
}
