/*
 * Item whose stack holds one researcher's research state: a researcher name, the current research
 * and its progress, a queue of research ids, and a set of completed ids. The public static helpers
 * pass straight to ResearchBookData, so other code can read and change a book through this class
 * without touching its tag. Using the item runs only when level.f_46443_ is false. A named book
 * used while m_6144_ is false opens ResearchBookMenu; any other use writes the using player's name
 * into the book. The tooltip summarises the same stored state.
 */
package net.lanriren.ancientwarfare.core.item;

import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.common.research.ResearchBookData;
import net.lanriren.ancientwarfare.core.menu.ResearchBookMenu;
import net.lanriren.ancientwarfare.core.research.ResearchGoal;
import net.lanriren.ancientwarfare.core.research.ResearchRegistry;

public class ResearchBookItem extends Item {
    /**
     * Public key strings for the book's stored fields. Nothing in this class reads them directly,
     * because all access goes through ResearchBookData.
     */
    public static final String RESEARCHER_NAME_TAG = "researcherName";
    public static final String CURRENT_RESEARCH_TAG = "currentResearch";
    public static final String CURRENT_PROGRESS_TAG = "currentProgress";
    public static final String COMPLETED_RESEARCH_TAG = "completedResearch";
    public static final String QUEUED_RESEARCH_TAG = "queuedResearch";

    private static final int MAX_RESEARCHER_NAME_LENGTH = 32;

    public ResearchBookItem() {
        super(new Item.Properties().m_41487_(1));
    }

    @Nullable
    public static String getResearcherName(ItemStack stack) {
        return ResearchBookData.getResearcherName(stack);
    }

    public static List<String> getQueuedResearch(ItemStack stack) {
        return ResearchBookData.getQueuedResearch(stack);
    }

    public static boolean queueResearch(ItemStack stack, String id) {
        return ResearchBookData.queueResearch(stack, id);
    }

    public static boolean removeQueuedResearch(ItemStack stack, String id) {
        return ResearchBookData.removeQueuedResearch(stack, id);
    }

    /**
     * Reads the queue without changing it and returns its head, or null when the queue is empty.
     * For example, a queue of "a" then "b" gives "a" and leaves both entries queued.
     */
    @Nullable
    public static String peekNextQueuedResearch(ItemStack stack) {
        List<String> queued = getQueuedResearch(stack);
        return queued.isEmpty() ? null : queued.get(0);
    }

    /**
     * The boolean result comes from ResearchBookData unchanged, so callers must check it rather
     * than assume the queue head became current.
     */
    public static boolean startNextQueuedResearch(ItemStack stack) {
        return ResearchBookData.startNextQueuedResearch(stack);
    }

    private static void setQueuedResearch(ItemStack stack, List<String> queued) {
        ResearchBookData.setQueuedResearch(stack, queued);
    }

    public static boolean hasResearcherName(ItemStack stack) {
        return ResearchBookData.hasResearcherName(stack);
    }

    @Nullable
    public static String getCurrentResearch(ItemStack stack) {
        return ResearchBookData.getCurrentResearch(stack);
    }

    public static int getCurrentProgress(ItemStack stack) {
        return ResearchBookData.getCurrentProgress(stack);
    }

    public static Set<String> getCompletedResearch(ItemStack stack) {
        return ResearchBookData.getCompletedResearch(stack);
    }

    public static void setCurrentResearch(ItemStack stack, String id) {
        ResearchBookData.setCurrentResearch(stack, id);
    }

    public static void addProgress(ItemStack stack, int amount) {
        ResearchBookData.addProgress(stack, amount);
    }

    public static void completeResearch(ItemStack stack, String id) {
        ResearchBookData.completeResearch(stack, id);
    }

    @Nullable
    public static ResearchGoal findNextResearch(ItemStack stack) {
        return ResearchBookData.findNextResearch(stack);
    }

    /**
     * All state changes happen only when level.f_46443_ is false. The returned holder carries the
     * same stack on both sides, with level.f_46443_ passed as its second argument.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!level.f_46443_) {
            // The menu opens only for a book that already has a name and a player whose m_6144_ is
            // false. Either an unnamed book or m_6144_ being true falls to the else branch, so
            // that path also overwrites an existing researcher with the current player.
            if (hasResearcherName(stack) && !player.m_6144_()) {
                // The lambda ignores its third argument, so the menu is built from the container
                // id and the player inventory alone. The stack is never passed to it.
                AWCorePlatform.openMenu(player,
                        new SimpleMenuProvider((containerId, inventory, openedPlayer) -> new ResearchBookMenu(containerId, inventory),
                                Component.m_237115_("item.ancientwarfare.research_book")));
            } else {
                // Writes the using player's m_7755_().getString() as the researcher name,
                // replacing any earlier name.
                ResearchBookData.setResearcherName(stack, player.m_7755_().getString());
                player.m_5661_(Component.m_237115_("guistrings.research.researcher_set"), true);
            }
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    /**
     * An unnamed book shows two lines: no researcher, and a hint to assign one. A named book shows
     * the researcher, an optional current-research line, the queued and completed counts, and two
     * hint lines.
     */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        String researcherName = getResearcherName(stack);
        if (researcherName == null) {
            tooltip.add(Component.m_237115_("tooltip.ancientwarfare.research_book.researcher_none").m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237115_("tooltip.ancientwarfare.research_book.assign").m_130940_(ChatFormatting.DARK_GRAY));
        } else {
            tooltip.add(Component.m_237110_("tooltip.ancientwarfare.research_book.researcher", researcherName).m_130940_(ChatFormatting.GRAY));
            String current = getCurrentResearch(stack);
            // The current line appears only when an id is stored and the registry knows it. An
            // unknown stored id is skipped silently instead of being shown. For example, progress
            // 30 on a goal with time 120 passes 30 and 120 as the line's arguments.
            if (current != null && ResearchRegistry.get(current) != null) {
                ResearchGoal goal = ResearchRegistry.get(current);
                tooltip.add(Component.m_237110_("tooltip.ancientwarfare.research_book.current",
                        goal.translatedName(), getCurrentProgress(stack), goal.time()).m_130940_(ChatFormatting.GRAY));
            }
            // Both counts are raw sizes: a queue list holding three ids shows 3, and the completed
            // set shows its number of distinct ids.
            tooltip.add(Component.m_237110_("tooltip.ancientwarfare.research_book.queued",
                    getQueuedResearch(stack).size()).m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237110_("tooltip.ancientwarfare.research_book.completed",
                    getCompletedResearch(stack).size()).m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237115_("tooltip.ancientwarfare.research_book.view").m_130940_(ChatFormatting.DARK_GRAY));
            tooltip.add(Component.m_237115_("tooltip.ancientwarfare.research_book.reassign").m_130940_(ChatFormatting.DARK_GRAY));
        }
    }

    @Nullable
    private static String sanitizeResearcherName(String rawName) {
        return ResearchBookData.sanitizeResearcherName(rawName);
    }
}
