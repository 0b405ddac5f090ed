// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;

public class WaterAvoidingRandomStrollGoal extends RandomStrollGoal {
  public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier) {
    super(mob, speedModifier);
  }
}
