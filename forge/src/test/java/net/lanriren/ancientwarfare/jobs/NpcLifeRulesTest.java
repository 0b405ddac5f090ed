/*
 * Checks the limits the NPC jobs rely on: what survives a save, what is refused from a foreign
 * player or at high food, and which baton orders and groups are refused. It also covers how
 * spawners, town halls, routes, fights, walls and worksites handle bad or borderline input. It
 * reuses NpcLifeJobsTest's player, region and helpers through the static import, runs the same
 * clear after each test, and gives each test its own site offset between 500 and 820.
 */
package net.lanriren.ancientwarfare.jobs;

import static net.lanriren.ancientwarfare.jobs.NpcLifeJobsTest.*;
import static net.lanriren.ancientwarfare.core.item.NpcSpawnerItem.*;
import static net.minecraft.world.InteractionHand.MAIN_HAND;
import static org.junit.jupiter.api.Assertions.*;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.lanriren.ancientwarfare.core.common.npc.*;
import net.lanriren.ancientwarfare.core.common.platform.*;
import net.lanriren.ancientwarfare.core.entity.*;
import net.lanriren.ancientwarfare.core.forge.init.*;
import net.lanriren.ancientwarfare.core.item.*;
import net.lanriren.ancientwarfare.core.menu.*;
import net.lanriren.ancientwarfare.core.tile.*;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Rules and refusals that the NPC jobs rest on. */
class NpcLifeRulesTest {
  @AfterEach
  void clearRegion() {
    clear();
  }

  static String lastMessage() {
    // Unlike ResearchJobsTest's helper, this one fails with an index error when the player has
    // received no message.
    var chat = player.receivedMessages();
    return chat.get(chat.size() - 1).getString();
  }

  @Test
  void workerKeepsItsCommandAcrossSaveAndLoad() {
    BlockPos o = site(500, 5);
    var worker = spawn(createWorker(), o.m_7918_(2, 0, 2));
    // A work order is given first, so the saved command is a follow set on a worker holding an
    // order.
    giveWorkOrder(worker, o.m_7918_(4, 0, 4), false);
    worker.toggleFollow(player);
    CompoundTag saved = new CompoundTag();
    // State is written into a fresh tag and read into a new entity of the same type that is never
    // added to the world.
    worker.m_20240_(saved);
    PlayerOwnedNpcEntity loaded = (PlayerOwnedNpcEntity) worker.m_6095_().m_20615_(level());
    loaded.m_20258_(saved);
    assertEquals(NpcCommandType.FOLLOW, loaded.getCurrentCommand());
    assertEquals(player.m_20148_(), loaded.getFollowTarget().orElseThrow());
  }

  @Test
  void anotherPlayersNpcNeitherOpensNorObeys() {
    level(); // starts the game (and its registries) when this test runs first
    var npc = spawn(createCombat(), site(510, 5).m_7918_(2, 0, 2));
    // The menu opens while the player still owns the NPC, so a reference to it survives the owner
    // change below.
    var menu = openNpc(npc);
    player.m_6915_();
    npc.setOwner(UUID.randomUUID());
    // After the change, the interaction opens nothing and the player keeps the base InventoryMenu.
    // The held menu refuses the repack button, and the NPC lives on.
    npc.m_6096_(player, MAIN_HAND);
    assertInstanceOf(InventoryMenu.class, player.f_36096_);
    assertFalse(menu.m_6366_(player, NpcInventoryMenu.BUTTON_REPACK));
    assertTrue(npc.m_6084_());
  }

  @Test
  void foodIsRefusedAtTargetAndCarriedFoodEatenWhenUpkeepRunsOut() {
    level(); // starts the game (and its registries) when this test runs first
    var npc = spawn(createCombat(), site(520, 5).m_7918_(2, 0, 2));
    // At 6000 food the offered bread is refused and both breads stay in hand, whereas at 0 food
    // one is eaten.
    npc.setFoodRemaining(6000);
    var bread = new ItemStack(Items.f_42406_, 2);
    player.m_21008_(MAIN_HAND, bread);
    npc.m_6096_(player, MAIN_HAND);
    assertEquals(2, bread.m_41613_());
    player.m_6915_();
    npc.setFoodStack(new ItemStack(Items.f_42406_, 2));
    // With 1 food left and two breads carried, two ticks are enough for the NPC to eat one carried
    // bread, raising food above 3000.
    npc.setFoodRemaining(1);
    ForgeGame.ticks(2);
    assertEquals(1, npc.getFoodStack().m_41613_());
    assertTrue(npc.getFoodRemaining() > 3000);
  }

