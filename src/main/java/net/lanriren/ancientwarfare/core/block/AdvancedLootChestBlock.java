/*
 * A chest block whose block entity keeps structure-loot metadata (a table name, a roll count and a
 * seed, plus optional special settings) in an extra data tag. Opening the chest runs
 * activateConnected: it checks access on each half of a double chest, upgrades plain chest block
 * entities, and takes pending special effects. It then calls generateConnectedLoot, which rolls
 * every pending table and spreads the combined stacks over the halves with one shared seed. Table,
 * rolls and seed are removed before the table is rolled, so a later open finds nothing pending.
 * restoreFormerLootrChest rebuilds marked chests as this block, keeping their items and data.
 */
package net.lanriren.ancientwarfare.core.block;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.FullChunkStatus;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.CompoundContainer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.lanriren.ancientwarfare.core.AncientWarfareCore;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.compat.IceAndFireStructureLootCompat;
import net.lanriren.ancientwarfare.core.compat.SlashBladeStructureLootCompat;
import net.lanriren.ancientwarfare.core.item.LootChestPlacerItem;
import net.lanriren.ancientwarfare.core.structure.LegacyLootDistribution;
import net.lanriren.ancientwarfare.core.structure.LootRewardHelper;
import net.lanriren.ancientwarfare.core.structure.SpecialLootActivation;
import net.lanriren.ancientwarfare.core.structure.SpecialLootSettings;
import net.lanriren.ancientwarfare.core.structure.StructureLootTierResolver;
import net.lanriren.ancientwarfare.core.tile.AdvancedLootChestBlockEntity;

public class AdvancedLootChestBlock extends ChestBlock {
  /**
   * Keys inside the chest's extra data tag. TABLE, ROLLS and SEED hold pending loot; the others
   * hold special settings, conversion markers and the generated-structure flag.
   */
  private static final String TABLE_TAG = "AWStructureLootTable";
  private static final String ROLLS_TAG = "AWStructureLootRolls";
  private static final String SEED_TAG = "AWStructureLootSeed";
  private static final String LEGACY_SETTINGS_TAG = "AWLegacyLootSettings";
  private static final String LEGACY_LOOTR_CONVERTED_TAG = "AWLootrConverted";
  private static final String LEGACY_LOOTR_ID_TAG = "AWLootrId";
  private static final String GENERATED_STRUCTURE_TAG = "AWGeneratedStructureContainer";

  public AdvancedLootChestBlock(
      BlockBehaviour.Properties properties,
      Supplier<BlockEntityType<? extends ChestBlockEntity>> blockEntityType) {
    super(properties, blockEntityType);
  }

  /**
   * Stores the table setup, then gives the SlashBlade compat a second seed: the given seed XOR a
   * fixed constant, so its rolls do not repeat the table's seed.
   */
  public static void configureLoot(
      ChestBlockEntity chest, ResourceLocation table, int rolls, long seed) {
    configureLootData(chest, table, rolls, seed);
    SlashBladeStructureLootCompat.configure(chest, seed ^ 0x534c415348424c41L);
  }

  /**
   * Stores the same metadata as configureLoot with exactly one roll, but skips the SlashBlade
   * compat step.
   */
  public static void configureBasicLoot(ChestBlockEntity chest, ResourceLocation table, long seed) {
    configureLootData(chest, table, 1, seed);
  }

  public static void storeLegacyLootSettings(ChestBlockEntity chest, CompoundTag settings) {
    // Null or empty settings return early, so neither an empty settings tag nor the
    // generated-structure flag gets written.
    if (settings == null || settings.m_128456_()) {
      return;
    }
    data(chest).m_128365_(LEGACY_SETTINGS_TAG, settings.m_6426_());
    data(chest).m_128379_(GENERATED_STRUCTURE_TAG, true);
    chest.m_6596_();
  }

  public static boolean hasLegacyLootSettings(ChestBlockEntity chest) {
    return data(chest).m_128441_(LEGACY_SETTINGS_TAG);
  }

