/*
 * Game-level tests of the worksite blocks, each in a lane of its own. A test clears the lane with
 * lane(n), puts the block down as the shared player would with place, opens its menu with use and
 * presses buttons with press. It then feeds the block torque with power, or ticks the game, and
 * checks blocks, entities and slots. LEVEL, PLAYER and these helpers are also imported by
 * WorksiteRulesTest, and the two classes use different lane numbers (0-10 and 20 here, 11-19 and
 * 21 there), so their areas never meet.
 */
package net.lanriren.ancientwarfare.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.RegistryObject;
import net.lanriren.ancientwarfare.core.client.WorksiteSideConfigScreen;
import net.lanriren.ancientwarfare.core.common.inventory.ItemHandlerAccess;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.common.worksite.WorksiteInventoryAccess;
import net.lanriren.ancientwarfare.core.common.worksite.WorksiteRelativeSide;
import net.lanriren.ancientwarfare.core.forge.init.AWCoreBlocks;
import net.lanriren.ancientwarfare.core.forge.init.AWCoreItems;
import net.lanriren.ancientwarfare.core.menu.AnimalFarmMenu;
import net.lanriren.ancientwarfare.core.menu.CropFarmBoundsMenu;
import net.lanriren.ancientwarfare.core.menu.CropFarmMenu;
import net.lanriren.ancientwarfare.core.menu.FishFarmControlMenu;
import net.lanriren.ancientwarfare.core.menu.FishFarmMenu;
import net.lanriren.ancientwarfare.core.menu.QuarryControlMenu;
import net.lanriren.ancientwarfare.core.menu.QuarryMenu;
import net.lanriren.ancientwarfare.core.menu.TreeFarmMenu;
import net.lanriren.ancientwarfare.core.menu.WorksiteSideConfigMenu;
import net.lanriren.ancientwarfare.core.tile.AnimalFarmBlockEntity;
import net.lanriren.ancientwarfare.core.tile.BasicWorksiteBlockEntity;
import net.lanriren.ancientwarfare.core.tile.CropFarmBlockEntity;
import net.lanriren.ancientwarfare.core.tile.FishFarmBlockEntity;
import net.lanriren.ancientwarfare.core.tile.FruitFarmBlockEntity;
import net.lanriren.ancientwarfare.core.tile.QuarryBlockEntity;
import net.lanriren.ancientwarfare.core.tile.TreeFarmBlockEntity;

import org.junit.jupiter.api.Test;

/** The farms, the quarry, their bounds, sides and upgrades, and the chunk loader, at x 2000-2900. */
class WorksiteJobsTest {
  /**
   * Read once when the class initialises and reused by every test in both worksite classes, so the
   * player's open menu, position and held item carry over from one test to the next.
   */
  static final ServerLevel LEVEL = ForgeGame.level();
  static final ServerPlayer PLAYER = ForgeGame.player();

  /** A lane of its own for each test (19 a row, rows 40 apart) on a stone floor: the block at y 64, its area to the south. */
  static BlockPos lane(int n) {
    // Worked example: n = 20 gives x = 2000 + 48 * 1 = 2048 and z = 40 * 1 = 40, while n = 0 gives
    // (2000, 64, 0). The 48-block spacing leaves a gap beyond the 17-block-wide strip each lane
    // rewrites.
    BlockPos site = new BlockPos(2000 + 48 * (n % 19), 64, 40 * (n / 19));
    // z starts at -3 so the spot two blocks north, where place stands the player, is rewritten
    // too. Each column gets the floor block one below y 64 and a second block in the four layers
    // from y 64 up, so whatever an earlier run left there is replaced.
    for (int x = -8; x <= 8; x++) {
      for (int z = -3; z <= 10; z++) {
        LEVEL.m_7731_(site.m_7918_(x, -1, z), Blocks.f_50069_.m_49966_(), 3);
        for (int y = 0; y < 4; y++) LEVEL.m_7731_(site.m_7918_(x, y, z), Blocks.f_50016_.m_49966_(), 3);
      }
    }
    return site;
  }

