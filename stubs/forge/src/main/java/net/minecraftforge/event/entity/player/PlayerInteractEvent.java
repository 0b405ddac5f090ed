// Stand-in for Minecraft Forge 1.20.1: only the parts that this mod calls.
package net.minecraftforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class PlayerInteractEvent extends PlayerEvent {
  private final InteractionHand hand;
  private final BlockPos pos;

  public PlayerInteractEvent(Player player, InteractionHand hand, BlockPos pos) {
    super(player);
    this.hand = hand;
    this.pos = pos;
  }

  public InteractionHand getHand() { return hand; }

  public BlockPos getPos() { return pos; }

  public Level getLevel() { return getEntity().m_9236_(); }

  public ItemStack getItemStack() { return hand == null ? ItemStack.f_41583_ : getEntity().m_21120_(hand); }

  /**
   * The result is dropped in this stub, whereas Forge keeps it and hands it back as the
   * interaction's result when the event is canceled.
   */
  public void setCancellationResult(InteractionResult result) {}

  public static class EntityInteract extends PlayerInteractEvent {
    private final Entity target;

    public EntityInteract(Player player, InteractionHand hand, Entity target) {
      super(player, hand, target.m_20183_());
      this.target = target;
    }

    public Entity getTarget() { return target; }
  }

  public static class RightClickBlock extends PlayerInteractEvent {
    private final BlockHitResult hitVec;

    public RightClickBlock(Player player, InteractionHand hand, BlockPos pos, BlockHitResult hitVec) {
      super(player, hand, pos);
      this.hitVec = hitVec;
    }

    public BlockHitResult getHitVec() { return hitVec; }
  }

  public static class LeftClickBlock extends PlayerInteractEvent {
    public enum Action { START, STOP, ABORT, CLIENT_HOLD }

    private final Action action;

    public LeftClickBlock(Player player, BlockPos pos, Action action) {
      super(player, InteractionHand.MAIN_HAND, pos);
      this.action = action;
    }

    public Action getAction() { return action; }
  }
}
