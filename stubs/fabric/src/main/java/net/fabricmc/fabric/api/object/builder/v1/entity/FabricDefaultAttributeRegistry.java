// Stand-in for Fabric Loader / Fabric API: only the parts that this mod calls.
package net.fabricmc.fabric.api.object.builder.v1.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;

public final class FabricDefaultAttributeRegistry {

  // Goes into the map that living entities read their base values from.
  public static void register(EntityType<? extends LivingEntity> type, AttributeSupplier.Builder builder) {
    DefaultAttributes.suppliers().put(type, builder.m_22265_());
  }
}
