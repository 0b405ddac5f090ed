/*
 * Block entity for containers placed in generated structures that fills itself with loot the first
 * time a non-spectator player opens it, or when unpackLootForDestruction is called. Configuration
 * calls store a pending loot table with rolls and seed, legacy special-loot settings, and optional
 * Ice and Fire or SlashBlade bonus markers, and the save and load methods persist them. On
 * opening, the menu factory runs activate, which fires pending special effects and then
 * unpackLoot. unpackLoot clears every pending marker before distributing the generated stacks, so
 * a container yields its loot once. Coffins also track how many players have them open, driving a
 * client-side lid animation.
 */
package net.lanriren.ancientwarfare.core.tile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.lanriren.ancientwarfare.core.AncientWarfareCore;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.compat.IceAndFireStructureLootCompat;
import net.lanriren.ancientwarfare.core.compat.SlashBladeStructureLootCompat;
import net.lanriren.ancientwarfare.core.menu.StructureContainerMenu;
import net.lanriren.ancientwarfare.core.structure.LegacyLootDistribution;
import net.lanriren.ancientwarfare.core.structure.LootRewardHelper;
import net.lanriren.ancientwarfare.core.structure.SpecialLootActivation;
import net.lanriren.ancientwarfare.core.structure.SpecialLootSettings;
import net.lanriren.ancientwarfare.core.structure.StructureLootTierResolver;

import org.jetbrains.annotations.Nullable;

public class StructureContainerBlockEntity extends BlockEntity implements Container, MenuProvider {
    public static final int LOOT_BASKET_SIZE = 27;
    public static final int URN_SIZE = 27;
    public static final int COFFIN_SIZE = 27;

    /**
     * Fallback size that containerSize returns for any state that is neither an urn nor a coffin.
     */
    public static final int LOOT_CHEST_SIZE = LOOT_BASKET_SIZE;

    private static final String SIZE_TAG = "Size";
    private static final String LOOT_TABLE_TAG = "LootTable";
    private static final String LOOT_SEED_TAG = "LootTableSeed";
    private static final String LOOT_ROLLS_TAG = "LootRolls";
    private static final String LEGACY_SETTINGS_TAG = "LegacyLootSettings";
    private static final String ICE_AND_FIRE_THEME_TAG = "IceAndFireLootTheme";
    private static final String ICE_AND_FIRE_TIER_TAG = "IceAndFireLootTier";
    private static final String ICE_AND_FIRE_SEED_TAG = "IceAndFireLootSeed";
    private static final String SLASH_BLADE_PENDING_TAG = "SlashBladeLootPending";
    private static final String SLASH_BLADE_SEED_TAG = "SlashBladeLootSeed";
    private static final String GENERATED_STRUCTURE_TAG = "GeneratedStructureContainer";

    /**
     * Kept equal to items.size() by ensureCorrectSize; the block state, not this field, decides
     * the real slot count.
     */
    private int size;
    private NonNullList<ItemStack> items;

    @Nullable
    private ResourceLocation lootTable;
    /**
     * Holds the editable special-loot options; an empty tag means none are stored, and save and
     * hasLegacyLootSettings both test for that.
     */
    private CompoundTag legacyLootSettings = new CompoundTag();
    /**
     * Zero means unseeded: each roll and the final slot placement then draw fresh values from the
     * level's random source instead of repeatable ones.
     */
    private long lootSeed;
    private int lootRolls = 1;
    private String iceAndFireLootTheme = "";
    private int iceAndFireLootTier;
    private long iceAndFireLootSeed;
    private boolean slashBladeLootPending;
    private long slashBladeLootSeed;
    private boolean generatedStructure;
    /**
     * Number of non-spectator players with a coffin open; the server counts it and sends it to
     * clients through block event id 1.
     */
    private int openCount;
    private float lidProgress;
    private float previousLidProgress;

    public StructureContainerBlockEntity(BlockPos pos, BlockState state) {
        this(pos, state, containerSize(state));
    }

