/*
 * Checks the refusals and limits that the gameplay jobs rely on by driving a running game through
 * helpers from GameplayJobsTest. Each test stands a player at a spot, places blocks, uses items,
 * posts Forge events or runs commands and ticks, then checks the world, the item data or the
 * player's last chat message. Most tests work in their own z band so that blocks and mobs from one
 * do not land inside another's checks. Where a test gives a player the ability flag or a lower
 * permission level, it restores them in a finally block, so a failed assertion cannot carry the
 * change into later tests.
 */
package net.lanriren.ancientwarfare.jobs;

import static net.lanriren.ancientwarfare.jobs.GameplayJobsTest.X;
import static net.lanriren.ancientwarfare.jobs.GameplayJobsTest.click;
import static net.lanriren.ancientwarfare.jobs.GameplayJobsTest.lastMessage;
import static net.lanriren.ancientwarfare.jobs.GameplayJobsTest.level;
import static net.lanriren.ancientwarfare.jobs.GameplayJobsTest.near;
import static net.lanriren.ancientwarfare.jobs.GameplayJobsTest.place;
import static net.lanriren.ancientwarfare.jobs.GameplayJobsTest.standAt;
import static net.lanriren.ancientwarfare.jobs.GameplayJobsTest.stranger;
import static net.lanriren.ancientwarfare.jobs.GameplayJobsTest.useInAir;
import static net.lanriren.ancientwarfare.jobs.GameplayJobsTest.useOn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.Event;
import net.lanriren.ancientwarfare.core.block.BenchStructureDecorBlock;
import net.lanriren.ancientwarfare.core.block.CoinStackBlock;
import net.lanriren.ancientwarfare.core.common.npc.CoinMetal;
import net.lanriren.ancientwarfare.core.common.npc.UpkeepOrderData;
import net.lanriren.ancientwarfare.core.common.npc.WorkOrderData;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.common.structure.AdvancedSpawnerConfig;
import net.lanriren.ancientwarfare.core.entity.GateEntity;
import net.lanriren.ancientwarfare.core.forge.init.AWCoreBlocks;
import net.lanriren.ancientwarfare.core.forge.init.AWCoreItems;
import net.lanriren.ancientwarfare.core.item.BackpackItem;
import net.lanriren.ancientwarfare.core.item.CoinItem;
import net.lanriren.ancientwarfare.core.menu.BackpackMenu;
import net.lanriren.ancientwarfare.core.menu.UpkeepOrderMenu;
import net.lanriren.ancientwarfare.core.tile.AdvancedSpawnerBlockEntity;
import net.lanriren.ancientwarfare.core.tile.ProtectionFlagBlockEntity;
import net.lanriren.ancientwarfare.core.tile.StructureContainerBlockEntity;
import net.lanriren.ancientwarfare.core.menu.EngineeringStationMenu;
import org.junit.jupiter.api.Test;

