package net.lanriren.ancientwarfare.core.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.entity.CatapultMobileEntity;

/**
 * Item for mobile catapult carts.
 * Right-clicking a block turns the item into a CatapultMobileEntity,
 * restoring saved cart data from NBT and applying the item's material level.
 */
public class CatapultMobileItem extends Item
{
    /** NBT key storing serialized cart data */
    public static final String CART_DATA_TAG = "CatapultMobileData";

    private final int materialLevel;
    private final boolean fixedTurret;

    /**
     * Defaults to the non-fixed variant.
     */
    public CatapultMobileItem(int materialLevel)
    {
        this(materialLevel, false);
    }

    public CatapultMobileItem(int materialLevel, boolean fixedTurret)
    {
        super(new Item.Properties().m_41487_(1));
        this.materialLevel = materialLevel;
        this.fixedTurret = fixedTurret;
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

            CatapultMobileEntity cartEntity = (CatapultMobileEntity) AWCoreRegistryAccess.entityType(AWCoreIds.CATAPULT_MOBILE).m_20615_(world);
            if(cartEntity == null)
            {
                // Nothing spawns and the stack is kept, but the normal result is still returned.
                return InteractionResult.m_19078_(world.f_46443_);
            }
            cartEntity.setMaterialLevel(materialLevel);
            cartEntity.setFixedTurret(fixedTurret);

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

        // This result is reached on both sides, including when nothing was placed.
        return InteractionResult.m_19078_(world.f_46443_);
    }

    /** Get the mobile catapult item for a given material level. */
    public static Item itemForMaterialLevel(int level)
    {
        return itemForMaterialLevel(level, false);
    }

    /** Get the mobile/fixed catapult item for a given material level. */
    public static Item itemForMaterialLevel(int level, boolean fixedTurret)
    {
        // Fixed level 0 resolves to "catapult_mobile_fixed". Non-fixed level 0 uses the
        // CATAPULT_MOBILE id constant.
        if(fixedTurret)
        {
            return switch(clampLevel(level))
            {
                case 1 -> AWCoreRegistryAccess.item(AWCoreIds.id("catapult_mobile_fixed_iron_band_1"));
                case 2 -> AWCoreRegistryAccess.item(AWCoreIds.id("catapult_mobile_fixed_iron_band_2"));
                case 3 -> AWCoreRegistryAccess.item(AWCoreIds.id("catapult_mobile_fixed_iron"));
                case 4 -> AWCoreRegistryAccess.item(AWCoreIds.id("catapult_mobile_fixed_steel"));
                default -> AWCoreRegistryAccess.item(AWCoreIds.id("catapult_mobile_fixed"));
            };
        }
        return switch(clampLevel(level))
        {
            case 1 -> AWCoreRegistryAccess.item(AWCoreIds.id("catapult_mobile_iron_band_1"));
            case 2 -> AWCoreRegistryAccess.item(AWCoreIds.id("catapult_mobile_iron_band_2"));
            case 3 -> AWCoreRegistryAccess.item(AWCoreIds.id("catapult_mobile_iron"));
            case 4 -> AWCoreRegistryAccess.item(AWCoreIds.id("catapult_mobile_steel"));
            default -> AWCoreRegistryAccess.item(AWCoreIds.CATAPULT_MOBILE);
        };
    }

    /** Clamp input to a valid material level. */
    private static int clampLevel(int level)
    {
        // Keeps levels in 0..4 so each switch always hits a case or the level-0 default.
        return Math.max(0, Math.min(4, level));
    }
}
