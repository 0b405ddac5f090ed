/*
 * Drives two client-screen flows on the shared NeoForge start, at x 5000 and 5050, away from the
 * other tests' areas. The first builds a warehouse control with one small storage, puts 20 items
 * into it, lets 20 ticks pass, opens the control screen and clicks its first entry. It then checks
 * that all 20 items move to the cursor and none stay in the warehouse. The second configures a
 * loot chest placer through its screen and places the chest. It then posts a render event and
 * checks that a translation to just above the chest was recorded.
 */
package net.lanriren.ancientwarfare.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import org.junit.jupiter.api.Test;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.lanriren.ancientwarfare.core.client.LootChestPlacerScreen;
import net.lanriren.ancientwarfare.core.client.WarehouseControlScreen;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.item.LootChestPlacerItem;
import net.lanriren.ancientwarfare.core.menu.WarehouseControlMenu;
import net.lanriren.ancientwarfare.core.tile.WarehouseControlBlockEntity;

/** On the NeoForge start: a warehouse entry click and the loot chest placer (x 5000..5100). */
class NeoForgeWarehouseJobTest {
  static final Minecraft CLIENT = Minecraft.m_91087_();

  /** The player uses the item in its main hand on the top face of the block at pos. */
  static void useOnTopOf(BlockPos pos, ItemStack item) {
    NeoForgeGame.player().m_21008_(InteractionHand.MAIN_HAND, item);
    item.m_41720_().m_6225_(new UseOnContext(NeoForgeGame.player(), InteractionHand.MAIN_HAND,
        new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false)));
  }

  @Test
  void warehouseEntryClickOnTheScreenTakesTheItem() {
    ServerLevel level = NeoForgeGame.level();
    ServerPlayer player = NeoForgeGame.player();
    BlockPos control = new BlockPos(5000, 64, 0);
    // The floor spans x -2..2 and z -2..4 around the control at y 63, so both the control at z 0
    // and the storage at z + 2 rest on it.
    for (int x = -2; x <= 2; x++) {
      for (int z = -2; z <= 4; z++) level.m_7731_(control.m_7918_(x, -1, z), Blocks.f_50069_.m_49966_(), 3);
    }
    player.m_6021_(5000.5, 64, -1.5);
    useOnTopOf(control.m_7495_(), new ItemStack(AWCoreRegistryAccess.item(AWCoreIds.WAREHOUSE_CONTROL)));
    useOnTopOf(control.m_7918_(0, -1, 2), new ItemStack(AWCoreRegistryAccess.item(AWCoreIds.WAREHOUSE_STORAGE_SMALL)));
    WarehouseControlBlockEntity warehouse = (WarehouseControlBlockEntity) level.m_7702_(control);
    // The 20 items go into slot 0 before the ticks and before the screen opens. The click later
    // has to move all 20 to the cursor and leave a count of 0.
    warehouse.m_6836_(0, new ItemStack(Items.f_42415_, 20));
    NeoForgeGame.ticks(20);
    player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
    level.m_8055_(control).m_60734_().m_6227_(level.m_8055_(control), level, control, player, InteractionHand.MAIN_HAND,
        new BlockHitResult(Vec3.m_82512_(control), Direction.NORTH, control, false));

    WarehouseControlScreen screen = assertInstanceOf(WarehouseControlScreen.class, CLIENT.f_91080_);
    // The panel is centred. On a 400 x 300 screen its corner is (111, 30), so the click lands at
    // (123, 80), 8 pixels into the slot at (4, 42).
    WarehouseControlMenu menu = (WarehouseControlMenu) player.f_36096_;
    // A left click on the first shown entry: slot 0 at (4, 42) on the 178 x 240 panel.
    screen.m_6375_((screen.f_96543_ - 178) / 2 + 12, (screen.f_96544_ - 240) / 2 + 50, 0);
    // The cursor holds all 20, so a left click takes the whole entry, not part of it.
    assertEquals(20, menu.m_142621_().m_41613_());
    assertEquals(0, warehouse.getCountOf(new ItemStack(Items.f_42415_)));
    screen.m_7379_();
  }

  @Test
  void lootChestPlacerSaveIsKeptAndTheInfoShowsOverThePlacedChest() {
    ServerLevel level = NeoForgeGame.level();
    ServerPlayer player = NeoForgeGame.player();
    BlockPos chest = new BlockPos(5050, 64, 0);
    level.m_7731_(chest.m_7495_(), Blocks.f_50069_.m_49966_(), 3);
    player.m_6021_(5050.5, 64, -2.5);
    player.m_7618_(EntityAnchorArgument.Anchor.EYES, Vec3.m_82512_(chest));
    ItemStack placer = new ItemStack(AWCoreRegistryAccess.item(AWCoreIds.LOOT_CHEST_PLACER));
    player.m_21008_(InteractionHand.MAIN_HAND, placer);
    // The f_35937_ value is saved, forced to true for the screen flow, and restored in finally,
    // because the same player is shared with the other tests.
    boolean creative = player.m_150110_().f_35937_;
    player.m_150110_().f_35937_ = true;
    // Collects every translation that the recording PoseStack receives during the render event.
    // The list is checked after the finally block.
    List<List<Double>> moves = new ArrayList<>();
    try {
      placer.m_41720_().m_7203_(level, player, InteractionHand.MAIN_HAND);
      LootChestPlacerScreen screen = assertInstanceOf(LootChestPlacerScreen.class, CLIENT.f_91080_);
      // On the 316 x 236 panel: the message page's tab, its enable toggle, then Save.
      for (int[] at : new int[][] {{240, 60}, {20, 85}, {180, 216}}) {
        // Each point is offset from the centred panel corner. On a 400-wide screen the corner x is
        // (400 - 316) / 2 = 42, so the tab click lands at x 282.
        screen.m_6375_((screen.f_96543_ - 316) / 2 + at[0], (screen.f_96544_ - 236) / 2 + at[1], 0);
      }
      // The Save click must already have written hasMessage into the placer's settings before the
      // chest is placed with it.
      assertTrue(LootChestPlacerItem.settings(placer).m_128471_("hasMessage"));
      useOnTopOf(chest.m_7495_(), placer);

      // A client level and a hit result on the chest give the render handler something to look at.
      // Both are cleared in finally so that later tests see no leftover values.
      CLIENT.f_91073_ = new ClientLevel(level);
      CLIENT.f_91072_.joinedPlayer();
      CLIENT.f_91077_ = new BlockHitResult(Vec3.m_82512_(chest), Direction.NORTH, chest, false);
      NeoForgeGame.ticks(6);
      // Records each m_85837_ call's x, y and z before passing it on, so the test can see where
      // drawing was moved.
      PoseStack pose = new PoseStack() {
        @Override
        public void m_85837_(double x, double y, double z) {
          moves.add(List.of(x, y, z));
          super.m_85837_(x, y, z);
        }
      };
      MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, pose, new Camera()));
    } finally {
      player.m_150110_().f_35937_ = creative;
      CLIENT.f_91073_ = null;
      CLIENT.f_91077_ = null;
    }
    // The info is drawn above the chest, seen from a camera at the origin.
    assertTrue(moves.contains(List.of(5050.5, 65.5, 0.5)), moves.toString());
  }
}
