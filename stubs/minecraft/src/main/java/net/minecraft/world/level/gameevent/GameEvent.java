// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level.gameevent;

public class GameEvent {
  public static final GameEvent f_157785_ = new GameEvent();
  public static final GameEvent f_157793_ = new GameEvent();
  public static final GameEvent f_157794_ = new GameEvent();
  public static final GameEvent f_157796_ = new GameEvent();
  public static final GameEvent f_157810_ = new GameEvent();
}
