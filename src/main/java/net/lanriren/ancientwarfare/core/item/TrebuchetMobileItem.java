/*
 * Spawns a TrebuchetMobileEntity next to a clicked block and maps a material level to its matching
 * item. m_6225_ does the work only when world.f_46443_ is false. It creates the entity, sets its
 * level and calls setFixedTurret(true), and restores data saved under CART_DATA_TAG or resets
 * health to maximum. It then places the entity, adds it to the world and may use up one item. The
 * result is built from f_46443_ on both sides.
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
import net.lanriren.ancientwarfare.core.entity.TrebuchetMobileEntity;

public class TrebuchetMobileItem extends Item
{
    /**
     * Key under which the stack's tag keeps the data passed to loadCartData.
     */
    public static final String CART_DATA_TAG = "TrebuchetMobileData";

    private final int materialLevel;

    public TrebuchetMobileItem(int materialLevel)
    {
        super(new Properties().m_41487_(1));
        this.materialLevel = materialLevel;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context)
    {
        Level world = context.m_43725_();
        ItemStack stack = context.m_43722_();
        if(!world.f_46443_)
        {
            // The spawn uses target, derived from the clicked position and the context's m_43719_
            // value, rather than the clicked position itself.
            BlockPos target = context.m_8083_().m_121945_(context.m_43719_());
            TrebuchetMobileEntity trebuchet = (TrebuchetMobileEntity)AWCoreRegistryAccess.entityType(AWCoreIds.TREBUCHET_MOBILE).m_20615_(world);
            // If m_20615_ yields null, nothing spawns and no item is used, yet the result still
            // follows f_46443_.
            if(trebuchet != null)
            {
                trebuchet.setMaterialLevel(materialLevel);
                trebuchet.setFixedTurret(true);
                // m_41782_ is checked before m_41783_ is read, so a stack without a tag goes
                // straight to full health.
                if(stack.m_41782_() && stack.m_41783_().m_128441_(CART_DATA_TAG))
                {
                    trebuchet.loadCartData(stack.m_41783_().m_128469_(CART_DATA_TAG));
                }
                else
                {
                    trebuchet.setHealth(trebuchet.getMaxHealth());
                }
                // Centred in x and z on target but kept at its exact y, e.g. target (-6, 64, 2)
                // gives (-5.5, 64.0, 2.5), with the context's rotation as yaw.
                trebuchet.m_7678_(target.m_123341_() + 0.5D, target.m_123342_(), target.m_123343_() + 0.5D, context.m_7074_(), 0.0F);
                world.m_7967_(trebuchet);
                // One item is consumed for a null player or for one whose m_150110_().f_35937_ is
                // false.
                if(context.m_43723_() == null || !context.m_43723_().m_150110_().f_35937_)
                {
                    stack.m_41774_(1);
                }
            }
        }
        return InteractionResult.m_19078_(world.f_46443_);
    }

    public static Item itemForMaterialLevel(int materialLevel)
    {
        // Levels outside 0..4 are clamped first; 0, and anything clamped to 0, returns the base
        // TREBUCHET_MOBILE item.
        return switch(Math.max(0, Math.min(4, materialLevel))) {
            case 1 -> AWCoreRegistryAccess.item(AWCoreIds.id("trebuchet_mobile_iron_band_1"));
            case 2 -> AWCoreRegistryAccess.item(AWCoreIds.id("trebuchet_mobile_iron_band_2"));
            case 3 -> AWCoreRegistryAccess.item(AWCoreIds.id("trebuchet_mobile_iron"));
            case 4 -> AWCoreRegistryAccess.item(AWCoreIds.id("trebuchet_mobile_steel"));
            default -> AWCoreRegistryAccess.item(AWCoreIds.TREBUCHET_MOBILE);
        };
    }
}
