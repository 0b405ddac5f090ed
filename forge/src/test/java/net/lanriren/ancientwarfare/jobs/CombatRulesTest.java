/*
 * Checks the rules behind faction hostility, NPC targeting, trading, vehicle damage and firing,
 * combat orders, shields and cannon shots in the running game that ForgeGame starts. Each test
 * lays its own floor with ForgeGame.floor at a separate x, spawns what it needs there through use,
 * combat or faction, lets game time pass with ForgeGame.ticks where the behaviour needs it, and
 * asserts on the outcome. PLAYER and LEVEL are shared by every test, so the before and after hooks
 * reset the player around each one.
 */
package net.lanriren.ancientwarfare.jobs;

import static net.lanriren.ancientwarfare.jobs.CombatJobsTest.LEVEL;
import static net.lanriren.ancientwarfare.jobs.CombatJobsTest.PLAYER;
import static net.lanriren.ancientwarfare.jobs.CombatJobsTest.combat;
import static net.lanriren.ancientwarfare.jobs.CombatJobsTest.effects;
import static net.lanriren.ancientwarfare.jobs.CombatJobsTest.playerAt;
import static net.lanriren.ancientwarfare.jobs.CombatJobsTest.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.lanriren.ancientwarfare.core.common.npc.CoinMetal;
import net.minecraft.world.phys.AABB;
import net.lanriren.ancientwarfare.core.common.npc.CombatOrderData;
import net.lanriren.ancientwarfare.core.common.npc.FactionTradeListRegistry;
import net.lanriren.ancientwarfare.core.common.npc.FactionNpcRole;
import net.lanriren.ancientwarfare.core.common.npc.NpcShielding;
import net.lanriren.ancientwarfare.core.entity.BallistaMobileEntity;
import net.lanriren.ancientwarfare.core.entity.CannonShotEntity;
import net.lanriren.ancientwarfare.core.entity.ChestPushcartEntity;
import net.lanriren.ancientwarfare.core.entity.CombatNpcEntity;
import net.lanriren.ancientwarfare.core.entity.FactionNpcEntity;
import net.lanriren.ancientwarfare.core.entity.FactionTraderNpcEntity;
import net.lanriren.ancientwarfare.core.entity.GateEntity;
import net.lanriren.ancientwarfare.core.forge.AWCoreNetwork;
import net.lanriren.ancientwarfare.core.forge.init.AWCoreEntityTypes;
import net.lanriren.ancientwarfare.core.forge.init.AWCoreItems;
import net.lanriren.ancientwarfare.core.item.CoinItem;
import net.lanriren.ancientwarfare.core.item.CannonAmmoType;
import net.lanriren.ancientwarfare.core.item.NpcSpawnerItem;
import net.lanriren.ancientwarfare.core.menu.FactionTradeMenu;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rules that the combat, faction and vehicle jobs rest on, in the region x = 6000..6900 (z >= 100). */
class CombatRulesTest {
  /**
   * Runs before every test, writing the value from m_21233_ back through m_21153_ on the shared
   * PLAYER, so that what an earlier test did to that player does not carry over into the next.
   */
  @BeforeEach
  void healPlayer() {
    PLAYER.m_21153_(PLAYER.m_21233_());
  }

  /**
   * Turns off the two player flags that the standing test and the combat order test switch on
   * mid-test, even when those tests fail, because PLAYER is shared by every test;
   * CombatJobsTest.clear runs after that.
   */
  @AfterEach
  void clearRegion() {
    PLAYER.m_150110_().f_35937_ = false;
    PLAYER.m_20260_(false);
    CombatJobsTest.clear();
  }

  /**
   * Spawns a faction NPC by using the spawner stack from NpcSpawnerItem.createFaction at on,
   * through the shared use helper.
   */
  static FactionNpcEntity faction(String name, FactionNpcRole role, BlockPos on) {
    return use(NpcSpawnerItem.createFaction(name, role), on);
  }

