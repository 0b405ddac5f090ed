/*
 * Keeps the world-wide mailbox network state, stored as saved data under a fixed name. It maps
 * address keys to the currently loaded boxes, with public and private boxes in separate maps, and
 * keeps a queue of stacks for addresses that have no registered box. It also stores public and
 * per-owner name lists. The receiver maps are never written to the tag; ticking boxes rebuild them
 * through register, while names and pending stacks are saved and loaded. deliver either inserts
 * into registered boxes or queues the stack, and register drains the queue into the box that
 * claims the key.
 */
package net.lanriren.ancientwarfare.core.tile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

public class MailboxData extends SavedData {
    private final Map<String, Set<MailboxBlockEntity>> receivers = new HashMap<>();

    public record MailboxInfo(String name, String owner, BlockPos pos) {}
    private final Map<String, Set<MailboxBlockEntity>> privateReceivers = new HashMap<>();
    /**
     * Pending stacks are keyed by the full address key and kept in the order they arrived.
     */
    private final Map<String, List<ItemStack>> pending = new HashMap<>();
    /**
     * TreeSet keeps names sorted and without duplicates.
     */
    private final Set<String> publicNames = new TreeSet<>();
    private final Map<String, Set<String>> privateNames = new HashMap<>();

    public static MailboxData get(ServerLevel level) {
        return level.m_8895_().m_164861_(MailboxData::load, MailboxData::new, "ancientwarfare_mailboxes");
    }

    public static MailboxData load(CompoundTag tag) {
        MailboxData data = new MailboxData();
        // List type 8 holds string tags and type 10 holds compound tags.
        for (Tag t : tag.m_128437_("PublicNames", 8)) data.publicNames.add(t.m_7916_());
        CompoundTag priv = tag.m_128469_("PrivateNames");
        for (String owner : priv.m_128431_()) {
            Set<String> names = new TreeSet<>();
            for (Tag t : priv.m_128437_(owner, 8)) names.add(t.m_7916_());
            data.privateNames.put(owner, names);
        }
        CompoundTag pend = tag.m_128469_("Pending");
        for (String key : pend.m_128431_()) {
            List<ItemStack> list = new ArrayList<>();
            for (Tag x : pend.m_128437_(key, 10)) list.add(ItemStack.m_41712_((CompoundTag) x));
            data.pending.put(key, list);
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag pub = new ListTag();
        publicNames.forEach(n -> pub.add(StringTag.m_129297_(n)));
        tag.m_128365_("PublicNames", pub);
        CompoundTag priv = new CompoundTag();
        privateNames.forEach((owner, names) -> {
            ListTag list = new ListTag();
            names.forEach(n -> list.add(StringTag.m_129297_(n)));
            priv.m_128365_(owner, list);
        });
        tag.m_128365_("PrivateNames", priv);
        CompoundTag pend = new CompoundTag();
        pending.forEach((key, list) -> {
            ListTag l = new ListTag();
            // Empty stacks are left out of the saved list.
            for (ItemStack st : list) if (!st.m_41619_()) l.add(st.m_41739_(new CompoundTag()));
            pend.m_128365_(key, l);
        });
        tag.m_128365_("Pending", pend);
        return tag;
    }

    public Set<String> names(String owner, boolean isPrivate) {
        // An owner with no names gets an empty set. The public set is returned live.
        return isPrivate ? privateNames.getOrDefault(owner, Set.of()) : publicNames;
    }

    public boolean addName(String owner, boolean isPrivate, String name) {
        if (name == null || name.isBlank()) return false;
        // Adding a duplicate or blank name returns false and leaves the data unmarked.
        boolean changed = (isPrivate ? privateNames.computeIfAbsent(owner, k -> new TreeSet<>()) : publicNames).add(name);
        if (changed) m_77762_();
        return changed;
    }

    public boolean removeName(String owner, boolean isPrivate, String name) {
        Set<String> s = isPrivate ? privateNames.get(owner) : publicNames;
        // An unknown owner or an absent name gives false.
        boolean changed = s != null && s.remove(name);
        if (changed) m_77762_();
        return changed;
    }

    public void register(MailboxBlockEntity box) {
        unregister(box);
        String key = box.addressKey();
        // A box with a blank name ends up only removed. Otherwise it joins the map for its scope,
        // so each box sits under at most one key.
        if (key == null) return;
        (box.isPrivateBox() ? privateReceivers : receivers).computeIfAbsent(key, k -> new HashSet<>()).add(box);
        flushPending(key, box);
    }

    private void flushPending(String key, MailboxBlockEntity box) {
        List<ItemStack> list = pending.get(key);
        if (list == null) return;
        // Pending stacks are flushed from the front, stopping at the first one the box cannot take
        // in full. That stack's remainder stays in place, so the order is kept. For example, with
        // 64 stone then 64 dirt queued and room for 80 items, the stone is removed, 16 dirt go in,
        // and 48 dirt stay first in the queue.
        for (int i = 0; i < list.size();) {
            ItemStack rem = box.insertReceived(list.get(i));
            if (rem.m_41619_()) list.remove(i);
            else {
                list.set(i, rem);
                break;
            }
        }
        if (list.isEmpty()) pending.remove(key);
        m_77762_();
    }

    public List<MailboxInfo> knownMailboxes() {
        List<MailboxInfo> out = new ArrayList<>();
        // Only public receivers are listed; private boxes never appear.
        receivers.forEach((k, set) -> {
            for (MailboxBlockEntity b : set) out.add(new MailboxInfo(b.getMailboxName(), b.getOwnerNamePublic(), b.m_58899_()));
        });
        return out;
    }

    public void unregister(MailboxBlockEntity box) {
        receivers.values().forEach(s -> s.remove(box));
        // Sets emptied here stay in the maps.
        privateReceivers.values().forEach(s -> s.remove(box));
    }

    public ItemStack deliver(MailboxBlockEntity from, String target, ItemStack stack) {
        if (target == null || target.isBlank() || stack.m_41619_()) return stack;
        // The lookup uses the sender's scope, so a private sender only searches privateReceivers
        // under its own owner's key.
        Set<MailboxBlockEntity> set = (from.isPrivateBox() ? privateReceivers : receivers).get(from.keyFor(target));
        if (set == null) {
            // With no set for the key, a copy is queued and an empty stack is returned, so the
            // sender treats it as delivered. A key whose set is present but empty is not queued;
            // the loop inserts nothing and the whole stack comes back.
            pending.computeIfAbsent(from.keyFor(target), k -> new ArrayList<>()).add(stack.m_41777_());
            m_77762_();
            return ItemStack.f_41583_;
        }
        // Boxes are tried in the set's iteration order, each receiving whatever the previous one
        // could not take.
        for (MailboxBlockEntity box : new ArrayList<>(set)) {
            stack = box.insertReceived(stack);
            if (stack.m_41619_()) break;
        }
        m_77762_();
        return stack;
    }
}
