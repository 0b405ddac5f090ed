/*
 * Opens an upkeep-order menu from a stack held in either hand, stores one target block and side on
 * that stack, and shows the target in its tooltip. Both use handlers route through
 * openUpkeepOrder, which opens the menu only when level.f_46443_ is false. The static
 * setTargetedBlock finds the held stack with findHeldUpkeepOrder and stores the target through
 * UpkeepOrderData. It then reports success or failure to the player as a message.
 */
package net.lanriren.ancientwarfare.core.item;

import java.util.List;

import javax.annotation.Nullable;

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
import net.lanriren.ancientwarfare.core.common.npc.UpkeepOrderData;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.menu.UpkeepOrderMenu;

public class UpkeepOrderItem extends Item {

    public UpkeepOrderItem() {
        super(new Item.Properties().m_41487_(1));
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        // With no player there is nobody to open a menu for, so the action passes without doing
        // anything.
        Player player = context.m_43723_();
        if (player == null) {
            return InteractionResult.PASS;
        }
        openUpkeepOrder(context.m_43725_(), player, context.m_43724_());
        return InteractionResult.m_19078_(context.m_43725_().f_46443_);
    }

    /**
     * Use without a block takes the same path as m_6225_, and returns the held stack itself
     * together with the level's f_46443_ flag.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        openUpkeepOrder(level, player, hand);
        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
    }

    /**
     * Returns false only when neither hand holds an upkeep order. Once a stack is found it returns
     * true even if UpkeepOrderData.setTarget fails, because the failure is reported as a message
     * instead. A true result therefore means an order item took the input, not that the target was
     * stored.
     */
    public static boolean setTargetedBlock(Player player, BlockPos pos, Direction side) {
        ItemStack stack = findHeldUpkeepOrder(player);
        if (stack.m_41619_()) {
            return false;
        }
        if (UpkeepOrderData.setTarget(stack, player.m_9236_(), pos, side)) {
            player.m_5661_(Component.m_237110_("guistrings.npc.upkeep_order.point_set", WorkOrderItem.formatPos(pos), side.m_122433_()), true);
        } else {
            player.m_5661_(Component.m_237115_("guistrings.npc.upkeep_order.add_failed"), true);
        }
        return true;
    }

    /**
     * Does nothing when level.f_46443_ is true. Otherwise it opens the menu through
     * AWCorePlatform, handing the hand to UpkeepOrderMenu directly and also writing it into the
     * extra buffer.
     */
    private void openUpkeepOrder(Level level, Player player, InteractionHand hand) {
        if (!level.f_46443_) {
            AWCorePlatform.openMenu(player, new SimpleMenuProvider((id, inventory, p) -> new UpkeepOrderMenu(id, inventory, hand),
                    Component.m_237115_("container.ancientwarfare.upkeep_order")), buffer -> buffer.m_130068_(hand));
        }
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // An empty Optional from getEntry becomes null and yields a single empty line. Otherwise
        // two lines are shown: the position and side, then the upkeep amount.
        UpkeepOrderData.UpkeepEntry entry = UpkeepOrderData.getEntry(stack).orElse(null);
        if (entry == null) {
            tooltip.add(Component.m_237115_("tooltip.ancientwarfare.upkeep_order.empty").m_130940_(net.minecraft.ChatFormatting.GRAY));
            return;
        }
        tooltip.add(Component.m_237113_(WorkOrderItem.formatPos(entry.pos()) + " / " + entry.side().m_122433_()).m_130940_(net.minecraft.ChatFormatting.GRAY));
        tooltip.add(Component.m_237110_("tooltip.ancientwarfare.upkeep_order.amount", entry.upkeepAmount()).m_130940_(net.minecraft.ChatFormatting.DARK_GRAY));
    }

    /**
     * The main hand is checked first, so the main-hand stack wins when both hands hold an upkeep
     * order. ItemStack.f_41583_ comes back when neither hand does, and setTargetedBlock tests for
     * it with m_41619_.
     */
    public static ItemStack findHeldUpkeepOrder(Player player) {
        ItemStack main = player.m_21205_();
        if (main.m_41720_() instanceof UpkeepOrderItem) {
            return main;
        }
        ItemStack off = player.m_21206_();
        return off.m_41720_() instanceof UpkeepOrderItem ? off : ItemStack.f_41583_;
    }
}
