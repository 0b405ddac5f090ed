/*
 * Item that carries one research id in its tag and can be consumed to advance a player's research
 * book. create stamps an id onto a new stack, and getResearchId returns that id only when
 * ResearchRegistry knows it. On use, when level.f_46443_ is false, the first research book in the
 * player's inventory either gains the note's research as completed or gains progress on its
 * current research. Otherwise the player gets a message saying why nothing happened. One note is
 * used up only in the two success branches.
 */
package net.lanriren.ancientwarfare.core.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.research.ResearchGoal;
import net.lanriren.ancientwarfare.core.research.ResearchRegistry;

public class ResearchNoteItem extends Item {
    public static final String RESEARCH_NAME_TAG = "researchName";

    public ResearchNoteItem() {
        super(new Item.Properties());
    }

    /**
     * Writes the id without checking the registry, so a stack made from an unknown id later reads
     * as null through getResearchId and is treated as invalid.
     */
    public static ItemStack create(String researchId) {
        ItemStack stack = AWCoreRegistryAccess.stack(AWCoreIds.RESEARCH_NOTE);
        stack.m_41784_().m_128359_(RESEARCH_NAME_TAG, researchId);
        return stack;
    }

    @Nullable
    public static String getResearchId(ItemStack stack) {
        // Returns null when there is no tag, no stored id, or an id the registry does not know.
        // Callers therefore see only registered ids.
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128441_(RESEARCH_NAME_TAG)) {
            return null;
        }
        String id = tag.m_128461_(RESEARCH_NAME_TAG);
        return ResearchRegistry.get(id) == null ? null : id;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!level.f_46443_) {
            String researchId = getResearchId(stack);
            ResearchGoal goal = researchId == null ? null : ResearchRegistry.get(researchId);
            // The book is looked up before the goal is checked. An invalid note still reports
            // itself as invalid even when the player has no book.
            ItemStack book = findResearchBook(player.m_150109_());
            if (goal == null) {
                player.m_5661_(Component.m_237115_("guistrings.research.note_invalid"), true);
            } else if (book.m_41619_()) {
                player.m_5661_(Component.m_237115_("guistrings.research.note_no_book"), true);
            } else if (!ResearchBookItem.getCompletedResearch(book).contains(researchId)) {
                ResearchBookItem.completeResearch(book, researchId);
                stack.m_41774_(1);
                player.m_5661_(Component.m_237110_("guistrings.research.learned_from_item", goal.translatedName()), true);
            } else if (ResearchBookItem.getCurrentResearch(book) != null) {
                ResearchBookItem.addProgress(book, Math.max(1, goal.time() / 4));
                stack.m_41774_(1);
                player.m_5661_(Component.m_237110_("guistrings.research.added_progress", goal.translatedName()), true);
            } else {
                player.m_5661_(Component.m_237115_("guistrings.research.note_no_active_research"), true);
            }
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        String researchId = getResearchId(stack);
        ResearchGoal goal = researchId == null ? null : ResearchRegistry.get(researchId);
        // Unknown or missing ids produce one red line and nothing more.
        if (goal == null) {
            tooltip.add(Component.m_237115_("guistrings.research.note_invalid").m_130940_(ChatFormatting.RED));
            return;
        }
        tooltip.add(goal.translatedName().m_6881_().m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("guistrings.research.click_to_learn").m_130940_(ChatFormatting.DARK_GRAY));
    }

    /**
     * Scans every slot from index 0 and returns the first stack that matches the research book id,
     * so with several books only the earliest slot is used. When no slot matches it returns
     * ItemStack.f_41583_, and the caller branches on m_41619_ of the result.
     */
    private static ItemStack findResearchBook(Inventory inventory) {
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (AWCoreRegistryAccess.is(stack, AWCoreIds.RESEARCH_BOOK)) {
                return stack;
            }
        }
        return ItemStack.f_41583_;
    }
}
