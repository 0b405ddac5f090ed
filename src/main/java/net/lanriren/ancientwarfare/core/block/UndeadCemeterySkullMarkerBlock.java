/*
 * Builds a template from a marker block item. Placement takes FACING from the context. Once the
 * block is set, the side where f_46443_ is false asks AwsTemplatePlacer to build the template read
 * from the stack, anchored here and turned to FACING. The other side only sets the block.
 */
package net.lanriren.ancientwarfare.core.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.lanriren.ancientwarfare.core.structure.AwsTemplateBlockItem;
import net.lanriren.ancientwarfare.core.structure.AwsTemplatePlacer;

import org.jetbrains.annotations.Nullable;

/**
 * Skull marker of the creative template placer. Placing it builds the AWS template named by the
 * stack at this position, facing the way the placer looked; the template may replace the marker.
 */
public class UndeadCemeterySkullMarkerBlock extends HorizontalDirectionalBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

    public UndeadCemeterySkullMarkerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // North by default, so a state made without a placement context still has a valid FACING.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The context direction is used as it stands, not reversed, so the template is turned to
        // match it.
        return m_49966_().m_61124_(FACING, context.m_8125_());
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // The template is read from the placed stack through AwsTemplateBlockItem.template and is
        // built only once, after the block is already in the level.
        if (!level.f_46443_) {
            AwsTemplatePlacer.place(level, pos, AwsTemplateBlockItem.template(stack), state.m_61143_(FACING));
        }
    }
}
