/*
 * Places a ballista turret stand entity when the item is used on a block, choosing the entity type
 * by the fixed flag: BALLISTA_STAND_FIXED when the flag is set and BALLISTA_TURRET_STAND
 * otherwise. The item's material level goes to the stand. Saved data under CART_DATA_TAG is loaded
 * when present, and otherwise health starts at the maximum. The stand is then positioned and
 * added, and one item is taken subject to the player check. itemForMaterialLevel turns a level and
 * the flag back into one of ten registry items.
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
import net.lanriren.ancientwarfare.core.entity.BallistaTurretStandEntity;

public class BallistaTurretStandItem extends Item {
    public static final String CART_DATA_TAG = "BallistaTurretStandData";

    private final int materialLevel;
    private final boolean fixed;

    public BallistaTurretStandItem(int materialLevel) {
        // Without the flag, the item places the turret stand entity type and maps to the
        // ballista_turret_stand items.
        this(materialLevel, false);
    }

    public BallistaTurretStandItem(int materialLevel, boolean fixed) {
        super(new Properties().m_41487_(1));
        this.materialLevel = materialLevel;
        this.fixed = fixed;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        ItemStack stack = context.m_43722_();
        if (!level.f_46443_) {
            BlockPos pos = context.m_8083_().m_121945_(context.m_43719_());
            // Both entity types are cast to BallistaTurretStandEntity, so each must create that
            // class; the fixed flag is used here only to pick the type and is not passed to the
            // stand.
            BallistaTurretStandEntity stand = fixed
                    ? (BallistaTurretStandEntity) AWCoreRegistryAccess.entityType(AWCoreIds.BALLISTA_STAND_FIXED).m_20615_(level)
                    : (BallistaTurretStandEntity) AWCoreRegistryAccess.entityType(AWCoreIds.BALLISTA_TURRET_STAND).m_20615_(level);
            if (stand != null) {
                stand.setMaterialLevel(materialLevel);
                // Stored data wins over the health reset, and a tag without CART_DATA_TAG still
                // starts the stand at full health.
                if (stack.m_41782_() && stack.m_41783_().m_128441_(CART_DATA_TAG)) {
                    stand.loadCartData(stack.m_41783_().m_128469_(CART_DATA_TAG));
                } else {
                    stand.setHealth(stand.getMaxHealth());
                }
                // Example: a target pos of (0, 70, 0) gives a stand at (0.5, 70.0, 0.5), rotated
                // by m_7074_ with a pitch of 0.
                stand.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, context.m_7074_(), 0.0F);
                level.m_7967_(stand);
                // The item is taken only after the stand is added; a null player, or one whose
                // f_35937_ is false, loses one item.
                if (context.m_43723_() == null || !context.m_43723_().m_150110_().f_35937_) {
                    stack.m_41774_(1);
                }
            }
        }
        // The same result is returned whether or not a stand was created, because it depends only
        // on f_46443_.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    public static Item itemForMaterialLevel(int level) {
        return itemForMaterialLevel(level, false);
    }

    public static Item itemForMaterialLevel(int level, boolean fixed) {
        if (fixed) {
            // The level is clamped to 0..4; for example, 7 with fixed set gives
            // ballista_stand_fixed_steel, and 0 gives ballista_stand_fixed. The unfixed names use
            // the ballista_turret_stand prefix instead.
            return switch (Math.max(0, Math.min(4, level))) {
                case 1 -> AWCoreRegistryAccess.item(AWCoreIds.id("ballista_stand_fixed_iron_band_1"));
                case 2 -> AWCoreRegistryAccess.item(AWCoreIds.id("ballista_stand_fixed_iron_band_2"));
                case 3 -> AWCoreRegistryAccess.item(AWCoreIds.id("ballista_stand_fixed_iron"));
                case 4 -> AWCoreRegistryAccess.item(AWCoreIds.id("ballista_stand_fixed_steel"));
                default -> AWCoreRegistryAccess.item(AWCoreIds.id("ballista_stand_fixed"));
            };
        }
        return switch (Math.max(0, Math.min(4, level))) {
            case 1 -> AWCoreRegistryAccess.item(AWCoreIds.id("ballista_turret_stand_iron_band_1"));
            case 2 -> AWCoreRegistryAccess.item(AWCoreIds.id("ballista_turret_stand_iron_band_2"));
            case 3 -> AWCoreRegistryAccess.item(AWCoreIds.id("ballista_turret_stand_iron"));
            case 4 -> AWCoreRegistryAccess.item(AWCoreIds.id("ballista_turret_stand_steel"));
            default -> AWCoreRegistryAccess.item(AWCoreIds.id("ballista_turret_stand"));
        };
    }
}
