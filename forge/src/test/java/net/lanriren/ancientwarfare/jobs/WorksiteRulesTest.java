/*
 * More worksite tests built on the WorksiteJobsTest helpers and its shared level, in lanes 11 to
 * 19 and 21. They cover when a site takes or refuses energy, stalling when full, sides that follow
 * the facing, and animal-limit pages. They also cover restoring from a saved tag, drops when
 * broken, the tool-quality upgrade, quarry upgrade slots, and what the crop farm does with the
 * item in slot 35.
 */
package net.lanriren.ancientwarfare.jobs;

import static net.lanriren.ancientwarfare.jobs.WorksiteJobsTest.LEVEL;
import static net.lanriren.ancientwarfare.jobs.WorksiteJobsTest.count;
import static net.lanriren.ancientwarfare.jobs.WorksiteJobsTest.lane;
import static net.lanriren.ancientwarfare.jobs.WorksiteJobsTest.place;
import static net.lanriren.ancientwarfare.jobs.WorksiteJobsTest.power;
import static net.lanriren.ancientwarfare.jobs.WorksiteJobsTest.press;
import static net.lanriren.ancientwarfare.jobs.WorksiteJobsTest.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.phys.AABB;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.common.worksite.WorksiteInventoryAccess;
import net.lanriren.ancientwarfare.core.common.worksite.WorksiteRelativeSide;
import net.lanriren.ancientwarfare.core.forge.init.AWCoreBlocks;
import net.lanriren.ancientwarfare.core.forge.init.AWCoreItems;
import net.lanriren.ancientwarfare.core.menu.AnimalFarmControlMenu;
import net.lanriren.ancientwarfare.core.menu.AnimalFarmMenu;
import net.lanriren.ancientwarfare.core.menu.CropFarmMenu;
import net.lanriren.ancientwarfare.core.tile.AnimalFarmBlockEntity;
import net.lanriren.ancientwarfare.core.tile.CropFarmBlockEntity;
import net.lanriren.ancientwarfare.core.tile.FishFarmBlockEntity;
import net.lanriren.ancientwarfare.core.tile.QuarryBlockEntity;

import org.junit.jupiter.api.Test;

/** The rules the worksite jobs rest on: when energy is taken, stalls, sides, pages, saving and breaking. */
class WorksiteRulesTest {
  @Test
  void energyIsRefusedWithoutWorkFromANullSideOrFromTheWrongWorker() {
    BlockPos site = lane(11);
    CropFarmBlockEntity farm = place(AWCoreBlocks.CROP_FARM, site);
    // A farm with nothing to do takes no torque, and the same holds for the fish farm placed eight
    // blocks south, still inside the cleared lane, with nothing set up for it.
    assertEquals(0.0, farm.addTorque(Direction.NORTH, 1000));
    FishFarmBlockEntity dry = place(AWCoreBlocks.FISH_FARM, site.m_7918_(0, 0, 8));
    assertEquals(0.0, dry.addTorque(Direction.NORTH, 1000));
    LEVEL.m_7731_(site.m_7918_(0, 0, 2), Blocks.f_50092_.m_49966_().m_61124_(CropBlock.f_52244_, 7), 3);
    // Even with a ripe crop present, torque from a null side is refused.
    assertEquals(0.0, farm.addTorque(null, 1000));
    // A worker holding the first item adds no energy. One holding the second, standing a block
    // further west, makes the farm harvest, so the crop's item appears.
    farm.addEnergyFromWorker(ForgeGame.worker(site.m_7918_(-2, 0, 0), new ItemStack(Items.f_42385_)));
    assertEquals(0, farm.getStoredEnergy());
    farm.addEnergyFromWorker(ForgeGame.worker(site.m_7918_(-3, 0, 0), new ItemStack(Items.f_42387_)));
    assertEquals(1, count(farm, Items.f_42405_));
  }

  @Test
  void fullQuarryStallsWithoutBreakingTheBlock() {
    BlockPos site = lane(12);
    QuarryBlockEntity quarry = place(AWCoreBlocks.QUARRY, site);
    // Fills slots 0 to 44 with stacks of 64. The powered quarry should then leave the floor block
    // at (-2, -1, 1) and keep all 1000 energy: it took the torque but spent none.
    for (int slot = 0; slot < 45; slot++) quarry.m_6836_(slot, new ItemStack(Items.f_42405_, 64));
    power(quarry);
    assertTrue(LEVEL.m_8055_(site.m_7918_(-2, -1, 1)).m_60713_(Blocks.f_50069_));
    assertEquals(1000, quarry.getStoredEnergy());
    // Emptying slot 0 makes room. Within 11 ticks the stored energy is spent, the block at (-2,
    // -1, 1) is gone and 8 of the floor block's item are held.
    quarry.m_8016_(0);
    ForgeGame.ticks(11);
    assertTrue(LEVEL.m_8055_(site.m_7918_(-2, -1, 1)).m_60795_());
    assertEquals(8, count(quarry, Blocks.f_50069_.m_5456_()));
  }

