// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.resources.ResourceLocation;

public class LootContextParam<T> {
  private final ResourceLocation name;

  public LootContextParam(ResourceLocation name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return "<parameter " + name + ">";
  }
}
