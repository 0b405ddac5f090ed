/*
 * Runs owned NPCs through their jobs inside a live Forge game. Each test lays a stone floor at its
 * own x offset from X and spawns NPCs by using spawner items as the one shared server player. It
 * then drives them through their inventory menu, the command baton, work orders and platform
 * calls, lets the world tick, and checks NPC, block and container state. Every test and helper
 * shares the player, the level and the player's open menu, and NpcLifeRulesTest imports the static
 * helpers too. clear runs after each test and discards every Mob in the region, so one test's NPCs
 * and horses never meet the next.
 */
package net.lanriren.ancientwarfare.jobs;

import static net.lanriren.ancientwarfare.core.item.NpcSpawnerItem.*;
import static net.minecraft.world.InteractionHand.MAIN_HAND;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.lanriren.ancientwarfare.core.common.npc.*;
import net.lanriren.ancientwarfare.core.common.platform.*;
import net.lanriren.ancientwarfare.core.entity.*;
import net.lanriren.ancientwarfare.core.menu.*;
import net.lanriren.ancientwarfare.core.forge.init.*;
import net.lanriren.ancientwarfare.core.tile.*;
import net.lanriren.ancientwarfare.core.item.*;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Owned NPCs spawned, ordered and living in the Forge game. */
class NpcLifeJobsTest {
  /**
   * Base x of the test region. A site at offset dx covers X+dx upward, and clear only sweeps x
   * from X to X+900, so every dx plus site width must stay within 900. The farthest here is 820
   * with width 6, ending at X+826.
   */
  static final int X = 5000;
  /**
   * Read once when the class loads. Every helper here and in NpcLifeRulesTest acts as this same
   * player, so a menu it leaves open or an item left in its hand carries into the next step unless
   * a helper replaces it.
   */
  static final ServerPlayer player = ForgeGame.player();

  /** Each test starts on a clear region: the NPCs and mounts of the last one are gone. */
  @AfterEach
  void clearRegion() {
    clear();
  }

  /**
   * Runs per test, not per site, so a test's own NPCs stay until it ends. Chests, beds, quarries
   * and floors are not removed, which is why the town hall tests overwrite their hall block
   * themselves.
   */
  static void clear() {
    Minecraft.m_91087_().m_91152_(null);
    player.m_6915_();
    // The filter accepts every Mob, so horses go along with the NPCs. The box spans y 0 to 200 and
    // z -100 to 200, which covers every site, since all are built at y 63 to 67 from z 0.
    level().m_6443_(Mob.class, new AABB(X, 0, -100, X + 900, 200, 200), e -> true).forEach(Entity::m_146870_);
  }

  /**
   * Looked up on each call rather than kept in a field. NpcLifeRulesTest calls it at the start of
   * two tests so that the game is started.
   */
  static ServerLevel level() {
    return ForgeGame.level();
  }

  /** A stone floor at y=63 under x..x+w, z..z+w; the player stands on it. */
  static BlockPos site(int dx, int w) {
    // ResearchJobsTest uses the same comparison of the two menu fields to show that nothing is
    // open. When they differ, m_6915_ runs, so a menu left by an earlier step cannot take the
    // clicks of this one.
    if (player.f_36096_ != player.f_36095_) player.m_6915_();
    // The origin is at y 64 and the floor one block lower at y 63. The w by w square runs from the
    // origin to x+w-1 and z+w-1, so site(0, 5) floors X to X+4 and z 0 to 4.
    BlockPos origin = new BlockPos(X + dx, 64, 0);
    for (int x = 0; x < w; x++)
      for (int z = 0; z < w; z++) {
        level().m_7731_(origin.m_7918_(x, -1, z), Blocks.f_50069_.m_49966_(), 3);
        // Four blocks, y 64 to 67, are set above each floor cell, so walls, beds or chests left
        // there by an earlier test cannot block this one.
        for (int y = 0; y < 4; y++) level().m_7731_(origin.m_7918_(x, y, z), Blocks.f_50016_.m_49966_(), 3);
      }
    // The player stands on the centre of the origin cell, not of the site. Callers add offsets to
    // the returned origin to choose their spawn points.
    player.m_6021_(origin.m_123341_() + 0.5, 64, origin.m_123343_() + 0.5);
    return origin;
  }