  @Test
  void sidesFollowTheWayTheSiteFaces() {
    BlockPos site = lane(13);
    // Placed with the player looking east, so the area starts at x + 1. The west face then takes
    // all three into slot 27, while the north face hands back a stack as large as the one offered.
    CropFarmBlockEntity farm = place(AWCoreBlocks.CROP_FARM, site, Direction.EAST);
    assertEquals(site.m_123341_() + 1, farm.getBoundsMin().m_123341_());
    ItemStack seeds = new ItemStack(Items.f_42404_, 3);
    assertTrue(AWCorePlatform.findItemHandler(farm, Direction.WEST).insertItem(27, seeds, false).m_41619_());
    assertEquals(seeds.m_41613_(), AWCorePlatform.findItemHandler(farm, Direction.NORTH).insertItem(27, seeds, false).m_41613_());
    assertEquals(3, farm.m_8020_(27).m_41613_());
  }

  @Test
  void animalLimitPagesReachTheLaterAnimalsAndNeverGoBelowZero() {
    BlockPos site = lane(14);
    AnimalFarmBlockEntity farm = place(AWCoreBlocks.ANIMAL_FARM, site);
    use(site);
    press(AnimalFarmMenu.CONTROL_BUTTON);
    // On the second page, button 1 then button 0 twice leaves panda at 0 rather than -1, and
    // button 3 gives fox a limit of 1.
    press(AnimalFarmControlMenu.NEXT_PAGE);
    press(1);
    press(0);
    press(0);
    press(3);
    assertEquals(0, farm.getAnimalLimit(new ResourceLocation("panda")));
    assertEquals(1, farm.getAnimalLimit(new ResourceLocation("fox")));
  }

  @Test
  void reloadedSiteKeepsItsSettingsAndForcesItsChunkAgain() {
    BlockPos site = lane(15);
    CropFarmBlockEntity farm = place(AWCoreBlocks.CROP_FARM, site);
    use(site);
    press(CropFarmMenu.CONTROL_BUTTON);
    press(0);
    farm.setSideAccess(WorksiteRelativeSide.LEFT, WorksiteInventoryAccess.UPGRADE);
    farm.adjustBounds(1, 1, 0, 0);
    farm.m_6836_(34, new ItemStack(AWCoreItems.WORKSITE_UPGRADE_BASIC_CHUNK_LOADER.get()));
    // Saved after the control press, the side change, the bounds change and the chunk-loader
    // upgrade in slot 34. The chunk is then released, so the reloaded site has to force it again
    // itself.
    CompoundTag saved = farm.m_187480_();
    farm.releaseChunkLoading();
    long chunk = new ChunkPos(site).m_45588_();
    assertFalse(LEVEL.m_8902_().contains(chunk));
    // A new block entity for the same spot is loaded from the saved tag and put into the level in
    // place of the first.
    CropFarmBlockEntity loaded = new CropFarmBlockEntity(site, LEVEL.m_8055_(site));
    loaded.m_142466_(saved);
    LEVEL.m_151523_(loaded);
    assertEquals(WorksiteInventoryAccess.UPGRADE, loaded.getSideAccess(WorksiteRelativeSide.LEFT));
    assertEquals(farm.getBoundsMin(), loaded.getBoundsMin());
    BlockPos dirt = site.m_7918_(1, -1, 1);
    LEVEL.m_7731_(dirt, Blocks.f_50493_.m_49966_(), 3);
    // This torque should till the dirt at (1, -1, 1) at once, from the option set before saving.
    loaded.addTorque(Direction.NORTH, 1000);
    assertTrue(LEVEL.m_8055_(dirt).m_60713_(Blocks.f_50093_));
    // The chunk is forced again only after a tick has passed.
    ForgeGame.ticks(1);
    assertTrue(LEVEL.m_8902_().contains(chunk));
  }

