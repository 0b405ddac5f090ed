// Stand-in for Minecraft Forge 1.20.1: only the parts that this mod calls.
package net.minecraftforge.event.entity;

import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraftforge.eventbus.api.Event;

public class EntityAttributeCreationEvent extends Event {
  private final Map<EntityType<? extends LivingEntity>, AttributeSupplier> map;

  // Puts go straight into the given map, which the game reads default attributes from.
  public EntityAttributeCreationEvent(Map<EntityType<? extends LivingEntity>, AttributeSupplier> map) { this.map = map; }

  public void put(EntityType<? extends LivingEntity> entity, AttributeSupplier map) {
    if (this.map.containsKey(entity)) throw new IllegalStateException("Duplicate attribute registration");
    this.map.put(entity, map);
  }
}
