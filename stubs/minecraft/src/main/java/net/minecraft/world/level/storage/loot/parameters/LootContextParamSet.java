// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level.storage.loot.parameters;

// The stand-in does not check which parameters a set requires.
public class LootContextParamSet {
  private final String name;

  public LootContextParamSet(String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return name;
  }
}