  /** The player uses the stack on the top of the block under pos. */
  static void useOn(ItemStack stack, BlockPos pos) {
    // The stack goes into the hand first because item use reads the player's hand. The same stack
    // object is used, so a spawner or egg used up shows as empty to the caller afterwards.
    player.m_21008_(MAIN_HAND, stack);
    BlockPos below = pos.m_7495_();
    // The hit is on the UP face at the centre of the block below pos, so blocks and NPCs land on
    // pos itself, the cell right over the floor.
    stack.m_41720_().m_6225_(new UseOnContext(player, MAIN_HAND,
        new BlockHitResult(Vec3.m_82512_(below), Direction.UP, below, false)));
  }

  /**
   * Searches a box around pos's cell widened by 8 in every direction. Tests use it both to find
   * new NPCs and to prove none remain.
   */
  static <T extends Entity> List<T> near(Class<T> type, BlockPos pos) {
    return level().m_45976_(type, new AABB(pos).m_82400_(8));
  }

  static PlayerOwnedNpcEntity spawn(ItemStack spawner, BlockPos pos) {
    useOn(spawner, pos);
    // Only an NPC standing exactly on pos is accepted. orElseThrow fails the test if the spawner
    // placed nothing or placed the NPC on another block, and callers keep spawn points distinct so
    // the match is unique.
    return near(PlayerOwnedNpcEntity.class, pos).stream().filter(n -> n.m_20183_().equals(pos)).findFirst().orElseThrow();
  }

  static NpcInventoryMenu openNpc(PlayerOwnedNpcEntity npc) {
    // ItemStack.f_41583_ replaces the held stack first. Without this, a baton or food left in hand
    // by earlier steps would be applied to the NPC instead of opening its menu.
    player.m_21008_(MAIN_HAND, ItemStack.f_41583_);
    npc.m_6096_(player, MAIN_HAND);
    // The player's current menu must then be the NPC's inventory menu. For an NPC of another owner
    // the interaction opens nothing and this assertion fails, which is why the rules test checks
    // that case directly.
    return assertInstanceOf(NpcInventoryMenu.class, player.f_36096_);
  }

  /** Drops the stack on the menu slot, as a click with it on the cursor does. */
  static void put(net.minecraft.world.inventory.AbstractContainerMenu menu, int slot, ItemStack stack) {
    // Slot indices are the NPC menu's own, as the tests use them. 0 is the main hand, 6 the slot
    // for work, routing and trade orders, 7 the upkeep order and 8 the food stack.
    menu.m_142503_(stack);
    menu.m_150399_(slot, 0, ClickType.PICKUP, player);
  }

  /**
   * A new stack on each call holds no selected NPCs. It starts in move mode, the first mode in the
   * cycles the baton tests step through.
   */
  static ItemStack baton() {
    return new ItemStack(AWCoreItems.IRON_COMMAND_BATON.get());
  }

  static AbstractHorse horse(BlockPos o, double dx, double dz) {
    // Created from the horse entity type and set at y 64 on the site. Offsets such as 4.5 and 1.5
    // put it in the middle of cell (4, 1) from o.
    var horse = EntityType.f_20457_.m_20615_(level());
    horse.m_6021_(o.m_123341_() + dx, 64, o.m_123343_() + dz);
    level().m_7967_(horse);
    return horse;
  }

  /** Takes the repacked spawner out of the player's inventory. */
  static ItemStack takePacked() {
    // Finds the first spawner item in the list and replaces only that exact instance, compared by
    // identity, so a second spawner stays. orElseThrow fails the test when repacking gave nothing.
    var items = player.m_150109_().f_35974_;
    var packed = items.stream().filter(s -> s.m_41720_() instanceof NpcSpawnerItem).findFirst().orElseThrow();
    items.replaceAll(s -> s == packed ? ItemStack.f_41583_ : s);
    return packed;
  }

  @Test
  void spawnerPlacesOwnedNpcAndRepackKeepsIt() {
    // Home is set, the NPC is repacked through the menu and respawned elsewhere; the home must
    // come back with the packed item and not be taken from the new spawn point.
    BlockPos at = site(0, 5).m_7918_(2, 0, 2);
    var npc = spawn(createWorker(), at);
    assertEquals(player.m_20148_(), npc.getOwner().orElseThrow());
    assertEquals("worker", npc.getNpcType());
    npc.setHome(at.m_7918_(1, 0, 1));
    var menu = openNpc(npc);
    assertTrue(menu.m_6366_(player, NpcInventoryMenu.BUTTON_REPACK));
    // One tick lets the world act on the repack, so the NPC is gone before the emptiness check.
    ForgeGame.ticks(1);
    assertTrue(near(PlayerOwnedNpcEntity.class, at).isEmpty());
    var packed = takePacked();
    // The packed spawner is used on another block next to at, yet the home asserted next is still
    // at plus (1, 0, 1), set before packing.
    var again = spawn(packed, at.m_122029_());
    assertEquals(at.m_7918_(1, 0, 1), again.getHomePos());
    // Using the packed spawner uses it up.
    assertTrue(packed.m_41619_());
  }

