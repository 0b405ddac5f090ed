/*
 * Item that stores a list of block positions as combat order entries on its stack and opens a menu
 * for editing them. Using it on a block or in the air both go through openCombatOrder, which opens
 * a CombatOrderMenu only when the level's f_46443_ flag is false and writes the hand into the
 * menu's extra data. handleTargetedBlock is a static entry point for other callers. It finds an
 * order in either hand through findHeldCombatOrder, then either clears the entries or adds the
 * given position, and reports the outcome in a message. Entries are read and written only through
 * CombatOrderData, and the tooltip reads them back from the same stack.
 */
package net.lanriren.ancientwarfare.core.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.lanriren.ancientwarfare.core.common.npc.CombatOrderData;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.menu.CombatOrderMenu;

public class CombatOrderItem extends Item
{

    public CombatOrderItem()
    {
        super(new Properties().m_41487_(1));
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context)
    {
        Player player = context.m_43723_();
        // A use context may carry no player, and without one there is nobody to open the menu for,
        // so the click passes.
        if(player == null)
        {
            return InteractionResult.PASS;
        }

        openCombatOrder(context.m_43725_(), player, context.m_43724_());
        return InteractionResult.m_19078_(context.m_43725_().f_46443_);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand)
    {
        openCombatOrder(level, player, hand);
        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
    }

    /**
     * Returns false only when neither hand holds a combat order, so the caller can tell whether
     * the click was handled; every other path returns true, even when the add fails.
     */
    public static boolean handleTargetedBlock(Player player, BlockPos pos)
    {
        ItemStack stack = findHeldCombatOrder(player);
        if(stack.m_41619_())
        {
            return false;
        }
        // When m_6144_ is true the whole list is wiped instead, and the method returns before any
        // add is tried.
        if(player.m_6144_())
        {
            CombatOrderData.clear(stack);
            player.m_5661_(Component.m_237115_("guistrings.npc.combat_order.cleared"), true);
            return true;
        }

        // addEntry's boolean result picks between the added message, which shows the position
        // through WorkOrderItem.formatPos, and the failure message.
        if(CombatOrderData.addEntry(stack, player.m_9236_(), pos))
        {
            player.m_5661_(Component.m_237110_("guistrings.npc.combat_order.added", WorkOrderItem.formatPos(pos)), true);
        }
        else
        {
            player.m_5661_(Component.m_237115_("guistrings.npc.combat_order.add_failed"), true);
        }
        return true;
    }

    private void openCombatOrder(Level level, Player player, InteractionHand hand)
    {
        if(!level.f_46443_)
        {
            // the hand is sent along so the client menu knows which stack it edits
            AWCorePlatform.openMenu(player, new SimpleMenuProvider((containerId, inventory, openedPlayer) -> new CombatOrderMenu(containerId, inventory, hand), Component.m_237115_("container.ancientwarfare.combat_order")), buffer -> {
                buffer.m_130068_(hand);
            });
        }
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag)
    {
        List<BlockPos> entries = CombatOrderData.getEntries(stack);
        // The entries line pairs the stored count with the fixed number 32, so 5 stored positions
        // are shown with 5 and 32.
        tooltip.add(Component.m_237110_("tooltip.ancientwarfare.combat_order.entries", entries.size(), 32).m_130940_(ChatFormatting.GRAY));
        // At most four positions are listed; with 6 entries the first 4 are shown and then a
        // single ellipsis line follows.
        entries.stream().limit(4L).forEach(pos -> tooltip.add(Component.m_237113_(WorkOrderItem.formatPos(pos)).m_130940_(ChatFormatting.DARK_GRAY)));
        if(entries.size() > 4)
        {
            tooltip.add(Component.m_237113_("...").m_130940_(ChatFormatting.DARK_GRAY));
        }
        tooltip.add(Component.m_237115_("tooltip.ancientwarfare.combat_order.keybind").m_130940_(ChatFormatting.DARK_GRAY));
    }

    /**
     * The main hand is checked first, so if both hands hold a combat order the main-hand stack is
     * returned. When neither does, the shared ItemStack.f_41583_ is returned instead of null, and
     * handleTargetedBlock tests it with m_41619_.
     */
    public static ItemStack findHeldCombatOrder(Player player)
    {
        ItemStack mainHand = player.m_21205_();
        if(mainHand.m_41720_() instanceof CombatOrderItem)
        {
            return mainHand;
        }
        ItemStack offHand = player.m_21206_();
        return offHand.m_41720_() instanceof CombatOrderItem ? offHand : ItemStack.f_41583_;
    }
}