  @Test
  void batonRefusesWorkerForAttackAndMixedCombatGroups() {
    BlockPos o = site(530, 8);
    var worker = spawn(createWorker(), o.m_7918_(1, 0, 1));
    var soldier = spawn(createCombat(), o.m_7918_(3, 0, 1));
    var archer = spawn(createCombat(), o.m_7918_(5, 0, 1));
    archer.m_21008_(MAIN_HAND, new ItemStack(Items.f_42411_));
    var baton = baton();
    // Five steps from a new baton's move mode reach attack. The worker is refused with a chat
    // message and is not selected.
    cycleBaton(baton, 5); // attack
    worker.m_6096_(player, MAIN_HAND);
    assertEquals("This NPC cannot take attack orders.", lastMessage());
    assertFalse(CommandBatonItem.selectsNpc(baton, worker.m_20148_()));
    // Three more steps go from attack through move and mount to the combat group. The soldier
    // joins, while the archer, holding another item, is refused with a cannot-join message,
    // leaving one member.
    cycleBaton(baton, 3); // combat group
    soldier.m_6096_(player, MAIN_HAND);
    archer.m_6096_(player, MAIN_HAND);
    assertTrue(lastMessage().contains("cannot join"), lastMessage());
    assertEquals(1, CommandBatonItem.getCombatGroupNpcs(baton).size());
  }

  @Test
  void onlyOneSelectedNpcMountsPerOrder() {
    BlockPos o = site(550, 8);
    var a = spawn(createCombat(), o.m_7918_(1, 0, 1));
    var b = spawn(createCombat(), o.m_7918_(1, 0, 3));
    var horse = horse(o, 4.5, 2.5);
    var baton = baton();
    player.m_21008_(MAIN_HAND, baton);
    a.m_6096_(player, MAIN_HAND);
    b.m_6096_(player, MAIN_HAND);
    // Both NPCs are selected before mount mode. One horse interaction seats exactly one of them,
    // and the other stays on foot.
    cycleBaton(baton, 1);
    baton.m_41720_().m_6880_(baton, player, horse, MAIN_HAND);
    assertEquals(1, horse.m_20197_().size());
    assertTrue(a.m_20159_() != b.m_20159_());
  }

  @Test
  void packedRiderComesBackOnItsMount() {
    BlockPos o = site(570, 8);
    var npc = spawn(createCombat(), o.m_7918_(1, 0, 1));
    var horse = horse(o, 2.5, 1.5);
    // The NPC is seated on the horse directly, and repacking it takes the horse out of the world
    // too.
    npc.m_7998_(horse, true);
    openNpc(npc).m_6366_(player, NpcInventoryMenu.BUTTON_REPACK);
    assertFalse(horse.m_6084_());
    var packed = takePacked();
    var back = spawn(packed, o.m_7918_(5, 0, 5));
    // The respawned NPC rides a horse again, checked by type only because the old horse entity is
    // gone.
    assertInstanceOf(AbstractHorse.class, back.m_20202_());
  }

  @Test
  void unknownSpawnerTypeFailsAndKeepsTheItem() {
    BlockPos o = site(590, 5);
    // A spawner of an unknown type places nothing when used and keeps its count at 1.
    var odd = create("dancer", "");
    useOn(odd, o.m_7918_(2, 0, 2));
    assertEquals(1, odd.m_41613_());
    assertTrue(near(PlayerOwnedNpcEntity.class, o).isEmpty());
  }

  @Test
  void ownedTownHallIgnoresOtherOwnersNpcs() {
    BlockPos o = site(600, 8);
    BlockPos hallPos = o.m_7918_(5, 0, 5);
    useOn(new ItemStack(AWCoreBlocks.TOWN_HALL.get().m_5456_()), hallPos);
    var mine = spawn(createWorker(), o.m_7918_(1, 0, 1));
    var foreign = spawn(createWorker(), o.m_7918_(1, 0, 3));
    // The foreign owner is set before the hall's 201-tick scan, so only the player's worker links
    // to the hall and the foreign death leaves no notice.
    foreign.setOwner(UUID.randomUUID());
    ForgeGame.ticks(201);
    assertTrue(mine.hasTownHall());
    assertFalse(foreign.hasTownHall());
    foreign.m_6469_(level().m_269111_().m_269264_(), 1000F);
    assertTrue(((TownHallBlockEntity) level().m_7702_(hallPos)).getDeathNotices().isEmpty());
    // The hall block is overwritten because clear removes only Mobs.
    level().m_7731_(hallPos, net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(), 3);
  }

