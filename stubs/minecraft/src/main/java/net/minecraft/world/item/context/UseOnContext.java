// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.item.context;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class UseOnContext {
  @Nullable
  private final Player player;
  private final InteractionHand hand;
  private final BlockHitResult hitResult;
  private final Level level;
  private final ItemStack itemStack;

  public UseOnContext(Player player, InteractionHand hand, BlockHitResult hitResult) {
    this(player.m_9236_(), player, hand, player.m_21120_(hand), hitResult);
  }

  protected UseOnContext(Level level, @Nullable Player player, InteractionHand hand, ItemStack itemStack, BlockHitResult hitResult) {
    this.player = player;
    this.hand = hand;
    this.hitResult = hitResult;
    this.itemStack = itemStack;
    this.level = level;
  }

  protected final BlockHitResult hitResult() {
    return hitResult;
  }

  public BlockPos m_8083_() {
    return hitResult.m_82425_();
  }

  public Direction m_43719_() {
    return hitResult.m_82434_();
  }

  public Vec3 m_43720_() {
    return hitResult.m_82450_();
  }

  // The stand-in does not track whether the hit was inside the block.
  public boolean m_43721_() {
    // Minecraft's UseOnContext returns the hit result's own inside flag here, but this stub
    // reports every hit as outside the block.
    return false;
  }

  public ItemStack m_43722_() {
    return itemStack;
  }

  @Nullable
  public Player m_43723_() {
    return player;
  }

  public InteractionHand m_43724_() {
    return hand;
  }

  public Level m_43725_() {
    return level;
  }

  public Direction m_8125_() {
    return player == null ? Direction.NORTH : Direction.m_122407_((int) Math.floor(player.m_146908_() / 90.0 + 0.5) & 3);
  }

  public float m_7074_() {
    return player == null ? 0.0F : player.m_146908_();
  }
}
