/*
 * Declares every Ancient Warfare menu type through one DeferredRegister under the "ancientwarfare"
 * namespace, so each RegistryObject is filled only after REGISTER has been attached to the mod
 * event bus and the menu-type registry event has run; calling get() on a field before that fails.
 * Each entry wraps a client-side factory built with IForgeMenuType.create, which receives the
 * window id, the player's inventory and the extra-data buffer written when the menu was opened.
 * The factories differ mainly in what they take from that buffer: one value read with m_130135_,
 * an int, a hand, nothing at all, or the whole buffer handed to the menu constructor.
 */
package net.lanriren.ancientwarfare.core.neoforge.init;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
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
import net.lanriren.ancientwarfare.core.tile.MailboxBlockEntity;

/**
 * Fields are registered in the order they appear, as the class initialises; each registry id is
 * "ancientwarfare:" plus the string given, for example "ancientwarfare:engineering_station", and
 * that full id is what identifies the menu type in the registry.
 */
public final class NeoForgeMenuTypes {
    /**
     * Shared by every field below; it has to be registered with the mod event bus once, or none of
     * the suppliers run and every RegistryObject stays empty.
     */
    public static final DeferredRegister<MenuType<?>> REGISTER = DeferredRegister.create(ForgeRegistries.MENU_TYPES, "ancientwarfare");

