/*
 * Drives blocks, items and their menus as a player would, against the running game from ForgeGame,
 * with each test on its own floor at a different z in the x range starting at X. The helpers lay
 * the floor and move the player to its centre, use items on a block's top face or in the air, call
 * a block's interaction directly, and gather entities, dropped item counts and matching cells near
 * a position. The tests then check block entities, block state properties, menus and the player's
 * last chat message. Where a test switches a flag on the shared player, it switches that flag back
 * off within the same test.
 */
package net.lanriren.ancientwarfare.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;
import net.lanriren.ancientwarfare.core.block.AdvancedLootChestBlock;
import net.lanriren.ancientwarfare.core.block.CoinStackBlock;
import net.lanriren.ancientwarfare.core.block.GateProxyBlock;
import net.lanriren.ancientwarfare.core.block.StaticGateBlock;
import net.lanriren.ancientwarfare.core.common.npc.BardTrack;
import net.lanriren.ancientwarfare.core.common.npc.CoinMetal;
import net.lanriren.ancientwarfare.core.common.npc.CombatOrderData;
import net.lanriren.ancientwarfare.core.common.npc.RoutingOrderData;
import net.lanriren.ancientwarfare.core.common.npc.UpkeepOrderData;
import net.lanriren.ancientwarfare.core.common.npc.WorkOrderData;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.common.structure.AdvancedSpawnerConfig;
import net.lanriren.ancientwarfare.core.entity.BardNpcEntity;
import net.lanriren.ancientwarfare.core.entity.GateEntity;
import net.lanriren.ancientwarfare.core.forge.init.AWCoreBlocks;
import net.lanriren.ancientwarfare.core.forge.init.AWCoreEntityTypes;
import net.lanriren.ancientwarfare.core.forge.init.AWCoreItems;
import net.lanriren.ancientwarfare.core.item.BackpackItem;
import net.lanriren.ancientwarfare.core.item.CoinItem;
import net.lanriren.ancientwarfare.core.menu.AdvancedSpawnerMenu;
import net.lanriren.ancientwarfare.core.menu.BackpackMenu;
import net.lanriren.ancientwarfare.core.menu.BardMusicMenu;
import net.lanriren.ancientwarfare.core.menu.LootChestPlacerMenu;
import net.lanriren.ancientwarfare.core.menu.ManualMenu;
import net.lanriren.ancientwarfare.core.menu.StructureContainerMenu;
import net.lanriren.ancientwarfare.core.menu.WorkOrderMenu;
import net.lanriren.ancientwarfare.core.tile.GateProxyBlockEntity;
import net.lanriren.ancientwarfare.core.tile.ProtectionFlagBlockEntity;
import net.lanriren.ancientwarfare.core.tile.StructureContainerBlockEntity;
import net.lanriren.ancientwarfare.core.tile.TownHallBlockEntity;
import org.junit.jupiter.api.Test;

/** Blocks, items and their screens, used as a player would. Region x = 4000..4900. */
class GameplayJobsTest {
  /**
   * Lowest x of this file's region; each floor starts here, and the tests differ by z.
   */
  static final int X = 4000;

  static ServerLevel level() {
    return ForgeGame.level();
  }

  /** A stone floor at y=63 under x..x+w, z..z+w, air above; the player stands in the middle. */
  static Player standAt(int x, int z, int w) {
    ForgeGame.floor(x, z, w);
    Player player = ForgeGame.player();
    player.m_150109_().m_6211_();
    // Dividing w by 2.0 centres the player over the floor: X with w of 10 gives x 4005.0, and y 64
    // is the first air layer above the stone at 63.
    player.m_6034_(x + w / 2.0, 64, z + w / 2.0);
    return player;
  }

