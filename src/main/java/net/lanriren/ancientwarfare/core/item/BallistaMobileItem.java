/*
 * Places a mobile ballista cart entity when the item is used on a block, at a position derived
 * from the clicked position and m_43719_. Each item carries a material level and a fixed-turret
 * flag, and both are copied to the cart. Saved cart data under CART_DATA_TAG replaces the
 * full-health start when the stack has it. itemForMaterialLevel maps a level and the flag to one
 * of ten registry items.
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
import net.lanriren.ancientwarfare.core.entity.BallistaMobileEntity;

public class BallistaMobileItem extends Item {
    public static final String CART_DATA_TAG = "BallistaMobileData";

    private final int materialLevel;
    private final boolean fixedTurret;

    public BallistaMobileItem(int materialLevel) {
        // The one-argument form produces items whose carts have fixedTurret set to false.
        this(materialLevel, false);
    }

    public BallistaMobileItem(int materialLevel, boolean fixedTurret) {
        super(new Properties().m_41487_(1));
        this.materialLevel = materialLevel;
        this.fixedTurret = fixedTurret;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        ItemStack stack = context.m_43722_();
        if (!level.f_46443_) {
            // Unlike the boat, which sits in the clicked fluid block, the cart goes at the clicked
            // position moved by m_121945_ with m_43719_.
            BlockPos pos = context.m_8083_().m_121945_(context.m_43719_());
            BallistaMobileEntity cart = (BallistaMobileEntity) AWCoreRegistryAccess.entityType(AWCoreIds.BALLISTA_MOBILE).m_20615_(level);
            if (cart != null) {
                cart.setMaterialLevel(materialLevel);
                cart.setFixedTurret(fixedTurret);
                // m_41782_ is checked before m_41783_ is dereferenced, so a stack without a tag
                // goes straight to the full-health branch.
                if (stack.m_41782_() && stack.m_41783_().m_128441_(CART_DATA_TAG)) {
                    cart.loadCartData(stack.m_41783_().m_128469_(CART_DATA_TAG));
                } else {
                    cart.setHealth(cart.getMaxHealth());
                }
                // Example: pos (3, 65, 7) gives a cart at (3.5, 65.0, 7.5), using the rotation
                // from m_7074_ and a pitch of 0, with no vertical offset.
                cart.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, context.m_7074_(), 0.0F);
                level.m_7967_(cart);
                // This sits inside the null check on the cart, so a failed spawn takes no item; a
                // null player still costs one.
                if (context.m_43723_() == null || !context.m_43723_().m_150110_().f_35937_) {
                    stack.m_41774_(1);
                }
            }
        }
        // The same result is returned whether or not a cart was created, because it depends only
        // on f_46443_.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    public static Item itemForMaterialLevel(int level) {
        return itemForMaterialLevel(level, false);
    }

    public static Item itemForMaterialLevel(int level, boolean fixedTurret) {
        if (fixedTurret) {
            // Both switches clamp the level to 0..4; for example, level 3 with the flag gives
            // ballista_mobile_fixed_iron, and any level of 0 or below gives the plain fixed or
            // base item.
            return switch (Math.max(0, Math.min(4, level))) {
                case 1 -> AWCoreRegistryAccess.item(AWCoreIds.id("ballista_mobile_fixed_iron_band_1"));
                case 2 -> AWCoreRegistryAccess.item(AWCoreIds.id("ballista_mobile_fixed_iron_band_2"));
                case 3 -> AWCoreRegistryAccess.item(AWCoreIds.id("ballista_mobile_fixed_iron"));
                case 4 -> AWCoreRegistryAccess.item(AWCoreIds.id("ballista_mobile_fixed_steel"));
                default -> AWCoreRegistryAccess.item(AWCoreIds.id("ballista_mobile_fixed"));
            };
        }
        return switch (Math.max(0, Math.min(4, level))) {
            case 1 -> AWCoreRegistryAccess.item(AWCoreIds.id("ballista_mobile_iron_band_1"));
            case 2 -> AWCoreRegistryAccess.item(AWCoreIds.id("ballista_mobile_iron_band_2"));
            case 3 -> AWCoreRegistryAccess.item(AWCoreIds.id("ballista_mobile_iron"));
            case 4 -> AWCoreRegistryAccess.item(AWCoreIds.id("ballista_mobile_steel"));
            default -> AWCoreRegistryAccess.item(AWCoreIds.BALLISTA_MOBILE);
        };
    }
}