  /** The player stands north of pos, looking south, and uses the item on the floor there. */
  static <T> T place(RegistryObject<Block> block, BlockPos pos) {
    return place(block, pos, Direction.SOUTH);
  }

  static <T> T place(RegistryObject<Block> block, BlockPos pos, Direction looking) {
    // Stands the player two blocks back from pos against the looking direction and sets its yaw
    // from that direction. For SOUTH this puts it at pos.z - 1.5, on the block centre's x.
    // sidesFollowTheWayTheSiteFaces relies on the placed site taking its facing from here.
    PLAYER.m_7678_(pos.m_123341_() + 0.5 - 2 * looking.m_122429_(), 64, pos.m_123343_() + 0.5 - 2 * looking.m_122431_(), looking.m_122416_() * 90.0F, 0.0F);
    Item item = block.get().m_5456_();
    PLAYER.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item));
    BlockPos below = pos.m_7495_();
    // The hit is on the top face of the block under pos, so the block goes in at pos itself. The
    // assertion after it fails the test if the placement was refused.
    item.m_6225_(new UseOnContext(PLAYER, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(below), Direction.UP, below, false)));
    assertTrue(LEVEL.m_8055_(pos).m_60713_(block.get()));
    @SuppressWarnings("unchecked")
    T site = (T) LEVEL.m_7702_(pos);
    return site;
  }

  /** Right-click on the block: the menu the player then has open. */
  static AbstractContainerMenu use(BlockPos pos) {
    // Calls the block's own use handler directly, with a hit on its north face, then returns
    // whatever menu the player has open. If the block opened nothing, that is still the menu from
    // before.
    BlockState state = LEVEL.m_8055_(pos);
    state.m_60734_().m_6227_(state, LEVEL, pos, PLAYER, InteractionHand.MAIN_HAND,
        new BlockHitResult(Vec3.m_82512_(pos), Direction.NORTH, pos, false));
    return PLAYER.f_36096_;
  }

  /**
   * Sends a button id to the open menu and fails the test if it is refused. It returns the menu
   * open afterwards, which is a different one when the button switches screens, as with
   * BOUNDS_BUTTON and SIDES_BUTTON below.
   */
  static AbstractContainerMenu press(int button) {
    assertTrue(PLAYER.f_36096_.m_6366_(PLAYER, button));
    return PLAYER.f_36096_;
  }

  /** A torque shaft on the north face feeding the site. */
  static void power(BasicWorksiteBlockEntity site) {
    // The tests read results right after this call, so the site does its work inside it. The
    // assertion also requires the torque to be taken, which sites with no work refuse (see
    // energyIsRefusedWithoutWorkFromANullSideOrFromTheWrongWorker).
    assertTrue(site.addTorque(Direction.NORTH, 1000) > 0);
  }

  /**
   * Adds up the stack sizes of every slot whose stack matches item, across the whole container, so
   * input and upgrade slots are counted too.
   */
  static int count(Container container, Item item) {
    int total = 0;
    for (int i = 0; i < container.m_6643_(); i++) {
      if (container.m_8020_(i).m_150930_(item)) total += container.m_8020_(i).m_41613_();
    }
    return total;
  }

  @Test
  void cropFarmHarvestsReplantsAndPlants() {
    BlockPos site = lane(0);
    CropFarmBlockEntity farm = place(AWCoreBlocks.CROP_FARM, site);
    // A ripe spot two blocks into the area and a bare spot at three, both given the same ground
    // block.
    BlockPos ripe = site.m_7918_(0, 0, 2);
    LEVEL.m_7731_(ripe.m_7495_(), Blocks.f_50093_.m_49966_(), 3);
    // The crop is set to 7 on this property and expected back at 0 once harvested and replanted.
    LEVEL.m_7731_(ripe, Blocks.f_50092_.m_49966_().m_61124_(CropBlock.f_52244_, 7), 3);
    BlockPos bare = site.m_7918_(0, 0, 3);
    LEVEL.m_7731_(bare.m_7495_(), Blocks.f_50093_.m_49966_(), 3);
    AbstractContainerMenu menu = use(site);
    assertInstanceOf(CropFarmMenu.class, menu);
    // Menu slot 27 and the farm's slot 27 are the same slot, since the check at the end reads the
    // farm directly. Two items go in and one should remain, so only one is taken from the slot for
    // the two spots checked below.
    menu.m_38853_(27).m_5852_(new ItemStack(Items.f_42404_, 2));
    // One power call should harvest the ripe spot, put a crop back there, and put a crop on the
    // bare spot.
    power(farm);
    assertEquals(1, count(farm, Items.f_42405_));
    assertEquals(0, LEVEL.m_8055_(ripe).m_61143_(CropBlock.f_52244_));
    assertTrue(LEVEL.m_8055_(bare).m_60713_(Blocks.f_50092_));
    assertEquals(1, farm.m_8020_(27).m_41613_());
  }

  @Test
  void cropFarmWorksFromStoredEnergyOnTicksAndTillsWhenAsked() {
    BlockPos site = lane(1);
    CropFarmBlockEntity farm = place(AWCoreBlocks.CROP_FARM, site);
    // a worker visit while nothing grows stores the energy
    farm.addEnergyFromWorker(ForgeGame.worker(site.m_7918_(-2, 0, 0), new ItemStack(Items.f_42387_)));
    assertTrue(farm.getStoredEnergy() > 0);
    // The crop is placed only after the worker visit, so the farm had nothing to do then and kept
    // the energy. The 12 ticks below spend it with no torque offered.
    BlockPos ripe = site.m_7918_(1, 0, 3);
    LEVEL.m_7731_(ripe, Blocks.f_50092_.m_49966_().m_61124_(CropBlock.f_52244_, 7), 3);
    ForgeGame.ticks(12);
    assertEquals(1, count(farm, Items.f_42405_));
    BlockPos dirt = site.m_7918_(-1, -1, 1);
    LEVEL.m_7731_(dirt, Blocks.f_50493_.m_49966_(), 3);
    // Opens the control menu and presses its button 0. The dirt put into the floor at (-1, 1)
    // should then turn into the farm's ground block within 12 ticks.
    use(site);
    press(CropFarmMenu.CONTROL_BUTTON);
    press(0);
    ForgeGame.ticks(12);
    assertTrue(LEVEL.m_8055_(dirt).m_60713_(Blocks.f_50093_));
  }

  @Test
  void treeFarmCutsTheTreeAndPlantsASapling() {
    BlockPos site = lane(2);
    TreeFarmBlockEntity farm = place(AWCoreBlocks.TREE_FARM, site);
    BlockPos trunk = site.m_7918_(0, 0, 3);
    LEVEL.m_7731_(trunk.m_7495_(), Blocks.f_50493_.m_49966_(), 3);
    // A three-block column from the trunk upward with a different block on top. After power all
    // three column blocks should be in the farm, the spot three up should be empty, and a new
    // block should stand at the trunk's base.
    for (int y = 0; y < 3; y++) LEVEL.m_7731_(trunk.m_6630_(y), Blocks.f_49999_.m_49966_(), 3);
    LEVEL.m_7731_(trunk.m_6630_(3), Blocks.f_50050_.m_49966_(), 3);
    // Four go into slot 27 and three should remain, so one is used for the replant.
    assertInstanceOf(TreeFarmMenu.class, use(site)).m_38853_(27).m_5852_(new ItemStack(Items.f_42799_, 4));
    power(farm);
    assertEquals(3, count(farm, Blocks.f_49999_.m_5456_()));
    assertTrue(LEVEL.m_8055_(trunk.m_6630_(3)).m_60795_());
    assertTrue(LEVEL.m_8055_(trunk).m_60713_(Blocks.f_50746_));
    assertEquals(3, farm.m_8020_(27).m_41613_());
  }

  @Test
  void fruitFarmPicksBerriesAndKeepsTheBush() {
    BlockPos site = lane(3);
    FruitFarmBlockEntity farm = place(AWCoreBlocks.FRUIT_FARM, site);
    BlockPos bush = site.m_7918_(1, 0, 2);
    // The bush is set to 3 on its property and should come back at 1 with at least two of the item
    // picked, so the block stays while its fruit is taken.
    LEVEL.m_7731_(bush, Blocks.f_50685_.m_49966_().m_61124_(SweetBerryBushBlock.f_57244_, 3), 3);
    power(farm);
    assertTrue(count(farm, Items.f_42780_) >= 2);
    assertEquals(1, LEVEL.m_8055_(bush).m_61143_(SweetBerryBushBlock.f_57244_));
  }

  static List<Animal> pigs(BlockPos site) {
    // Queried again on every call, so it sees the level after the farm has acted. The box is the
    // site block grown by 8 in every direction.
    return LEVEL.m_6443_(Animal.class, new AABB(site).m_82400_(8), a -> a.m_6084_() && a.m_6095_() == EntityType.f_20510_);
  }

  @Test
  void animalFarmCullsAboveTheLimitAndBreedsBelowIt() {
    BlockPos site = lane(4);
    AnimalFarmBlockEntity farm = place(AWCoreBlocks.ANIMAL_FARM, site);
    for (int i = 0; i < 3; i++) {
      Animal pig = EntityType.f_20510_.m_20615_(LEVEL);
      pig.m_6034_(site.m_123341_() + 0.5, 64, site.m_123343_() + 3.5);
      LEVEL.m_7967_(pig);
    }
    use(site);
    press(AnimalFarmMenu.CONTROL_BUTTON);
    // After these two presses the pig limit reads 2 (checked below). The third press later lets
    // the count grow to 3.
    press(7);
    press(7);
    assertEquals(2, farm.getAnimalLimit(new ResourceLocation("pig")));
    power(farm);
    // Three pigs were spawned and the limit is 2, so the farm should remove one.
    assertEquals(2, pigs(site).size());
    press(7);
    // Both items put into slot 27 should be used up, and the count should rise by exactly one, to
    // 3.
    use(site).m_38853_(27).m_5852_(new ItemStack(Items.f_42405_, 2));
    power(farm);
    assertEquals(3, pigs(site).size());
    assertEquals(0, count(farm, Items.f_42405_));
  }

  @Test
  void animalFarmShearsSheepAndMilksCowsWithItsTools() {
    BlockPos site = lane(20);
    AnimalFarmBlockEntity farm = place(AWCoreBlocks.ANIMAL_FARM, site);
    for (EntityType<? extends Animal> type : List.of(EntityType.SHEEP, EntityType.COW)) {
      Animal animal = type.m_20615_(LEVEL);
      animal.m_6034_(site.m_123341_() + 0.5, 64, site.m_123343_() + 3.5);
      LEVEL.m_7967_(animal);
    }
    AbstractContainerMenu menu = use(site);
    // The tools go into the first two tool slots. After power and one tick the farm should hold at
    // least one of the first product and exactly one of the second.
    menu.m_38853_(AnimalFarmBlockEntity.TOOL_SLOT_START).m_5852_(new ItemStack(Items.f_42574_));
    menu.m_38853_(AnimalFarmBlockEntity.TOOL_SLOT_START + 1).m_5852_(new ItemStack(Items.f_42446_));
    power(farm);
    ForgeGame.ticks(1);
    assertTrue(count(farm, Items.f_41870_) >= 1);
    assertEquals(1, count(farm, Items.f_42455_));
  }

  @Test
  void fishFarmCatchesFishThenInkWhenToggled() {
    BlockPos site = lane(5);
    FishFarmBlockEntity farm = place(AWCoreBlocks.FISH_FARM, site);
    // The single block the farm works from, set into the floor of its area two blocks south.
    LEVEL.m_7731_(site.m_7918_(0, -1, 2), Blocks.f_49990_.m_49966_(), 3);
    use(site);
    press(FishFarmMenu.CONTROL_BUTTON);
    // With ink toggled once, the first power should fill slot 0 but give none of the counted item.
    // Toggling fish and then ink again makes the next power give exactly one.
    press(FishFarmControlMenu.TOGGLE_INK);
    power(farm);
    assertFalse(farm.m_8020_(0).m_41619_());
    assertEquals(0, count(farm, Items.f_42532_));
    press(FishFarmControlMenu.TOGGLE_FISH);
    press(FishFarmControlMenu.TOGGLE_INK);
    power(farm);
    assertEquals(1, count(farm, Items.f_42532_));
  }

  @Test
  void quarryMinesOnlyOresWhenAsked() {
    BlockPos site = lane(6);
    QuarryBlockEntity quarry = place(AWCoreBlocks.QUARRY, site);
    // The target sits four below the site's level and three into the area. With only-ores on, the
    // quarry should take it while the floor block straight above it at y -1 stays in place.
    BlockPos ore = site.m_7918_(1, -4, 3);
    LEVEL.m_7731_(ore, Blocks.f_49996_.m_49966_(), 3);
    use(site);
    press(QuarryMenu.CONTROL_BUTTON);
    press(QuarryControlMenu.TOGGLE_ONLY_ORES);
    power(quarry);
    assertEquals(1, count(quarry, Items.f_41834_));
    assertTrue(LEVEL.m_8055_(ore).m_60795_());
    assertTrue(LEVEL.m_8055_(site.m_7918_(1, -1, 3)).m_60713_(Blocks.f_50069_));
  }

  @Test
  void boundsMoveByTheBoundsMenuWithinTheMaximumWidth() {
    BlockPos site = lane(7);
    CropFarmBlockEntity farm = place(AWCoreBlocks.CROP_FARM, site);
    use(site);
    assertInstanceOf(CropFarmBoundsMenu.class, press(CropFarmMenu.BOUNDS_BUTTON));
    // EAST should shift the area so x runs from site - 1 to site + 3, five blocks wide.
    press(CropFarmBoundsMenu.EAST);
    assertEquals(site.m_123341_() - 1, farm.getBoundsMin().m_123341_());
    assertEquals(site.m_123341_() + 3, farm.getBoundsMax().m_123341_());
    // Called directly instead of through press, which would fail the test on a refused button.
    // Five is as wide as this farm goes without an upgrade (compare the width of 6 in
    // upgradesWidenBoundsAndLoadChunks).
    assertFalse(PLAYER.f_36096_.m_6366_(PLAYER, CropFarmBoundsMenu.X_SIZE_PLUS));
  }

  @Test
  void sideConfigChangesWhatAHopperSees() {
    BlockPos site = lane(8);
    CropFarmBlockEntity farm = place(AWCoreBlocks.CROP_FARM, site);
    // Five items in slot 0. Before the side is changed, a handler on the top face can take 2 of
    // them.
    farm.m_6836_(0, new ItemStack(Items.f_42405_, 5));
    ItemHandlerAccess top = AWCorePlatform.findItemHandler(farm, Direction.UP);
    assertEquals(2, top.extractItem(0, 2, false).m_41613_());
    use(site);
    WorksiteSideConfigMenu sides = assertInstanceOf(WorksiteSideConfigMenu.class, press(CropFarmMenu.SIDES_BUTTON));
    // The side screen: one row per side, 168 x 100, its access button at x 84, rows 14 apart.
    Screen screen = assertInstanceOf(WorksiteSideConfigScreen.class, MenuScreens.open(sides, PLAYER.m_150109_(), Component.m_237113_("Sides")));
    // The click goes 90 in from the centred 168 x 100 panel's left edge, 6 past the button's x of
    // 84. The y offset is 8 + 14 * ordinal + 4, so the second row (ordinal 1) would be at 26.
    screen.m_6375_((screen.f_96543_ - 168) / 2 + 90, (screen.f_96544_ - 100) / 2 + 8 + 14 * WorksiteRelativeSide.TOP.ordinal() + 4, 0);
    Minecraft.m_91087_().m_91152_(null);
    assertEquals(WorksiteInventoryAccess.INPUT, farm.getSideAccess(WorksiteRelativeSide.TOP));
    // Fetched again rather than reusing the earlier handler. With the top side now INPUT, slot 0
    // gives nothing and slot 27 takes all 3.
    top = AWCorePlatform.findItemHandler(farm, Direction.UP);
    assertTrue(top.extractItem(0, 2, false).m_41619_());
    assertTrue(top.insertItem(27, new ItemStack(Items.f_42404_, 3), false).m_41619_());
    assertEquals(3, farm.m_8020_(27).m_41613_());
  }

  @Test
  void upgradesWidenBoundsAndLoadChunks() {
    BlockPos site = lane(9);
    CropFarmBlockEntity farm = place(AWCoreBlocks.CROP_FARM, site);
    AbstractContainerMenu menu = use(site);
    ItemStack medium = new ItemStack(AWCoreItems.WORKSITE_UPGRADE_SIZE_MEDIUM.get());
    // Slot 30 accepts the medium size upgrade. With it in, slot 31 refuses both the large size
    // upgrade and the quarry's medium upgrade.
    assertTrue(menu.m_38853_(30).m_5857_(medium));
    menu.m_38853_(30).m_5852_(medium);
    assertFalse(menu.m_38853_(31).m_5857_(new ItemStack(AWCoreItems.WORKSITE_UPGRADE_SIZE_LARGE.get())));
    assertFalse(menu.m_38853_(31).m_5857_(new ItemStack(AWCoreItems.WORKSITE_UPGRADE_QUARRY_MEDIUM.get())));
    press(CropFarmMenu.BOUNDS_BUTTON);
    press(CropFarmBoundsMenu.X_SIZE_PLUS);
    // With the medium upgrade, one X_SIZE_PLUS takes the width to 6, one past the 5 that
    // boundsMoveByTheBoundsMenuWithinTheMaximumWidth cannot go beyond.
    assertEquals(6, farm.getBoundsMax().m_123341_() - farm.getBoundsMin().m_123341_() + 1);
    // The chunk packed into a long, the form checked against the level's set below.
    long chunk = new ChunkPos(site).m_45588_();
    assertFalse(LEVEL.m_8902_().contains(chunk));
    // Putting the chunk-loader upgrade into slot 31 forces the chunk at once. The call on the site
    // position two lines down should release it again.
    use(site).m_38853_(31).m_5852_(new ItemStack(AWCoreItems.WORKSITE_UPGRADE_BASIC_CHUNK_LOADER.get()));
    assertTrue(LEVEL.m_8902_().contains(chunk));
    LEVEL.m_46961_(site, false);
    assertFalse(LEVEL.m_8902_().contains(chunk));
  }

  @Test
  void chunkLoaderKeepsTheChunksAroundItUntilBroken() {
    BlockPos site = lane(10);
    place(AWCoreBlocks.CHUNK_LOADER_SIMPLE, site);
    // One tick passes before the check. The diagonal neighbour at (x + 1, z - 1) being held shows
    // the loader covers chunks around its own as well as its own.
    ForgeGame.ticks(1);
    ChunkPos center = new ChunkPos(site);
    assertTrue(LEVEL.m_8902_().contains(ChunkPos.m_45589_(center.f_45578_ + 1, center.f_45579_ - 1)));
    assertTrue(LEVEL.m_8902_().contains(center.m_45588_()));
    LEVEL.m_46961_(site, false);
    assertFalse(LEVEL.m_8902_().contains(center.m_45588_()));
  }
}
