/*
 * Defines a facing block that owns a mailbox block entity. Placement turns it toward the placing
 * player and records that player's profile name on the entity. Use opens the entity's menu on the
 * server, and a ticker drives the entity on the server only. Replacing the block with a different
 * block spills the items of both its containers before the entity goes away.
 */
package net.lanriren.ancientwarfare.core.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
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
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.tile.MailboxBlockEntity;

/**
 * Mailbox block — two containers (send/received), owner name taken from the
 * placing player, GUI dispatch through {@link AWCorePlatform#openBlockMenu}.
 */
public class MailboxBlock extends BaseEntityBlock {

    /**
     * Reuses the shared horizontal facing property, so every state holds one of the four
     * horizontal directions.
     */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

    public MailboxBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state faces north. FACING is the only property registered for this block.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new MailboxBlockEntity(pos, state);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The placer's horizontal look direction is reversed so the front faces the player:
        // someone looking north places a mailbox facing south.
        return this.m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // Only a player placer sets an owner name. A mailbox placed by any other living entity
        // keeps the name its entity starts with.
        if (level.m_7702_(pos) instanceof MailboxBlockEntity mail && placer instanceof Player p) {
            mail.setOwnerName(p.m_36316_().getName());
        }
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Only the server opens the menu. The client just reports the interaction as handled
        // through the sided result below.
        if (!level.f_46443_ && level.m_7702_(pos) instanceof MailboxBlockEntity mail) {
            AWCorePlatform.openBlockMenu(player, mail, pos);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker is returned on the client, so the entity's tick logic runs only on the server.
        if (level.f_46443_) return null;
        // The helper returns the lambda only when the requested type is the registered mailbox
        // type, so the cast matches the entity the level passes in.
        return m_152132_(type,
                AWCoreRegistryAccess.blockEntityType(AWCoreIds.MAILBOX),
                (l, p, s, be) -> MailboxBlockEntity.serverTick(l, p, s, (MailboxBlockEntity) be));
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // This check skips state-only changes such as a new facing, so items drop only when a
        // different block takes this position. They must drop before the super call removes the
        // block entity that holds them.
        if (!state.m_60713_(newState.m_60734_()) && level.m_7702_(pos) instanceof MailboxBlockEntity mail) {
            drop(level, pos, mail.sendContainer());
            drop(level, pos, mail.receivedContainer());
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    /**
     * Spawns each non-empty stack at the block's centre, half a block in on each axis. Empty slots
     * are skipped, so no empty item entities appear.
     */
    private static void drop(Level level, BlockPos pos, Container container) {
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            if (!stack.m_41619_()) {
                Containers.m_18992_(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, stack);
            }
        }
    }
}
