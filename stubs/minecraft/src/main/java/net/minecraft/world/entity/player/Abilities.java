// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.entity.player;

public class Abilities {
  public boolean f_35937_;
  public boolean f_35938_ = true;
}
