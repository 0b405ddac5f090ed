/*
 * Tests of NPC combat, faction standing and trading, siege vehicles and mod compat, set in x
 * 6000..6900 on the shared Forge game. Each test lays floors with ForgeGame.floor, places things
 * with use, and lets time pass with ForgeGame.ticks. use compares the level's entity list around
 * an item use to return what was spawned. Before each test the player's health is set to its
 * maximum. After each one, clear removes the NPCs in the region, empties the inventory and moves
 * the player back near the origin, so no test sees another's entities. Faction standing is set and
 * read through the awfaction command.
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
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;
import net.lanriren.ancientwarfare.core.common.npc.CombatOrderData;
import net.lanriren.ancientwarfare.core.common.npc.FactionNpcRole;
import net.lanriren.ancientwarfare.core.client.ChestPushcartScreen;
import net.lanriren.ancientwarfare.core.compat.IceAndFireDragonCompat;
import net.lanriren.ancientwarfare.core.entity.BallistaBoltEntity;
import net.lanriren.ancientwarfare.core.entity.BallistaMobileEntity;
import net.lanriren.ancientwarfare.core.entity.ChestPushcartEntity;
import net.lanriren.ancientwarfare.core.entity.CombatNpcEntity;
import net.lanriren.ancientwarfare.core.forge.AWCoreNetwork;
import net.lanriren.ancientwarfare.core.forge.init.AWCoreItems;
import net.lanriren.ancientwarfare.core.menu.ChestPushcartMenu;
import net.lanriren.ancientwarfare.core.entity.FactionNpcEntity;
import net.lanriren.ancientwarfare.core.entity.FactionTraderNpcEntity;
import net.lanriren.ancientwarfare.core.entity.PlayerOwnedNpcEntity;
import net.lanriren.ancientwarfare.core.item.NpcSpawnerItem;
import net.lanriren.ancientwarfare.core.menu.FactionTradeMenu;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** NPC combat, factions and siege vehicles, in the region x = 6000..6900. */
class CombatJobsTest {
  /**
   * The level and player are taken once, when the class loads, and shared with every other test
   * class on the same game.
   */
  static final ServerLevel LEVEL = ForgeGame.level();
  static final ServerPlayer PLAYER = ForgeGame.player();

