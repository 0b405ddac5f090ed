// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.item;

import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class SpawnEggItem extends Item {
  private final int backgroundColor;
  private final int highlightColor;
  @Nullable
  private final EntityType<?> defaultType;

  public SpawnEggItem(@Nullable EntityType<? extends Mob> defaultType, int backgroundColor, int highlightColor, Item.Properties properties) {
    super(properties);
    this.defaultType = defaultType;
    this.backgroundColor = backgroundColor;
    this.highlightColor = highlightColor;
  }

  public int m_43211_(int layer) {
    return layer == 0 ? backgroundColor : highlightColor;
  }

  // The type named by the stack's EntityTag id, else this egg's own type.
  public EntityType<?> m_43228_(@Nullable CompoundTag tag) {
    if (tag != null && tag.m_128441_("EntityTag")) {
      ResourceLocation id = ResourceLocation.m_135820_(tag.m_128469_("EntityTag").m_128461_("id"));
      if (id != null && BuiltInRegistries.f_256780_.m_7804_(id)) return BuiltInRegistries.f_256780_.m_7745_(id);
    }
    return defaultType;
  }

  // Spawns a new mob of the type at the position (the stand-in makes no baby).
  public Optional<Mob> m_43215_(Player player, Mob parent, EntityType<? extends Mob> type, ServerLevel level, Vec3 position, ItemStack stack) {
    if (parent.m_6095_() != type) return Optional.empty();
    Mob child = type.m_20615_(level);
    if (child == null) return Optional.empty();
    child.m_7678_(position.f_82479_, position.f_82480_, position.f_82481_, 0.0F, 0.0F);
    level.m_7967_(child);
    if (!player.m_150110_().f_35937_) stack.m_41774_(1);
    return Optional.of(child);
  }
}
