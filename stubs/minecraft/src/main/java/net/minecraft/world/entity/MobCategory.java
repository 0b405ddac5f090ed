// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.entity;

public enum MobCategory {
  MONSTER, CREATURE, AMBIENT, WATER_CREATURE, MISC
}
