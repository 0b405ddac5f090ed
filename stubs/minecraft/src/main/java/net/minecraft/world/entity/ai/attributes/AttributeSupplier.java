// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

public class AttributeSupplier {
  private final Map<Attribute, Double> values;

  AttributeSupplier(Map<Attribute, Double> values) {
    this.values = Map.copyOf(values);
  }

  /** The base value this supplier gives an attribute, or the attribute default. */
  double base(Attribute attribute) {
    return values.getOrDefault(attribute, attribute.m_22082_());
  }

  public static class Builder {
    private final Map<Attribute, Double> values = new HashMap<>();

    public Builder m_22268_(Attribute attribute, double value) {
      values.put(attribute, value);
      return this;
    }

    public AttributeSupplier m_22265_() {
      return new AttributeSupplier(values);
    }
  }
}