    public StructureContainerBlockEntity(BlockPos pos, BlockState state, int size) {
        super(AWCoreRegistryAccess.blockEntityType(AWCoreIds.STRUCTURE_CONTAINER), pos, state);
        this.size = size;
        this.items = NonNullList.m_122780_(size, ItemStack.f_41583_);
    }

    public static int containerSize(BlockState state) {
        if (state.m_60713_(AWCoreRegistryAccess.block(AWCoreIds.URN))) {
            return URN_SIZE;
        }
        if (state.m_60713_(AWCoreRegistryAccess.block(AWCoreIds.WOODEN_COFFIN)) || state.m_60713_(AWCoreRegistryAccess.block(AWCoreIds.STONE_COFFIN))) {
            return COFFIN_SIZE;
        }
        return LOOT_CHEST_SIZE;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        ensureCorrectSize();
        tag.m_128405_(SIZE_TAG, size);
        if (lootTable != null) {
            tag.m_128359_(LOOT_TABLE_TAG, lootTable.toString());
            tag.m_128356_(LOOT_SEED_TAG, lootSeed);
            tag.m_128405_(LOOT_ROLLS_TAG, lootRolls);
        }
        if (!legacyLootSettings.m_128456_()) {
            tag.m_128365_(LEGACY_SETTINGS_TAG, legacyLootSettings.m_6426_());
        }
        if (!iceAndFireLootTheme.isBlank()) {
            tag.m_128359_(ICE_AND_FIRE_THEME_TAG, iceAndFireLootTheme);
            tag.m_128405_(ICE_AND_FIRE_TIER_TAG, iceAndFireLootTier);
            tag.m_128356_(ICE_AND_FIRE_SEED_TAG, iceAndFireLootSeed);
        }
        if (slashBladeLootPending) {
            tag.m_128379_(SLASH_BLADE_PENDING_TAG, true);
            tag.m_128356_(SLASH_BLADE_SEED_TAG, slashBladeLootSeed);
        }
        tag.m_128379_(GENERATED_STRUCTURE_TAG, generatedStructure);
        ContainerHelper.m_18973_(tag, items);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Resizes before reading items so the slot list already fits this block state when the
        // saved stacks are copied in.
        ensureCorrectSize();
        // An absent tag would otherwise parse to an empty "minecraft:" id
        lootTable = tag.m_128441_(LOOT_TABLE_TAG) ? ResourceLocation.m_135820_(tag.m_128461_(LOOT_TABLE_TAG)) : null;
        legacyLootSettings = tag.m_128441_(LEGACY_SETTINGS_TAG) ? tag.m_128469_(LEGACY_SETTINGS_TAG).m_6426_() : new CompoundTag();
        lootSeed = tag.m_128454_(LOOT_SEED_TAG);
        // A missing rolls entry reads as 0, which the clamp turns into one roll.
        lootRolls = Math.max(1, tag.m_128451_(LOOT_ROLLS_TAG));
        iceAndFireLootTheme = tag.m_128461_(ICE_AND_FIRE_THEME_TAG);
        iceAndFireLootTier = tag.m_128451_(ICE_AND_FIRE_TIER_TAG);
        iceAndFireLootSeed = tag.m_128454_(ICE_AND_FIRE_SEED_TAG);
        slashBladeLootPending = tag.m_128471_(SLASH_BLADE_PENDING_TAG);
        slashBladeLootSeed = tag.m_128454_(SLASH_BLADE_SEED_TAG);
        // A container with a pending table or stored legacy settings counts as generated even if
        // the flag itself was never saved.
        generatedStructure = tag.m_128471_(GENERATED_STRUCTURE_TAG) || lootTable != null || !legacyLootSettings.m_128456_();
        ContainerHelper.m_18980_(tag, items);
        if (f_58857_ instanceof ServerLevel) {
            AncientWarfareCore.LOG.debug("Structure container loaded: pos={}, block={}, type={}, pendingTable={}, rolls={}, items={}",
                    f_58858_, m_58900_().m_60734_(), getClass().getSimpleName(), lootTable, lootRolls, countNonEmptyItems());
            AncientWarfareCore.LOG.debug("Structure container legacy settings loaded: pos={}, present={}, keys={}",
                    f_58858_, !legacyLootSettings.m_128456_(), legacyLootSettings.m_128431_().size());
        }
    }

