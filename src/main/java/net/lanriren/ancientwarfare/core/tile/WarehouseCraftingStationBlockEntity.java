/*
 * Crafts the selected recipe template through WarehouseCraftingStationMenu into nine output slots,
 * paying for each craft with stored energy. Workers add energy via addEnergyFromWorker. Both that
 * method and serverTick spend 100 energy per successful craft, with at most one craft per call.
 * Every change routed through m_6596_ bumps contentsRevision. Together with the warehouse's
 * inventory revision, this lets craftToOutput skip retries after a failure, and lets hasWork cache
 * its answer until something changes or 20 ticks pass. The class is also the 19-slot container and
 * menu provider for the station screen.
 */
package net.lanriren.ancientwarfare.core.tile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.lanriren.ancientwarfare.core.common.engineering.CraftingRecipeMemory;
import net.lanriren.ancientwarfare.core.common.npc.NpcWorkType;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.common.worksite.WorkerAccess;
import net.lanriren.ancientwarfare.core.item.ResearchBookItem;
import net.lanriren.ancientwarfare.core.menu.WarehouseCraftingStationMenu;

import org.jetbrains.annotations.Nullable;

public class WarehouseCraftingStationBlockEntity extends BasicWorksiteBlockEntity
        implements Container, MenuProvider, CraftingRecipeMemory {
    /**
     * Slot layout: slot 0 holds the research book, 1 to 9 the crafting grid and 10 to 18 the
     * outputs, 19 slots in all.
     */
    public static final int BOOK_SLOT = 0;
    public static final int CRAFT_SLOT_START = 1;
    public static final int CRAFT_SLOT_COUNT = 9;
    public static final int OUTPUT_SLOT_START = CRAFT_SLOT_START + CRAFT_SLOT_COUNT;
    public static final int OUTPUT_SLOT_COUNT = 9;
    public static final int SLOT_COUNT = OUTPUT_SLOT_START + OUTPUT_SLOT_COUNT;

    private static final int WORK_COST = 100;
    /**
     * Energy a worker adds per visit before scaling by its effectiveness; at WORK_COST this pays
     * for sixteen crafts.
     */
    private static final int WORKER_ENERGY_PER_VISIT = 1600;

    private final NonNullList<ItemStack> items = NonNullList.m_122780_(SLOT_COUNT, ItemStack.f_41583_);
    private final WarehouseMembership membership = new WarehouseMembership();
    private ResourceLocation selectedRecipeId;
    private boolean autoStoreOutput;
    /**
     * Counts calls to m_6596_ and is never saved. It serves only as a change stamp, compared
     * against the failed and checked snapshots below.
     */
    private long contentsRevision;
    /**
     * Warehouse and contents revisions at the last failed craft. Together with nextCraftRetry they
     * gate retries in craftToOutput.
     */
    private long failedWarehouseRevision = Long.MIN_VALUE;
    private long failedContentsRevision = Long.MIN_VALUE;
    private long nextCraftRetry;
    /**
     * Inputs and result of the last canCraftTemplate call, cached by hasWork.
     */
    private WarehouseControlBlockEntity checkedWarehouse;
    private long checkedWarehouseRevision = Long.MIN_VALUE;
    private long checkedContentsRevision = Long.MIN_VALUE;
    private long nextAvailabilityCheck;
    private boolean craftingAvailable;

    public WarehouseCraftingStationBlockEntity(BlockPos pos, BlockState state) {
        super(AWCoreRegistryAccess.blockEntityType(AWCoreIds.WAREHOUSE_CRAFTING), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, WarehouseCraftingStationBlockEntity station) {
        // Energy is spent only when a craft succeeds, so a failing craft leaves it stored.
        if (level.f_46443_ || station.storedEnergy < WORK_COST) return;
        int processed = 0;
        // The processed < 1 bound allows one craft per tick even with energy for several; for
        // example, 1600 stored energy takes 16 ticks to use up.
        while (station.storedEnergy >= WORK_COST && processed < 1) {
            if (!station.craftToOutput()) break;
            station.storedEnergy -= WORK_COST;
            processed++;
        }
        if (processed > 0) {
            station.m_6596_();
            level.m_7260_(pos, state, state, 3);
        }
    }

    /**
     * Warehouse lookup, status and switching are delegated to membership, which is saved and
     * loaded with this entity.
     */
    @Nullable public WarehouseControlBlockEntity getWarehouse() { return membership.findController(this); }
    @Nullable public BlockPos getWarehousePos() { return membership.getControllerPos(); }
    public int getWarehouseConnectionStatus() { return membership.getConnectionStatus(this); }
    public boolean cycleWarehouse() { return membership.cycleController(this); }
    public boolean isAutoStoreOutput() { return autoStoreOutput; }

    public void setAutoStoreOutput(boolean autoStoreOutput) {
        // An unchanged value returns early, so no revision bump or block update is sent.
        if (this.autoStoreOutput == autoStoreOutput) return;
        this.autoStoreOutput = autoStoreOutput;
        m_6596_();
        if (f_58857_ != null) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
    }

    public boolean canAcceptOutput(ItemStack stack) {
        if (stack.m_41619_()) return false;
        ItemStack remaining = stack.m_41777_();
        for (int slot = OUTPUT_SLOT_START; slot < SLOT_COUNT; slot++) {
            ItemStack existing = items.get(slot);
            if (!existing.m_41619_() && ItemStack.m_150942_(existing, remaining)) {
                // Tops up matching stacks on a copy. For example, 20 items against an existing
                // stack of 50 with a maximum of 64 leave 6 to place.
                int inserted = Math.min(remaining.m_41613_(), existing.m_41741_() - existing.m_41613_());
                remaining.m_41774_(Math.max(0, inserted));
            }
        }
        // Each empty slot then takes up to one max-size stack of the remainder. The result is true
        // only if nothing is left, and no slot is changed.
        for (int slot = OUTPUT_SLOT_START; slot < SLOT_COUNT && !remaining.m_41619_(); slot++) {
            if (items.get(slot).m_41619_()) {
                remaining.m_41774_(Math.min(remaining.m_41613_(), remaining.m_41741_()));
            }
        }
        return remaining.m_41619_();
    }

    public boolean insertOutput(ItemStack stack) {
        // The dry run makes insertion all-or-nothing: a stack that does not fit completely leaves
        // every slot untouched.
        if (!canAcceptOutput(stack)) return false;
        ItemStack remaining = stack.m_41777_();
        for (int slot = OUTPUT_SLOT_START; slot < SLOT_COUNT && !remaining.m_41619_(); slot++) {
            ItemStack existing = items.get(slot);
            if (!existing.m_41619_() && ItemStack.m_150942_(existing, remaining)) {
                int inserted = Math.min(remaining.m_41613_(), existing.m_41741_() - existing.m_41613_());
                if (inserted > 0) {
                    existing.m_41769_(inserted);
                    remaining.m_41774_(inserted);
                }
            }
        }
        for (int slot = OUTPUT_SLOT_START; slot < SLOT_COUNT && !remaining.m_41619_(); slot++) {
            if (items.get(slot).m_41619_()) {
                int inserted = Math.min(remaining.m_41613_(), remaining.m_41741_());
                items.set(slot, remaining.m_255036_(inserted));
                remaining.m_41774_(inserted);
            }
        }
        if (remaining.m_41619_()) {
            m_6596_();
            return true;
        }
        return false;
    }

    public boolean craftToOutput() {
        if (f_58857_ == null || f_58857_.f_46443_) return false;
        WarehouseControlBlockEntity warehouse = getWarehouse();
        // A missing warehouse uses Long.MIN_VALUE, so gaining a link counts as a change against
        // the failure snapshot.
        long warehouseRevision = warehouse == null ? Long.MIN_VALUE : warehouse.getInventoryRevision();
        // After a failed craft, wait for the retry delay unless the warehouse or station contents changed.
        if (f_58857_.m_46467_() < nextCraftRetry
                && warehouseRevision == failedWarehouseRevision
                && contentsRevision == failedContentsRevision) {
            return false;
        }
        boolean crafted = WarehouseCraftingStationMenu.craftTemplateToOutput(f_58857_, this, null);
        // On failure, records both revisions and sets a 20-tick wait. For example, a failure at
        // tick 1000 blocks retries until tick 1020 unless either revision moves first.
        if (!crafted) {
            failedWarehouseRevision = warehouseRevision;
            failedContentsRevision = contentsRevision;
            nextCraftRetry = f_58857_.m_46467_() + 20L;
        }
        return crafted;
    }

    @Override
    public boolean hasWork() {
        // With a full energy buffer there is no work, since addEnergyFromWorker could add nothing.
        if (f_58857_ == null || f_58857_.f_46443_ || storedEnergy >= getMaxEnergy()) {
            return false;
        }
        WarehouseControlBlockEntity warehouse = getWarehouse();
        long warehouseRevision = warehouse == null ? Long.MIN_VALUE : warehouse.getInventoryRevision();
        // Recomputes only when the linked warehouse object changes, either revision moves, or the
        // 20-tick refresh expires; otherwise returns the cached answer.
        if (warehouse != checkedWarehouse
                || warehouseRevision != checkedWarehouseRevision
                || contentsRevision != checkedContentsRevision
                || f_58857_.m_46467_() >= nextAvailabilityCheck) {
            craftingAvailable = WarehouseCraftingStationMenu.canCraftTemplate(f_58857_, this, true);
            checkedWarehouse = warehouse;
            checkedWarehouseRevision = warehouseRevision;
            checkedContentsRevision = contentsRevision;
            nextAvailabilityCheck = f_58857_.m_46467_() + 20L;
        }
        return craftingAvailable;
    }

    @Override
    public void addEnergyFromWorker(WorkerAccess worker) {
        // hasWork is checked here too, so a worker adds no energy when nothing can be crafted or
        // the buffer is full.
        if (f_58857_ == null || f_58857_.f_46443_
                || !worker.canWorkAt(getWorkType()) || !hasWork()) {
            return;
        }
        // Adds at least 1 energy, capped at getMaxEnergy. For example, effectiveness 0.5 adds 800,
        // and 0 still adds 1.
        storedEnergy = Math.min(getMaxEnergy(),
                storedEnergy + Math.max(1, Math.round(WORKER_ENERGY_PER_VISIT * worker.getWorkEffectiveness(getWorkType()))));
        int processed = 0;
        // Crafts at most once per visit, spending WORK_COST only on success.
        while (storedEnergy >= WORK_COST && processed < 1) {
            if (!craftToOutput()) break;
            storedEnergy -= WORK_COST;
            processed++;
        }
        // Marks and syncs after every accepted visit, since energy changed even if no craft
        // happened.
        m_6596_();
        f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
    }

    @Override public NpcWorkType getWorkType() { return NpcWorkType.CRAFTING; }
    @Override public String getDescriptionId() { return "block.ancientwarfare.warehouse_crafting"; }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Revision counters, retry times and the availability cache are not written, so they start
        // fresh after loading.
        ContainerHelper.m_18973_(tag, items);
        membership.save(tag);
        tag.m_128379_("AutoStoreOutput", autoStoreOutput);
        if (selectedRecipeId != null) tag.m_128359_("SelectedRecipe", selectedRecipeId.toString());
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Cleared first so that slots absent from the tag end up empty rather than keeping old
        // stacks.
        items.clear();
        ContainerHelper.m_18980_(tag, items);
        membership.load(tag);
        autoStoreOutput = tag.m_128471_("AutoStoreOutput");
        // A missing key leaves no recipe selected.
        selectedRecipeId = tag.m_128441_("SelectedRecipe") ? ResourceLocation.m_135820_(tag.m_128461_("SelectedRecipe")) : null;
    }

    @Nullable public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.m_195640_(this); }
    @Override public CompoundTag m_5995_() { return m_187482_(); }

    @Override public int m_6643_() { return items.size(); }
    @Override public boolean m_7983_() { return items.stream().allMatch(ItemStack::m_41619_); }
    /**
     * Out-of-range slots read as the empty stack instead of throwing.
     */
    @Override public ItemStack m_8020_(int slot) { return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.f_41583_; }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        ItemStack result = slot >= 0 && slot < items.size() ? ContainerHelper.m_18969_(items, slot, amount) : ItemStack.f_41583_;
        // Only a non-empty removal counts as a change, so contentsRevision stays steady on no-ops.
        if (!result.m_41619_()) m_6596_();
        return result;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        ItemStack result = slot >= 0 && slot < items.size() ? ContainerHelper.m_18966_(items, slot) : ItemStack.f_41583_;
        if (!result.m_41619_()) m_6596_();
        return result;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        if (slot < 0 || slot >= items.size()) return;
        items.set(slot, stack);
        // After placing the stack, clamps the stored stack itself to the smaller of m_6893_() and
        // the item's max stack size.
        if (!stack.m_41619_() && stack.m_41613_() > Math.min(m_6893_(), stack.m_41741_())) stack.m_41764_(Math.min(m_6893_(), stack.m_41741_()));
        m_6596_();
    }

    @Override
    public boolean m_6542_(Player player) {
        // Usable only while this instance is still the block entity at its position and the
        // player's m_20275_ value from the block centre is at most 64.
        return f_58857_ != null && f_58857_.m_7702_(f_58858_) == this && player.m_20275_(f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 0.5, f_58858_.m_123343_() + 0.5) <= 64.0;
    }

    @Override public void m_6211_() { items.clear(); m_6596_(); }
    @Override public Component m_5446_() { return Component.m_237115_("container.ancientwarfare.warehouse_crafting"); }
    @Nullable @Override public AbstractContainerMenu m_7208_(int containerId, Inventory playerInventory, Player player) { return new WarehouseCraftingStationMenu(containerId, playerInventory, f_58858_); }

    @Override public ResourceLocation getSelectedRecipeId() { return selectedRecipeId; }
    /**
     * Goes through m_6596_, so a new recipe invalidates both the failed-craft gate and the
     * availability cache.
     */
    @Override public void setSelectedRecipeId(ResourceLocation recipeId) { selectedRecipeId = recipeId; m_6596_(); }

    @Override
    public void m_6596_() {
        // Incremented before the superclass call, so every change reported here, including slot
        // edits and recipe selection, is seen by craftToOutput and hasWork.
        contentsRevision++;
        super.m_6596_();
    }

    @Override protected boolean isOutputSlot(int slot) { return slot >= OUTPUT_SLOT_START && slot < SLOT_COUNT; }
    @Override protected boolean isInputSlot(int slot) { return slot >= CRAFT_SLOT_START && slot < OUTPUT_SLOT_START; }
    @Override protected boolean isSpecialSlot(int slot) { return slot == BOOK_SLOT; }
    /**
     * Only the book slot restricts items, to ResearchBookItem; every other slot accepts any stack
     * here.
     */
    @Override public boolean m_7013_(int slot, ItemStack stack) { return slot != BOOK_SLOT || stack.m_41720_() instanceof ResearchBookItem; }

    @Nullable @Override public Packet m_58483_() { return getUpdatePacket(); }
}