  /**
   * Norska is hostile at -1 and not at 0, so its standing alone decides. Bandit stays hostile even
   * at 50, which the test name puts down to its default, until the player's abilities flag is
   * switched on; clearRegion switches it off again.
   */
  @Test
  void standingDecidesHostilityUnlessDefaultIsNegativeOrPlayerCreative() {
    BlockPos base = ForgeGame.floor(6000, 100, 15);
    FactionNpcEntity norska = faction("norska", FactionNpcRole.SOLDIER, base.m_7918_(2, 0, 2));
    FactionNpcEntity bandit = faction("bandit", FactionNpcRole.SOLDIER, base.m_7918_(12, 0, 2));
    ForgeGame.command("awfaction set norska -1");
    assertTrue(norska.isHostileTowards(PLAYER));
    ForgeGame.command("awfaction set norska 0");
    assertFalse(norska.isHostileTowards(PLAYER));
    ForgeGame.command("awfaction set bandit 50");
    assertTrue(bandit.isHostileTowards(PLAYER));
    PLAYER.m_150110_().f_35937_ = true;
    assertFalse(bandit.isHostileTowards(PLAYER));
  }

  /**
   * The allied bandit pair and the empire-norska check leave empire and the bandits as the only
   * enemies here. Empire may end up targeting either bandit, so only the faction name of its
   * target is checked.
   */
  @Test
  void factionsFightHostileFactionsAndSpareTheirOwn() {
    BlockPos base = ForgeGame.floor(6100, 100, 15);
    FactionNpcEntity bandit = faction("bandit", FactionNpcRole.SOLDIER, base.m_7918_(2, 0, 2));
    FactionNpcEntity friend = faction("bandit", FactionNpcRole.ARCHER, base.m_7918_(4, 0, 2));
    FactionNpcEntity empire = faction("empire", FactionNpcRole.SOLDIER, base.m_7918_(12, 0, 2));
    FactionNpcEntity norska = faction("norska", FactionNpcRole.CIVILIAN_MALE, base.m_7918_(2, 0, 14));
    assertTrue(bandit.m_7307_(friend));
    assertFalse(bandit.isHostileTowards(friend));
    assertFalse(empire.isHostileTowards(norska));
    // target scans pass a random 1-in-4 check, so tick until both have looked (bounded)
    for (int i = 0; i < 200 && (bandit.m_5448_() == null || empire.m_5448_() == null); i++) {
      ForgeGame.ticks(1);
    }
    assertSame(empire, bandit.m_5448_());
    assertEquals("bandit", ((FactionNpcEntity) empire.m_5448_()).getFactionName());
  }

  /**
   * Call order matters: PLAYER replaces a faction target, a faction target set after PLAYER is
   * ignored, and only null takes PLAYER off again.
   */
  @Test
  void lockedPlayerTargetOutranksFactionTarget() {
    BlockPos base = ForgeGame.floor(6200, 100, 15);
    FactionNpcEntity bandit = faction("bandit", FactionNpcRole.SOLDIER, base.m_7918_(2, 0, 2));
    FactionNpcEntity norska = faction("norska", FactionNpcRole.SOLDIER, base.m_7918_(12, 0, 2));
    playerAt(6205.5, 105.5);
    bandit.m_6710_(norska);
    bandit.m_6710_(PLAYER);
    assertSame(PLAYER, bandit.m_5448_());
    bandit.m_6710_(norska);
    assertSame(PLAYER, bandit.m_5448_());
    bandit.m_6710_(null);
    assertNull(bandit.m_5448_());
  }