    @Override
    public int m_6643_() {
        ensureCorrectSize();
        return items.size();
    }

    @Override
    public boolean m_7983_() {
        ensureCorrectSize();
        return items.stream().allMatch(ItemStack::m_41619_);
    }

    @Override
    public ItemStack m_8020_(int slot) {
        ensureCorrectSize();
        // Out-of-range slots return the empty stack instead of throwing.
        return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.f_41583_;
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        ensureCorrectSize();
        ItemStack removed = slot >= 0 && slot < items.size() ? ContainerHelper.m_18969_(items, slot, amount) : ItemStack.f_41583_;
        if (!removed.m_41619_()) {
            // Syncs only when something was actually removed, so empty takes cause no block
            // update.
            syncChanged();
        }
        return removed;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        ensureCorrectSize();
        ItemStack removed = slot >= 0 && slot < items.size() ? ContainerHelper.m_18966_(items, slot) : ItemStack.f_41583_;
        if (!removed.m_41619_()) {
            syncChanged();
        }
        return removed;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        ensureCorrectSize();
        if (slot >= 0 && slot < items.size()) {
            items.set(slot, stack);
            // The stored stack is clamped to the container's stack limit after insertion, so a
            // 99-count stack set into a slot keeps only the limit.
            if (!stack.m_41619_() && stack.m_41613_() > m_6893_()) {
                stack.m_41764_(m_6893_());
            }
            syncChanged();
        }
    }

    @Override
    public boolean m_6542_(Player player) {
        // Valid only while the platform permits access, this exact block entity is still at its
        // position, and the player's squared distance to the block centre is at most 64, that is
        // within 8 blocks.
        return f_58857_ != null
                && AWCorePlatform.canAccessStructureContainer(player, f_58858_)
                && f_58857_.m_7702_(f_58858_) == this
                && player.m_20275_((double) f_58858_.m_123341_() + 0.5D, (double) f_58858_.m_123342_() + 0.5D, (double) f_58858_.m_123343_() + 0.5D)
                <= 64.0D;
    }

    @Override
    public void m_5856_(Player player) {
        // Spectators and non-coffin containers never change openCount.
        if (player.m_5833_() || !isCoffin()) {
            return;
        }
        openCount++;
        if (f_58857_ != null) {
            f_58857_.m_7696_(f_58858_, m_58900_().m_60734_(), 1, openCount);
        }
    }

    @Override
    public void m_5785_(Player player) {
        if (player.m_5833_() || !isCoffin()) {
            return;
        }
        // Clamped at zero so an unmatched close cannot make the count negative and leave the lid
        // stuck.
        openCount = Math.max(0, openCount - 1);
        if (f_58857_ != null) {
            f_58857_.m_7696_(f_58858_, m_58900_().m_60734_(), 1, openCount);
        }
    }

    @Override
    public boolean m_7531_(int id, int value) {
        // Event id 1 is the one the open and close methods send, carrying openCount as its value.
        if (id == 1) {
            openCount = Math.max(0, value);
            return true;
        }
        return super.m_7531_(id, value);
    }

    public void clientTickLid() {
        // Moves the lid 0.1 per tick toward fully open while anyone has it open and toward closed
        // otherwise, so a full swing takes ten ticks.
        previousLidProgress = lidProgress;
        float target = openCount > 0 ? 1.0F : 0.0F;
        if (lidProgress < target) {
            lidProgress = Math.min(target, lidProgress + 0.1F);
        } else if (lidProgress > target) {
            lidProgress = Math.max(target, lidProgress - 0.1F);
        }
    }

