/*
 * Drives a started game through the crop farm and warehouse screens and checks the creative
 * template tab. Each screen test builds its setup on the server and opens the menu from there. It
 * then finds the matching screen as the client's current screen and clicks or types into it
 * through click, which places the click relative to the centred panel. It checks that the effect
 * reaches the server's state and the menu the screen shows.
 */
package net.lanriren.ancientwarfare.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.lanriren.ancientwarfare.core.client.CropFarmControlScreen;
import net.lanriren.ancientwarfare.core.client.CropFarmScreen;
import net.lanriren.ancientwarfare.core.client.WarehouseControlScreen;
import net.lanriren.ancientwarfare.core.forge.init.AWCoreBlocks;
import net.lanriren.ancientwarfare.core.forge.init.AWCoreCreativeTabs;
import net.lanriren.ancientwarfare.core.menu.CropFarmControlMenu;
import net.lanriren.ancientwarfare.core.menu.WarehouseControlMenu;
import net.lanriren.ancientwarfare.core.structure.AwsTemplateBlockItem;
import net.lanriren.ancientwarfare.core.structure.AwsTemplateIndex;
import net.lanriren.ancientwarfare.core.tile.CropFarmBlockEntity;
import net.lanriren.ancientwarfare.core.tile.WarehouseControlBlockEntity;

import org.junit.jupiter.api.Test;

/** A menu the server opens reaches the client's screen, shows the server menu's contents and its buttons act on the server (x 9000-9900); creative tabs list their items. */
class ScreensJobTest {
  @Test
  void cropFarmScreenOpensItsControlScreenWhoseCheckboxTogglesTilling() {
    ServerLevel level = ForgeGame.level();
    ServerPlayer player = ForgeGame.player();
    BlockPos site = new BlockPos(9000, 64, 0);
    // Fills a 9 by 13 patch of blocks one level below the site (x -4..4, z -4..8), so the farm
    // placed next has solid ground around it.
    for (int x = -4; x <= 4; x++) {
      for (int z = -4; z <= 8; z++) level.m_7731_(site.m_7918_(x, -1, z), Blocks.f_50069_.m_49966_(), 3);
    }
    // Places the player just south of the site, facing so the placement and block use below act on
    // the site.
    player.m_7678_(site.m_123341_() + 0.5, 64, site.m_123343_() - 1.5, 0.0F, 0.0F);
    Item item = AWCoreBlocks.CROP_FARM.get().m_5456_();
    player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item));
    // Using the item on the block under the site puts the farm on the site, so the cast on the
    // next line finds a farm there.
    item.m_6225_(new UseOnContext(player, InteractionHand.MAIN_HAND,
        new BlockHitResult(Vec3.m_82512_(site.m_7495_()), Direction.UP, site.m_7495_(), false)));
    CropFarmBlockEntity farm = (CropFarmBlockEntity) level.m_7702_(site);
    BlockState state = level.m_8055_(site);
    state.m_60734_().m_6227_(state, level, site, player, InteractionHand.MAIN_HAND,
        new BlockHitResult(Vec3.m_82512_(site), Direction.NORTH, site, false));

    Minecraft client = Minecraft.m_91087_();
    CropFarmScreen farmScreen = assertInstanceOf(CropFarmScreen.class, client.f_91080_);
    // The client screen must hold its own menu, not the server player's menu object, so later
    // assertions show that the state crossed over.
    assertNotSame(player.f_36096_, farmScreen.m_6262_());
    click(farmScreen, 178, 240, 110, 222);
    CropFarmControlScreen control = assertInstanceOf(CropFarmControlScreen.class, client.f_91080_);
    assertInstanceOf(CropFarmControlMenu.class, player.f_36096_);
    // The current value is read first, so the toggle check holds whatever the farm starts with.
    boolean tilled = farm.autoTill();
    click(control, 176, 40, 10, 14);
    assertEquals(!tilled, farm.autoTill());
    // The client's menu must also show the flipped value, not only the server's farm.
    assertEquals(!tilled, control.m_6262_().autoTill());

    client.f_91080_.m_7379_();
    assertNull(client.f_91080_);
    // Closing the screen must put the player's open menu back to the same object as the other
    // player menu field.
    assertSame(player.f_36095_, player.f_36096_);
  }

  @Test
  void warehouseScreenShowsTheServerMenusEntriesFollowsItEachTickAndStaysOpenWhileSearching() {
    WarehouseControlBlockEntity control = LogisticsJobsTest.warehouse(6200, new ItemStack(Items.f_42415_, 20));
    LogisticsJobsTest.open(LogisticsJobsTest.at(6202, 64, 2));
    WarehouseControlScreen screen = assertInstanceOf(WarehouseControlScreen.class, Minecraft.m_91087_().f_91080_);
    WarehouseControlMenu shown = screen.m_6262_();
    assertEquals(Items.f_42415_, shown.m_38853_(0).m_7993_().m_41720_());
    assertEquals(20, shown.getDisplayCount(0));
    // Five more into slot 0 after the initial 20 should show 25 once the menu has followed for 20
    // ticks.
    control.m_6836_(0, new ItemStack(Items.f_42415_, 5));
    ForgeGame.ticks(20);
    assertEquals(25, shown.getDisplayCount(0));
    click(screen, 178, 240, 20, 28);
    // Types the inventory key while the search field, focused by the previous click, is active.
    screen.m_7933_(69, 0, 0);
    assertSame(screen, Minecraft.m_91087_().f_91080_, "the inventory key typed in the search keeps the screen open");
    screen.m_7379_();
  }

  @Test
  void creativeTemplateTabListsOnePlacerPerIndexedTemplate() {
    ForgeGame.level(); // the started game has registered its tabs
    List<String> placers = AWCoreCreativeTabs.AWS_TEMPLATES.get().displayItems().stream().map(AwsTemplateBlockItem::template).toList();
    // The tab's placers must match the index exactly, in the same order, one per template with no
    // extras.
    assertEquals(AwsTemplateIndex.allTemplates(), placers);
    // Guards against both lists being empty and the equality passing with nothing in them.
    assertTrue(placers.contains("basic/ground/StoneHut.aws"));
  }

  /**
   * The width and height are the panel's size, and x and y are offsets inside it. On a 400-wide
   * screen a 178-wide panel starts at (400 - 178) / 2 = 111, so x 110 lands at 221. Integer
   * division rounds odd margins down. The click uses button 0.
   */
  static void click(Screen screen, int width, int height, int x, int y) {
    screen.m_6375_((screen.f_96543_ - width) / 2 + x, (screen.f_96544_ - height) / 2 + y, 0);
  }
}
