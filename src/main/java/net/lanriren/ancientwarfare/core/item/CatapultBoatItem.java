package net.lanriren.ancientwarfare.core.item;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.entity.CatapultBoatEntity;

/**
 * Item for catapult boats.
 * Right-clicking a water block places a CatapultBoatEntity on the water surface,
 * restoring saved cart data from NBT and applying the item's material level.
 */
public class CatapultBoatItem extends Item
{
    /** NBT key storing serialized catapult boat data */
    public static final String CART_DATA_TAG = "CatapultBoatData";

    /**
     * Stored as passed, without clamping. The spawned entity receives this value unchanged.
     */
    private final int materialLevel;

    public CatapultBoatItem(int materialLevel)
    {
        super(new Item.Properties().m_41487_(1));
        this.materialLevel = materialLevel;
    }

    /**
     * The fluid check runs before the f_46443_ test, so both branches return PASS off the tag.
     * Only the branch where f_46443_ is false spawns the boat.
     */
    @Override
    public InteractionResult m_6225_(UseOnContext context)
    {
        Level world = context.m_43725_();
        BlockPos blockpos = context.m_8083_();

        // Boats can only be placed on water
        if(!world.m_6425_(blockpos).m_205070_(FluidTags.f_13131_))
        {
            return InteractionResult.PASS;
        }

        if(!world.f_46443_)
        {
            spawnBoat(world, blockpos, context.m_43722_(), context.m_43723_(), context.m_7074_());
        }

        return InteractionResult.m_19078_(world.f_46443_);
    }

    /**
     * The ray trace uses SOURCE_ONLY, so only source fluid blocks can be hit. A miss returns
     * m_19100_ with the stack untouched.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level worldIn, Player playerIn, InteractionHand handIn)
    {
        ItemStack stack = playerIn.m_21120_(handIn);

        BlockHitResult rayTrace = m_41435_(worldIn, playerIn, ClipContext.Fluid.SOURCE_ONLY);
        if(rayTrace.m_6662_() == HitResult.Type.BLOCK && worldIn.m_6425_(rayTrace.m_82425_()).m_205070_(FluidTags.f_13131_))
        {
            if(!worldIn.f_46443_)
            {
                spawnBoat(worldIn, rayTrace.m_82425_(), stack, playerIn, playerIn.m_146908_());
            }
            return InteractionResultHolder.m_19092_(stack, worldIn.f_46443_);
        }
        return InteractionResultHolder.m_19100_(stack);
    }

    /** Create and spawn a CatapultBoatEntity at the given water position. */
    private void spawnBoat(Level world, BlockPos waterPos, ItemStack stack, Player player, float yaw)
    {
        // If the factory yields null, nothing spawns and the stack is kept. The caller still
        // returns its normal result.
        CatapultBoatEntity cartEntity = (CatapultBoatEntity) AWCoreRegistryAccess.entityType(AWCoreIds.CATAPULT_BOAT).m_20615_(world);
        if(cartEntity == null)
        {
            return;
        }
        // The material level is set before saved data is loaded or health is filled.
        cartEntity.setMaterialLevel(materialLevel);

        // Restore saved cart data from NBT if present, otherwise start at full health
        CompoundTag tag = stack.m_41783_();
        if(tag != null && tag.m_128441_(CART_DATA_TAG))
        {
            cartEntity.loadCartData(tag.m_128469_(CART_DATA_TAG));
        }
        else
        {
            cartEntity.setHealth(cartEntity.getMaxHealth());
        }

        // Float on water surface
        cartEntity.m_7678_(waterPos.m_123341_() + 0.5D, waterPos.m_123342_() + 0.05D, waterPos.m_123343_() + 0.5D, yaw, 0.0F);
        world.m_7967_(cartEntity);

        // A null player always consumes one item. Otherwise the stack is kept only when f_35937_
        // is set.
        if(player == null || !player.m_150110_().f_35937_)
        {
            stack.m_41774_(1);
        }
    }

    /** Get the catapult boat item for a given material level. */
    public static Item itemForMaterialLevel(int level)
    {
        // Out-of-range levels clamp to the ends, so -3 gives the base boat and 9 gives steel.
        return switch(clampLevel(level))
        {
            case 1 -> AWCoreRegistryAccess.item(AWCoreIds.id("catapult_boat_iron_band_1"));
            case 2 -> AWCoreRegistryAccess.item(AWCoreIds.id("catapult_boat_iron_band_2"));
            case 3 -> AWCoreRegistryAccess.item(AWCoreIds.id("catapult_boat_iron"));
            case 4 -> AWCoreRegistryAccess.item(AWCoreIds.id("catapult_boat_steel"));
            default -> AWCoreRegistryAccess.item(AWCoreIds.CATAPULT_BOAT);
        };
    }

    /** Clamp input to a valid material level. */
    private static int clampLevel(int level)
    {
        return Math.max(0, Math.min(4, level));
    }
}