  /**
   * Builds the settings view used for editing, starting from the stored legacy settings. When a
   * table is pending, it overlays hasLoot, the table name and the roll count, floored at 1 (a
   * stored 0 reads back as 1). With no pending table, the loot fields go through
   * SpecialLootSettings.consumeLoot instead.
   */
  public static CompoundTag lootSettings(ChestBlockEntity chest) {
    CompoundTag settings = data(chest).m_128469_(LEGACY_SETTINGS_TAG).m_6426_();
    if (hasConfiguredLoot(chest)) {
      settings.m_128379_("hasLoot", true);
      settings.m_128359_("lootTableName", data(chest).m_128461_(TABLE_TAG));
      settings.m_128405_("lootRolls", Math.max(1, data(chest).m_128451_(ROLLS_TAG)));
    } else {
      SpecialLootSettings.consumeLoot(settings);
    }
    return settings;
  }

  /**
   * Validates and stores the settings, then clears any pending table, rolls and seed before
   * reconfiguring, so with hasLoot off no table is left to roll. Each apply draws a fresh random
   * seed from the chest's level, so the same settings give different loot.
   */
  public static void applyLootSettings(ChestBlockEntity chest, CompoundTag settings) {
    CompoundTag clean = SpecialLootSettings.validate(settings);
    storeLegacyLootSettings(chest, clean);
    data(chest).m_128473_(TABLE_TAG);
    data(chest).m_128473_(ROLLS_TAG);
    data(chest).m_128473_(SEED_TAG);
    if (clean.m_128471_("hasLoot")) {
      configureLoot(
          chest,
          SpecialLootSettings.id(clean.m_128461_("lootTableName")),
          clean.m_128451_("lootRolls"),
          chest.m_58904_().f_46441_.m_188505_());
    }
    chest.m_6596_();
  }

  /**
   * Called before a menu opens; false keeps it closed. Off the server it always allows opening.
   * Access is checked for every part before anything changes. If player.m_5833_() holds, opening
   * is allowed without touching loot. A blocked activation returns before any effect or loot is
   * taken.
   */
  public static boolean activateConnected(Level level, BlockPos pos, Player player) {
    if (!(level instanceof ServerLevel serverLevel)) {
      return true;
    }
    List<BlockPos> positions = connectedChestPositions(level, pos);
    for (BlockPos part : positions) {
      if (!AWCorePlatform.canAccessStructureContainer(player, part)) {
        return false;
      }
    }
    if (player.m_5833_()) {
      return true;
    }
    if (SpecialLootActivation.blocked(player, level, positions)) {
      return false;
    }
    // Upgrades any plain chest block entity first, so the steps below read and write the mod's
    // block entity.
    for (BlockPos part : positions) {
      repairBlockEntity(level, part);
    }
    // pending holds one effects tag per position, in the same order as positions, and is empty for
    // parts without legacy settings. Effects are taken and loot settings consumed here, so a later
    // open does not find them again.
    List<CompoundTag> pending = new ArrayList<>();
    for (BlockPos part : positions) {
      CompoundTag effects = new CompoundTag();
      if (level.m_7702_(part) instanceof ChestBlockEntity chest && hasLegacyLootSettings(chest)) {
        CompoundTag settings = data(chest).m_128469_(LEGACY_SETTINGS_TAG);
        effects = SpecialLootSettings.takeEffects(settings, true);
        SpecialLootSettings.consumeLoot(settings);
        chest.m_6596_();
      }
      pending.add(effects);
    }
    boolean goodToOpen = true;
    // If any part will throw a splash potion or spawn an entity, the click is blocked before the
    // effects run.
    if (pending.stream()
        .anyMatch(tag -> tag.m_128471_("splashPotion") || tag.m_128471_("spawnEntity"))) {
      SpecialLootActivation.blockClick(player, level, positions);
    }
    // The &= still calls execute for every part after one returns false. Loot is generated
    // regardless, and the click is blocked afterwards only if some effect returned false.
    for (int i = 0; i < positions.size(); i++) {
      goodToOpen &=
          SpecialLootActivation.execute(serverLevel, positions.get(i), player, pending.get(i));
    }
    generateConnectedLoot(level, pos, player);
    if (!goodToOpen) {
      SpecialLootActivation.blockClick(player, level, positions);
    }
    return goodToOpen;
  }

