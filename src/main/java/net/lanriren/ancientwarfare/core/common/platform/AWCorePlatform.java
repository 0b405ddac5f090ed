/*
 * Holds the loader-specific services that shared core code calls into, each kept in a static field
 * that a loader entry point replaces through a setter. Callers use the static forwarding methods,
 * which hand each call to whichever adapter is installed at that moment. Until a setter runs, each
 * field holds an inert default, so calls do nothing or return false, null, zero, empty or a fixed
 * value. Every setter treats null as a request to restore that same default, so no field is ever
 * left null. A few forwarding methods screen out null arguments before the adapter is reached.
 */
package net.lanriren.ancientwarfare.core.common.platform;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.function.BiPredicate;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.lanriren.ancientwarfare.core.common.inventory.ItemHandlerAccess;
import net.lanriren.ancientwarfare.core.common.npc.BardTrack;
import net.lanriren.ancientwarfare.core.common.structure.AdvancedSpawnerConfig;
import net.lanriren.ancientwarfare.core.common.worksite.WorkSite;

public final class AWCorePlatform {

  /**
   * The default opener ignores both kinds of open request, so without an adapter the menu calls
   * have no effect.
   */
  private static PlatformMenuOpener menuOpener = new NoopMenuOpener();
  /**
   * The default reports false for every force or release request.
   */
  private static PlatformChunkLoader chunkLoader = new NoopChunkLoader();
  /**
   * The default yields a null reach attribute, so callers of entityReachAttribute must cope with
   * null until an adapter is set.
   */
  private static PlatformAttributeAccess attributeAccess = new NoopAttributeAccess();
  /**
   * The default builds no packet and returns null for every entity.
   */
  private static PlatformEntitySpawnPacket entitySpawnPacket = entity -> null;
  /**
   * The default reports every mod id as absent, so checks through isModLoaded fail until a loader
   * adapter is set.
   */
  private static PlatformModLoader modLoader = modId -> false;
  /**
   * The default is the relative path config, which resolves against the process working directory
   * when used for file access.
   */
  private static PlatformConfigDirectory configDirectory = () -> Path.of("config");
  /**
   * The default gives a burn time of 0 for every stack, including empty ones.
   */
  private static PlatformFuel fuel = stack -> 0;
  private static PlatformWorkSiteAccess workSiteAccess = (level, pos) -> Optional.empty();
  /**
   * The default finds no handler and returns null, so findItemHandler callers must handle null
   * even for non-null block entities.
   */
  private static PlatformInventoryAccess inventoryAccess = (blockEntity, side) -> null;
  private static PlatformTagAccess tagAccess = new NoopTagAccess();
  private static PlatformGameplayConfig gameplayConfig = new NoopGameplayConfig();
  private static PlatformSoundAccess soundAccess = name -> null;
  private static PlatformMailboxNetwork mailboxNetwork = new NoopMailboxNetwork();
  private static PlatformWarehouseNetwork warehouseNetwork = new NoopWarehouseNetwork();
  private static PlatformStructureNetwork structureNetwork = new NoopStructureNetwork();
  /**
   * The default lets every player open every structure container; a stricter rule exists only once
   * a predicate is installed through setStructureContainerAccess.
   */
  private static BiPredicate<Player, BlockPos> structureContainerAccess = (player, pos) -> true;
  private static PlatformNpcNetwork npcNetwork = new NoopNpcNetwork();
  private static PlatformClientNetwork clientNetwork = new NoopClientNetwork();
  /**
   * The default returns the tag held by block entities that implement CommonBlockEntityDataHolder
   * and a fresh empty tag for any other type.
   */
  private static PlatformBlockEntityData blockEntityData = blockEntity -> blockEntity instanceof CommonBlockEntityDataHolder holder
      ? holder.ancientWarfareData() : new CompoundTag();

  /**
   * Holds only static state and is never instantiated.
   */
  private AWCorePlatform() {}

  /**
   * Null reinstalls the no-op opener instead of leaving the field null; every other setter follows
   * the same rule with its own default.
   */
  public static void setMenuOpener(PlatformMenuOpener opener) {
    menuOpener = opener == null ? new NoopMenuOpener() : opener;
  }

  public static void setChunkLoader(PlatformChunkLoader loader) {
    chunkLoader = loader == null ? new NoopChunkLoader() : loader;
  }

