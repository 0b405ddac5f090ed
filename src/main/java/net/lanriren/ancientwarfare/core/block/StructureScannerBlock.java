/*
 * Opens a structure scanner menu on the server when the block is right-clicked. The data sent with
 * the menu is the block position, then three optional positions read from the held scanner's tag,
 * then a count of the player's saved templates capped at 512. The client side of the menu must
 * read these values in that same order.
 */
package net.lanriren.ancientwarfare.core.block;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.menu.StructureScannerMenu;
import net.lanriren.ancientwarfare.core.structure.PlayerStructureTemplateData;

public class StructureScannerBlock extends Block
{
    public StructureScannerBlock( BlockBehaviour.Properties properties )
    {
        super(properties);
    }

    @Override
    public InteractionResult m_6227_( BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit )
    {
        if( !level.f_46443_ && player instanceof ServerPlayer serverPlayer )
        {
            MenuProvider provider = new SimpleMenuProvider(
                    (id, inventory, ignored) -> new StructureScannerMenu(id, inventory, pos), this.m_49954_());
            AWCorePlatform.openMenu(serverPlayer, provider, buffer ->
            {
                buffer.m_130064_(pos);
                // The main hand wins when it holds a scanner; otherwise the off-hand stack is
                // read, whatever it holds. A stack without a tag or without these keys yields
                // empty positions.
                ItemStack scanner = serverPlayer.m_21205_().m_150930_(AWCoreRegistryAccess.item(AWCoreIds.STRUCTURE_SCANNER))
                        ? serverPlayer.m_21205_()
                        : serverPlayer.m_21206_();
                CompoundTag tag = scanner.m_41783_();
                // Each position is stored as a packed long and unpacked to a block position; a
                // missing key writes the empty form through writeOptionalPos.
                StructureScannerMenu.writeOptionalPos(buffer, tag != null && tag.m_128441_("FirstPos") ? BlockPos.m_122022_(tag.m_128454_("FirstPos")) : null);
                StructureScannerMenu.writeOptionalPos(buffer, tag != null && tag.m_128441_("SecondPos") ? BlockPos.m_122022_(tag.m_128454_("SecondPos")) : null);
                StructureScannerMenu.writeOptionalPos(buffer, tag != null && tag.m_128441_("BuildOrigin") ? BlockPos.m_122022_(tag.m_128454_("BuildOrigin")) : null);
                List<PlayerStructureTemplateData.PlayerTemplate> templates = PlayerStructureTemplateData.get(serverPlayer.m_284548_()).templates();
                // Only the count is written, capped at 512: a player with 600 templates sends 512.
                buffer.m_130130_(Math.min(512, templates.size()));
            });
        }
        // Gives success on the client and consume on the server.
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