  /**
   * Replaces a plain ChestBlockEntity on this block with an AdvancedLootChestBlockEntity that
   * carries the same saved data. It runs only on the server and only when the chunk is present and
   * at FULL status. The >> 4 shift turns block coordinates into chunk coordinates: x = 37 gives
   * chunk 2, and x = -1 gives chunk -1.
   */
  public static void repairBlockEntity(Level level, BlockPos pos) {
    if (!(level instanceof ServerLevel serverLevel)) {
      return;
    }
    LevelChunk chunk =
        serverLevel
            .m_7726_()
            .m_7131_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    if (chunk == null || !chunk.m_287138_().m_287205_(FullChunkStatus.FULL)) {
      return;
    }
    BlockState state = chunk.m_8055_(pos);
    // Returns when the block is no longer this chest, when there is no chest entity, or when the
    // entity is already the mod's type, so repeated calls change nothing.
    if (!(state.m_60734_() instanceof AdvancedLootChestBlock)
        || !(chunk.m_62954_().get(pos) instanceof ChestBlockEntity old)
        || old instanceof AdvancedLootChestBlockEntity) {
      return;
    }
    // The old entity's saved tag is loaded into the replacement before it is put into the chunk.
    // The chunk and the block update are then flagged with the unchanged state.
    CompoundTag saved = old.m_187482_();
    AdvancedLootChestBlockEntity replacement = new AdvancedLootChestBlockEntity(pos, state);
    replacement.m_142466_(saved);
    chunk.m_142170_(replacement);
    chunk.m_8092_(true);
    replacement.m_6596_();
    level.m_7260_(pos, replacement.m_58900_(), replacement.m_58900_(), 2);
  }

  public static void markGeneratedStructure(ChestBlockEntity chest) {
    data(chest).m_128379_(GENERATED_STRUCTURE_TAG, true);
    chest.m_6596_();
  }

  /**
   * Also true while pending loot or legacy settings remain, so a chest holding loot data counts
   * even without the flag.
   */
  public static boolean isGeneratedStructure(ChestBlockEntity chest) {
    return data(chest).m_128471_(GENERATED_STRUCTURE_TAG)
        || hasConfiguredLoot(chest)
        || hasLegacyLootSettings(chest);
  }

  /**
   * Rolls are floored at 1, so 0 or -3 are stored as 1. The block update is sent only when the
   * chest already has a level.
   */
  private static void configureLootData(
      ChestBlockEntity chest, ResourceLocation table, int rolls, long seed) {
    CompoundTag data = data(chest);
    data.m_128379_(GENERATED_STRUCTURE_TAG, true);
    data.m_128359_(TABLE_TAG, table.toString());
    data.m_128405_(ROLLS_TAG, Math.max(1, rolls));
    data.m_128356_(SEED_TAG, seed);
    chest.m_6596_();
    if (chest.m_58904_() != null) {
      chest.m_58904_()
          .m_7260_(chest.m_58899_(), chest.m_58900_(), chest.m_58900_(), 2);
    }
    AncientWarfareCore.LOG.debug(
        "Configured structure chest loot at {}: {} x{}",
        chest.m_58899_(),
        table,
        rolls);
  }

  public static boolean hasConfiguredLoot(ChestBlockEntity chest) {
    return data(chest).m_128441_(TABLE_TAG);
  }

