/*
 * Keeps a town hall's 27-slot inventory, its optional owner and a capped, time-ordered list of NPC
 * death records, and sends a periodic position broadcast to nearby NPCs that it accepts. Each
 * server tick first imports deaths queued in TownHallDeathData for this position and owner (once
 * per load or owner change), then counts down to the next broadcast. Death records are added by
 * recordNpcDeath or the import, and resurrection takes them through a claim step followed by
 * release or completion. Every change goes through syncChanged, which marks the entity dirty and
 * pushes a client update carrying the owner and the records without spawner stacks.
 */
package net.lanriren.ancientwarfare.core.tile;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.entity.DragonRiderController;
import net.lanriren.ancientwarfare.core.entity.PlayerOwnedNpcEntity;
import net.lanriren.ancientwarfare.core.item.NpcSpawnerItem;
import net.lanriren.ancientwarfare.core.menu.TownHallMenu;

import org.jetbrains.annotations.Nullable;

public class TownHallBlockEntity extends BlockEntity implements Container, MenuProvider {
  public static final int INVENTORY_SIZE = 27;
  private static final int BROADCAST_RANGE = 128;
  private static final int BROADCAST_HALF_HEIGHT = 64;
  private static final int BROADCAST_INTERVAL_TICKS = 200;
  /**
   * Cap on stored death records; addDeathEntry drops the oldest beyond this.
   */
  static final int MAX_DEATH_NOTICES = 64;
  private static final String OWNER_TAG = "Owner";
  private static final String DEATH_NOTICES_TAG = "DeathNotices";
  private static final String BROADCAST_DELAY_TAG = "BroadcastDelay";
  /**
   * Fixed-size slot list; empty slots hold the empty stack constant, never null.
   */
  private final NonNullList<ItemStack> items = NonNullList.m_122780_(INVENTORY_SIZE, ItemStack.f_41583_);
  /**
   * Kept sorted by the DeathTimeMillis detail, oldest first, so index 0 is always the first to be
   * trimmed.
   */
  private final List<NpcDeathEntry> deathNotices = new ArrayList<>();
  /**
   * Null means unowned, in which case acceptsNpc lets every NPC in.
   */
  private UUID owner;
  private int broadcastDelay;
  /**
   * Reset on load and on setOwner so the next server tick repeats the import for the current
   * owner.
   */
  private boolean pendingDeathsImported;

  public TownHallBlockEntity(BlockPos pos, BlockState state) {
    super(AWCoreRegistryAccess.blockEntityType(AWCoreIds.TOWN_HALL), pos, state);
  }

  public static void serverTick(Level level, BlockPos pos, BlockState state, TownHallBlockEntity townHall) {
    // Pull in deaths that were recorded while this town hall was not loaded
    if (!townHall.pendingDeathsImported && level instanceof ServerLevel server) {
      townHall.pendingDeathsImported = true;
      for (NpcDeathEntry entry : TownHallDeathData.get(server).take(pos, townHall.owner)) {
        townHall.addDeathEntry(entry);
      }
    }
    // broadcastDelay starts at 0 and loads as 0 when the tag is absent, so the first tick
    // decrements it to -1 and broadcasts at once; afterwards it fires every 200 ticks.
    if (--townHall.broadcastDelay <= 0) {
      townHall.broadcastDelay = BROADCAST_INTERVAL_TICKS;
      townHall.broadcast(level, pos);
    }
  }

  public void setOwner(UUID owner) {
    this.owner = owner;
    // The pending-death queue is keyed by owner, so a new owner needs its own import.
    this.pendingDeathsImported = false;
    this.syncChanged();
  }

  public Optional<UUID> getOwner() {
    return Optional.ofNullable(owner);
  }

  public List<NpcDeathEntry> getDeathNotices() {
    return List.copyOf(this.deathNotices);
  }

  public boolean acceptsNpc(PlayerOwnedNpcEntity npc) {
    // An NPC with no owner is refused by an owned hall because the empty Optional maps to false.
    return this.owner == null || npc.getOwner().map(this.owner::equals).orElse(false);
  }

