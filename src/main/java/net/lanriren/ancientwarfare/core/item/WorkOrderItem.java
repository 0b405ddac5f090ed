/*
 * Opens WorkOrderMenu from a stack held in either hand, adds targeted block positions to that
 * stack through WorkOrderData, and lists them in its tooltip. Both use handlers route through
 * openWorkOrder, which opens the menu only when level.f_46443_ is false. The static
 * addTargetedBlock finds the stack with findHeldWorkOrder and tells the player whether the add
 * worked. formatPos is also called by UpkeepOrderItem for its messages and tooltip.
 */
package net.lanriren.ancientwarfare.core.item;

import java.util.List;

import javax.annotation.Nullable;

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
import net.lanriren.ancientwarfare.core.common.npc.WorkOrderData;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.menu.WorkOrderMenu;

public class WorkOrderItem extends Item {

    public WorkOrderItem() {
        super(new Item.Properties().m_41487_(1));
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        // With no player there is nobody to open a menu for, so the action passes.
        if (player == null) {
            return InteractionResult.PASS;
        }
        openWorkOrder(context.m_43725_(), player, context.m_43724_());
        return InteractionResult.m_19078_(context.m_43725_().f_46443_);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        openWorkOrder(level, player, hand);
        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
    }

    /**
     * Returns false only when no work order is held. It returns true whether or not
     * WorkOrderData.addEntry succeeded, and the outcome reaches the player as a message.
     */
    public static boolean addTargetedBlock(Player player, BlockPos pos) {
        ItemStack stack = findHeldWorkOrder(player);
        if (stack.m_41619_()) {
            return false;
        }
        if (WorkOrderData.addEntry(stack, player.m_9236_(), pos)) {
            player.m_5661_(Component.m_237110_("guistrings.npc.work_order.added", formatPos(pos)), true);
        } else {
            player.m_5661_(Component.m_237115_("guistrings.npc.work_order.add_failed"), true);
        }
        return true;
    }

    /**
     * Does nothing when level.f_46443_ is true; otherwise it gives the hand both to WorkOrderMenu
     * and to the extra buffer.
     */
    private void openWorkOrder(Level level, Player player, InteractionHand hand) {
        if (!level.f_46443_) {
            AWCorePlatform.openMenu(player, new SimpleMenuProvider((id, inventory, p) -> new WorkOrderMenu(id, inventory, hand),
                    Component.m_237115_("container.ancientwarfare.work_order")), buffer -> buffer.m_130068_(hand));
        }
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The header shows the entry count next to a fixed 8. Only the first 4 positions are
        // listed, and a "..." line follows when more exist. For example, 6 entries give the
        // header, 4 position lines and "...".
        List<BlockPos> entries = WorkOrderData.getEntries(stack);
        tooltip.add(Component.m_237110_("tooltip.ancientwarfare.work_order.entries", entries.size(),
                8).m_130940_(net.minecraft.ChatFormatting.GRAY));
        entries.stream()
                .limit(4L)
                .forEach(pos -> tooltip.add(Component.m_237113_(formatPos(pos)).m_130940_(net.minecraft.ChatFormatting.DARK_GRAY)));
        if (entries.size() > 4) {
            tooltip.add(Component.m_237113_("...").m_130940_(net.minecraft.ChatFormatting.DARK_GRAY));
        }
    }

    /**
     * The main hand wins when both hands hold work orders; ItemStack.f_41583_ is returned when
     * neither does, and addTargetedBlock checks for it with m_41619_.
     */
    private static ItemStack findHeldWorkOrder(Player player) {
        ItemStack main = player.m_21205_();
        if (main.m_41720_() instanceof WorkOrderItem) {
            return main;
        }
        ItemStack off = player.m_21206_();
        return off.m_41720_() instanceof WorkOrderItem ? off : ItemStack.f_41583_;
    }

    /**
     * Comma-separated coordinates with no brackets; for example, position (10, 64, -3) becomes
     * "10, 64, -3".
     */
    public static String formatPos(BlockPos pos) {
        return pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_();
    }
}
