/*
 * Stores a research book's state in an item stack's tag: a researcher name, one current research
 * id with its progress counter, a set of completed ids and an ordered queue of ids. The readers
 * skip ids that ResearchRegistry.get does not resolve, so unresolved queued or completed ids are
 * dropped whenever those lists are written back. Ids move from the queue to current through
 * startNextQueuedResearch, progress accrues through addProgress, and completeResearch moves the
 * current id into the completed list and clears progress.
 */
package net.lanriren.ancientwarfare.core.common.research;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.item.ItemStack;
import net.lanriren.ancientwarfare.core.research.ResearchGoal;
import net.lanriren.ancientwarfare.core.research.ResearchRegistry;

public final class ResearchBookData {
    public static final String RESEARCHER_NAME_TAG = "researcherName";
    public static final String CURRENT_RESEARCH_TAG = "currentResearch";
    public static final String CURRENT_PROGRESS_TAG = "currentProgress";
    public static final String COMPLETED_RESEARCH_TAG = "completedResearch";
    public static final String QUEUED_RESEARCH_TAG = "queuedResearch";
    /**
     * Upper bound on the trimmed length that sanitizeResearcherName accepts; a longer stored name
     * reads back as null rather than being cut.
     */
    public static final int MAX_RESEARCHER_NAME_LENGTH = 32;

    private ResearchBookData() {
    }

    /**
     * Returns null when the stack has no tag, has no name key, or holds a name that
     * sanitizeResearcherName rejects, so a raw value written by setResearcherName can still read
     * back as absent.
     */
    @Nullable
    public static String getResearcherName(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag == null || !tag.m_128441_(RESEARCHER_NAME_TAG) ? null :
                sanitizeResearcherName(tag.m_128461_(RESEARCHER_NAME_TAG));
    }

    /**
     * Writes the text unchanged; checks happen only on read, so a name meant to be valid should
     * pass through sanitizeResearcherName first.
     */
    public static void setResearcherName(ItemStack stack, String name) {
        stack.m_41784_().m_128359_(RESEARCHER_NAME_TAG, name);
    }

    public static boolean hasResearcherName(ItemStack stack) {
        return getResearcherName(stack) != null;
    }

    /**
     * Builds a new list in stored order, skipping ids the registry does not resolve; a stack
     * without a tag yields an empty list. Changes to the returned list reach the stack only
     * through setQueuedResearch.
     */
    public static List<String> getQueuedResearch(ItemStack stack) {
        List<String> queued = new ArrayList<>();
        CompoundTag tag = stack.m_41783_();
        if (tag == null) {
            return queued;
        }
        ListTag list = tag.m_128437_(QUEUED_RESEARCH_TAG, 8);
        for (int i = 0; i < list.size(); i++) {
            String id = list.m_128778_(i);
            if (ResearchRegistry.get(id) != null) {
                queued.add(id);
            }
        }
        return queued;
    }

    /**
     * Returns false for an unknown id, while any research is current, when the id is already
     * completed, or when the goal's canResearch rejects the completed set. An id already queued
     * returns true without being added again.
     */
    public static boolean queueResearch(ItemStack stack, String id) {
        ResearchGoal goal = ResearchRegistry.get(id);
        if (goal == null || getCurrentResearch(stack) != null || getCompletedResearch(stack).contains(id)) {
            return false;
        }
        if (!goal.canResearch(getCompletedResearch(stack))) {
            return false;
        }
        List<String> queued = getQueuedResearch(stack);
        if (queued.contains(id)) {
            return true;
        }
        queued.add(id);
        setQueuedResearch(stack, queued);
        return true;
    }

    public static boolean removeQueuedResearch(ItemStack stack, String id) {
        List<String> queued = getQueuedResearch(stack);
        boolean removed = queued.remove(id);
        if (removed) {
            setQueuedResearch(stack, queued);
        }
        return removed;
    }

    /**
     * Reads without consuming; the same id comes back until startNextQueuedResearch or
     * removeQueuedResearch takes it out.
     */
    @Nullable
    public static String peekNextQueuedResearch(ItemStack stack) {
        List<String> queued = getQueuedResearch(stack);
        return queued.isEmpty() ? null : queued.get(0);
    }

    /**
     * Returns false without touching the queue while a research is current. Otherwise it pops ids
     * from the front, discarding any that no longer resolve or that canResearch rejects, and
     * starts the first that passes. Example: queue [a, b, c] where a is rejected and b passes
     * leaves b current at progress 0 and the queue as [c]; if none pass, the queue is written back
     * empty.
     */
    public static boolean startNextQueuedResearch(ItemStack stack) {
        if (getCurrentResearch(stack) != null) {
            return false;
        }
        List<String> queued = getQueuedResearch(stack);
        while (!queued.isEmpty()) {
            String id = queued.remove(0);
            ResearchGoal goal = ResearchRegistry.get(id);
            if (goal != null && goal.canResearch(getCompletedResearch(stack))) {
                setQueuedResearch(stack, queued);
                setCurrentResearch(stack, id);
                return true;
            }
        }
        setQueuedResearch(stack, queued);
        return false;
    }

