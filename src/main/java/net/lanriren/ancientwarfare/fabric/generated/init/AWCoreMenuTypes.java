/*
 * Registers the mod's menu types under the "ancientwarfare" namespace. Each one is a factory that
 * turns a window id, the player inventory and a buffer of opening data into a menu. Most factories
 * differ only in what they take from that buffer: one value read by m_130135_, one InteractionHand
 * read by m_130066_, one int read by readInt, nothing at all, or whatever a constructor passed by
 * method reference reads for itself. MAILBOX is the only factory that looks up a block entity
 * before it builds the menu. The suppliers run only when REGISTER performs registration, so the
 * RegistryObject fields cannot be resolved before then. Code that opens a menu must write exactly
 * the values its factory reads, in the same types and count.
 */
package net.lanriren.ancientwarfare.fabric.generated.init;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds only static registry entries, which are set up in declaration order when the class loads.
 * REGISTER is declared first because every later initializer calls REGISTER.register. If REGISTER
 * were moved below them, those initializers would see it as null and fail while the class
 * initializes.
 */
public final class AWCoreMenuTypes {
    /**
     * The constructor is private, so no instance is ever created and all access goes through the
     * static fields.
     */
    private AWCoreMenuTypes() {}

    /**
     * Each name registered below becomes the id ancientwarfare:<name>; for example,
     * "crop_farm_bounds" gives ancientwarfare:crop_farm_bounds. Names must stay unique within this
     * register.
     */
    public static final DeferredRegister<MenuType<?>> REGISTER = DeferredRegister.create(ForgeRegistries.MENU_TYPES, "ancientwarfare");

