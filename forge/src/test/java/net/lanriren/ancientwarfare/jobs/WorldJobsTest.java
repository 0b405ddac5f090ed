/*
 * Game-level tests of structure and town generation in the shared ForgeGame level. They cover
 * natural AWS structures and AWT towns started by loading candidate chunks, building from marker
 * items and commands, loot rolled in generated chests, gate factions, template overrides and the
 * loot-table resolvers. Hand-built tests sit at x = 7000 on floors from standAt, while natural
 * ones search east for candidate chunks well away from them. Generation runs over many ticks, so
 * tests poll with tickUntil and look up what was built through the AWS and AWT world data.
 */
package net.lanriren.ancientwarfare.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.lanriren.ancientwarfare.core.block.AdvancedLootChestBlock;
import net.lanriren.ancientwarfare.core.entity.GateEntity;
import net.lanriren.ancientwarfare.core.forge.init.AWCoreBlocks;
import net.lanriren.ancientwarfare.core.forge.init.AWCoreEntityTypes;
import net.lanriren.ancientwarfare.core.structure.AWStructureTemplateOverrides;
import net.lanriren.ancientwarfare.core.structure.AwsWorldGenTemplateRegistry;
import net.lanriren.ancientwarfare.core.structure.LootInfoAccess;
import net.lanriren.ancientwarfare.core.structure.NaturalGateTerritory;
import net.lanriren.ancientwarfare.core.structure.SpecialLootSettings;
import net.lanriren.ancientwarfare.core.structure.StructureEmptyContainerLootResolver;
import net.lanriren.ancientwarfare.core.structure.StructureLootTierResolver;
import net.lanriren.ancientwarfare.core.structure.TerritoryProtectionData;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.lanriren.ancientwarfare.core.structure.AwsTemplateBlockItem;
import net.lanriren.ancientwarfare.core.structure.AwsTemplatePlacer;
import net.lanriren.ancientwarfare.core.structure.AwsWorldGenerationData;
import net.lanriren.ancientwarfare.core.structure.AwsWorldGenerator;
import net.lanriren.ancientwarfare.core.structure.AwtWorldGenerationData;
import net.lanriren.ancientwarfare.core.structure.AwtWorldGenerator;
import net.lanriren.ancientwarfare.core.structure.AwtTownBlockItem;
import org.junit.jupiter.api.Test;

/** Structures and world generation, from the creative placers and the world's own events. Region x = 7000.. */
class WorldJobsTest {
  /**
   * Base x for the hand-built tests, each at its own offset (0, 100, 300, 400, 500, 600, 700)
   * along z 7000, so their floors stay apart.
   */
  static final int X = 7000;

  static ServerLevel level() {
    return ForgeGame.level();
  }

  /** A floor from (x, z) over w blocks each way; the player stands in the middle. */
  static Player standAt(int x, int z, int w) {
    // ForgeGame.floor prepares the ground, and the player goes over its middle. w / 2.0 keeps the
    // half block for odd w: w 15 gives x + 7.5.
    ForgeGame.floor(x, z, w);
    Player player = ForgeGame.player();
    player.m_6034_(x + w / 2.0, 64, z + w / 2.0);
    player.m_20256_(Vec3.f_82478_);
    return player;
  }

  /** Open sea water from y=55 to 62 over a stone bed at y=54, from (x, z) over w blocks each way. */
  static void sea(int x, int z, int w) {
    // Each column from x to x + w inclusive, w + 1 each way, gets one block at y 54, eight at 55
    // to 62 and a third kind at 63. islandIsBuiltInPhasesOnOpenSea calls it with w 144, covering
    // 64 before the chunk's corner to 80 past it.
    BlockState stone = Blocks.f_50069_.m_49966_();
    BlockState water = Blocks.f_49990_.m_49966_();
    for (int i = x; i <= x + w; i++) {
      for (int k = z; k <= z + w; k++) {
        level().m_7731_(new BlockPos(i, 54, k), stone, 2 | 16);
        for (int y = 55; y < 63; y++) level().m_7731_(new BlockPos(i, y, k), water, 2 | 16);
        level().m_7731_(new BlockPos(i, 63, k), Blocks.f_50016_.m_49966_(), 2 | 16);
      }
    }
  }