  @Test
  void npcMenuPutsItemsIntoEquipmentAndOrderSlots() {
    BlockPos at = site(10, 5).m_7918_(2, 0, 2);
    var npc = spawn(createCombat(), at);
    var menu = openNpc(npc);
    // Slot 0 is the NPC's main hand, and slot 8 then holds the food stack with all five.
    put(menu, 0, new ItemStack(Items.f_42383_));
    assertEquals(Items.f_42383_, npc.m_21205_().m_41720_());
    put(menu, 8, new ItemStack(Items.f_42406_, 5));
    assertEquals(5, npc.getFoodStack().m_41613_());
    // the screen's first button (follow) sends its id to the open menu
    Screen screen = MenuScreens.open(menu, player.m_150109_(), npc.m_5446_());
    // The panel is 176 by 206 and centred, so the click sits at its left edge plus 102 and top
    // plus 10. On a screen 400 wide, x is (400 - 176) / 2 + 102 = 214.
    screen.m_6375_((screen.f_96543_ - 176) / 2 + 102, (screen.f_96544_ - 206) / 2 + 10, 0);
    assertEquals(NpcCommandType.FOLLOW, npc.getCurrentCommand());
  }

  @Test
  void npcEatsOfferedFoodAndFetchesUpkeepFromChest() {
    BlockPos o = site(20, 7);
    var npc = spawn(createCombat(), o.m_7918_(3, 0, 3));
    var bread = new ItemStack(Items.f_42406_, 3);
    player.m_21008_(MAIN_HAND, bread);
    npc.setFoodRemaining(0);
    // With food at 0 and bread in hand, interacting feeds instead of opening the menu. One bread
    // is taken (3 to 2) and food rises from 0 to 3500.
    npc.m_6096_(player, MAIN_HAND);
    assertEquals(2, bread.m_41613_());
    assertEquals(3500, npc.getFoodRemaining());
    // upkeep: a chest with bread, its point set on the upkeep order with the key
    BlockPos chestPos = o.m_7918_(4, 0, 3);
    level().m_7731_(chestPos, Blocks.CHEST.m_49966_(), 3);
    var chest = (Container) level().m_7702_(chestPos);
    chest.m_6836_(0, new ItemStack(Items.f_42406_, 10));
    var order = new ItemStack(AWCoreItems.UPKEEP_ORDER.get());
    player.m_21008_(MAIN_HAND, order);
    // The point is added while the upkeep order is held, so it is stored on that order, with UP as
    // the chest face.
    AWCorePlatform.addWorkOrderPoint(chestPos, Direction.UP);
    var menu = openNpc(npc);
    put(menu, 7, order);
    player.m_6915_();
    // Food is set to 0 again, so a value above 3000 after three ticks can only come from chest
    // bread, which the chest count below 10 confirms.
    npc.setFoodRemaining(0);
    ForgeGame.ticks(3);
    assertTrue(npc.getFoodRemaining() > 3000, "upkeep " + npc.getFoodRemaining());
    assertTrue(chest.m_8020_(0).m_41613_() < 10);
  }

  @Test
  void followButtonMakesNpcWalkAfterPlayer() {
    // A 30-wide site, so the player moved 20 blocks east still stands on the floor.
    BlockPos o = site(40, 30);
    var npc = spawn(createCombat(), o.m_7918_(2, 0, 2));
    // The follow button toggles. Pressed here it sets FOLLOW; pressed again at the end it returns
    // the command to NONE.
    assertTrue(openNpc(npc).m_6366_(player, NpcInventoryMenu.BUTTON_TOGGLE_FOLLOW));
    player.m_6915_();
    assertEquals(NpcCommandType.FOLLOW, npc.getCurrentCommand());
    player.m_6021_(o.m_123341_() + 20.5, 64, o.m_123343_() + 2.5);
    ForgeGame.ticks(200);
    // The NPC starts about 18 blocks behind and must end under 6 blocks from the player after 200
    // ticks.
    assertTrue(npc.m_20270_(player) < 6, "distance " + npc.m_20270_(player));
    assertTrue(openNpc(npc).m_6366_(player, NpcInventoryMenu.BUTTON_TOGGLE_FOLLOW));
    assertEquals(NpcCommandType.NONE, npc.getCurrentCommand());
  }

