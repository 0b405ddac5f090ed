/*
 * Drives the warehouse, mailbox and torque blocks of the mod through the same steps a player
 * takes: placing blocks through their items, right-clicking them, and clicking slots and buttons
 * in the menus that open. All of it runs on the single ForgeGame player and level, so each test
 * builds at its own x offset from X on a fresh floor. The static helpers here (at, place, use,
 * put, open, warehouse, stack, pattern, flywheel) are also imported by LogisticsRulesTest. Most
 * tests first build a setup, then advance the world with ForgeGame.ticks so block entities can
 * move items or torque, and then assert on counts or stored torque.
 */
package net.lanriren.ancientwarfare.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.RegistryObject;
import net.lanriren.ancientwarfare.core.block.WarehouseStockLinkerBlock;
import net.lanriren.ancientwarfare.core.client.MailboxScreen;
import net.lanriren.ancientwarfare.core.client.MailboxTargetScreen;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.forge.init.AWCoreBlocks;
import net.lanriren.ancientwarfare.core.forge.init.AWCoreItems;
import net.lanriren.ancientwarfare.core.menu.*;
import net.lanriren.ancientwarfare.core.tile.*;

/** Warehouse family, mailbox and torque machines, at x 3000..3900. */
class LogisticsJobsTest {
  /**
   * Base x of this class's region; LogisticsRulesTest reuses it through its static import, so both
   * classes share one x range.
   */
  static final int X = 3000;

  /**
   * Only x is shifted into the region; y and z are used as given.
   */
  static BlockPos at(int x, int y, int z) {
    return new BlockPos(X + x, y, z);
  }

  /** The player, looking south, places the block through its item on the block below pos. */
  static <T> T place(RegistryObject<Block> block, BlockPos pos) {
    // Yaw 0 with face UP clicks the top of the block directly below pos, so pos must have a block
    // beneath it.
    return place(block, pos, 0F, Direction.UP);
  }