  public static void setAttributeAccess(PlatformAttributeAccess access) {
    attributeAccess = access == null ? new NoopAttributeAccess() : access;
  }

  /**
   * Returns null while the default attribute access is installed.
   */
  public static Attribute entityReachAttribute() {
    return attributeAccess.entityReachAttribute();
  }

  public static void setEntitySpawnPacket(PlatformEntitySpawnPacket adapter) {
    entitySpawnPacket = adapter == null ? entity -> null : adapter;
  }

  /**
   * May return null, which is the default adapter's result for any entity.
   */
  public static Packet<ClientGamePacketListener> createEntitySpawnPacket(Entity entity) {
    return entitySpawnPacket.create(entity);
  }

  public static void setModLoader(PlatformModLoader adapter) {
    modLoader = adapter == null ? modId -> false : adapter;
  }

  public static boolean isModLoaded(String modId) {
    return modLoader.isLoaded(modId);
  }

  public static void setConfigDirectory(PlatformConfigDirectory adapter) {
    configDirectory = adapter == null ? () -> Path.of("config") : adapter;
  }

  /**
   * The adapter is asked on every call, so a later setConfigDirectory changes the path returned by
   * later calls.
   */
  public static Path configDirectory() {
    return configDirectory.configDirectory();
  }

  public static void setFuel(PlatformFuel adapter) {
    fuel = adapter == null ? stack -> 0 : adapter;
  }

  public static int fuelBurnTime(ItemStack stack) {
    return fuel.burnTime(stack);
  }

  public static void setWorkSiteAccess(PlatformWorkSiteAccess adapter) {
    workSiteAccess = adapter == null ? (level, pos) -> Optional.empty() : adapter;
  }

  /**
   * A null level or position short-circuits to empty before the adapter is asked, so adapters
   * reached through here never see null for either argument.
   */
  public static Optional<WorkSite> findCompatibleWorkSite(Level level, BlockPos pos) {
    return level == null || pos == null ? Optional.empty() : workSiteAccess.findCompatibleWorkSite(level, pos);
  }

  public static void setInventoryAccess(PlatformInventoryAccess adapter) {
    inventoryAccess = adapter == null ? (blockEntity, side) -> null : adapter;
  }

  /**
   * A null block entity yields null without reaching the adapter, while side is passed through as
   * given, including null.
   */
  public static ItemHandlerAccess findItemHandler(BlockEntity blockEntity, Direction side) {
    return blockEntity == null ? null : inventoryAccess.find(blockEntity, side);
  }

  public static void setTagAccess(PlatformTagAccess adapter) {
    tagAccess = adapter == null ? new NoopTagAccess() : adapter;
  }

  /**
   * A null state gives false without consulting the adapter.
   */
  public static boolean isOre(BlockState state) {
    return state != null && tagAccess.isOre(state);
  }

  /**
   * Both arguments must be non-null before the adapter is asked; for example isBiomeTagged(biome,
   * null) returns false directly.
   */
  public static boolean isBiomeTagged(Holder<Biome> biome, PlatformTagAccess.BiomeTag tag) {
    return biome != null && tag != null && tagAccess.isBiome(biome, tag);
  }

  public static void setGameplayConfig(PlatformGameplayConfig config) {
    gameplayConfig = config == null ? new NoopGameplayConfig() : config;
  }

  /**
   * Returns the installed object itself, so a caller that keeps this reference across a later
   * setGameplayConfig call keeps reading the old config.
   */
  public static PlatformGameplayConfig gameplayConfig() {
    return gameplayConfig;
  }

  public static void setSoundAccess(PlatformSoundAccess access) {
    soundAccess = access == null ? name -> null : access;
  }

  /**
   * Returns the adapter's result unchecked, which is null for every name under the default.
   */
  public static SoundEvent npcVoice(String name) {
    return soundAccess.npcVoice(name);
  }

  public static void setMailboxNetwork(PlatformMailboxNetwork network) {
    mailboxNetwork = network == null ? new NoopMailboxNetwork() : network;
  }

  /**
   * Mailbox and warehouse calls forward their arguments unchanged with no checks here, so nulls or
   * out-of-range indexes reach the adapter as given.
   */
  public static void sendMailboxConfig(BlockPos pos, int configType, String value, boolean set) {
    mailboxNetwork.sendConfig(pos, configType, value, set);
  }