  @Test
  void homeButtonSetsHomeAndNpcReturnsThere() {
    BlockPos o = site(80, 20);
    BlockPos home = o.m_7918_(2, 0, 2);
    var npc = spawn(createCombat(), home);
    // The home button stores the NPC's current block, which is its spawn point.
    assertTrue(openNpc(npc).m_6366_(player, NpcInventoryMenu.BUTTON_SET_HOME));
    player.m_6915_();
    assertEquals(home, npc.getHomePos());
    // The NPC is moved 12 blocks east of home on the same floor. Within 200 ticks its m_123331_ to
    // home must be at most 9.
    npc.m_6021_(home.m_123341_() + 12.5, 64, home.m_123343_() + 0.5);
    ForgeGame.ticks(200);
    assertTrue(npc.m_20183_().m_123331_(home) <= 9, "at " + npc.m_20183_());
    assertTrue(openNpc(npc).m_6366_(player, NpcInventoryMenu.BUTTON_CLEAR_HOME));
    assertFalse(npc.hasHome());
  }

  /** Sneak-use in the air: the baton steps to its next mode. */
  static void cycleBaton(ItemStack baton, int times) {
    // Sneaking is on only around the uses, so the caller's next use is a plain one. By the test
    // comments the modes run move, mount, group, clear, dismount, attack and back to move: 5 steps
    // go from move to attack and 4 more from attack to clear.
    player.m_21008_(MAIN_HAND, baton);
    player.m_20260_(true);
    for (int i = 0; i < times; i++) baton.m_41720_().m_7203_(level(), player, MAIN_HAND);
    player.m_20260_(false);
  }