  @Nullable
  public static TownHallBlockEntity findForDeath(PlayerOwnedNpcEntity npc) {
    if (!(npc.m_9236_() instanceof ServerLevel server)) {
      return null;
    }
    if (npc.hasTownHall()) {
      BlockPos cached = npc.getTownHallPos();
      // Block coordinates are shifted by 4 to chunk coordinates, e.g. x = 37 gives 2 and x = -1
      // gives -1; a null chunk skips the cached hall.
      LevelChunk chunk = server.m_7726_().m_7131_(cached.m_123341_() >> 4, cached.m_123343_() >> 4);
      if (chunk != null
          && chunk.m_7702_(cached) instanceof TownHallBlockEntity townHall
          && !townHall.m_58901_()
          && townHall.acceptsNpc(npc)) {
        return townHall;
      }
    }
    BlockPos origin = npc.m_20183_();
    TownHallBlockEntity nearest = null;
    double nearestDistance = Double.MAX_VALUE;
    for (var entity : WarehouseNetwork.loadedEntities(server, origin.m_7918_(-BROADCAST_RANGE, -BROADCAST_HALF_HEIGHT, -BROADCAST_RANGE), origin.m_7918_(BROADCAST_RANGE, BROADCAST_HALF_HEIGHT, BROADCAST_RANGE))) {
      if (entity instanceof TownHallBlockEntity townHall && townHall.acceptsNpc(npc)) {
        double distance = npc.m_20238_(townHall.f_58858_.m_252807_());
        // The strict comparison keeps the first hall found when two are equally distant.
        if (distance < nearestDistance) {
          nearest = townHall;
          nearestDistance = distance;
        }
      }
    }
    return nearest;
  }

  public void clearDeathNotices() {
    this.deathNotices.clear();
    this.syncChanged();
  }

  public void recordNpcDeath(PlayerOwnedNpcEntity npc, DamageSource source) {
    this.recordNpcDeath(npc, source, captureDeathDetails(npc, source));
  }

  public void recordNpcDeath(PlayerOwnedNpcEntity npc, DamageSource source, CompoundTag details) {
    // Only records on the server side and only for NPCs this hall accepts; otherwise the death is
    // silently dropped.
    if (this.f_58857_ != null && !this.f_58857_.f_46443_ && this.acceptsNpc(npc)) {
      this.addDeathEntry(createDeathEntry(npc, source, details));
    }
  }

  /**
   * Non-blank NpcType and NpcName in details win over the live NPC's values. Every new entry
   * starts resurrectable, not resurrected, not claimed, with a fresh random recordId.
   */
  public static NpcDeathEntry createDeathEntry(PlayerOwnedNpcEntity npc, DamageSource source, CompoundTag details) {
    var spawnerStack = NpcSpawnerItem.createFromNpc(npc);
    return new NpcDeathEntry(spawnerStack,
        details.m_128461_("NpcType").isBlank() ? npc.getNpcType() : details.m_128461_("NpcType"),
        details.m_128461_("NpcName").isBlank() ? npc.m_5446_().getString() : details.m_128461_("NpcName"),
        source == null ? "unknown" : source.m_19385_(),
        npc.m_20183_(), false, true, false, UUID.randomUUID(), details.m_6426_());
  }

  private void addDeathEntry(NpcDeathEntry entry) {
    // Duplicate recordIds are ignored, so importing the same queued death twice adds it once.
    if (deathNotices.stream().anyMatch(existing -> existing.recordId().equals(entry.recordId()))) {
      return;
    }
    this.deathNotices.add(entry);
    this.deathNotices.sort(Comparator.comparingLong(record -> record.details().m_128454_("DeathTimeMillis")));
    // Entries with DeathTimeMillis 0 sort first and go first; with 64 stored, adding a 65th
    // removes whichever is then oldest, which can be the new entry itself.
    while (this.deathNotices.size() > MAX_DEATH_NOTICES) {
      this.deathNotices.remove(0);
    }
    this.syncChanged();
  }

