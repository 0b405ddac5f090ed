// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.item;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
  /** Asked once a block is placed; one answering false undoes the placement. */
  public static final List<Predicate<BlockPlaceContext>> placeHooks = new CopyOnWriteArrayList<>();
  private final Block block;

  public BlockItem(Block block, Item.Properties properties) {
    super(properties);
    this.block = block;
    f_41373_.put(block, this);
  }

  public Block m_40614_() {
    return block;
  }

  @Override
  public InteractionResult m_6225_(UseOnContext context) {
    return m_40576_(new BlockPlaceContext(context));
  }

  public InteractionResult m_40576_(BlockPlaceContext context) {
    if (!context.m_7059_()) return InteractionResult.FAIL;
    BlockState state = block.m_5573_(context);
    Level level = context.m_43725_();
    BlockPos pos = context.m_8083_();
    BlockState old = level.m_8055_(pos);
    // Minecraft also refuses a state that would collide with entities and plays a place sound and
    // a game event, and this stub does neither.
    if (state == null || !level.m_7731_(pos, state, 11)) return InteractionResult.FAIL;
    ItemStack stack = context.m_43722_();
    Player player = context.m_43723_();
    m_7274_(pos, level, player, stack, state);
    block.m_6402_(level, pos, state, player, stack);
    for (Predicate<BlockPlaceContext> hook : placeHooks) {
      if (!hook.test(context)) {
        level.m_7731_(pos, old, 11);
        return InteractionResult.FAIL;
      }
    }
    if (player == null || !player.m_150110_().f_35937_) stack.m_41774_(1);
    return InteractionResult.m_19078_(level.f_46443_);
  }

  // Loads the stack's BlockEntityTag into the placed block entity.
  protected boolean m_7274_(BlockPos pos, Level level, @Nullable Player player, ItemStack stack, BlockState state) {
    CompoundTag tag = stack.m_41783_();
    BlockEntity blockEntity = level.m_7702_(pos);
    // Minecraft merges the tag into the entity's saved data and skips operator-only block entities
    // for non-operators.
    if (tag == null || !tag.m_128441_("BlockEntityTag") || blockEntity == null) return false;
    blockEntity.m_142466_(tag.m_128469_("BlockEntityTag"));
    blockEntity.m_6596_();
    return true;
  }

  @Override
  public String m_5524_() {
    return block.m_7705_();
  }
}