  @Test
  void batonSelectsMovesAttacksAndClears() {
    // Interacting with an NPC while holding the baton selects it. Using the baton on a block then
    // orders the whole selection.
    BlockPos o = site(110, 20);
    var a = spawn(createCombat(), o.m_7918_(1, 0, 1));
    var b = spawn(createCombat(), o.m_7918_(1, 0, 3));
    var enemy = spawn(createCombat(), o.m_7918_(15, 0, 15));
    // A random owner makes this NPC foreign, so it is a valid attack target.
    enemy.setOwner(java.util.UUID.randomUUID());
    var baton = baton();
    player.m_21008_(MAIN_HAND, baton);
    a.m_6096_(player, MAIN_HAND);
    b.m_6096_(player, MAIN_HAND);
    BlockPos target = o.m_7918_(12, 0, 2);
    // In move mode, using the baton on target gives the selection a MOVE command. After 200 ticks
    // each NPC must have a m_123331_ to target of at most 9.
    useOn(baton, target);
    assertEquals(NpcCommandType.MOVE, a.getCurrentCommand());
    ForgeGame.ticks(200);
    assertTrue(a.m_20183_().m_123331_(target) <= 9 && b.m_20183_().m_123331_(target) <= 9, "at " + a.m_20183_());
    cycleBaton(baton, 5); // move -> mount -> group -> clear -> dismount -> attack
    // With the baton in attack mode, the posted attack event sets ATTACK on the selected NPCs and
    // gives them enemy as target.
    MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(player, enemy));
    assertEquals(NpcCommandType.ATTACK, b.getCurrentCommand());
    assertSame(enemy, a.m_5448_());
    cycleBaton(baton, 4); // attack -> move -> mount -> group -> clear
    // In clear mode, using the baton on a block clears the selection's command and target.
    useOn(baton, target);
    assertEquals(NpcCommandType.NONE, a.getCurrentCommand());
    assertNull(b.m_5448_());
    // This platform call empties the baton's stored selection and combat group, both checked on
    // the stack right after.
    AWCorePlatform.clearCommandBatonSelections();
    assertTrue(CommandBatonItem.getCombatGroupNpcs(baton).isEmpty() && !CommandBatonItem.selectsNpc(baton, a.m_20148_()));
  }

  @Test
  void batonMountsNpcOnHorseAndDismountsIt() {
    BlockPos o = site(140, 12);
    var npc = spawn(createCombat(), o.m_7918_(1, 0, 1));
    var horse = horse(o, 4.5, 1.5);
    var baton = baton();
    player.m_21008_(MAIN_HAND, baton);
    npc.m_6096_(player, MAIN_HAND);
    // One step from move reaches mount mode. Interacting the baton with the horse then seats the
    // selected NPC on it.
    cycleBaton(baton, 1); // move -> mount
    baton.m_41720_().m_6880_(baton, player, horse, MAIN_HAND);
    assertSame(horse, npc.m_20202_());
    // Twenty ticks confirm the NPC stays mounted rather than dismounting at once.
    ForgeGame.ticks(20);
    assertSame(horse, npc.m_20202_());
    // Three steps reach dismount. Using the baton on drop unseats the NPC, and 10 ticks later it
    // stands exactly on drop.
    cycleBaton(baton, 3); // mount -> group -> clear -> dismount
    BlockPos drop = o.m_7918_(8, 0, 8);
    useOn(baton, drop);
    assertNull(npc.m_20202_());
    ForgeGame.ticks(10);
    assertEquals(drop, npc.m_20183_());
  }

  @Test
  void combatGroupFollowsCommanderHoldingGroupBaton() {
    BlockPos o = site(160, 30);
    var commander = spawn(createCombat(), o.m_7918_(2, 0, 2));
    var a = spawn(createCombat(), o.m_7918_(4, 0, 2));
    var b = spawn(createCombat(), o.m_7918_(6, 0, 2));
    var baton = baton();
    // Group mode is chosen before the NPCs are picked, so interacting with a and b adds them to
    // the group, two members.
    cycleBaton(baton, 2); // move -> mount -> combat group
    a.m_6096_(player, MAIN_HAND);
    b.m_6096_(player, MAIN_HAND);
    assertEquals(2, CommandBatonItem.getCombatGroupNpcs(baton).size());
    var menu = openNpc(commander);
    // Slot 0 is the commander's main hand, so the commander holds the group baton and the group is
    // tied to it.
    put(menu, 0, baton);
    player.m_6915_();
    // The target lies 22 blocks south of the commander, inside the 30-wide site. After 300 ticks
    // the commander must be near it, with a and b within 9 blocks of the commander.
    commander.setMoveCommand(o.m_7918_(2, 0, 24));
    ForgeGame.ticks(300);
    assertTrue(commander.m_20183_().m_123331_(o.m_7918_(2, 0, 24)) <= 9, "commander " + commander.m_20183_());
    assertSame(commander, a.getCombatGroupCommander().orElseThrow());
    assertTrue(a.m_20270_(commander) < 9 && b.m_20270_(commander) < 9, a.m_20182_() + " " + b.m_20182_());
  }

  @Test
  void skinScreenSetsSkinOfNpc() {
    var npc = spawn(createWorker(), site(190, 5).m_7918_(2, 0, 2));
    // Applied by entity id; the true flag gives the Alex model asserted below.
    AWCorePlatform.setNpcSkin(npc.m_19879_(), "ancientwarfare:knight", true);
    assertEquals("ancientwarfare:knight", npc.getSkinName());
    assertTrue(npc.isAlexModel());
  }

  @Test
  void townHallRecordsDeathAndPriestResurrectsNpc() {
    BlockPos o = site(780, 12); // apart: the hall calls every NPC within 128 blocks
    BlockPos hallPos = o.m_7918_(6, 0, 6);
    // The hall is placed by the player through its block item, which makes the player its owner.
    useOn(new ItemStack(AWCoreBlocks.TOWN_HALL.get().m_5456_()), hallPos);
    var hall = assertInstanceOf(TownHallBlockEntity.class, level().m_7702_(hallPos));
    assertEquals(player.m_20148_(), hall.getOwner().orElseThrow());
    var worker = spawn(createWorker(), o.m_7918_(2, 0, 2));
    var priest = spawn(createPriest(), o.m_7918_(2, 0, 9));
    // 201 ticks give the hall time to link the worker, whose hall position is then the hall's
    // block.
    ForgeGame.ticks(201);
    assertEquals(hallPos, worker.getTownHallPos());
    // 1000 damage kills the worker at once, and the death is the hall's one notice.
    worker.m_6469_(level().m_269111_().m_269264_(), 1000F);
    assertEquals(1, hall.getDeathNotices().size());
    // The priest, seven blocks from the worker, resurrects it within 600 ticks. The revived NPC is
    // any living owned NPC near the hall other than the priest.
    ForgeGame.ticks(600);
    assertTrue(hall.getDeathNotices().get(0).resurrected());
    PlayerOwnedNpcEntity back = near(PlayerOwnedNpcEntity.class, hallPos).stream()
        .filter(n -> n != priest && n.m_6084_()).findFirst().orElseThrow();
    assertEquals("worker", back.getNpcType());
    // The revived worker comes back at half its maximum health.
    assertEquals(back.m_21233_() / 2, back.m_21223_(), 0.01);
    // The hall block is overwritten because clear removes only Mobs, and a hall left in place
    // would keep calling NPCs in range.
    level().m_7731_(hallPos, Blocks.f_50016_.m_49966_(), 3);
  }

  @Test
  void fiftyLandedHitsPromoteCombatNpcToElite() {
    BlockPos o = site(220, 6);
    var npc = spawn(createCombat(), o.m_7918_(1, 0, 1));
    // The dummy stands one block east with a foreign owner, so it is a target the NPC may hit.
    var dummy = spawn(createCombat(), o.m_7918_(2, 0, 1));
    dummy.setOwner(java.util.UUID.randomUUID());
    npc.m_21008_(MAIN_HAND, new ItemStack(Items.f_42383_));
    float health = npc.m_21233_();
    String name = npc.m_5446_().getString();
    for (int i = 0; i < 50; i++) {
      // Before each of the 50 hits, the dummy's health is refilled and f_19802_ set to 0, so every
      // hit lands and none kills it.
      dummy.m_21153_(dummy.m_21233_());
      dummy.f_19802_ = 0;
      assertTrue(npc.m_7327_(dummy), "hit " + i);
    }
    // After the 50th landed hit, maximum health is doubled and the displayed name differs.
    assertEquals(2 * health, npc.m_21233_(), 0.01);
    assertNotEquals(name, npc.m_5446_().getString());
  }

  /** Lets time pass until it is day (workers without a night-shift order work then). */
  static void day() {
    while (level().m_46462_()) ForgeGame.ticks(100);
  }

  /** A worker given a pickaxe, beside a quarry placed through its item. */
  static PlayerOwnedNpcEntity workerBesideQuarry(BlockPos o, BlockPos quarry) {
    // The quarry is placed on the given block by using its item.
    useOn(new ItemStack(AWCoreBlocks.QUARRY.get().m_5456_()), quarry);
    // ForgeGame.worker creates the worker at cell (1, 0, 1) of the site, holding the given stack.
    return ForgeGame.worker(o.m_7918_(1, 0, 1), new ItemStack(Items.f_42385_));
  }

  /** Whether the quarry has dug any of the 12-wide stone floor of the site at o. */
  static boolean dug(BlockPos o) {
    // Checks only the 12 by 12 floor at y 63 from o, so it needs a site at least 12 wide. It
    // returns true at the first floor block whose state passes m_60795_.
    for (int x = 0; x < 12; x++)
      for (int z = 0; z < 12; z++)
        if (level().m_8055_(o.m_7918_(x, -1, z)).m_60795_()) return true;
    return false;
  }

  /** The player marks the block on a work order with the key, then puts the order into the worker. */
  static ItemStack giveWorkOrder(PlayerOwnedNpcEntity worker, BlockPos point, boolean nightShift) {
    var order = new ItemStack(AWCoreItems.WORK_ORDER.get());
    player.m_21008_(MAIN_HAND, order);
    // The point goes onto the held order, with UP as the face.
    AWCorePlatform.addWorkOrderPoint(point, Direction.UP);
    // With nightShift, using the order opens its own menu; its shift button is pressed once and
    // the menu closed before the worker's menu opens.
    if (nightShift) {
      order.m_41720_().m_7203_(level(), player, MAIN_HAND);
      assertTrue(player.f_36096_.m_6366_(player, WorkOrderMenu.BUTTON_TOGGLE_SHIFT));
      player.m_6915_();
    }
    var menu = openNpc(worker);
    put(menu, 6, order);
    // The menu is closed so the ticks that follow run with no menu open.
    player.m_6915_();
    return order;
  }

  @Test
  void workerWithWorkOrderPowersItsWorksite() {
    BlockPos o = site(300, 12);
    BlockPos farm = o.m_7918_(8, 0, 8);
    PlayerOwnedNpcEntity worker = workerBesideQuarry(o, farm);
    // Passing the level's m_46462_ value as the night-shift flag makes the order's shift match the
    // current time, so the worker is on shift when ticking starts.
    giveWorkOrder(worker, farm, level().m_46462_());
    ForgeGame.ticks(100);
    // dug is checked after 100 ticks, and the message shows the work state the worker stopped in.
    assertTrue(dug(o), "state " + ((WorkerNpcEntity) worker).getWorkState());
  }

  @Test
  void workerWithToolWorksNearbyWorksiteUnordered() {
    // Waiting for day matters because this worker has no order and, per day(), works only by day.
    day();
    BlockPos o = site(330, 12);
    BlockPos farm = o.m_7918_(8, 0, 8);
    PlayerOwnedNpcEntity worker = workerBesideQuarry(o, farm);
    ForgeGame.ticks(100);
    assertTrue(dug(o), "state " + ((WorkerNpcEntity) worker).getWorkState());
  }

  @Test
  void workerOffShiftSleepsInBedNearHome() {
    BlockPos o = site(360, 12);
    BlockPos farm = o.m_7918_(10, 0, 10);
    PlayerOwnedNpcEntity worker = workerBesideQuarry(o, farm);
    // Home is set while the worker stands at cell (1, 0, 1).
    openNpc(worker).m_6366_(player, NpcInventoryMenu.BUTTON_SET_HOME);
    BlockPos bed = o.m_7918_(5, 0, 1);
    // Only the head part of a bed is placed, four blocks east of home.
    BlockState head = Blocks.RED_BED.m_49966_().m_61124_(BedBlock.f_49440_, BedPart.HEAD);
    level().m_7731_(bed, head, 3);
    // Inverting the night flag gives an order whose shift is not now, so the worker is off shift
    // from the start.
    giveWorkOrder(worker, farm, !level().m_46462_()); // off shift now
    ForgeGame.ticks(200);
    // After 200 ticks it must be asleep, with its sleeping position at the bed block.
    assertTrue(worker.m_5803_(), "state " + ((WorkerNpcEntity) worker).getWorkState());
    assertEquals(bed, worker.m_21257_().orElseThrow());
  }

  @Test
  void workerOnShiftSheltersAtHomeWhileItRains() {
    day();
    BlockPos o = site(380, 12);
    PlayerOwnedNpcEntity worker = workerBesideQuarry(o, o.m_7918_(10, 0, 10));
    openNpc(worker).m_6366_(player, NpcInventoryMenu.BUTTON_SET_HOME);
    player.m_6915_();
    // Rain is switched on, and the finally block resets it even when the assertion fails, so later
    // tests stay dry. The worker gets 40 ticks to reach sheltering.
    level().setRaining(true);
    try {
      ForgeGame.ticks(40);
      assertEquals("sheltering", ((WorkerNpcEntity) worker).getWorkState());
    } finally {
      level().setRaining(false);
    }
  }

  static Container chest(BlockPos pos) {
    // Returns the block entity as a Container so tests can fill and read its slots.
    level().m_7731_(pos, Blocks.CHEST.m_49966_(), 3);
    return (Container) level().m_7702_(pos);
  }

  @Test
  void courierCarriesItemsAlongItsRoute() {
    BlockPos o = site(400, 16);
    var from = chest(o.m_7918_(2, 0, 6));
    var to = chest(o.m_7918_(12, 0, 6));
    // The two chests stand 10 blocks apart on row z+6, and 20 of an item start in slot 0 of the
    // first.
    from.m_6836_(0, new ItemStack(Items.f_42416_, 20));
    var courier = spawn(createCourier(), o.m_7918_(6, 0, 2));
    // The courier carries a backpack in its main hand.
    courier.m_21008_(MAIN_HAND, new ItemStack(AWCoreItems.BACKPACK.get()));
    var order = new ItemStack(AWCoreItems.ROUTING_ORDER.get());
    player.m_21008_(MAIN_HAND, order);
    // Points are added in route order, source chest first, both on the held routing order.
    AWCorePlatform.addWorkOrderPoint(o.m_7918_(2, 0, 6), Direction.UP);
    AWCorePlatform.addWorkOrderPoint(o.m_7918_(12, 0, 6), Direction.UP);
    // Using the order opens its menu as the player's current menu; the type buttons below are
    // pressed there.
    order.m_41720_().m_7203_(level(), player, MAIN_HAND);
    // Five presses on the first point's type button and four on the second's reach the types named
    // in the comments.
    for (int i = 0; i < 5; i++) player.f_36096_.m_6366_(player, RoutingOrderMenu.BUTTON_TYPE_BASE); // withdraw all except
    for (int i = 0; i < 4; i++) player.f_36096_.m_6366_(player, RoutingOrderMenu.BUTTON_TYPE_BASE + 1); // deposit all except
    player.m_6915_();
    var menu = openNpc(courier);
    put(menu, 6, order);
    player.m_6915_();
    ForgeGame.ticks(300);
    assertTrue(from.m_8020_(0).m_41619_());
    // After 300 ticks all 20 have moved: the source slot is empty and the target slot holds 20.
    assertEquals(20, to.m_8020_(0).m_41613_());
  }

  @Test
  void bardMusicScreenStoresPlaylistForNearbyPlayers() {
    BlockPos o = site(440, 6);
    BardNpcEntity bard = (BardNpcEntity) spawn(createBard(), o.m_7918_(2, 0, 2));
    // The advanced button replaces the inventory menu with the bard's music menu.
    assertTrue(openNpc(bard).m_6366_(player, NpcInventoryMenu.BUTTON_ADVANCED_GUI));
    assertInstanceOf(BardMusicMenu.class, player.f_36096_);
    var track = new BardTrack("ballad.wav", "Ballad", 90, 1, 1, 2);
    // Tracks are set by entity id through the platform and read back from the bard: two entries,
    // the first equal to the one given.
    AWCorePlatform.setBardTracks(bard.m_19879_(), List.of(track, BardTrack.blank()));
    player.m_6915_();
    assertEquals(track, bard.getBardTracks().get(0));
    assertEquals(2, bard.getBardTracks().size());
    // This test does not set the play range it checks.
    assertEquals(20, bard.getBardPlayRange());
  }

  @Test
  void traderTradeOrderIsEditedAndTraderSentToRoute() {
    BlockPos o = site(460, 6);
    var trader = spawn(createTrader(), o.m_7918_(2, 0, 2));
    var menu = openNpc(trader);
    // The trade order in slot 6 is what the GUI button then opens as a trade order menu.
    put(menu, 6, new ItemStack(AWCoreItems.TRADE_ORDER.get()));
    assertTrue(menu.m_6366_(player, NpcInventoryMenu.BUTTON_TRADE_ORDER_GUI));
    var trade = assertInstanceOf(TradeOrderMenu.class, player.f_36096_);
    assertTrue(trade.m_6366_(player, TradeOrderMenu.BUTTON_ADD_TRADE));
    // Three items go on the cursor, and the first input button takes them into the new trade,
    // leaving one trade.
    trade.m_142503_(new ItemStack(Items.f_42416_, 3));
    assertTrue(trade.m_6366_(player, TradeOrderMenu.BUTTON_INPUT_SLOT_BASE));
    assertEquals(1, trade.getTrades().size());
    BlockPos dest = new BlockPos(X + 500, 64, 40);
    // The move happens with no ticks: the trader stands on dest at once, and dest is stored as
    // route target on its orders stack, with the trade kept.
    AWCorePlatform.sendTraderToRoute(trader.m_19879_(), dest);
    assertEquals(dest, trader.m_20183_());
    assertEquals(dest, TradeOrderData.getRouteTarget(trader.getOrdersStack()).orElseThrow());
    assertEquals(1, TradeOrderData.getTrades(trader.getOrdersStack()).size());
    player.m_6915_();
  }

  @Test
  void factionSpawnerAndOwnedSpawnEggPlaceTheirNpcs() {
    BlockPos o = site(480, 8);
    // The faction spawner places an archer of the bandit faction, found as the first faction NPC
    // near o.
    useOn(createFaction("bandit", FactionNpcRole.ARCHER), o.m_7918_(2, 0, 2));
    var bandit = near(FactionNpcEntity.class, o).get(0);
    assertInstanceOf(FactionArcherNpcEntity.class, bandit);
    assertEquals("bandit", bandit.getFactionName());
    var egg = new ItemStack(AWCoreItems.MODERN_SOLDIER_NPC_SPAWN_EGG.get());
    // The spawn egg places a soldier owned by the player and is used up.
    useOn(egg, o.m_7918_(5, 0, 5));
    var soldier = near(ModernSoldierNpcEntity.class, o.m_7918_(5, 0, 5)).get(0);
    assertEquals(player.m_20148_(), soldier.getOwner().orElseThrow());
    assertTrue(egg.m_41619_());
  }
}