  /**
   * Snapshots the NPC at death into a tag: identity, owner and owner name if the server knows the
   * profile, dimension, wall-clock and game time, death message, killer, stats, orders, home and
   * hall positions, mount and carried stacks.
   */
  public static CompoundTag captureDeathDetails(PlayerOwnedNpcEntity npc, DamageSource source) {
    CompoundTag details = new CompoundTag();
    details.m_128359_("NpcType", npc.getNpcType());
    details.m_128359_("NpcName", npc.m_5446_().getString());
    details.m_128362_("NpcUUID", npc.m_20148_());
    npc.getOwner().ifPresent(owner -> {
      details.m_128362_("Owner", owner);
      if (npc.m_9236_() instanceof ServerLevel server) {
        server.m_7654_().m_129927_().m_11002_(owner).ifPresent(profile -> details.m_128359_("OwnerName", profile.getName()));
      }
    });
    details.m_128359_("NpcSubtype", npc.getNpcSubtype());
    details.m_128359_("Dimension", npc.m_9236_().m_46472_().m_135782_().toString());
    details.m_128356_("DeathTimeMillis", System.currentTimeMillis());
    details.m_128356_("DeathGameTime", npc.m_9236_().m_46467_());
    // With no damage source the message is an empty string and no JSON form is written.
    details.m_128359_("DeathMessage", source == null ? "" : source.m_6157_(npc).getString());
    if (source != null) {
      details.m_128359_("DeathMessageJson", Component.Serializer.m_130703_(source.m_6157_(npc)));
    }
    var killer = source == null ? null : source.m_7639_();
    if (killer != null) {
      details.m_128359_("KillerName", killer.m_5446_().getString());
    }
    details.m_128350_("MaxHealth", npc.m_21233_());
    var attack = npc.m_21051_(Attributes.f_22281_);
    details.m_128347_("AttackDamage", attack == null ? 0.0d : attack.m_22135_());
    details.m_128405_("CombatRank", npc.getCombatRank());
    details.m_128359_("Command", npc.getCurrentCommand().name());
    // Positions go in as packed long values; NpcDeathEntry.load reads Pos back the same way.
    details.m_128356_("CommandTarget", npc.getCommandTarget().m_121878_());
    details.m_128379_("HomeSet", npc.hasHome());
    details.m_128356_("HomePos", npc.getHomePos().m_121878_());
    if (npc.hasTownHall()) {
      details.m_128356_("TownHallPos", npc.getTownHallPos().m_121878_());
    }
    // A mount reported by DragonRiderController takes precedence over the entity from m_20202_.
    Entity mount = DragonRiderController.getLogicalMount(npc);
    if (mount == null) {
      mount = npc.m_20202_();
    }
    if (mount != null) {
      details.m_128359_("MountType", mount.m_6095_().m_20676_().getString());
    }
    ListTag equipment = new ListTag();
    // Only non-empty slots get an entry, each tagged with the slot's name.
    for (EquipmentSlot slot : EquipmentSlot.values()) {
      var stack = npc.m_6844_(slot);
      if (!stack.m_41619_()) {
        CompoundTag entry = new CompoundTag();
        entry.m_128359_("Slot", slot.m_20751_());
        entry.m_128365_("Stack", stack.m_41739_(new CompoundTag()));
        equipment.add(entry);
      }
    }
    details.m_128365_("Equipment", equipment);
    if (!npc.getFoodStack().m_41619_()) {
      details.m_128365_("Food", npc.getFoodStack().m_41739_(new CompoundTag()));
    }
    if (!npc.getOrdersStack().m_41619_()) {
      details.m_128365_("Orders", npc.getOrdersStack().m_41739_(new CompoundTag()));
    }
    if (!npc.getUpkeepStack().m_41619_()) {
      details.m_128365_("Upkeep", npc.getUpkeepStack().m_41739_(new CompoundTag()));
    }
    return details;
  }