  public static void requestMailboxList(BlockPos pos) {
    mailboxNetwork.requestList(pos);
  }

  public static void setWarehouseNetwork(PlatformWarehouseNetwork network) {
    warehouseNetwork = network == null ? new NoopWarehouseNetwork() : network;
  }

  public static void setWarehouseInterfaceFilter(BlockPos pos, int index, ItemStack filter, int quantity) {
    warehouseNetwork.setInterfaceFilter(pos, index, filter, quantity);
  }

  public static void addWarehouseInterfaceFilter(BlockPos pos) {
    warehouseNetwork.addInterfaceFilter(pos);
  }

  public static void removeWarehouseInterfaceFilter(BlockPos pos, int filterIndex) {
    warehouseNetwork.removeInterfaceFilter(pos, filterIndex);
  }

  public static void setWarehouseSearch(String query) {
    warehouseNetwork.setSearch(query);
  }

  public static void setWarehouseScrollRow(int row) {
    warehouseNetwork.setScrollRow(row);
  }

  /**
   * All six arguments reach the adapter in the same order; the default network discards them.
   */
  public static void clickWarehouseEntry(int containerId, int slot, int button, ClickType clickType,
      ItemStack expectedItem, ItemStack carriedItem) {
    warehouseNetwork.clickEntry(containerId, slot, button, clickType, expectedItem, carriedItem);
  }

  public static void setWarehouseStorageScrollPixels(int containerId, int pixels) {
    warehouseNetwork.setStorageScrollPixels(containerId, pixels);
  }

  public static void clickWarehouseStorageEntry(int containerId, int entrySlot, int button, ClickType clickType,
      ItemStack expectedItem, ItemStack carriedItem) {
    warehouseNetwork.clickStorageEntry(containerId, entrySlot, button, clickType, expectedItem, carriedItem);
  }

  public static void changeWarehouseStorageFilter(int containerId, int action, int filterIndex, int expectedCount,
      ItemStack expectedFilter, ItemStack carriedItem) {
    warehouseNetwork.changeStorageFilter(containerId, action, filterIndex, expectedCount, expectedFilter, carriedItem);
  }

  public static void setWarehouseStockFilter(BlockPos pos, int slot, ItemStack stack) {
    warehouseNetwork.setStockFilter(pos, slot, stack);
  }

  public static void setStructureNetwork(PlatformStructureNetwork network) {
    structureNetwork = network == null ? new NoopStructureNetwork() : network;
  }

  /**
   * Structure calls are forwarded as given; under the default network each one is dropped.
   */
  public static void saveStructureScan(BlockPos pos, String name) {
    structureNetwork.saveScan(pos, name);
  }

  public static void manageStructureTemplate(BlockPos pos, String name, boolean delete) {
    structureNetwork.manageTemplate(pos, name, delete);
  }

  public static void requestDraftingPreview(int containerId, int templateIndex, int requestId) {
    structureNetwork.requestDraftingPreview(containerId, templateIndex, requestId);
  }

  public static void setAdvancedSpawnerConfig(BlockPos pos, AdvancedSpawnerConfig config) {
    structureNetwork.setAdvancedSpawnerConfig(pos, config);
  }

  public static void saveLootSettings(int containerId, ResourceLocation container, CompoundTag settings) {
    structureNetwork.saveLootSettings(containerId, container, settings);
  }

  public static void requestLootInfo(BlockPos pos) {
    structureNetwork.requestLootInfo(pos);
  }

  public static void setStructureContainerAccess(BiPredicate<Player, BlockPos> access) {
    structureContainerAccess = access == null ? (player, pos) -> true : access;
  }

  /**
   * True for every player and position under the default predicate; null arguments go to the
   * predicate unchecked.
   */
  public static boolean canAccessStructureContainer(Player player, BlockPos pos) {
    return structureContainerAccess.test(player, pos);
  }

  public static void setNpcNetwork(PlatformNpcNetwork network) {
    npcNetwork = network == null ? new NoopNpcNetwork() : network;
  }

  public static void setNpcSkin(int entityId, String skin, boolean slim) {
    npcNetwork.setSkin(entityId, skin, slim);
  }

  public static void setBardTracks(int entityId, List<BardTrack> tracks) {
    npcNetwork.setBardTracks(entityId, tracks);
  }

