// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class AttributeInstance {
  private double baseValue;
  private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
  final Set<UUID> permanent = new java.util.HashSet<>();

  public AttributeInstance(Attribute attribute, double baseValue) {
    this.baseValue = baseValue;
  }

  public double m_22115_() {
    return baseValue;
  }

  public void m_22100_(double value) {
    this.baseValue = value;
  }

  /**
   * The total is not clamped here, while Minecraft limits it to the attribute's range, such as 1
   * to 1024 for max health.
   */
  public double m_22135_() {
    double value = baseValue;
    for (AttributeModifier m : modifiers.values()) {
      if (m.m_22217_() == AttributeModifier.Operation.ADDITION) value += m.m_22218_();
    }
    double result = value;
    for (AttributeModifier m : modifiers.values()) {
      if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_BASE) result += value * m.m_22218_();
    }
    for (AttributeModifier m : modifiers.values()) {
      if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL) result *= 1.0D + m.m_22218_();
    }
    return result;
  }

  public Collection<AttributeModifier> m_22122_() {
    return modifiers.values();
  }

  public void m_22118_(AttributeModifier modifier) {
    if (modifiers.putIfAbsent(modifier.m_22209_(), modifier) != null) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
  }

  public void m_22125_(AttributeModifier modifier) {
    m_22118_(modifier);
    permanent.add(modifier.m_22209_());
  }

  public void m_22120_(UUID id) {
    modifiers.remove(id);
    permanent.remove(id);
  }
}
