/*
 * Keeps a mailbox block's two 18-slot item lists, its address settings (name, target, private
 * flag, owner) and a per-side access map, and saves all of them to its tag. Each server tick
 * registers the box with MailboxData under its address key. If a target is set, the tick then
 * pushes every stack in the received list through MailboxData.deliver. Delivery calls
 * insertReceived on the destination boxes, which fills their send list. Automation reaches the
 * lists through SidedItemHandler: INPUT sides insert into the received list and OUTPUT sides
 * extract from the send list, so items flow in through the top of one box and out through the
 * bottom of another.
 */
package net.lanriren.ancientwarfare.core.tile;

import java.util.EnumMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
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
import net.lanriren.ancientwarfare.core.block.MailboxBlock;
import net.lanriren.ancientwarfare.core.common.inventory.ItemHandlerAccess;
import net.lanriren.ancientwarfare.core.common.inventory.PlatformItemHandlerProvider;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.common.worksite.SideConfigurableWorksite;
import net.lanriren.ancientwarfare.core.common.worksite.WorksiteInventoryAccess;
import net.lanriren.ancientwarfare.core.common.worksite.WorksiteRelativeSide;
import net.lanriren.ancientwarfare.core.menu.MailboxMenu;

public class MailboxBlockEntity extends BlockEntity implements MenuProvider, SideConfigurableWorksite, PlatformItemHandlerProvider {
    public static final int SEND_SLOTS = 18;
    public static final int RECEIVE_SLOTS = 18;
    private final NonNullList<ItemStack> send = NonNullList.m_122780_(SEND_SLOTS, ItemStack.f_41583_);
    private final NonNullList<ItemStack> received = NonNullList.m_122780_(RECEIVE_SLOTS, ItemStack.f_41583_);
    /**
     * The constructor gives every relative side an entry, so after construction getSideAccess
     * finds each side in the map.
     */
    private final EnumMap<WorksiteRelativeSide, WorksiteInventoryAccess> sides = new EnumMap<>(WorksiteRelativeSide.class);
    private String name = "";
    private String target = "";
    private boolean privateBox;
    private boolean autoExport;
    private String ownerName = "";

    public MailboxBlockEntity(BlockPos pos, BlockState state) {
        super(AWCoreRegistryAccess.blockEntityType(AWCoreIds.MAILBOX), pos, state);
        // Every side starts as NONE before the top and bottom overrides, which makes TOP INPUT,
        // BOTTOM OUTPUT and the four horizontal sides closed.
        for (var side : WorksiteRelativeSide.values()) sides.put(side, WorksiteInventoryAccess.NONE);
        sides.put(WorksiteRelativeSide.TOP, WorksiteInventoryAccess.INPUT);
        sides.put(WorksiteRelativeSide.BOTTOM, WorksiteInventoryAccess.OUTPUT);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, MailboxBlockEntity mailbox) {
        if (level instanceof ServerLevel serverLevel) {
            MailboxData data = MailboxData.get(serverLevel);
            // register unregisters first, so re-registering on each tick moves the box to its
            // current key after a name or privacy change. It also flushes any queued mail for that
            // key before this box sends anything.
            data.register(mailbox);
            if (mailbox.target != null && !mailbox.target.isBlank()) mailbox.sendNow();
        }
    }

    @Override
    public void m_7651_() {
        // Dropping the box from the receiver sets stops deliver from inserting into a block entity
        // that is no longer in the world.
        if (f_58857_ instanceof ServerLevel serverLevel) MailboxData.get(serverLevel).unregister(this);
        super.m_7651_();
    }

    public String getMailboxName() {
        return name;
    }

    public String getTargetName() {
        return target;
    }

    public boolean isPrivateBox() {
        return privateBox;
    }

    public boolean isAutoExport() {
        return autoExport;
    }

    public void setMailboxName(String name) {
        // A null name is stored as "" and whitespace is trimmed. A blank name makes addressKey
        // return null, so register leaves the box unlisted.
        this.name = name == null ? "" : name.trim();
        m_6596_();
    }

    public void setTargetName(String target) {
        this.target = target == null ? "" : target.trim();
        m_6596_();
    }

    public void setPrivateBox(boolean privateBox) {
        this.privateBox = privateBox;
        // keyFor's prefix depends on privateBox, so a kept name or target would now resolve in the
        // other scope; both are cleared instead.
        this.name = "";
        this.target = "";
        m_6596_();
    }

