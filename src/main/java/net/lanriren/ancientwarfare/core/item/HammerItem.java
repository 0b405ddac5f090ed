/*
 * A craftsman's hammer whose mode, rotate or work, is stored on the stack through HammerModeData
 * and flipped by a sneaking right-click in the air. Used on a block, it takes one of three paths,
 * checked in order. Sneaking on a non-shaft TorqueTransportBlock toggles the connection on the
 * clicked face. Otherwise work mode adds player work to a SurvivalStructureBuilderBlockEntity, and
 * rotate mode turns the block's facing. World edits, messages and durability loss happen only on
 * the server, while both sides return matching results.
 */
package net.lanriren.ancientwarfare.core.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.lanriren.ancientwarfare.core.block.TorqueTransportBlock;
import net.lanriren.ancientwarfare.core.common.hammer.HammerModeData;
import net.lanriren.ancientwarfare.core.common.npc.NpcProfessionTool;
import net.lanriren.ancientwarfare.core.common.torque.TorqueTransportKind;
import net.lanriren.ancientwarfare.core.tile.SurvivalStructureBuilderBlockEntity;

import org.jetbrains.annotations.Nullable;

public class HammerItem extends Item implements NpcProfessionTool {
    /**
     * Built once per instance and returned only for the main hand, so the damage and speed bonuses
     * apply only while the hammer is held there.
     */
    private final Multimap<Attribute, AttributeModifier> defaultModifiers;

    public HammerItem(Tier tier) {
        super(new Item.Properties().m_41503_(tier.m_6609_()));
        ImmutableMultimap.Builder<Attribute, AttributeModifier> builder = ImmutableMultimap.builder();
        // Damage bonus is 4 plus the tier's attack bonus; for example, a tier bonus of 2 gives +6.
        builder.put(Attributes.f_22281_, new AttributeModifier(f_41374_, "Tool modifier", 4.0D + (double)tier.m_6631_(), AttributeModifier.Operation.ADDITION));
        // A fixed speed penalty that does not depend on the tier.
        builder.put(Attributes.f_22283_, new AttributeModifier(f_41375_, "Tool modifier", -3.1000000000000001D, AttributeModifier.Operation.ADDITION));
        defaultModifiers = builder.build();
    }