  @Test
  void traderIsNotSentOutsideTheWorld() {
    BlockPos o = site(620, 5);
    var trader = spawn(createTrader(), o.m_7918_(2, 0, 2));
    var menu = openNpc(trader);
    put(menu, 6, new ItemStack(AWCoreItems.TRADE_ORDER.get()));
    menu.m_6366_(player, NpcInventoryMenu.BUTTON_TRADE_ORDER_GUI);
    // A destination at y 5000 is refused with a chat message; the trader stays on its spawn block
    // and no route target is stored.
    AWCorePlatform.sendTraderToRoute(trader.m_19879_(), new BlockPos(X + 620, 5000, 0));
    assertEquals("The route destination is not valid.", lastMessage());
    assertEquals(o.m_7918_(2, 0, 2), trader.m_20183_());
    assertTrue(TradeOrderData.getRouteTarget(trader.getOrdersStack()).isEmpty());
  }

  @Test
  void onlyFollowersJoinThePlayersFight() {
    BlockPos o = site(640, 8);
    var follower = spawn(createCombat(), o.m_7918_(1, 0, 1));
    var idle = spawn(createCombat(), o.m_7918_(1, 0, 3));
    var enemy = spawn(createCombat(), o.m_7918_(6, 0, 6));
    enemy.setOwner(UUID.randomUUID());
    // Only the follower follows the player, so the attack event gives it the enemy as target while
    // the idle NPC gets none.
    follower.toggleFollow(player);
    // The hand is emptied, so the attack goes through no baton mode.
    player.m_21008_(MAIN_HAND, ItemStack.f_41583_);
    MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(player, enemy));
    assertSame(enemy, follower.m_5448_());
    assertNull(idle.m_5448_());
  }

  @Test
  void npcInAWallMovesToTheNearestSpotWithRoom() {
    BlockPos at = site(660, 7).m_7918_(3, 0, 3);
    var npc = spawn(createCombat(), at);
    // Stone is set in the block over the NPC's spawn cell. Within two ticks the NPC must stand
    // within m_123331_ 2 of at, on a block whose block above passes m_60795_.
    level().m_7731_(at.m_7494_(), Blocks.f_50069_.m_49966_(), 3);
    ForgeGame.ticks(2);
    assertTrue(npc.m_20183_().m_123331_(at) <= 2, "at " + npc.m_20183_());
    assertTrue(level().m_8055_(npc.m_20183_().m_7494_()).m_60795_(), "at " + npc.m_20183_());
  }

  @Test
  void workerGivesUpAWorksiteWalledOffFromIt() {
    BlockPos o = site(680, 14);
    BlockPos quarry = o.m_7918_(10, 0, 10);
    var worker = (WorkerNpcEntity) workerBesideQuarry(o, quarry);
    // A stone ring three blocks tall, 3 blocks from the quarry on each side, walls it in. With the
    // quarry at o + (10, 0, 10) the ring spans o + 7 to o + 13, still inside the 14-wide site,
    // with the worker outside it at (1, 0, 1).
    for (BlockPos p : BlockPos.m_121940_(quarry.m_7918_(-3, 0, -3), quarry.m_7918_(3, 2, 3)))
      if (Math.abs(p.m_123341_() - quarry.m_123341_()) == 3 || Math.abs(p.m_123343_() - quarry.m_123343_()) == 3)
        level().m_7731_(p, Blocks.f_50069_.m_49966_(), 3);
    giveWorkOrder(worker, quarry, level().m_46462_());
    ForgeGame.ticks(100);
    assertEquals("no_work", worker.getWorkState()); // not moving to work: its only site waits for a retry
    assertTrue(worker.m_20183_().m_123331_(quarry) > 9, "at " + worker.m_20183_());
    assertFalse(dug(o));
  }

  @Test
  void npcsSentWhereTheyStandAreFreeForTheirWorkAgain() {
    BlockPos o = site(820, 6);
    var worker = spawn(createWorker(), o.m_7918_(2, 0, 2));
    var soldier = spawn(createCombat(), o.m_7918_(2, 0, 3));
    var baton = baton();
    player.m_21008_(MAIN_HAND, baton);
    worker.m_6096_(player, MAIN_HAND);
    soldier.m_6096_(player, MAIN_HAND);
    // The move target is the soldier's own block, one cell from the worker. Within five ticks both
    // have arrived and their commands are back to NONE, so they are free for their own work.
    useOn(baton, o.m_7918_(2, 0, 3));
    assertEquals(NpcCommandType.MOVE, worker.getCurrentCommand());
    ForgeGame.ticks(5);
    assertEquals(NpcCommandType.NONE, worker.getCurrentCommand());
    assertEquals(NpcCommandType.NONE, soldier.getCurrentCommand());
  }
}
