/*
 * Checks the edge rules and refusals of the logistics blocks, using the helpers and the region
 * origin X statically imported from LogisticsJobsTest. The tests cover stale or partial warehouse
 * clicks, id search, area bounds, drops from broken storage, crafting with too little stock,
 * interface input mode, linker match modes, held mail, and torque or fuel that must not move. Each
 * test builds at its own offset from X, from 300 upward. Most compare exact counts before and
 * after a refused or partial action.
 */
package net.lanriren.ancientwarfare.jobs;

import static net.lanriren.ancientwarfare.jobs.LogisticsJobsTest.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.lanriren.ancientwarfare.core.block.WarehouseStockLinkerBlock;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.forge.init.AWCoreBlocks;
import net.lanriren.ancientwarfare.core.menu.*;
import net.lanriren.ancientwarfare.core.tile.*;

/** Rules and error paths under the logistics jobs, at x 3300..3900. */
class LogisticsRulesTest {
  /**
   * A single diamond used as the lookup key for counts and as the expected stack in filters and
   * clicks.
   */
  static final ItemStack DIAMOND = new ItemStack(Items.f_42415_);

  @Test
  void staleWarehouseClickIsRefusedAndRightClickTakesHalf() {
    WarehouseControlBlockEntity control = warehouse(300, stack(Items.f_42415_, 5));
    WarehouseControlMenu menu = assertInstanceOf(WarehouseControlMenu.class, open(at(302, 64, 2)));
    // The click names sticks while entry 0 shows diamonds, so it is refused: the cursor stays
    // empty and all 5 stay stored.
    AWCorePlatform.clickWarehouseEntry(menu.f_38840_, 0, 0, ClickType.PICKUP, stack(Items.f_42398_, 1), ItemStack.f_41583_);
    assertTrue(menu.m_142621_().m_41619_());
    assertEquals(5, control.getCountOf(DIAMOND));
    // Button 1 takes half of the 5, rounded up: 3 onto the cursor, 2 left in storage.
    AWCorePlatform.clickWarehouseEntry(menu.f_38840_, 0, 1, ClickType.PICKUP, DIAMOND, ItemStack.f_41583_);
    assertEquals(3, menu.m_142621_().m_41613_());
    // A carried stack clicked onto the page goes back into storage.
    AWCorePlatform.clickWarehouseEntry(menu.f_38840_, 0, 0, ClickType.PICKUP, DIAMOND, menu.m_142621_().m_41777_());
    assertTrue(menu.m_142621_().m_41619_());
    assertEquals(5, control.getCountOf(DIAMOND));
    ForgeGame.player().m_6915_();
  }

  @Test
  void searchWithAtMatchesRegistryIdsOnly() {
    WarehouseControlBlockEntity control = warehouse(320, stack(Items.f_42415_, 1), stack(Items.f_42398_, 1));
    // Text after @ is matched against registry ids: the full stick id matches 1 item, the bare
    // namespace matches both stored items, and an unknown namespace matches none.
    assertEquals(1, control.getDisplayItemCount("@minecraft:stick"));
    assertEquals(2, control.getDisplayItemCount("@minecraft"));
    assertEquals(0, control.getDisplayItemCount("@nothing"));
  }

  @Test
  void storageBeyondTheAreaJoinsOnceTheBoundsGrow() {
    WarehouseControlBlockEntity control = warehouse(340);
    // At z 8 this storage lies outside the controller's starting area, so it is not used until the
    // bounds grow.
    place(AWCoreBlocks.WAREHOUSE_STORAGE_SMALL, at(342, 64, 8));
    for (int i = 0; i < 9; i++) {
      control.m_6836_(i, stack(Items.f_42415_, 64));
    }
    ForgeGame.ticks(20);
    // Nine input stacks of 64 are 576 diamonds, which fill the one storage inside the area.
    assertEquals(576, control.getCountOf(DIAMOND));
    control.m_6836_(0, stack(Items.f_42415_, 64));
    ForgeGame.ticks(20);
    // The one storage in the area is full and the one beyond it takes nothing.
    assertEquals(64, control.m_8020_(0).m_41613_());

    WarehouseControlMenu menu = assertInstanceOf(WarehouseControlMenu.class, open(at(342, 64, 2)));
    // The bounds button switches the player into a bounds menu; button 7 there must be accepted
    // (true) and makes the z 8 storage join.
    menu.m_6366_(ForgeGame.player(), WarehouseControlMenu.BOUNDS_BUTTON);
    WarehouseBoundsMenu bounds = assertInstanceOf(WarehouseBoundsMenu.class, ForgeGame.player().f_36096_);
    assertTrue(bounds.m_6366_(ForgeGame.player(), 7));
    ForgeGame.player().m_6915_();
    ForgeGame.ticks(40);
    // Once the bounds grow, the tenth stack of 64 moves in as well: 576 + 64 = 640, and the input
    // slots are empty.
    assertEquals(640, control.getCountOf(DIAMOND));
    assertTrue(control.m_7983_());
  }