  /**
   * The trader stands at (6302, 102). With no goods the first press of the trade button fails;
   * then three goods go into slot 5 and the player moves from about 2 to about 12 blocks away (x
   * 6304.5 to 6314.5), and the press fails again, keeping both the three goods and the standing of
   * 10.
   */
  @Test
  void tradeIsRefusedWithoutGoodsOrFromAfar() {
    BlockPos base = ForgeGame.floor(6300, 100, 15);
    ForgeGame.command("awfaction set empire 10");
    FactionTraderNpcEntity trader = use(NpcSpawnerItem.createFaction("empire", FactionNpcRole.TRADER), base.m_7918_(2, 0, 2));
    playerAt(6304.5, 102.5);
    trader.m_6096_(PLAYER, InteractionHand.MAIN_HAND);
    FactionTradeMenu menu = (FactionTradeMenu) PLAYER.f_36096_;
    assertFalse(menu.m_6366_(PLAYER, FactionTradeMenu.tradeButton(0)));
    PLAYER.m_150109_().f_35974_.set(5, new ItemStack(Items.f_42616_, 3));
    playerAt(6314.5, 102.5);
    assertFalse(menu.m_6366_(PLAYER, FactionTradeMenu.tradeButton(0)));
    assertEquals(3, PLAYER.m_150109_().f_35974_.get(5).m_41613_());
    assertEquals("Faction empire standing: 10 (neutral/friendly)", ForgeGame.command("awfaction get empire"));
  }

  /**
   * Every slot holds 64 of the good the trade asks for, except slot 35, which holds 10 renamed
   * copper coins, so the 5-coin payment finds no room. INVENTORY_FULL together with the untouched
   * 64 in slot 0 shows that the good was not taken.
   */
  @Test
  void tradeWhoseCoinsFindNoRoomTakesNoPayment() {
    List<ItemStack> items = PLAYER.m_150109_().f_35974_;
    items.replaceAll(stack -> new ItemStack(Items.f_42594_, 64));
    items.set(35, CoinItem.create(CoinMetal.COPPER, 10).m_41714_(Component.m_237113_("Lucky")));
    List<FactionTradeListRegistry.FactionTradeEntry> trades = List.of(new FactionTradeListRegistry.FactionTradeEntry(
        List.of(new ItemStack(Items.f_42594_, 1)), List.of(CoinItem.create(CoinMetal.COPPER, 5))));
    assertEquals(FactionTradeListRegistry.TradeResult.INVENTORY_FULL, FactionTradeListRegistry.performTradeWithResult(trades, 0, PLAYER));
    assertEquals(64, items.get(0).m_41613_());
  }

  /**
   * The m_269264_ source is what the test name treats as a death without a player. The standing
   * stays at 10; the soldier leaves exactly one dropped item within 2 blocks, and the priest,
   * placed 8 blocks away on both axes so the drops cannot mix, leaves none.
   */
  @Test
  void deathWithoutPlayerDropsLootButKeepsStanding() {
    BlockPos base = ForgeGame.floor(6400, 100, 15);
    ForgeGame.command("awfaction set empire 10");
    FactionNpcEntity soldier = faction("empire", FactionNpcRole.SOLDIER, base.m_7918_(2, 0, 2));
    FactionNpcEntity priest = faction("empire", FactionNpcRole.PRIEST, base.m_7918_(10, 0, 10));
    soldier.m_6469_(LEVEL.m_269111_().m_269264_(), 1000.0F);
    priest.m_6469_(LEVEL.m_269111_().m_269264_(), 1000.0F);
    assertEquals("Faction empire standing: 10 (neutral/friendly)", ForgeGame.command("awfaction get empire"));
    List<ItemEntity> drops = LEVEL.m_45976_(ItemEntity.class, soldier.m_20191_().m_82400_(2.0));
    assertEquals(1, drops.size());
    assertTrue(LEVEL.m_45976_(ItemEntity.class, priest.m_20191_().m_82400_(2.0)).isEmpty());
  }

