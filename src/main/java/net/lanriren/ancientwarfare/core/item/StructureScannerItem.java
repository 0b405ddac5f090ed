/*
 * Item that records structure scan points on its own stack's tag when used on a block, storing the
 * clicked position under BuildOrigin, FirstPos or SecondPos and echoing the coordinates to the
 * player.
 */
package net.lanriren.ancientwarfare.core.item;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;

public class StructureScannerItem extends Item {

    public StructureScannerItem() {
        super(new Item.Properties().m_41487_(1));
    }

    @Override
    public InteractionResult m_6225_(UseOnContext pContext) {
        // While f_46443_ is set the handler returns SUCCESS at once, so tag writes and messages
        // happen only when it is false.
        if (pContext.m_43725_().f_46443_) {
            return InteractionResult.SUCCESS;
        }
        ItemStack stack = pContext.m_43722_();
        CompoundTag tag = stack.m_41784_();
        BlockPos pos = pContext.m_8083_();
        // When the player's m_6144_ check is true the click sets only BuildOrigin, leaving
        // FirstPos and SecondPos untouched.
        if (pContext.m_43723_() != null && pContext.m_43723_().m_6144_()) {
            tag.m_128356_("BuildOrigin", pos.m_121878_());
            pContext.m_43723_().m_5661_(Component.m_237110_("message.ancientwarfare.structure_scan.origin", pos.m_123341_(), pos.m_123342_(), pos.m_123343_()), true);
        } else if (!tag.m_128441_("FirstPos")) {
            tag.m_128356_("FirstPos", pos.m_121878_());
            if (pContext.m_43723_() != null) {
                pContext.m_43723_().m_5661_(Component.m_237110_("message.ancientwarfare.structure_scan.first", pos.m_123341_(), pos.m_123342_(), pos.m_123343_()), true);
            }
        } else {
            tag.m_128356_("SecondPos", pos.m_121878_());
            if (pContext.m_43723_() != null) {
                pContext.m_43723_().m_5661_(Component.m_237110_("message.ancientwarfare.structure_scan.second", pos.m_123341_(), pos.m_123342_(), pos.m_123343_()), true);
            }
        }
        return InteractionResult.CONSUME;
    }
}
