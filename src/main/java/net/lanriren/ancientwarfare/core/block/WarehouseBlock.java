/*
 * Implements a full-cube, horizontally facing block that backs several warehouse block entity
 * types, each created by a factory supplied at construction. When the block is used, the block
 * entity at its position opens a menu if it is a MenuProvider. When the block is removed, its
 * contents are dropped: storage entries are split into stacks, and other containers drop their
 * slots, plus an interface's pending returns. A server tick is chosen by matching the block entity
 * type against six registered warehouse types in a fixed order.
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
import net.lanriren.ancientwarfare.core.common.warehouse.WarehouseEntry;
import net.lanriren.ancientwarfare.core.tile.AutoCraftingBlockEntity;
import net.lanriren.ancientwarfare.core.tile.WarehouseControlBlockEntity;
import net.lanriren.ancientwarfare.core.tile.WarehouseCraftingStationBlockEntity;
import net.lanriren.ancientwarfare.core.tile.WarehouseInterfaceBlockEntity;
import net.lanriren.ancientwarfare.core.tile.WarehouseStockLinkerBlockEntity;
import net.lanriren.ancientwarfare.core.tile.WarehouseStockViewerBlockEntity;
import net.lanriren.ancientwarfare.core.tile.WarehouseStorageBlockEntity;

import org.jetbrains.annotations.Nullable;

public class WarehouseBlock extends BaseEntityBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    /**
     * The collision shape spans 0 to 16 on every axis and is returned for every state by m_5940_.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(0D, 0D, 0D, 16D, 16D, 16D);

    /**
     * Supplies the block entity for each placed block, so one block class can serve control,
     * interface, storage, crafting and other warehouse entities; the entity type is whatever this
     * factory returns.
     */
    private final BiFunction<BlockPos, BlockState, BlockEntity> blockEntityFactory;

    public WarehouseBlock(BlockBehaviour.Properties properties, BiFunction<BlockPos, BlockState, BlockEntity> blockEntityFactory) {
        super(properties);
        this.blockEntityFactory = blockEntityFactory;
        // The default state faces NORTH; subclasses extend this default rather than replacing it.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    @Nullable
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return blockEntityFactory.apply(pos, state);
    }

    @Override
    @Nullable
    public BlockState m_5573_(BlockPlaceContext context) {
        // FACING comes from the context's horizontal direction passed through m_122424_; every
        // other property keeps its default value.
        return m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // A menu opens only when level.f_46443_ is false and the block entity at pos implements
        // MenuProvider; any other entity type gets no menu but still returns the result below.
        if (!level.f_46443_ && level.m_7702_(pos) instanceof MenuProvider menuProvider) {
            AWCorePlatform.openBlockMenu(player, menuProvider, pos);
        }

        // The result is built from the same flag on both branches, so it does not depend on
        // whether a menu was opened.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Contents drop only when f_46443_ is false and the m_60713_ check against newState's
        // block fails; otherwise control goes straight to the superclass.
        if (!level.f_46443_ && !state.m_60713_(newState.m_60734_())) {
            BlockEntity blockEntity = level.m_7702_(pos);
            if (blockEntity instanceof WarehouseStorageBlockEntity storage) {
                // Storage keeps counts as longs that can exceed one stack, so each entry is taken
                // out and re-emitted as several stacks.
                for (WarehouseEntry entry : storage.takeAllEntries()) {
                    long remaining = entry.count();
                    while (remaining > 0L) {
                        // Each drop is capped by entry.stack().m_41741_(). For example, a count of
                        // 150 with a cap of 64 drops 64, 64 and then 22, and the loop ends at 0.
                        // The min of a long and an int always fits the int cast.
                        int count = (int) Math.min(remaining, entry.stack().m_41741_());
                        Containers.m_18992_(
                                level,
                                pos.m_123341_() + 0.5D,
                                pos.m_123342_() + 0.5D,
                                pos.m_123343_() + 0.5D,
                                entry.stack().m_255036_(count)
                        );
                        remaining -= count;
                    }
                }
            } else if (blockEntity instanceof Container container) {
                // An interface's pending returns are held outside its container slots, so they are
                // dropped first and separately, or they would be lost with the block.
                if (blockEntity instanceof WarehouseInterfaceBlockEntity warehouseInterface) {
                    for (ItemStack stack : warehouseInterface.takePendingReturns()) {
                        Containers.m_18992_(level, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D, stack);
                    }
                }
                // This drops whatever the container's own slots hold, for every Container type
                // that is not storage.
                Containers.m_19002_(level, pos, container);
            }
        }
        // The drops above read the block entity at pos before this superclass call runs.
        super.m_6810_(state, level, pos, newState, movedByPiston);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker is returned when f_46443_ is set, so every serverTick below runs only when the
        // flag is false.
        if (level.f_46443_) {
            return null;
        }
        // Each m_152132_ call yields null unless type matches the registered type. The checks run
        // in the order control, interface, viewer, crafting, auto-crafting, stock linker, and the
        // first match wins.
        BlockEntityTicker<T> controlTicker = m_152132_(
                type,
                AWCoreRegistryAccess.blockEntityType(AWCoreIds.WAREHOUSE_CONTROL),
                (tickLevel, tickPos, tickState, tickEntity) -> WarehouseControlBlockEntity.serverTick(
                        tickLevel,
                        tickPos,
                        tickState,
                        (WarehouseControlBlockEntity) tickEntity
                )
        );
        if (controlTicker != null) {
            return controlTicker;
        }
        BlockEntityTicker<T> interfaceTicker = m_152132_(
                type,
                AWCoreRegistryAccess.blockEntityType(AWCoreIds.WAREHOUSE_INTERFACE),
                (tickLevel, tickPos, tickState, tickEntity) -> WarehouseInterfaceBlockEntity.serverTick(
                        tickLevel,
                        tickPos,
                        tickState,
                        (WarehouseInterfaceBlockEntity) tickEntity
                )
        );
        if (interfaceTicker != null) {
            return interfaceTicker;
        }
        BlockEntityTicker<T> viewerTicker = m_152132_(
                type,
                AWCoreRegistryAccess.blockEntityType(AWCoreIds.WAREHOUSE_STOCK_VIEWER),
                (tickLevel, tickPos, tickState, tickEntity) -> WarehouseStockViewerBlockEntity.serverTick(
                        tickLevel,
                        tickPos,
                        tickState,
                        (WarehouseStockViewerBlockEntity) tickEntity
                )
        );
        if (viewerTicker != null) {
            return viewerTicker;
        }
        BlockEntityTicker<T> craftingTicker = m_152132_(
                type,
                AWCoreRegistryAccess.blockEntityType(AWCoreIds.WAREHOUSE_CRAFTING),
                (tickLevel, tickPos, tickState, tickEntity) -> WarehouseCraftingStationBlockEntity.serverTick(
                        tickLevel,
                        tickPos,
                        tickState,
                        (WarehouseCraftingStationBlockEntity) tickEntity
                )
        );
        if (craftingTicker != null) {
            return craftingTicker;
        }
        BlockEntityTicker<T> autoCraftingTicker = m_152132_(
                type,
                AWCoreRegistryAccess.blockEntityType(AWCoreIds.AUTO_CRAFTING),
                (tickLevel, tickPos, tickState, tickEntity) -> AutoCraftingBlockEntity.serverTick(
                        tickLevel,
                        tickPos,
                        tickState,
                        (AutoCraftingBlockEntity) tickEntity
                )
        );
        if (autoCraftingTicker != null) {
            return autoCraftingTicker;
        }
        // This is the last candidate, and its result, which may be null, is returned as is, so an
        // unmatched type gets no ticker.
        return m_152132_(
                type,
                AWCoreRegistryAccess.blockEntityType(AWCoreIds.WAREHOUSE_STOCK_LINKER),
                (tickLevel, tickPos, tickState, tickEntity) -> {
                    // A stock linker is ticked through the stock viewer's serverTick; the
                    // instanceof guard replaces the unchecked casts used above.
                    if (tickEntity instanceof WarehouseStockLinkerBlockEntity stockLinker) {
                        WarehouseStockViewerBlockEntity.serverTick(tickLevel, tickPos, tickState, stockLinker);
                    }
                }
        );
    }
}
