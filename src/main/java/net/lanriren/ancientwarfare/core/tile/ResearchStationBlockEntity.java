/*
 * Keeps a research book and nine resource stacks in a ten-slot container, and advances the book's
 * research both on each server tick and whenever a worker adds energy. Both paths follow the same
 * steps: require a book with a researcher name, start the next queued goal if none is current,
 * then add progress. A queued goal starts only after consumeResearchResources has taken its whole
 * item cost from the resource slots. The container methods edit the shared items list and call
 * updateBookState, so the block's HAS_BOOK property follows whether slot 0 holds anything.
 */
package net.lanriren.ancientwarfare.core.tile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.lanriren.ancientwarfare.core.block.ResearchStationBlock;
import net.lanriren.ancientwarfare.core.common.npc.NpcWorkType;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.common.research.ResearchResource;
import net.lanriren.ancientwarfare.core.common.worksite.WorkSite;
import net.lanriren.ancientwarfare.core.common.worksite.WorkerAccess;
import net.lanriren.ancientwarfare.core.item.ResearchBookItem;
import net.lanriren.ancientwarfare.core.menu.ResearchStationMenu;
import net.lanriren.ancientwarfare.core.research.ResearchGoal;
import net.lanriren.ancientwarfare.core.research.ResearchRegistry;

import org.jetbrains.annotations.Nullable;

/**
 * Research table storage holding a research book and resource items; also acts as a work site.
 */
public class ResearchStationBlockEntity extends BlockEntity implements Container, MenuProvider, WorkSite {
    /**
     * Slot 0 holds the book; slots 1 to 9 hold resources, so the resource range is
     * RESOURCE_SLOT_START up to but not including SLOT_COUNT.
     */
    public static final int BOOK_SLOT = 0;
    public static final int RESOURCE_SLOT_START = 1;

    public static final int SLOT_COUNT = 10;

    /**
     * Fixed-size list shared by the container methods, the research logic and the drops, with
     * every slot starting as ItemStack.f_41583_.
     */
    private final NonNullList<ItemStack> items = NonNullList.m_122780_(SLOT_COUNT, ItemStack.f_41583_);

