/*
 * A block that owns a DraftingStationBlockEntity, ticks it on one side and opens its menu. On use
 * it builds template summaries from the player's m_284548_(). It writes them into the menu's open
 * buffer together with the block position, the station's selected template and its supplied
 * counts, and the reading side must consume the same fields in the same order. When replaced by a
 * different block, it drops the station's contents before the inherited removal runs.
 */
package net.lanriren.ancientwarfare.core.block;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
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
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.menu.DraftingStationMenu;
import net.lanriren.ancientwarfare.core.tile.DraftingStationBlockEntity;

import org.jetbrains.annotations.Nullable;

public class DraftingStationBlock extends BaseEntityBlock {
    public DraftingStationBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Nullable
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new DraftingStationBlockEntity(pos, state);
    }

    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // No ticker is returned when f_46443_ is set. Otherwise the inherited helper hands back
        // the lambda only when the requested type is the registered drafting-station type, which
        // is what keeps the cast to DraftingStationBlockEntity valid.
        return level.f_46443_ ? null
                : m_152132_(type, AWCoreRegistryAccess.blockEntityType(AWCoreIds.DRAFTING_STATION),
                (tickLevel, tickPos, tickState, blockEntity) -> DraftingStationBlockEntity.serverTick(tickLevel,
                        tickPos, tickState, (DraftingStationBlockEntity) blockEntity));
    }

    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
                                     BlockHitResult hit) {
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer
                && level.m_7702_(pos) instanceof DraftingStationBlockEntity station) {
            // Summaries are collected once, before writing, so both passes below iterate the same
            // list in the same order.
            List<DraftingStationMenu.TemplateSummary> templates =
                    DraftingStationMenu.serverTemplateSummaries(serverPlayer.m_284548_());
            AWCorePlatform.openMenu(serverPlayer, station, buffer -> {
                // Buffer layout, first part: the position and the template count. Then, for each
                // template, its id (capped at 256), its label (capped at 128) and its material
                // count, followed per material by the item's numeric id in f_257033_ and the
                // required count.
                buffer.m_130064_(pos);
                buffer.m_130130_(templates.size());
                templates.forEach(template -> {
                    buffer.m_130072_(template.id(), 256);
                    buffer.m_130072_(template.label(), 128);
                    buffer.m_130130_(template.materials().size());
                    template.materials().forEach(resource -> {
                        buffer.m_130130_(BuiltInRegistries.f_257033_.m_7447_(
                                BuiltInRegistries.f_257033_.m_7745_(resource.itemId())));
                        buffer.m_130130_(resource.count());
                    });
                });
                // Second part: the selected template id, the template count again, and per
                // template one supplied count per material. Only the template whose id equals the
                // selection gets real counts from suppliedCount; the rest get zeros, so entries
                // line up with the first part by position.
                buffer.m_130072_(station.selectedTemplate(), 256);
                buffer.m_130130_(templates.size());
                templates.forEach(template -> {
                    buffer.m_130130_(template.materials().size());
                    template.materials().forEach(material -> buffer.m_130130_(
                            template.id().equals(station.selectedTemplate())
                                    ? station.suppliedCount(material.itemId())
                                    : 0));
                });
            });
        }
        // The result is chosen from f_46443_ alone, even when no menu opened because the block
        // entity at pos was not a station.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState next, boolean piston) {
        // Contents drop only when the block becomes a different block, so a state change of this
        // same block keeps the inventory. This runs before super, while the block entity is still
        // at pos.
        if (!state.m_60713_(next.m_60734_())
                && level.m_7702_(pos) instanceof DraftingStationBlockEntity station) {
            Containers.m_19002_(level, pos, station);
        }
        super.m_6810_(state, level, pos, next, piston);
    }
}
