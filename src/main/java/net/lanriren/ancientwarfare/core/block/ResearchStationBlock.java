/*
 * Defines a table-shaped block that owns a research station block entity. Placement faces it
 * toward the player with HAS_BOOK cleared, and use opens the entity's menu on the server. A ticker
 * drives the entity on the server only. Replacing the block with a different block spills the
 * stacks the entity reports as drops. The outline is a tabletop on four legs with an inner
 * section, and the block never dims light.
 */
package net.lanriren.ancientwarfare.core.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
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
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.tile.ResearchStationBlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Research station — a table-shaped block with a facing and a book state;
 * opens its menu on use and drops its contents when removed.
 */
public class ResearchStationBlock extends BaseEntityBlock {

    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    /**
     * Registered with the state, but this class only ever sets it to false. Any other value must
     * come from code that writes the block state elsewhere.
     */
    public static final BooleanProperty HAS_BOOK = BooleanProperty.m_61465_("has_book");

    /**
     * In pixels: a three-pixel top from y 13 to 16, four 3x3 legs inset one pixel from each
     * corner, and a section from y 8 to 13 that fills the area between the legs.
     */
    private static final VoxelShape TABLE_SHAPE = Shapes.m_83124_(
            Block.m_49796_(0, 13, 0, 16, 16, 16),
            Block.m_49796_(1, 0, 1, 4, 13, 4),
            Block.m_49796_(12, 0, 1, 15, 13, 4),
            Block.m_49796_(1, 0, 12, 4, 13, 15),
            Block.m_49796_(12, 0, 12, 15, 13, 15),
            Block.m_49796_(1, 8, 1, 15, 13, 15)
    );

    public ResearchStationBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state faces north and has no book. Both registered properties must be given
        // a value.
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(FACING, Direction.NORTH)
                .m_61124_(HAS_BOOK, false));
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ResearchStationBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The placer's horizontal direction is reversed so the front faces the player. A freshly
        // placed station never starts with a book.
        return this.m_49966_()
                .m_61124_(FACING, context.m_8125_().m_122424_())
                .m_61124_(HAS_BOOK, false);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, HAS_BOOK);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Only the server opens the menu. The sided result tells the client that the use
        // succeeded.
        if (!level.f_46443_ && level.m_7702_(pos) instanceof ResearchStationBlockEntity researchStation) {
            AWCorePlatform.openBlockMenu(player, researchStation, pos);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Drops happen only when a different block replaces the station, not on facing or book
        // changes. They must happen before the super call removes the block entity that holds the
        // items.
        if (!state.m_60713_(newState.m_60734_()) && level.m_7702_(pos) instanceof ResearchStationBlockEntity researchStation) {
            for (ItemStack drop : researchStation.getDrops()) {
                // Stacks spawn at the block's minimum corner coordinates, with no half-block
                // centring.
                Containers.m_18992_(level, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), drop);
            }
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Null on the client, so the entity ticks only on the server.
        if (level.f_46443_) return null;
        // The lambda is returned only for the registered research station type, which is why the
        // cast matches the entity passed in.
        return m_152132_(type,
                AWCoreRegistryAccess.blockEntityType(AWCoreIds.RESEARCH_STATION),
                (l, p, s, be) -> ResearchStationBlockEntity.serverTick(l, p, s, (ResearchStationBlockEntity) be));
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Only the outline is overridden here. It follows the table's parts rather than a full
        // cube.
        return TABLE_SHAPE;
    }

    @Override
    public int m_7753_(BlockState state, BlockGetter level, BlockPos pos) {
        // A light-block value of zero means the station never dims light passing through its
        // space.
        return 0;
    }
}