  /**
   * Claims the first eligible record in list order, which is the oldest death, by marking it
   * beingResurrected so a second caller skips it. The caller must pass the returned entry to
   * releaseResurrection or completeResurrection.
   */
  public Optional<NpcDeathEntry> claimResurrection() {
    for (int i = 0; i < this.deathNotices.size(); i++) {
      NpcDeathEntry entry = this.deathNotices.get(i);
      if (entry.canResurrect() && !entry.spawnerStack().m_41619_() && !entry.resurrected() && !entry.beingResurrected()) {
        NpcDeathEntry claimed = entry.withBeingResurrected(true);
        this.deathNotices.set(i, claimed);
        this.syncChanged();
        return Optional.of(claimed);
      }
    }
    return Optional.empty();
  }

  public void releaseResurrection(NpcDeathEntry claimedEntry) {
    this.replaceDeathEntry(claimedEntry, claimedEntry.withBeingResurrected(false));
  }

  public void completeResurrection(NpcDeathEntry claimedEntry, boolean resurrected) {
    // Passing false clears the claim without marking success, leaving the record claimable again.
    this.replaceDeathEntry(claimedEntry, claimedEntry.withResurrected(resurrected).withBeingResurrected(false));
  }

  private void replaceDeathEntry(NpcDeathEntry oldEntry, NpcDeathEntry newEntry) {
    for (int i = 0; i < this.deathNotices.size(); i++) {
      NpcDeathEntry current = this.deathNotices.get(i);
      // Matches by recordId and only while the record is still claimed and not resurrected;
      // otherwise nothing changes, which is also the case for claims made before a reload because
      // load clears beingResurrected.
      if (current.sameRecord(oldEntry) && current.beingResurrected() && !current.resurrected()) {
        this.deathNotices.set(i, newEntry);
        this.syncChanged();
        return;
      }
    }
  }

  /**
   * Takes from the first food-like slot only, so the result can be smaller than amount even if
   * later slots hold more: asking for 10 when that slot has 4 returns 4.
   */
  public ItemStack extractFoodLike(int amount) {
    if (amount <= 0) {
      return ItemStack.f_41583_;
    }
    for (int i = 0; i < this.items.size(); i++) {
      ItemStack stack = this.items.get(i);
      if (this.isFoodLike(stack)) {
        ItemStack removed = stack.m_41620_(Math.min(amount, stack.m_41613_()));
        // A fully drained slot is set back to the shared empty stack constant.
        if (stack.m_41619_()) {
          this.items.set(i, ItemStack.f_41583_);
        }
        this.syncChanged();
        return removed;
      }
    }
    return ItemStack.f_41583_;
  }

  private void broadcast(Level level, BlockPos pos) {
    // Box spans 128 blocks each way horizontally and 64 vertically around the hall; the +1 on the
    // upper corner takes in the far edge of the outermost blocks.
    AABB area = new AABB(pos.m_123341_() - BROADCAST_RANGE, pos.m_123342_() - BROADCAST_HALF_HEIGHT, pos.m_123343_() - BROADCAST_RANGE,
        pos.m_123341_() + BROADCAST_RANGE + 1, pos.m_123342_() + BROADCAST_HALF_HEIGHT + 1, pos.m_123343_() + BROADCAST_RANGE + 1);
    for (PlayerOwnedNpcEntity npc : level.m_45976_(PlayerOwnedNpcEntity.class, area)) {
      // Only NPCs passing m_6084_ and accepted by this hall are notified.
      if (npc.m_6084_() && this.acceptsNpc(npc)) {
        npc.handleTownHallBroadcast(pos);
      }
    }
  }

  private boolean isFoodLike(ItemStack stack) {
    // Counts stacks passing m_41614_ and food bundle items.
    return !stack.m_41619_() && (stack.m_41614_() || AWCoreRegistryAccess.is(stack, AWCoreIds.FOOD_BUNDLE));
  }