  @Test
  void brokenStorageDropsItsStockInStacks() {
    warehouse(360, stack(Items.f_42415_, 64), stack(Items.f_42415_, 64), stack(Items.f_42415_, 22));
    BlockPos pos = at(362, 64, 4);
    ForgeGame.level().m_46961_(pos, false);
    List<ItemEntity> drops = ForgeGame.level().m_45976_(ItemEntity.class, new AABB(pos).m_82400_(1));
    // The 150 stored diamonds must drop as stacks of 64, 64 and 22; sorting high to low makes the
    // check ignore spawn order.
    assertEquals(List.of(64, 64, 22), drops.stream().map(e -> e.m_32055_().m_41613_()).sorted((a, b) -> b - a).toList());
    drops.forEach(e -> e.m_146870_());
  }

  @Test
  void stationCraftsNothingWhenStockIsShort() {
    // A hammer needs 5 planks and only 4 are stocked, so the craft must fail without using any of
    // the planks or sticks.
    WarehouseControlBlockEntity control = warehouse(380, stack(Items.f_42647_, 4), stack(Items.f_42398_, 10));
    place(AWCoreBlocks.WAREHOUSE_CRAFTING, at(382, 65, 2));
    WarehouseCraftingStationMenu menu = assertInstanceOf(WarehouseCraftingStationMenu.class, open(at(382, 65, 2)));
    pattern(menu, 2);
    menu.m_150399_(0, 0, ClickType.PICKUP, ForgeGame.player());
    assertTrue(menu.m_142621_().m_41619_());
    assertEquals(4, control.getCountOf(stack(Items.f_42647_, 1)));
    assertEquals(10, control.getCountOf(stack(Items.f_42398_, 1)));
    ForgeGame.player().m_6915_();
  }

  @Test
  void interfaceInInputModeSendsSlotsHomeAndFillsNothing() {
    WarehouseControlBlockEntity control = warehouse(400, stack(Items.f_42415_, 20));
    WarehouseInterfaceBlockEntity face = place(AWCoreBlocks.WAREHOUSE_INTERFACE, at(403, 64, 4));
    WarehouseInterfaceMenu menu = assertInstanceOf(WarehouseInterfaceMenu.class, open(at(403, 64, 4)));
    AWCorePlatform.addWarehouseInterfaceFilter(at(403, 64, 4));
    AWCorePlatform.setWarehouseInterfaceFilter(at(403, 64, 4), 0, DIAMOND, 10);
    // The mode button switches the interface to INPUT, so its filter for 10 diamonds no longer
    // pulls anything from storage.
    menu.m_6366_(ForgeGame.player(), WarehouseInterfaceMenu.MODE_BUTTON);
    ForgeGame.player().m_6915_();
    assertEquals(WarehouseInterfaceBlockEntity.Mode.INPUT, face.getMode());
    // Sticks put in slot 3 are sent to storage: all 7 arrive and the slot empties.
    face.m_6836_(3, stack(Items.f_42398_, 7));
    ForgeGame.ticks(40);
    assertTrue(face.m_8020_(0).m_41619_());
    assertTrue(face.m_8020_(3).m_41619_());
    assertEquals(7, control.getCountOf(stack(Items.f_42398_, 1)));
  }