  @Test
  void brokenSiteDropsWhatItHeld() {
    BlockPos site = lane(16);
    CropFarmBlockEntity farm = place(AWCoreBlocks.CROP_FARM, site);
    farm.m_6836_(5, new ItemStack(Items.f_42405_, 7));
    LEVEL.m_46961_(site, false);
    // Adds up every dropped item entity of that item within 2 blocks, so the 7 in slot 5 may come
    // out as one stack or as several.
    int dropped = LEVEL.m_6443_(ItemEntity.class, new AABB(site).m_82400_(2), e -> e.m_32055_().m_150930_(Items.f_42405_))
        .stream().mapToInt(e -> e.m_32055_().m_41613_()).sum();
    assertEquals(7, dropped);
  }

  @Test
  void toolQualityUpgradeHalvesTheWorkCost() {
    BlockPos site = lane(17);
    CropFarmBlockEntity farm = place(AWCoreBlocks.CROP_FARM, site);
    use(site).m_38853_(30).m_5852_(new ItemStack(AWCoreItems.WORKSITE_UPGRADE_TOOL_QUALITY_1.get()));
    LEVEL.m_7731_(site.m_7918_(0, 0, 2), Blocks.f_50092_.m_49966_().m_61124_(CropBlock.f_52244_, 7), 3);
    power(farm);
    // One harvest from 1000 torque leaves 950, so with the upgrade in slot 30 that job cost 50.
    assertEquals(950, farm.getStoredEnergy());
  }

  @Test
  void quarryTakesOnlyQuarryUpgradesAndItsLoaderForcesItsArea() {
    BlockPos site = lane(18);
    QuarryBlockEntity quarry = place(AWCoreBlocks.QUARRY, site);
    AbstractContainerMenu menu = use(site);
    // Slot 45, right after the 45 storage slots filled in fullQuarryStallsWithoutBreakingTheBlock,
    // refuses the general chunk loader and the size upgrade but takes the quarry's own loader.
    // That loader then forces the chunk holding the far corner of the bounds.
    assertFalse(menu.m_38853_(45).m_5857_(new ItemStack(AWCoreItems.WORKSITE_UPGRADE_BASIC_CHUNK_LOADER.get())));
    assertFalse(menu.m_38853_(45).m_5857_(new ItemStack(AWCoreItems.WORKSITE_UPGRADE_SIZE_MEDIUM.get())));
    ItemStack loader = new ItemStack(AWCoreItems.WORKSITE_UPGRADE_QUARRY_CHUNK_LOADER.get());
    assertTrue(menu.m_38853_(45).m_5857_(loader));
    menu.m_38853_(45).m_5852_(loader);
    assertTrue(LEVEL.m_8902_().contains(new ChunkPos(quarry.getBoundsMax()).m_45588_()));
  }

  @Test
  void cropFarmSpendsBoneMealOnGrowingCrops() {
    BlockPos site = lane(19);
    CropFarmBlockEntity farm = place(AWCoreBlocks.CROP_FARM, site);
    BlockPos crop = site.m_7918_(-1, 0, 4);
    LEVEL.m_7731_(crop.m_7495_(), Blocks.f_50093_.m_49966_(), 3);
    LEVEL.m_7731_(crop, Blocks.f_50092_.m_49966_(), 3);
    // One item into slot 35. After power it should be used up and the freshly set crop at (-1, 4)
    // should have reached at least 2.
    use(site).m_38853_(35).m_5852_(new ItemStack(Items.f_42499_));
    power(farm);
    assertEquals(0, count(farm, Items.f_42499_));
    assertTrue(LEVEL.m_8055_(crop).m_61143_(CropBlock.f_52244_) >= 2);
  }

  @Test
  void cropFarmKeepsItsBoneMealOffGrass() {
    BlockPos site = lane(21);
    CropFarmBlockEntity farm = place(AWCoreBlocks.CROP_FARM, site);
    BlockPos grass = site.m_7918_(-1, 0, 4);
    LEVEL.m_7731_(grass.m_7495_(), Blocks.f_50440_.m_49966_(), 3);
    LEVEL.m_7731_(grass, Blocks.f_50034_.m_49966_(), 3);
    use(site).m_38853_(35).m_5852_(new ItemStack(Items.f_42499_));
    // The same slot 35 item next to a plant of another kind gives the farm no work: torque is
    // refused, the item stays and the plant is unchanged.
    assertEquals(0.0, farm.addTorque(Direction.NORTH, 1000));
    assertEquals(1, count(farm, Items.f_42499_));
    assertTrue(LEVEL.m_8055_(grass).m_60713_(Blocks.f_50034_));
  }
}