  public static void setClientNetwork(PlatformClientNetwork network) {
    clientNetwork = network == null ? new NoopClientNetwork() : network;
  }

  /**
   * Null rebuilds the field's initial lambda, so clearing an adapter returns to reading
   * CommonBlockEntityDataHolder directly.
   */
  public static void setBlockEntityData(PlatformBlockEntityData access) {
    blockEntityData = access == null
        ? blockEntity -> blockEntity instanceof CommonBlockEntityDataHolder holder
            ? holder.ancientWarfareData() : new CompoundTag()
        : access;
  }

  /**
   * A null block entity gets a fresh empty tag; the default also returns a new tag for block
   * entities without the holder interface, and that tag is not stored anywhere, so writes to it
   * are lost.
   */
  public static CompoundTag blockEntityData(BlockEntity blockEntity) {
    return blockEntity == null ? new CompoundTag() : blockEntityData.data(blockEntity);
  }

  /**
   * Client actions are forwarded unchanged and are dropped under the default network.
   */
  public static void addWorkOrderPoint(BlockPos position, Direction side) {
    clientNetwork.addWorkOrderPoint(position, side);
  }

  public static void clearCommandBatonSelections() {
    clientNetwork.clearCommandBatonSelections();
  }

  public static void setVehicleInput(float forward, float turn) {
    clientNetwork.setVehicleInput(forward, turn);
  }

  public static void adjustVehicleWeapon(float pitch, float yaw) {
    clientNetwork.adjustVehicleWeapon(pitch, yaw);
  }

  public static void fireVehicleWeapon() {
    clientNetwork.fireVehicleWeapon();
  }

  public static void sendTraderToRoute(int traderId, BlockPos position) {
    clientNetwork.sendTraderToRoute(traderId, position);
  }

  /**
   * Supplies a writer that writes nothing, so the opener always receives a non-null writer from
   * this overload.
   */
  public static void openMenu(Player player, MenuProvider provider) {
    openMenu(player, provider, buffer -> {});
  }

  public static void openMenu(Player player, MenuProvider provider, Consumer<FriendlyByteBuf> extraDataWriter) {
    menuOpener.openMenu(player, provider, extraDataWriter);
  }

  public static void openBlockMenu(Player player, MenuProvider provider, BlockPos pos) {
    menuOpener.openBlockMenu(player, provider, pos);
  }

  /**
   * Returns the loader's result unchanged; the default always answers false.
   */
  public static boolean setChunkForced(ServerLevel level, BlockPos pos, ChunkPos chunkPos, boolean forced,
      boolean ticking) {
    return chunkLoader.setForced(level, pos, chunkPos, forced, ticking);
  }

  private static final class NoopMenuOpener implements PlatformMenuOpener {
    @Override
    public void openMenu(Player player, MenuProvider provider, Consumer<FriendlyByteBuf> extraDataWriter) {}

    @Override
    public void openBlockMenu(Player player, MenuProvider provider, BlockPos pos) {}
  }

  private static final class NoopChunkLoader implements PlatformChunkLoader {
    @Override
    public boolean setForced(ServerLevel level, BlockPos pos, ChunkPos chunkPos, boolean forced, boolean ticking) {
      return false;
    }
  }

  private static final class NoopAttributeAccess implements PlatformAttributeAccess {
    @Override
    public Attribute entityReachAttribute() {
      return null;
    }
  }

  private static final class NoopTagAccess implements PlatformTagAccess {
    @Override
    public boolean isOre(BlockState state) {
      return false;
    }

    @Override
    public boolean isBiome(Holder<Biome> biome, PlatformTagAccess.BiomeTag tag) {
      return false;
    }
  }

  /**
   * Used until a real config is set: loot rolls pass through unchanged, the item count multiplier
   * is 1 so counts stay unscaled, every boolean switch reads true, and the region and distance
   * methods return fixed numbers. Methods that have defaults in PlatformGameplayConfig are not
   * overridden, so those interface values apply here.
   */
  private static final class NoopGameplayConfig implements PlatformGameplayConfig {
    @Override
    public int effectiveLootRolls(ResourceLocation lootTable, int rolls, long seed) {
      // Ignores lootTable and seed; for example a request for 3 rolls gives 3 for any table and
      // seed.
      return rolls;
    }