    public void setAutoExport(boolean autoExport) {
        this.autoExport = autoExport;
        m_6596_();
    }

    public String addressKey() {
        // For example, a public box named "Depot" gets the key "public:Depot", and a private box
        // whose owner name is O gets "O:Depot".
        return name.isBlank() ? null : keyFor(name);
    }

    public String keyFor(String mailboxName) {
        // The same function builds both this box's own key and the key of its target, so a public
        // box only reaches public boxes and a private box only reaches private boxes with the same
        // owner name.
        return (privateBox ? ownerKey() + ":" : "public:") + mailboxName;
    }

    private String ownerKey() {
        return getOwnerName();
    }

    private String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        // A null owner is stored as "", which gives a private box a key of the form ":name".
        this.ownerName = ownerName == null ? "" : ownerName;
        m_6596_();
    }

    public String getOwnerNamePublic() {
        return getOwnerName();
    }

    // Incoming mail is stored in the send list, which OUTPUT sides drain.
    public ItemStack insertReceived(ItemStack stack) {
        ItemStack remaining = stack;
        // Slots are filled from 0 upward, merging into matching stacks or empty slots, and the
        // loop stops once nothing remains. For example, 100 items with a maximum stack size of 64
        // going into an empty list put 64 in slot 0 and 36 in slot 1, and the method returns an
        // empty stack. Whatever does not fit is returned to the caller.
        for (int slot = 0; slot < RECEIVE_SLOTS && !remaining.m_41619_(); slot++) remaining = insert(send, slot, remaining, false);
        m_6596_();
        return remaining;
    }

    public Container sendContainer() {
        // Each call wraps the live list rather than a copy, so edits through the Container act on
        // this entity's own stacks.
        return new MailboxContainer(send);
    }

    public Container receivedContainer() {
        return new MailboxContainer(received);
    }

    public boolean stillValid(Player player) {
        // Access needs the level to still hold this exact entity at its position, and m_20275_
        // measured from the block centre must be below 64.
        return f_58857_ != null && f_58857_.m_7702_(f_58858_) == this && player.m_20275_(f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 0.5, f_58858_.m_123343_() + 0.5) < 64;
    }

    // Items inserted through INPUT sides are kept in the received list and mailed out from there.
    public void sendNow() {
        if (!(f_58857_ instanceof ServerLevel serverLevel) || target == null || target.isBlank()) return;
        // Each non-empty stack is offered as a copy, and only the accepted count is taken out. For
        // example, a 32-item stack with 12 returned leaves moved = 20, and the slot keeps 12. When
        // the target has no registered box, deliver queues the whole copy and returns empty, so
        // the slot is emptied.
        for (int slot = 0; slot < RECEIVE_SLOTS; slot++) {
            ItemStack stack = received.get(slot);
            if (!stack.m_41619_()) {
                ItemStack remaining = MailboxData.get(serverLevel).deliver(this, target, stack.m_41777_());
                int moved = stack.m_41613_() - remaining.m_41613_();
                if (moved > 0) extract(received, slot, moved, false);
            }
        }
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_("container.ancientwarfare.mailbox");
    }

    @Override
    public AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player player) {
        return new MailboxMenu(containerId, inventory, this);
    }

    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = new CompoundTag();
        // The update tag reuses the full save, so clients receive the items, address fields and
        // side map.
        m_183515_(tag);
        return tag;
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    public void handleUpdateTag(CompoundTag tag) {
        m_142466_(tag);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("Send", saveItems(send));
        tag.m_128365_("Received", saveItems(received));
        tag.m_128359_("Name", name);
        tag.m_128359_("Target", target);
        tag.m_128379_("Private", privateBox);
        tag.m_128379_("Auto", autoExport);
        tag.m_128359_("Owner", getOwnerName());
        CompoundTag sideTag = new CompoundTag();
        // Each side is stored as its enum name mapped to the access enum name, and the load code
        // parses it back with valueOf.
        sides.forEach((side, access) -> sideTag.m_128359_(side.name(), access.name()));
        tag.m_128365_("Sides", sideTag);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        if (tag.m_128441_("Send")) {
            // Emptying the list first means any slot the load leaves untouched ends up empty
            // instead of keeping a stack from before.
            send.replaceAll(ignored -> ItemStack.f_41583_);
            ContainerHelper.m_18980_(tag.m_128469_("Send"), send);
        }
        if (tag.m_128441_("Received")) {
            received.replaceAll(ignored -> ItemStack.f_41583_);
            ContainerHelper.m_18980_(tag.m_128469_("Received"), received);
        }
        name = tag.m_128461_("Name");
        target = tag.m_128461_("Target");
        privateBox = tag.m_128471_("Private");
        autoExport = tag.m_128471_("Auto");
        // Going through the setter turns a null owner into "".
        setOwnerName(tag.m_128461_("Owner"));
        if (tag.m_128441_("Sides")) {
            CompoundTag sideTag = tag.m_128469_("Sides");
            for (var side : WorksiteRelativeSide.values()) {
                // Sides missing from the tag keep their current value, and an unknown access name
                // falls back to NONE.
                if (sideTag.m_128441_(side.name())) {
                    try {
                        sides.put(side, WorksiteInventoryAccess.valueOf(sideTag.m_128461_(side.name())));
                    } catch (IllegalArgumentException ignored) {
                        sides.put(side, WorksiteInventoryAccess.NONE);
                    }
                }
            }
        }
    }

    private static CompoundTag saveItems(NonNullList<ItemStack> items) {
        CompoundTag tag = new CompoundTag();
        ContainerHelper.m_18973_(tag, items);
        return tag;
    }

    @Override
    public WorksiteInventoryAccess getSideAccess(WorksiteRelativeSide side) {
        return sides.getOrDefault(side, WorksiteInventoryAccess.NONE);
    }

    @Override
    public void setSideAccess(WorksiteRelativeSide side, WorksiteInventoryAccess access) {
        // Any access value other than INPUT, OUTPUT or NONE is stored as NONE.
        if (access != WorksiteInventoryAccess.INPUT && access != WorksiteInventoryAccess.OUTPUT && access != WorksiteInventoryAccess.NONE) access = WorksiteInventoryAccess.NONE;
        sides.put(side, access);
        m_6596_();
    }

    @Override
    public Map<WorksiteRelativeSide, WorksiteInventoryAccess> getSideAccessMap() {
        // Map.copyOf returns an immutable snapshot, so callers cannot change the configuration
        // through it.
        return Map.copyOf(sides);
    }

    private WorksiteRelativeSide relativeSide(Direction side) {
        if (side == Direction.UP) return WorksiteRelativeSide.TOP;
        if (side == Direction.DOWN) return WorksiteRelativeSide.BOTTOM;
        // Horizontal directions are mapped relative to the block's FACING: the facing direction is
        // FRONT, m_122424_ of it is BACK, m_122428_ of it is RIGHT, and the one remaining
        // horizontal direction is LEFT.
        Direction front = m_58900_().m_61143_(MailboxBlock.FACING);
        if (side == front) return WorksiteRelativeSide.FRONT;
        if (side == front.m_122424_()) return WorksiteRelativeSide.BACK;
        if (side == front.m_122428_()) return WorksiteRelativeSide.RIGHT;
        return WorksiteRelativeSide.LEFT;
    }

    public WorksiteInventoryAccess getInventoryAccess(Direction side) {
        // A null direction gets no access.
        return side == null ? WorksiteInventoryAccess.NONE : getSideAccess(relativeSide(side));
    }

    @Nullable
    @Override
    public ItemHandlerAccess getItemHandler(@Nullable Direction side) {
        // A null side gets no handler. Each handler looks up its side's access on every call, so a
        // configuration change affects handlers that already exist.
        return side == null ? null : new SidedItemHandler(side);
    }

    private ItemStack insert(NonNullList<ItemStack> items, int slot, ItemStack stack, boolean simulate) {
        // An out-of-range slot or an empty stack comes back unchanged.
        if (!valid(slot, items) || stack.m_41619_()) return stack;
        ItemStack existing = items.get(slot);
        // An occupied slot only accepts a stack for which m_150942_ reports a match with what it
        // holds.
        if (!existing.m_41619_() && !ItemStack.m_150942_(existing, stack)) return stack;
        int limit = Math.min(64, stack.m_41741_());
        // The cap is the smaller of 64 and the stack's own maximum. For example, with a maximum of
        // 16, an existing 10 and 10 incoming, moved = min(10, 6) = 6 and 4 come back. A full slot
        // gives moved = 0 and the stack is returned as it was.
        int moved = Math.min(stack.m_41613_(), existing.m_41619_() ? limit : limit - existing.m_41613_());
        if (moved <= 0) return stack;
        if (!simulate) {
            if (existing.m_41619_()) items.set(slot, stack.m_255036_(moved));
            else existing.m_41769_(moved);
            m_6596_();
        }
        // The remainder is a shrunk copy, so this method never shrinks the caller's stack, even
        // when not simulating.
        ItemStack remaining = stack.m_41777_();
        remaining.m_41774_(moved);
        return remaining;
    }

    private ItemStack extract(NonNullList<ItemStack> items, int slot, int amount, boolean simulate) {
        if (!valid(slot, items) || amount <= 0) return ItemStack.f_41583_;
        ItemStack existing = items.get(slot);
        if (existing.m_41619_()) return ItemStack.f_41583_;
        // At most the stored count is taken. The slot shrinks only when not simulating, and a slot
        // emptied this way is reset to the empty stack.
        ItemStack result = existing.m_255036_(Math.min(amount, existing.m_41613_()));
        if (!simulate) {
            existing.m_41774_(result.m_41613_());
            if (existing.m_41619_()) items.set(slot, ItemStack.f_41583_);
            m_6596_();
        }
        return result;
    }

    private static boolean valid(int slot, NonNullList<ItemStack> items) {
        return slot >= 0 && slot < items.size();
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return getUpdatePacket();
    }

    /**
     * Exposes one of the lists as a Container. Reads and writes act on the live list, while change
     * notices and player checks go to the outer block entity.
     */
    private final class MailboxContainer implements Container {
        private final NonNullList<ItemStack> items;

        private MailboxContainer(NonNullList<ItemStack> items) {
            this.items = items;
        }

        @Override
        public int m_6643_() {
            return items.size();
        }

        @Override
        public boolean m_7983_() {
            return items.stream().allMatch(ItemStack::m_41619_);
        }

        @Override
        public ItemStack m_8020_(int slot) {
            return valid(slot, items) ? items.get(slot) : ItemStack.f_41583_;
        }

        @Override
        public ItemStack m_7407_(int slot, int amount) {
            return extract(items, slot, amount, false);
        }

        @Override
        public ItemStack m_8016_(int slot) {
            if (!valid(slot, items)) return ItemStack.f_41583_;
            // Returns the stored stack object itself and leaves the slot empty.
            ItemStack result = items.get(slot);
            items.set(slot, ItemStack.f_41583_);
            return result;
        }

        @Override
        public void m_6836_(int slot, ItemStack stack) {
            if (!valid(slot, items)) return;
            items.set(slot, stack);
            m_6596_();
        }

        @Override
        public void m_6596_() {
            MailboxBlockEntity.this.m_6596_();
        }

        @Override
        public boolean m_6542_(Player player) {
            return MailboxBlockEntity.this.stillValid(player);
        }

        @Override
        public void m_6211_() {
            items.replaceAll(ignored -> ItemStack.f_41583_);
            m_6596_();
        }
    }

    private final class SidedItemHandler implements ItemHandlerAccess {
        private final Direction side;

        private SidedItemHandler(Direction side) {
            this.side = side;
        }

        private NonNullList<ItemStack> items() {
            // OUTPUT sides see the send list. INPUT and NONE sides both see the received list.
            return getSideAccess(relativeSide(side)) == WorksiteInventoryAccess.OUTPUT ? send : received;
        }

        @Override
        public int getSlots() {
            // Both lists have 18 slots, so one count serves either view.
            return RECEIVE_SLOTS;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            NonNullList<ItemStack> items = items();
            return valid(slot, items) ? items.get(slot) : ItemStack.f_41583_;
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            // Only INPUT sides accept items, and they go into the received list. Any other side
            // returns the whole stack, meaning nothing was taken.
            return getSideAccess(relativeSide(side)) == WorksiteInventoryAccess.INPUT ? insert(received, slot, stack, simulate) : stack;
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            // Only OUTPUT sides give items, and they come from the send list. Any other side gets
            // an empty stack.
            return getSideAccess(relativeSide(side)) == WorksiteInventoryAccess.OUTPUT ? extract(send, slot, amount, simulate) : ItemStack.f_41583_;
        }

        @Override
        public int getSlotLimit(int slot) {
            return 64;
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // Only the slot range and the side's access are checked; the item itself is not.
            return valid(slot, received) && getSideAccess(relativeSide(side)) == WorksiteInventoryAccess.INPUT;
        }
    }
}