    /**
     * The lambda runs on the client when this menu is opened; it reads one value from the
     * extra-data buffer with m_130135_, so the opening side must have written exactly that value
     * first, or the read takes the wrong bytes or runs past the end of the buffer.
     */
    public static final RegistryObject<MenuType<EngineeringStationMenu>> ENGINEERING_STATION = REGISTER.register("engineering_station",
            () -> IForgeMenuType.create((windowId, inventory, data) -> new EngineeringStationMenu(windowId, inventory, data.m_130135_())));
    public static final RegistryObject<MenuType<ResearchStationMenu>> RESEARCH_STATION = REGISTER.register("research_station",
            () -> IForgeMenuType.create((windowId, inventory, data) -> new ResearchStationMenu(windowId, inventory, data.m_130135_())));
    /**
     * The buffer is ignored here, so this menu needs no extra data and anything written for it is
     * never read by this factory.
     */
    public static final RegistryObject<MenuType<ResearchBookMenu>> RESEARCH_BOOK = REGISTER.register("research_book",
            () -> IForgeMenuType.create((windowId, inventory, data) -> new ResearchBookMenu(windowId, inventory)));
    /**
     * Reads a four-byte int with readInt rather than m_130135_, so the opening side has to write
     * an int here, not the value the station menus expect.
     */
    public static final RegistryObject<MenuType<NpcInventoryMenu>> NPC_INVENTORY = REGISTER.register("npc_inventory",
            () -> IForgeMenuType.create((windowId, inventory, data) -> new NpcInventoryMenu(windowId, inventory, data.readInt())));
    /**
     * A constructor reference instead of a lambda: BardMusicMenu must have a constructor taking
     * the window id, the inventory and the buffer, and the whole buffer is handed to it, so any
     * reading from it is up to that constructor.
     */
    public static final RegistryObject<MenuType<BardMusicMenu>> BARD_MUSIC = REGISTER.register("bard_music",
            () -> IForgeMenuType.create(BardMusicMenu::new));
    public static final RegistryObject<MenuType<FactionTradeMenu>> FACTION_TRADE = REGISTER.register("faction_trade",
            () -> IForgeMenuType.create(FactionTradeMenu::new));
    public static final RegistryObject<MenuType<TownHallMenu>> TOWN_HALL = REGISTER.register("town_hall",
            () -> IForgeMenuType.create((windowId, inventory, data) -> new TownHallMenu(windowId, inventory, data.m_130135_())));
    public static final RegistryObject<MenuType<AdvancedSpawnerMenu>> ADVANCED_SPAWNER = REGISTER.register("advanced_spawner",
            () -> IForgeMenuType.create((windowId, inventory, data) -> new AdvancedSpawnerMenu(windowId, inventory, data.m_130135_())));
    /**
     * Unlike the other station menus, this factory resolves the block entity itself: the value
     * read with m_130135_ is passed to m_7702_ on the result of inventory.f_35978_.m_9236_(), and
     * the cast accepts only a MailboxBlockEntity or null; null goes through to MailboxMenu
     * unchanged, while any other type throws ClassCastException while the menu is being built.
     */
    public static final RegistryObject<MenuType<MailboxMenu>> MAILBOX = REGISTER.register("mailbox",
            () -> IForgeMenuType.create((windowId, inventory, data) -> new MailboxMenu(windowId, inventory,
                    (MailboxBlockEntity) inventory.f_35978_.m_9236_().m_7702_(data.m_130135_()))));
    public static final RegistryObject<MenuType<WorksiteSideConfigMenu>> WORKSITE_SIDE_CONFIG = REGISTER.register("worksite_side_config",
            () -> IForgeMenuType.create((windowId, inventory, data) -> new WorksiteSideConfigMenu(windowId, inventory, data.m_130135_())));
    /**
     * m_130066_ is given InteractionHand.class and its result goes in as the hand argument; the
     * five order menus below read their hand the same way, so their openers must write it the same
     * way.
     */
    public static final RegistryObject<MenuType<BackpackMenu>> BACKPACK = REGISTER.register("backpack",
            () -> IForgeMenuType.create((windowId, inventory, data) -> new BackpackMenu(windowId, inventory, data.m_130066_(InteractionHand.class))));
    /**
     * The farm, quarry and warehouse groups each get separate main, bounds and in some cases
     * control menu types; all read the same single m_130135_ value, yet they stay distinct
     * registry entries, so the opening side must pick the one it means.
     */
    public static final RegistryObject<MenuType<CropFarmMenu>> CROP_FARM = REGISTER.register("crop_farm",
            () -> IForgeMenuType.create((windowId, inventory, data) -> new CropFarmMenu(windowId, inventory, data.m_130135_())));
    public static final RegistryObject<MenuType<CropFarmBoundsMenu>> CROP_FARM_BOUNDS = REGISTER.register("crop_farm_bounds",
            () -> IForgeMenuType.create((windowId, inventory, data) -> new CropFarmBoundsMenu(windowId, inventory, data.m_130135_())));
    public static final RegistryObject<MenuType<CropFarmControlMenu>> CROP_FARM_CONTROL = REGISTER.register("crop_farm_control",
            () -> IForgeMenuType.create((windowId, inventory, data) -> new CropFarmControlMenu(windowId, inventory, data.m_130135_())));
    public static final RegistryObject<MenuType<AnimalFarmMenu>> ANIMAL_FARM = REGISTER.register("animal_farm",
            () -> IForgeMenuType.create((windowId, inventory, data) -> new AnimalFarmMenu(windowId, inventory, data.m_130135_())));
    public static final RegistryObject<MenuType<AnimalFarmBoundsMenu>> ANIMAL_FARM_BOUNDS = REGISTER.register("animal_farm_bounds",
            () -> IForgeMenuType.create((windowId, inventory, data) -> new AnimalFarmBoundsMenu(windowId, inventory, data.m_130135_())));
    public static final RegistryObject<MenuType<AnimalFarmControlMenu>> ANIMAL_FARM_CONTROL = REGISTER.register("animal_farm_control",
            () -> IForgeMenuType.create((windowId, inventory, data) -> new AnimalFarmControlMenu(windowId, inventory, data.m_130135_())));
    public static final RegistryObject<MenuType<TreeFarmMenu>> TREE_FARM = REGISTER.register("tree_farm",
            () -> IForgeMenuType.create((windowId, inventory, data) -> new TreeFarmMenu(windowId, inventory, data.m_130135_())));
    public static final RegistryObject<MenuType<TreeFarmBoundsMenu>> TREE_FARM_BOUNDS = REGISTER.register("tree_farm_bounds",
            () -> IForgeMenuType.create((windowId, inventory, data) -> new TreeFarmBoundsMenu(windowId, inventory, data.m_130135_())));
    public static final RegistryObject<MenuType<FishFarmMenu>> FISH_FARM = REGISTER.register("fish_farm",
            () -> IForgeMenuType.create((windowId, inventory, data) -> new FishFarmMenu(windowId, inventory, data.m_130135_())));
    public static final RegistryObject<MenuType<FishFarmBoundsMenu>> FISH_FARM_BOUNDS = REGISTER.register("fish_farm_bounds",
            () -> IForgeMenuType.create((windowId, inventory, data) -> new FishFarmBoundsMenu(windowId, inventory, data.m_130135_())));
    public static final RegistryObject<MenuType<FishFarmControlMenu>> FISH_FARM_CONTROL = REGISTER.register("fish_farm_control",
            () -> IForgeMenuType.create((windowId, inventory, data) -> new FishFarmControlMenu(windowId, inventory, data.m_130135_())));
    /**
     * Fruit and tree farms have only main and bounds types registered here, while the crop,
     * animal, fish and quarry groups also have a control type.
     */
    public static final RegistryObject<MenuType<FruitFarmMenu>> FRUIT_FARM = REGISTER.register("fruit_farm",
            () -> IForgeMenuType.create((windowId, inventory, data) -> new FruitFarmMenu(windowId, inventory, data.m_130135_())));
    public static final RegistryObject<MenuType<FruitFarmBoundsMenu>> FRUIT_FARM_BOUNDS = REGISTER.register("fruit_farm_bounds",
            () -> IForgeMenuType.create((windowId, inventory, data) -> new FruitFarmBoundsMenu(windowId, inventory, data.m_130135_())));
    public static final RegistryObject<MenuType<QuarryMenu>> QUARRY = REGISTER.register("quarry",
            () -> IForgeMenuType.create((windowId, inventory, data) -> new QuarryMenu(windowId, inventory, data.m_130135_())));
    public static final RegistryObject<MenuType<QuarryBoundsMenu>> QUARRY_BOUNDS = REGISTER.register("quarry_bounds",
            () -> IForgeMenuType.create((windowId, inventory, data) -> new QuarryBoundsMenu(windowId, inventory, data.m_130135_())));
    public static final RegistryObject<MenuType<QuarryControlMenu>> QUARRY_CONTROL = REGISTER.register("quarry_control",
            () -> IForgeMenuType.create((windowId, inventory, data) -> new QuarryControlMenu(windowId, inventory, data.m_130135_())));
    public static final RegistryObject<MenuType<WarehouseControlMenu>> WAREHOUSE_CONTROL = REGISTER.register("warehouse_control",
            () -> IForgeMenuType.create((windowId, inventory, data) -> new WarehouseControlMenu(windowId, inventory, data.m_130135_())));
    public static final RegistryObject<MenuType<WarehouseBoundsMenu>> WAREHOUSE_BOUNDS = REGISTER.register("warehouse_bounds",
            () -> IForgeMenuType.create((windowId, inventory, data) -> new WarehouseBoundsMenu(windowId, inventory, data.m_130135_())));
    public static final RegistryObject<MenuType<WarehouseStorageMenu>> WAREHOUSE_STORAGE = REGISTER.register("warehouse_storage",
            () -> IForgeMenuType.create((windowId, inventory, data) -> new WarehouseStorageMenu(windowId, inventory, data.m_130135_())));
    public static final RegistryObject<MenuType<WarehouseInterfaceMenu>> WAREHOUSE_INTERFACE = REGISTER.register("warehouse_interface",
            () -> IForgeMenuType.create((windowId, inventory, data) -> new WarehouseInterfaceMenu(windowId, inventory, data.m_130135_())));
    public static final RegistryObject<MenuType<WarehouseCraftingStationMenu>> WAREHOUSE_CRAFTING = REGISTER.register("warehouse_crafting",
            () -> IForgeMenuType.create((windowId, inventory, data) -> new WarehouseCraftingStationMenu(windowId, inventory, data.m_130135_())));
    public static final RegistryObject<MenuType<AutoCraftingMenu>> AUTO_CRAFTING = REGISTER.register("auto_crafting",
            () -> IForgeMenuType.create((windowId, inventory, data) -> new AutoCraftingMenu(windowId, inventory, data.m_130135_())));
    /**
     * WAREHOUSE_STOCK_VIEWER and WAREHOUSE_STOCK_LINKER build the same menu class and differ only
     * in the boolean passed last, false here and true for the linker; being separate MenuType
     * instances they are distinct registry entries even though both are typed
     * MenuType<WarehouseStockViewerMenu>.
     */
    public static final RegistryObject<MenuType<WarehouseStockViewerMenu>> WAREHOUSE_STOCK_VIEWER = REGISTER.register("warehouse_stock_viewer",
            () -> IForgeMenuType.create((windowId, inventory, data) -> new WarehouseStockViewerMenu(windowId, inventory, data.m_130135_(), false)));
    public static final RegistryObject<MenuType<WarehouseStockViewerMenu>> WAREHOUSE_STOCK_LINKER = REGISTER.register("warehouse_stock_linker",
            () -> IForgeMenuType.create((windowId, inventory, data) -> new WarehouseStockViewerMenu(windowId, inventory, data.m_130135_(), true)));
    public static final RegistryObject<MenuType<StructureContainerMenu>> STRUCTURE_CONTAINER = REGISTER.register("structure_container",
            () -> IForgeMenuType.create((windowId, inventory, data) -> new StructureContainerMenu(windowId, inventory, data.m_130135_())));
    public static final RegistryObject<MenuType<StructureScannerMenu>> STRUCTURE_SCANNER = REGISTER.register("structure_scanner",
            () -> IForgeMenuType.create(StructureScannerMenu::new));
    /**
     * Reads an int with readInt, the same as NPC_INVENTORY, so its opener must write an int.
     */
    public static final RegistryObject<MenuType<ChestPushcartMenu>> CHEST_PUSHCART = REGISTER.register("chest_pushcart",
            () -> IForgeMenuType.create((windowId, inventory, data) -> new ChestPushcartMenu(windowId, inventory, data.readInt())));
    /**
     * Uses only the window id; both the inventory and the buffer are dropped, so ManualMenu gets
     * no reference to the player's inventory through this factory.
     */
    public static final RegistryObject<MenuType<ManualMenu>> MANUAL = REGISTER.register("manual",
            () -> IForgeMenuType.create((windowId, inventory, data) -> new ManualMenu(windowId)));
    /**
     * First of the five order menus (work, routing, trade, upkeep, combat), each reading one
     * InteractionHand with m_130066_ the way BACKPACK does.
     */
    public static final RegistryObject<MenuType<WorkOrderMenu>> WORK_ORDER = REGISTER.register("work_order",
            () -> IForgeMenuType.create((windowId, inventory, data) -> new WorkOrderMenu(windowId, inventory, data.m_130066_(InteractionHand.class))));
    public static final RegistryObject<MenuType<RoutingOrderMenu>> ROUTING_ORDER = REGISTER.register("routing_order",
            () -> IForgeMenuType.create((windowId, inventory, data) -> new RoutingOrderMenu(windowId, inventory, data.m_130066_(InteractionHand.class))));
    public static final RegistryObject<MenuType<TradeOrderMenu>> TRADE_ORDER = REGISTER.register("trade_order",
            () -> IForgeMenuType.create((windowId, inventory, data) -> new TradeOrderMenu(windowId, inventory, data.m_130066_(InteractionHand.class))));
    public static final RegistryObject<MenuType<UpkeepOrderMenu>> UPKEEP_ORDER = REGISTER.register("upkeep_order",
            () -> IForgeMenuType.create((windowId, inventory, data) -> new UpkeepOrderMenu(windowId, inventory, data.m_130066_(InteractionHand.class))));
    public static final RegistryObject<MenuType<CombatOrderMenu>> COMBAT_ORDER = REGISTER.register("combat_order",
            () -> IForgeMenuType.create((windowId, inventory, data) -> new CombatOrderMenu(windowId, inventory, data.m_130066_(InteractionHand.class))));
    /**
     * Like BARD_MUSIC, FACTION_TRADE and STRUCTURE_SCANNER, these two hand the whole buffer to
     * their constructor, which must therefore accept the window id, the inventory and the buffer
     * in that order.
     */
    public static final RegistryObject<MenuType<DraftingStationMenu>> DRAFTING_STATION = REGISTER.register("drafting_station",
            () -> IForgeMenuType.create(DraftingStationMenu::new));
    public static final RegistryObject<MenuType<LootChestPlacerMenu>> LOOT_CHEST_PLACER = REGISTER.register("loot_chest_placer",
            () -> IForgeMenuType.create(LootChestPlacerMenu::new));

    /**
     * Private so the class serves only as a holder of static registrations.
     */
    private NeoForgeMenuTypes() {}
}