    public float getLidProgress(float partialTicks) {
        // Interpolates between the last two ticks; with previous 0.3, current 0.4 and partialTicks
        // 0.5 the result is 0.35.
        return previousLidProgress + (lidProgress - previousLidProgress) * partialTicks;
    }

    private boolean isCoffin() {
        return m_58900_().m_60713_(AWCoreRegistryAccess.block(AWCoreIds.WOODEN_COFFIN))
                || m_58900_().m_60713_(AWCoreRegistryAccess.block(AWCoreIds.STONE_COFFIN));
    }

    @Override
    public void m_6211_() {
        ensureCorrectSize();
        items.clear();
        syncChanged();
    }

    @Override
    public Component m_5446_() {
        // Display name is the translated description of the block this entity sits on.
        return Component.m_237115_(m_58900_().m_60734_().m_7705_());
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int containerId, Inventory playerInventory, Player player) {
        // Returning null here refuses the menu, both when access is denied and when activate
        // reports the container must not open.
        if (!AWCorePlatform.canAccessStructureContainer(player, f_58858_)) {
            return null;
        }
        if (!activate(player)) {
            return null;
        }
        // For non-spectators this repeats the unpack activate already did; because unpackLoot
        // clears its markers, the second pass returns at once unless something was configured in
        // between.
        if (!player.m_5833_()) {
            unpackLoot(player);
        }
        ensureCorrectSize();
        return new StructureContainerMenu(containerId, playerInventory, f_58858_);
    }

    public void configureStructureLoot(ResourceLocation table, int rolls, long seed) {
        this.lootTable = table;
        // Rolls below one are raised to one, matching the clamp applied on load.
        this.lootRolls = Math.max(1, rolls);
        this.lootSeed = seed;
        this.generatedStructure = true;
        m_6596_();
        AncientWarfareCore.LOG.debug("Structure container loot configured: pos={}, block={}, table={}, rolls={}",
                f_58858_, m_58900_().m_60734_(), table, lootRolls);
    }

    public void storeLegacyLootSettings(CompoundTag settings) {
        if (settings == null || settings.m_128456_()) {
            return;
        }
        // A copy is stored so later edits to the caller's tag cannot change this container; null
        // or empty input leaves existing settings untouched.
        this.legacyLootSettings = settings.m_6426_();
        this.generatedStructure = true;
        m_6596_();
    }

    public boolean hasLegacyLootSettings() {
        return !legacyLootSettings.m_128456_();
    }

    public CompoundTag lootSettings() {
        // Works on a copy so callers cannot alter stored settings. A pending table is reported
        // through the hasLoot, lootTableName and lootRolls keys that applyLootSettings reads back;
        // without one, the copy gets the same consumeLoot step that activate and unpackLoot apply
        // once loot is spent.
        CompoundTag settings = legacyLootSettings.m_6426_();
        if (lootTable != null) {
            settings.m_128379_("hasLoot", true);
            settings.m_128359_("lootTableName", lootTable.toString());
            settings.m_128405_("lootRolls", lootRolls);
        } else {
            SpecialLootSettings.consumeLoot(settings);
        }
        return settings;
    }

    public void applyLootSettings(CompoundTag settings) {
        // Any previous pending table is dropped first, and a new one is set only when the
        // validated settings carry hasLoot, with a fresh seed from the level's random source.
        this.legacyLootSettings = SpecialLootSettings.validate(settings);
        this.lootTable = null;
        this.generatedStructure = true;
        if (legacyLootSettings.m_128471_("hasLoot")) {
            configureStructureLoot(
                    SpecialLootSettings.id(legacyLootSettings.m_128461_("lootTableName")),
                    legacyLootSettings.m_128451_("lootRolls"),
                    f_58857_.f_46441_.m_188505_()
            );
        }
        syncChanged();
    }

