/*
 * Carries a town hall through its life by way of TownHallBlockEntity. The entity is created with
 * the block, gets an owner from the placing player, opens its menu on use, and is ticked on the
 * server. Its contents are dropped when the block is replaced by a different block. The owner is
 * set only when the placer is a Player and the block entity is already present at this position
 * after placement.
 */
package net.lanriren.ancientwarfare.core.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.tile.TownHallBlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Town hall: owned by the player who placed it, keeps food and the death records of that
 * player's NPCs.
 */
public class TownHallBlock extends BaseEntityBlock {
    public TownHallBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    @Nullable
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new TownHallBlockEntity(pos, state);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // The base placement logic runs first, and only then is the owner written to the entity.
        super.m_6402_(level, pos, state, placer, stack);
        // A null or non-player placer leaves the owner unset.
        if (placer instanceof Player player && level.m_7702_(pos) instanceof TownHallBlockEntity townHall) {
            townHall.setOwner(player.m_20148_());
        }
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // The menu opens only where f_46443_ is false, through the platform helper, with the
        // entity and its position.
        if (!level.f_46443_ && level.m_7702_(pos) instanceof TownHallBlockEntity townHall) {
            AWCorePlatform.openBlockMenu(player, townHall, pos);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Contents drop only when the new state belongs to another block, so a state change of the
        // same block keeps them. The drop happens before super so that m_7702_ can still find the
        // entity.
        if (!state.m_60713_(newState.m_60734_()) && level.m_7702_(pos) instanceof TownHallBlockEntity townHall) {
            // The town hall entity is passed as the container whose items are scattered at this
            // position.
            Containers.m_19002_(level, pos, townHall);
        }
        super.m_6810_(state, level, pos, newState, movedByPiston);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // BaseEntityBlock renders as INVISIBLE by default, so this override is needed for the
        // block model to show.
        return RenderShape.MODEL;
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // The ticker exists only where f_46443_ is false, so serverTick runs on that side alone.
        return level.f_46443_ ? null : (tickLevel, tickPos, tickState, tickEntity) -> {
            if (tickEntity instanceof TownHallBlockEntity townHall) {
                TownHallBlockEntity.serverTick(tickLevel, tickPos, tickState, townHall);
            }
        };
    }
}
