/*
 * Places a trebuchet turret entity from this item, and maps a material level number back to the
 * matching registered item. m_6225_ creates the entity only when level.f_46443_ is false. It
 * copies this item's materialLevel onto the entity and applies any saved data stored under
 * CART_DATA_TAG. It then positions the entity on a block centre, adds it to the level and may
 * consume the stack. itemForMaterialLevel is the reverse lookup from a level number to one of the
 * five turret items.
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
import net.lanriren.ancientwarfare.core.entity.TrebuchetTurretEntity;

public class TrebuchetTurretItem extends Item {

    /**
     * Key of the compound in the stack's tag that is handed to loadCartData; when the stack has no
     * such entry, the new entity is set to its max health instead.
     */
    public static final String CART_DATA_TAG = "TrebuchetTurretData";
    /**
     * Passed to setMaterialLevel on every entity this item creates; itemForMaterialLevel maps
     * level numbers back to items.
     */
    private final int materialLevel;

    public TrebuchetTurretItem(int materialLevel) {
        super(new Item.Properties().m_41487_(1));
        this.materialLevel = materialLevel;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        ItemStack stack = context.m_43722_();
        if (!level.f_46443_) {
            BlockPos pos = context.m_8083_().m_121945_(context.m_43719_());
            // The created entity is cast to TrebuchetTurretEntity; if m_20615_ yields null,
            // nothing is placed and the stack is left untouched.
            TrebuchetTurretEntity trebuchet = (TrebuchetTurretEntity) AWCoreRegistryAccess.entityType(AWCoreIds.TREBUCHET_TURRET).m_20615_(level);
            if (trebuchet != null) {
                trebuchet.setMaterialLevel(materialLevel);
                trebuchet.setFixedTurret(false);
                // Saved data takes priority, so health is reset to max only for a stack without a
                // CART_DATA_TAG compound.
                if (stack.m_41782_() && stack.m_41783_().m_128441_(CART_DATA_TAG)) {
                    trebuchet.loadCartData(stack.m_41783_().m_128469_(CART_DATA_TAG));
                } else {
                    trebuchet.setHealth(trebuchet.getMaxHealth());
                }
                // Adding 0.5 to x and z centres the entity on the block, while y stays at the
                // block's base; for example, pos (10, 64, -3) gives (10.5, 64, -2.5). The
                // context's m_7074_ value and 0.0F fill the last two arguments.
                trebuchet.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, context.m_7074_(), 0.0F);
                level.m_7967_(trebuchet);
                // The stack shrinks by one unless a player is present with the
                // m_150110_().f_35937_ flag set; with no player it always shrinks.
                if (context.m_43723_() == null || !context.m_43723_().m_150110_().f_35937_) {
                    stack.m_41774_(1);
                }
            }
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /**
     * Clamps the input to 0..4 first, so -2 resolves like 0 (the base TREBUCHET_TURRET item) and 9
     * like 4 (the steel item). Levels 1 and 2 give the two iron band items and 3 the iron one.
     */
    public static Item itemForMaterialLevel(int level) {
        return switch (Math.max(0, Math.min(4, level))) {
            case 1 -> AWCoreRegistryAccess.item(AWCoreIds.id("trebuchet_turret_iron_band_1"));
            case 2 -> AWCoreRegistryAccess.item(AWCoreIds.id("trebuchet_turret_iron_band_2"));
            case 3 -> AWCoreRegistryAccess.item(AWCoreIds.id("trebuchet_turret_iron"));
            case 4 -> AWCoreRegistryAccess.item(AWCoreIds.id("trebuchet_turret_steel"));
            default -> AWCoreRegistryAccess.item(AWCoreIds.TREBUCHET_TURRET);
        };
    }
}
