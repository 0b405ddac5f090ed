/*
 * Binds each core menu type, looked up by id through AWCoreRegistryAccess.menu, to a screen
 * constructor by passing both to MenuScreens.m_96206_. registerScreens is the only entry point and
 * makes one such call per id, and the class holds no state.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.client.gui.screens.MenuScreens;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;

public final class AWCoreClientScreens {
    /**
     * Private and empty, so the class serves only as a holder for the static registerScreens.
     */
    private AWCoreClientScreens() {
    }

    /**
     * Each line pairs one AWCoreIds menu id with one screen constructor reference. The ids are all
     * distinct, though two of them share a screen class.
     */
    public static void registerScreens() {
        // General item and container menus come first: loot chest placer, mailbox, backpack,
        // pushcart and manual.
        MenuScreens.m_96206_(AWCoreRegistryAccess.menu(AWCoreIds.LOOT_CHEST_PLACER), LootChestPlacerScreen::new);
        MenuScreens.m_96206_(AWCoreRegistryAccess.menu(AWCoreIds.MAILBOX), MailboxScreen::new);
        MenuScreens.m_96206_(AWCoreRegistryAccess.menu(AWCoreIds.BACKPACK), BackpackScreen::new);
        MenuScreens.m_96206_(AWCoreRegistryAccess.menu(AWCoreIds.CHEST_PUSHCART), ChestPushcartScreen::new);
        MenuScreens.m_96206_(AWCoreRegistryAccess.menu(AWCoreIds.MANUAL), ManualScreen::new);
        // The engineering and research stations each get a single screen.
        MenuScreens.m_96206_(AWCoreRegistryAccess.menu(AWCoreIds.ENGINEERING_STATION), EngineeringStationScreen::new);
        MenuScreens.m_96206_(AWCoreRegistryAccess.menu(AWCoreIds.RESEARCH_STATION), ResearchStationScreen::new);
        // Work sites come in groups: the crop, animal and fish farms and the quarry each register
        // a main, a bounds and a control screen, while the tree and fruit farms register only main
        // and bounds.
        MenuScreens.m_96206_(AWCoreRegistryAccess.menu(AWCoreIds.CROP_FARM), CropFarmScreen::new);
        MenuScreens.m_96206_(AWCoreRegistryAccess.menu(AWCoreIds.CROP_FARM_BOUNDS), CropFarmBoundsScreen::new);
        MenuScreens.m_96206_(AWCoreRegistryAccess.menu(AWCoreIds.CROP_FARM_CONTROL), CropFarmControlScreen::new);
        MenuScreens.m_96206_(AWCoreRegistryAccess.menu(AWCoreIds.ANIMAL_FARM), AnimalFarmScreen::new);
        MenuScreens.m_96206_(AWCoreRegistryAccess.menu(AWCoreIds.ANIMAL_FARM_BOUNDS), AnimalFarmBoundsScreen::new);
        MenuScreens.m_96206_(AWCoreRegistryAccess.menu(AWCoreIds.ANIMAL_FARM_CONTROL), AnimalFarmControlScreen::new);
        MenuScreens.m_96206_(AWCoreRegistryAccess.menu(AWCoreIds.TREE_FARM), TreeFarmScreen::new);
        MenuScreens.m_96206_(AWCoreRegistryAccess.menu(AWCoreIds.TREE_FARM_BOUNDS), TreeFarmBoundsScreen::new);
        MenuScreens.m_96206_(AWCoreRegistryAccess.menu(AWCoreIds.FISH_FARM), FishFarmScreen::new);
        MenuScreens.m_96206_(AWCoreRegistryAccess.menu(AWCoreIds.FISH_FARM_BOUNDS), FishFarmBoundsScreen::new);
        MenuScreens.m_96206_(AWCoreRegistryAccess.menu(AWCoreIds.FISH_FARM_CONTROL), FishFarmControlScreen::new);
        MenuScreens.m_96206_(AWCoreRegistryAccess.menu(AWCoreIds.FRUIT_FARM), FruitFarmScreen::new);
        MenuScreens.m_96206_(AWCoreRegistryAccess.menu(AWCoreIds.FRUIT_FARM_BOUNDS), FruitFarmBoundsScreen::new);
        MenuScreens.m_96206_(AWCoreRegistryAccess.menu(AWCoreIds.QUARRY), QuarryScreen::new);
        MenuScreens.m_96206_(AWCoreRegistryAccess.menu(AWCoreIds.QUARRY_BOUNDS), QuarryBoundsScreen::new);
        MenuScreens.m_96206_(AWCoreRegistryAccess.menu(AWCoreIds.QUARRY_CONTROL), QuarryControlScreen::new);
        // The warehouse menus cover control, storage, interface, crafting, bounds and the stock
        // views, with AUTO_CRAFTING placed among them.
        MenuScreens.m_96206_(AWCoreRegistryAccess.menu(AWCoreIds.WAREHOUSE_CONTROL), WarehouseControlScreen::new);
        MenuScreens.m_96206_(AWCoreRegistryAccess.menu(AWCoreIds.WAREHOUSE_STORAGE), WarehouseStorageScreen::new);
        MenuScreens.m_96206_(AWCoreRegistryAccess.menu(AWCoreIds.WAREHOUSE_INTERFACE), WarehouseInterfaceScreen::new);
        MenuScreens.m_96206_(AWCoreRegistryAccess.menu(AWCoreIds.WAREHOUSE_CRAFTING), WarehouseCraftingStationScreen::new);
        MenuScreens.m_96206_(AWCoreRegistryAccess.menu(AWCoreIds.AUTO_CRAFTING), AutoCraftingScreen::new);
        MenuScreens.m_96206_(AWCoreRegistryAccess.menu(AWCoreIds.WAREHOUSE_BOUNDS), WarehouseBoundsScreen::new);
        MenuScreens.m_96206_(AWCoreRegistryAccess.menu(AWCoreIds.WAREHOUSE_STOCK_VIEWER), WarehouseStockViewerScreen::new);
        // WAREHOUSE_STOCK_LINKER reuses WarehouseStockViewerScreen, so both ids are served by the
        // same screen class.
        MenuScreens.m_96206_(AWCoreRegistryAccess.menu(AWCoreIds.WAREHOUSE_STOCK_LINKER), WarehouseStockViewerScreen::new);
        // WORKSITE_SIDE_CONFIG has one screen, not one per farm kind as the bounds and control
        // menus do.
        MenuScreens.m_96206_(AWCoreRegistryAccess.menu(AWCoreIds.WORKSITE_SIDE_CONFIG), WorksiteSideConfigScreen::new);
        // The research book, NPC inventory and bard music menus follow, each with its own screen.
        MenuScreens.m_96206_(AWCoreRegistryAccess.menu(AWCoreIds.RESEARCH_BOOK), ResearchBookScreen::new);
        MenuScreens.m_96206_(AWCoreRegistryAccess.menu(AWCoreIds.NPC_INVENTORY), NpcInventoryScreen::new);
        MenuScreens.m_96206_(AWCoreRegistryAccess.menu(AWCoreIds.BARD_MUSIC), BardMusicScreen::new);
        // The order menus (work, routing, trade, upkeep, combat) each have a dedicated screen, and
        // FACTION_TRADE_MENU sits among them with FactionTradeScreen.
        MenuScreens.m_96206_(AWCoreRegistryAccess.menu(AWCoreIds.WORK_ORDER_MENU), WorkOrderScreen::new);
        MenuScreens.m_96206_(AWCoreRegistryAccess.menu(AWCoreIds.ROUTING_ORDER_MENU), RoutingOrderScreen::new);
        MenuScreens.m_96206_(AWCoreRegistryAccess.menu(AWCoreIds.TRADE_ORDER_MENU), TradeOrderScreen::new);
        MenuScreens.m_96206_(AWCoreRegistryAccess.menu(AWCoreIds.FACTION_TRADE_MENU), FactionTradeScreen::new);
        MenuScreens.m_96206_(AWCoreRegistryAccess.menu(AWCoreIds.UPKEEP_ORDER_MENU), UpkeepOrderScreen::new);
        MenuScreens.m_96206_(AWCoreRegistryAccess.menu(AWCoreIds.COMBAT_ORDER_MENU), CombatOrderScreen::new);
        // Town hall, structure container and advanced spawner close the list.
        MenuScreens.m_96206_(AWCoreRegistryAccess.menu(AWCoreIds.TOWN_HALL_MENU), TownHallScreen::new);
        MenuScreens.m_96206_(AWCoreRegistryAccess.menu(AWCoreIds.STRUCTURE_CONTAINER), StructureContainerScreen::new);
        MenuScreens.m_96206_(AWCoreRegistryAccess.menu(AWCoreIds.ADVANCED_SPAWNER), AdvancedSpawnerScreen::new);
    }
}