    @Override
    public double lootItemCountMultiplier() {
      return 1d;
    }

    @Override
    public boolean preventDuplicateResearchNotes() {
      return true;
    }

    @Override
    public boolean iceAndFireBonusLoot() {
      return true;
    }

    @Override
    public boolean slashBladeBonusLoot() {
      return true;
    }

    @Override
    public boolean fillUnconfiguredStructureContainers() {
      return true;
    }

    @Override
    public boolean awsEnabled() {
      return true;
    }

    @Override
    public boolean largeAquaticAwsEnabled() {
      return true;
    }

    @Override
    public int awsRegionChunks() {
      return 12;
    }

    @Override
    public int awsSpawnProtectionDistance() {
      return 400;
    }

    @Override
    public int awsMinimumDistance() {
      return 192;
    }

    @Override
    public int awsAquaticMinimumDistance() {
      return 320;
    }

    @Override
    public boolean awtEnabled() {
      return true;
    }

    @Override
    public int awtRegionChunks() {
      return 96;
    }

    @Override
    public int awtSpawnProtectionDistance() {
      return 1200;
    }

    @Override
    public int awtMinimumDistance() {
      return 1800;
    }
  }

  /**
   * Ignores each call, so mailbox requests are dropped while no adapter is set.
   */
  private static final class NoopMailboxNetwork implements PlatformMailboxNetwork {
    @Override
    public void sendConfig(BlockPos pos, int configType, String value, boolean set) {}
    @Override
    public void requestList(BlockPos pos) {}
  }

  /**
   * Drops every warehouse request.
   */
  private static final class NoopWarehouseNetwork implements PlatformWarehouseNetwork {
    @Override
    public void setInterfaceFilter(BlockPos pos, int index, ItemStack filter, int quantity) {}
    @Override
    public void addInterfaceFilter(BlockPos pos) {}
    @Override
    public void removeInterfaceFilter(BlockPos pos, int filterIndex) {}
    @Override
    public void setSearch(String query) {}
    @Override
    public void setScrollRow(int row) {}
    @Override
    public void clickEntry(int containerId, int slot, int button, ClickType clickType, ItemStack expectedItem,
        ItemStack carriedItem) {}
    @Override
    public void setStorageScrollPixels(int containerId, int pixels) {}
    @Override
    public void clickStorageEntry(int containerId, int entrySlot, int button, ClickType clickType,
        ItemStack expectedItem, ItemStack carriedItem) {}
    @Override
    public void changeStorageFilter(int containerId, int action, int filterIndex, int expectedCount,
        ItemStack expectedFilter, ItemStack carriedItem) {}
    @Override
    public void setStockFilter(BlockPos pos, int slot, ItemStack stack) {}
  }

  /**
   * Ignores each call, including scan saves and loot requests.
   */
  private static final class NoopStructureNetwork implements PlatformStructureNetwork {
    @Override
    public void saveScan(BlockPos pos, String name) {}
    @Override
    public void manageTemplate(BlockPos pos, String name, boolean delete) {}
    @Override
    public void requestDraftingPreview(int containerId, int templateIndex, int requestId) {}
    @Override
    public void setAdvancedSpawnerConfig(BlockPos pos, AdvancedSpawnerConfig config) {}
    @Override
    public void saveLootSettings(int containerId, ResourceLocation container, CompoundTag settings) {}
    @Override
    public void requestLootInfo(BlockPos pos) {}
  }

  /**
   * Ignores skin and track updates for every entity id.
   */
  private static final class NoopNpcNetwork implements PlatformNpcNetwork {
    @Override
    public void setSkin(int entityId, String skin, boolean slim) {}
    @Override
    public void setBardTracks(int entityId, List<BardTrack> tracks) {}
  }

  /**
   * Ignores each client action, including vehicle input and weapon fire.
   */
  private static final class NoopClientNetwork implements PlatformClientNetwork {
    @Override
    public void addWorkOrderPoint(BlockPos position, Direction side) {}
    @Override
    public void clearCommandBatonSelections() {}
    @Override
    public void setVehicleInput(float forward, float turn) {}
    @Override
    public void adjustVehicleWeapon(float pitch, float yaw) {}
    @Override
    public void fireVehicleWeapon() {}
    @Override
    public void sendTraderToRoute(int traderId, BlockPos position) {}
  }
}
