/*
 * Places a TransportBoatEntity on fluid in tag f_13131_, either from a click on a block or from a
 * ray cast along the player's view. It also returns the item that matches a material level. Both
 * use paths check the fluid first. They call spawnBoat only when world.f_46443_ is false, and
 * build their result from that same flag. spawnBoat gives the boat this item's materialLevel and
 * either restores data saved under CART_DATA_TAG or starts the boat at full health. It then places
 * the boat and may take one item from the stack.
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
import net.lanriren.ancientwarfare.core.entity.TransportBoatEntity;

public class TransportBoatItem extends Item
{
    /**
     * Key of the compound in the stack's tag whose contents spawnBoat passes to loadCartData; when
     * the key is absent the boat starts at full health instead.
     */
    public static final String CART_DATA_TAG = "TransportBoatData";

    /**
     * Copied onto each boat this item spawns; it is not clamped here, unlike the argument of
     * itemForMaterialLevel.
     */
    private final int materialLevel;

    public TransportBoatItem(int materialLevel)
    {
        super(new Properties().m_41487_(1));
        this.materialLevel = materialLevel;
    }

    /**
     * Use on a block: the clicked position must itself hold fluid in tag f_13131_, otherwise PASS.
     * The spawn runs only when f_46443_ is false, and the same flag builds the result.
     */
    @Override
    public InteractionResult m_6225_(UseOnContext context)
    {
        Level world = context.m_43725_();
        BlockPos targetPos = context.m_8083_();
        if(!world.m_6425_(targetPos).m_205070_(FluidTags.f_13131_))
        {
            return InteractionResult.PASS;
        }
        if(!world.f_46443_)
        {
            spawnBoat(world, targetPos, context.m_43722_(), context.m_43723_(), context.m_7074_());
        }
        return InteractionResult.m_19078_(world.f_46443_);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level world, Player player, InteractionHand hand)
    {
        ItemStack stack = player.m_21120_(hand);
        // SOURCE_ONLY lets the hit stop on a fluid source block; a miss, or a block without fluid
        // in tag f_13131_, returns m_19100_ with the stack unchanged.
        BlockHitResult hit = m_41435_(world, player, ClipContext.Fluid.SOURCE_ONLY);
        if(hit.m_6662_() != HitResult.Type.BLOCK || !world.m_6425_(hit.m_82425_()).m_205070_(FluidTags.f_13131_))
        {
            return InteractionResultHolder.m_19100_(stack);
        }
        if(!world.f_46443_)
        {
            // Unlike m_6225_, which passes the context's rotation, this path gives the boat the
            // player's own m_146908_ value as yaw.
            spawnBoat(world, hit.m_82425_(), stack, player, player.m_146908_());
        }
        return InteractionResultHolder.m_19092_(stack, world.f_46443_);
    }

    /**
     * Callers run this only when f_46443_ is false. If m_20615_ returns null, nothing is spawned
     * and the stack is left whole.
     */
    private void spawnBoat(Level world, BlockPos pos, ItemStack stack, Player player, float yaw)
    {
        TransportBoatEntity boat = (TransportBoatEntity)AWCoreRegistryAccess.entityType(AWCoreIds.TRANSPORT_BOAT).m_20615_(world);
        if(boat == null)
        {
            return;
        }

        boat.setMaterialLevel(materialLevel);
        // A stack without a tag, or with a tag lacking CART_DATA_TAG, takes the else branch and
        // gets a full-health boat.
        CompoundTag tag = stack.m_41783_();
        if(tag != null && tag.m_128441_(CART_DATA_TAG))
        {
            boat.loadCartData(tag.m_128469_(CART_DATA_TAG));
        }
        else
        {
            boat.setHealth(boat.getMaxHealth());
        }

        // Centres the boat on the block in x and z and lifts it 0.05 above the block's base, e.g.
        // pos (10, 62, -4) gives (10.5, 62.05, -3.5).
        boat.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.05D, pos.m_123343_() + 0.5D, yaw, 0.0F);
        world.m_7967_(boat);

        // A null player also consumes one item; only a player whose m_150110_().f_35937_ is true
        // keeps the stack intact.
        if(player == null || !player.m_150110_().f_35937_)
        {
            stack.m_41774_(1);
        }
    }

    public static Item itemForMaterialLevel(int materialLevel)
    {
        // Clamps to 0..4 before the switch, so 7 maps to 4 and the steel id, while -2 maps to 0
        // and falls to the default base TRANSPORT_BOAT item.
        int normalized = Math.max(0, Math.min(4, materialLevel));
        return switch(normalized)
        {
            case 1 -> AWCoreRegistryAccess.item(AWCoreIds.id("transport_boat_iron_band_1"));
            case 2 -> AWCoreRegistryAccess.item(AWCoreIds.id("transport_boat_iron_band_2"));
            case 3 -> AWCoreRegistryAccess.item(AWCoreIds.id("transport_boat_iron"));
            case 4 -> AWCoreRegistryAccess.item(AWCoreIds.id("transport_boat_steel"));
            default -> AWCoreRegistryAccess.item(AWCoreIds.TRANSPORT_BOAT);
        };
    }
}
