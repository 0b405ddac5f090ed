// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level.biome;

public class Biome {
  private final float temperature;

  public Biome(float temperature) {
    this.temperature = temperature;
  }

  public float m_47554_() {
    return temperature;
  }
}