/** The rules and refusals that the gameplay jobs rest on. Region x = 4000..4900, z >= 400. */
class GameplayRulesTest {
  @Test
  void unclaimedTerritoryDeniesContainersAndHostileSpawnsAndResistsConquestWhileDefended() {
    Player player = standAt(X, 400, 10);
    BlockPos pos = new BlockPos(X + 1, 64, 401);
    place(player, AWCoreBlocks.PROTECTION_FLAG.get(), pos);
    // The urn stands before the territory is set up: inside it, the player could not place it.
    BlockPos urn = new BlockPos(X + 6, 64, 406);
    place(player, AWCoreBlocks.URN.get(), urn);
    ProtectionFlagBlockEntity flag = (ProtectionFlagBlockEntity) level().m_7702_(pos);
    flag.m_142466_(new CompoundTag());
    // The box from (X, 60, 400) to (X + 10, 70, 410) holds the flag, the urn at (X + 6, 64, 406)
    // and the spider's spot at (X + 8, 64, 408), so all three checks below fall inside the
    // territory.
    flag.configureTerritory(new BlockPos(X, 60, 400), new BlockPos(X + 10, 70, 410), true);
    ((StructureContainerBlockEntity) level().m_7702_(urn)).markGeneratedStructure();
    PlayerInteractEvent.RightClickBlock open = new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, urn, null);
    MinecraftForge.EVENT_BUS.post(open);
    assertTrue(open.isCanceled());
    assertEquals("This territory is protected by someone else.", lastMessage(player));
    Mob spider = EntityType.f_20479_.m_20615_(level());
    spider.m_6034_(X + 8, 64, 408);
    // The spawn check is posted while the spider is not yet in the level, so the DENY comes from
    // the territory and not from any existing mob.
    MobSpawnEvent.PositionCheck spawn = new MobSpawnEvent.PositionCheck(spider, level(), MobSpawnType.NATURAL, X + 8, 64, 408);
    MinecraftForge.EVENT_BUS.post(spawn);
    assertEquals(Event.Result.DENY, spawn.getResult());
    // Only now is the spider added, so that it counts as the one defender named in the message
    // after the flag is clicked.
    level().m_7967_(spider);
    click(player, pos);
    ForgeGame.ticks(5);
    assertEquals("1 enemies still defend this territory.", lastMessage(player));
    // The claim is refused while a defender lives, so the flag still has no owner.
    assertTrue(flag.owner().isEmpty());
    // Removes the spider so it does not count as a defender in other territories or tests.
    spider.m_146870_();
  }

  @Test
  void lootPlacerRefusesSurvivalPlayersNonOperatorsAndUnknownTables() {
    Player player = standAt(X, 420, 4);
    ItemStack placer = new ItemStack(AWCoreItems.LOOT_CHEST_PLACER.get());
    // The first attempt uses the player as standAt leaves them, without the ability flag, and must
    // fail.
    assertEquals(InteractionResult.FAIL, useOn(player, placer, new BlockPos(X + 2, 64, 422)));
    Player builder = stranger("Placer");
    // The stranger gets the same ability flag that the first player receives later, so this
    // failure rests on the other difference between the two players.
    builder.m_150110_().f_35937_ = true;
    assertEquals(InteractionResult.FAIL, useOn(builder, placer, new BlockPos(X + 2, 64, 422)));
    // The refused use must leave the target block as air, not merely return FAIL.
    assertTrue(level().m_8055_(new BlockPos(X + 2, 64, 422)).m_60795_());
    player.m_150110_().f_35937_ = true;
    try {
      useInAir(player, placer);
      CompoundTag settings = new CompoundTag();
      settings.m_128379_("hasLoot", true);
      settings.m_128359_("lootTableName", "ancientwarfare:chests/nowhere");
      // The settings go to the menu that the use in air opened, found through the player's open
      // container id, and name a loot table that does not exist.
      AWCorePlatform.saveLootSettings(player.f_36096_.f_38840_, new ResourceLocation("ancientwarfare:urn"), settings);
    } finally {
      player.m_150110_().f_35937_ = false;
    }
    // The stack gains no tag, so the refused settings were not stored on the placer, and the chat
    // message names the rejected field.
    assertFalse(placer.m_41782_());
    assertTrue(lastMessage(player).contains("lootTableName"), lastMessage(player));
  }

  @Test
  void spawnerCountsCreativePlayersOnlyWhenAllowed() {
    Player player = standAt(X, 440, 8);
    BlockPos pos = new BlockPos(X + 4, 64, 444);
    place(player, AWCoreBlocks.ADVANCED_SPAWNER.get(), pos);
    // Only the entity id is relevant here: a chicken is an Animal, which the near() checks count.
    AWCorePlatform.setAdvancedSpawnerConfig(pos, new AdvancedSpawnerConfig("minecraft:chicken", "", "", 1, 1, 0, 16, 4, 0, 8, 0,
        false, false, true, false, false));
    player.m_150110_().f_35937_ = true;
    try {
      // With the option off, the player with the ability flag standing nearby must not let the
      // spawner act, so no animal appears within two ticks.
      ForgeGame.command("awspawner creative false");
      ForgeGame.ticks(2);
      assertTrue(near(Animal.class, pos).isEmpty());
      ForgeGame.command("awspawner creative true");
      ForgeGame.ticks(2);
      // Once the option is on, the same two ticks yield exactly one animal.
      assertEquals(1, near(Animal.class, pos).size());
    } finally {
      player.m_150110_().f_35937_ = false;
    }
  }

  @Test
  void spawnerIgnoresSettingsFromAPlayerWhoIsNoOperator() {
    Player player = standAt(X, 580, 8);
    BlockPos pos = new BlockPos(X + 4, 64, 584);
    place(player, AWCoreBlocks.ADVANCED_SPAWNER.get(), pos);
    player.m_150110_().f_35937_ = true;
    // Permission level 0 with the ability flag on makes the player fail the operator test while
    // passing the creative one.
    player.setPermissionLevel(0);
    try {
      click(player, pos);
      AWCorePlatform.setAdvancedSpawnerConfig(pos, new AdvancedSpawnerConfig("minecraft:pig", "", "", 1, 1, 0, 16, 4, 0, 8, 0,
          false, false, true, false, false));
    } finally {
      player.m_150110_().f_35937_ = false;
      player.setPermissionLevel(4);
      // The finally block also restores level 4 and closes the spawner menu that the click opened.
      player.m_6915_();
    }
    // The pig id was not stored, so the config sent by the non-operator was ignored.
    assertEquals("", ((AdvancedSpawnerBlockEntity) level().m_7702_(pos)).getConfig().entityId());
  }

  @Test
  void gateSpawnerRejectsBadCornersAndGateAnswersOnlyItsOwner() {
    Player player = standAt(X, 460, 14);
    ItemStack spawner = new ItemStack(AWCoreItems.GATE_SPAWNER.get());
    useOn(player, spawner, new BlockPos(X + 1, 64, 461));
    // These two corners differ in both x and z, so they do not share a vertical plane.
    useOn(player, spawner, new BlockPos(X + 3, 64, 463));
    assertEquals("Both gate corners must lie in one vertical plane.", lastMessage(player));
    useOn(player, spawner, new BlockPos(X, 64, 462));
    useOn(player, spawner, new BlockPos(X + 13, 64, 462));
    // Corners 13 blocks apart along x are refused, and the message must mention the number 12.
    assertTrue(lastMessage(player).contains("12"), lastMessage(player));
    useOn(player, spawner, new BlockPos(X + 1, 64, 465));
    // The second corner is raised one block above (X + 2, 65, 465), and both corners share z =
    // 465, which gives a valid small gate.
    useOn(player, spawner, new BlockPos(X + 2, 65, 465).m_7494_());
    GateEntity gate = near(GateEntity.class, new BlockPos(X + 1, 65, 465)).get(0);
    assertEquals(InteractionResult.FAIL, gate.m_6096_(stranger("Intruder"), InteractionHand.MAIN_HAND));
    // The owner uses the gate while sneaking, which removes it and gives the spawner item back to
    // the owner's inventory; sneaking is switched off again straight after.
    player.m_20260_(true);
    gate.m_6096_(player, InteractionHand.MAIN_HAND);
    player.m_20260_(false);
    assertFalse(gate.m_6084_());
    assertTrue(player.m_150109_().f_35974_.stream().anyMatch(s -> s.m_150930_(AWCoreItems.GATE_SPAWNER.get())));
  }

  @Test
  void fourPartDecorationNeedsAllItsCellsFree() {
    Player player = standAt(X, 480, 8);
    BlockPos pos = new BlockPos(X + 4, 64, 484);
    // A block is set directly in the cell above the base, so one of the cage's four cells is
    // taken.
    level().m_7731_(pos.m_7494_(), Blocks.f_50069_.m_49966_(), 3);
    assertEquals(InteractionResult.FAIL, place(player, AWCoreBlocks.IRON_CAGE.get(), pos));
    // Not only the placement fails: none of the cage's cells are in the world afterwards.
    assertEquals(0, GameplayJobsTest.cells(AWCoreBlocks.IRON_CAGE.get(), pos));
  }

  @Test
  void coinPileNeedsEightCoinsToGrowAndVanishesWhenEmptied() {
    Player player = standAt(X, 500, 4);
    BlockPos pos = new BlockPos(X + 2, 64, 502);
    place(player, AWCoreBlocks.COIN_STACK_SILVER.get(), pos);
    // Seven silver coins added to the newly placed silver pile bring it to the EIGHT size.
    player.m_21008_(InteractionHand.MAIN_HAND, CoinItem.create(CoinMetal.SILVER, 7));
    click(player, pos);
    assertEquals(CoinStackBlock.StackSize.EIGHT, level().m_8055_(pos).m_61143_(CoinStackBlock.SIZE));
    // The second click holds eight gold coins, a different metal from the pile, and afterwards the
    // position holds air.
    player.m_21008_(InteractionHand.MAIN_HAND, CoinItem.create(CoinMetal.GOLD, 8));
    click(player, pos);
    assertTrue(level().m_8055_(pos).m_60795_());
  }

  @Test
  void backpackRefusesBackpacksAndLocksItsOwnHotbarSlot() {
    Player player = standAt(X, 520, 4);
    // Selecting hotbar slot 0 first puts the backpack there, so slot 0 is the one the menu must
    // lock.
    player.m_150109_().f_35977_ = 0;
    useInAir(player, BackpackItem.create(0));
    BackpackMenu menu = (BackpackMenu) player.f_36096_;
    assertFalse(menu.m_38853_(0).m_5857_(BackpackItem.create(0)));
    assertEquals(0, menu.getBlockedHotbarSlot());
    // The player inventory slot with index 0 inside the backpack menu refuses to let the player
    // pick its item up, so the open backpack cannot be moved out of the hotbar.
    assertFalse(menu.f_38839_.stream().filter(s -> s.f_40218_ == player.m_150109_() && s.m_150661_() == 0)
        .findFirst().orElseThrow().m_8010_(player));
  }

  @Test
  void workOrderKeepsAtMostEightDistinctSites() {
    Player player = standAt(X, 540, 4);
    ItemStack order = new ItemStack(AWCoreItems.WORK_ORDER.get());
    player.m_21008_(InteractionHand.MAIN_HAND, order);
    // X + i % 9 gives nine distinct sites for i = 0..8, and i = 9 repeats the site at X, so only
    // eight are kept and the last refused add sets the message.
    for (int i = 0; i < 10; i++) AWCorePlatform.addWorkOrderPoint(new BlockPos(X + i % 9, 63, 540), Direction.UP);
    assertEquals(8, WorkOrderData.getEntries(order).size());
    assertEquals("Could not add that work site.", lastMessage(player));
  }

  @Test
  void upkeepAmountStopsAtItsMinimum() {
    Player player = standAt(X, 580, 4);
    BlockPos target = new BlockPos(X + 2, 64, 582);
    place(player, AWCoreBlocks.URN.get(), target);
    ItemStack upkeep = GameplayJobsTest.pointed(player, AWCoreItems.UPKEEP_ORDER.get(), target, Direction.UP);
    useInAir(player, upkeep);
    // Thirty presses of minus go well past the lower limit, so the amount must clamp at the
    // minimum rather than go below it.
    for (int i = 0; i < 30; i++) player.f_36096_.m_6366_(player, UpkeepOrderMenu.BUTTON_AMOUNT_MINUS);
    assertEquals(UpkeepOrderData.MIN_UPKEEP_AMOUNT, UpkeepOrderData.getEntry(upkeep).orElseThrow().upkeepAmount());
  }

  @Test
  void workOrderKeepsItsDimensionWhenItsSitesAreReplacedOrAddedWithoutALevel() {
    level(); // starts the game (and its registries) when this test runs first
    ItemStack order = new ItemStack(AWCoreItems.WORK_ORDER.get());
    // Only this first add is given a level, which stores the dimension that the later calls must
    // keep.
    WorkOrderData.addEntry(order, level(), new BlockPos(X, 64, 600));
    // Replacing the sites and changing work length must not clear that stored dimension.
    WorkOrderData.setEntries(order, List.of(new BlockPos(X + 1, 64, 600)));
    WorkOrderData.incrementWorkLength(order, 0);
    assertEquals(level().m_46472_().m_135782_().toString(), WorkOrderData.getDimension(order));
    WorkOrderData.addEntry(order, new BlockPos(X + 2, 64, 600));
    // An add without a level appends after the replaced list rather than restoring the first site.
    assertEquals(List.of(new BlockPos(X + 1, 64, 600), new BlockPos(X + 2, 64, 600)), WorkOrderData.getEntries(order));
  }

  @Test
  void orderCopyNeedsOneWrittenAndOneBlankOrderOfOneKind() {
    level(); // starts the game (and its registries) when this test runs first
    ItemStack written = new ItemStack(AWCoreItems.WORK_ORDER.get());
    WorkOrderData.addEntry(written, level(), new BlockPos(X, 64, 560));
    // Two written orders, a written order with a different kind, and two blank orders each find no
    // crafting recipe.
    assertNull(copy(written, written.m_41777_()));
    assertNull(copy(written, new ItemStack(AWCoreItems.COMBAT_ORDER.get())));
    assertNull(copy(new ItemStack(AWCoreItems.WORK_ORDER.get()), new ItemStack(AWCoreItems.WORK_ORDER.get())));
  }

  /**
   * Puts a in slot 1 and b in slot 7 of a 3 by 3 grid and asks the level's recipe manager for any
   * crafting match; it returns a on a match and null otherwise, so callers only learn whether a
   * recipe accepts the pair, not what it makes.
   */
  static ItemStack copy(ItemStack a, ItemStack b) {
    TransientCraftingContainer grid = new TransientCraftingContainer(ForgeGame.player().f_36095_, 3, 3);
    grid.m_6836_(1, a);
    grid.m_6836_(7, b);
    return level().m_7465_().m_44015_(RecipeType.f_44107_, grid, level()).isPresent() ? a : null;
  }

  @Test
  void lockedEngineeringGridNamesTheResearchItNeeds() {
    Player player = standAt(X, 560, 6);
    BlockPos pos = new BlockPos(X + 3, 64, 563);
    place(player, AWCoreBlocks.ENGINEERING_STATION.get(), pos);
    click(player, pos);
    EngineeringStationMenu menu = assertInstanceOf(EngineeringStationMenu.class, player.f_36096_);
    // Filling the grid with the iron hammer pattern, before that research is done, locks the grid
    // and must name the research it needs.
    ResearchJobsTest.ironHammerGrid(menu);
    assertEquals("engineering", menu.getLockedResearchName());
    // Closes the station menu so the next test starts with no container open.
    player.m_6915_();
  }

  @Test
  void turnedBenchKeepsItsLegsAwayFromItsNeighbour() {
    Player player = standAt(X, 760, 4);
    // Yaw 0 fixes which way the benches face, so the neighbour placed east of the first bench sits
    // on its RIGHT side.
    player.m_146922_(0F);
    BlockPos pos = new BlockPos(X + 1, 64, 761);
    place(player, AWCoreBlocks.BENCH.get(), pos);
    place(player, AWCoreBlocks.BENCH.get(), pos.m_122029_());
    BlockState bench = level().m_8055_(pos);
    assertEquals(BenchStructureDecorBlock.Legs.RIGHT, bench.m_61143_(BenchStructureDecorBlock.LEGS));
    // A quarter turn clockwise puts the neighbour to the south, which is the LEFT side of a Z bench.
    BlockState turned = bench.m_60717_(Rotation.CLOCKWISE_90);
    assertEquals(Direction.Axis.Z, turned.m_61143_(BenchStructureDecorBlock.AXIS));
    assertEquals(BenchStructureDecorBlock.Legs.LEFT, turned.m_61143_(BenchStructureDecorBlock.LEGS));
    // A half turn moves the neighbour to the west, which the LEGS value must also show as LEFT.
    assertEquals(BenchStructureDecorBlock.Legs.LEFT, bench.m_60717_(Rotation.CLOCKWISE_180).m_61143_(BenchStructureDecorBlock.LEGS));
  }
}