  @Override
  protected void m_183515_(CompoundTag nbt) {
    super.m_183515_(nbt);
    if (this.owner != null) {
      nbt.m_128362_(OWNER_TAG, this.owner);
    }
    nbt.m_128405_(BROADCAST_DELAY_TAG, this.broadcastDelay);
    ContainerHelper.m_18973_(nbt, this.items);
    ListTag deathList = new ListTag();
    for (NpcDeathEntry entry : this.deathNotices) {
      deathList.add(entry.save());
    }
    nbt.m_128365_(DEATH_NOTICES_TAG, deathList);
  }

  @Override
  public void m_142466_(CompoundTag nbt) {
    super.m_142466_(nbt);
    this.owner = nbt.m_128403_(OWNER_TAG) ? nbt.m_128342_(OWNER_TAG) : null;
    this.broadcastDelay = nbt.m_128451_(BROADCAST_DELAY_TAG);
    this.pendingDeathsImported = false;
    ContainerHelper.m_18980_(nbt, this.items);
    this.deathNotices.clear();
    ListTag deathList = nbt.m_128437_(DEATH_NOTICES_TAG, 10);
    for (int i = 0; i < deathList.size(); i++) {
      // Claims are never restored, so a resurrection interrupted by a reload cannot leave a record
      // locked.
      this.deathNotices.add(NpcDeathEntry.load(deathList.m_128728_(i)).withBeingResurrected(false));
    }
  }

  @Override
  public CompoundTag m_5995_() {
    CompoundTag tag = new CompoundTag();
    if (this.owner != null) {
      tag.m_128362_(OWNER_TAG, this.owner);
    }
    ListTag deathList = new ListTag();
    for (NpcDeathEntry entry : this.deathNotices) {
      deathList.add(entry.saveForClient());
    }
    tag.m_128365_(DEATH_NOTICES_TAG, deathList);
    return tag;
  }

  @Override
  public void handleUpdateTag(CompoundTag tag) {
    this.owner = tag.m_128403_(OWNER_TAG) ? tag.m_128342_(OWNER_TAG) : null;
    this.deathNotices.clear();
    ListTag deathList = tag.m_128437_(DEATH_NOTICES_TAG, 10);
    for (int i = 0; i < deathList.size(); i++) {
      this.deathNotices.add(NpcDeathEntry.load(deathList.m_128728_(i)));
    }
  }

  @Nullable
  public ClientboundBlockEntityDataPacket getUpdatePacket() {
    return ClientboundBlockEntityDataPacket.m_195640_(this);
  }