    public boolean activate(Player player) {
        // On the client this always allows opening; only the server runs checks and effects.
        if (!(f_58857_ instanceof ServerLevel serverLevel)) {
            return true;
        }
        if (!AWCorePlatform.canAccessStructureContainer(player, f_58858_)) {
            return false;
        }
        if (player.m_5833_()) {
            return true;
        }
        List<BlockPos> positions = List.of(f_58858_);
        if (SpecialLootActivation.blocked(player, f_58857_, positions)) {
            return false;
        }
        // Pending effects are taken and the loot marked consumed, and the entity marked changed,
        // before anything runs, so the effects are taken from the settings only once.
        CompoundTag pending = SpecialLootSettings.takeEffects(legacyLootSettings, true);
        SpecialLootSettings.consumeLoot(legacyLootSettings);
        m_6596_();
        // Potion-splash and entity-spawn effects block the click up front.
        if (pending.m_128471_("splashPotion") || pending.m_128471_("spawnEntity")) {
            SpecialLootActivation.blockClick(player, f_58857_, positions);
        }
        boolean goodToOpen = SpecialLootActivation.execute(serverLevel, f_58858_, player, pending);
        // Loot is generated even when the effects forbid opening, so the contents are already in
        // place for a later open.
        unpackLoot(player);
        if (!goodToOpen) {
            SpecialLootActivation.blockClick(player, f_58857_, positions);
        }
        return goodToOpen;
    }

    public void markGeneratedStructure() {
        this.generatedStructure = true;
        m_6596_();
    }

    public boolean isGeneratedStructure() {
        return generatedStructure;
    }

    public void configureIceAndFireLoot(IceAndFireStructureLootCompat.Settings settings, long seed) {
        if (settings == null) {
            return;
        }
        iceAndFireLootTheme = settings.theme();
        iceAndFireLootTier = settings.tier();
        iceAndFireLootSeed = seed;
        m_6596_();
    }

    public void configureSlashBladeLoot(long seed) {
        slashBladeLootPending = true;
        slashBladeLootSeed = seed;
        m_6596_();
    }

    public void unpackLootForDestruction() {
        // Null player means no player-derived loot parameters and no player name in the log.
        unpackLoot(null);
    }

