/*
 * Sets up the client side of the mod through the mod event bus. It registers model layer
 * definitions, a particle provider and item tint handlers. A setup job binds menus to screens and
 * registers item property functions, entity renderers and block entity renderers. That job is
 * queued so its registrations run together on the main thread, in source order. Every item lookup
 * goes through the private item helper, which throws when an id is absent, so a missing item stops
 * registration instead of being skipped. Block lookups for render layers skip absent ids instead.
 */
package net.lanriren.ancientwarfare.core.neoforge;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.blockentity.ChestRenderer;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.lanriren.ancientwarfare.core.block.CoinStackBlock;
import net.lanriren.ancientwarfare.core.client.AWCoreClientEntityRenderers;
import net.lanriren.ancientwarfare.core.client.AdvancedSpawnerRenderer;
import net.lanriren.ancientwarfare.core.client.AdvancedSpawnerScreen;
import net.lanriren.ancientwarfare.core.client.AnimalFarmBoundsScreen;
import net.lanriren.ancientwarfare.core.client.AnimalFarmControlScreen;
import net.lanriren.ancientwarfare.core.client.AnimalFarmScreen;
import net.lanriren.ancientwarfare.core.client.AutoCraftingScreen;
import net.lanriren.ancientwarfare.core.client.BackpackScreen;
import net.lanriren.ancientwarfare.core.client.BallistaBoatGeoRenderer;
import net.lanriren.ancientwarfare.core.client.BallistaBoltRenderer;
import net.lanriren.ancientwarfare.core.client.BallistaMobileGeoRenderer;
import net.lanriren.ancientwarfare.core.client.BallistaTurretStandGeoRenderer;
import net.lanriren.ancientwarfare.core.client.BardMusicLibrary;
import net.lanriren.ancientwarfare.core.client.BardMusicScreen;
import net.lanriren.ancientwarfare.core.client.BatteringRamGeoRenderer;
import net.lanriren.ancientwarfare.core.client.CannonMobileGeoRenderer;
import net.lanriren.ancientwarfare.core.client.CannonShotRenderer;
import net.lanriren.ancientwarfare.core.client.CannonTurretStandGeoRenderer;
import net.lanriren.ancientwarfare.core.client.CatapultBoatGeoRenderer;
import net.lanriren.ancientwarfare.core.client.CatapultMobileGeoRenderer;
import net.lanriren.ancientwarfare.core.client.CatapultShotRenderer;
import net.lanriren.ancientwarfare.core.client.CatapultTurretStandGeoRenderer;
import net.lanriren.ancientwarfare.core.client.ChestPushcartGeoRenderer;
import net.lanriren.ancientwarfare.core.client.ChestPushcartScreen;
import net.lanriren.ancientwarfare.core.client.CombatOrderScreen;
import net.lanriren.ancientwarfare.core.client.CropFarmBoundsScreen;
import net.lanriren.ancientwarfare.core.client.CropFarmControlScreen;
import net.lanriren.ancientwarfare.core.client.CropFarmScreen;
import net.lanriren.ancientwarfare.core.client.DraftingStationScreen;
import net.lanriren.ancientwarfare.core.client.EngineeringStationScreen;
import net.lanriren.ancientwarfare.core.client.FactionTradeScreen;
import net.lanriren.ancientwarfare.core.client.FishFarmBoundsScreen;
import net.lanriren.ancientwarfare.core.client.FishFarmControlScreen;
import net.lanriren.ancientwarfare.core.client.FishFarmScreen;
import net.lanriren.ancientwarfare.core.client.FlywheelControllerGeoRenderer;
import net.lanriren.ancientwarfare.core.client.FlywheelStorageRenderer;
import net.lanriren.ancientwarfare.core.client.FruitFarmBoundsScreen;
import net.lanriren.ancientwarfare.core.client.FruitFarmScreen;
import net.lanriren.ancientwarfare.core.client.GateEntityRenderer;
import net.lanriren.ancientwarfare.core.client.GiantTrebuchetGeoRenderer;
import net.lanriren.ancientwarfare.core.client.HandCrankedGeneratorGeoRenderer;
import net.lanriren.ancientwarfare.core.client.HwachaGeoRenderer;
import net.lanriren.ancientwarfare.core.client.HwachaRocketRenderer;
import net.lanriren.ancientwarfare.core.client.LegacyCoffinModel;
import net.lanriren.ancientwarfare.core.client.LegacyCoffinRenderer;
import net.lanriren.ancientwarfare.core.client.LootChestPlacerScreen;
import net.lanriren.ancientwarfare.core.client.MailboxScreen;
import net.lanriren.ancientwarfare.core.client.ManualScreen;
import net.lanriren.ancientwarfare.core.client.NpcInventoryScreen;
import net.lanriren.ancientwarfare.core.client.ProtectionFlagRenderer;
import net.lanriren.ancientwarfare.core.client.ProtectionFlagSunParticle;
import net.lanriren.ancientwarfare.core.client.QuarryBoundsScreen;
import net.lanriren.ancientwarfare.core.client.QuarryControlScreen;
import net.lanriren.ancientwarfare.core.client.QuarryScreen;
import net.lanriren.ancientwarfare.core.client.ResearchBookScreen;
import net.lanriren.ancientwarfare.core.client.ResearchStationScreen;
import net.lanriren.ancientwarfare.core.client.RoutingOrderScreen;
import net.lanriren.ancientwarfare.core.client.StructureContainerScreen;
import net.lanriren.ancientwarfare.core.client.StructureScannerScreen;
import net.lanriren.ancientwarfare.core.client.TorqueGeneratorGeoRenderer;
import net.lanriren.ancientwarfare.core.client.TorqueTransportMixedRenderer;
import net.lanriren.ancientwarfare.core.client.TownHallScreen;
import net.lanriren.ancientwarfare.core.client.TradeOrderScreen;
import net.lanriren.ancientwarfare.core.client.TransportBoatGeoRenderer;
import net.lanriren.ancientwarfare.core.client.TrebuchetFixedGeoRenderer;
import net.lanriren.ancientwarfare.core.client.TrebuchetMobileGeoRenderer;
import net.lanriren.ancientwarfare.core.client.TrebuchetTurretGeoRenderer;
import net.lanriren.ancientwarfare.core.client.TreeFarmBoundsScreen;
import net.lanriren.ancientwarfare.core.client.TreeFarmScreen;
import net.lanriren.ancientwarfare.core.client.UpkeepOrderScreen;
import net.lanriren.ancientwarfare.core.client.WarehouseBoundsScreen;
import net.lanriren.ancientwarfare.core.client.WarehouseControlScreen;
import net.lanriren.ancientwarfare.core.client.WarehouseCraftingStationScreen;
import net.lanriren.ancientwarfare.core.client.WarehouseInterfaceScreen;
import net.lanriren.ancientwarfare.core.client.WarehouseStockViewerScreen;
import net.lanriren.ancientwarfare.core.client.WarehouseStorageScreen;
import net.lanriren.ancientwarfare.core.client.WindmillBladeGeoRenderer;
import net.lanriren.ancientwarfare.core.client.WorkOrderScreen;
import net.lanriren.ancientwarfare.core.client.WorksiteSideConfigScreen;
import net.lanriren.ancientwarfare.core.common.npc.FactionNpcDefaultsRegistry;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreParticleTypes;
import net.lanriren.ancientwarfare.core.entity.NpcBaseEntity;
import net.lanriren.ancientwarfare.core.item.BardInstrumentItem;
import net.lanriren.ancientwarfare.core.item.CoinItem;
import net.lanriren.ancientwarfare.core.item.NpcSpawnerItem;
import net.lanriren.ancientwarfare.core.menu.AdvancedSpawnerMenu;
import net.lanriren.ancientwarfare.core.menu.AnimalFarmBoundsMenu;
import net.lanriren.ancientwarfare.core.menu.AnimalFarmControlMenu;
import net.lanriren.ancientwarfare.core.menu.AnimalFarmMenu;
import net.lanriren.ancientwarfare.core.menu.AutoCraftingMenu;
import net.lanriren.ancientwarfare.core.menu.BackpackMenu;
import net.lanriren.ancientwarfare.core.menu.BardMusicMenu;
import net.lanriren.ancientwarfare.core.menu.ChestPushcartMenu;
import net.lanriren.ancientwarfare.core.menu.CombatOrderMenu;
import net.lanriren.ancientwarfare.core.menu.CropFarmBoundsMenu;
import net.lanriren.ancientwarfare.core.menu.CropFarmControlMenu;
import net.lanriren.ancientwarfare.core.menu.CropFarmMenu;
import net.lanriren.ancientwarfare.core.menu.DraftingStationMenu;
import net.lanriren.ancientwarfare.core.menu.EngineeringStationMenu;
import net.lanriren.ancientwarfare.core.menu.FactionTradeMenu;
import net.lanriren.ancientwarfare.core.menu.FishFarmBoundsMenu;
import net.lanriren.ancientwarfare.core.menu.FishFarmControlMenu;
import net.lanriren.ancientwarfare.core.menu.FishFarmMenu;
import net.lanriren.ancientwarfare.core.menu.FruitFarmBoundsMenu;
import net.lanriren.ancientwarfare.core.menu.FruitFarmMenu;
import net.lanriren.ancientwarfare.core.menu.LootChestPlacerMenu;
import net.lanriren.ancientwarfare.core.menu.MailboxMenu;
import net.lanriren.ancientwarfare.core.menu.ManualMenu;
import net.lanriren.ancientwarfare.core.menu.NpcInventoryMenu;
import net.lanriren.ancientwarfare.core.menu.QuarryBoundsMenu;
import net.lanriren.ancientwarfare.core.menu.QuarryControlMenu;
import net.lanriren.ancientwarfare.core.menu.QuarryMenu;
import net.lanriren.ancientwarfare.core.menu.ResearchBookMenu;
import net.lanriren.ancientwarfare.core.menu.ResearchStationMenu;
import net.lanriren.ancientwarfare.core.menu.RoutingOrderMenu;
import net.lanriren.ancientwarfare.core.menu.StructureContainerMenu;
import net.lanriren.ancientwarfare.core.menu.StructureScannerMenu;
import net.lanriren.ancientwarfare.core.menu.TownHallMenu;
import net.lanriren.ancientwarfare.core.menu.TradeOrderMenu;
import net.lanriren.ancientwarfare.core.menu.TreeFarmBoundsMenu;
import net.lanriren.ancientwarfare.core.menu.TreeFarmMenu;
import net.lanriren.ancientwarfare.core.menu.UpkeepOrderMenu;
import net.lanriren.ancientwarfare.core.menu.WarehouseBoundsMenu;
import net.lanriren.ancientwarfare.core.menu.WarehouseControlMenu;
import net.lanriren.ancientwarfare.core.menu.WarehouseCraftingStationMenu;
import net.lanriren.ancientwarfare.core.menu.WarehouseInterfaceMenu;
import net.lanriren.ancientwarfare.core.menu.WarehouseStockViewerMenu;
import net.lanriren.ancientwarfare.core.menu.WarehouseStorageMenu;
import net.lanriren.ancientwarfare.core.menu.WorkOrderMenu;
import net.lanriren.ancientwarfare.core.menu.WorksiteSideConfigMenu;
import net.lanriren.ancientwarfare.core.neoforge.init.NeoForgeBlockEntities;
import net.lanriren.ancientwarfare.core.neoforge.init.NeoForgeEntityTypes;
import net.lanriren.ancientwarfare.core.neoforge.init.NeoForgeMenuTypes;