    /**
     * Lets NPC profession code recognise the hammer as a craftsman tool.
     */
    public NpcProfessionTool.ToolRole npcToolRole() {
        return NpcProfessionTool.ToolRole.CRAFTSMAN;
    }

    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? defaultModifiers : super.m_7167_(slot);
    }

    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Only a sneaking use toggles the mode; a plain use passes so other interactions can run.
        if (player.m_6144_()) {
            if (!level.f_46443_) {
                boolean workMode = HammerModeData.toggleWorkMode(stack);
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_12490_.m_203334_(), SoundSource.PLAYERS, 0.3F, 0.6F);
                player.m_5661_(Component.m_237115_(workMode ? "tooltip.ancientwarfare.hammer.work_mode" : "tooltip.ancientwarfare.hammer.rotate_mode"), true);
            }
            // Sided success lets the client swing the hand while the server does the toggle and
            // sends the action-bar message.
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }
        return InteractionResultHolder.m_19098_(stack);
    }

    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_();
        ItemStack stack = context.m_43722_();
        BlockState state = level.m_8055_(pos);
        // Connection toggling takes priority over both modes, so sneaking on a non-shaft torque
        // block works whatever mode is set.
        if (state.m_60734_() instanceof TorqueTransportBlock block && block.getKind() != TorqueTransportKind.SHAFT && context.m_43723_() != null && context.m_43723_().m_6144_()) {
            if (!level.f_46443_) {
                BlockState toggled = block.toggleConnection(state, context.m_43719_());
                level.m_7731_(pos, toggled, 3);
                level.m_5594_(null, pos, SoundEvents.f_12312_, SoundSource.BLOCKS, 0.2F, 0.6F + level.f_46441_.m_188501_() * 0.15F);
                if (context.m_43723_() != null) {
                    // One durability point per toggle; when the stack breaks, the break effect is
                    // shown for the hand that used it.
                    stack.m_41622_(1, context.m_43723_(), player -> player.m_21190_(context.m_43724_()));
                }
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }
        // Sneaking on any other block passes without rotating, so the player can sneak-place or
        // sneak-use normally.
        if (context.m_43723_() != null && context.m_43723_().m_6144_()) {
            return InteractionResult.PASS;
        }
        // The work-mode sound plays on every server-side hit, even when no builder takes the work.
        if (HammerModeData.isWorkMode(stack)) {
            if (!level.f_46443_) {
                level.m_5594_(null, pos, SoundEvents.f_12311_, SoundSource.BLOCKS, 0.2F, 0.6F + level.f_46441_.m_188501_() * 0.15F);
                if (context.m_43723_() != null) {
                    // Durability, the hand swing and the progress message apply only when the
                    // block entity is a builder and addPlayerWork accepts the work; otherwise the
                    // player just gets the pending notice.
                    if (level.m_7702_(pos) instanceof SurvivalStructureBuilderBlockEntity builder && builder.addPlayerWork()) {
                        stack.m_41622_(1, context.m_43723_(), player -> player.m_21190_(context.m_43724_()));
                        context.m_43723_().m_21011_(context.m_43724_(), true);
                        context.m_43723_().m_5661_(builder.progressMessage(), true);
                    } else {
                        context.m_43723_().m_5661_(Component.m_237115_("tooltip.ancientwarfare.hammer.work_mode_pending"), true);
                    }
                }
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }
        // After rotating, non-shaft torque blocks recompute their connections, so a turned block
        // links to its new neighbours.
        BlockState rotated = rotateState(state);
        if (state.m_60734_() instanceof TorqueTransportBlock block && block.getKind() != TorqueTransportKind.SHAFT) {
            rotated = block.updateConnections(level, pos, rotated);
        }
        // Reference equality works because the state property setters return the same instance
        // when nothing changes; an unrotatable block then gets only its own sound, with no
        // durability cost.
        if (rotated == state) {
            playBlockFeedback(level, pos, state);
            return InteractionResult.m_19078_(level.f_46443_);
        }
        if (!level.f_46443_) {
            // Flag 3 both updates neighbours and sends the change to clients.
            level.m_7731_(pos, rotated, 3);
            level.m_5594_(null, pos, SoundEvents.f_12312_, SoundSource.BLOCKS, 0.2F, 0.6F + level.f_46441_.m_188501_() * 0.15F);
            if (context.m_43723_() != null) {
                stack.m_41622_(1, context.m_43723_(), player -> player.m_21190_(context.m_43724_()));
            }
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /**
     * Plays the block's own hit sound at half volume and 0.8 pitch as a "nothing happened" cue.
     */
    private void playBlockFeedback(Level world, BlockPos pos, BlockState state) {
        if (!world.f_46443_) {
            SoundType sound = state.m_60827_();
            world.m_5594_(null, pos, sound.m_56777_(), SoundSource.BLOCKS, sound.m_56773_() * 0.5F, sound.m_56774_() * 0.8F);
        }
    }

    /**
     * Tries the rules in order and applies only the first that fits: torque facing, horizontal
     * facing, full facing, any other direction property, and finally the block's own clockwise
     * rotation.
     */
    private BlockState rotateState(BlockState state) {
        if (state.m_60734_() instanceof TorqueTransportBlock && state.m_61138_(TorqueTransportBlock.FACING)) {
            return state.m_61124_(TorqueTransportBlock.FACING, rotateTorqueTransportDirection(state.m_61143_(TorqueTransportBlock.FACING)));
        }
        if (state.m_61138_(HorizontalDirectionalBlock.f_54117_)) {
            Direction facing = state.m_61143_(HorizontalDirectionalBlock.f_54117_);
            return state.m_61124_(HorizontalDirectionalBlock.f_54117_, facing.m_122427_());
        }
        if (state.m_61138_(BlockStateProperties.f_61372_)) {
            Direction facing = state.m_61143_(BlockStateProperties.f_61372_);
            return state.m_61124_(BlockStateProperties.f_61372_, rotateDirection(facing));
        }
        // Only the first direction property found is turned; any others on the state are left as
        // they are.
        for (Property<?> property : state.m_61147_()) {
            if (property instanceof DirectionProperty directionProperty && state.m_61138_(directionProperty)) {
                Direction facing = state.m_61143_(directionProperty);
                return state.m_61124_(directionProperty, rotateDirection(facing));
            }
        }
        return state.m_60717_(Rotation.CLOCKWISE_90);
    }

    /**
     * Horizontal facings turn clockwise, as in NORTH to EAST, while UP and DOWN stay put, so a
     * vertical facing leaves the state unchanged.
     */
    private Direction rotateDirection(Direction direction) {
        return direction.m_122434_().m_122479_() ? direction.m_122427_() : direction;
    }

    /**
     * Cycles through all six directions so a torque block can reach vertical facings: NORTH, EAST,
     * SOUTH, WEST, UP, DOWN, then back to NORTH after six clicks.
     */
    private Direction rotateTorqueTransportDirection(Direction direction) {
        return switch (direction) {
            case NORTH -> Direction.EAST;
            case EAST -> Direction.SOUTH;
            case SOUTH -> Direction.WEST;
            case WEST -> Direction.UP;
            case UP -> Direction.DOWN;
            case DOWN -> Direction.NORTH;
        };
    }

    /**
     * Each hit on an entity costs one durability point.
     */
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        stack.m_41622_(1, attacker, entity -> entity.m_21166_(EquipmentSlot.MAINHAND));
        return true;
    }

    /**
     * Mining costs two points, but blocks with zero destroy time cost nothing.
     */
    public boolean m_6813_(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity entity) {
        if (!level.f_46443_ && state.m_60800_(level, pos) != 0.0F) {
            stack.m_41622_(2, entity, living -> living.m_21166_(EquipmentSlot.MAINHAND));
        }
        return true;
    }

    public boolean m_8120_(ItemStack stack) {
        return true;
    }

    /**
     * A hint about how to toggle, followed by the stack's current mode.
     */
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.ancientwarfare.hammer.toggle_mode"));
        tooltip.add(Component.m_237115_(HammerModeData.isWorkMode(stack) ? "tooltip.ancientwarfare.hammer.work_mode" : "tooltip.ancientwarfare.hammer.rotate_mode"));
    }
}
