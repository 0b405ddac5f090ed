// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.entity;

public enum MoverType {
  SELF, PLAYER, PISTON, SHULKER_BOX, SHULKER
}
