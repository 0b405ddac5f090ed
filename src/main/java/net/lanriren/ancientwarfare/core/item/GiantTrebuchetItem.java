/*
 * Item that spawns a GiantTrebuchetEntity of its material level on the block next to the clicked
 * face. A stack carrying a GiantTrebuchetData compound restores the saved trebuchet through
 * loadCartData; otherwise the new entity starts at its maximum health. The static
 * itemForMaterialLevel maps a level back to the matching trebuchet item.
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
import net.lanriren.ancientwarfare.core.entity.GiantTrebuchetEntity;

public class GiantTrebuchetItem extends Item
{
    /**
     * Public so that code outside this item can read and write the saved trebuchet data under the
     * same key.
     */
    public static final String CART_DATA_TAG = "GiantTrebuchetData";

    /**
     * Passed unchanged to each spawned trebuchet; the no-argument constructor uses 0.
     */
    private final int materialLevel;

    public GiantTrebuchetItem()
    {
        this(0);
    }

    public GiantTrebuchetItem(int materialLevel)
    {
        super(new Properties().m_41487_(1));
        this.materialLevel = materialLevel;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context)
    {
        Level level = context.m_43725_();
        ItemStack stack = context.m_43722_();

        // Spawning happens only when f_46443_ is false; the other side just returns the sided
        // result.
        if(!level.f_46443_)
        {
            BlockPos pos = context.m_8083_().m_121945_(context.m_43719_());
            GiantTrebuchetEntity trebuchet = (GiantTrebuchetEntity) AWCoreRegistryAccess.entityType(AWCoreIds.GIANT_TREBUCHET).m_20615_(level);
            if(trebuchet != null)
            {
                trebuchet.setMaterialLevel(materialLevel);
                // restore a previously packed trebuchet, otherwise start at full health
                if(stack.m_41782_() && stack.m_41783_().m_128441_(CART_DATA_TAG))
                {
                    trebuchet.loadCartData(stack.m_41783_().m_128469_(CART_DATA_TAG));
                }
                else
                {
                    trebuchet.setHealth(trebuchet.getMaxHealth());
                }
                // The entity is placed at the centre of the block in X and Z (+0.5) and at its
                // base in Y, with the context's m_7074_ value as the first angle.
                trebuchet.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, context.m_7074_(), 0f);
                level.m_7967_(trebuchet);
                // With no player in the context the stack is always consumed; otherwise it is
                // consumed only when the player's f_35937_ flag is false.
                if(context.m_43723_() == null || !context.m_43723_().m_150110_().f_35937_)
                {
                    stack.m_41774_(1);
                }
            }
        }

        return InteractionResult.m_19078_(level.f_46443_);
    }

    public static Item itemForMaterialLevel(int level)
    {
        // The level is clamped to 0..4 first, so -3 gives the base trebuchet and 9 gives the steel
        // one.
        return switch(Math.max(0, Math.min(4, level)))
        {
            case 1 -> AWCoreRegistryAccess.item(AWCoreIds.id("giant_trebuchet_iron_band_1"));
            case 2 -> AWCoreRegistryAccess.item(AWCoreIds.id("giant_trebuchet_iron_band_2"));
            case 3 -> AWCoreRegistryAccess.item(AWCoreIds.id("giant_trebuchet_iron"));
            case 4 -> AWCoreRegistryAccess.item(AWCoreIds.id("giant_trebuchet_steel"));
            default -> AWCoreRegistryAccess.item(AWCoreIds.id("giant_trebuchet"));
        };
    }
}
