// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.entity;

public enum MobSpawnType {
  NATURAL, CHUNK_GENERATION, SPAWNER, STRUCTURE, BREEDING, COMMAND, SPAWN_EGG, TRIGGERED
}
