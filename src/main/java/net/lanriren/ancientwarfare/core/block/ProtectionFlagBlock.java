/*
 * Implements a territory flag whose block entity holds an owner and territory data. On the server,
 * placement loads that data from the item stack and makes the placer the owner only when the stack
 * supplied neither an owner nor a territory. Use either reports the current owner or lets an
 * unowned flag be claimed. Destroy progress drops to zero for any player the entity protects
 * against, and replacing the block removes its position from the server's territory protection
 * data. The block draws no model, has a thin selectable pole with no collision, and keeps its
 * rotation within 0..15 through placement, rotate and mirror.
 */
package net.lanriren.ancientwarfare.core.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreParticleTypes;
import net.lanriren.ancientwarfare.core.structure.TerritoryProtectionData;
import net.lanriren.ancientwarfare.core.tile.ProtectionFlagBlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Protection flag block — destroy protection, placement ownership, claim-by-right-click,
 * 16-step rotation, invisible render shape.
 */
public class ProtectionFlagBlock extends BaseEntityBlock {

    /**
     * Sixteen orientations, each a 22.5-degree step of yaw.
     */
    public static final IntegerProperty ROTATION = IntegerProperty.m_61631_("rotation", 0, 15);

    /**
     * Outline of a six-pixel-wide pole, from 5 to 11 on x and z, at full block height. It serves
     * for targeting only, because collision is empty.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(5, 0, 5, 11, 16, 11);

    public ProtectionFlagBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(this.f_49792_.m_61090_().m_61124_(ROTATION, 0));
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ProtectionFlagBlockEntity(pos, state);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // Owner and item data are written only on the server. The client copy of the entity is not
        // touched here.
        if (level.f_46443_) return;
        if (!(level.m_7702_(pos) instanceof ProtectionFlagBlockEntity be)) return;
        be.loadFromItem(stack);
        // loadFromItem runs first, so a stack that carries an owner or territory keeps it. Only a
        // blank flag falls back to the placing player as owner.
        if (placer instanceof Player player && be.owner().isEmpty() && !be.hasTerritory()) {
            be.setOwner(player);
        }
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!level.f_46443_ && level.m_7702_(pos) instanceof ProtectionFlagBlockEntity be) {
            // An owned flag never changes hands through use; the player only sees the owner's
            // name. An unowned flag goes through claim, and the claimed message appears only when
            // claim reports success.
            if (be.owner().isPresent()) {
                player.m_5661_(Component.m_237110_("message.ancientwarfare.protection_flag.owned",
                        be.ownerName()), true);
            }
            else if (be.claim(player)) {
                player.m_5661_(Component.m_237110_("message.ancientwarfare.protection_flag.claimed",
                        be.flagName()), true);
            }
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /**
     * Yaw conversion examples: yaw 0 gives (180*16/360 + 0.5) = 8.5, rounded down to 8. Yaw 90
     * gives 12.5, rounded down to 12. Yaw 180 gives 16.5, rounded down to 16, and the mask with 15
     * wraps that to 0. The added 0.5 rounds to the nearest step, and the mask keeps every result
     * in 0..15.
     */
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // 16-step rotation derived from the placer's yaw
        int rotation = Mth.m_14107_((180.0F + context.m_7074_()) * 16.0F / 360.0F + 0.5D) & 15;
        return m_49966_().m_61124_(ROTATION, rotation);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(ROTATION);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // No block model is drawn for any state of this block.
        return RenderShape.INVISIBLE;
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Particles are client-side effects, so the server returns at once.
        if (!level.f_46443_) return;
        // Each call spawns between zero and nine pairs of particles.
        int count = random.m_188503_(10);
        for (int i = 0; i < count; i++) {
            double x = pos.m_123341_() + random.m_188501_();
            // Positions fall within the block's horizontal square and up to 1.9 blocks above its
            // base, a column taller than the block itself.
            double y = pos.m_123342_() + 1.9D * random.m_188501_();
            double z = pos.m_123343_() + random.m_188501_();
            level.m_7106_(ParticleTypes.f_123762_, x, y, z, 0, 0, 0);
            level.m_7106_(AWCoreParticleTypes.PROTECTION_FLAG_SUN, x, y, z, 0, 0, 0);
        }
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // Rotation uses 16-step arithmetic, so a clockwise quarter turn adds four steps and wraps:
        // 14 becomes 2.
        return state.m_61124_(ROTATION, rotation.m_55949_(state.m_61143_(ROTATION), 16));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        // The 16-step value is mirrored with a modulus of 16, so every step keeps its exact
        // mirrored orientation.
        return state.m_61124_(ROTATION, mirror.m_54843_(state.m_61143_(ROTATION), 16));
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The empty collision shape lets entities pass through the flag. The outline above still
        // allows targeting and breaking.
        return Shapes.m_83040_();
    }

    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // A destroy speed of zero stops all mining progress, so a protected-against player cannot
        // break the flag. Every other player gets the normal speed.
        if (level.m_7702_(pos) instanceof ProtectionFlagBlockEntity be && be.shouldProtectAgainst(player)) {
            return 0.0F;
        }
        return super.m_5880_(state, player, level, pos);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Territory data is removed only on a server level and only when a different block
        // replaces the flag. State changes such as a new rotation leave the claim in place.
        if (!state.m_60713_(newState.m_60734_()) && level instanceof ServerLevel server) {
            TerritoryProtectionData.get(server).remove(pos);
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }
}
