// Stand-in for Minecraft Forge 1.20.1: only the parts that this mod calls.
package net.minecraftforge.event.entity.player;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingEvent;

public class PlayerEvent extends LivingEvent {
  public PlayerEvent(Player player) { super(player); }

  @Override
  public Player getEntity() { return (Player) super.getEntity(); }

  public static class BreakSpeed extends PlayerEvent {
    private final Optional<BlockPos> position;
    private float newSpeed;

    public BreakSpeed(Player player, float speed, BlockPos pos) {
      super(player);
      this.newSpeed = speed;
      this.position = Optional.ofNullable(pos);
    }

    public Optional<BlockPos> getPosition() { return position; }

    public float getNewSpeed() { return newSpeed; }

    public void setNewSpeed(float newSpeed) { this.newSpeed = newSpeed; }
  }

  public static class PlayerLoggedOutEvent extends PlayerEvent {
    public PlayerLoggedOutEvent(Player player) { super(player); }
  }
}
