// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;

// Every attribute asked for gets an instance, with the base value from the supplier or its default.
public class AttributeMap {
  private final AttributeSupplier supplier;
  private final Map<Attribute, AttributeInstance> instances = new HashMap<>();

  public AttributeMap(AttributeSupplier supplier) {
    this.supplier = supplier;
  }

  /**
   * Minecraft returns null for an attribute its supplier lacks, instead of making an instance.
   */
  public AttributeInstance m_22146_(Attribute attribute) {
    return instances.computeIfAbsent(attribute, a -> new AttributeInstance(a, supplier == null ? a.m_22082_() : supplier.base(a)));
  }

  public CompoundTag save() {
    CompoundTag tag = new CompoundTag();
    instances.forEach((attribute, instance) -> {
      CompoundTag entry = new CompoundTag();
      entry.m_128347_("Base", instance.m_22115_());
      for (AttributeModifier m : instance.m_22122_()) {
        if (!instance.permanent.contains(m.m_22209_())) continue;
        CompoundTag mod = new CompoundTag();
        mod.m_128359_("Name", m.m_22214_());
        mod.m_128347_("Amount", m.m_22218_());
        mod.m_128405_("Operation", m.m_22217_().ordinal());
        entry.m_128365_(m.m_22209_().toString(), mod);
      }
      tag.m_128365_(attribute.m_22087_(), entry);
    });
    return tag;
  }

  public void load(CompoundTag tag) {
    for (String name : tag.m_128431_()) {
      Attribute attribute = Attribute.byId(name);
      if (attribute == null) continue;
      CompoundTag entry = tag.m_128469_(name);
      AttributeInstance instance = m_22146_(attribute);
      instance.m_22100_(entry.m_128459_("Base"));
      for (String key : entry.m_128431_()) {
        if (key.equals("Base")) continue;
        CompoundTag mod = entry.m_128469_(key);
        java.util.UUID id = java.util.UUID.fromString(key);
        instance.m_22120_(id);
        instance.m_22125_(new AttributeModifier(id, mod.m_128461_("Name"), mod.m_128459_("Amount"),
            AttributeModifier.Operation.values()[mod.m_128451_("Operation")]));
      }
    }
  }
}
