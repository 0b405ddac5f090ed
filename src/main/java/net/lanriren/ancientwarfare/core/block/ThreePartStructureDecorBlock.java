/*
 * Makes a decor block that takes a column of three cells, where PART 0 is the base, parts 1 and 2
 * sit at pos.m_6630_(1) and m_6630_(2), and FACING holds a horizontal direction. m_5573_ gives a
 * PART 0 state only when there is room and both offset cells pass m_60629_; m_6402_ then fills
 * parts 1 and 2. m_5707_ clears the whole column from whichever part is broken. m_7417_ turns a
 * cell into Blocks.f_50016_'s default state when the part expected next to it is missing. Parts 0
 * and 1 render a model, and every part uses Shapes.m_83144_().
 */
package net.lanriren.ancientwarfare.core.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ThreePartStructureDecorBlock extends HorizontalDirectionalBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    /**
     * PART is the cell's offset from the base, so it ranges from 0 to 2.
     */
    public static final IntegerProperty PART = IntegerProperty.m_61631_("part", 0, 2);

    public ThreePartStructureDecorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(FACING, Direction.NORTH)
                .m_61124_(PART, 0));
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        BlockPos pos = context.m_8083_();
        // With m_151558_() returning 320, y 317 passes and y 318 returns null, which keeps offsets
        // 1 and 2 under the limit.
        if (pos.m_123342_() >= context.m_43725_().m_151558_() - 2) {
            return null;
        }
        // Checks offsets 1 and 2; if either fails m_60629_, the result is null and nothing is
        // placed.
        for (int i = 1; i < 3; i++) {
            if (!context.m_43725_().m_8055_(pos.m_6630_(i)).m_60629_(context)) {
                return null;
            }
        }
        return this.m_49966_()
                .m_61124_(FACING, context.m_8125_().m_122424_())
                .m_61124_(PART, 0);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        for (int i = 1; i < 3; i++) {
            // Each added cell copies the placed state with PART set to its offset i, so every cell
            // knows how far it sits from the base.
            level.m_7731_(pos.m_6630_(i), state.m_61124_(PART, i), 3);
        }
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // Any part finds the base by stepping back PART cells with m_6625_; for example, breaking
        // PART 2 at y 70 gives base y 68, so cells 68 and 69 are cleared.
        BlockPos basePos = pos.m_6625_(state.m_61143_(PART));
        for (int i = 0; i < 3; i++) {
            BlockPos partPos = basePos.m_6630_(i);
            // Skips the broken cell itself and clears only positions holding this block, whatever
            // their PART.
            if (!partPos.equals(pos) && level.m_8055_(partPos).m_60713_(this)) {
                level.m_7731_(partPos, Blocks.f_50016_.m_49966_(), 51);
            }
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        int part = state.m_61143_(PART);
        // Part 1 needs part 0 on its DOWN side and part 2 needs part 1; part 0 has no DOWN check.
        if (part > 0 && direction == Direction.DOWN && (!neighborState.m_60713_(this) || neighborState.m_61143_(PART) != part - 1)) {
            return Blocks.f_50016_.m_49966_();
        }
        // Part 0 needs part 1 on its UP side and part 1 needs part 2; part 2 has no UP check, so a
        // break anywhere spreads through the column.
        if (part < 2 && direction == Direction.UP && (!neighborState.m_60713_(this) || neighborState.m_61143_(PART) != part + 1)) {
            return Blocks.f_50016_.m_49966_();
        }
        return super.m_7417_(state, direction, neighborState, level, pos, neighborPos);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // Only PART 2 is invisible; parts 0 and 1 draw their models.
        return state.m_61143_(PART) < 2 ? RenderShape.MODEL : RenderShape.INVISIBLE;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The same shape is used for every part and every FACING.
        return Shapes.m_83144_();
    }

    @Override
    public net.minecraft.world.level.block.state.BlockState m_6843_(net.minecraft.world.level.block.state.BlockState state, Rotation rotation) {
        // Only FACING turns; PART is kept, so the base stays at offset 0.
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public net.minecraft.world.level.block.state.BlockState m_6943_(net.minecraft.world.level.block.state.BlockState state, Mirror mirror) {
        // The mirror becomes the rotation that mirror.m_54846_ gives for the current FACING.
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Registers FACING and PART, the two properties every method here reads.
        builder.m_61104_(FACING, PART);
    }
}