  @Override
  public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) {
    CompoundTag tag = packet.m_131708_();
    // A packet without a tag leaves the client state unchanged.
    if (tag != null) {
      this.handleUpdateTag(tag);
    }
  }

  @Override
  public int m_6643_() {
    return this.items.size();
  }

  @Override
  public boolean m_7983_() {
    return this.items.stream().allMatch(ItemStack::m_41619_);
  }

  @Override
  public ItemStack m_8020_(int slot) {
    // Out-of-range slots read as empty rather than throwing.
    return slot < 0 || slot >= this.items.size() ? ItemStack.f_41583_ : this.items.get(slot);
  }

  @Override
  public ItemStack m_7407_(int slot, int amount) {
    ItemStack removed = slot < 0 || slot >= this.items.size() ? ItemStack.f_41583_ : ContainerHelper.m_18969_(this.items, slot, amount);
    // Syncs only when something was actually removed.
    if (!removed.m_41619_()) {
      this.syncChanged();
    }
    return removed;
  }

  @Override
  public ItemStack m_8016_(int slot) {
    // Unlike m_7407_, this path does not call syncChanged.
    return slot < 0 || slot >= this.items.size() ? ItemStack.f_41583_ : ContainerHelper.m_18966_(this.items, slot);
  }

  @Override
  public void m_6836_(int slot, ItemStack stack) {
    if (slot < 0 || slot >= this.items.size()) {
      return;
    }
    this.items.set(slot, stack);
    // The stored stack itself is trimmed to m_6893_ after being placed in the slot.
    if (!stack.m_41619_() && stack.m_41613_() > this.m_6893_()) {
      stack.m_41764_(this.m_6893_());
    }
    this.syncChanged();
  }

  @Override
  public boolean m_6542_(Player player) {
    // The player may keep using the container only while this exact entity is still at its
    // position and the distance measure from the block center is at most 64.0.
    return this.f_58857_ != null
        && this.f_58857_.m_7702_(this.f_58858_) == this
        && player.m_20275_(this.f_58858_.m_123341_() + 0.5, this.f_58858_.m_123342_() + 0.5, this.f_58858_.m_123343_() + 0.5) <= 64.0;
  }

  @Override
  public void m_6211_() {
    this.items.clear();
    this.syncChanged();
  }

  @Override
  public Component m_5446_() {
    return Component.m_237115_("container.ancientwarfare.town_hall");
  }

  @Nullable
  @Override
  public AbstractContainerMenu m_7208_(int containerId, Inventory playerInventory, Player player) {
    return new TownHallMenu(containerId, playerInventory, this.f_58858_);
  }

  private void syncChanged() {
    this.m_6596_();
    if (this.f_58857_ != null) {
      // Passes the unchanged state as both old and new so clients get a fresh update for this
      // position without any block change.
      this.f_58857_.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), 3);
    }
  }

  // Routes the vanilla update packet request to getUpdatePacket
  @Nullable
  @Override
  public Packet m_58483_() {
    return getUpdatePacket();
  }

  /**
   * Immutable death record; the with methods build new records that keep recordId, which
   * sameRecord and the dedupe in addDeathEntry rely on to follow one death through its versions.
   */
  public record NpcDeathEntry(ItemStack spawnerStack, String npcType, String npcName, String deathCause, BlockPos pos, boolean resurrected, boolean canResurrect, boolean beingResurrected, UUID recordId, CompoundTag details) {
    private static final String SPAWNER_STACK_TAG = "SpawnerStack";
    private static final String NPC_TYPE_TAG = "NpcType";
    private static final String NPC_NAME_TAG = "NpcName";
    private static final String DEATH_CAUSE_TAG = "DeathCause";
    private static final String POS_TAG = "Pos";
    private static final String RESURRECTED_TAG = "Resurrected";
    private static final String CAN_RESURRECT_TAG = "CanResurrect";
    private static final String BEING_RESURRECTED_TAG = "BeingResurrected";
    /**
     * Older callers get a random recordId and empty details.
     */
    public NpcDeathEntry(ItemStack spawnerStack, String npcType, String npcName, String deathCause, BlockPos pos, boolean resurrected, boolean canResurrect, boolean beingResurrected) {
      this(spawnerStack, npcType, npcName, deathCause, pos, resurrected, canResurrect, beingResurrected, UUID.randomUUID(), new CompoundTag());
    }

    public CompoundTag save() {
      // Full form adds the spawner stack to the client form, used for world saves.
      CompoundTag tag = this.saveForClient();
      tag.m_128365_(SPAWNER_STACK_TAG, this.spawnerStack.m_41739_(new CompoundTag()));
      return tag;
    }

    public CompoundTag saveForClient() {
      CompoundTag tag = new CompoundTag();
      tag.m_128359_(NPC_TYPE_TAG, this.npcType);
      tag.m_128359_(NPC_NAME_TAG, this.npcName);
      tag.m_128359_(DEATH_CAUSE_TAG, this.deathCause);
      tag.m_128356_(POS_TAG, this.pos.m_121878_());
      tag.m_128379_(RESURRECTED_TAG, this.resurrected);
      tag.m_128379_(CAN_RESURRECT_TAG, this.canResurrect);
      tag.m_128379_(BEING_RESURRECTED_TAG, this.beingResurrected);
      tag.m_128362_("RecordId", this.recordId);
      tag.m_128365_("Details", this.details.m_6426_());
      return tag;
    }

    public static NpcDeathEntry load(CompoundTag tag) {
      // A missing Pos falls back to BlockPos.f_121853_, a missing RecordId gets a fresh random
      // one, and missing Details is rebuilt by legacyDetails.
      return new NpcDeathEntry(ItemStack.m_41712_(tag.m_128469_(SPAWNER_STACK_TAG)), tag.m_128461_(NPC_TYPE_TAG), tag.m_128461_(NPC_NAME_TAG), tag.m_128461_(DEATH_CAUSE_TAG), tag.m_128441_(POS_TAG) ? BlockPos.m_122022_(tag.m_128454_(POS_TAG)) : BlockPos.f_121853_, tag.m_128471_(RESURRECTED_TAG), tag.m_128471_(CAN_RESURRECT_TAG), tag.m_128471_(BEING_RESURRECTED_TAG), tag.m_128403_("RecordId") ? tag.m_128342_("RecordId") : UUID.randomUUID(), tag.m_128425_("Details", 10) ? tag.m_128469_("Details").m_6426_() : legacyDetails(tag));
    }

    // Rebuilds details from the stored spawner stack for entries saved without a details tag
    private static CompoundTag legacyDetails(CompoundTag tag) {
      CompoundTag details = new CompoundTag();
      // Reads NPC data nested in the spawner stack under tag then npcData; absent levels yield
      // nothing copied.
      CompoundTag npcData = tag.m_128469_(SPAWNER_STACK_TAG).m_128469_("tag").m_128469_("npcData");
      for (String key : java.util.List.of("Owner", "NpcSubtype", "MaxHealth", "HomeSet", "HomePos", "TownHallPos")) {
        if (npcData.m_128441_(key)) {
          details.m_128365_(key, npcData.m_128423_(key).m_6426_());
        }
      }
      if (npcData.m_128403_("UUID")) {
        details.m_128362_("NpcUUID", npcData.m_128342_("UUID"));
      }
      // Zero wall-clock time sorts these records before any real death, and -1 game time marks it
      // as unknown.
      details.m_128356_("DeathTimeMillis", 0L);
      details.m_128356_("DeathGameTime", -1L);
      ListTag equipment = new ListTag();
      for (EquipmentSlot.Type type : EquipmentSlot.Type.values()) {
        ListTag items = npcData.m_128437_(type == EquipmentSlot.Type.HAND ? "HandItems" : "ArmorItems", 10);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
          // Each slot indexes into the list for its type; e.g. a HAND slot with index 1 reads the
          // second HandItems entry only if that list has at least two.
          if (slot.m_20743_() == type && slot.m_20749_() < items.size()) {
            CompoundTag stack = items.m_128728_(slot.m_20749_());
            // Entries with a zero Count are skipped as empty slots.
            if (stack.m_128445_("Count") > 0) {
              CompoundTag entry = new CompoundTag();
              entry.m_128359_("Slot", slot.m_20751_());
              entry.m_128365_("Stack", stack.m_6426_());
              equipment.add(entry);
            }
          }
        }
      }
      details.m_128365_("Equipment", equipment);
      return details;
    }

    public NpcDeathEntry withResurrected(boolean value) {
      // Stack and details go through m_41777_ and m_6426_ rather than being shared with the source
      // record.
      return new NpcDeathEntry(this.spawnerStack.m_41777_(), this.npcType, this.npcName, this.deathCause,
          this.pos, value, this.canResurrect, this.beingResurrected, this.recordId, this.details.m_6426_());
    }

    public NpcDeathEntry withBeingResurrected(boolean value) {
      return new NpcDeathEntry(this.spawnerStack.m_41777_(), this.npcType, this.npcName, this.deathCause,
          this.pos, this.resurrected, this.canResurrect, value, this.recordId, this.details.m_6426_());
    }

    private boolean sameRecord(NpcDeathEntry other) {
      return other != null && this.recordId.equals(other.recordId);
    }
  }
}