  /**
   * Positions are sorted, so the chest order, the compound container and the distribution seed do
   * not depend on which half was clicked. If any part fails the access check, it returns false
   * before anything is rolled.
   */
  public static boolean generateConnectedLoot(Level level, BlockPos pos, Player player) {
    List<BlockPos> positions =
        connectedChestPositions(level, pos).stream().sorted().toList();
    for (BlockPos part : positions) {
      if (!AWCorePlatform.canAccessStructureContainer(player, part)) {
        return false;
      }
    }
    List<ItemStack> generated = new ArrayList<>();
    List<ChestBlockEntity> chests = new ArrayList<>();
    boolean processed = false;
    long distributionSeed = connectedDistributionSeed(level, positions);
    for (BlockPos chestPos : positions) {
      if (level.m_7702_(chestPos) instanceof ChestBlockEntity chest) {
        chests.add(chest);
        // Chests with nothing pending still join the container, so generated loot can spread into
        // them too.
        if (!hasConfiguredLoot(chest)
            && !IceAndFireStructureLootCompat.hasPendingLoot(chest)
            && !SlashBladeStructureLootCompat.hasPendingLoot(chest)) {
          continue;
        }
        generated.addAll(rollLoot(chest, player));
        processed = true;
      }
    }
    // Only when something was rolled are the chests chained into a CompoundContainer in sorted
    // order, so the fill treats both halves as one inventory. The Random comes from the combined
    // seed, so the layout is repeatable for the same chests and seeds.
    if (processed && !chests.isEmpty()) {
      Container container = chests.get(0);
      for (int index = 1; index < chests.size(); index++) {
        container = new CompoundContainer(container, chests.get(index));
      }
      LegacyLootDistribution.fill(container, generated, new Random(distributionSeed));
      for (ChestBlockEntity chest : chests) {
        chest.m_6596_();
      }
    }
    return processed;
  }

  /**
   * Does nothing and returns false unless the clicked chest carries the converted marker. Every
   * connected part with the marker is rebuilt as an advanced loot chest. Three state properties
   * are copied from the old state, one of them the chest type, so the double-chest pairing
   * survives.
   */
  public static boolean restoreFormerLootrChest(Level level, BlockPos pos) {
    if (!(level.m_7702_(pos) instanceof ChestBlockEntity clicked)
        || !data(clicked).m_128471_(LEGACY_LOOTR_CONVERTED_TAG)) {
      return false;
    }
    List<BlockPos> positions = connectedChestPositions(level, pos);
    List<RestoredChest> saved = new ArrayList<>();
    // The first pass snapshots items and data for all parts before any block is set. A second pass
    // sets the blocks and a third restores contents, so no half is replaced before every half has
    // been read.
    for (BlockPos chestPos : positions) {
      BlockState state = level.m_8055_(chestPos);
      if (!(level.m_7702_(chestPos) instanceof ChestBlockEntity chest)
          || !data(chest).m_128471_(LEGACY_LOOTR_CONVERTED_TAG)) {
        continue;
      }
      List<ItemStack> items = new ArrayList<>();
      for (int slot = 0; slot < chest.m_6643_(); slot++) {
        items.add(chest.m_8020_(slot).m_41777_());
      }
      // The marker and id are removed from the snapshot, so the restored chest does not take this
      // path again.
      CompoundTag persistentData = data(chest).m_6426_();
      persistentData.m_128473_(LEGACY_LOOTR_CONVERTED_TAG);
      persistentData.m_128473_(LEGACY_LOOTR_ID_TAG);
      BlockState replacement =
          AWCoreRegistryAccess.block(AWCoreIds.ADVANCED_LOOT_CHEST)
              .m_49966_()
              .m_61124_(f_51478_, state.m_61143_(f_51478_))
              .m_61124_(f_51479_, state.m_61143_(f_51479_))
              .m_61124_(f_51480_, state.m_61143_(f_51480_));
      saved.add(new RestoredChest(chestPos, replacement, items, persistentData));
    }
    for (RestoredChest chest : saved) {
      level.m_7731_(chest.pos(), chest.state(), 3);
    }
    for (RestoredChest chest : saved) {
      if (level.m_7702_(chest.pos()) instanceof ChestBlockEntity restored) {
        // Writes only as many slots as both the new chest and the snapshot have. For example, 27
        // saved stacks into a 27-slot chest all land; any surplus is ignored.
        for (int slot = 0; slot < Math.min(restored.m_6643_(), chest.items().size()); slot++) {
          restored.m_6836_(slot, chest.items().get(slot));
        }
        // The cleaned snapshot data is written into the new entity's data, restoring any pending
        // table, seed and settings.
        data(restored).m_128391_(chest.persistentData());
        restored.m_6596_();
      }
    }
    return !saved.isEmpty();
  }

