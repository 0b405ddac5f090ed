/*
 * Produces loot-table rewards with two adjustments: getLootWithoutDuplicateResearch rerolls a
 * table with shifted seeds so that research notes neither repeat within one result nor repeat ids
 * already recorded in a caller-owned set, and scaleItemCounts multiplies stack amounts, turning
 * the fractional part into a random extra item. The research checks share researchId, which reads
 * a note's id and yields null for every other item.
 */
package net.lanriren.ancientwarfare.core.structure;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.item.ResearchNoteItem;

public final class LootRewardHelper {
    /**
     * Upper bound on rolls before falling back to filtering the last roll.
     */
    private static final int RESEARCH_REROLL_ATTEMPTS = 32;
    /**
     * Multiplied by the attempt index and added to the caller's seed, so attempt 0 uses that seed
     * unchanged; long overflow simply wraps.
     */
    private static final long REROLL_SEED_STEP = 0x9E3779B97F4A7C15L;

    private LootRewardHelper() {
    }

    /**
     * seenResearch is mutated: the ids of the returned notes are added to it, so passing the same
     * set across calls keeps notes unique across several rewards.
     */
    public static List<ItemStack> getLootWithoutDuplicateResearch(LootTable table, LootParams params, long seed,
            Set<String> seenResearch) {
        // With the config option off, a single roll is returned and seenResearch is left
        // untouched.
        if (!AWCorePlatform.gameplayConfig().preventDuplicateResearchNotes()) {
            return table.m_287214_(params, seed);
        }
        List<ItemStack> lastResult = List.of();
        for (int attempt = 0; attempt < RESEARCH_REROLL_ATTEMPTS; attempt++) {
            List<ItemStack> candidate = table.m_287214_(params, seed + REROLL_SEED_STEP * attempt);
            Set<String> candidateResearch = collectResearchIds(candidate);
            // A candidate is accepted only if no two of its notes share an id and none of its ids
            // is already in seenResearch.
            if (!containsDuplicateResearch(candidate, candidateResearch)
                    && candidateResearch.stream().noneMatch(seenResearch::contains)) {
                seenResearch.addAll(candidateResearch);
                return candidate;
            }
            lastResult = candidate;
        }
        // No acceptable roll in all attempts: keep the final candidate but drop each note whose id
        // is already seen; because add returns false on repeats, a second copy of an id within
        // this roll is dropped too.
        List<ItemStack> filtered = new ArrayList<>();
        for (ItemStack stack : lastResult) {
            String researchId = researchId(stack);
            if (researchId == null || seenResearch.add(researchId)) {
                filtered.add(stack);
            }
        }
        return filtered;
    }

    /**
     * Returns the input list itself when it is empty or the multiplier is exactly 1.0, otherwise a
     * new list; negative multipliers are clamped to 0, which drops every stack.
     */
    public static List<ItemStack> scaleItemCounts(List<ItemStack> generated, double multiplier, long seed) {
        if (generated.isEmpty() || multiplier == 1.0D) {
            return generated;
        }
        RandomSource random = RandomSource.m_216335_(seed);
        List<ItemStack> scaled = new ArrayList<>();
        for (ItemStack stack : generated) {
            // The fractional part becomes the chance of one extra item: an m_41613_ of 5 with
            // multiplier 1.5 gives exact 7.5 and floor 7, raised to 8 when the seeded draw falls
            // below 0.5.
            double exact = stack.m_41613_() * Math.max(0.0D, multiplier);
            long count = (long) Math.floor(exact);
            if (random.m_188500_() < (exact - count) && count < Long.MAX_VALUE) {
                count++;
            }
            // The scaled total is split over copies, each capped by the copy's m_41741_, so a
            // large total becomes several stacks rather than one.
            for (long remaining = count; remaining > 0; ) {
                ItemStack split = stack.m_41777_();
                split.m_41764_((int) Math.min(remaining, split.m_41741_()));
                scaled.add(split);
                remaining -= split.m_41613_();
            }
        }
        return scaled;
    }

    private static Set<String> collectResearchIds(List<ItemStack> stacks) {
        Set<String> ids = new HashSet<>();
        for (ItemStack stack : stacks) {
            String researchId = researchId(stack);
            if (researchId != null) {
                ids.add(researchId);
            }
        }
        return ids;
    }

    /**
     * Counts notes that have an id; a count above the unique-id set size means at least two notes
     * share an id.
     */
    private static boolean containsDuplicateResearch(List<ItemStack> stacks, Set<String> uniqueIds) {
        int researchCount = 0;
        for (ItemStack stack : stacks) {
            if (researchId(stack) != null) {
                researchCount++;
            }
        }
        return researchCount != uniqueIds.size();
    }

    /**
     * Prefers ResearchNoteItem.getResearchId; if that is null, falls back to the researchName
     * string from m_41783_ when the m_41782_ and m_128441_ checks pass, otherwise null.
     */
    private static String researchId(ItemStack stack) {
        if (!(stack.m_41720_() instanceof ResearchNoteItem)) {
            return null;
        }
        String researchId = ResearchNoteItem.getResearchId(stack);
        if (researchId != null) {
            return researchId;
        }
        return stack.m_41782_() && stack.m_41783_().m_128441_("researchName")
                ? stack.m_41783_().m_128461_("researchName") : null;
    }
}
