/*
 * Tracks which faction each player belongs to, keyed by player UUID, together with per-member
 * counters that are changed through the UUID-based setters. Each setter looks the member up and
 * does nothing for unknown players; otherwise it changes one Member field and calls func_76185_a
 * so the data is saved. set starts the player over with a fresh Member, so changing faction drops
 * inherited standing, strikes, wages and the proposal day. The WorldSavedData overrides read and
 * write members as a "members" list of compound tags.
 */
package net.lanriren.ancientwarfare.npc.gamedata;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.world.storage.WorldSavedData;

/**
 * Registry of faction-member players: who belongs to which faction, the
 * inherited standing toward other factions, their strikes, the day of their
 * last proposal and their accumulated wages.
 */
public class FactionMembershipData extends WorldSavedData {
    /** One faction member: current faction plus standing inherited toward other factions. */
    public static class Member {
        public final UUID playerId;
        public final String playerName;
        public final String faction;
        /**
         * Values are running sums of the changes passed to addInherited and may go negative.
         */
        private final Map<String, Integer> inherited = new HashMap<>();
        private int strikes;
        private long lastStrikeDay;
        /**
         * Long.MIN_VALUE marks a member who has never proposed; it is not saved, and a load
         * without the key restores it.
         */
        private long lastProposalDay = Long.MIN_VALUE;
        private int wages;

        public int getWages() {
            return wages;
        }

        public long getLastProposalDay() {
            return lastProposalDay;
        }

        /** Inherited standing: faction name to value. */
        public Map<String, Integer> getInherited() {
            return Collections.unmodifiableMap(inherited);
        }

        public int getStrikes() {
            return strikes;
        }

        public long getLastStrikeDay() {
            return lastStrikeDay;
        }

        private Member(UUID playerId, String playerName, String faction) {
            this.playerId = playerId;
            this.playerName = playerName;
            this.faction = faction;
        }
    }

    private final Map<UUID, Member> members = new HashMap<>();

    public FactionMembershipData(String name) {
        super(name);
    }

    /** The faction a player is a member of, or null if the player is not a member. */
    @Nullable
    public String getFaction(UUID playerId) {
        Member member = members.get(playerId);
        return member == null ? null : member.faction;
    }

    /** Adds or replaces a membership with a fresh entry. */
    public void set(UUID playerId, String playerName, String faction) {
        // Replaces any existing Member outright, so every counter of the old entry is lost.
        members.put(playerId, new Member(playerId, playerName, faction));
        func_76185_a();
    }

    @Nullable
    public Member getMember(UUID playerId) {
        return members.get(playerId);
    }

    public void addInherited(UUID playerId, String otherFaction, int change) {
        Member member = members.get(playerId);
        if (member != null && change != 0) {
            // Adds to the current value or starts from zero: standing 3 plus a change of -5
            // becomes -2, with no clamping. A zero change skips this and the save flag.
            member.inherited.merge(otherFaction, change, Integer::sum);
            func_76185_a();
        }
    }

    public void setStrikes(UUID playerId, int strikes, long day) {
        Member member = members.get(playerId);
        if (member != null) {
            // Negative strike counts are stored as zero; the day is recorded whatever the count.
            member.strikes = Math.max(0, strikes);
            member.lastStrikeDay = day;
            func_76185_a();
        }
    }

    /** Remembers the day of the player's last proposal. */
    public void setLastProposalDay(UUID playerId, long day) {
        Member member = members.get(playerId);
        if (member != null) {
            member.lastProposalDay = day;
            func_76185_a();
        }
    }

    /** Adds amount (negative to collect) to the player's wages, never going below zero. */
    public void addWages(UUID playerId, int amount) {
        Member member = members.get(playerId);
        if (member != null && amount != 0) {
            // Clamped at zero: wages 10 with amount -15 leave 0, not -5.
            member.wages = Math.max(0, member.wages + amount);
            func_76185_a();
        }
    }

    /** Removes a membership; returns true if a membership was removed. */
    public boolean remove(UUID playerId) {
        if (members.remove(playerId) != null) {
            func_76185_a();
            return true;
        }
        return false;
    }

    public Collection<Member> getMembers() {
        // Read-only view over the live map values; the Member objects inside still reflect later
        // changes.
        return Collections.unmodifiableCollection(members.values());
    }

    @Override
    public void func_76184_a(NBTTagCompound nbt) {
        members.clear();
        NBTTagList memberList = nbt.func_150295_c("members", 10);
        for (int i = 0; i < memberList.func_74745_c(); i++) {
            NBTTagCompound memberTag = memberList.func_150305_b(i);
            UUID playerId = memberTag.func_186857_a("player");
            // Entries whose player id reads as null are skipped and so dropped from the loaded
            // data.
            if (playerId != null) {
                Member member = new Member(playerId, memberTag.func_74779_i("playerName"), memberTag.func_74779_i("faction"));
                NBTTagCompound inherited = memberTag.func_74775_l("inherited");
                // The inherited compound holds one int tag per faction name.
                for (String faction : inherited.func_150296_c()) {
                    member.inherited.put(faction, inherited.func_74762_e(faction));
                }
                member.strikes = memberTag.func_74762_e("strikes");
                member.lastStrikeDay = memberTag.func_74763_f("lastStrikeDay");
                member.wages = memberTag.func_74762_e("wages");
                member.lastProposalDay = memberTag.func_74764_b("lastProposalDay") ? memberTag.func_74763_f("lastProposalDay") : Long.MIN_VALUE;
                members.put(playerId, member);
            }
        }
    }

    @Override
    public NBTTagCompound func_189551_b(NBTTagCompound nbt) {
        NBTTagList memberList = new NBTTagList();
        for (Member member : members.values()) {
            NBTTagCompound memberTag = new NBTTagCompound();
            memberTag.func_186854_a("player", member.playerId);
            memberTag.func_74778_a("playerName", member.playerName);
            memberTag.func_74778_a("faction", member.faction);
            NBTTagCompound inherited = new NBTTagCompound();
            member.inherited.forEach(inherited::func_74768_a);
            memberTag.func_74782_a("inherited", inherited);
            memberTag.func_74768_a("strikes", member.strikes);
            memberTag.func_74772_a("lastStrikeDay", member.lastStrikeDay);
            memberTag.func_74768_a("wages", member.wages);
            // Omitted for members who never proposed, so the sentinel survives a save and reload.
            if (member.lastProposalDay != Long.MIN_VALUE) {
                memberTag.func_74772_a("lastProposalDay", member.lastProposalDay);
            }
            memberList.func_74742_a(memberTag);
        }
        nbt.func_74782_a("members", memberList);
        return nbt;
    }
}