	/**
	 * The block entity is fetched from the level of inv.f_35978_, using the value read by
	 * m_130135_. A result that is not a MailboxBlockEntity makes the cast throw
	 * ClassCastException, while a null result reaches the constructor as null.
	 */
	public static final RegistryObject<MenuType<net.lanriren.ancientwarfare.core.menu.MailboxMenu>> MAILBOX =
			REGISTER.register("mailbox", () -> IForgeMenuType.create(
					(windowId, inv, data) -> new net.lanriren.ancientwarfare.core.menu.MailboxMenu(windowId, inv, (net.lanriren.ancientwarfare.core.tile.MailboxBlockEntity) inv.f_35978_.m_9236_().m_7702_(data.m_130135_()))));
	/**
	 * Reads one InteractionHand value through m_130066_, so the opener must write a value of that
	 * same type.
	 */
	public static final RegistryObject<MenuType<net.lanriren.ancientwarfare.core.menu.BackpackMenu>> BACKPACK =
			REGISTER.register("backpack", () -> IForgeMenuType.create(
					(windowId, inv, data) -> new net.lanriren.ancientwarfare.core.menu.BackpackMenu(windowId, inv, data.m_130066_(InteractionHand.class))));
	/**
	 * Unlike the block menus below, this factory reads a plain int with readInt. The opener must
	 * therefore write an int with writeInt, not the value m_130135_ expects, or the read is
	 * misaligned. A buffer holding fewer than four readable bytes makes readInt throw.
	 */
	public static final RegistryObject<MenuType<net.lanriren.ancientwarfare.core.menu.ChestPushcartMenu>> CHEST_PUSHCART =
			REGISTER.register("chest_pushcart", () -> IForgeMenuType.create(
					(windowId, inv, data) -> new net.lanriren.ancientwarfare.core.menu.ChestPushcartMenu(windowId, inv, data.readInt())));
	/**
	 * This and most menus below read exactly one value with m_130135_ and pass it straight to
	 * the constructor. The opener must write that one value with the matching write.
	 */
	public static final RegistryObject<MenuType<net.lanriren.ancientwarfare.core.menu.EngineeringStationMenu>> ENGINEERING_STATION =
			REGISTER.register("engineering_station", () -> IForgeMenuType.create(
					(windowId, inv, data) -> new net.lanriren.ancientwarfare.core.menu.EngineeringStationMenu(windowId, inv, data.m_130135_())));
	/**
	 * Like the engineering station and unlike MAILBOX, the constructor gets the raw value read
	 * from the buffer and does any lookup it needs itself.
	 */
	public static final RegistryObject<MenuType<net.lanriren.ancientwarfare.core.menu.ResearchStationMenu>> RESEARCH_STATION =
			REGISTER.register("research_station", () -> IForgeMenuType.create(
					(windowId, inv, data) -> new net.lanriren.ancientwarfare.core.menu.ResearchStationMenu(windowId, inv, data.m_130135_())));
	/**
	 * CROP_FARM, CROP_FARM_BOUNDS and CROP_FARM_CONTROL are three separate menu types that receive
	 * identical buffer contents. Which screen appears depends only on which of the three types the
	 * opener names, never on the bytes it writes.
	 */
	public static final RegistryObject<MenuType<net.lanriren.ancientwarfare.core.menu.CropFarmMenu>> CROP_FARM =
			REGISTER.register("crop_farm", () -> IForgeMenuType.create(
					(windowId, inv, data) -> new net.lanriren.ancientwarfare.core.menu.CropFarmMenu(windowId, inv, data.m_130135_())));
	public static final RegistryObject<MenuType<net.lanriren.ancientwarfare.core.menu.CropFarmBoundsMenu>> CROP_FARM_BOUNDS =
			REGISTER.register("crop_farm_bounds", () -> IForgeMenuType.create(
					(windowId, inv, data) -> new net.lanriren.ancientwarfare.core.menu.CropFarmBoundsMenu(windowId, inv, data.m_130135_())));
	public static final RegistryObject<MenuType<net.lanriren.ancientwarfare.core.menu.CropFarmControlMenu>> CROP_FARM_CONTROL =
			REGISTER.register("crop_farm_control", () -> IForgeMenuType.create(
					(windowId, inv, data) -> new net.lanriren.ancientwarfare.core.menu.CropFarmControlMenu(windowId, inv, data.m_130135_())));
	/**
	 * The animal farm entries repeat the crop farm layout: the same single read, under the three
	 * distinct ids animal_farm, animal_farm_bounds and animal_farm_control.
	 */
	public static final RegistryObject<MenuType<net.lanriren.ancientwarfare.core.menu.AnimalFarmMenu>> ANIMAL_FARM =
			REGISTER.register("animal_farm", () -> IForgeMenuType.create(
					(windowId, inv, data) -> new net.lanriren.ancientwarfare.core.menu.AnimalFarmMenu(windowId, inv, data.m_130135_())));
	public static final RegistryObject<MenuType<net.lanriren.ancientwarfare.core.menu.AnimalFarmBoundsMenu>> ANIMAL_FARM_BOUNDS =
			REGISTER.register("animal_farm_bounds", () -> IForgeMenuType.create(
					(windowId, inv, data) -> new net.lanriren.ancientwarfare.core.menu.AnimalFarmBoundsMenu(windowId, inv, data.m_130135_())));
	public static final RegistryObject<MenuType<net.lanriren.ancientwarfare.core.menu.AnimalFarmControlMenu>> ANIMAL_FARM_CONTROL =
			REGISTER.register("animal_farm_control", () -> IForgeMenuType.create(
					(windowId, inv, data) -> new net.lanriren.ancientwarfare.core.menu.AnimalFarmControlMenu(windowId, inv, data.m_130135_())));
	/**
	 * The tree farm and fruit farm each register two types, a main menu and a bounds menu. The
	 * crop, animal and fish farms and the quarry each register three.
	 */
	public static final RegistryObject<MenuType<net.lanriren.ancientwarfare.core.menu.TreeFarmMenu>> TREE_FARM =
			REGISTER.register("tree_farm", () -> IForgeMenuType.create(
					(windowId, inv, data) -> new net.lanriren.ancientwarfare.core.menu.TreeFarmMenu(windowId, inv, data.m_130135_())));
	public static final RegistryObject<MenuType<net.lanriren.ancientwarfare.core.menu.TreeFarmBoundsMenu>> TREE_FARM_BOUNDS =
			REGISTER.register("tree_farm_bounds", () -> IForgeMenuType.create(
					(windowId, inv, data) -> new net.lanriren.ancientwarfare.core.menu.TreeFarmBoundsMenu(windowId, inv, data.m_130135_())));
	public static final RegistryObject<MenuType<net.lanriren.ancientwarfare.core.menu.FishFarmMenu>> FISH_FARM =
			REGISTER.register("fish_farm", () -> IForgeMenuType.create(
					(windowId, inv, data) -> new net.lanriren.ancientwarfare.core.menu.FishFarmMenu(windowId, inv, data.m_130135_())));
	public static final RegistryObject<MenuType<net.lanriren.ancientwarfare.core.menu.FishFarmBoundsMenu>> FISH_FARM_BOUNDS =
			REGISTER.register("fish_farm_bounds", () -> IForgeMenuType.create(
					(windowId, inv, data) -> new net.lanriren.ancientwarfare.core.menu.FishFarmBoundsMenu(windowId, inv, data.m_130135_())));
	public static final RegistryObject<MenuType<net.lanriren.ancientwarfare.core.menu.FishFarmControlMenu>> FISH_FARM_CONTROL =
			REGISTER.register("fish_farm_control", () -> IForgeMenuType.create(
					(windowId, inv, data) -> new net.lanriren.ancientwarfare.core.menu.FishFarmControlMenu(windowId, inv, data.m_130135_())));
	public static final RegistryObject<MenuType<net.lanriren.ancientwarfare.core.menu.FruitFarmMenu>> FRUIT_FARM =
			REGISTER.register("fruit_farm", () -> IForgeMenuType.create(
					(windowId, inv, data) -> new net.lanriren.ancientwarfare.core.menu.FruitFarmMenu(windowId, inv, data.m_130135_())));
	public static final RegistryObject<MenuType<net.lanriren.ancientwarfare.core.menu.FruitFarmBoundsMenu>> FRUIT_FARM_BOUNDS =
			REGISTER.register("fruit_farm_bounds", () -> IForgeMenuType.create(
					(windowId, inv, data) -> new net.lanriren.ancientwarfare.core.menu.FruitFarmBoundsMenu(windowId, inv, data.m_130135_())));
	/**
	 * The quarry follows the three-type pattern of the crop, animal and fish farms, with each type
	 * reading the same one value.
	 */
	public static final RegistryObject<MenuType<net.lanriren.ancientwarfare.core.menu.QuarryMenu>> QUARRY =
			REGISTER.register("quarry", () -> IForgeMenuType.create(
					(windowId, inv, data) -> new net.lanriren.ancientwarfare.core.menu.QuarryMenu(windowId, inv, data.m_130135_())));
	public static final RegistryObject<MenuType<net.lanriren.ancientwarfare.core.menu.QuarryBoundsMenu>> QUARRY_BOUNDS =
			REGISTER.register("quarry_bounds", () -> IForgeMenuType.create(
					(windowId, inv, data) -> new net.lanriren.ancientwarfare.core.menu.QuarryBoundsMenu(windowId, inv, data.m_130135_())));
	public static final RegistryObject<MenuType<net.lanriren.ancientwarfare.core.menu.QuarryControlMenu>> QUARRY_CONTROL =
			REGISTER.register("quarry_control", () -> IForgeMenuType.create(
					(windowId, inv, data) -> new net.lanriren.ancientwarfare.core.menu.QuarryControlMenu(windowId, inv, data.m_130135_())));
	/**
	 * Reads the same kind of single value as the worksite menus above. An opener can therefore
	 * build the buffer for this screen the same way it does for any of them.
	 */
	public static final RegistryObject<MenuType<net.lanriren.ancientwarfare.core.menu.WorksiteSideConfigMenu>> WORKSITE_SIDE_CONFIG =
			REGISTER.register("worksite_side_config", () -> IForgeMenuType.create(
					(windowId, inv, data) -> new net.lanriren.ancientwarfare.core.menu.WorksiteSideConfigMenu(windowId, inv, data.m_130135_())));
	/**
	 * The six warehouse entries, from here through WAREHOUSE_BOUNDS, each read one m_130135_
	 * value. Each is a distinct type, so the opener picks the screen by type and not by the
	 * buffer.
	 */
	public static final RegistryObject<MenuType<net.lanriren.ancientwarfare.core.menu.WarehouseControlMenu>> WAREHOUSE_CONTROL =
			REGISTER.register("warehouse_control", () -> IForgeMenuType.create(
					(windowId, inv, data) -> new net.lanriren.ancientwarfare.core.menu.WarehouseControlMenu(windowId, inv, data.m_130135_())));
	public static final RegistryObject<MenuType<net.lanriren.ancientwarfare.core.menu.WarehouseStorageMenu>> WAREHOUSE_STORAGE =
			REGISTER.register("warehouse_storage", () -> IForgeMenuType.create(
					(windowId, inv, data) -> new net.lanriren.ancientwarfare.core.menu.WarehouseStorageMenu(windowId, inv, data.m_130135_())));
	public static final RegistryObject<MenuType<net.lanriren.ancientwarfare.core.menu.WarehouseInterfaceMenu>> WAREHOUSE_INTERFACE =
			REGISTER.register("warehouse_interface", () -> IForgeMenuType.create(
					(windowId, inv, data) -> new net.lanriren.ancientwarfare.core.menu.WarehouseInterfaceMenu(windowId, inv, data.m_130135_())));
	public static final RegistryObject<MenuType<net.lanriren.ancientwarfare.core.menu.WarehouseCraftingStationMenu>> WAREHOUSE_CRAFTING =
			REGISTER.register("warehouse_crafting", () -> IForgeMenuType.create(
					(windowId, inv, data) -> new net.lanriren.ancientwarfare.core.menu.WarehouseCraftingStationMenu(windowId, inv, data.m_130135_())));
	public static final RegistryObject<MenuType<net.lanriren.ancientwarfare.core.menu.AutoCraftingMenu>> AUTO_CRAFTING =
			REGISTER.register("auto_crafting", () -> IForgeMenuType.create(
					(windowId, inv, data) -> new net.lanriren.ancientwarfare.core.menu.AutoCraftingMenu(windowId, inv, data.m_130135_())));
	public static final RegistryObject<MenuType<net.lanriren.ancientwarfare.core.menu.WarehouseBoundsMenu>> WAREHOUSE_BOUNDS =
			REGISTER.register("warehouse_bounds", () -> IForgeMenuType.create(
					(windowId, inv, data) -> new net.lanriren.ancientwarfare.core.menu.WarehouseBoundsMenu(windowId, inv, data.m_130135_())));
	/**
	 * Passes the constant false as the last argument. The flag never comes from the buffer, so the
	 * opener writes the same single value here as for WAREHOUSE_STOCK_LINKER, and the flag depends
	 * only on which of the two types is opened.
	 */
	public static final RegistryObject<MenuType<net.lanriren.ancientwarfare.core.menu.WarehouseStockViewerMenu>> WAREHOUSE_STOCK_VIEWER =
			REGISTER.register("warehouse_stock_viewer", () -> IForgeMenuType.create(
					(windowId, inv, data) -> new net.lanriren.ancientwarfare.core.menu.WarehouseStockViewerMenu(windowId, inv, data.m_130135_(), false)));
	/**
	 * Uses the same menu class as WAREHOUSE_STOCK_VIEWER and differs only in passing true. A
	 * WarehouseStockViewerMenu's class alone cannot show which of the two registered types created
	 * it, although the ids warehouse_stock_viewer and warehouse_stock_linker stay distinct.
	 */
	public static final RegistryObject<MenuType<net.lanriren.ancientwarfare.core.menu.WarehouseStockViewerMenu>> WAREHOUSE_STOCK_LINKER =
			REGISTER.register("warehouse_stock_linker", () -> IForgeMenuType.create(
					(windowId, inv, data) -> new net.lanriren.ancientwarfare.core.menu.WarehouseStockViewerMenu(windowId, inv, data.m_130135_(), true)));
	/**
	 * Ignores both the inventory and the buffer and passes only the window id. Nothing has to be
	 * written when opening, and any bytes that are written go unread by this factory.
	 */
	public static final RegistryObject<MenuType<net.lanriren.ancientwarfare.core.menu.ManualMenu>> MANUAL =
			REGISTER.register("manual", () -> IForgeMenuType.create(
					(windowId, inv, data) -> new net.lanriren.ancientwarfare.core.menu.ManualMenu(windowId)));
	/**
	 * Takes the player inventory but reads nothing from the buffer, unlike the entries around it.
	 */
	public static final RegistryObject<MenuType<net.lanriren.ancientwarfare.core.menu.ResearchBookMenu>> RESEARCH_BOOK =
			REGISTER.register("research_book", () -> IForgeMenuType.create(
					(windowId, inv, data) -> new net.lanriren.ancientwarfare.core.menu.ResearchBookMenu(windowId, inv)));
	/**
	 * Reads a plain int, as CHEST_PUSHCART does. An opener that writes 42 with writeInt gives the
	 * constructor 42, so it must use writeInt rather than the write that matches m_130135_.
	 */
	public static final RegistryObject<MenuType<net.lanriren.ancientwarfare.core.menu.NpcInventoryMenu>> NPC_INVENTORY =
			REGISTER.register("npc_inventory", () -> IForgeMenuType.create(
					(windowId, inv, data) -> new net.lanriren.ancientwarfare.core.menu.NpcInventoryMenu(windowId, inv, data.readInt())));
	/**
	 * Passes the BardMusicMenu constructor itself as the factory. That constructor must take the
	 * window id, the inventory and the buffer in that order, and it alone decides what the buffer
	 * must hold, so the layout is set there and not in this file.
	 */
	public static final RegistryObject<MenuType<net.lanriren.ancientwarfare.core.menu.BardMusicMenu>> BARD_MUSIC =
			REGISTER.register("bard_music", () -> IForgeMenuType.create(
					net.lanriren.ancientwarfare.core.menu.BardMusicMenu::new));
	/**
	 * The order menus here read the same single InteractionHand value as BACKPACK, and their openers
	 * must write it the same way.
	 */
	public static final RegistryObject<MenuType<net.lanriren.ancientwarfare.core.menu.WorkOrderMenu>> WORK_ORDER =
			REGISTER.register("work_order", () -> IForgeMenuType.create(
					(windowId, inv, data) -> new net.lanriren.ancientwarfare.core.menu.WorkOrderMenu(windowId, inv, data.m_130066_(InteractionHand.class))));
	public static final RegistryObject<MenuType<net.lanriren.ancientwarfare.core.menu.RoutingOrderMenu>> ROUTING_ORDER =
			REGISTER.register("routing_order", () -> IForgeMenuType.create(
					(windowId, inv, data) -> new net.lanriren.ancientwarfare.core.menu.RoutingOrderMenu(windowId, inv, data.m_130066_(InteractionHand.class))));
	public static final RegistryObject<MenuType<net.lanriren.ancientwarfare.core.menu.TradeOrderMenu>> TRADE_ORDER =
			REGISTER.register("trade_order", () -> IForgeMenuType.create(
					(windowId, inv, data) -> new net.lanriren.ancientwarfare.core.menu.TradeOrderMenu(windowId, inv, data.m_130066_(InteractionHand.class))));
	/**
	 * Sits among the order menus but reads no InteractionHand here. The FactionTradeMenu
	 * constructor is the factory and sets the buffer contents itself.
	 */
	public static final RegistryObject<MenuType<net.lanriren.ancientwarfare.core.menu.FactionTradeMenu>> FACTION_TRADE =
			REGISTER.register("faction_trade", () -> IForgeMenuType.create(
					net.lanriren.ancientwarfare.core.menu.FactionTradeMenu::new));
	public static final RegistryObject<MenuType<net.lanriren.ancientwarfare.core.menu.UpkeepOrderMenu>> UPKEEP_ORDER =
			REGISTER.register("upkeep_order", () -> IForgeMenuType.create(
					(windowId, inv, data) -> new net.lanriren.ancientwarfare.core.menu.UpkeepOrderMenu(windowId, inv, data.m_130066_(InteractionHand.class))));
	public static final RegistryObject<MenuType<net.lanriren.ancientwarfare.core.menu.CombatOrderMenu>> COMBAT_ORDER =
			REGISTER.register("combat_order", () -> IForgeMenuType.create(
					(windowId, inv, data) -> new net.lanriren.ancientwarfare.core.menu.CombatOrderMenu(windowId, inv, data.m_130066_(InteractionHand.class))));
	/**
	 * TOWN_HALL, STRUCTURE_CONTAINER and ADVANCED_SPAWNER go back to the single m_130135_ read
	 * used by the engineering station.
	 */
	public static final RegistryObject<MenuType<net.lanriren.ancientwarfare.core.menu.TownHallMenu>> TOWN_HALL =
			REGISTER.register("town_hall", () -> IForgeMenuType.create(
					(windowId, inv, data) -> new net.lanriren.ancientwarfare.core.menu.TownHallMenu(windowId, inv, data.m_130135_())));
	public static final RegistryObject<MenuType<net.lanriren.ancientwarfare.core.menu.StructureContainerMenu>> STRUCTURE_CONTAINER =
			REGISTER.register("structure_container", () -> IForgeMenuType.create(
					(windowId, inv, data) -> new net.lanriren.ancientwarfare.core.menu.StructureContainerMenu(windowId, inv, data.m_130135_())));
	public static final RegistryObject<MenuType<net.lanriren.ancientwarfare.core.menu.AdvancedSpawnerMenu>> ADVANCED_SPAWNER =
			REGISTER.register("advanced_spawner", () -> IForgeMenuType.create(
					(windowId, inv, data) -> new net.lanriren.ancientwarfare.core.menu.AdvancedSpawnerMenu(windowId, inv, data.m_130135_())));
	/**
	 * This entry and the two after it hand their constructors over directly, as BARD_MUSIC and
	 * FACTION_TRADE do. Changing the parameter list of any of those constructors breaks the line
	 * that references it at compile time.
	 */
	public static final RegistryObject<MenuType<net.lanriren.ancientwarfare.core.menu.StructureScannerMenu>> STRUCTURE_SCANNER =
			REGISTER.register("structure_scanner", () -> IForgeMenuType.create(
					net.lanriren.ancientwarfare.core.menu.StructureScannerMenu::new));
	public static final RegistryObject<MenuType<net.lanriren.ancientwarfare.core.menu.DraftingStationMenu>> DRAFTING_STATION =
			REGISTER.register("drafting_station", () -> IForgeMenuType.create(
					net.lanriren.ancientwarfare.core.menu.DraftingStationMenu::new));
	public static final RegistryObject<MenuType<net.lanriren.ancientwarfare.core.menu.LootChestPlacerMenu>> LOOT_CHEST_PLACER =
			REGISTER.register("loot_chest_placer", () -> IForgeMenuType.create(
					net.lanriren.ancientwarfare.core.menu.LootChestPlacerMenu::new));
}
