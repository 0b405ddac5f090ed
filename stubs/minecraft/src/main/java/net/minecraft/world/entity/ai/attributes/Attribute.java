// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
  private static final java.util.Map<String, Attribute> BY_ID = new java.util.HashMap<>();
  private final String descriptionId;
  private final double defaultValue;

  public Attribute(String descriptionId, double defaultValue) {
    this.descriptionId = descriptionId;
    this.defaultValue = defaultValue;
    BY_ID.put(descriptionId, this);
  }

  static Attribute byId(String id) {
    return BY_ID.get(id);
  }

  public double m_22082_() {
    return defaultValue;
  }

  public String m_22087_() {
    return descriptionId;
  }
}
