// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

// Attribute suppliers by entity type; the loaders register theirs through put.
public class DefaultAttributes {
  private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

  public static AttributeSupplier m_22297_(EntityType<? extends LivingEntity> type) {
    return SUPPLIERS.get(type);
  }

  public static void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
    SUPPLIERS.put(type, supplier);
  }
}