  static ServerPlayer stranger(String name) {
    // UUID.nameUUIDFromBytes makes the UUID a fixed function of the name, so the same name gives
    // the same UUID every time; the new player is then added to the level.
    ServerPlayer other = new ServerPlayer(level().m_7654_(), level(), new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name));
    level().m_7967_(other);
    return other;
  }

  /** Uses the item on the top face of the block below pos: a block item places at pos. */
  static InteractionResult useOn(Player player, ItemStack stack, BlockPos pos) {
    player.m_21008_(InteractionHand.MAIN_HAND, stack);
    BlockPos below = pos.m_7495_();
    BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(below), Direction.UP, below, false);
    return stack.m_41720_().m_6225_(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
  }

  static InteractionResult place(Player player, Block block, BlockPos pos) {
    // Wraps the item from m_5456_ in a new stack and uses it on the cell under pos, so the block
    // lands at pos.
    return useOn(player, new ItemStack(block.m_5456_()), pos);
  }

  static InteractionResult click(Player player, BlockPos pos) {
    // Calls the interaction method of whatever block is at pos directly, with the hit on pos's own
    // top face, so no held-item use runs first; the block's own result is returned.
    BlockState state = level().m_8055_(pos);
    return state.m_60734_().m_6227_(state, level(), pos, player, InteractionHand.MAIN_HAND,
        new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
  }

  static InteractionResult useInAir(Player player, ItemStack stack) {
    player.m_21008_(InteractionHand.MAIN_HAND, stack);
    // Uses the stack with no block targeted and returns only the InteractionResult taken from the
    // holder that the item's method gives back.
    return stack.m_41720_().m_7203_(level(), player, InteractionHand.MAIN_HAND).m_19089_();
  }

  static <T extends Entity> List<T> near(Class<T> type, BlockPos pos) {
    // The search box is the cell at pos grown by 3 on every side, a 7 by 7 by 7 region.
    return level().m_45976_(type, new AABB(pos).m_82400_(3));
  }

  static int count(List<ItemEntity> drops) {
    // Sums stack sizes, so two drops of 3 items count as 6, not 2.
    return drops.stream().mapToInt(e -> e.m_32055_().m_41613_()).sum();
  }

  /** How many cells around pos (3x2x3, pos on the lower layer) hold the block. */
  static int cells(Block block, BlockPos pos) {
    int n = 0;
    // dx and dz run from -1 to 1 and dy from 0 to 1, so at most 18 cells count.
    for (int dx = -1; dx <= 1; dx++) for (int dy = 0; dy <= 1; dy++) for (int dz = -1; dz <= 1; dz++) {
      if (level().m_8055_(pos.m_7918_(dx, dy, dz)).m_60713_(block)) n++;
    }
    return n;
  }

  static String lastMessage(Player player) {
    // The cast means only a server player works here; with no messages the result is the empty
    // string.
    var messages = ((ServerPlayer) player).receivedMessages();
    return messages.isEmpty() ? "" : messages.get(messages.size() - 1).getString();
  }

  /**
   * The placer's UUID must be the flag's owner, and a break event for the flag's cell from the
   * stranger Thief, posted on the Forge event bus, must come back cancelled, so a listener stops a
   * non-owner's break.
   */
  @Test
  void protectionFlagIsOwnedByItsPlacerAndGuardsItsBlock() {
    Player player = standAt(X, 0, 10);
    BlockPos pos = new BlockPos(X + 5, 64, 5);
    place(player, AWCoreBlocks.PROTECTION_FLAG.get(), pos);
    assertEquals(player.m_20148_(), ((ProtectionFlagBlockEntity) level().m_7702_(pos)).owner().orElseThrow());
    BlockEvent.BreakEvent breaking = new BlockEvent.BreakEvent(level(), pos, stranger("Thief"));
    MinecraftForge.EVENT_BUS.post(breaking);
    assertTrue(breaking.isCanceled());
  }

  @Test
  void structureFlagIsTakenByConquest() {
    Player player = standAt(X, 20, 10);
    // A structure's flag: a territory and no owner yet.
    BlockPos camp = new BlockPos(X + 2, 64, 22);
    place(player, AWCoreBlocks.PROTECTION_FLAG.get(), camp);
    ProtectionFlagBlockEntity flag = (ProtectionFlagBlockEntity) level().m_7702_(camp);
    // The FlagName tag names the flag bandit, and the territory set next runs from (X, 60, 20) to
    // (X+10, 70, 30), which covers this test's whole floor. The first click only starts the check;
    // 5 ticks later the claim is reported, and a second click names Operator, the shared player,
    // as owner.
    CompoundTag tag = new CompoundTag();
    tag.m_128359_("FlagName", "bandit");
    flag.m_142466_(tag);
    flag.configureTerritory(new BlockPos(X, 60, 20), new BlockPos(X + 10, 70, 30), true);
    click(player, camp);
    assertEquals("Checking the territory...", lastMessage(player));
    ForgeGame.ticks(5);
    assertEquals("You claimed the territory of bandit.", lastMessage(player));
    click(player, camp);
    assertEquals("This flag belongs to Operator.", lastMessage(player));
  }

  @Test
  void advancedLootChestRollsItsLootOnce() {
    Player player = standAt(X, 40, 6);
    BlockPos pos = new BlockPos(X + 3, 64, 43);
    place(player, AWCoreBlocks.ADVANCED_LOOT_CHEST.get(), pos);
    ChestBlockEntity chest = (ChestBlockEntity) level().m_7702_(pos);
    // The first click must fill the chest and clear its configured loot; once the chest has been
    // emptied, a second click leaves it empty, so the loot is rolled only once.
    AdvancedLootChestBlock.configureLoot(chest, new ResourceLocation("ancientwarfare:chests/barbarian"), 2, 42L);
    click(player, pos);
    assertFalse(chest.m_7983_());
    assertFalse(AdvancedLootChestBlock.hasConfiguredLoot(chest));
    chest.m_6211_();
    click(player, pos);
    assertTrue(chest.m_7983_());
  }

  @Test
  void structureContainersOpenWithLootAndDropItWhenBroken() {
    Player player = standAt(X, 60, 6);
    BlockPos urn = new BlockPos(X + 2, 64, 62);
    place(player, AWCoreBlocks.URN.get(), urn);
    ((StructureContainerBlockEntity) level().m_7702_(urn)).configureStructureLoot(new ResourceLocation("ancientwarfare:chests/barbarian"), 1, 7L);
    // The urn, clicked after its loot is set, must open a StructureContainerMenu and hold items;
    // the menu is closed before the coffin is placed. Breaking the coffin with drops on must leave
    // at least one item within 3 blocks.
    click(player, urn);
    assertTrue(player.f_36096_ instanceof StructureContainerMenu);
    assertFalse(((StructureContainerBlockEntity) level().m_7702_(urn)).m_7983_());
    player.m_6915_();
    BlockPos coffin = new BlockPos(X + 5, 64, 64);
    place(player, AWCoreBlocks.STONE_COFFIN.get(), coffin);
    ((StructureContainerBlockEntity) level().m_7702_(coffin)).configureStructureLoot(new ResourceLocation("ancientwarfare:chests/barbarian"), 1, 9L);
    level().m_46961_(coffin, true);
    assertTrue(count(near(ItemEntity.class, coffin)) > 0);
  }

  @Test
  void lootChestPlacerSavesSettingsAndPlacesATrappedChest() {
    Player player = standAt(X, 80, 8);
    ItemStack placer = new ItemStack(AWCoreItems.LOOT_CHEST_PLACER.get());
    // The flag is cleared in finally, so a failing step cannot leave it set for later tests. The
    // settings ask for loot, a pig and a splash potion of poison; saving them through the placer
    // menu must write them into the placer's LootSettings tag, and the first empty-handed click
    // must return CONSUME, spawn one animal and one thrown potion, and leave loot in the chest.
    player.m_150110_().f_35937_ = true;
    try {
      useInAir(player, placer);
      CompoundTag settings = new CompoundTag();
      settings.m_128379_("hasLoot", true);
      settings.m_128359_("lootTableName", "ancientwarfare:chests/barbarian");
      settings.m_128405_("lootRolls", 1);
      settings.m_128379_("spawnEntity", true);
      settings.m_128359_("entity", "minecraft:pig");
      settings.m_128379_("splashPotion", true);
      CompoundTag poison = new CompoundTag();
      poison.m_128359_("RegistryName", "minecraft:poison");
      ListTag effects = new ListTag();
      effects.add(poison);
      settings.m_128365_("effects", effects);
      AWCorePlatform.saveLootSettings(((LootChestPlacerMenu) player.f_36096_).f_38840_, new ResourceLocation("ancientwarfare:advanced_loot_chest"), settings);
      assertEquals("minecraft:pig", placer.m_41783_().m_128469_("LootSettings").m_128461_("entity"));
      useOn(player, placer, new BlockPos(X + 4, 64, 84));
    } finally {
      player.m_150110_().f_35937_ = false;
    }
    BlockPos pos = new BlockPos(X + 4, 64, 84);
    ChestBlockEntity chest = (ChestBlockEntity) level().m_7702_(pos);
    player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
    assertEquals(InteractionResult.CONSUME, click(player, pos));
    assertEquals(1, near(Animal.class, pos).size());
    assertEquals(1, near(ThrownPotion.class, pos).size());
    assertFalse(chest.m_7983_());
  }

  @Test
  void advancedSpawnerIsConfiguredAndSpawnsOnce() {
    Player player = standAt(X, 100, 8);
    BlockPos pos = new BlockPos(X + 4, 64, 104);
    place(player, AWCoreBlocks.ADVANCED_SPAWNER.get(), pos);
    // The flag is on only for the click that opens the menu. On the screen, key code 69 is the key
    // that the assertion message calls the inventory key, and the screen must stay open. After the
    // config is set, the click names a one-shot pig spawner; two ticks later two animals must be
    // near and the state at pos must satisfy m_60795_.
    player.m_150110_().f_35937_ = true;
    click(player, pos);
    player.m_150110_().f_35937_ = false;
    assertEquals(pos, ((AdvancedSpawnerMenu) player.f_36096_).getPos());
    ResearchJobsTest.onScreen(player.f_36096_, screen -> {
      ResearchJobsTest.clickAt(screen, 348, 236, 20, 34);
      screen.m_7933_(69, 0, 0);
      assertSame(screen, Minecraft.m_91087_().f_91080_, "the inventory key typed in the entity search keeps the screen open");
    });
    AWCorePlatform.setAdvancedSpawnerConfig(pos, new AdvancedSpawnerConfig("minecraft:pig", "", "", 2, 2, 0, 16, 4, 0, 8, 0,
        false, false, true, false, false));
    click(player, pos);
    assertEquals("One-shot spawner: minecraft:pig", lastMessage(player));
    ForgeGame.ticks(2);
    assertEquals(2, near(Animal.class, pos).size());
    assertTrue(level().m_8055_(pos).m_60795_());
  }

  @Test
  void staticGateTogglesByHandAndFollowsRedstone() {
    Player player = standAt(X, 120, 6);
    BlockPos pos = new BlockPos(X + 3, 64, 123);
    place(player, AWCoreBlocks.GATE_VERTICAL_WOODEN.get(), pos);
    // Clicks toggle OPEN while the gate is unpowered. POWER placed next to the gate opens it, and
    // a click after that leaves it open, so the signal wins over the hand; replacing POWER with
    // air closes the gate.
    click(player, pos);
    assertTrue(open(pos));
    click(player, pos);
    assertFalse(open(pos));
    level().m_7731_(pos.m_122029_(), POWER.m_49966_(), 3);
    assertTrue(open(pos));
    click(player, pos);
    assertTrue(open(pos));
    level().m_7731_(pos.m_122029_(), Blocks.f_50016_.m_49966_(), 3);
    assertFalse(open(pos));
  }

  static boolean open(BlockPos pos) {
    return level().m_8055_(pos).m_61143_(StaticGateBlock.OPEN);
  }

  /** A block that powers its neighbours, as a redstone block does. */
  static final Block POWER = new Block(BlockBehaviour.Properties.m_284310_()) {
    // Gives 15, the top signal strength, for every side and state, so the neighbour reads as fully
    // powered.
    @Override
    public int m_6378_(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
      return 15;
    }
  };

  @Test
  void gateSpawnerBuildsAnOwnedDynamicGate() {
    Player player = standAt(X, 140, 8);
    ItemStack spawner = new ItemStack(AWCoreItems.GATE_SPAWNER.get());
    // The two spawner uses set corners at (X+2, 64, 144) and (X+4, 67, 144), so (X+3, 65, 144)
    // lies inside the gate and holds a GateProxyBlockEntity, and the single spawner stack is used
    // up. One interaction and 100 ticks must bring openProgress to maxOpenProgress and set OPEN on
    // that proxy cell.
    useOn(player, spawner, new BlockPos(X + 2, 64, 144));
    useOn(player, spawner, new BlockPos(X + 4, 66, 144).m_7494_());
    GateEntity gate = near(GateEntity.class, new BlockPos(X + 3, 65, 144)).get(0);
    assertEquals(player.m_20148_(), gate.getOwnerUUID());
    BlockPos cell = new BlockPos(X + 3, 65, 144);
    assertTrue(level().m_7702_(cell) instanceof GateProxyBlockEntity);
    assertTrue(spawner.m_41619_());
    gate.m_6096_(player, InteractionHand.MAIN_HAND);
    ForgeGame.ticks(100);
    assertEquals(gate.maxOpenProgress(), gate.openProgress());
    assertTrue(level().m_8055_(cell).m_61143_(GateProxyBlock.OPEN));
  }

  @Test
  void townHallKeepsFoodAndRecordsDeathsOfItsOwnersNpcs() {
    Player player = standAt(X, 160, 8);
    BlockPos pos = new BlockPos(X + 4, 64, 164);
    place(player, AWCoreBlocks.TOWN_HALL.get(), pos);
    TownHallBlockEntity hall = (TownHallBlockEntity) level().m_7702_(pos);
    assertEquals(player.m_20148_(), hall.getOwner().orElseThrow());
    hall.m_6836_(0, new ItemStack(Items.f_42406_, 5));
    // Of the 5 items in slot 0, extractFoodLike(3) must return a stack of 3. The bard owned by the
    // placer gets one tick in the level before it is killed with 1000 damage, and that death must
    // leave exactly one notice.
    assertEquals(3, hall.extractFoodLike(3).m_41613_());
    BardNpcEntity npc = AWCoreEntityTypes.BARD_NPC.get().m_20615_(level());
    npc.m_6034_(X + 2, 64, 162);
    npc.setOwner(player.m_20148_());
    level().m_7967_(npc);
    ForgeGame.ticks(1);
    npc.m_6469_(level().m_269111_().m_269264_(), 1000F);
    assertEquals(1, hall.getDeathNotices().size());
  }

  @Test
  void multiPartDecorationIsPlacedAndBrokenWhole() {
    Player player = standAt(X, 180, 8);
    BlockPos pos = new BlockPos(X + 4, 64, 184);
    place(player, AWCoreBlocks.IRON_CAGE.get(), pos);
    // The cage must fill 4 of the 18 cells that cells checks, and after the block's m_5707_ hook
    // and the removal of pos, none of those 4 may remain. The throne must also fill the cell above
    // the one it was placed on.
    assertEquals(4, cells(AWCoreBlocks.IRON_CAGE.get(), pos));
    BlockState state = level().m_8055_(pos);
    state.m_60734_().m_5707_(level(), pos, state, player);
    level().m_7471_(pos, false);
    assertEquals(0, cells(AWCoreBlocks.IRON_CAGE.get(), pos));
    BlockPos throne = new BlockPos(X + 1, 64, 181);
    place(player, AWCoreBlocks.WOODEN_THRONE.get(), throne);
    assertTrue(level().m_8055_(throne.m_7494_()).m_60713_(AWCoreBlocks.WOODEN_THRONE.get()));
  }

  @Test
  void coinPileGrowsShrinksAndDropsItsCoins() {
    Player player = standAt(X, 200, 6);
    BlockPos pos = new BlockPos(X + 3, 64, 203);
    ItemStack pile = new ItemStack(AWCoreBlocks.COIN_STACK_COPPER.get().m_5456_());
    pile.m_41784_().m_128405_("size", 16);
    useOn(player, pile, pos);
    // From a pile of 16, clicking with 10 coins grows it to 24 and leaves 2 in hand, so 8 went in.
    // An empty-handed click shrinks it back to 16 and puts those 8 coins in the inventory, and
    // breaking the pile drops the 16 that are left.
    assertEquals(CoinStackBlock.StackSize.SIXTEEN, level().m_8055_(pos).m_61143_(CoinStackBlock.SIZE));
    ItemStack coins = CoinItem.create(CoinMetal.COPPER, 10);
    player.m_21008_(InteractionHand.MAIN_HAND, coins);
    click(player, pos);
    assertEquals(CoinStackBlock.StackSize.TWENTY_FOUR, level().m_8055_(pos).m_61143_(CoinStackBlock.SIZE));
    assertEquals(2, coins.m_41613_());
    player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
    click(player, pos);
    assertEquals(CoinStackBlock.StackSize.SIXTEEN, level().m_8055_(pos).m_61143_(CoinStackBlock.SIZE));
    assertEquals(8, player.m_150109_().f_35974_.stream().filter(s -> s.m_41720_() instanceof CoinItem).mapToInt(ItemStack::m_41613_).sum());
    level().m_46961_(pos, true);
    assertEquals(16, count(near(ItemEntity.class, pos)));
  }

  @Test
  void backpackKeepsItsItemsInTheStack() {
    Player player = standAt(X, 220, 4);
    ItemStack pack = BackpackItem.create(1);
    useInAir(player, pack);
    BackpackMenu menu = (BackpackMenu) player.f_36096_;
    // create(1) gives a menu of 2 rows. The 7 items put in its first slot must show up again after
    // the menu is closed and reopened from the same stack.
    assertEquals(2, menu.getBackpackRows());
    menu.m_38853_(0).m_5852_(new ItemStack(Items.f_42406_, 7));
    player.m_6915_();
    useInAir(player, pack);
    assertEquals(7, player.f_36096_.m_38853_(0).m_7993_().m_41613_());
  }

  @Test
  void manualOpensOnItsContentsPage() {
    Player player = standAt(X, 240, 4);
    assertTrue(useInAir(player, new ItemStack(AWCoreItems.MANUAL.get())).m_19077_());
    Screen screen = MenuScreens.open((ManualMenu) player.f_36096_, player.m_150109_(), Component.m_237113_("Manual"));
    List<String> shown = new ArrayList<>();
    // The overridden text method only records each string and returns x, so nothing is drawn; at
    // least one recorded line must contain Ancient Warfare, and on failure the message lists every
    // recorded line.
    screen.m_88315_(new GuiGraphics() {
      @Override
      public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        shown.add(String.valueOf(text));
        return x;
      }
    }, 0, 0, 0);
    assertTrue(shown.stream().anyMatch(line -> line.contains("Ancient Warfare")), shown::toString);
  }

  @Test
  void ordersTakePointsFromTheKeyAndEditInTheirMenus() {
    Player player = standAt(X, 260, 6);
    BlockPos target = new BlockPos(X + 2, 64, 262);
    place(player, AWCoreBlocks.URN.get(), target);
    // Each order is a fresh stack pointed at the urn. The work order keeps the point, and button
    // 12 of its menu must return true and empty the list; the routing order keeps the NORTH side,
    // the upkeep order keeps one entry at the target, and the combat order lists the target.
    ItemStack work = pointed(player, AWCoreItems.WORK_ORDER.get(), target, Direction.UP);
    assertEquals(List.of(target), WorkOrderData.getEntries(work));
    useInAir(player, work);
    assertTrue(player.f_36096_ instanceof WorkOrderMenu && player.f_36096_.m_6366_(player, 12));
    assertTrue(WorkOrderData.getEntries(work).isEmpty());
    ItemStack routing = pointed(player, AWCoreItems.ROUTING_ORDER.get(), target, Direction.NORTH);
    assertEquals(Direction.NORTH, RoutingOrderData.getEntries(routing).get(0).side());
    ItemStack upkeep = pointed(player, AWCoreItems.UPKEEP_ORDER.get(), target, Direction.UP);
    assertEquals(target, UpkeepOrderData.getEntry(upkeep).orElseThrow().pos());
    ItemStack combat = pointed(player, AWCoreItems.COMBAT_ORDER.get(), target, Direction.UP);
    assertEquals(List.of(target), CombatOrderData.getEntries(combat));
  }

  /** Holds a new order and presses the add-point key while looking at pos. */
  static ItemStack pointed(Player player, Item order, BlockPos pos, Direction side) {
    ItemStack stack = new ItemStack(order);
    player.m_21008_(InteractionHand.MAIN_HAND, stack);
    AWCorePlatform.addWorkOrderPoint(pos, side);
    return stack;
  }

  @Test
  void writtenOrderIsCopiedOntoABlankOne() {
    level(); // starts the game (and its registries) when this test runs first
    ItemStack written = new ItemStack(AWCoreItems.COMBAT_ORDER.get());
    CombatOrderData.addEntry(written, level(), new BlockPos(X, 64, 280));
    TransientCraftingContainer grid = new TransientCraftingContainer(ForgeGame.player().f_36095_, 3, 3);
    // The written order in slot 0 and a blank one in slot 4 of a 3 by 3 grid must match a recipe
    // whose result is 2 orders carrying the same entries as the written one.
    grid.m_6836_(0, written);
    grid.m_6836_(4, new ItemStack(AWCoreItems.COMBAT_ORDER.get()));
    ItemStack result = level().m_7465_().m_44015_(RecipeType.f_44107_, grid, level()).orElseThrow()
        .m_5874_(grid, level().m_9598_());
    assertEquals(2, result.m_41613_());
    assertEquals(CombatOrderData.getEntries(written), CombatOrderData.getEntries(result));
  }

  @Test
  void bardTrackListIsEditedFromItsMenu() {
    Player player = standAt(X, 300, 6);
    // Using the instrument must succeed. Interacting with the bard that the player owns opens its
    // menu, where button 5 is pressed; setBardTracks with the menu's bard entity id then replaces
    // the bard's list, which must hold only the one track.
    assertTrue(useInAir(player, new ItemStack(AWCoreItems.BARD_INSTRUMENT.get())).m_19077_());
    BardNpcEntity bard = AWCoreEntityTypes.BARD_NPC.get().m_20615_(level());
    bard.m_6034_(X + 2, 64, 302);
    bard.setOwner(player.m_20148_());
    level().m_7967_(bard);
    player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
    bard.m_6096_(player, InteractionHand.MAIN_HAND);
    player.f_36096_.m_6366_(player, 5);
    BardTrack track = new BardTrack("march.ogg", "March", 90, 0, 2, 1);
    AWCorePlatform.setBardTracks(((BardMusicMenu) player.f_36096_).getBardEntityId(), List.of(track));
    assertEquals(List.of(track), bard.getBardTracks());
  }
}