/**
 * Subscribes on the MOD bus with value Dist.CLIENT, so Forge only registers these static handlers
 * on a physical client. Every handler must therefore stay static, and nothing here may be reached
 * from server-only code.
 */
@Mod.EventBusSubscriber(modid = "ancientwarfare", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class NeoForgeClientEvents {

    /**
     * Private so the class only serves as a holder for static event handlers and is never
     * instantiated.
     */
    private NeoForgeClientEvents() {
    }

    @SubscribeEvent
    public static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Each layer key is paired with a method reference that the event calls to build that
        // layer's definition. Both coffin variants must be registered here, before any renderer
        // asks for them, because a key with no definition has nothing to bake.
        event.registerLayerDefinition(LegacyCoffinModel.WOOD_LAYER, LegacyCoffinModel::createWoodLayer);
        event.registerLayerDefinition(LegacyCoffinModel.STONE_LAYER, LegacyCoffinModel::createStoneLayer);
    }

    @SubscribeEvent
    public static void registerParticleProviders(RegisterParticleProvidersEvent event) {
        // Passes the provider constructor as a factory; the event supplies the sprite set for the
        // particle type, and the provider builds particles from it. The particle type itself comes
        // from AWCoreParticleTypes and must already be registered.
        event.registerSpriteSet(AWCoreParticleTypes.PROTECTION_FLAG_SUN, ProtectionFlagSunParticle.Provider::new);
    }

    @SubscribeEvent
    public static void clientSetup(FMLClientSetupEvent event) {
        // FMLClientSetupEvent handlers can run off the main thread, and enqueueWork defers this
        // lambda to the main thread. The menu screen, item property and renderer tables filled
        // below are plain static tables, so every call in this block stays inside the queued
        // lambda. A registration added outside it would race with other mods' setup.
        event.enqueueWork(() -> {
            // Each call pairs a menu type, unwrapped with get() from its deferred holder, with a
            // lambda that builds the screen from the menu, the player inventory and the title. The
            // explicit type arguments force the screen's constructor to accept exactly the menu
            // class that the menu type produces. A mismatched pair therefore fails at compile time
            // rather than when the menu opens.
            MenuScreens.<EngineeringStationMenu, EngineeringStationScreen>m_96206_(NeoForgeMenuTypes.ENGINEERING_STATION.get(), (menu, inventory,
                    title) -> new EngineeringStationScreen(menu, inventory, title));
            MenuScreens.<ResearchStationMenu, ResearchStationScreen>m_96206_(NeoForgeMenuTypes.RESEARCH_STATION.get(), (menu, inventory, title) -> new ResearchStationScreen(menu, inventory, title));
            MenuScreens.<ResearchBookMenu, ResearchBookScreen>m_96206_(NeoForgeMenuTypes.RESEARCH_BOOK.get(), (menu, inventory, title) -> new ResearchBookScreen(menu, inventory, title));
            MenuScreens.<MailboxMenu, MailboxScreen>m_96206_(NeoForgeMenuTypes.MAILBOX.get(), (menu, inventory, title) -> new MailboxScreen(menu, inventory, title));
            MenuScreens.<WorksiteSideConfigMenu, WorksiteSideConfigScreen>m_96206_(NeoForgeMenuTypes.WORKSITE_SIDE_CONFIG.get(), (menu, inventory, title) -> new WorksiteSideConfigScreen(menu, inventory, title));
            MenuScreens.<BackpackMenu, BackpackScreen>m_96206_(NeoForgeMenuTypes.BACKPACK.get(), (menu, inventory,
                    title) -> new BackpackScreen(menu, inventory, title));
            MenuScreens.<CropFarmMenu, CropFarmScreen>m_96206_(NeoForgeMenuTypes.CROP_FARM.get(), (menu, inventory,
                    title) -> new CropFarmScreen(menu, inventory, title));
            MenuScreens.<CropFarmBoundsMenu, CropFarmBoundsScreen>m_96206_(NeoForgeMenuTypes.CROP_FARM_BOUNDS.get(), (menu, inventory, title) -> new CropFarmBoundsScreen(menu, inventory, title));
            MenuScreens.<CropFarmControlMenu, CropFarmControlScreen>m_96206_(NeoForgeMenuTypes.CROP_FARM_CONTROL.get(), (menu, inventory, title) -> new CropFarmControlScreen(menu, inventory, title));
            MenuScreens.<AnimalFarmMenu, AnimalFarmScreen>m_96206_(NeoForgeMenuTypes.ANIMAL_FARM.get(), (menu, inventory, title) -> new AnimalFarmScreen(menu, inventory, title));
            MenuScreens.<AnimalFarmBoundsMenu, AnimalFarmBoundsScreen>m_96206_(NeoForgeMenuTypes.ANIMAL_FARM_BOUNDS.get(), (menu, inventory, title) -> new AnimalFarmBoundsScreen(menu, inventory, title));
            MenuScreens.<AnimalFarmControlMenu, AnimalFarmControlScreen>m_96206_(NeoForgeMenuTypes.ANIMAL_FARM_CONTROL.get(), (menu, inventory, title) -> new AnimalFarmControlScreen(menu, inventory, title));
            MenuScreens.<TreeFarmMenu, TreeFarmScreen>m_96206_(NeoForgeMenuTypes.TREE_FARM.get(), (menu, inventory,
                    title) -> new TreeFarmScreen(menu, inventory, title));
            MenuScreens.<TreeFarmBoundsMenu, TreeFarmBoundsScreen>m_96206_(NeoForgeMenuTypes.TREE_FARM_BOUNDS.get(), (menu, inventory, title) -> new TreeFarmBoundsScreen(menu, inventory, title));
            MenuScreens.<FishFarmMenu, FishFarmScreen>m_96206_(NeoForgeMenuTypes.FISH_FARM.get(), (menu, inventory,
                    title) -> new FishFarmScreen(menu, inventory, title));
            MenuScreens.<FishFarmBoundsMenu, FishFarmBoundsScreen>m_96206_(NeoForgeMenuTypes.FISH_FARM_BOUNDS.get(), (menu, inventory, title) -> new FishFarmBoundsScreen(menu, inventory, title));
            MenuScreens.<FishFarmControlMenu, FishFarmControlScreen>m_96206_(NeoForgeMenuTypes.FISH_FARM_CONTROL.get(), (menu, inventory, title) -> new FishFarmControlScreen(menu, inventory, title));
            MenuScreens.<FruitFarmMenu, FruitFarmScreen>m_96206_(NeoForgeMenuTypes.FRUIT_FARM.get(), (menu, inventory, title) -> new FruitFarmScreen(menu, inventory, title));
            MenuScreens.<FruitFarmBoundsMenu, FruitFarmBoundsScreen>m_96206_(NeoForgeMenuTypes.FRUIT_FARM_BOUNDS.get(), (menu, inventory, title) -> new FruitFarmBoundsScreen(menu, inventory, title));
            MenuScreens.<QuarryMenu, QuarryScreen>m_96206_(NeoForgeMenuTypes.QUARRY.get(), (menu, inventory,
                    title) -> new QuarryScreen(menu, inventory, title));
            MenuScreens.<QuarryBoundsMenu, QuarryBoundsScreen>m_96206_(NeoForgeMenuTypes.QUARRY_BOUNDS.get(), (menu, inventory, title) -> new QuarryBoundsScreen(menu, inventory, title));
            MenuScreens.<QuarryControlMenu, QuarryControlScreen>m_96206_(NeoForgeMenuTypes.QUARRY_CONTROL.get(), (menu, inventory, title) -> new QuarryControlScreen(menu, inventory, title));
            MenuScreens.<WarehouseControlMenu, WarehouseControlScreen>m_96206_(NeoForgeMenuTypes.WAREHOUSE_CONTROL.get(), (menu, inventory, title) -> new WarehouseControlScreen(menu, inventory, title));
            MenuScreens.<WarehouseBoundsMenu, WarehouseBoundsScreen>m_96206_(NeoForgeMenuTypes.WAREHOUSE_BOUNDS.get(), (menu, inventory, title) -> new WarehouseBoundsScreen(menu, inventory, title));
            MenuScreens.<WarehouseStorageMenu, WarehouseStorageScreen>m_96206_(NeoForgeMenuTypes.WAREHOUSE_STORAGE.get(), (menu, inventory, title) -> new WarehouseStorageScreen(menu, inventory, title));
            MenuScreens.<WarehouseInterfaceMenu, WarehouseInterfaceScreen>m_96206_(NeoForgeMenuTypes.WAREHOUSE_INTERFACE.get(), (menu, inventory, title) -> new WarehouseInterfaceScreen(menu, inventory, title));
            MenuScreens.<WarehouseCraftingStationMenu, WarehouseCraftingStationScreen>m_96206_(NeoForgeMenuTypes.WAREHOUSE_CRAFTING.get(), (menu, inventory, title) -> new WarehouseCraftingStationScreen(menu, inventory, title));
            MenuScreens.<AutoCraftingMenu, AutoCraftingScreen>m_96206_(NeoForgeMenuTypes.AUTO_CRAFTING.get(), (menu, inventory, title) -> new AutoCraftingScreen(menu, inventory, title));
            MenuScreens.<WarehouseStockViewerMenu, WarehouseStockViewerScreen>m_96206_(NeoForgeMenuTypes.WAREHOUSE_STOCK_VIEWER.get(), (menu, inventory, title) -> new WarehouseStockViewerScreen(menu, inventory, title));
            // The stock linker menu type reuses the stock viewer's menu and screen classes. This
            // compiles only while WAREHOUSE_STOCK_LINKER is typed to produce a
            // WarehouseStockViewerMenu, so both menu types open the same screen.
            MenuScreens.<WarehouseStockViewerMenu, WarehouseStockViewerScreen>m_96206_(NeoForgeMenuTypes.WAREHOUSE_STOCK_LINKER.get(), (menu, inventory, title) -> new WarehouseStockViewerScreen(menu, inventory, title));
            MenuScreens.<StructureContainerMenu, StructureContainerScreen>m_96206_(NeoForgeMenuTypes.STRUCTURE_CONTAINER.get(), (menu, inventory, title) -> new StructureContainerScreen(menu, inventory, title));
            MenuScreens.<StructureScannerMenu, StructureScannerScreen>m_96206_(NeoForgeMenuTypes.STRUCTURE_SCANNER.get(), (menu, inventory, title) -> new StructureScannerScreen(menu, inventory, title));
            MenuScreens.<ChestPushcartMenu, ChestPushcartScreen>m_96206_(NeoForgeMenuTypes.CHEST_PUSHCART.get(), (menu, inventory, title) -> new ChestPushcartScreen(menu, inventory, title));
            MenuScreens.<NpcInventoryMenu, NpcInventoryScreen>m_96206_(NeoForgeMenuTypes.NPC_INVENTORY.get(), (menu, inventory, title) -> new NpcInventoryScreen(menu, inventory, title));
            MenuScreens.<BardMusicMenu, BardMusicScreen>m_96206_(NeoForgeMenuTypes.BARD_MUSIC.get(), (menu, inventory, title) -> new BardMusicScreen(menu, inventory, title));
            MenuScreens.<FactionTradeMenu, FactionTradeScreen>m_96206_(NeoForgeMenuTypes.FACTION_TRADE.get(), (menu, inventory, title) -> new FactionTradeScreen(menu, inventory, title));
            MenuScreens.<TownHallMenu, TownHallScreen>m_96206_(NeoForgeMenuTypes.TOWN_HALL.get(), (menu, inventory, title) -> new TownHallScreen(menu, inventory, title));
            MenuScreens.<AdvancedSpawnerMenu, AdvancedSpawnerScreen>m_96206_(NeoForgeMenuTypes.ADVANCED_SPAWNER.get(), (menu, inventory, title) -> new AdvancedSpawnerScreen(menu, inventory, title));
            MenuScreens.<ManualMenu, ManualScreen>m_96206_(NeoForgeMenuTypes.MANUAL.get(), (menu, inventory, title) -> new ManualScreen(menu, inventory, title));
            MenuScreens.<WorkOrderMenu, WorkOrderScreen>m_96206_(NeoForgeMenuTypes.WORK_ORDER.get(), (menu, inventory, title) -> new WorkOrderScreen(menu, inventory, title));
            MenuScreens.<RoutingOrderMenu, RoutingOrderScreen>m_96206_(NeoForgeMenuTypes.ROUTING_ORDER.get(), (menu, inventory, title) -> new RoutingOrderScreen(menu, inventory, title));
            MenuScreens.<TradeOrderMenu, TradeOrderScreen>m_96206_(NeoForgeMenuTypes.TRADE_ORDER.get(), (menu, inventory, title) -> new TradeOrderScreen(menu, inventory, title));
            MenuScreens.<UpkeepOrderMenu, UpkeepOrderScreen>m_96206_(NeoForgeMenuTypes.UPKEEP_ORDER.get(), (menu, inventory, title) -> new UpkeepOrderScreen(menu, inventory, title));
            MenuScreens.<CombatOrderMenu, CombatOrderScreen>m_96206_(NeoForgeMenuTypes.COMBAT_ORDER.get(), (menu, inventory, title) -> new CombatOrderScreen(menu, inventory, title));
            MenuScreens.<DraftingStationMenu, DraftingStationScreen>m_96206_(NeoForgeMenuTypes.DRAFTING_STATION.get(), (menu, inventory, title) -> new DraftingStationScreen(menu, inventory, title));
            MenuScreens.<LootChestPlacerMenu, LootChestPlacerScreen>m_96206_(NeoForgeMenuTypes.LOOT_CHEST_PLACER.get(), (menu, inventory, title) -> new LootChestPlacerScreen(menu, inventory, title));

            // Called only for its side effect; the return value is discarded. It runs inside the
            // queued main-thread job, before the item registrations that follow.
            BardMusicLibrary.musicFolder();
            // The three helpers run in order inside the same queued job. The shield and coin
            // helpers look items up through item(), so one missing id throws and halts everything
            // after it in this lambda, including the renderer registrations further down.
            registerCutoutBlocks();
            registerShieldProperties();
            registerCoinStackProperties();
            // Maps each instrument type to a distinct float spaced 0.25 apart: LUTE 0.0, FLUTE
            // 0.25, HARP 0.5, DRUM 0.75. The switch expression has no default, so it must cover
            // every constant of the enum. Adding a new instrument type fails to compile until it
            // gets its own value here.
            ItemProperties.register(item("bard_instrument"), AWCoreIds.id("instrument"),
                    (stack, level, entity, seed) -> switch (BardInstrumentItem.getType(stack)) {
                case LUTE -> 0.0F;
                case FLUTE -> 0.25F;
                case HARP -> 0.5F;
                case DRUM -> 0.75F;
            });
            // Turns the spawner's NPC type string into a float the item model can compare against.
            // For example, "trader" yields 0.3F and "siege_engineer" yields 1.2F, which is above
            // 1. The values follow no order of the listing, because combat is 0.1 while courier is
            // 0.2. Any unlisted type string falls to the default 0.0F, the same value a model sees
            // with no match. Faction spawners defer to a per-stack value computed by
            // NpcSpawnerItem.
            ItemProperties.register(item("npc_spawner"), AWCoreIds.id("npc_type"),
                    (stack, level, entity, seed) -> switch (NpcSpawnerItem.getNpcType(stack)) {
                case "courier" -> 0.2F;
                case "trader" -> 0.3F;
                case "bard" -> 0.4F;
                case "priest" -> 0.5F;
                case "siege_engineer" -> 1.2F;
                case "combat" -> 0.1F;
                case "faction" -> NpcSpawnerItem.getFactionRoleIconValue(stack);
                default -> 0.0F;
            });
            // A second, independent property on the same item; the weapon value is read from the
            // stack on each evaluation, separately from npc_type, so a model can vary on both at
            // once.
            ItemProperties.register(item("npc_spawner"), AWCoreIds.id("npc_weapon"),
                    (stack, level, entity, seed) -> NpcSpawnerItem.getWeaponIconValue(stack));

            // Each entity type is paired with a renderer constructor reference that receives the
            // renderer context. The fixed ballista stand and the ballista turret stand both render
            // through BallistaTurretStandGeoRenderer, so a change to that renderer affects both
            // entity types.
            EntityRenderers.m_174036_(NeoForgeEntityTypes.CHEST_PUSHCART.get(), ChestPushcartGeoRenderer::new);
            EntityRenderers.m_174036_(NeoForgeEntityTypes.BALLISTA_MOBILE.get(), BallistaMobileGeoRenderer::new);
            EntityRenderers.m_174036_(NeoForgeEntityTypes.BALLISTA_BOAT.get(), BallistaBoatGeoRenderer::new);
            EntityRenderers.m_174036_(NeoForgeEntityTypes.BALLISTA_TURRET_STAND.get(), BallistaTurretStandGeoRenderer::new);
            EntityRenderers.m_174036_(NeoForgeEntityTypes.BALLISTA_STAND_FIXED.get(), BallistaTurretStandGeoRenderer::new);
            EntityRenderers.m_174036_(NeoForgeEntityTypes.BALLISTA_BOLT.get(), BallistaBoltRenderer::new);
            EntityRenderers.m_174036_(NeoForgeEntityTypes.TREBUCHET_MOBILE.get(), TrebuchetMobileGeoRenderer::new);
            EntityRenderers.m_174036_(NeoForgeEntityTypes.TREBUCHET_FIXED.get(), TrebuchetFixedGeoRenderer::new);
            EntityRenderers.m_174036_(NeoForgeEntityTypes.TREBUCHET_TURRET.get(), TrebuchetTurretGeoRenderer::new);
            EntityRenderers.m_174036_(NeoForgeEntityTypes.GIANT_TREBUCHET.get(), GiantTrebuchetGeoRenderer::new);
            EntityRenderers.m_174036_(NeoForgeEntityTypes.CATAPULT_MOBILE.get(), CatapultMobileGeoRenderer::new);
            EntityRenderers.m_174036_(NeoForgeEntityTypes.CATAPULT_TURRET_STAND.get(), CatapultTurretStandGeoRenderer::new);
            EntityRenderers.m_174036_(NeoForgeEntityTypes.CATAPULT_BOAT.get(), CatapultBoatGeoRenderer::new);
            EntityRenderers.m_174036_(NeoForgeEntityTypes.TRANSPORT_BOAT.get(), TransportBoatGeoRenderer::new);
            EntityRenderers.m_174036_(NeoForgeEntityTypes.CATAPULT_SHOT.get(), CatapultShotRenderer::new);
            EntityRenderers.m_174036_(NeoForgeEntityTypes.CANNON_TURRET_STAND.get(), CannonTurretStandGeoRenderer::new);
            EntityRenderers.m_174036_(NeoForgeEntityTypes.CANNON_MOBILE.get(), CannonMobileGeoRenderer::new);
            EntityRenderers.m_174036_(NeoForgeEntityTypes.CANNON_SHOT.get(), CannonShotRenderer::new);
            EntityRenderers.m_174036_(NeoForgeEntityTypes.BATTERING_RAM.get(), BatteringRamGeoRenderer::new);
            EntityRenderers.m_174036_(NeoForgeEntityTypes.HWACHA.get(), HwachaGeoRenderer::new);
            EntityRenderers.m_174036_(NeoForgeEntityTypes.HWACHA_ROCKET.get(), HwachaRocketRenderer::new);
            EntityRenderers.m_174036_(NeoForgeEntityTypes.DYNAMIC_GATE.get(), GateEntityRenderer::new);
            // NPC entity renderers are registered by AWCoreClientEntityRenderers inside the same
            // main-thread block, after the siege and projectile renderers, through the vanilla
            // table set as its registrar.
            AWCoreClientEntityRenderers.setRendererRegistrar(EntityRenderers::m_174036_);
            AWCoreClientEntityRenderers.registerNpcRenderers();
            // Renderers whose constructors take the context are passed as constructor references.
            // The generator, windmill and flywheel controller renderers ignore the context and
            // build a no-argument renderer for each call. The advanced loot chest uses the vanilla
            // ChestRenderer, so its block entity must expose the state that renderer reads.
            BlockEntityRenderers.m_173590_(NeoForgeBlockEntities.TORQUE_TRANSPORT.get(), TorqueTransportMixedRenderer::new);
            BlockEntityRenderers.m_173590_(NeoForgeBlockEntities.HAND_CRANKED_GENERATOR.get(), context -> new HandCrankedGeneratorGeoRenderer());
            BlockEntityRenderers.m_173590_(NeoForgeBlockEntities.TORQUE_GENERATOR.get(), context -> new TorqueGeneratorGeoRenderer());
            BlockEntityRenderers.m_173590_(NeoForgeBlockEntities.WINDMILL_BLADE.get(), context -> new WindmillBladeGeoRenderer());
            BlockEntityRenderers.m_173590_(NeoForgeBlockEntities.FLYWHEEL_CONTROLLER.get(), context -> new FlywheelControllerGeoRenderer());
            BlockEntityRenderers.m_173590_(NeoForgeBlockEntities.FLYWHEEL_STORAGE.get(), FlywheelStorageRenderer::new);
            BlockEntityRenderers.m_173590_(NeoForgeBlockEntities.STRUCTURE_CONTAINER.get(), LegacyCoffinRenderer::new);
            BlockEntityRenderers.m_173590_(NeoForgeBlockEntities.ADVANCED_SPAWNER.get(), AdvancedSpawnerRenderer::new);
            BlockEntityRenderers.m_173590_(NeoForgeBlockEntities.PROTECTION_FLAG.get(), ProtectionFlagRenderer::new);
            BlockEntityRenderers.m_173590_(NeoForgeBlockEntities.ADVANCED_LOOT_CHEST.get(), ChestRenderer::new);
        });
    }

    /**
     * Walks a fixed list of block ids and assigns each the render type returned by
     * RenderType.m_110463_(). Unlike the item helper, this never throws, so a misspelt or absent
     * name quietly keeps its default render layer.
     */
    private static void registerCutoutBlocks() {
        for (String name : new String[] {"town_hall", "iron_cage", "gibbet", "fire_pit", "fire_pit_log",
                "fire_pit_square", "brazier_flame", "brazier_ember", "stretching_rack", "altar_short_cloth",
                "altar_long_cloth", "altar_candle", "stake", "totem_part_wings", "totem_part_irminsul_side",
                "totem_part_elephant_body", "totem_part_elephant_left", "totem_part_elephant_right",
                "advanced_spawner"}) {
            // The lookup result is checked rather than assumed, so only a non-null block gets a
            // render layer. An id that resolves to null is passed over without affecting the rest
            // of the list.
            Block block = ForgeRegistries.BLOCKS.getValue(AWCoreIds.id(name));
            if (block != null) {
                ItemBlockRenderTypes.setRenderLayer(block, RenderType.m_110463_());
            }
        }
    }

    /**
     * Registers the vanilla minecraft:blocking property on each listed shield, so shield models
     * can switch to their raised pose using the same property name as the vanilla shield. Each id
     * goes through item(), so every name in the list must exist or setup throws.
     */
    private static void registerShieldProperties() {
        ResourceLocation blocking = new ResourceLocation("minecraft", "blocking");
        for (String name : new String[] {"wooden_shield", "stone_shield", "iron_shield", "gold_shield",
                "diamond_shield", "shield_tribal_1", "shield_tribal_2", "shield_round_1", "shield_round_2",
                "shield_round_3", "shield_round_4", "shield_round_5", "shield_round_6", "shield_witchbane_1",
                "shield_witchbane_2", "shield_buffloka"}) {
            Item shield = item(name);
            // One lambda instance per shield; it reads nothing but its arguments, so the lambdas
            // share no state across shields.
            ItemProperties.register(shield, blocking,
                    (stack, level, entity, seed) -> {
                        // The entity argument may be null when no holder is attached, for example
                        // for a stack rendered without an owner. Returning 0 here keeps the pose
                        // down and avoids dereferencing null below.
                        if (entity == null) {
                            return 0.0F;
                        }
                        // Both the entity flag and the stack check must pass. The stack is
                        // compared with ==, by identity rather than by contents, so only the very
                        // stack instance the entity reports counts. A copied stack with the same
                        // item would still yield 0.
                        if (entity.m_6117_() && entity.m_21211_() == stack) {
                            return 1.0F;
                        }
                        // NPCs hold their shield in the off hand while shielding
                        return entity instanceof NpcBaseEntity npc && npc.isShielding() && npc.m_21206_() == stack ? 1.0F : 0.0F;
                    });
        }
    }

    /**
     * Exposes how full a coin stack item is as a fraction of 64, under one shared property id for
     * all four metals.
     */
    private static void registerCoinStackProperties() {
        ResourceLocation sizeProperty = AWCoreIds.id("coin_stack_size");
        for (String name : new String[] {"coin_stack_copper", "coin_stack_silver", "coin_stack_gold",
                "coin_stack_ancient"}) {
            // Dividing by 64.0F forces float division, so a size of 10 gives 0.15625 instead of
            // integer 0. A size of 32 gives 0.5 and 64 gives 1.0, and any size above 64 maps past
            // 1.0.
            ItemProperties.register(item(name), sizeProperty,
                    (stack, level, entity, seed) -> CoinStackBlock.stackSize(stack) / 64.0F);
        }
    }

    /**
     * Resolves a mod item by path through AWCoreIds and fails fast. A null lookup throws
     * IllegalStateException naming the item, so a renamed or unregistered item surfaces at client
     * startup rather than as a silently missing property or tint. The item registry must already
     * be populated when this runs, which holds both in the queued setup job and in the color
     * handler event.
     */
    private static Item item(String name) {
        Item item = ForgeRegistries.ITEMS.getValue(AWCoreIds.id(name));
        if (item == null) {
            throw new IllegalStateException("Missing Ancient Warfare item: " + name);
        }
        return item;
    }

    /**
     * Tint handlers are registered on their own event, not in the setup job. Each returns a packed
     * RGB value per tint layer, and 0xFFFFFF leaves a layer's texture colours unchanged.
     */
    @SubscribeEvent
    public static void registerItemColors(RegisterColorHandlersEvent.Item event) {
        // Only tint layer 0 takes the coin's metal colour; every other layer stays white, so one
        // coin item can show each metal by recolouring a single layer.
        event.register((stack, tintIndex) -> tintIndex == 0 ? CoinItem.getMetal(stack).color() : 0xFFFFFF,
                item("coin"));
        // Non-faction spawners return white on every layer. For a faction spawner, layer 1 takes
        // the faction's colour from FactionNpcDefaultsRegistry and layer 2 a fixed colour, while
        // any other index stays white. The faction check must come first, because a non-faction
        // stack skips the faction colour lookup entirely.
        event.register((stack, tintIndex) -> {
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
        }, item("npc_spawner"));
    }
}