    public ResearchStationBlockEntity(BlockPos pos, BlockState state) {
        super(AWCoreRegistryAccess.blockEntityType(AWCoreIds.RESEARCH_STATION), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, ResearchStationBlockEntity station) {
        station.tickResearch();
    }

    /**
     * Adds one point of progress per call, and only when f_58857_ is non-null and its f_46443_
     * flag is false.
     */
    private void tickResearch() {
        if (this.f_58857_ == null || this.f_58857_.f_46443_) {
            return;
        }
        ItemStack book = items.get(BOOK_SLOT);
        if (book.m_41619_() || ResearchBookItem.getResearcherName(book) == null) {
            return;
        }
        // The current research is checked again after the start attempt, because starting fails
        // when the resources are short and the book then stays idle.
        if (ResearchBookItem.getCurrentResearch(book) == null) {
            startNextQueuedResearch(book);
        }
        if (ResearchBookItem.getCurrentResearch(book) != null) {
            ResearchBookItem.addProgress(book, 1);
            m_6596_();
        }
    }

    /**
     * Peeks the queue first and only dequeues in the book after the resources are consumed, so a
     * goal lacking items stays queued and is retried on the next tick.
     */
    private void startNextQueuedResearch(ItemStack book) {
        String nextId = ResearchBookItem.peekNextQueuedResearch(book);
        ResearchGoal next = nextId == null ? null : ResearchRegistry.get(nextId);
        if (next != null && consumeResearchResources(next)) {
            ResearchBookItem.startNextQueuedResearch(book);
            m_6596_();
        }
    }

    /**
     * Runs in two passes: first it totals the matching counts for every requirement and fails
     * before touching anything, then it removes the items, so a goal is never partly paid for.
     */
    private boolean consumeResearchResources(ResearchGoal goal) {
        for (ResearchResource requirement : goal.resourceRequirements()) {
            int available = 0;
            for (int slot = RESOURCE_SLOT_START; slot < SLOT_COUNT; slot++) {
                ItemStack stack = items.get(slot);
                if (requirement.matches(stack)) {
                    available += stack.m_41613_();
                }
            }
            if (available < requirement.count()) {
                return false;
            }
        }
        for (ResearchResource requirement : goal.resourceRequirements()) {
            int remaining = requirement.count();
            // Takes from slots in ascending order until the requirement is met; for example, 5
            // needed with 3 in slot 1 and 4 in slot 2 removes 3, then 2, leaving 2 in slot 2.
            for (int slot = RESOURCE_SLOT_START; slot < SLOT_COUNT && remaining > 0; slot++) {
                ItemStack stack = items.get(slot);
                if (requirement.matches(stack)) {
                    int removed = Math.min(remaining, stack.m_41613_());
                    stack.m_41774_(removed);
                    remaining -= removed;
                    // A slot shrunk to zero is replaced with the shared empty stack rather than
                    // being left as a zero-count stack.
                    if (stack.m_41619_()) {
                        items.set(slot, ItemStack.f_41583_);
                    }
                }
            }
        }
        m_6596_();
        return true;
    }

    @Override
    public boolean hasWork() {
        ItemStack book = items.get(BOOK_SLOT);
        // Reports work only while the named book has either a current goal or a queued one to
        // start.
        return !book.m_41619_() && ResearchBookItem.getResearcherName(book) != null && (ResearchBookItem.getCurrentResearch(book) != null || ResearchBookItem.peekNextQueuedResearch(book) != null);
    }

    @Override
    public void addEnergyFromWorker(WorkerAccess worker) {
        if (f_58857_ == null || f_58857_.f_46443_ || !worker.canWorkAt(getWorkType())) {
            return;
        }
        ItemStack book = items.get(BOOK_SLOT);
        if (book.m_41619_() || ResearchBookItem.getResearcherName(book) == null) {
            return;
        }
        if (ResearchBookItem.getCurrentResearch(book) == null) {
            startNextQueuedResearch(book);
        }
        if (ResearchBookItem.getCurrentResearch(book) != null) {
            // Progress is the worker's effectiveness rounded, with a floor of one; an
            // effectiveness of 0.3 rounds to 0 and becomes 1, while 2.6 gives 3.
            ResearchBookItem.addProgress(book, Math.max(1, Math.round(worker.getWorkEffectiveness(getWorkType()))));
            m_6596_();
        }
    }

    @Override
    public NpcWorkType getWorkType() {
        return NpcWorkType.RESEARCH;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        ContainerHelper.m_18973_(tag, items);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        ContainerHelper.m_18980_(tag, items);
        // After loading, this syncs the block property, though updateBookState does nothing while
        // f_58857_ is null.
        updateBookState();
    }

    @Override
    public int m_6643_() {
        return SLOT_COUNT;
    }

    @Override
    public boolean m_7983_() {
        return items.stream().allMatch(ItemStack::m_41619_);
    }

    @Override
    public ItemStack m_8020_(int slot) {
        // Out-of-range indexes return the empty stack instead of throwing.
        return isValidSlot(slot) ? items.get(slot) : ItemStack.f_41583_;
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        if (!isValidSlot(slot) || amount <= 0) {
            return ItemStack.f_41583_;
        }
        // Only a non-empty removal marks the entity changed and resyncs the book property.
        ItemStack removed = ContainerHelper.m_18969_(items, slot, amount);
        if (!removed.m_41619_()) {
            m_6596_();
            updateBookState();
        }
        return removed;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        if (!isValidSlot(slot)) {
            return ItemStack.f_41583_;
        }
        ItemStack stack = ContainerHelper.m_18966_(items, slot);
        updateBookState();
        return stack;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        if (!isValidSlot(slot)) {
            return;
        }
        // The stack is stored before it is trimmed, so the trimming below changes the stored stack
        // itself; for example, three books put into slot 0 become one.
        items.set(slot, stack);
        if (!stack.m_41619_() && stack.m_41613_() > m_6893_()) {
            stack.m_41764_(m_6893_());
        }
        if (slot == BOOK_SLOT && !stack.m_41619_() && stack.m_41613_() > 1) {
            stack.m_41764_(1);
        }
        m_6596_();
        updateBookState();
    }

    @Override
    public boolean m_6542_(Player player) {
        // Valid only while this object is still the block entity at its position and the player's
        // m_20275_ result to the block centre (+0.5 on each axis) is at most 64.
        return this.f_58857_ != null && this.f_58857_.m_7702_(this.f_58858_) == this
                && player.m_20275_(this.f_58858_.m_123341_() + 0.5D, this.f_58858_.m_123342_() + 0.5D,
                this.f_58858_.m_123343_() + 0.5D) <= 64.0D;
    }

    @Override
    public void m_6211_() {
        items.clear();
        m_6596_();
        updateBookState();
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_("container.ancientwarfare.research_station");
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int containerId, Inventory playerInventory, Player player) {
        return new ResearchStationMenu(containerId, playerInventory, f_58858_);
    }

    /**
     * Builds a new list of the non-empty stacks through m_41777_ and leaves the items list as it
     * is.
     */
    public NonNullList<ItemStack> getDrops() {
        NonNullList<ItemStack> drops = NonNullList.m_122779_();
        for (ItemStack stack : items) {
            if (!stack.m_41619_()) {
                drops.add(stack.m_41777_());
            }
        }
        return drops;
    }

    private boolean isValidSlot(int slot) {
        return slot >= 0 && slot < SLOT_COUNT;
    }

    /** Syncs the block's HAS_BOOK property with the book slot contents. */
    private void updateBookState() {
        if (this.f_58857_ == null || this.f_58857_.f_46443_) {
            return;
        }
        BlockState state = this.m_58900_();
        boolean hasBook = !items.get(BOOK_SLOT).m_41619_();
        // Writes a new state only when the block has the property and its value differs, which
        // avoids repeated block updates on every container edit.
        if (state.m_61138_(ResearchStationBlock.HAS_BOOK) && state.m_61143_(ResearchStationBlock.HAS_BOOK) != hasBook) {
            this.f_58857_.m_7731_(this.f_58858_, state.m_61124_(ResearchStationBlock.HAS_BOOK, hasBook), 3);
        }
    }
}
