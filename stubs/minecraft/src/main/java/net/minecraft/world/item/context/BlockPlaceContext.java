// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.item.context;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class BlockPlaceContext extends UseOnContext {
  private final BlockPos relativePos;
  private final boolean replaceClicked;

  public BlockPlaceContext(Level level, @Nullable Player player, InteractionHand hand, ItemStack itemStack, BlockHitResult hitResult) {
    super(level, player, hand, itemStack, hitResult);
    this.relativePos = hitResult.m_82425_().m_121945_(hitResult.m_82434_());
    // Vanilla passes this context to the replace check, letting held items like slabs merge; this
    // stub does not.
    this.replaceClicked = level.m_8055_(hitResult.m_82425_()).m_247087_();
  }

  public BlockPlaceContext(UseOnContext context) {
    this(context.m_43725_(), context.m_43723_(), context.m_43724_(), context.m_43722_(), context.hitResult());
  }

  @Override
  public BlockPos m_8083_() {
    return replaceClicked ? super.m_8083_() : relativePos;
  }

  public boolean m_7059_() {
    return replaceClicked || m_43725_().m_8055_(m_8083_()).m_247087_();
  }
}