  /** Uses the stack on the top face of the block below pos, as a player placing a block there. */
  static void placeAt(Player player, ItemStack stack, BlockPos pos) {
    // Same click as WorksiteJobsTest.place, but with the given stack and no check that a block was
    // placed. A refused placement shows only in the caller's own assertions, which the
    // unknown-template test depends on.
    player.m_21008_(InteractionHand.MAIN_HAND, stack);
    BlockPos below = pos.m_7495_();
    stack.m_41720_().m_6225_(new UseOnContext(player, InteractionHand.MAIN_HAND,
        new BlockHitResult(Vec3.m_82512_(below), Direction.UP, below, false)));
  }

  static ItemStack hut() {
    // The StoneHut marker item shared by the skull, loot-roll and loot-info tests, each placing it
    // at its own x.
    return AwsTemplateBlockItem.create(AWCoreBlocks.UNDEAD_CEMETERY_FILL_SKULL_1.get(), "basic/ground/StoneHut.aws");
  }

  /** Right-clicks the block as the game posts it. */
  static void open(Player player, BlockPos pos) {
    // Posted on the Forge event bus rather than calling the block, so only handlers subscribed to
    // the right-click event run; the block's own use method is not called here.
    MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos,
        new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false)));
  }

  static List<BlockPos> find(BlockPos from, BlockPos to, Predicate<BlockState> test) {
    // Both corners are inclusive. Boxes run up to 201 x 13 x 201 in the natural-town test, so each
    // call scans every position.
    List<BlockPos> found = new ArrayList<>();
    for (BlockPos pos : BlockPos.m_121940_(from, to)) {
      if (test.test(level().m_8055_(pos))) found.add(pos.m_7949_());
    }
    return found;
  }

  static Predicate<BlockState> is(Block block) {
    return state -> state.m_60713_(block);
  }

  /** The first AWS candidate chunk at or after chunk (cx, cz) going east. */
  static ChunkPos candidate(int cx, int cz) {
    while (!AwsWorldGenerator.isCandidateChunk(level().m_7328_(), new ChunkPos(cx, cz))) cx++;
    // There is no bound: without a candidate further along the row, the search above would not
    // stop. 7300 >> 4, for example, starts it at chunk x 456.
    return new ChunkPos(cx, cz);
  }

  /** Ticks until the test holds, at most max ticks. */
  static boolean tickUntil(int max, java.util.function.BooleanSupplier test) {
    // The test is checked before each tick and once more at the end. It returns true without
    // ticking if it already holds, and spends at most max ticks.
    for (int i = 0; i < max && !test.getAsBoolean(); i++) ForgeGame.ticks(1);
    return test.getAsBoolean();
  }

  static AwsWorldGenerationData.Entry entryIn(ChunkPos chunk, int radius) {
    // Returns the first entry whose horizontal distance squared from the chunk's x and z is under
    // radius squared (radius 64 gives 4096), or null when none is that close.
    for (AwsWorldGenerationData.Entry entry : AwsWorldGenerationData.get(level()).entries()) {
      if (entry.horizontalDistanceSquared(chunk.m_151390_(), chunk.m_151393_()) < radius * radius) return entry;
    }
    return null;
  }

  @Test
  void naturalStructureIsBuiltWhenItsCandidateChunkFirstLoads() {
    // The search starts at chunk (456, 1000), from 7300 >> 4 and 16000 >> 4.
    ChunkPos chunk = candidate(7300 >> 4, 16000 >> 4);
    // Asking after a chunk neither loads it nor starts its generation.
    assertNull(level().m_7726_().m_7131_(chunk.f_45578_, chunk.f_45579_));
    // 200 ticks with the chunk still unloaded, and no entry may appear, so generation waits for
    // the chunk itself to load.
    ForgeGame.ticks(200);
    assertNull(entryIn(chunk, 64));
    // Loading the chunk starts generation. Up to 6000 ticks are allowed for an entry to be
    // recorded within 64 blocks.
    level().m_6325_(chunk.f_45578_, chunk.f_45579_);
    assertTrue(tickUntil(6000, () -> entryIn(chunk, 64) != null));
    AwsWorldGenerationData.Entry entry = entryIn(chunk, 64);
    BlockPos min = new BlockPos(entry.minX(), entry.minY(), entry.minZ()), max = new BlockPos(entry.maxX(), entry.maxY(), entry.maxZ());
    assertTrue(find(min, max, state -> !state.m_60795_()).size() > 20);
  }

  @Test
  void generateTownAndLocateCommandsBuildOnTheWorldsOwnGround() {
    ServerPlayer player = ForgeGame.player();
    // The command builds where the player stands. The wait below looks within 160 blocks of the
    // player's chunk.
    player.m_6034_(7000.5, 64, 12000.5);
    assertTrue(ForgeGame.command("awworldgen generate").startsWith("AWS generation accepted"));
    assertTrue(tickUntil(2000, () -> entryIn(player.m_146902_(), 160) != null));
    assertTrue(ForgeGame.command("awworldgen locate").contains("[AWS] at ["));
    // The reply must match word for word. The town then builds in phases, and locate must report
    // it complete within 6000 ticks.
    assertEquals("Queued phased AWT construction for BasicHamlet.", ForgeGame.command("awworldgen town BasicHamlet"));
    assertTrue(tickUntil(6000, () -> ForgeGame.command("awworldgen locate BasicHamlet").contains("[AWT complete]")));
  }

  @Test
  void skullMarkerBuildsTheChosenTemplateWithItsLootChest() {
    Player player = standAt(X, 7000, 20);
    BlockPos pos = new BlockPos(X + 10, 64, 7010);
    // The marker at the middle of the 20-block floor should build StoneHut in its place.
    // Afterwards the marker is gone from the 20 x 10 x 20 box, more than 20 blocks of one kind are
    // there, and there is exactly one loot chest whose loot is configured but not yet rolled.
    placeAt(player, hut(), pos);
    BlockPos a = new BlockPos(X, 60, 7000);
    BlockPos b = new BlockPos(X + 20, 70, 7020);
    assertTrue(find(a, b, is(AWCoreBlocks.UNDEAD_CEMETERY_FILL_SKULL_1.get())).isEmpty());
    assertTrue(find(a, b, is(Blocks.f_50222_)).size() > 20);
    List<BlockPos> chests = find(a, b, state -> state.m_60734_() instanceof AdvancedLootChestBlock);
    assertEquals(1, chests.size());
    ChestBlockEntity chest = (ChestBlockEntity) level().m_7702_(chests.get(0));
    assertTrue(AdvancedLootChestBlock.hasConfiguredLoot(chest));
  }

  @Test
  void townMarkerBuildsTheTownAroundIt() {
    Player player = standAt(X + 100, 7000, 120);
    BlockPos pos = new BlockPos(X + 160, 64, 7060);
    // BasicHamlet from the marker in the middle of a 120-block floor. The search box runs from y
    // 55 to 75 around it.
    placeAt(player, AwtTownBlockItem.create(AWCoreBlocks.AWT_TOWN_MARKER.get(), "basic/towns/BasicHamlet.awt"), pos);
    BlockPos a = new BlockPos(X + 100, 55, 7000);
    BlockPos b = new BlockPos(X + 220, 75, 7120);
    assertTrue(find(a, b, is(AWCoreBlocks.AWT_TOWN_MARKER.get())).isEmpty());
    // The same two blocks that the natural-town test later counts as road.
    assertFalse(find(a, b, state -> state.m_60713_(Blocks.f_49994_) || state.m_60713_(Blocks.f_152481_)).isEmpty());
    List<BlockPos> chests = find(a, b, is(Blocks.CHEST));
    assertTrue(chests.size() >= 3);
    // Creative placement fills the town's unconfigured chests with a guessed table, rolled on opening.
    BlockPos chest = chests.get(0);
    open(player, chest);
    assertFalse(((ChestBlockEntity) level().m_7702_(chest)).m_7983_());
    assertFalse(find(a, b, is(Blocks.f_49990_)).isEmpty());
  }

  @Test
  void islandIsBuiltInPhasesOnOpenSea() {
    ChunkPos chunk = candidate(9000 >> 4, 7000 >> 4);
    // Sea from 64 blocks before the chunk's corner, 145 columns each way, so the chunk is well
    // inside it before it loads.
    sea(chunk.m_45604_() - 64, chunk.m_45605_() - 64, 144);
    level().m_6325_(chunk.f_45578_, chunk.f_45579_);
    assertTrue(tickUntil(6000, () -> entryIn(chunk, 96) != null));
    AwsWorldGenerationData.Entry entry = entryIn(chunk, 96);
    // The islet template must be chosen, and its recorded box must hold exactly one block of the
    // first kind and more than 10 of the second.
    assertEquals("basic/island/SandIslet.aws", entry.template());
    BlockPos min = new BlockPos(entry.minX(), entry.minY(), entry.minZ()), max = new BlockPos(entry.maxX(), entry.maxY(), entry.maxZ());
    assertEquals(1, find(min, max, is(Blocks.f_49999_)).size());
    assertTrue(find(min, max, is(Blocks.f_49992_)).size() > 10);
  }

  @Test
  void generatedGateTakesTheFactionOfItsStructure() {
    ChunkPos chunk = candidate(7600 >> 4, 7400 >> 4);
    standAt(chunk.m_45604_() - 40, chunk.m_45605_() - 40, 96);
    level().m_6325_(chunk.f_45578_, chunk.f_45579_);
    assertTrue(tickUntil(6000, () -> entryIn(chunk, 64) != null));
    AwsWorldGenerationData.Entry entry = entryIn(chunk, 64);
    // A gate made but never added to the level, set across the entry's min corner, belongs to the
    // structure and gets "bandit". The one 5 blocks west of the box gets the empty string.
    GateEntity gate = AWCoreEntityTypes.DYNAMIC_GATE.get().m_20615_(level());
    gate.configure(new BlockPos(entry.minX() + 1, entry.minY() + 1, entry.minZ()), new BlockPos(entry.minX() + 2, entry.minY() + 2, entry.minZ()), Direction.NORTH);
    assertEquals("bandit", NaturalGateTerritory.faction(level(), gate));
    GateEntity outside = AWCoreEntityTypes.DYNAMIC_GATE.get().m_20615_(level());
    outside.configure(new BlockPos(entry.minX() - 5, 64, entry.minZ()), new BlockPos(entry.minX() - 4, 65, entry.minZ()), Direction.NORTH);
    assertEquals("", NaturalGateTerritory.faction(level(), outside));
    // A claimed territory takes the gate out of its generated faction.
    BlockPos flag = new BlockPos(entry.minX(), entry.maxY() + 1, entry.minZ());
    TerritoryProtectionData territories = TerritoryProtectionData.get(level());
    // The territory spans the entry's box grown by 2 horizontally, from y 0 to 255, so it holds
    // the inside gate. After the claim and 21 ticks, that gate's faction reads empty and its
    // claimed owner is the player.
    territories.register(flag, new BlockPos(entry.minX() - 2, 0, entry.minZ() - 2), new BlockPos(entry.maxX() + 2, 255, entry.maxZ() + 2));
    assertTrue(territories.claim(flag, ForgeGame.player().m_20148_(), "Operator"));
    ForgeGame.ticks(21);
    assertEquals("", NaturalGateTerritory.faction(level(), gate));
    assertEquals(ForgeGame.player().m_20148_(), NaturalGateTerritory.claimedOwner(level(), gate));
  }

  @Test
  void openingAGeneratedChestRollsItsStructureLoot() {
    Player player = standAt(X + 300, 7000, 20);
    placeAt(player, hut(), new BlockPos(X + 310, 64, 7010));
    BlockPos pos = find(new BlockPos(X + 300, 60, 7000), new BlockPos(X + 320, 70, 7020), state -> state.m_60734_() instanceof AdvancedLootChestBlock).get(0);
    ChestBlockEntity chest = (ChestBlockEntity) level().m_7702_(pos);
    assertTrue(chest.m_7983_());
    // The player is moved next to the chest, 2 blocks south of its centre line, before opening it.
    player.m_6034_(pos.m_123341_() + 0.5, 64, pos.m_123343_() + 2.5);
    open(player, pos);
    // Opening fills the empty chest and clears its configured-loot marker, which is why opening it
    // again after emptying adds nothing.
    assertFalse(chest.m_7983_());
    assertFalse(AdvancedLootChestBlock.hasConfiguredLoot(chest));
    // The loot is rolled once: an emptied chest stays empty when opened again.
    chest.m_6211_();
    open(player, pos);
    assertTrue(chest.m_7983_());
  }

  @Test
  void unknownTemplateOnTheMarkerBuildsNothingAndKeepsTheMarker() {
    Player player = standAt(X + 500, 7000, 10);
    BlockPos pos = new BlockPos(X + 505, 64, 7005);
    placeAt(player, AwsTemplateBlockItem.create(AWCoreBlocks.UNDEAD_CEMETERY_FILL_SKULL_1.get(), "basic/ground/Missing.aws"), pos);
    // With a template path that does not exist, the marker stays and is the only position the
    // search counts in the 11 x 6 x 11 box above the floor.
    assertTrue(level().m_8055_(pos).m_60713_(AWCoreBlocks.UNDEAD_CEMETERY_FILL_SKULL_1.get()));
    assertEquals(1, find(pos.m_7918_(-5, 0, -5), pos.m_7918_(5, 5, 5), state -> !state.m_60795_()).size());
  }

  @Test
  void lootInfoDescribesTheAimedContainerToCreativePlayers() {
    Player player = standAt(X + 400, 7000, 20);
    placeAt(player, hut(), new BlockPos(X + 410, 64, 7010));
    BlockPos pos = find(new BlockPos(X + 400, 60, 7000), new BlockPos(X + 420, 70, 7020), state -> state.m_60734_() instanceof AdvancedLootChestBlock).get(0);
    ServerPlayer operator = ForgeGame.player();
    // The operator stands one block out from the chest on the first side the filter accepts, at
    // the chest's own y, turned toward the chest's centre so it aims at it.
    Direction side = java.util.Arrays.stream(Direction.values()).filter(d -> d.m_122434_().m_122479_() && level().m_46859_(pos.m_121945_(d))).findFirst().orElseThrow();
    operator.m_6034_(pos.m_123341_() + 0.5 + side.m_122429_(), pos.m_123342_(), pos.m_123343_() + 0.5 + side.m_122431_());
    operator.m_20256_(Vec3.f_82478_);
    operator.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, Vec3.m_82512_(pos));
    ForgeGame.ticks(6);
    // The flag is saved here and put back after the requests. Before it is set, the request may
    // only answer when the flag was already on.
    boolean creative = operator.m_150110_().f_35937_;
    assertTrue(LootInfoAccess.request(operator, pos) == null || creative);
    operator.m_150110_().f_35937_ = true;
    ForgeGame.ticks(6);
    List<Component> lines = LootInfoAccess.request(operator, pos);
    // Two requests in the same tick: only the first should get lines, and the second must get
    // null.
    List<Component> tooSoon = LootInfoAccess.request(operator, pos);
    // Restored before any assertion, so a failure cannot leave the shared player changed for later
    // tests.
    operator.m_150110_().f_35937_ = creative;
    assertEquals(null, tooSoon);
    assertNotNull(lines);
    assertTrue(lines.stream().anyMatch(line -> line.getString().contains("structure_low")), lines.toString());
  }

  @Test
  void overrideFileDisablesATemplateForNaturalGeneration() throws Exception {
    java.nio.file.Path file = AWStructureTemplateOverrides.overrideFile();
    String before = java.nio.file.Files.readString(file);
    try {
      // Writes JSON that turns one template off. The registry should drop it without an explicit
      // reload call while waitFor polls.
      java.nio.file.Files.writeString(file, "{\"aws\":{\"basic/water/StoneLanding.aws\":{\"enabled\":false}}}");
      assertTrue(waitFor(() -> AwsWorldGenTemplateRegistry.templates().stream().noneMatch(t -> t.path().contains("StoneLanding"))));
      // An array where an object belongs: reload reports failure, and the template stays off, so
      // the last good settings are kept.
      java.nio.file.Files.writeString(file, "{\"aws\":[1]}");
      assertFalse(AWStructureTemplateOverrides.reload());
      assertFalse(AWStructureTemplateOverrides.awsEnabled("basic/water/StoneLanding.aws", true));
    } finally {
      // The file is restored whatever happened, and the check after the block waits for the
      // template to come back.
      java.nio.file.Files.writeString(file, before);
    }
    assertTrue(waitFor(() -> AwsWorldGenTemplateRegistry.templates().stream().anyMatch(t -> t.path().contains("StoneLanding"))));
  }

  static boolean waitFor(java.util.function.BooleanSupplier test) throws InterruptedException {
    // Unlike tickUntil, each round sleeps 100 ms as well as ticking once. With up to 100 rounds
    // that is at least about 10 seconds of wall time.
    for (int i = 0; i < 100 && !test.getAsBoolean(); i++) {
      Thread.sleep(100);
      ForgeGame.ticks(1);
    }
    return test.getAsBoolean();
  }

  @Test
  void naturalTownIsBuiltOnItsCandidateChunkAndLinkedByRoadToANearbyStructure() {
    // candidateChunk starts from chunk (500, 500). The 300-block floor begins 120 blocks before
    // the chunk's corner.
    ChunkPos chunk = AwtWorldGenerator.candidateChunk(level().m_7328_(), new ChunkPos(500, 500));
    standAt(chunk.m_45604_() - 120, chunk.m_45605_() - 120, 300);
    level().m_6325_(chunk.f_45578_, chunk.f_45579_);
    // Any recorded town within 200 blocks of the chunk. Evaluated again on each poll, since the
    // town may only be recorded later.
    java.util.function.Supplier<AwtWorldGenerationData.TownTask> town = () -> AwtWorldGenerationData.get(level()).towns().stream()
        .filter(t -> t.distanceSquared(chunk.m_151390_(), chunk.m_151393_()) < 200 * 200).findFirst().orElse(null);
    // Compares ordinals, so any phase at or past COMPLETE ends the wait. On failure the message
    // shows the current phase, or the chunk when no town was found.
    assertTrue(tickUntil(6000, () -> town.get() != null && town.get().phase.ordinal() >= AwtWorldGenerationData.Phase.COMPLETE.ordinal()),
        String.valueOf(town.get() == null ? chunk : town.get().phase));
    assertEquals(AwtWorldGenerationData.Phase.COMPLETE, town.get().phase);
    BlockPos center = new BlockPos(town.get().x, 64, town.get().z);
    // More than 10 blocks of one kind within 100 blocks of the centre horizontally, from y 60 to
    // 72.
    assertTrue(find(center.m_7918_(-100, -4, -100), center.m_7918_(100, 8, 100), is(Blocks.f_220834_)).size() > 10);
    // A ground structure generated beside the finished town gets a road from the town.
    Predicate<BlockState> road = state -> state.m_60713_(Blocks.f_49994_) || state.m_60713_(Blocks.f_152481_);
    BlockPos east = center.m_7918_(40, -4, -30);
    // No road blocks may be in the box 40 to 130 east of the centre before a structure is
    // generated 90 east; afterwards some must appear there.
    assertTrue(find(east, center.m_7918_(130, 4, 30), road).isEmpty());
    ForgeGame.player().m_6034_(center.m_123341_() + 90, 64, center.m_123343_());
    assertTrue(ForgeGame.command("awworldgen generate").startsWith("AWS generation accepted"));
    assertTrue(tickUntil(2000, () -> !find(east, center.m_7918_(130, 4, 30), road).isEmpty()));
  }

  @Test
  void cliffStructureIsCarvedIntoAMountainFace() {
    ChunkPos chunk = candidate(20000 >> 4, 7000 >> 4);
    // Away from the town candidate of its region, so no town claims the plateau first.
    for (ChunkPos town = AwtWorldGenerator.candidateChunk(level().m_7328_(), chunk);
        Math.max(Math.abs(town.f_45578_ - chunk.f_45578_), Math.abs(town.f_45579_ - chunk.f_45579_)) < 10;
        town = AwtWorldGenerator.candidateChunk(level().m_7328_(), chunk)) {
      // Steps to the next candidate east while the town candidate for the current chunk lies
      // within 10 chunks on both axes (the larger of the two differences).
      chunk = candidate(chunk.f_45578_ + 1, chunk.f_45579_);
    }
    ChunkPos site = chunk;
    standAt(chunk.m_45604_() - 40, chunk.m_45605_() - 40, 96);
    BlockState stone = Blocks.f_50069_.m_49966_();
    // A block of stone 48 wide (x + 8 to + 55) and 96 deep, from y 64 to 99, inside and east of
    // the chunk. The entry must reach at least x + 8, into the stone.
    for (int x = chunk.m_45604_() + 8; x < chunk.m_45604_() + 56; x++) {
      for (int z = chunk.m_45605_() - 40; z < chunk.m_45605_() + 56; z++) {
        for (int y = 64; y < 100; y++) level().m_7731_(new BlockPos(x, y, z), stone, 2 | 16);
      }
    }
    level().m_6325_(chunk.f_45578_, chunk.f_45579_);
    assertTrue(tickUntil(6000, () -> entryIn(site, 64) != null));
    AwsWorldGenerationData.Entry entry = entryIn(site, 64);
    assertEquals("basic/cliff/CliffNook.aws", entry.template());
    BlockPos min = new BlockPos(entry.minX(), entry.minY(), entry.minZ()), max = new BlockPos(entry.maxX(), entry.maxY(), entry.maxZ());
    assertEquals(1, find(min, max, is(Blocks.f_50081_)).size());
    assertTrue(find(min, max, is(Blocks.f_50222_)).size() > 10);
    assertTrue(entry.maxX() >= site.m_45604_() + 8, "reaches into the rock");
  }

  @Test
  void playerBuiltPlacementLeavesUnconfiguredChestsEmpty() {
    Player player = standAt(X + 600, 7000, 12);
    // Placed as player-built with no marker item. Opening its first chest must leave it empty,
    // unlike the town marker's chests, which get a table.
    assertTrue(AwsTemplatePlacer.placePlayerBuilt(level(), new BlockPos(X + 606, 64, 7006), "basic/towns/HamletCottage.aws", Direction.NORTH));
    BlockPos chest = find(new BlockPos(X + 600, 60, 7000), new BlockPos(X + 612, 70, 7012), is(Blocks.CHEST)).get(0);
    open(player, chest);
    assertTrue(((ChestBlockEntity) level().m_7702_(chest)).m_7983_());
  }

  @Test
  void pirateChestsGetPirateLoot() {
    BlockPos pos = new BlockPos(X + 700, 64, 7000);
    // Each resolve gets a template path and a display name, and only the resolved table id is
    // compared.
    assertEquals("ancientwarfare:chests/pirate_treasure",
        StructureEmptyContainerLootResolver.resolve(level(), pos, "pirate/PirateTreasure.aws", "Pirate Treasure").table().toString());
    assertEquals("ancientwarfare:chests/pirate_provisions",
        StructureEmptyContainerLootResolver.resolve(level(), pos, "pirate/PirateKitchen.aws", "Pirate Kitchen").table().toString());
    assertEquals("ancientwarfare:chests/castle_treasury_high_value",
        StructureEmptyContainerLootResolver.resolve(level(), pos, "castle/RoyalTreasury.aws", "Royal Treasury").table().toString());
  }

  @Test
  void bareLegacyTableNameGetsTheTierOfItsWords() {
    // A bare legacy name maps to a tier constant, while a full namespaced id comes back unchanged.
    assertEquals(StructureLootTierResolver.HIGH, StructureLootTierResolver.resolveLegacyTable("dungeon_treasure"));
    assertEquals(new ResourceLocation("minecraft:chests/simple_dungeon"), StructureLootTierResolver.resolveLegacyTable("minecraft:chests/simple_dungeon"));
  }

  @Test
  void specialLootEffectNamedByItsStringIdIsKept() {
    // The effect id is written as the string form of its registry key. The settings should still
    // yield one effect, with its duration of 200.
    CompoundTag effect = new CompoundTag();
    effect.m_128359_("Id", BuiltInRegistries.f_256974_.m_7981_(MobEffects.f_19605_).toString());
    effect.m_128405_("Duration", 200);
    ListTag effects = new ListTag();
    effects.add(effect);
    CompoundTag settings = new CompoundTag();
    settings.m_128365_("effects", effects);
    assertEquals(1, SpecialLootSettings.effects(settings).size());
    assertEquals(200, SpecialLootSettings.effects(settings).get(0).m_19557_());
  }
}