  @Test
  void linkerRequiringAllFiltersGoesDarkWhenOneFails() {
    warehouse(420, stack(Items.f_42415_, 5));
    BlockPos pos = at(423, 64, 4);
    place(AWCoreBlocks.WAREHOUSE_STOCK_LINKER, pos);
    WarehouseStockViewerMenu menu = assertInstanceOf(WarehouseStockViewerMenu.class, open(pos));
    AWCorePlatform.setWarehouseStockFilter(pos, 0, DIAMOND);
    AWCorePlatform.setWarehouseStockFilter(pos, 1, stack(Items.f_42398_, 1));
    menu.m_6366_(ForgeGame.player(), WarehouseStockViewerMenu.EQUALITY_BUTTON_BASE);
    // The stick filter asks for exactly one stick, and there are none.
    menu.m_6366_(ForgeGame.player(), WarehouseStockViewerMenu.TARGET_BUTTON_BASE + 3);
    ForgeGame.ticks(25);
    // Before MATCH_BUTTON, the diamond filter passing is enough to light the linker even though
    // the stick filter fails.
    assertTrue(ForgeGame.level().m_8055_(pos).m_61143_(WarehouseStockLinkerBlock.LIT));
    menu.m_6366_(ForgeGame.player(), WarehouseStockViewerMenu.MATCH_BUTTON);
    ForgeGame.ticks(25);
    assertFalse(ForgeGame.level().m_8055_(pos).m_61143_(WarehouseStockLinkerBlock.LIT));
    ForgeGame.player().m_6915_();
  }

  @Test
  void privateMailIsHeldUntilTheOwnersBoxOfThatNameExists() {
    ForgeGame.floor(X + 440, 0, 10);
    MailboxBlockEntity depot = place(AWCoreBlocks.MAILBOX, at(441, 64, 2));
    // Action 0 names the depot "Vault", but unlike the sender and the later vault it is never
    // given action 2 with the flag set.
    config(depot, 0, "Vault", false);
    MailboxBlockEntity sender = place(AWCoreBlocks.MAILBOX, at(443, 64, 2));
    config(sender, 2, "", true);
    config(sender, 1, "Vault", false);
    MailboxMenu menu = assertInstanceOf(MailboxMenu.class, open(at(443, 64, 2)));
    put(menu, 18, stack(Items.f_42415_, 9));
    ForgeGame.player().m_6915_();
    ForgeGame.ticks(5);
    // With the depot not eligible, the 9 items reach neither the depot nor the sender's
    // receivedContainer, yet they are not lost.
    assertTrue(depot.sendContainer().m_7983_());
    assertTrue(sender.receivedContainer().m_7983_());

    MailboxBlockEntity vault = place(AWCoreBlocks.MAILBOX, at(445, 64, 2));
    config(vault, 2, "", true);
    config(vault, 0, "Vault", false);
    ForgeGame.ticks(2);
    // A box that matches both the name and the action 2 setting appears, and within 2 ticks the
    // held 9 items are in its sendContainer.
    assertEquals(9, vault.sendContainer().m_8020_(0).m_41613_());
  }

  @Test
  void mailForABrokenMailboxWaitsForTheNextBoxOfItsName() {
    ForgeGame.floor(X + 420, 0, 10);
    MailboxBlockEntity depot = place(AWCoreBlocks.MAILBOX, at(421, 64, 2));
    config(depot, 0, "Shed", false);
    MailboxBlockEntity sender = place(AWCoreBlocks.MAILBOX, at(423, 64, 2));
    config(sender, 1, "Shed", false);
    ForgeGame.ticks(2);
    // The target box is broken before any mail is sent, so no box named Shed exists when the items
    // go out.
    ForgeGame.level().m_46953_(at(421, 64, 2), true, ForgeGame.player());
    MailboxMenu menu = assertInstanceOf(MailboxMenu.class, open(at(423, 64, 2)));
    put(menu, 18, stack(Items.f_42415_, 9));
    ForgeGame.player().m_6915_();
    ForgeGame.ticks(5);
    // Undeliverable items wait in the sender's receivedContainer until a box of that name appears.
    assertEquals(9, sender.receivedContainer().m_8020_(0).m_41613_());
    MailboxBlockEntity shed = place(AWCoreBlocks.MAILBOX, at(425, 64, 2));
    config(shed, 0, "Shed", false);
    ForgeGame.ticks(2);
    assertEquals(9, shed.sendContainer().m_8020_(0).m_41613_());
  }

  /**
   * Opens the box as the player, sends the given action, value and flag for its position, then
   * closes the player's menu, the same steps the tests use around every menu session.
   */
  static void config(MailboxBlockEntity box, int action, String value, boolean flag) {
    open(box.m_58899_());
    AWCorePlatform.sendMailboxConfig(box.m_58899_(), action, value, flag);
    ForgeGame.player().m_6915_();
  }

