// Stand-in for Minecraft Forge 1.20.1: only the parts that this mod calls.
package net.minecraftforge.common;

import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;

// The entity type comes from a supplier, asked each time, so it may be registered later.
public class ForgeSpawnEggItem extends SpawnEggItem {
  private final Supplier<? extends EntityType<? extends Mob>> typeSupplier;

  public ForgeSpawnEggItem(Supplier<? extends EntityType<? extends Mob>> type, int backgroundColor, int highlightColor,
      Item.Properties props) {
    super(null, backgroundColor, highlightColor, props);
    this.typeSupplier = type;
  }

  // A stack's EntityTag still names its own type, as for a vanilla egg.
  @Override
  public EntityType<?> m_43228_(CompoundTag tag) {
    EntityType<?> tagged = super.m_43228_(tag);
    return tagged != null ? tagged : typeSupplier.get();
  }
}
