/*
 * Places a cannon turret stand entity on the clicked block face. The item may be a fixed-turret
 * variant or a regular one, and each tier has its own item. The entity receives the material level
 * and the fixed flag before its cart data or full health is set, then it is positioned and added
 * to the level. The two itemForMaterialLevel overloads map a level and a fixed flag back to one of
 * ten registered items.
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
import net.lanriren.ancientwarfare.core.entity.CannonTurretStandEntity;

public class CannonTurretStandItem extends Item
{
    /**
     * Key of the compound read back into a placed stand. It is public, so other code can share the
     * same name.
     */
    public static final String CART_DATA_TAG = "CannonTurretStandData";
    private final int materialLevel;
    /**
     * Copied onto each spawned stand by setFixedTurret. It also chooses between the two item
     * families in itemForMaterialLevel.
     */
    private final boolean fixedTurret;

    /**
     * Builds the non-fixed variant, the same as passing false to the two-argument constructor.
     */
    public CannonTurretStandItem(int materialLevel)
    {
        this(materialLevel, false);
    }

    public CannonTurretStandItem(int materialLevel, boolean fixedTurret)
    {
        super(new Item.Properties().m_41487_(1));
        this.materialLevel = materialLevel;
        this.fixedTurret = fixedTurret;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context)
    {
        Level level = context.m_43725_();
        ItemStack stack = context.m_43722_();
        if(!level.f_46443_)
        {
            BlockPos pos = context.m_8083_().m_121945_(context.m_43719_());
            // Both fixed and regular stands come from the same CANNON_TURRET_STAND entity type.
            // Only the flag set below tells them apart.
            CannonTurretStandEntity cannon = (CannonTurretStandEntity) AWCoreRegistryAccess.entityType(AWCoreIds.CANNON_TURRET_STAND).m_20615_(level);
            if(cannon != null)
            {
                cannon.setMaterialLevel(materialLevel);
                // The flag and level are set before loadCartData runs. This means the saved data,
                // if present, is applied after them.
                cannon.setFixedTurret(fixedTurret);
                // With no tag or no key, the stand starts at getMaxHealth(). Otherwise the stored
                // compound decides its state.
                if(stack.m_41782_() && stack.m_41783_().m_128441_(CART_DATA_TAG))
                {
                    cannon.loadCartData(stack.m_41783_().m_128469_(CART_DATA_TAG));
                }
                else
                {
                    cannon.setHealth(cannon.getMaxHealth());
                }
                // Placed at the centre of the block in x and z (+0.5), at the block's y, with
                // pitch 0.
                cannon.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, context.m_7074_(), 0.0F);
                level.m_7967_(cannon);
                // Nothing is removed only when a player is present and their m_150110_().f_35937_
                // is true.
                if(context.m_43723_() == null || !context.m_43723_().m_150110_().f_35937_)
                {
                    stack.m_41774_(1);
                }
            }
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /**
     * Always resolves to the regular, non-fixed family.
     */
    public static net.minecraft.world.item.Item itemForMaterialLevel(int level)
    {
        return itemForMaterialLevel(level, false);
    }

    public static net.minecraft.world.item.Item itemForMaterialLevel(int level, boolean fixedTurret)
    {
        // Fixed stands resolve to the "cannon_stand_fixed" ids, while regular ones fall through to
        // the "cannon_turret_stand" ids below.
        if(fixedTurret)
        {
            // The level is clamped to 0..4. For example, level 3 with fixedTurret true gives
            // cannon_stand_fixed_iron, and level -1 gives plain cannon_stand_fixed.
            return switch(Math.max(0, Math.min(4, level)))
                    {
                        case 1 -> AWCoreRegistryAccess.item(AWCoreIds.id("cannon_stand_fixed_iron_band_1"));
                        case 2 -> AWCoreRegistryAccess.item(AWCoreIds.id("cannon_stand_fixed_iron_band_2"));
                        case 3 -> AWCoreRegistryAccess.item(AWCoreIds.id("cannon_stand_fixed_iron"));
                        case 4 -> AWCoreRegistryAccess.item(AWCoreIds.id("cannon_stand_fixed_steel"));
                        default -> AWCoreRegistryAccess.item(AWCoreIds.id("cannon_stand_fixed"));
                    };
        }
        return switch(Math.max(0, Math.min(4, level)))
                {
                    case 1 -> AWCoreRegistryAccess.item(AWCoreIds.id("cannon_turret_stand_iron_band_1"));
                    case 2 -> AWCoreRegistryAccess.item(AWCoreIds.id("cannon_turret_stand_iron_band_2"));
                    case 3 -> AWCoreRegistryAccess.item(AWCoreIds.id("cannon_turret_stand_iron"));
                    case 4 -> AWCoreRegistryAccess.item(AWCoreIds.id("cannon_turret_stand_steel"));
                    default -> AWCoreRegistryAccess.item(AWCoreIds.id("cannon_turret_stand"));
                };
    }
}
