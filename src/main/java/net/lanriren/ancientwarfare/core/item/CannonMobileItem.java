/*
 * Places a mobile cannon entity against the clicked face of a block, one block out from that
 * block. The entity gets this item's material level. It then restores cart data from the stack's
 * CART_DATA_TAG compound, or sets full health if that data is absent. itemForMaterialLevel maps a
 * tier back to its registered item.
 */
package net.lanriren.ancientwarfare.core.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.entity.CannonMobileEntity;

public class CannonMobileItem extends Item
{
    /**
     * Key of the compound that m_6225_ passes to loadCartData. It is public so other code can
     * store data under the same name.
     */
    public static final String CART_DATA_TAG = "CannonMobileData";
    /**
     * The tier applied to every cannon this item spawns; there is one item instance per tier.
     */
    private final int materialLevel;

    public CannonMobileItem(int materialLevel)
    {
        super(new Item.Properties().m_41487_(1));
        this.materialLevel = materialLevel;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context)
    {
        Level level = context.m_43725_();
        ItemStack stack = context.m_43722_();
        if(!level.f_46443_)
        {
            BlockPos pos = context.m_8083_().m_121945_(context.m_43719_());
            // The cast depends on the CANNON_MOBILE registry entry producing a CannonMobileEntity.
            // A null result skips spawning and leaves the stack unchanged.
            CannonMobileEntity cannon = (CannonMobileEntity) AWCoreRegistryAccess.entityType(AWCoreIds.CANNON_MOBILE).m_20615_(level);
            if(cannon != null)
            {
                cannon.setMaterialLevel(materialLevel);
                // The stored data wins over the default. Only a stack without a tag, or without
                // this key, gets a cannon at getMaxHealth().
                if(stack.m_41782_() && stack.m_41783_().m_128441_(CART_DATA_TAG))
                {
                    cannon.loadCartData(stack.m_41783_().m_128469_(CART_DATA_TAG));
                }
                else
                {
                    cannon.setHealth(cannon.getMaxHealth());
                }
                // Centred in x and z on the target block (+0.5), on the block's y, with pitch 0.
                cannon.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, context.m_7074_(), 0.0F);
                level.m_7967_(cannon);
                // The item is used up unless there is a player whose m_150110_().f_35937_ is true.
                // A placement with no player always consumes one.
                if(context.m_43723_() == null || !context.m_43723_().m_150110_().f_35937_)
                {
                    stack.m_41774_(1);
                }
            }
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    public static net.minecraft.world.item.Item itemForMaterialLevel(int level)
    {
        // The level is clamped to 0..4, so 0 and any negative level give the CANNON_MOBILE item,
        // and anything above 4 gives cannon_mobile_steel.
        return switch(Math.max(0, Math.min(4, level)))
                {
                    case 1 -> AWCoreRegistryAccess.item(AWCoreIds.id("cannon_mobile_iron_band_1"));
                    case 2 -> AWCoreRegistryAccess.item(AWCoreIds.id("cannon_mobile_iron_band_2"));
                    case 3 -> AWCoreRegistryAccess.item(AWCoreIds.id("cannon_mobile_iron"));
                    case 4 -> AWCoreRegistryAccess.item(AWCoreIds.id("cannon_mobile_steel"));
                    default -> AWCoreRegistryAccess.item(AWCoreIds.CANNON_MOBILE);
                };
    }
}
