/*
 * Item that opens a routing-order menu from either use path and shows its stored route entries in
 * the tooltip. Both use handlers call openRoutingOrder, which builds a RoutingOrderMenu for the
 * using hand and does nothing while the level's f_46443_ flag is set. addTargetedBlock edits
 * entries kept on the stack through RoutingOrderData, using findHeldRoutingOrder to choose the
 * stack.
 */
package net.lanriren.ancientwarfare.core.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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
import net.lanriren.ancientwarfare.core.common.npc.RoutingOrderData;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.menu.RoutingOrderMenu;

public class RoutingOrderItem extends Item {
    public RoutingOrderItem() {
        super(new Properties().m_41487_(1));
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        // A block use with no player passes, so no menu is opened.
        if (player == null) {
            return InteractionResult.PASS;
        }
        openRoutingOrder(context.m_43725_(), player, context.m_43724_());
        return InteractionResult.m_19078_(context.m_43725_().f_46443_);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        openRoutingOrder(level, player, hand);
        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
    }

    /**
     * Returns true whenever a routing order is held, even if RoutingOrderData.addEntry rejects the
     * block; false means only that neither hand holds one.
     */
    public static boolean addTargetedBlock(Player player, BlockPos pos, Direction side) {
        ItemStack stack = findHeldRoutingOrder(player);
        if (stack.m_41619_()) {
            return false;
        }
        if (RoutingOrderData.addEntry(stack, player.m_9236_(), pos, side)) {
            player.m_5661_(Component.m_237110_("guistrings.npc.routing_order.added", WorkOrderItem.formatPos(pos), side.m_122433_()), true);
        } else {
            player.m_5661_(Component.m_237115_("guistrings.npc.routing_order.add_failed"), true);
        }
        return true;
    }

    private void openRoutingOrder(Level level, Player player, InteractionHand hand) {
        if (!level.f_46443_) {
            // The hand is both captured by the menu factory and written to the extra-data buffer,
            // so both carry the same value.
            AWCorePlatform.openMenu(
                    player,
                    new SimpleMenuProvider((id, inventory, entity) -> new RoutingOrderMenu(id, inventory, hand), Component.m_237115_("container.ancientwarfare.routing_order")),
                    buf -> buf.m_130068_(hand)
            );
        }
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        List<RoutingOrderData.RouteEntry> entries = RoutingOrderData.getEntries(stack);
        // The entry count is shown against a fixed 16; three stored entries give the arguments 3
        // and 16.
        tooltip.add(Component.m_237110_("tooltip.ancientwarfare.routing_order.entries", entries.size(), 16).m_130940_(ChatFormatting.GRAY));
        // Only the first four entries are listed as "position / side" lines; with six entries,
        // four lines appear and then the ellipsis below.
        entries.stream().limit(4).forEach(entry -> tooltip.add(Component.m_237113_(WorkOrderItem.formatPos(entry.pos()) + " / " + entry.side().m_122433_()).m_130940_(ChatFormatting.DARK_GRAY)));
        if (entries.size() > 4) {
            tooltip.add(Component.m_237113_("...").m_130940_(ChatFormatting.DARK_GRAY));
        }
    }

    /**
     * The main hand wins when both hands hold a routing order; if neither does, the shared empty
     * stack ItemStack.f_41583_ is returned, which addTargetedBlock tests with m_41619_().
     */
    public static ItemStack findHeldRoutingOrder(Player player) {
        ItemStack main = player.m_21205_();
        if (main.m_41720_() instanceof RoutingOrderItem) {
            return main;
        }
        ItemStack off = player.m_21206_();
        return off.m_41720_() instanceof RoutingOrderItem ? off : ItemStack.f_41583_;
    }
}
