/*
 * Provides a horizontally facing container block whose block entity comes from a factory passed to
 * the constructor and whose outline is one fixed shape. Placing it turns its front toward the
 * placer. Right-clicking either hands the click to a held loot chest placer tool or, on the
 * server, opens the block entity's menu. When the block is removed, its inventory is dropped; a
 * structure container unpacks its loot first. The two coffin blocks skip their static model and
 * get a client ticker that animates the lid.
 */
package net.lanriren.ancientwarfare.core.block;

import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.item.LootChestPlacerItem;
import net.lanriren.ancientwarfare.core.tile.StructureContainerBlockEntity;

import org.jetbrains.annotations.Nullable;

public class StructureContainerBlock extends BaseEntityBlock
{
    /**
     * Reuses the vanilla horizontal facing property, so placement, rotation and saved states share
     * one set of four values.
     */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

    /**
     * Applied to each new block entity, so one block class can back different block entity types.
     */
    private final BiFunction<BlockPos, BlockState, BlockEntity> blockEntityFactory;
    private final VoxelShape shape;

    public StructureContainerBlock( BlockBehaviour.Properties properties, VoxelShape shape, BiFunction<BlockPos, BlockState, BlockEntity> blockEntityFactory )
    {
        super(properties);
        this.shape = shape;
        this.blockEntityFactory = blockEntityFactory;
        // NORTH is only the registered default state; placement replaces it.
        m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Nullable
    @Override
    public BlockEntity m_142194_( BlockPos pos, BlockState state )
    {
        return this.blockEntityFactory.apply(pos, state);
    }

    @Nullable
    @Override
    public BlockState m_5573_( BlockPlaceContext context )
    {
        // The player's horizontal look direction is reversed so the front faces the player:
        // looking north places a block facing south.
        return this.m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    protected void m_7926_( StateDefinition.Builder<Block, BlockState> builder )
    {
        builder.m_61104_(FACING);
    }

    @Override
    public InteractionResult m_6227_( BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit )
    {
        ItemStack held = player.m_21120_(hand);
        // The placer tool gets the click first, on both sides, and its result is returned
        // unchanged, so no menu opens while it is held.
        if( held.m_41720_() instanceof LootChestPlacerItem tool )
        {
            return tool.m_6225_(new UseOnContext(player, hand, hit));
        }
        // The menu opens only on the server, and only when the block entity at this position is a
        // menu provider.
        if( !level.f_46443_ && level.m_7702_(pos) instanceof MenuProvider menuProvider )
        {
            AWCorePlatform.openBlockMenu(player, menuProvider, pos);
        }
        // Gives success on the client and consume on the server, so the hand swings once.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6810_( BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston )
    {
        // Contents drop only when the position changes to a different block. A state change within
        // this block, such as a new facing, keeps the inventory.
        if( !state.m_60713_(newState.m_60734_()) && level.m_7702_(pos) instanceof Container container )
        {
            if( container instanceof StructureContainerBlockEntity structureContainer )
            {
                // Runs before the drop, so anything unpacking adds to the inventory is spilled
                // with the rest.
                structureContainer.unpackLootForDestruction();
                Containers.m_19002_(level, pos, container);
            }
            else
            {
                Containers.m_19002_(level, pos, container);
            }
        }
        // Called after dropping, so the block entity is still readable while its contents are
        // emptied.
        super.m_6810_(state, level, pos, newState, movedByPiston);
    }

    @Override
    public RenderShape m_7514_( BlockState state )
    {
        // For the wooden and stone coffins the static model is not drawn; every other container
        // renders its block model.
        return state.m_60713_(AWCoreRegistryAccess.block(AWCoreIds.WOODEN_COFFIN))
                || state.m_60713_(AWCoreRegistryAccess.block(AWCoreIds.STONE_COFFIN))
                ? RenderShape.INVISIBLE
                : RenderShape.MODEL;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_( Level level, BlockState state, BlockEntityType<T> type )
    {
        // A ticker exists only on the client and only for the two coffins; the server and all
        // other containers get null.
        if( level.f_46443_
                && (state.m_60713_(AWCoreRegistryAccess.block(AWCoreIds.WOODEN_COFFIN))
                || state.m_60713_(AWCoreRegistryAccess.block(AWCoreIds.STONE_COFFIN))) )
        {
            return (tickerLevel, pos, tickerState, blockEntity) ->
            {
                // The type check skips any other block entity that might sit at the position.
                if( blockEntity instanceof StructureContainerBlockEntity container )
                {
                    container.clientTickLid();
                }
            };
        }
        return null;
    }

    @Override
    public VoxelShape m_5940_( BlockState state, BlockGetter level, BlockPos pos, CollisionContext context )
    {
        // The same shape is returned for every state, so facing does not turn the outline.
        return this.shape;
    }
}
