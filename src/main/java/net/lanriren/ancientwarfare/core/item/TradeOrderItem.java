/*
 * Item that opens a trade-order menu from either use path and shows how many trades its stack
 * holds. Both handlers go through openTradeOrder, which builds a TradeOrderMenu for the using hand
 * only while the level's f_46443_ flag is false, and writes the hand followed by an int into the
 * extra-data buffer.
 */
package net.lanriren.ancientwarfare.core.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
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
import net.lanriren.ancientwarfare.core.common.npc.TradeOrderData;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.menu.TradeOrderMenu;

public class TradeOrderItem extends Item {
    public TradeOrderItem() {
        super(new Properties().m_41487_(1));
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        // A block use with no player passes and opens nothing.
        if (player == null) {
            return InteractionResult.PASS;
        }
        openTradeOrder(context.m_43725_(), player, context.m_43724_());
        return InteractionResult.m_19078_(context.m_43725_().f_46443_);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        openTradeOrder(level, player, hand);
        // The stack in the used hand is returned unchanged; using the item never alters it here.
        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
    }

    private void openTradeOrder(Level level, Player player, InteractionHand hand) {
        if (!level.f_46443_) {
            AWCorePlatform.openMenu(
                    player,
                    new SimpleMenuProvider((id, inventory, entity) -> new TradeOrderMenu(id, inventory, hand), Component.m_237115_("container.ancientwarfare.trade_order")),
                    buf -> {
                        buf.m_130068_(hand);
                        // The -1 follows the hand in the buffer, so whatever reads this data must
                        // take the hand first and then this int.
                        buf.writeInt(-1);
                    }
            );
        }
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        List<TradeOrderData.TradeEntry> trades = TradeOrderData.getTrades(stack);
        // The trade count is shown against a fixed 8, e.g. five trades give the arguments 5 and 8;
        // individual trades are not listed, only the porting-note line below.
        tooltip.add(Component.m_237110_("tooltip.ancientwarfare.trade_order.entries", trades.size(), 8).m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("tooltip.ancientwarfare.trade_order.porting_note").m_130940_(ChatFormatting.DARK_GRAY));
    }
}