    /**
     * Replaces the stored queue wholesale, filtering unknown ids; order is kept and duplicates in
     * the input are written as given.
     */
    public static void setQueuedResearch(ItemStack stack, List<String> queued) {
        ListTag list = new ListTag();
        for (String id : queued) {
            if (ResearchRegistry.get(id) != null) {
                list.add(StringTag.m_129297_(id));
            }
        }
        stack.m_41784_().m_128365_(QUEUED_RESEARCH_TAG, list);
    }

    /**
     * An id that no longer resolves reads as null, so queueResearch and startNextQueuedResearch
     * then behave as if nothing were current.
     */
    @Nullable
    public static String getCurrentResearch(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128441_(CURRENT_RESEARCH_TAG)) {
            return null;
        }
        String id = tag.m_128461_(CURRENT_RESEARCH_TAG);
        return ResearchRegistry.get(id) == null ? null : id;
    }

    /**
     * A stack without a tag reads as 0, and a negative stored value is clamped to 0.
     */
    public static int getCurrentProgress(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag == null ? 0 : Math.max(0, tag.m_128451_(CURRENT_PROGRESS_TAG));
    }

    /**
     * Returns a new HashSet, so the order in which ids were completed is not kept.
     */
    public static Set<String> getCompletedResearch(ItemStack stack) {
        Set<String> completed = new HashSet<>();
        CompoundTag tag = stack.m_41783_();
        if (tag == null) {
            return completed;
        }
        ListTag list = tag.m_128437_(COMPLETED_RESEARCH_TAG, 8);
        for (int i = 0; i < list.size(); i++) {
            String id = list.m_128778_(i);
            if (ResearchRegistry.get(id) != null) {
                completed.add(id);
            }
        }
        return completed;
    }

    /**
     * Resets progress to 0 in the same step, so switching research discards progress on the
     * previous one; no registry or canResearch check is made here.
     */
    public static void setCurrentResearch(ItemStack stack, String id) {
        CompoundTag tag = stack.m_41784_();
        tag.m_128359_(CURRENT_RESEARCH_TAG, id);
        tag.m_128405_(CURRENT_PROGRESS_TAG, 0);
    }

    /**
     * Clamps the sum at the goal's time and completes the research once that is reached. Example:
     * time 100, stored 90, amount 15 gives min(100, 105) = 100, which completes; amount 5 stores
     * 95. Without a resolvable current research the call does nothing.
     */
    public static void addProgress(ItemStack stack, int amount) {
        String current = getCurrentResearch(stack);
        if (current == null) {
            return;
        }
        ResearchGoal goal = ResearchRegistry.get(current);
        if (goal == null) {
            return;
        }
        CompoundTag tag = stack.m_41784_();
        int progress = Math.min(goal.time(), getCurrentProgress(stack) + amount);
        if (progress >= goal.time()) {
            completeResearch(stack, current);
            return;
        }
        tag.m_128405_(CURRENT_PROGRESS_TAG, progress);
    }

    /**
     * Rewrites the completed list from the filtered set plus this id, then removes the current id
     * and progress keys. The id itself is not checked, so an unknown id is written but left out by
     * the next getCompletedResearch.
     */
    public static void completeResearch(ItemStack stack, String id) {
        CompoundTag tag = stack.m_41784_();
        Set<String> completed = getCompletedResearch(stack);
        completed.add(id);
        ListTag list = new ListTag();
        for (String research : completed) {
            list.add(StringTag.m_129297_(research));
        }
        tag.m_128365_(COMPLETED_RESEARCH_TAG, list);
        tag.m_128473_(CURRENT_RESEARCH_TAG);
        tag.m_128473_(CURRENT_PROGRESS_TAG);
    }

    /**
     * Returns the first goal in ResearchRegistry.all() order that canResearch accepts for the
     * completed set, or null when none does.
     */
    @Nullable
    public static ResearchGoal findNextResearch(ItemStack stack) {
        Set<String> completed = getCompletedResearch(stack);
        for (ResearchGoal goal : ResearchRegistry.all()) {
            if (goal.canResearch(completed)) {
                return goal;
            }
        }
        return null;
    }

    /**
     * Trims surrounding whitespace, then returns null for null, blank or over-long text, or for
     * text that looksLikeSerializedProfile flags. Example: "  Scholar  " becomes "Scholar".
     */
    @Nullable
    public static String sanitizeResearcherName(String rawName) {
        String name = rawName == null ? "" : rawName.trim();
        if (name.isEmpty() || name.length() > MAX_RESEARCHER_NAME_LENGTH || looksLikeSerializedProfile(name)) {
            return null;
        }
        return name;
    }

    /**
     * Flags text containing a brace, "GameProfile", "uuid" or "id="; the matching is
     * case-sensitive, so "UUID" passes.
     */
    private static boolean looksLikeSerializedProfile(String name) {
        return name.indexOf('{') >= 0 || name.indexOf('}') >= 0 || name.contains("GameProfile")
                || name.contains("uuid") || name.contains("id=");
    }
}