  /**
   * After 20 damage each, the cart with armor in upgrade slot 0 must lose 0.93 times what the
   * plain cart lost, within 0.01: if the plain cart loses 20, the armored one must lose 18.6. The
   * 9 items in the plain cart's slot 0 must then survive its wreck as one dropped stack.
   */
  @Test
  void vehicleArmorCutsDamageAndWreckDropsCargo() {
    BlockPos base = ForgeGame.floor(6500, 100, 15);
    ChestPushcartEntity plain = use(new ItemStack(AWCoreItems.CHEST_PUSHCART.get()), base.m_7918_(2, 0, 2));
    ChestPushcartEntity armored = use(new ItemStack(AWCoreItems.CHEST_PUSHCART.get()), base.m_7918_(8, 0, 2));
    armored.upgrades().m_6836_(0, new ItemStack(AWCoreItems.ARMOR_IRON.get()));
    float full = plain.getHealth();
    plain.m_6469_(LEVEL.m_269111_().m_269264_(), 20.0F);
    armored.m_6469_(LEVEL.m_269111_().m_269264_(), 20.0F);
    assertEquals((full - plain.getHealth()) * 0.93F, full - armored.getHealth(), 0.01F);
    plain.m_6836_(0, new ItemStack(Items.f_42594_, 9));
    plain.m_6469_(LEVEL.m_269111_().m_269264_(), 10000.0F);
    assertTrue(plain.m_213877_());
    assertTrue(LEVEL.m_45976_(ItemEntity.class, plain.m_20191_().m_82400_(2.0)).stream()
        .anyMatch(item -> item.m_32055_().m_41720_() == Items.f_42594_ && item.m_32055_().m_41613_() == 9));
  }

  /**
   * tryFire fails with no bolt, fires with one in slot 3, and fails on a second bolt straight
   * after, so a cooldown follows each shot. It fires that bolt once 31 ticks pass, and slot 3
   * ending empty shows that each shot uses one bolt.
   */
  @Test
  void ballistaWaitsForCooldownAndAmmo() {
    BlockPos base = ForgeGame.floor(6600, 100, 15);
    BallistaMobileEntity ballista = use(new ItemStack(AWCoreItems.BALLISTA_MOBILE.get()), base.m_7918_(2, 0, 2));
    ballista.m_6096_(PLAYER, InteractionHand.MAIN_HAND);
    assertFalse(ballista.tryFire());
    ballista.m_6836_(3, new ItemStack(AWCoreItems.AMMO_BALLISTA_BOLT.get(), 1));
    assertTrue(ballista.tryFire());
    ballista.m_6836_(3, new ItemStack(AWCoreItems.AMMO_BALLISTA_BOLT.get(), 1));
    assertFalse(ballista.tryFire());
    ForgeGame.ticks(31);
    assertTrue(ballista.tryFire());
    assertTrue(ballista.m_8020_(3).m_41619_());
    PLAYER.m_8127_();
  }

  /**
   * The 33 distinct points at x 6700 to 6732 are one more than the 32 in the test name, and the
   * stored list must stop at MAX_ENTRIES. With the flag that clearRegion resets switched on,
   * sending one more point empties the list.
   */
  @Test
  void combatOrderHoldsThirtyTwoPointsAndSneakClears() {
    ItemStack order = new ItemStack(AWCoreItems.COMBAT_ORDER.get());
    PLAYER.m_21008_(InteractionHand.MAIN_HAND, order);
    for (int i = 0; i < 33; i++) {
      AWCoreNetwork.sendAddWorkOrderPoint(new BlockPos(6700 + i, 63, 100), Direction.UP);
    }
    assertEquals(CombatOrderData.MAX_ENTRIES, CombatOrderData.getEntries(order).size());
    PLAYER.m_20260_(true);
    AWCoreNetwork.sendAddWorkOrderPoint(new BlockPos(6700, 63, 100), Direction.UP);
    assertTrue(CombatOrderData.getEntries(order).isEmpty());
  }

  /**
   * The baton holder and its neighbour stand beside a stranger whose owner is replaced by a random
   * UUID. The stranger's value, set to 10, must still read 10 after 50 ticks, with no effects on
   * it, so neither neighbour acted on it.
   */
  @Test
  void commanderAndMedicHelpOnlyTheirOwnersNpcs() {
    BlockPos base = ForgeGame.floor(6800, 100, 15);
    combat(base.m_7918_(4, 0, 4), new ItemStack(AWCoreItems.IRON_COMMAND_BATON.get()));
    combat(base.m_7918_(3, 0, 4), new ItemStack(Items.f_42410_));
    CombatNpcEntity stranger = combat(base.m_7918_(2, 0, 2), new ItemStack(Items.f_42383_));
    stranger.setOwner(UUID.randomUUID());
    stranger.m_21153_(10.0F);
    ForgeGame.ticks(50);
    assertEquals(List.of(), effects(stranger));
    assertEquals(10.0F, stranger.m_21223_());
  }

