// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

// Attribute suppliers by entity type; a loader start fills suppliers() (e.g. through its attribute event).
public class DefaultAttributes {
  private static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> SUPPLIERS = new HashMap<>();

  public static AttributeSupplier m_22297_(EntityType<? extends LivingEntity> type) {
    return SUPPLIERS.get(type);
  }

  /** The live map that LivingEntity reads its base values from. */
  public static Map<EntityType<? extends LivingEntity>, AttributeSupplier> suppliers() {
    return SUPPLIERS;
  }
}