  /**
   * Always creates the mod's block entity rather than the parent's default type.
   */
  @Override
  public BlockEntity m_142194_(BlockPos pos, BlockState state) {
    return new AdvancedLootChestBlockEntity(pos, state);
  }

  /**
   * Wraps the parent's provider so activation runs when the menu is actually created. A failed
   * activation yields no menu, and a null parent provider is passed through as null.
   */
  @Override
  public MenuProvider m_7246_(BlockState state, Level level, BlockPos pos) {
    MenuProvider delegate = super.m_7246_(state, level, pos);
    if (delegate == null) {
      return null;
    }
    return new MenuProvider() {
      @Override
      public Component m_5446_() {
        return delegate.m_5446_();
      }

      @Override
      public AbstractContainerMenu m_7208_(int id, Inventory inventory, Player player) {
        if (!activateConnected(level, pos, player)) {
          return null;
        }
        return delegate.m_7208_(id, inventory, player);
      }
    };
  }

  @Override
  public InteractionResult m_6227_(
      BlockState state,
      Level level,
      BlockPos pos,
      Player player,
      InteractionHand hand,
      BlockHitResult hit) {
    // A held LootChestPlacerItem is used on the chest instead of opening it, on both sides.
    if (player.m_21120_(hand).m_41720_() instanceof LootChestPlacerItem tool) {
      return tool.m_6225_(new UseOnContext(player, hand, hit));
    }
    // When level.f_46443_ is set, the use returns SUCCESS with no access check or loot handling.
    if (level.f_46443_) {
      return InteractionResult.SUCCESS;
    }
    if (!AWCorePlatform.canAccessStructureContainer(player, pos)) {
      return InteractionResult.FAIL;
    }
    AncientWarfareCore.LOG.debug(
        "Advanced loot chest use: pos={}, stateBlock={}, blockEntity={}, configured={}, table={}, rolls={}, player={}, creative={}",
        pos,
        state.m_60734_(),
        level.m_7702_(pos) == null ? "null" : level.m_7702_(pos).getClass().getSimpleName(),
        level.m_7702_(pos) instanceof ChestBlockEntity chest && hasConfiguredLoot(chest),
        level.m_7702_(pos) instanceof ChestBlockEntity tableChest
            ? data(tableChest).m_128461_(TABLE_TAG)
            : "",
        level.m_7702_(pos) instanceof ChestBlockEntity rollsChest
            ? data(rollsChest).m_128451_(ROLLS_TAG)
            : 0,
        player.m_36316_().getName(),
        player.m_150110_().f_35937_);
    // A failed activation answers CONSUME, so the use ends without opening the chest.
    if (!activateConnected(level, pos, player)) {
      return InteractionResult.CONSUME;
    }
    return super.m_6227_(state, level, pos, player, hand, hit);
  }

  /**
   * Always lists pos first. The partner half is added only when both blocks are the same chest
   * block with non-SINGLE types that differ from each other, their other compared property
   * matches, and level.m_46805_ holds for the partner. The result has one or two positions.
   */
  public static List<BlockPos> connectedChestPositions(Level level, BlockPos pos) {
    List<BlockPos> positions = new ArrayList<>();
    positions.add(pos);
    BlockState state = level.m_8055_(pos);
    if (!(state.m_60734_() instanceof ChestBlock)
        || !state.m_61138_(f_51479_)
        || state.m_61143_(f_51479_) == ChestType.SINGLE) {
      return positions;
    }
    BlockPos neighbor = pos.m_121945_(ChestBlock.m_51584_(state));
    if (!level.m_46805_(neighbor)) {
      return positions;
    }
    BlockState neighborState = level.m_8055_(neighbor);
    if (neighborState.m_60734_() instanceof ChestBlock
        && neighborState.m_61138_(f_51479_)
        && neighborState.m_61143_(f_51479_) != ChestType.SINGLE
        && neighborState.m_61143_(f_51479_) != state.m_61143_(f_51479_)
        && neighborState.m_60713_(state.m_60734_())
        && neighborState.m_61143_(f_51478_) == state.m_61143_(f_51478_)) {
      positions.add(neighbor);
    }
    return positions;
  }