  /**
   * With PLAYER attached to the ballista by m_7998_, the engineer's m_20202_ must still be null
   * after 60 ticks.
   */
  @Test
  void siegeEngineerLeavesACrewedWeaponAlone() {
    BlockPos base = ForgeGame.floor(6850, 100, 15);
    BallistaMobileEntity ballista = use(new ItemStack(AWCoreItems.BALLISTA_MOBILE.get()), base.m_7918_(8, 0, 2));
    PLAYER.m_7998_(ballista, true);
    Entity engineer = use(NpcSpawnerItem.createSiegeEngineer(), base.m_7918_(2, 0, 2));
    ForgeGame.ticks(60);
    assertNull(engineer.m_20202_());
    PLAYER.m_8127_();
  }

  /**
   * The archer stands 12 blocks along +z. On each tick after the soldier starts shielding, a
   * 4-point hit from the archer is tried; it counts as blocked only if the call returns false and
   * the soldier's value is unchanged, and the loop gives up after 100 ticks.
   */
  @Test
  void soldierRaisesShieldAgainstArcherAndBlocksFromFront() {
    BlockPos base = ForgeGame.floor(6750, 120, 15);
    CombatNpcEntity soldier = combat(base.m_7918_(2, 0, 2), new ItemStack(Items.f_42383_));
    soldier.m_21008_(InteractionHand.OFF_HAND, new ItemStack(AWCoreItems.IRON_SHIELD.get()));
    FactionNpcEntity archer = faction("bandit", FactionNpcRole.ARCHER, base.m_7918_(2, 0, 14));
    boolean blocked = false;
    for (int i = 0; i < 100 && !blocked; i++) {
      ForgeGame.ticks(1);
      if (soldier.isShielding()) {
        float health = soldier.m_21223_();
        blocked = !soldier.m_6469_(LEVEL.m_269111_().m_269333_(archer), 4.0F) && soldier.m_21223_() == health;
      }
    }
    assertTrue(blocked, "shield raised and held a frontal hit");
  }

  /**
   * With both owners cleared, the arrow starts 6 blocks along +z and 1 up from the soldier and
   * moves 2 per tick along -z, straight at it, and it must be the projectile that
   * findIncomingProjectile returns.
   */
  @Test
  void unownedSoldierSeesTheArrowOfAnotherUnownedNpc() {
    BlockPos base = ForgeGame.floor(6750, 200, 15);
    CombatNpcEntity soldier = combat(base.m_7918_(2, 0, 2), new ItemStack(Items.f_42383_));
    CombatNpcEntity archer = combat(base.m_7918_(2, 0, 12), new ItemStack(Items.f_42411_));
    soldier.setOwner(null);
    archer.setOwner(null);
    Arrow arrow = new Arrow(LEVEL, archer);
    arrow.m_6034_(soldier.m_20185_(), soldier.m_20186_() + 1.0, soldier.m_20189_() + 6.0);
    arrow.m_20256_(new Vec3(0.0, 0.0, -2.0));
    LEVEL.m_7967_(arrow);
    assertSame(arrow, NpcShielding.findIncomingProjectile(soldier));
  }

  /**
   * The arrow sits 3 blocks out along the soldier's m_20252_ direction, in front of the raised
   * shield. The hit fails until m_36767_ sets the byte to 1, after which the same hit goes
   * through.
   */
  @Test
  void piercingArrowGoesThroughARaisedShield() {
    BlockPos base = ForgeGame.floor(6750, 160, 15);
    CombatNpcEntity soldier = combat(base.m_7918_(2, 0, 2), new ItemStack(Items.f_42383_));
    soldier.m_21008_(InteractionHand.OFF_HAND, new ItemStack(AWCoreItems.IRON_SHIELD.get()));
    soldier.setShielding(true);
    Arrow arrow = new Arrow(LEVEL, PLAYER);
    arrow.m_146884_(soldier.m_20182_().m_82549_(soldier.m_20252_(1.0F).m_82490_(3.0)));
    assertFalse(soldier.m_6469_(LEVEL.m_269111_().m_269390_(arrow, PLAYER), 4.0F));
    arrow.m_36767_((byte) 1);
    assertTrue(soldier.m_6469_(LEVEL.m_269111_().m_269390_(arrow, PLAYER), 4.0F));
  }

