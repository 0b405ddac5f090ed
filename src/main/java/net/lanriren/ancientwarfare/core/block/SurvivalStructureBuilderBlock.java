/*
 * Makes a facing block backed by a survival structure builder block entity that ticks only on the
 * server. Placing it configures the block entity from the placed stack and facing. Each
 * server-side click shows progress on the action bar, and a hammer in work mode also adds player
 * work and loses durability. Breaking the block drops a stack built from the builder's progress. A
 * creative-mode break spawns that stack by hand when it names a template.
 */
package net.lanriren.ancientwarfare.core.block;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.lanriren.ancientwarfare.core.common.hammer.HammerModeData;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.item.HammerItem;
import net.lanriren.ancientwarfare.core.tile.SurvivalStructureBuilderBlockEntity;

import org.jetbrains.annotations.Nullable;

public class SurvivalStructureBuilderBlock extends BaseEntityBlock
{
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    public SurvivalStructureBuilderBlock( BlockBehaviour.Properties properties )
    {
        super(properties);
        m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Nullable
    @Override
    public BlockEntity m_142194_( BlockPos pos, BlockState state )
    {
        return new SurvivalStructureBuilderBlockEntity(pos, state);
    }

    @Override
    public RenderShape m_7514_( BlockState state )
    {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockState m_5573_( BlockPlaceContext context )
    {
        // Unlike the container and decor blocks, the facing is the player's look direction itself,
        // not its opposite: looking east gives EAST.
        return this.m_49966_().m_61124_(FACING, context.m_8125_());
    }

    @Override
    protected void m_7926_( StateDefinition.Builder<Block, BlockState> builder )
    {
        builder.m_61104_(FACING);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_( Level level, BlockState state, BlockEntityType<T> type )
    {
        // The client gets no ticker. On the server the helper returns the ticker only when the
        // type matches the STRUCTURE_BUILDER_TICKED type, which is what makes the cast in the
        // lambda hold.
        return level.f_46443_
                ? null
                : m_152132_(type,
                AWCoreRegistryAccess.blockEntityType(AWCoreIds.STRUCTURE_BUILDER_TICKED),
                (tickerLevel, tickerPos, tickerState, tickerBlockEntity) ->
                SurvivalStructureBuilderBlockEntity.serverTick(tickerLevel, tickerPos, tickerState, (SurvivalStructureBuilderBlockEntity) tickerBlockEntity));
    }

    @Override
    public void m_6402_( Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack )
    {
        // Runs on the server after the block entity exists, handing it the placed stack and the
        // facing chosen at placement.
        if( !level.f_46443_ && level.m_7702_(pos) instanceof SurvivalStructureBuilderBlockEntity builder )
        {
            builder.configure(stack, state.m_61143_(FACING));
        }
    }

    @Override
    public InteractionResult m_6227_( BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit )
    {
        // PASS when no builder block entity is present, so other handlers can take the click.
        if( !(level.m_7702_(pos) instanceof SurvivalStructureBuilderBlockEntity builder) )
        {
            return InteractionResult.PASS;
        }

        ItemStack held = player.m_21120_(hand);
        // A hammer counts only while its mode data says work mode.
        boolean workingHammer = held.m_41720_() instanceof HammerItem && HammerModeData.isWorkMode(held);
        if( !level.f_46443_ )
        {
            // Durability loss and the swing happen only when addPlayerWork accepts the work, so a
            // refused hit costs nothing.
            if( workingHammer && builder.addPlayerWork() )
            {
                // Costs one point of durability; if the hammer breaks, the break is broadcast for
                // the hand that held it.
                held.m_41622_(1, player, entity -> entity.m_21190_(hand));
                player.m_21011_(hand, true);
            }
            // Progress goes to the action bar on every server-side click, whether or not work was
            // added.
            player.m_5661_(builder.progressMessage(), true);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public List<ItemStack> m_49635_( BlockState state, LootParams.Builder params )
    {
        // The block entity comes from the loot parameters; when it is absent or of another type,
        // the plain block item drops instead.
        BlockEntity blockEntity = params.m_287159_(LootContextParams.f_81462_);
        if( blockEntity instanceof SurvivalStructureBuilderBlockEntity builder )
        {
            // The usual drop is replaced by a single stack from createProgressStack.
            return List.of(builder.createProgressStack());
        }
        return List.of(new ItemStack(this));
    }

    @Override
    public void m_5707_( Level level, BlockPos pos, BlockState state, Player player )
    {
        // Creative players get no normal drops, so the progress stack is spawned here instead.
        if( !level.f_46443_
                && player.m_7500_()
                && level.m_7702_(pos) instanceof SurvivalStructureBuilderBlockEntity builder )
        {
            ItemStack saved = builder.createProgressStack();
            // A missing TemplateName reads as blank, so a builder with no template spawns nothing.
            if( !saved.m_41784_().m_128461_("TemplateName").isBlank() )
            {
                // Spawned at the block's center: the position (10, 64, -3) gives (10.5, 64.5,
                // -2.5).
                level.m_7967_(new ItemEntity(level,
                        pos.m_123341_() + 0.5D,
                        pos.m_123342_() + 0.5D,
                        pos.m_123343_() + 0.5D,
                        saved));
            }
        }
        // Called last, so the block entity is still readable when the stack above is built.
        super.m_5707_(level, pos, state, player);
    }
}
