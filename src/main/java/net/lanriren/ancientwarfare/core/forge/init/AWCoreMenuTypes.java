/*
 * Declares every menu type of the mod in one Forge deferred register, each built by
 * IForgeMenuType.create from a factory that receives the window id, the player inventory and a
 * buffer of extra data. Forge runs these factories on the client when the server opens a menu, so
 * each factory must read exactly what the opening side wrote, in the same order and form. Most
 * factories read one value with m_130135_ and hand it to the menu, while the rest read an int, a
 * hand through m_130066_, nothing at all, or leave the reading to a three-argument constructor.
 * The entries are created only when REGISTER is registered on a mod event bus, and calling get on
 * any RegistryObject before that fails.
 */
package net.lanriren.ancientwarfare.core.forge.init;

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
 * Holds only static registry handles, one per menu, so other code refers to menus through these
 * fields rather than building MenuType instances itself.
 */
public final class AWCoreMenuTypes {
    /**
     * Every name passed to register below becomes a path under this namespace, so "mailbox" is
     * stored as ancientwarfare:mailbox; the names must stay unique within this register.
     */
    public static final DeferredRegister<MenuType<?>> REGISTER = DeferredRegister.create(ForgeRegistries.MENU_TYPES, "ancientwarfare");

    /**
     * Unlike the other entries, this factory resolves the block entity itself: the value read by
     * m_130135_ goes through inv.f_35978_.m_9236_().m_7702_ and the result is cast. By Java cast
     * rules a null result reaches MailboxMenu as null, and any object that is not a
     * MailboxBlockEntity throws ClassCastException while the client builds the menu.
     */
    public static final RegistryObject<MenuType<MailboxMenu>> MAILBOX = REGISTER.register("mailbox", () -> IForgeMenuType.create(((windowId, inv, data) -> new MailboxMenu(windowId, inv, (MailboxBlockEntity)inv.f_35978_.m_9236_().m_7702_(data.m_130135_())))));
    /**
     * The factory passes InteractionHand.class to m_130066_ and gives the result to the menu, so
     * whoever opens a backpack must write the hand into the buffer in the form m_130066_ expects.
     */
    public static final RegistryObject<MenuType<BackpackMenu>> BACKPACK = REGISTER.register("backpack", () -> IForgeMenuType.create((windowId, inv, data) -> new BackpackMenu(windowId, inv, data.m_130066_(InteractionHand.class))));
    /**
     * Reads a single int with readInt rather than a value through m_130135_, so the opener must
     * write an int here; writing anything else shifts the read and yields a wrong number.
     */
    public static final RegistryObject<MenuType<ChestPushcartMenu>> CHEST_PUSHCART = REGISTER.register("chest_pushcart", () -> IForgeMenuType.create((windowId, inv, data) -> new ChestPushcartMenu(windowId, inv, data.readInt())));
    /**
     * Starts a long run of entries sharing one shape: the only value read is m_130135_, passed
     * straight to the menu constructor with nothing after it. A new menu copied from this shape
     * works only if the opening side writes just that one value.
     */
    public static final RegistryObject<MenuType<EngineeringStationMenu>> ENGINEERING_STATION = REGISTER.register("engineering_station",  () -> IForgeMenuType.create((windowId, inv, data) -> new EngineeringStationMenu(windowId, inv, data.m_130135_())));
    public static final RegistryObject<MenuType<ResearchStationMenu>> RESEARCH_STATION = REGISTER.register("research_station",  () -> IForgeMenuType.create((windowId, inv, data) -> new ResearchStationMenu(windowId, inv, data.m_130135_())));
    public static final RegistryObject<MenuType<CropFarmMenu>> CROP_FARM = REGISTER.register("crop_farm",  () -> IForgeMenuType.create((windowId, inv, data) -> new CropFarmMenu(windowId, inv, data.m_130135_())));
    public static final RegistryObject<MenuType<CropFarmBoundsMenu>> CROP_FARM_BOUNDS = REGISTER.register("crop_farm_bounds",  () -> IForgeMenuType.create((windowId, inv, data) -> new CropFarmBoundsMenu(windowId, inv, data.m_130135_())));
    public static final RegistryObject<MenuType<CropFarmControlMenu>> CROP_FARM_CONTROL = REGISTER.register("crop_farm_control",  () -> IForgeMenuType.create((windowId, inv, data) -> new CropFarmControlMenu(windowId, inv, data.m_130135_())));
    public static final RegistryObject<MenuType<AnimalFarmMenu>> ANIMAL_FARM = REGISTER.register("animal_farm",  () -> IForgeMenuType.create((windowId, inv, data) -> new AnimalFarmMenu(windowId, inv, data.m_130135_())));
    public static final RegistryObject<MenuType<AnimalFarmBoundsMenu>> ANIMAL_FARM_BOUNDS = REGISTER.register("animal_farm_bounds",  () -> IForgeMenuType.create((windowId, inv, data) -> new AnimalFarmBoundsMenu(windowId, inv, data.m_130135_())));
    public static final RegistryObject<MenuType<AnimalFarmControlMenu>> ANIMAL_FARM_CONTROL = REGISTER.register("animal_farm_control",  () -> IForgeMenuType.create((windowId, inv, data) -> new AnimalFarmControlMenu(windowId, inv, data.m_130135_())));
    public static final RegistryObject<MenuType<TreeFarmMenu>> TREE_FARM = REGISTER.register("tree_farm",  () -> IForgeMenuType.create((windowId, inv, data) -> new TreeFarmMenu(windowId, inv, data.m_130135_())));
    public static final RegistryObject<MenuType<TreeFarmBoundsMenu>> TREE_FARM_BOUNDS = REGISTER.register("tree_farm_bounds",  () -> IForgeMenuType.create((windowId, inv, data) -> new TreeFarmBoundsMenu(windowId, inv, data.m_130135_())));
    public static final RegistryObject<MenuType<FishFarmMenu>> FISH_FARM = REGISTER.register("fish_farm", () -> IForgeMenuType.create((windowId, inv, data) -> new FishFarmMenu(windowId, inv, data.m_130135_())));
    public static final RegistryObject<MenuType<FishFarmBoundsMenu>> FISH_FARM_BOUNDS = REGISTER.register("fish_farm_bounds", () -> IForgeMenuType.create((windowId, inv, data) -> new FishFarmBoundsMenu(windowId, inv, data.m_130135_())));
    public static final RegistryObject<MenuType<FishFarmControlMenu>> FISH_FARM_CONTROL = REGISTER.register("fish_farm_control", () -> IForgeMenuType.create((windowId, inv, data) -> new FishFarmControlMenu(windowId, inv, data.m_130135_())));
    public static final RegistryObject<MenuType<FruitFarmMenu>> FRUIT_FARM = REGISTER.register("fruit_farm",  () -> IForgeMenuType.create((windowId, inv, data) -> new FruitFarmMenu(windowId, inv, data.m_130135_())));
    public static final RegistryObject<MenuType<FruitFarmBoundsMenu>> FRUIT_FARM_BOUNDS = REGISTER.register("fruit_farm_bounds",  () -> IForgeMenuType.create((windowId, inv, data) -> new FruitFarmBoundsMenu(windowId, inv, data.m_130135_())));
    public static final RegistryObject<MenuType<QuarryMenu>> QUARRY = REGISTER.register("quarry", () -> IForgeMenuType.create((windowId, inv, data) -> new QuarryMenu(windowId, inv, data.m_130135_())));
    public static final RegistryObject<MenuType<QuarryBoundsMenu>> QUARRY_BOUNDS = REGISTER.register("quarry_bounds", () -> IForgeMenuType.create((windowId, inv, data) -> new QuarryBoundsMenu(windowId, inv, data.m_130135_())));
    public static final RegistryObject<MenuType<QuarryControlMenu>> QUARRY_CONTROL = REGISTER.register("quarry_control", () -> IForgeMenuType.create((windowId, inv, data) -> new QuarryControlMenu(windowId, inv, data.m_130135_())));
    public static final RegistryObject<MenuType<WorksiteSideConfigMenu>> WORKSITE_SIDE_CONFIG = REGISTER.register("worksite_side_config", () -> IForgeMenuType.create((windowId, inv, data) -> new WorksiteSideConfigMenu(windowId, inv, data.m_130135_())));
    public static final RegistryObject<MenuType<WarehouseControlMenu>> WAREHOUSE_CONTROL = REGISTER.register("warehouse_control", () -> IForgeMenuType.create((windowId, inv, data) -> new WarehouseControlMenu(windowId, inv, data.m_130135_())));
    public static final RegistryObject<MenuType<WarehouseStorageMenu>> WAREHOUSE_STORAGE = REGISTER.register("warehouse_storage", () -> IForgeMenuType.create((windowId, inv, data) -> new WarehouseStorageMenu(windowId, inv, data.m_130135_())));
    public static final RegistryObject<MenuType<WarehouseInterfaceMenu>> WAREHOUSE_INTERFACE = REGISTER.register("warehouse_interface", () -> IForgeMenuType.create((windowId, inv, data) -> new WarehouseInterfaceMenu(windowId, inv, data.m_130135_())));
    public static final RegistryObject<MenuType<WarehouseCraftingStationMenu>> WAREHOUSE_CRAFTING = REGISTER.register("warehouse_crafting", () -> IForgeMenuType.create((windowId, inv, data) -> new WarehouseCraftingStationMenu(windowId, inv, data.m_130135_())));
    public static final RegistryObject<MenuType<AutoCraftingMenu>> AUTO_CRAFTING = REGISTER.register("auto_crafting", () -> IForgeMenuType.create((windowId, inv, data) -> new AutoCraftingMenu(windowId, inv, data.m_130135_())));
    public static final RegistryObject<MenuType<WarehouseBoundsMenu>> WAREHOUSE_BOUNDS = REGISTER.register("warehouse_bounds", () -> IForgeMenuType.create((windowId, inv, data) -> new WarehouseBoundsMenu(windowId, inv, data.m_130135_())));
    /**
     * Same menu class as the next entry; the final argument is false here and true there, and it
     * never comes from the buffer. The client therefore learns which mode to use only from which
     * of the two menu types the server opened.
     */
    public static final RegistryObject<MenuType<WarehouseStockViewerMenu>> WAREHOUSE_STOCK_VIEWER = REGISTER.register("warehouse_stock_viewer", () -> IForgeMenuType.create((windowId, inv, data) -> new WarehouseStockViewerMenu(windowId, inv, data.m_130135_(), false)));
    /**
     * Shares its buffer layout with the stock viewer above, so the same opening code can serve
     * both ids, differing only in the menu type it names.
     */
    public static final RegistryObject<MenuType<WarehouseStockViewerMenu>> WAREHOUSE_STOCK_LINKER = REGISTER.register("warehouse_stock_linker", () -> IForgeMenuType.create((windowId, inv, data) -> new WarehouseStockViewerMenu(windowId, inv, data.m_130135_(), true)));
    /**
     * Ignores both the inventory and the buffer, so anything an opener writes for this menu is
     * never read.
     */
    public static final RegistryObject<MenuType<ManualMenu>> MANUAL = REGISTER.register("manual", () -> IForgeMenuType.create((windowId, inv, data) -> new ManualMenu(windowId)));
    /**
     * Reads nothing from the buffer; the menu gets only the window id and the player inventory.
     */
    public static final RegistryObject<MenuType<ResearchBookMenu>> RESEARCH_BOOK = REGISTER.register("research_book", () -> IForgeMenuType.create((windowId, inv, data) -> new ResearchBookMenu(windowId, inv)));
    /**
     * Reads one int, like the chest pushcart, so the opener must write an int and not the value
     * the m_130135_ entries expect.
     */
    public static final RegistryObject<MenuType<NpcInventoryMenu>> NPC_INVENTORY = REGISTER.register("npc_inventory", () -> IForgeMenuType.create((windowId, inv, data) -> new NpcInventoryMenu(windowId, inv, data.readInt())));
    /**
     * A constructor reference means BardMusicMenu takes the same three arguments as the factory
     * and reads the buffer itself, so its read order lives in that constructor and not here.
     */
    public static final RegistryObject<MenuType<BardMusicMenu>> BARD_MUSIC = REGISTER.register("bard_music", () -> IForgeMenuType.create(BardMusicMenu::new));
    /**
     * Like the backpack, this and the routing, upkeep and combat order menus below read a hand
     * through m_130066_, so each of their openers must write that same value.
     */
    public static final RegistryObject<MenuType<WorkOrderMenu>> WORK_ORDER = REGISTER.register("work_order", () -> IForgeMenuType.create((windowId, inv, data) -> new WorkOrderMenu(windowId, inv, data.m_130066_(InteractionHand.class))));
    public static final RegistryObject<MenuType<RoutingOrderMenu>> ROUTING_ORDER = REGISTER.register("routing_order", () -> IForgeMenuType.create((windowId, inv, data) -> new RoutingOrderMenu(windowId, inv, data.m_130066_(InteractionHand.class))));
    /**
     * As with BARD_MUSIC, this and the faction trade menu read their own buffer in their
     * constructors.
     */
    public static final RegistryObject<MenuType<TradeOrderMenu>> TRADE_ORDER = REGISTER.register("trade_order", () -> IForgeMenuType.create(TradeOrderMenu::new));
    public static final RegistryObject<MenuType<FactionTradeMenu>> FACTION_TRADE = REGISTER.register("faction_trade", () -> IForgeMenuType.create(FactionTradeMenu::new));
    public static final RegistryObject<MenuType<UpkeepOrderMenu>> UPKEEP_ORDER = REGISTER.register("upkeep_order", () -> IForgeMenuType.create((windowId, inv, data) -> new UpkeepOrderMenu(windowId, inv, data.m_130066_(InteractionHand.class))));
    public static final RegistryObject<MenuType<CombatOrderMenu>> COMBAT_ORDER = REGISTER.register("combat_order", () -> IForgeMenuType.create((windowId, inv, data) -> new CombatOrderMenu(windowId, inv, data.m_130066_(InteractionHand.class))));
    /**
     * Back to the single m_130135_ shape, which this entry shares with the structure container and
     * advanced spawner below.
     */
    public static final RegistryObject<MenuType<TownHallMenu>> TOWN_HALL = REGISTER.register("town_hall", () -> IForgeMenuType.create((windowId, inv, data) -> new TownHallMenu(windowId, inv, data.m_130135_())));
    public static final RegistryObject<MenuType<StructureContainerMenu>> STRUCTURE_CONTAINER = REGISTER.register("structure_container", () -> IForgeMenuType.create((windowId, inv, data) -> new StructureContainerMenu(windowId, inv, data.m_130135_())));
    public static final RegistryObject<MenuType<AdvancedSpawnerMenu>> ADVANCED_SPAWNER = REGISTER.register("advanced_spawner", () -> IForgeMenuType.create((windowId, inv, data) -> new AdvancedSpawnerMenu(windowId, inv, data.m_130135_())));
    /**
     * This and the two entries below hand the whole buffer to their constructors, as BARD_MUSIC
     * does.
     */
    public static final RegistryObject<MenuType<StructureScannerMenu>> STRUCTURE_SCANNER = REGISTER.register("structure_scanner", () -> IForgeMenuType.create(StructureScannerMenu::new));
    public static final RegistryObject<MenuType<DraftingStationMenu>> DRAFTING_STATION = REGISTER.register("drafting_station", () -> IForgeMenuType.create(DraftingStationMenu::new));
    public static final RegistryObject<MenuType<LootChestPlacerMenu>> LOOT_CHEST_PLACER = REGISTER.register("loot_chest_placer", () -> IForgeMenuType.create(LootChestPlacerMenu::new));

    /**
     * Private so the class is never instantiated; all of its state is in the static fields above.
     */
    private AWCoreMenuTypes() {
    }
}