  /**
   * The two spawner uses set the gate's corners at offsets (2, 0, 14) and (4, 3, 14). The ballista
   * at (3, 0, 2) lies midway between them in x and 12 blocks short of them in z; one bolt fired
   * through AWCoreNetwork must lower the gate's health within 10 ticks.
   */
  @Test
  void ballistaBoltDamagesAGate() {
    BlockPos base = ForgeGame.floor(6880, 200, 15);
    ItemStack spawner = new ItemStack(AWCoreItems.GATE_SPAWNER.get());
    use(spawner, base.m_7918_(2, 0, 14));
    use(spawner, base.m_7918_(4, 3, 14));
    GateEntity gate = LEVEL.m_45976_(GateEntity.class, new net.minecraft.world.phys.AABB(base).m_82400_(20.0)).get(0);
    float health = gate.health();
    PLAYER.m_146922_(0.0F); // the cart faces the placer's yaw: towards the gate (+z)
    BallistaMobileEntity ballista = use(new ItemStack(AWCoreItems.BALLISTA_MOBILE.get()), base.m_7918_(3, 0, 2));
    ballista.m_6836_(0, new ItemStack(AWCoreItems.AMMO_BALLISTA_BOLT.get(), 1));
    ballista.m_6096_(PLAYER, InteractionHand.MAIN_HAND);
    AWCoreNetwork.sendFireBallista();
    ForgeGame.ticks(10);
    PLAYER.m_8127_();
    assertTrue(gate.health() < health, "gate hit: " + gate.health() + " of " + health);
  }

  /**
   * The base value read before shielding must come back unchanged after a save taken one tick into
   * shielding and a load into a fresh entity, so the save keeps the full speed that the test name
   * refers to.
   */
  @Test
  void shieldedSoldierIsSavedWithItsFullSpeed() {
    BlockPos base = ForgeGame.floor(6750, 240, 15);
    CombatNpcEntity soldier = combat(base.m_7918_(2, 0, 2), new ItemStack(Items.f_42383_));
    soldier.m_21008_(InteractionHand.OFF_HAND, new ItemStack(AWCoreItems.IRON_SHIELD.get()));
    double speed = soldier.m_21051_(Attributes.f_22279_).m_22115_();
    soldier.setShielding(true);
    ForgeGame.ticks(1);
    CombatNpcEntity loaded = (CombatNpcEntity) soldier.m_6095_().m_20615_(LEVEL);
    loaded.m_20258_(soldier.m_20240_(new CompoundTag()));
    assertEquals(speed, loaded.m_21051_(Attributes.f_22279_).m_22115_());
  }

  /**
   * A shot created from its type alone has no shooter. It starts at y 66 and moves 1 down per
   * tick, about three ticks above the stone at y 63; the loop allows at most 10 ticks, and after
   * that a pellet must exist near base.
   */
  @Test
  void canisterShotWithoutAShooterBurstsIntoPellets() {
    BlockPos base = ForgeGame.floor(6750, 280, 15);
    CannonShotEntity shot = AWCoreEntityTypes.CANNON_SHOT.get().m_20615_(LEVEL);
    shot.setAmmoType(CannonAmmoType.CANISTER_5);
    shot.m_6034_(base.m_123341_() + 5.5, 66.0, base.m_123343_() + 5.5);
    shot.m_20256_(new Vec3(0.0, -1.0, 0.0));
    LEVEL.m_7967_(shot);
    for (int i = 0; i < 10 && !shot.m_213877_(); i++) ForgeGame.ticks(1);
    assertTrue(shot.m_213877_(), "shot hit the floor");
    assertFalse(LEVEL.m_6443_(CannonShotEntity.class, new AABB(base).m_82400_(20.0), CannonShotEntity::isPellet).isEmpty());
  }
}
