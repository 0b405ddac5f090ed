/*
 * Places a ballista boat entity on a fluid tagged FluidTags.f_13131_, either when the item is used
 * on such a block or through a ray trace against fluid sources when it is used in the air. Both
 * paths share spawnBoat. spawnBoat sets the item's material level, then either restores saved data
 * from the stack or starts the boat at full health. It then positions the boat, adds it to the
 * level and takes one item unless the player's m_150110_().f_35937_ is set. itemForMaterialLevel
 * maps a material level back to the matching boat item.
 */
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
import net.lanriren.ancientwarfare.core.entity.BallistaBoatEntity;

public class BallistaBoatItem extends Item {
    /**
     * Stack tag key for saved boat state; when it is present, spawnBoat loads it through
     * loadCartData instead of resetting health.
     */
    public static final String CART_DATA_TAG = "BallistaBoatData";

    private final int materialLevel;

    public BallistaBoatItem(int materialLevel) {
        super(new Properties().m_41487_(1));
        this.materialLevel = materialLevel;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        BlockPos clickedPos = context.m_8083_();
        // Using the item on a block without that fluid passes, with no spawn and no stack change,
        // so the use falls through to m_7203_.
        if (!level.m_6425_(clickedPos).m_205070_(FluidTags.f_13131_)) {
            return InteractionResult.PASS;
        }
        if (!level.f_46443_) {
            spawnBoat(level, clickedPos, context.m_43722_(), context.m_43723_(), context.m_7074_());
        }
        // This is reached only when the clicked block has that fluid, so the result depends only
        // on f_46443_ and not on whether a boat was actually spawned.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // SOURCE_ONLY lets the trace stop on fluid source blocks, which is how a use in the air
        // finds the fluid to place on.
        BlockHitResult hit = m_41435_(level, player, ClipContext.Fluid.SOURCE_ONLY);
        if (hit.m_6662_() == HitResult.Type.BLOCK && level.m_6425_(hit.m_82425_()).m_205070_(FluidTags.f_13131_)) {
            if (!level.f_46443_) {
                spawnBoat(level, hit.m_82425_(), stack, player, player.m_146908_());
            }
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }
        // A miss, or a hit on a block without that fluid, returns m_19100_ with the stack left
        // unchanged.
        return InteractionResultHolder.m_19100_(stack);
    }

    private void spawnBoat(Level level, BlockPos waterPos, ItemStack stack, Player player, float rotation) {
        BallistaBoatEntity boat = (BallistaBoatEntity) AWCoreRegistryAccess.entityType(AWCoreIds.BALLISTA_BOAT).m_20615_(level);
        // A null entity from m_20615_ ends spawning before anything is set, and the stack is not
        // shrunk.
        if (boat == null) {
            return;
        }
        boat.setMaterialLevel(materialLevel);
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128441_(CART_DATA_TAG)) {
            boat.loadCartData(tag.m_128469_(CART_DATA_TAG));
        } else {
            boat.setHealth(boat.getMaxHealth());
        }
        // Example: a fluid block at (10, 62, -4) puts the boat at (10.5, 62.05, -3.5), centred in
        // X and Z and slightly above the block's base, with the given rotation and a pitch of 0.
        boat.m_7678_(waterPos.m_123341_() + 0.5D, waterPos.m_123342_() + 0.05D, waterPos.m_123343_() + 0.5D, rotation, 0.0F);
        level.m_7967_(boat);
        // A null player also costs one item; only a present player with f_35937_ set keeps the
        // stack whole.
        if (player == null || !player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
    }

    public static Item itemForMaterialLevel(int level) {
        // The level is clamped to 0..4 first, so -1 and 0 both give the base boat and 9 gives the
        // steel boat.
        return switch (Math.max(0, Math.min(4, level))) {
            case 1 -> AWCoreRegistryAccess.item(AWCoreIds.id("ballista_boat_iron_band_1"));
            case 2 -> AWCoreRegistryAccess.item(AWCoreIds.id("ballista_boat_iron_band_2"));
            case 3 -> AWCoreRegistryAccess.item(AWCoreIds.id("ballista_boat_iron"));
            case 4 -> AWCoreRegistryAccess.item(AWCoreIds.id("ballista_boat_steel"));
            default -> AWCoreRegistryAccess.item(AWCoreIds.BALLISTA_BOAT);
        };
    }
}
