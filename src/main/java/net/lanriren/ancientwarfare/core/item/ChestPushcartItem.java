package net.lanriren.ancientwarfare.core.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.entity.ChestPushcartEntity;

/**
 * Item for chest pushcarts.
 * Right-clicking a block turns the item into a ChestPushcartEntity,
 * restoring saved cart data from NBT and applying the item's material level.
 */
public class ChestPushcartItem extends Item
{
    /** NBT key storing serialized cart data */
    public static final String CART_DATA_TAG = "ChestPushcartData";

    /**
     * Stored unclamped and passed straight to the entity.
     */
    private final int materialLevel;

    public ChestPushcartItem(int materialLevel)
    {
        super(new Item.Properties().m_41487_(1));
        this.materialLevel = materialLevel;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context)
    {
        Level world = context.m_43725_();
        ItemStack stack = context.m_43722_();

        if(!world.f_46443_)
        {
            // Place on the block face the player clicked
            BlockPos placePos = context.m_8083_().m_121945_(context.m_43719_());

            ChestPushcartEntity cartEntity = (ChestPushcartEntity) AWCoreRegistryAccess.entityType(AWCoreIds.CHEST_PUSHCART).m_20615_(world);
            if(cartEntity == null)
            {
                // Nothing spawns and the stack is kept, but the normal result is still returned.
                return InteractionResult.m_19078_(world.f_46443_);
            }
            cartEntity.setMaterialLevel(materialLevel);

            // Restore saved cart data from NBT if present, otherwise start at full health
            if(stack.m_41782_() && stack.m_41783_().m_128441_(CART_DATA_TAG))
            {
                cartEntity.loadCartData(stack.m_41783_().m_128469_(CART_DATA_TAG));
            }
            else
            {
                cartEntity.setHealth(cartEntity.getMaxHealth());
            }

            cartEntity.m_7678_(placePos.m_123341_() + 0.5D, placePos.m_123342_(), placePos.m_123343_() + 0.5D, context.m_7074_(), 0.0F);
            world.m_7967_(cartEntity);

            // A null player always consumes one item. Otherwise the stack is kept only when
            // f_35937_ is set.
            if(context.m_43723_() == null || !context.m_43723_().m_150110_().f_35937_)
            {
                stack.m_41774_(1);
            }
        }

        return InteractionResult.m_19078_(world.f_46443_);
    }

    /** Get the chest pushcart item for a given material level. */
    public static Item itemForMaterialLevel(int level)
    {
        // Out-of-range levels clamp, so -1 gives the base pushcart and 7 gives steel.
        return switch(clampLevel(level))
        {
            case 1 -> AWCoreRegistryAccess.item(AWCoreIds.id("chest_pushcart_iron_band_1"));
            case 2 -> AWCoreRegistryAccess.item(AWCoreIds.id("chest_pushcart_iron_band_2"));
            case 3 -> AWCoreRegistryAccess.item(AWCoreIds.id("chest_pushcart_iron"));
            case 4 -> AWCoreRegistryAccess.item(AWCoreIds.id("chest_pushcart_steel"));
            default -> AWCoreRegistryAccess.item(AWCoreIds.CHEST_PUSHCART);
        };
    }

    /** Clamp input to a valid material level. */
    private static int clampLevel(int level)
    {
        return Math.max(0, Math.min(4, level));
    }
}
