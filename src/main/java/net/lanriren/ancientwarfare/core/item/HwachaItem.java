/*
 * Places a hwacha cart entity from a single-item stack, carrying over saved cart data when the
 * stack has it, and maps a material level to the matching hwacha item.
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
import net.lanriren.ancientwarfare.core.entity.HwachaEntity;

public class HwachaItem extends Item {

    /**
     * Tag under which a cart's data travels on the item, so a picked-up cart can keep its state.
     */
    public static final String CART_DATA_TAG = "HwachaData";

    /**
     * Passed to each spawned cart to set its material level.
     */
    private final int materialLevel;

    public HwachaItem(int materialLevel) {
        super(new Item.Properties().m_41487_(1));
        this.materialLevel = materialLevel;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        ItemStack stack = context.m_43722_();
        if (!level.f_46443_) {
            // Spawns in the block next to the clicked face, not inside the clicked block.
            BlockPos pos = context.m_8083_().m_121945_(context.m_43719_());
            HwachaEntity hwacha = (HwachaEntity) AWCoreRegistryAccess.entityType(AWCoreIds.HWACHA).m_20615_(level);
            if (hwacha != null) {
                hwacha.setMaterialLevel(materialLevel);
                // Saved data restores the cart as it was; a fresh item instead spawns a cart at
                // full health.
                if (stack.m_41782_() && stack.m_41783_().m_128441_(CART_DATA_TAG)) {
                    hwacha.loadCartData(stack.m_41783_().m_128469_(CART_DATA_TAG));
                } else {
                    hwacha.setHealth(hwacha.getMaxHealth());
                }
                // Centred on the block in x and z, facing the direction given by the use context,
                // with zero pitch.
                hwacha.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, context.m_7074_(), 0.0F);
                level.m_7967_(hwacha);
                // The stack shrinks unless a player with instant-build abilities placed it; a use
                // with no player always consumes it.
                if (context.m_43723_() == null || !context.m_43723_().m_150110_().f_35937_) {
                    stack.m_41774_(1);
                }
            }
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /**
     * Level is clamped to 0..4, so 7 maps to the steel hwacha and -1 or 0 maps to the base hwacha.
     */
    public static Item itemForMaterialLevel(int level) {
        return switch (Math.max(0, Math.min(4, level))) {
            case 1 -> AWCoreRegistryAccess.item(AWCoreIds.id("hwacha_iron_band_1"));
            case 2 -> AWCoreRegistryAccess.item(AWCoreIds.id("hwacha_iron_band_2"));
            case 3 -> AWCoreRegistryAccess.item(AWCoreIds.id("hwacha_iron"));
            case 4 -> AWCoreRegistryAccess.item(AWCoreIds.id("hwacha_steel"));
            default -> AWCoreRegistryAccess.item(AWCoreIds.HWACHA);
        };
    }
}