  // Mixes the sorted chest positions and their stored seeds into one order-independent seed.
  private static long connectedDistributionSeed(Level level, List<BlockPos> positions) {
    // Fixed starting value. Each step XORs in the packed position and, if one is stored, the
    // chest's seed, then rotates left 17 bits and multiplies by a fixed odd constant, so every
    // part changes the result.
    long seed = 4922246660975051592L;
    for (BlockPos chestPos : positions.stream().sorted().toList()) {
      long part = chestPos.m_121878_();
      if (level.m_7702_(chestPos) instanceof ChestBlockEntity chest
          && data(chest).m_128441_(SEED_TAG)) {
        part ^= data(chest).m_128454_(SEED_TAG);
      }
      seed = Long.rotateLeft(seed ^ part, 17) * -7046029254386353131L;
    }
    return seed;
  }

  /**
   * Single-chest path: fills only this chest with its rolled loot. It uses the stored seed for the
   * layout, or a fresh random one when none is stored, and returns silently without access or
   * outside a server level.
   */
  public static void generateLoot(ChestBlockEntity chest, Player player) {
    if (!AWCorePlatform.canAccessStructureContainer(player, chest.m_58899_())) {
      return;
    }
    if (!(chest.m_58904_() instanceof ServerLevel serverLevel)) {
      return;
    }
    long seed =
        data(chest).m_128441_(SEED_TAG)
            ? data(chest).m_128454_(SEED_TAG)
            : serverLevel.f_46441_.m_188505_();
    LegacyLootDistribution.fill(chest, rollLoot(chest, player), new Random(seed));
  }