  /** The player, looking along yaw (0 south, -90 east), clicks face of the block behind that face. */
  static <T> T place(RegistryObject<Block> block, BlockPos pos, float yaw, Direction face) {
    ServerPlayer player = ForgeGame.player();
    // The player stands 2.5 blocks north of the target block's centre at a fixed y of 64, even
    // when pos is higher (the y 65 machines).
    player.m_6021_(pos.m_123341_() + 0.5D, 64, pos.m_123343_() - 2.5D);
    player.m_146922_(yaw);
    player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(block.get()));
    // The clicked block is the neighbour behind the given face. With face UP it is the block below
    // pos; with face EAST it is the block to the west, so a shaft placed this way is clicked onto
    // the machine west of it.
    BlockPos clicked = pos.m_121945_(face.m_122424_());
    block.get().m_5456_().m_6225_(new UseOnContext(player, InteractionHand.MAIN_HAND,
        new BlockHitResult(Vec3.m_82512_(clicked), face, clicked, false)));
    // Whatever block entity is now at pos is returned with an unchecked cast, so a wrong expected
    // type fails at the caller's assignment, not here.
    @SuppressWarnings("unchecked")
    T entity = (T) ForgeGame.level().m_7702_(pos);
    return entity;
  }

  /** The player, in survival, right-clicks the block at pos with the given item in hand. */
  static void use(BlockPos pos, ItemStack held) {
    ServerPlayer player = ForgeGame.player();
    // Cleared so the click behaves as for a survival player: held items can be used up, which the
    // fuel tests observe (3 in the stack becomes 2).
    player.m_150110_().f_35937_ = false;
    // The caller's stack object goes into the hand itself, so a test can read its count afterwards
    // to see what the block took.
    player.m_21008_(InteractionHand.MAIN_HAND, held);
    // Calls the block's use handler directly with a hit on the top face at the centre of pos,
    // without checking reach or line of sight.
    ForgeGame.level().m_8055_(pos).m_60734_().m_6227_(ForgeGame.level().m_8055_(pos), ForgeGame.level(), pos, player,
        InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
  }

  /** The player drops the stack held on the cursor into a menu slot. */
  static void put(AbstractContainerMenu menu, int slot, ItemStack stack) {
    // The stack becomes the carried stack, and a PICKUP click with button 0 then lays the whole of
    // it into the slot.
    menu.m_142503_(stack);
    menu.m_150399_(slot, 0, ClickType.PICKUP, ForgeGame.player());
  }

  /** A controller at (x+2, 64, 2) with a small storage in its area, stocked through the input slots. */
  static WarehouseControlBlockEntity warehouse(int x, ItemStack... stock) {
    // Each warehouse starts on a fresh floor at its own x offset, so earlier builds at other
    // offsets do not join it.
    ForgeGame.floor(X + x, 0, 10);
    // The storage two blocks south (z 4) is inside the controller's area by default;
    // LogisticsRulesTest shows that one at z 8 is not.
    WarehouseControlBlockEntity control = place(AWCoreBlocks.WAREHOUSE_CONTROL, at(x + 2, 64, 2));
    place(AWCoreBlocks.WAREHOUSE_STORAGE_SMALL, at(x + 2, 64, 4));
    for (int i = 0; i < stock.length; i++) {
      // Stock goes into the controller's input slots starting at 0, so at most as many stacks as
      // it has input slots can be passed.
      control.m_6836_(i, stock[i]);
    }
    // Twenty ticks let the controller move the input stacks into storage; the tests expect its
    // input slots empty afterwards.
    ForgeGame.ticks(20);
    return control;
  }

  static ItemStack stack(Item item, int count) {
    return new ItemStack(item, count);
  }

  static AbstractContainerMenu open(BlockPos pos) {
    // An empty hand makes the right-click open the block's menu instead of using an item on it.
    use(pos, ItemStack.f_41583_);
    return ForgeGame.player().f_36096_;
  }

  @Test
  void warehouseControllerStoresBrowsesAndHandsOut() {
    WarehouseControlBlockEntity control = warehouse(0, stack(Items.f_42415_, 20), stack(Items.f_42398_, 40), stack(Items.f_42413_, 5));
    // All three input stacks have left the controller's own slots for storage.
    assertTrue(control.m_7983_());
    assertEquals(20, control.getCountOf(stack(Items.f_42415_, 1)));
    ServerPlayer player = ForgeGame.player();
    WarehouseControlMenu menu = assertInstanceOf(WarehouseControlMenu.class, open(at(2, 64, 2)));
    // Before sorting, the first entry shown is the third stocked item; after the sort and order
    // buttons, the stocked item with 40, the largest count, comes first.
    assertEquals(Items.f_42413_, menu.m_38853_(0).m_7993_().m_41720_());
    menu.m_6366_(player, WarehouseControlMenu.SORT_BUTTON);
    menu.m_6366_(player, WarehouseControlMenu.ORDER_BUTTON);
    assertEquals(Items.f_42398_, menu.m_38853_(0).m_7993_().m_41720_());
    assertEquals(40, menu.getDisplayCount(0));
    AWCorePlatform.setWarehouseSearch("diam");
    // Only one of the three stored items matches the search text "diam".
    assertEquals(1, menu.getMatchedItemCount());
    ItemStack icon = menu.m_38853_(0).m_7993_();
    // The click names the entry it expects (icon) and holds nothing, so the whole stored stack of
    // 20 is lifted onto the cursor and storage drops to 0.
    AWCorePlatform.clickWarehouseEntry(menu.f_38840_, 0, 0, ClickType.PICKUP, icon, ItemStack.f_41583_);
    assertEquals(20, menu.m_142621_().m_41613_());
    assertEquals(0, control.getCountOf(icon));
    player.m_6915_();
  }

  @Test
  void warehouseStorageFiltersChooseWhereItemsGo() {
    WarehouseControlBlockEntity control = warehouse(20);
    // The helper's own storage stays at x+2 (here 22, read as plain); this second one at x+3 is
    // the one that gets the filter.
    WarehouseStorageBlockEntity filtered = place(AWCoreBlocks.WAREHOUSE_STORAGE_SMALL, at(23, 64, 4));
    WarehouseStorageBlockEntity plain = (WarehouseStorageBlockEntity) ForgeGame.level().m_7702_(at(22, 64, 4));
    WarehouseStorageMenu menu = assertInstanceOf(WarehouseStorageMenu.class, open(at(23, 64, 4)));
    // The first call adds a filter row; the second, made while carrying one diamond, sets that row
    // to diamonds, after which the cursor is emptied again.
    AWCorePlatform.changeWarehouseStorageFilter(menu.f_38840_, 0, 0, 0, ItemStack.f_41583_, ItemStack.f_41583_);
    menu.m_142503_(stack(Items.f_42415_, 1));
    AWCorePlatform.changeWarehouseStorageFilter(menu.f_38840_, 1, 0, 1, ItemStack.f_41583_, stack(Items.f_42415_, 1));
    menu.m_142503_(ItemStack.f_41583_);
    ForgeGame.player().m_6915_();
    assertEquals(1, filtered.getFilterCount());
    control.m_6836_(0, stack(Items.f_42415_, 30));
    control.m_6836_(1, stack(Items.f_42398_, 30));
    ForgeGame.ticks(20);
    // With 30 of each item fed in, the filtered storage takes only diamonds and the unfiltered one
    // takes only sticks.
    assertEquals(30, filtered.getCountOf(stack(Items.f_42415_, 1)));
    assertEquals(0, filtered.getCountOf(stack(Items.f_42398_, 1)));
    assertEquals(30, plain.getCountOf(stack(Items.f_42398_, 1)));
  }

  @Test
  void warehouseInterfaceKeepsItsSlotsStocked() {
    WarehouseControlBlockEntity control = warehouse(40, stack(Items.f_42415_, 50));
    WarehouseInterfaceBlockEntity face = place(AWCoreBlocks.WAREHOUSE_INTERFACE, at(43, 64, 4));
    assertInstanceOf(WarehouseInterfaceMenu.class, open(at(43, 64, 4)));
    AWCorePlatform.addWarehouseInterfaceFilter(at(43, 64, 4));
    // The interface keeps 10 diamonds in its first slot, so from 50 in storage, 10 move out and 40
    // remain.
    AWCorePlatform.setWarehouseInterfaceFilter(at(43, 64, 4), 0, stack(Items.f_42415_, 1), 10);
    ForgeGame.player().m_6915_();
    ForgeGame.ticks(40);
    assertEquals(10, face.m_8020_(0).m_41613_());
    assertEquals(40, control.getCountOf(stack(Items.f_42415_, 1)));
    // Removing 4 from the slot makes it refill to 10 from storage, which drops from 40 to 36.
    face.m_7407_(0, 4);
    ForgeGame.ticks(40);
    assertEquals(10, face.m_8020_(0).m_41613_());
    assertEquals(36, control.getCountOf(stack(Items.f_42415_, 1)));
  }

  @Test
  void warehouseCraftingStationCraftsFromStock() {
    WarehouseControlBlockEntity control = warehouse(60, stack(Items.f_42647_, 10), stack(Items.f_42398_, 10));
    // The station sits at y 65 on top of the controller at y 64, since place clicks the block
    // below pos.
    place(AWCoreBlocks.WAREHOUSE_CRAFTING, at(62, 65, 2));
    AbstractContainerMenu menu = assertInstanceOf(WarehouseCraftingStationMenu.class, open(at(62, 65, 2)));
    // Slots 2..10 form the grid; slot 0 is the crafting output.
    pattern(menu, 2);
    menu.m_150399_(0, 0, ClickType.PICKUP, ForgeGame.player());
    assertEquals(AWCoreItems.WOODEN_HAMMER.get(), menu.m_142621_().m_41720_());
    // One hammer uses 5 planks and 2 sticks from storage: planks 10 becomes 5 and sticks 10
    // becomes 8.
    assertEquals(5, control.getCountOf(stack(Items.f_42647_, 1)));
    assertEquals(8, control.getCountOf(stack(Items.f_42398_, 1)));
    menu.m_142503_(ItemStack.f_41583_);
    ForgeGame.player().m_6915_();
  }

  /** Lays the wooden hammer pattern (planks PPP/PSP, sticks below) into a 3x3 grid starting at menu slot first. */
  static void pattern(AbstractContainerMenu menu, int first) {
    // Offsets are row-major in the 3x3 grid: 0, 1 and 2 are the top row, 3 and 5 the sides of the
    // middle row, 4 its centre and 7 the middle of the bottom row, with 6 and 8 left empty.
    for (int i : new int[] {0, 1, 2, 3, 5}) {
      put(menu, first + i, stack(Items.f_42647_, 1));
    }
    put(menu, first + 4, stack(Items.f_42398_, 1));
    put(menu, first + 7, stack(Items.f_42398_, 1));
  }

  @Test
  void autoCraftingRunsOnStirlingTorqueThroughAShaft() {
    ForgeGame.floor(X + 80, 0, 10);
    // A yaw of -90 faces the player east, so the generator, shaft and crafter line up west to east
    // along x 80, 81 and 82.
    place(AWCoreBlocks.STIRLING_GENERATOR, at(80, 64, 2), -90F, Direction.UP);
    place(AWCoreBlocks.TORQUE_SHAFT_LIGHT, at(81, 64, 2), -90F, Direction.EAST);
    AutoCraftingBlockEntity crafter = place(AWCoreBlocks.AUTO_CRAFTING, at(82, 64, 2), -90F, Direction.UP);
    AbstractContainerMenu menu = assertInstanceOf(AutoCraftingMenu.class, open(at(82, 64, 2)));
    pattern(menu, 2);
    assertEquals(AWCoreItems.WOODEN_HAMMER.get(), menu.m_38853_(0).m_7993_().m_41720_(), "preview");
    // 10 planks and 4 sticks are exactly two hammers' worth, so after two crafts both resource
    // stacks are used up.
    put(menu, 20, stack(Items.f_42647_, 10));
    put(menu, 21, stack(Items.f_42398_, 4));
    ForgeGame.player().m_6915_();
    ForgeGame.ticks(20);
    // With no fuel burned yet the crafter has no torque and makes nothing.
    assertTrue(crafter.m_8020_(AutoCraftingBlockEntity.OUTPUT_SLOT_START).m_41619_());
    // One fuel item started in the generator is what powers the 200 ticks of crafting.
    use(at(80, 64, 2), stack(Items.f_42413_, 1));
    ForgeGame.ticks(200);
    // Hammers do not stack: two crafts fill two output slots and use up both resource stacks.
    for (int i = 0; i < 2; i++) {
      assertEquals(AWCoreItems.WOODEN_HAMMER.get(), crafter.m_8020_(AutoCraftingBlockEntity.OUTPUT_SLOT_START + i).m_41720_());
      assertTrue(crafter.m_8020_(AutoCraftingBlockEntity.RESOURCE_SLOT_START + i).m_41619_());
    }
  }

  @Test
  void stockLinkerLightsWhileStockPassesItsFilter() {
    WarehouseControlBlockEntity control = warehouse(100, stack(Items.f_42415_, 5));
    place(AWCoreBlocks.WAREHOUSE_STOCK_VIEWER, at(101, 64, 4));
    WarehouseStockViewerMenu viewer = assertInstanceOf(WarehouseStockViewerMenu.class, open(at(101, 64, 4)));
    AWCorePlatform.setWarehouseStockFilter(at(101, 64, 4), 0, stack(Items.f_42415_, 1));
    ForgeGame.ticks(25);
    // The viewer reports the stored quantity behind its filter, here all 5 diamonds.
    assertEquals(5, ((WarehouseStockViewerBlockEntity) ForgeGame.level().m_7702_(at(101, 64, 4))).getFilter(0).quantity());
    ForgeGame.player().m_6915_();

    place(AWCoreBlocks.WAREHOUSE_STOCK_LINKER, at(103, 64, 4));
    WarehouseStockViewerMenu linker = assertInstanceOf(WarehouseStockViewerMenu.class, open(at(103, 64, 4)));
    AWCorePlatform.setWarehouseStockFilter(at(103, 64, 4), 0, stack(Items.f_42415_, 1));
    // After this button press, the linker is lit while 5 diamonds are stored and goes dark once
    // all 5 are extracted.
    linker.m_6366_(ForgeGame.player(), WarehouseStockViewerMenu.EQUALITY_BUTTON_BASE);
    ForgeGame.player().m_6915_();
    ForgeGame.ticks(25);
    assertTrue(ForgeGame.level().m_8055_(at(103, 64, 4)).m_61143_(WarehouseStockLinkerBlock.LIT));
    control.extractFromStorage(stack(Items.f_42415_, 1), 5);
    ForgeGame.ticks(25);
    assertFalse(ForgeGame.level().m_8055_(at(103, 64, 4)).m_61143_(WarehouseStockLinkerBlock.LIT));
  }

  @Test
  void mailboxSendsItemsToANamedMailbox() {
    ForgeGame.floor(X + 120, 0, 10);
    place(AWCoreBlocks.MAILBOX, at(121, 64, 2));
    place(AWCoreBlocks.MAILBOX, at(125, 64, 2));
    open(at(125, 64, 2));
    // Action 0 with "Depot" configures the second box, so it appears under that name in the known
    // mailbox list.
    AWCorePlatform.sendMailboxConfig(at(125, 64, 2), 0, "Depot", false);
    ForgeGame.player().m_6915_();
    MailboxMenu menu = assertInstanceOf(MailboxMenu.class, open(at(121, 64, 2)));
    // The mailbox screen's target button lists the known mailboxes; the player picks Depot's row.
    Minecraft client = Minecraft.m_91087_();
    client.m_91152_(new MailboxScreen(menu, ForgeGame.player().m_150109_(), menu.box.m_5446_()));
    // A click at these coordinates on the mailbox screen must open the target screen.
    client.f_91080_.m_6375_(32 + 181, 21 + 35, 0);
    assertInstanceOf(MailboxTargetScreen.class, client.f_91080_);
    List<String> rows = MailboxData.get(ForgeGame.level()).knownMailboxes().stream().map(MailboxData.MailboxInfo::name).toList();
    // Rows are 12 units apart, so the click lands on Depot's row only if the screen lists the
    // boxes in the same order as knownMailboxes.
    client.f_91080_.m_6375_(32 + 9, 20 + 47 + 12 * rows.indexOf("Depot"), 0);
    assertEquals("Depot", menu.box.getTargetName());
    client.m_91152_(null);
    // Slot 18 of the mailbox menu is where outgoing items are put; five ticks later all 12 have
    // reached the Depot box and none remain in the sender.
    put(menu, 18, stack(Items.f_42415_, 12));
    ForgeGame.player().m_6915_();
    ForgeGame.ticks(5);
    MailboxMenu received = assertInstanceOf(MailboxMenu.class, open(at(125, 64, 2)));
    assertEquals(12, received.m_38853_(0).m_7993_().m_41613_());
    assertTrue(menu.box.receivedContainer().m_7983_());
    ForgeGame.player().m_6915_();
  }

  @Test
  void shaftJunctionAndDistributorCarryTorqueToAFlywheel() {
    ForgeGame.floor(X + 140, 0, 10);
    // Gives the generator at y 65 a block to be placed on, because place clicks the top of the
    // block below.
    ForgeGame.level().m_7731_(at(140, 64, 2), Blocks.f_50069_.m_49966_(), 3);
    place(AWCoreBlocks.STIRLING_GENERATOR, at(140, 65, 2), -90F, Direction.UP);
    place(AWCoreBlocks.TORQUE_SHAFT_LIGHT, at(141, 65, 2), -90F, Direction.EAST);
    place(AWCoreBlocks.TORQUE_JUNCTION_LIGHT, at(142, 65, 2), -90F, Direction.EAST);
    place(AWCoreBlocks.TORQUE_DISTRIBUTOR_LIGHT, at(143, 65, 2), -90F, Direction.EAST);
    // The torque path runs generator, shaft, junction, distributor, flywheel, each one block
    // further east at y 65.
    FlywheelControllerBlockEntity flywheel = flywheel(at(144, 65, 2));
    use(at(140, 65, 2), stack(Items.f_42413_, 1));
    ForgeGame.ticks(100);
    assertTrue(flywheel.getStorageStored() > 0);
  }

  /** A flywheel controller at pos on its storage below, taking torque from the west. */
  static FlywheelControllerBlockEntity flywheel(BlockPos pos) {
    // The storage goes one block below pos first, so the controller is then placed by clicking on
    // top of it.
    place(AWCoreBlocks.FLYWHEEL_STORAGE_LIGHT, pos.m_7495_(), -90F, Direction.UP);
    return place(AWCoreBlocks.FLYWHEEL_CONTROLLER_LIGHT, pos, -90F, Direction.UP);
  }

  @Test
  void stirlingGeneratorBurnsFuelIntoTorque() {
    ForgeGame.floor(X + 160, 0, 6);
    TorqueGeneratorBlockEntity stirling = place(AWCoreBlocks.STIRLING_GENERATOR, at(160, 64, 2));
    ItemStack coal = stack(Items.f_42413_, 3);
    use(at(160, 64, 2), coal);
    // One right-click takes exactly one item of fuel from the held stack: 3 becomes 2.
    assertEquals(2, coal.m_41613_());
    ForgeGame.ticks(20);
    assertTrue(stirling.getTorqueStored(null) > 0);
    assertTrue(stirling.getStatusDetail().contains("fuelTicks"));
  }

  @Test
  void waterwheelTurnsBesideWater() {
    ForgeGame.floor(X + 180, 0, 6);
    TorqueGeneratorBlockEntity wheel = place(AWCoreBlocks.WATERWHEEL_GENERATOR, at(182, 64, 2));
    ForgeGame.ticks(40);
    assertEquals(0, wheel.getTorqueStored(null));
    // Water two blocks east of the wheel starts it; the check before this shows that without water
    // it makes no torque.
    ForgeGame.level().m_7731_(at(184, 64, 2), Blocks.f_49990_.m_49966_(), 3);
    ForgeGame.ticks(40);
    assertTrue(wheel.getTorqueStored(null) > 0);
  }

  @Test
  void windmillAssemblesItsBladesAndTurns() {
    ForgeGame.floor(X + 200, 0, 6);
    TorqueGeneratorBlockEntity mill = place(AWCoreBlocks.WINDMILL_GENERATOR, at(203, 64, 2));
    // A 3x3 wall of blades at x 202..204, y 64..66 stands at z 3, just south of the generator, and
    // is centred on the generator's x.
    for (int y = 64; y <= 66; y++) {
      for (int x = 202; x <= 204; x++) {
        place(AWCoreBlocks.WINDMILL_BLADE, at(x, y, 3));
      }
    }
    // An empty-hand use assembles the mill: the setup becomes valid and the blade block at the
    // centre position is taken out of the world.
    use(at(203, 64, 2), ItemStack.f_41583_);
    assertTrue(mill.isValidSetup());
    assertTrue(ForgeGame.level().m_8055_(at(203, 65, 3)).m_60795_());
    ForgeGame.ticks(40);
    assertTrue(mill.getTorqueStored(null) > 0);
    // A second use gives the blades back to the world, shown by the centre blade being a blade
    // block again.
    use(at(203, 64, 2), ItemStack.f_41583_);
    assertTrue(ForgeGame.level().m_8055_(at(203, 65, 3)).m_60713_(AWCoreBlocks.WINDMILL_BLADE.get()));
  }

  @Test
  void handCrankedGeneratorTurnsCranksIntoTorque() {
    ForgeGame.floor(X + 220, 0, 6);
    HandCrankedGeneratorBlockEntity crank = place(AWCoreBlocks.HAND_CRANKED_GENERATOR, at(222, 64, 2));
    // Four cranks, with no ticks between them, are enough to leave some stored torque.
    for (int i = 0; i < 4; i++) {
      use(at(222, 64, 2), ItemStack.f_41583_);
    }
    ForgeGame.ticks(5);
    assertTrue(crank.getTorqueStored(null) > 0);
  }

  @Test
  void flywheelStoresCrankedTorque() {
    ForgeGame.floor(X + 240, 0, 6);
    ForgeGame.level().m_7731_(at(241, 64, 2), Blocks.f_50069_.m_49966_(), 3);
    place(AWCoreBlocks.HAND_CRANKED_GENERATOR, at(241, 65, 2), -90F, Direction.UP);
    FlywheelControllerBlockEntity flywheel = flywheel(at(242, 65, 2));
    // Ten cranks with five ticks after each give the flywheel time to draw torque from the crank
    // on its west side.
    for (int i = 0; i < 10; i++) {
      use(at(241, 65, 2), ItemStack.f_41583_);
      ForgeGame.ticks(5);
    }
    ForgeGame.ticks(40);
    assertTrue(flywheel.getStorageStored() > 0);
  }
}