    private void unpackLoot(@Nullable Player player) {
        // Returns unless on the server and at least one source is pending: a table, an Ice and
        // Fire theme, or the SlashBlade marker.
        if (!(f_58857_ instanceof ServerLevel serverLevel) || lootTable == null
                && iceAndFireLootTheme.isBlank()
                && !slashBladeLootPending) {
            return;
        }
        AncientWarfareCore.LOG.debug("Structure container loot generation start: pos={}, block={}, table={}, rolls={}, itemsBefore={}, player={}",
                f_58858_,
                m_58900_().m_60734_(),
                lootTable,
                lootRolls,
                countNonEmptyItems(),
                player == null ? "null" : player.m_36316_().getName());
        List<ItemStack> generated = new ArrayList<>();
        if (lootTable != null) {
            ResourceLocation tableId = StructureLootTierResolver.resolveStoredTable(lootTable);
            // The table is cleared before rolling so any later call finds nothing pending and
            // cannot generate the same loot twice.
            lootTable = null;
            SpecialLootSettings.consumeLoot(legacyLootSettings);
            LootTable table = serverLevel.m_7654_().m_278653_().m_278676_(tableId);
            LootParams.Builder paramsBuilder = new LootParams.Builder(serverLevel)
                    .m_287286_(LootContextParams.f_81460_, Vec3.m_82512_(f_58858_));
            if (player != null) {
                paramsBuilder.m_287239_(player.m_36336_());
            }
            LootParams params = paramsBuilder.m_287235_(LootContextParamSets.f_81411_);
            // Shared across all rolls so the helper can avoid handing out the same research twice
            // in one container.
            Set<String> seenResearch = new HashSet<>();
            // The configured roll count can be changed by gameplay config for this table and seed.
            int effectiveRolls = AWCorePlatform.gameplayConfig().effectiveLootRolls(tableId, lootRolls, lootSeed);
            for (int roll = 0; roll < effectiveRolls; roll++) {
                // With a stored seed, rolls are repeatable: seed 100 and three rolls use 100, 101
                // and 102. With seed 0 each roll gets an unrelated random seed.
                long rollSeed = lootSeed == 0L ? serverLevel.f_46441_.m_188505_() : lootSeed + roll;
                List<ItemStack> loot = LootRewardHelper.getLootWithoutDuplicateResearch(table, params, rollSeed, seenResearch);
                generated.addAll(LootRewardHelper.scaleItemCounts(loot,
                        AWCorePlatform.gameplayConfig().lootItemCountMultiplier(),
                        rollSeed ^ 0x434F554E54534C4CL));
            }
        }
        if (!iceAndFireLootTheme.isBlank() && AWCorePlatform.gameplayConfig().iceAndFireBonusLoot()) {
            List<ItemStack> bonus = IceAndFireStructureLootCompat.roll(
                    serverLevel, iceAndFireLootTheme, iceAndFireLootTier, iceAndFireLootSeed);
            generated.addAll(LootRewardHelper.scaleItemCounts(bonus,
                    AWCorePlatform.gameplayConfig().lootItemCountMultiplier(),
                    iceAndFireLootSeed ^ 0x494345414E444649L));
        }
        // The theme is cleared even when config disables Ice and Fire bonus loot, so a disabled
        // bonus is discarded, not kept for later.
        iceAndFireLootTheme = "";
        iceAndFireLootTier = 0;
        iceAndFireLootSeed = 0L;
        if (slashBladeLootPending && AWCorePlatform.gameplayConfig().slashBladeBonusLoot()) {
            List<ItemStack> bonus = SlashBladeStructureLootCompat.roll(serverLevel, slashBladeLootSeed);
            generated.addAll(LootRewardHelper.scaleItemCounts(bonus,
                    AWCorePlatform.gameplayConfig().lootItemCountMultiplier(),
                    slashBladeLootSeed ^ 0x534C415348424C41L));
        }
        // Same rule for the SlashBlade marker: it is reset whether or not the bonus was rolled.
        slashBladeLootPending = false;
        slashBladeLootSeed = 0L;
        // lootSeed is not cleared, so a seeded container always gets the same slot placement for
        // the same generated list.
        LegacyLootDistribution.fill(this, generated, new Random(lootSeed == 0L ? serverLevel.f_46441_.m_188505_() : lootSeed));
        syncChanged();
        AncientWarfareCore.LOG.debug("Structure container loot generation end: pos={}, block={}, itemsAfter={}, pendingTable={}",
                f_58858_, m_58900_().m_60734_(), countNonEmptyItems(), lootTable);
    }

    private int countNonEmptyItems() {
        int count = 0;
        for (ItemStack stack : items) {
            if (!stack.m_41619_()) {
                count++;
            }
        }
        return count;
    }

    private void ensureCorrectSize() {
        int expectedSize = containerSize(m_58900_());
        // Lists that already match only refresh the size field.
        if (expectedSize == items.size()) {
            size = expectedSize;
            return;
        }
        NonNullList<ItemStack> resized = NonNullList.m_122780_(expectedSize, ItemStack.f_41583_);
        // Slots shared by both sizes are copied in order; shrinking from 27 to 9 slots would keep
        // slots 0 to 8 and drop the rest.
        for (int slot = 0; slot < Math.min(items.size(), resized.size()); slot++) {
            resized.set(slot, items.get(slot));
        }
        items = resized;
        size = expectedSize;
    }

    private void syncChanged() {
        m_6596_();
        if (f_58857_ != null) {
            // Passes the same state as old and new so clients receive the changed contents without
            // a real block change; flag 3 notifies neighbours and sends the update to clients.
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }
}