  @Test
  void shaftWithNoConsumerTakesNoTorque() {
    ForgeGame.floor(X + 460, 0, 6);
    TorqueGeneratorBlockEntity stirling = place(AWCoreBlocks.STIRLING_GENERATOR, at(460, 64, 2), -90F, Direction.UP);
    TorqueTransportBlockEntity shaft = place(AWCoreBlocks.TORQUE_SHAFT_LIGHT, at(461, 64, 2), -90F, Direction.EAST);
    use(at(460, 64, 2), stack(Items.f_42413_, 1));
    ForgeGame.ticks(20);
    assertTrue(stirling.getTorqueStored(null) > 0);
    // With nothing past the shaft to take torque, the generator keeps its torque and the shaft
    // stores none.
    assertEquals(0, shaft.getTorqueStored(null));
  }

  @Test
  void stirlingQueuesOneFuelAndRefusesTheRest() {
    ForgeGame.floor(X + 480, 0, 6);
    place(AWCoreBlocks.STIRLING_GENERATOR, at(481, 64, 2));
    ItemStack diamonds = stack(Items.f_42415_, 2);
    use(at(481, 64, 2), diamonds);
    // A non-fuel item is refused, so the stack keeps both items.
    assertEquals(2, diamonds.m_41613_());
    ItemStack coal = stack(Items.f_42413_, 5);
    for (int i = 0; i < 3; i++) {
      use(at(481, 64, 2), coal);
    }
    // Of three uses with 5 fuel items, two take one item each and the third takes nothing: 5
    // becomes 3.
    assertEquals(3, coal.m_41613_());
  }

  @Test
  void windmillWithAGapInItsBladesStaysStill() {
    ForgeGame.floor(X + 500, 0, 6);
    TorqueGeneratorBlockEntity mill = place(AWCoreBlocks.WINDMILL_GENERATOR, at(503, 64, 2));
    for (int y = 64; y <= 66; y++) {
      for (int x = 502; x <= 504; x++) {
        // Skips the top-right corner (504, 66), leaving 8 of the 9 blades.
        if (x != 504 || y != 66) {
          place(AWCoreBlocks.WINDMILL_BLADE, at(x, y, 3));
        }
      }
    }
    use(at(503, 64, 2), ItemStack.f_41583_);
    ForgeGame.ticks(40);
    assertFalse(mill.isValidSetup());
    assertEquals(0, mill.getTorqueStored(null));
    // With a gap the use does not assemble the mill, so the centre blade stays in the world and no
    // torque is made.
    assertTrue(ForgeGame.level().m_8055_(at(503, 65, 3)).m_60713_(AWCoreBlocks.WINDMILL_BLADE.get()));
  }

  @Test
  void flywheelCountsTheTorqueItBanksAsInput() {
    ForgeGame.floor(X + 760, 0, 6);
    ForgeGame.level().m_7731_(at(760, 64, 2), net.minecraft.world.level.block.Blocks.f_50069_.m_49966_(), 3);
    place(AWCoreBlocks.STIRLING_GENERATOR, at(760, 65, 2), -90F, Direction.UP);
    FlywheelControllerBlockEntity flywheel = flywheel(at(761, 65, 2));
    use(at(760, 65, 2), stack(Items.f_42413_, 1));
    double input = 0;
    // Input is summed over 40 single ticks, so the test passes if any tick records torque coming
    // in.
    for (int i = 0; i < 40; i++) {
      ForgeGame.ticks(1);
      input += flywheel.getStats().input();
    }
    assertTrue(flywheel.getStorageStored() > 0);
    assertTrue(input > 0);
  }

  @Test
  void linkersSideBySideArePlacedAndStayInPlace() {
    ForgeGame.floor(X + 520, 0, 6);
    place(AWCoreBlocks.WAREHOUSE_STOCK_LINKER, at(522, 64, 2));
    place(AWCoreBlocks.WAREHOUSE_STOCK_LINKER, at(523, 64, 2));
    // Placing the second linker next to the first must not move or replace it; both positions
    // still hold linker blocks.
    assertTrue(ForgeGame.level().m_8055_(at(522, 64, 2)).m_60713_(AWCoreBlocks.WAREHOUSE_STOCK_LINKER.get()));
    assertTrue(ForgeGame.level().m_8055_(at(523, 64, 2)).m_60713_(AWCoreBlocks.WAREHOUSE_STOCK_LINKER.get()));
  }
}