  /** The player uses the stack on the top of the block at pos and gets back what it placed there. */
  @SuppressWarnings("unchecked")
  static <T extends Entity> T use(ItemStack stack, BlockPos pos) {
    // Returns the first entity that appeared during the use, or null if none did; the cast is
    // unchecked, so a wrong T fails where the caller assigns the result.
    List<Entity> before = LEVEL.allEntities();
    PLAYER.m_21008_(InteractionHand.MAIN_HAND, stack);
    stack.m_41720_().m_6225_(new UseOnContext(PLAYER, InteractionHand.MAIN_HAND,
        new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false)));
    List<Entity> added = LEVEL.allEntities();
    added.removeAll(before);
    return added.isEmpty() ? null : (T) added.get(0);
  }

  static void playerAt(double x, double z) {
    // The player is put at y=64, just above floors whose top is at y=63.
    PLAYER.m_6021_(x, 64, z);
    PLAYER.m_20256_(Vec3.f_82478_);
  }

  @BeforeEach
  void healPlayer() {
    // m_21153_ is given m_21233_, so each test starts at full health whatever earlier tests did to
    // the player.
    PLAYER.m_21153_(PLAYER.m_21233_());
  }

  @AfterEach
  void clearRegion() {
    clear();
  }

  static void clear() {
    // The x bounds [5990, 6910) add a 10-block margin around the region; the player is spared, and
    // every other entity there is removed.
    LEVEL.allEntities().stream().filter(e -> e.m_20185_() >= 5990 && e.m_20185_() < 6910 && e != PLAYER)
        .forEach(Entity::m_146870_);
    // Every stack in the inventory list f_35974_ becomes the empty stack, which drops items that
    // earlier tests placed or packed.
    PLAYER.m_150109_().f_35974_.replaceAll(stack -> ItemStack.f_41583_);
    playerAt(0.5, 0.5);
  }

  @Test
  void factionNpcTakesDataDefaultsAndHuntsHostilePlayer() {
    // The two floors lie 32 blocks apart; the player ends up 12.5 blocks from the norska soldier
    // and 27.5 from the bandit.
    ForgeGame.floor(6000, 0, 15);
    ForgeGame.floor(6032, 0, 15);
    FactionNpcEntity bandit = use(NpcSpawnerItem.createFaction("bandit", FactionNpcRole.SOLDIER), new BlockPos(6042, 63, 4));
    // The bandit's held item and its 18.0 maximum come from the faction's data defaults, not from
    // the spawner stack.
    assertEquals(Items.f_42386_, bandit.m_21205_().m_41720_());
    assertEquals(18.0F, bandit.m_21233_());
    // A standing of 5 with norska keeps that soldier off the player, while the bandit, with no
    // standing set here, must target the player after 40 ticks.
    ForgeGame.command("awfaction set norska 5");
    FactionNpcEntity norska = use(NpcSpawnerItem.createFaction("norska", FactionNpcRole.SOLDIER), new BlockPos(6002, 63, 4));
    playerAt(6014.5, 4.5);
    ForgeGame.ticks(40);
    assertSame(PLAYER, bandit.m_5448_());
    assertNotSame(PLAYER, norska.m_5448_());
  }

  @Test
  void woundedFactionNpcKeepsHealthAndShieldAcrossSaveAndLoad() {
    BlockPos base = ForgeGame.floor(6000, 40, 15);
    FactionNpcEntity bandit = use(NpcSpawnerItem.createFaction("bandit", FactionNpcRole.SOLDIER), base.m_7918_(4, 0, 4));
    bandit.m_21008_(InteractionHand.OFF_HAND, new ItemStack(AWCoreItems.WOODEN_SHIELD.get()));
    bandit.m_21153_(7.0F);
    // A fresh entity of the same type loads the tag written from the wounded bandit, a save and
    // load round trip that must keep 7.0 health and the shield.
    FactionNpcEntity loaded = (FactionNpcEntity) bandit.m_6095_().m_20615_(LEVEL);
    loaded.m_20258_(bandit.m_20240_(new CompoundTag()));
    assertEquals(7.0F, loaded.m_21223_());
    assertEquals(AWCoreItems.WOODEN_SHIELD.get(), loaded.m_21206_().m_41720_());
  }

  @Test
  void unarmedSoldierFightsWithItsFists() {
    BlockPos base = ForgeGame.floor(6020, 40, 15);
    CombatNpcEntity soldier = combat(base.m_7918_(2, 0, 2), ItemStack.f_41583_);
    // The soldier at offset (2, 2) and the bandit at (8, 2) are six blocks apart on the same
    // floor.
    FactionNpcEntity bandit = use(NpcSpawnerItem.createFaction("bandit", FactionNpcRole.SOLDIER), base.m_7918_(8, 0, 2));
    bandit.m_21557_(true);
    ForgeGame.ticks(80);
    assertSame(bandit, soldier.m_5448_());
    assertTrue(bandit.m_21223_() < bandit.m_21233_(), "soldier hit: " + bandit.m_21223_());
  }

  @Test
  void killingAFactionNpcCostsStanding() {
    BlockPos base = ForgeGame.floor(6020, 0, 15);
    // The standing starts at 10 and must read 0 after the kill; the reply text also carries the
    // label that goes with 0.
    ForgeGame.command("awfaction set empire 10");
    FactionNpcEntity soldier = use(NpcSpawnerItem.createFaction("empire", FactionNpcRole.SOLDIER), base.m_7918_(4, 0, 4));
    soldier.m_6469_(PLAYER.m_269291_().m_269333_(PLAYER), 1000.0F);
    assertEquals("Faction empire standing: 0 (neutral/friendly)", ForgeGame.command("awfaction get empire"));
  }

  @Test
  void factionTraderSellsAndRaisesStanding() {
    BlockPos base = ForgeGame.floor(6040, 0, 15);
    ForgeGame.command("awfaction set empire 10");
    FactionTraderNpcEntity trader = use(NpcSpawnerItem.createFaction("empire", FactionNpcRole.TRADER), base.m_7918_(4, 0, 4));
    playerAt(6046.5, 6.5);
    // Five of this item sit in inventory slot 5; trade 0 leaves 2, so it costs 3, and the player
    // must then hold 4 of f_42416_ with standing raised from 10 to 11.
    PLAYER.m_150109_().f_35974_.set(5, new ItemStack(Items.f_42616_, 5));
    trader.m_6096_(PLAYER, InteractionHand.MAIN_HAND);
    FactionTradeMenu menu = assertInstanceOf(FactionTradeMenu.class, PLAYER.f_36096_);
    assertTrue(menu.m_6366_(PLAYER, FactionTradeMenu.tradeButton(0)));
    assertEquals(2, PLAYER.m_150109_().f_35974_.get(5).m_41613_());
    assertTrue(PLAYER.m_150109_().f_35974_.stream().anyMatch(s -> s.m_41720_() == Items.f_42416_ && s.m_41613_() == 4));
    assertEquals("Faction empire standing: 11 (neutral/friendly)", ForgeGame.command("awfaction get empire"));
  }

  /** The player places a ballista and, from its sneak-click menu, loads four bolts and iron armor. */
  static BallistaMobileEntity stockedBallista(BlockPos on) {
    // The yaw is set before placing, because the cart takes its facing from the placer.
    PLAYER.m_146922_(0.0F); // the cart faces the placer's yaw: +z
    BallistaMobileEntity ballista = use(new ItemStack(AWCoreItems.BALLISTA_MOBILE.get()), on);
    PLAYER.m_20260_(true);
    ballista.m_6096_(PLAYER, InteractionHand.MAIN_HAND);
    ChestPushcartMenu menu = assertInstanceOf(ChestPushcartMenu.class, PLAYER.f_36096_);
    // Four bolts go in menu slot 0 and the iron armor in slot 27; the pack test expects both back
    // in the re-placed ballista.
    menu.m_38853_(0).m_5852_(new ItemStack(AWCoreItems.AMMO_BALLISTA_BOLT.get(), 4));
    menu.m_38853_(27).m_5852_(new ItemStack(AWCoreItems.ARMOR_IRON.get()));
    // Sneaking is switched off again, so a later plain interaction with the ballista does not open
    // the menu.
    PLAYER.m_20260_(false);
    return ballista;
  }

  @Test
  void ballistaIsPlacedRiddenAndDriven() {
    ForgeGame.floor(6100, 0, 15);
    ForgeGame.floor(6100, 16, 15);
    BallistaMobileEntity ballista = stockedBallista(new BlockPos(6104, 63, 2));
    // Placing used up the one-item ballista stack, which leaves the main hand empty.
    assertTrue(PLAYER.m_21205_().m_41619_());
    ballista.m_6096_(PLAYER, InteractionHand.MAIN_HAND);
    assertSame(ballista, PLAYER.m_20202_());
    // Full forward input for 10 ticks, then none for 5; the ballista was placed on the block at
    // z=2, so a z above 3.5 shows it moved along +z.
    AWCoreNetwork.sendVehicleInput(1.0F, 0.0F);
    ForgeGame.ticks(10);
    AWCoreNetwork.sendVehicleInput(0.0F, 0.0F);
    ForgeGame.ticks(5);
    assertTrue(ballista.m_20189_() > 3.5, "drove forward: " + ballista.m_20189_());
    PLAYER.m_8127_();
  }

  @Test
  void ballistaAimsAndItsBoltHitsTheTarget() {
    ForgeGame.floor(6140, 0, 15);
    ForgeGame.floor(6140, 16, 15);
    BallistaMobileEntity ballista = stockedBallista(new BlockPos(6144, 63, 2));
    ballista.m_6096_(PLAYER, InteractionHand.MAIN_HAND);
    // The first adjustment must read exactly -5 pitch; the second adjusts by +5 before the shot.
    AWCoreNetwork.sendAdjustBallistaTurret(-5.0F, 0.0F);
    assertEquals(-5.0F, ballista.getTurretPitch());
    AWCoreNetwork.sendAdjustBallistaTurret(5.0F, 0.0F);
    FactionNpcEntity target = use(NpcSpawnerItem.createFaction("bandit", FactionNpcRole.SOLDIER),
        new BlockPos(6144, 63, (int) ballista.m_20189_() + 10));
    AWCoreNetwork.sendFireBallista();
    // One shot takes one of the four bolts, leaving 3, and exactly one bolt entity must exist in
    // the level.
    assertEquals(3, ballista.m_8020_(0).m_41613_());
    assertEquals(1, LEVEL.allEntities().stream().filter(BallistaBoltEntity.class::isInstance).count());
    ForgeGame.ticks(10);
    assertTrue(target.m_21223_() < target.m_21233_(), "bolt hit: " + target.m_21223_());
    PLAYER.m_8127_();
  }

  @Test
  void packedBallistaKeepsItsAmmoAndArmor() {
    ForgeGame.floor(6170, 0, 15);
    BallistaMobileEntity ballista = stockedBallista(new BlockPos(6174, 63, 2));
    PLAYER.m_20260_(true);
    ballista.m_6096_(PLAYER, InteractionHand.MAIN_HAND);
    PLAYER.m_20260_(false);
    // The pack button is pressed on the menu that the sneak-interaction opened; afterwards the
    // ballista reports m_213877_ and a ballista item is in the inventory.
    PLAYER.f_36096_.m_6366_(PLAYER, ChestPushcartMenu.packButtonId());
    assertTrue(ballista.m_213877_());
    ItemStack packed = PLAYER.m_150109_().f_35974_.stream()
        .filter(s -> s.m_41720_() == AWCoreItems.BALLISTA_MOBILE.get()).findFirst().orElseThrow();
    // Re-placing the packed item must bring back all four bolts in slot 0 and the armor in upgrade
    // slot 0.
    BallistaMobileEntity again = use(packed, new BlockPos(6180, 63, 2));
    assertEquals(4, again.m_8020_(0).m_41613_());
    assertEquals(AWCoreItems.ARMOR_IRON.get(), again.upgrades().m_8020_(0).m_41720_());
  }

  @Test
  void chestPushcartKeepsItsLoadWhenScrolledAndPacked() {
    ForgeGame.floor(6190, 0, 15);
    ChestPushcartEntity cart = use(new ItemStack(AWCoreItems.CHEST_PUSHCART.get()), new BlockPos(6194, 63, 2));
    // Inventory slots 0 and 1 get 64 and 20 items; the quick moves below must land them in cart
    // slots 0 and 1.
    PLAYER.m_150109_().f_35974_.set(0, new ItemStack(Items.f_42594_, 64));
    PLAYER.m_150109_().f_35974_.set(1, new ItemStack(Items.f_42647_, 20));
    PLAYER.m_20260_(true);
    cart.m_6096_(PLAYER, InteractionHand.MAIN_HAND);
    PLAYER.m_20260_(false);
    Minecraft client = Minecraft.m_91087_();
    ChestPushcartScreen screen = assertInstanceOf(ChestPushcartScreen.class, client.f_91080_);
    // Quick moves through the client on menu slots 60 and 61; the asserts on cart slots 0 and 1
    // check that both stacks arrived in full.
    client.f_91072_.m_171799_(screen.m_6262_().f_38840_, 60, 0, ClickType.QUICK_MOVE, client.f_91074_);
    client.f_91072_.m_171799_(screen.m_6262_().f_38840_, 61, 0, ClickType.QUICK_MOVE, client.f_91074_);
    // This first click must leave the top storage row at 1, while cart slots 0 and 1 still hold
    // their stacks.
    ScreensJobTest.click(screen, 195, 212, 175, 75);
    assertEquals(1, screen.m_6262_().getTopStorageRow());
    assertTrue(ItemStack.m_41728_(new ItemStack(Items.f_42594_, 64), cart.m_8020_(0)), "" + cart.m_8020_(0));
    assertTrue(ItemStack.m_41728_(new ItemStack(Items.f_42647_, 20), cart.m_8020_(1)), "" + cart.m_8020_(1));
    // The second click packs the cart into an item in the player's inventory; placing that item
    // again must restore both stacks.
    ScreensJobTest.click(screen, 195, 212, 20, 95);
    ItemStack packed = PLAYER.m_150109_().f_35974_.stream()
        .filter(s -> s.m_41720_() == AWCoreItems.CHEST_PUSHCART.get()).findFirst().orElseThrow();
    ChestPushcartEntity again = use(packed, new BlockPos(6200, 63, 2));
    assertTrue(ItemStack.m_41728_(new ItemStack(Items.f_42594_, 64), again.m_8020_(0)), "" + again.m_8020_(0));
    assertTrue(ItemStack.m_41728_(new ItemStack(Items.f_42647_, 20), again.m_8020_(1)), "" + again.m_8020_(1));
  }

  static List<?> effects(CombatNpcEntity npc) {
    // Lists the effect types in the NPC's order, so the assertions that use it compare the order
    // as well as the contents.
    return npc.m_21220_().stream().map(e -> e.m_19544_()).toList();
  }

  static CombatNpcEntity combat(BlockPos on, ItemStack mainHand) {
    // The subtype comes from the held item set afterwards: an item from Items gives soldier or
    // archer here, and a slashblade or a spellbook gives swordsman or mage.
    CombatNpcEntity npc = use(NpcSpawnerItem.createCombat(), on);
    npc.m_21008_(InteractionHand.MAIN_HAND, mainHand);
    return npc;
  }

  @Test
  void soldierArcherCommanderAndMedicFight() {
    BlockPos base = ForgeGame.floor(6200, 0, 15);
    CombatNpcEntity soldier = combat(base.m_7918_(2, 0, 2), new ItemStack(Items.f_42383_));
    CombatNpcEntity archer = combat(base.m_7918_(2, 0, 6), new ItemStack(Items.f_42411_));
    CombatNpcEntity commander = combat(base.m_7918_(4, 0, 4), new ItemStack(AWCoreItems.IRON_COMMAND_BATON.get()));
    CombatNpcEntity medic = combat(base.m_7918_(3, 0, 4), new ItemStack(Items.f_42410_));
    assertEquals("soldier", soldier.getNpcSubtype());
    assertEquals("archer", archer.getNpcSubtype());
    // The soldier drops to 10 health; within 50 ticks beside the commander and medic it must carry
    // exactly the two listed effects and reach at least 12, while the commander carries none.
    soldier.m_21153_(10.0F);
    ForgeGame.ticks(50);
    assertEquals(List.of(MobEffects.f_19600_, MobEffects.f_19605_), effects(soldier));
    assertEquals(List.of(), effects(commander));
    assertTrue(soldier.m_21223_() >= 12.0F, "healed: " + soldier.m_21223_());
    FactionNpcEntity bandit = use(NpcSpawnerItem.createFaction("bandit", FactionNpcRole.SOLDIER), base.m_7918_(8, 0, 4));
    ForgeGame.ticks(10);
    assertSame(bandit, soldier.m_5448_());
    // Arrows are checked on every one of the 60 ticks, which catches an archer's arrow that exists
    // only briefly and would be missed by one check at the end.
    boolean shot = false;
    for (int i = 0; i < 60; i++) {
      ForgeGame.ticks(1);
      shot |= LEVEL.allEntities().stream().anyMatch(e -> e instanceof Arrow arrow && arrow.m_19749_() == archer);
    }
    // The bandit may already be dead, which also counts, so either lower health or a false m_6084_
    // passes.
    assertTrue(bandit.m_21223_() < bandit.m_21233_() || !bandit.m_6084_(), "soldier hit: " + bandit.m_21223_());
    assertTrue(shot, "archer shot");
  }

  @Test
  void soldierPatrolsTheCombatOrderPoints() {
    BlockPos base = ForgeGame.floor(6300, 0, 15);
    ItemStack order = new ItemStack(AWCoreItems.COMBAT_ORDER.get());
    PLAYER.m_21008_(InteractionHand.MAIN_HAND, order);
    // The points are added while the order item is held in the main hand, at the floor's corners
    // (2, 2) and (12, 12).
    AWCoreNetwork.sendAddWorkOrderPoint(base.m_7918_(2, 0, 2), Direction.UP);
    AWCoreNetwork.sendAddWorkOrderPoint(base.m_7918_(12, 0, 12), Direction.UP);
    assertEquals(2, CombatOrderData.getEntries(order).size());
    CombatNpcEntity soldier = combat(base.m_7918_(7, 0, 7), new ItemStack(Items.f_42383_));
    // The soldier gets a copy of the order, so later changes to the held stack do not reach it.
    soldier.setOrdersStack(order.m_41777_());
    ForgeGame.ticks(40);
    // m_20238_ to the first point must be at most 4.0 after 40 ticks, and to the second point
    // after 100 more.
    assertTrue(soldier.m_20238_(Vec3.m_82539_(base.m_7918_(2, 0, 2))) <= 4.0, "at first point: " + soldier.m_20182_());
    ForgeGame.ticks(100);
    assertTrue(soldier.m_20238_(Vec3.m_82539_(base.m_7918_(12, 0, 12))) <= 4.0, "at second point: " + soldier.m_20182_());
  }

  @Test
  void siegeEngineerCrewsBallistaAndFires() {
    ForgeGame.floor(6400, 0, 15);
    ForgeGame.floor(6400, 16, 15);
    BallistaMobileEntity ballista = use(new ItemStack(AWCoreItems.BALLISTA_MOBILE.get()), new BlockPos(6406, 63, 2));
    // Eight bolts in slot 0; the engineer spawns four blocks west of the ballista and must ride it
    // within 60 ticks.
    ballista.m_6836_(0, new ItemStack(AWCoreItems.AMMO_BALLISTA_BOLT.get(), 8));
    Entity engineer = use(NpcSpawnerItem.createSiegeEngineer(), new BlockPos(6402, 63, 2));
    ForgeGame.ticks(60);
    assertSame(ballista, engineer.m_20202_());
    // The bandit appears 22 blocks along z from the ballista; any count below 8 afterwards shows
    // that a bolt was fired.
    use(NpcSpawnerItem.createFaction("bandit", FactionNpcRole.SOLDIER), new BlockPos(6406, 63, 24));
    ForgeGame.ticks(100);
    assertTrue(ballista.m_8020_(0).m_41613_() < 8, "fired: " + ballista.m_8020_(0).m_41613_());
  }

  @Test
  void cavalryChargesOnItsHorse() {
    ForgeGame.floor(6500, 0, 15);
    ForgeGame.floor(6500, 16, 15);
    FactionNpcEntity rider = use(NpcSpawnerItem.createFaction("empire", FactionNpcRole.CAVALRY), new BlockPos(6507, 63, 2));
    // The cavalry spawner returns a rider already on its mount, which must be a horse.
    Entity horse = rider.m_20202_();
    assertInstanceOf(AbstractHorse.class, horse);
    FactionNpcEntity enemy = use(NpcSpawnerItem.createFaction("bandit", FactionNpcRole.SOLDIER), new BlockPos(6507, 63, 20));
    enemy.m_21557_(true);
    ForgeGame.ticks(100);
    assertSame(enemy, rider.m_5448_());
    // The horse starts at about z=2 and the enemy stands at z=20; a horse z above 8 shows that it
    // moved toward the enemy.
    assertTrue(horse.m_20189_() > 8.0, "charged: " + horse.m_20182_());
    assertTrue(enemy.m_21223_() < enemy.m_21233_(), "hit: " + enemy.m_21223_());
  }

  @Test
  void modernSoldierAndShipCaptainHatchOwnedAndTakeAim() {
    ForgeGame.floor(6600, 0, 15);
    ForgeGame.floor(6600, 16, 15);
    PlayerOwnedNpcEntity soldier = use(new ItemStack(AWCoreItems.MODERN_SOLDIER_NPC_SPAWN_EGG.get()), new BlockPos(6604, 63, 2));
    PlayerOwnedNpcEntity captain = use(new ItemStack(AWCoreItems.SHIP_CAPTAIN_NPC_SPAWN_EGG.get()), new BlockPos(6608, 63, 2));
    assertEquals("modern_soldier", soldier.getNpcType());
    assertEquals("ship_captain", captain.getNpcType());
    // Both spawn eggs give NPCs owned by the player who used them, compared by UUID.
    assertEquals(PLAYER.m_20148_(), soldier.getOwner().orElseThrow());
    assertEquals(PLAYER.m_20148_(), captain.getOwner().orElseThrow());
    FactionNpcEntity bandit = use(NpcSpawnerItem.createFaction("bandit", FactionNpcRole.SOLDIER), new BlockPos(6606, 63, 12));
    bandit.m_21557_(true);
    ForgeGame.ticks(100);
    assertSame(bandit, soldier.m_5448_());
    assertSame(bandit, captain.m_5448_());
  }

  @Test
  void swordsmanFightsWithSlashBlade() {
    BlockPos base = ForgeGame.floor(6700, 0, 15);
    CombatNpcEntity swordsman = combat(base.m_7918_(2, 0, 2),
        new ItemStack(new ItemSlashBlade(new Item.Properties())));
    assertEquals("swordsman", swordsman.getNpcSubtype());
    FactionNpcEntity bandit = use(NpcSpawnerItem.createFaction("bandit", FactionNpcRole.SOLDIER), base.m_7918_(8, 0, 2));
    bandit.m_21557_(true);
    ForgeGame.ticks(80);
    assertSame(bandit, swordsman.m_5448_());
    assertTrue(bandit.m_21223_() < bandit.m_21233_() || !bandit.m_6084_(), "swordsman hit: " + bandit.m_21223_());
  }

  @Test
  void spellcasterCastsFromItsSpellbook() {
    BlockPos base = ForgeGame.floor(6800, 0, 15);
    ItemStack book = new ItemStack(Items.f_42517_);
    // magic_missile is added to a new spell container, which is then written into the book stack.
    var spells = ISpellContainer.create(3, true, false).mutableCopy();
    spells.addSpell(SpellRegistry.getSpell("irons_spellbooks:magic_missile"), 2, false);
    ISpellContainer.set(book, spells);
    CombatNpcEntity mage = combat(base.m_7918_(2, 0, 2), book);
    // One tick passes before the subtype is read.
    ForgeGame.ticks(1);
    assertEquals("mage", mage.getNpcSubtype());
    FactionNpcEntity bandit = use(NpcSpawnerItem.createFaction("bandit", FactionNpcRole.SOLDIER), base.m_7918_(12, 0, 2));
    bandit.m_21557_(true);
    ForgeGame.ticks(60);
    assertSame(bandit, mage.m_5448_());
    CompoundTag saved = mage.m_20240_(new CompoundTag());
    // The saved tag must hold a list of compound tags (tag type 10) under IronsSpellCooldowns
    // whose first Spell is magic_missile, a sign that the mage cast it.
    assertEquals("magic_missile", saved.m_128437_("IronsSpellCooldowns", 10).m_128728_(0).m_128461_("Spell"));
  }

  static ItemStack combatWithMount(String mountType) {
    // The spawner stack gets a mountData tag with the mount's type id and logicalMount set to
    // true.
    ItemStack stack = NpcSpawnerItem.createCombat();
    CompoundTag mount = new CompoundTag();
    mount.m_128359_("mountType", mountType);
    mount.m_128379_("logicalMount", true);
    stack.m_41784_().m_128365_("mountData", mount);
    return stack;
  }

  @Test
  void dragonRiderWithoutIceAndFireStaysOnFoot() {
    BlockPos base = ForgeGame.floor(6850, 0, 15);
    // Without Ice and Fire loaded, a dragon mount type gives no mount and no dragon-rider flag; a
    // horse mount type still gives a horse, and the rider must still be on it 20 ticks later.
    CombatNpcEntity rider = use(combatWithMount("iceandfire:fire_dragon"), base.m_7918_(2, 0, 2));
    assertNull(rider.m_20202_());
    assertTrue(!rider.isLogicalDragonRider());
    CombatNpcEntity horseman = use(combatWithMount("minecraft:horse"), base.m_7918_(8, 0, 2));
    Entity horse = assertInstanceOf(AbstractHorse.class, horseman.m_20202_());
    assertTrue(!IceAndFireDragonCompat.isDragon(horse));
    ForgeGame.ticks(20);
    assertSame(horse, horseman.m_20202_());
  }
}
