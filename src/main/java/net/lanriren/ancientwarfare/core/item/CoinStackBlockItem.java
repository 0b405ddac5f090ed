/*
 * Block item for coin piles that adds one gray tooltip line showing the coin count stored on the
 * stack.
 */
package net.lanriren.ancientwarfare.core.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.lanriren.ancientwarfare.core.block.CoinStackBlock;

import org.jetbrains.annotations.Nullable;

/**
 * Coin pile item; its "size" tag (see CoinStackBlock.stackSize) sets the pile placed.
 */
public class CoinStackBlockItem extends BlockItem {
    public CoinStackBlockItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The count from CoinStackBlock.stackSize(stack) is the single argument of the translation
        // key, so the key's text decides where the number appears; level may be null and is never
        // read here.
        tooltip.add(Component.m_237110_("tooltip.ancientwarfare.coin_stack.coins", CoinStackBlock.stackSize(stack))
                .m_130940_(ChatFormatting.GRAY));
    }
}