  /**
   * Gathers stacks from the pending table and the Ice and Fire and SlashBlade compat loot, but
   * does not touch the inventory; the caller decides where the stacks go.
   */
  private static List<ItemStack> rollLoot(ChestBlockEntity chest, Player player) {
    List<ItemStack> generated = new ArrayList<>();
    CompoundTag data = data(chest);
    String tableName = data.m_128461_(TABLE_TAG);
    // tableId may be null (checked below); in that case only compat loot is gathered.
    ResourceLocation tableId = ResourceLocation.m_135820_(tableName);
    if (!(chest.m_58904_() instanceof ServerLevel serverLevel)) {
      return generated;
    }
    AncientWarfareCore.LOG.debug(
        "Advanced loot generation start: pos={}, blockEntity={}, table={}, rolls={}, itemsBefore={}, player={}",
        chest.m_58899_(),
        chest.getClass().getSimpleName(),
        tableName,
        data.m_128451_(ROLLS_TAG),
        countNonEmpty(chest),
        player == null ? "null" : player.m_36316_().getName());
    ResourceLocation generatedTable = null;
    // Read before the seed is removed below. When it is 0, each roll draws a fresh random seed
    // instead.
    long configuredSeed = data.m_128454_(SEED_TAG);
    if (tableId != null) {
      long seed = configuredSeed;
      generatedTable = StructureLootTierResolver.resolveStoredTable(tableId);
      // The stored roll count, floored at 1, goes to the gameplay config together with the
      // resolved table and seed, and the config returns the count actually rolled.
      int rolls =
          AWCorePlatform.gameplayConfig()
              .effectiveLootRolls(generatedTable, Math.max(1, data.m_128451_(ROLLS_TAG)), seed);
      // Pending table data is removed before the first roll, so the table is not rolled again on a
      // later open.
      data.m_128473_(TABLE_TAG);
      data.m_128473_(ROLLS_TAG);
      data.m_128473_(SEED_TAG);
      if (hasLegacyLootSettings(chest)) {
        SpecialLootSettings.consumeLoot(data.m_128469_(LEGACY_SETTINGS_TAG));
      }
      chest.m_6596_();
      LootTable table = serverLevel.m_7654_().m_278653_().m_278676_(generatedTable);
      LootParams params =
          new LootParams.Builder(serverLevel)
              .m_287286_(LootContextParams.f_81460_, Vec3.m_82512_(chest.m_58899_()))
              .m_287239_(player == null ? 0.0F : player.m_36336_())
              .m_287235_(LootContextParamSets.f_81411_);
      // One set is shared by every roll of this chest and passed into each table roll.
      Set<String> seenResearch = new HashSet<>();
      for (int roll = 0; roll < rolls; roll++) {
        // A nonzero seed gives consecutive per-roll seeds: seed 100 with 3 rolls uses 100, 101 and
        // 102. The count scaling XORs in a fixed constant, so it does not reuse the roll seed
        // directly.
        long rollSeed = seed == 0L ? serverLevel.f_46441_.m_188505_() : seed + roll;
        List<ItemStack> loot =
            LootRewardHelper.getLootWithoutDuplicateResearch(table, params, rollSeed, seenResearch);
        loot =
            LootRewardHelper.scaleItemCounts(
                loot,
                AWCorePlatform.gameplayConfig().lootItemCountMultiplier(),
                rollSeed ^ 0x434f554e54534c4cL);
        generated.addAll(loot);
      }
    }
    // Compat loot is fetched whether or not its toggle is on; with the toggle off, the fetched
    // stacks are simply not added.
    List<ItemStack> iceAndFireLoot = IceAndFireStructureLootCompat.consumeChestLoot(chest);
    if (AWCorePlatform.gameplayConfig().iceAndFireBonusLoot()) {
      iceAndFireLoot =
          LootRewardHelper.scaleItemCounts(
              iceAndFireLoot,
              AWCorePlatform.gameplayConfig().lootItemCountMultiplier(),
              configuredSeed ^ 0x494345414e444649L);
      generated.addAll(iceAndFireLoot);
    }
    List<ItemStack> slashBladeLoot = SlashBladeStructureLootCompat.consumeChestLoot(chest);
    if (AWCorePlatform.gameplayConfig().slashBladeBonusLoot()) {
      slashBladeLoot =
          LootRewardHelper.scaleItemCounts(
              slashBladeLoot,
              AWCorePlatform.gameplayConfig().lootItemCountMultiplier(),
              configuredSeed ^ 0x534c415348424c41L);
      generated.addAll(slashBladeLoot);
    }
    chest.m_6596_();
    AncientWarfareCore.LOG.debug(
        "Advanced loot rolls complete: pos={}, generatedTable={}, generatedStacks={}, pendingMetadata={}",
        chest.m_58899_(),
        generatedTable,
        generated.size(),
        hasConfiguredLoot(chest));
    // The info line appears only when a table was rolled, not for compat-only loot.
    if (generatedTable != null) {
      AncientWarfareCore.LOG.info(
          "Generated structure chest loot at {} from {}", chest.m_58899_(), generatedTable);
    }
    return generated;
  }

  /**
   * Used only for the debug log at the start of rollLoot.
   */
  private static int countNonEmpty(ChestBlockEntity chest) {
    int count = 0;
    for (int slot = 0; slot < chest.m_6643_(); slot++) {
      if (!chest.m_8020_(slot).m_41619_()) {
        count++;
      }
    }
    return count;
  }

  /**
   * Every read and write of loot metadata in this class goes through the tag returned by the
   * platform layer.
   */
  private static CompoundTag data(ChestBlockEntity chest) {
    return AWCorePlatform.blockEntityData(chest);
  }

  /**
   * Snapshot of one chest, taken before its block is replaced and applied after.
   */
  private record RestoredChest(
      BlockPos pos, BlockState state, List<ItemStack> items, CompoundTag persistentData) {}
}
