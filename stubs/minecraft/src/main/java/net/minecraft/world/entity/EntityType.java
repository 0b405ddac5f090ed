// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.entity;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
  public static final EntityType<AbstractHorse> f_20457_ = vanilla("horse", MobCategory.CREATURE, 1.4F, 1.6F, (t, l) -> new AbstractHorse(t, l) {});
  public static final EntityType<AbstractHorse> f_20466_ = vanilla("llama", MobCategory.CREATURE, 0.9F, 1.87F, (t, l) -> new AbstractHorse(t, l) {});
  public static final EntityType<AbstractHorse> f_20502_ = vanilla("zombie_horse", MobCategory.CREATURE, 1.4F, 1.6F, (t, l) -> new AbstractHorse(t, l) {});
  public static final EntityType<AbstractHorse> f_20525_ = vanilla("skeleton_horse", MobCategory.CREATURE, 1.4F, 1.6F, (t, l) -> new AbstractHorse(t, l) {});
  public static final EntityType<Animal> f_20510_ = vanilla("pig", MobCategory.CREATURE, 0.9F, 0.9F, (t, l) -> new Animal(t, l) {});
  public static final EntityType<Animal> f_20555_ = vanilla("chicken", MobCategory.CREATURE, 0.4F, 0.7F, (t, l) -> new Animal(t, l) {});
  public static final EntityType<Animal> f_20514_ = vanilla("polar_bear", MobCategory.CREATURE, 1.4F, 1.4F, (t, l) -> new Animal(t, l) {});
  public static final EntityType<Cow> COW = vanilla("cow", MobCategory.CREATURE, 0.9F, 1.4F, Cow::new);
  public static final EntityType<Sheep> SHEEP = vanilla("sheep", MobCategory.CREATURE, 0.9F, 1.3F, Sheep::new);
  public static final EntityType<Monster> f_20479_ = vanilla("spider", MobCategory.MONSTER, 1.4F, 0.9F, (t, l) -> new Monster(t, l) {});
  public static final EntityType<Player> f_20532_ = vanilla("player", MobCategory.MISC, 0.6F, 1.8F, null);

  private final EntityFactory<T> factory;
  private final MobCategory category;
  private final EntityDimensions dimensions;
  private final String id;

  public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, String id) {
    this.factory = factory;
    this.category = category;
    this.dimensions = dimensions;
    this.id = id;
  }

  private static <T extends Entity> EntityType<T> vanilla(String name, MobCategory category, float width, float height, EntityFactory<T> factory) {
    EntityType<T> type = new EntityType<>(factory, category, EntityDimensions.m_20395_(width, height), "minecraft:" + name);
    return Registry.m_122965_(BuiltInRegistries.f_256780_, new ResourceLocation(name), type);
  }

  public static ResourceLocation m_20613_(EntityType<?> type) {
    // Built from the id string given at construction, not read from the registry as in Minecraft.
    // A Builder type made with a bare id therefore reads as minecraft:<id>, whatever it is
    // registered under.
    return new ResourceLocation(type.id);
  }

  public T m_20615_(Level level) {
    return factory == null ? null : factory.m_20722_(this, level);
  }

  public boolean m_204039_(TagKey<EntityType<?>> tag) {
    return m_204041_().m_203656_(tag);
  }

  @SuppressWarnings("unchecked")
  public Holder.Reference<EntityType<?>> m_204041_() {
    return (Holder.Reference<EntityType<?>>) BuiltInRegistries.f_256780_.m_263177_(this);
  }

  public boolean m_20584_() {
    return factory != null;
  }

  public MobCategory m_20674_() {
    return category;
  }

  public EntityDimensions m_20680_() {
    return dimensions;
  }

  public Component m_20676_() {
    return Component.m_237115_("entity." + id.replace(':', '.'));
  }

  public String toString() {
    return id;
  }

  // The stack's set-up (entity tag) is applied in m_262455_, so nothing is added here; andThen is
  // generic so that the caller's entity type carries through the chain.
  public static StackConfig m_263562_(ServerLevel level, ItemStack stack, Player player) {
    return new StackConfig();
  }

  public static final class StackConfig {
    public <T extends Entity> Consumer<T> andThen(Consumer<? super T> after) {
      return after::accept;
    }
  }

  public T m_262455_(ServerLevel level, CompoundTag stackTag, Consumer<T> consumer, BlockPos pos, MobSpawnType spawnType, boolean alignToSurface, boolean invertYOffset) {
    T entity = m_20615_(level);
    if (entity == null) return null;
    // Aligned, it rests on the top of the first block with a collision shape from pos down (looking
    // one block further when invertYOffset), as if dropped from just above pos.
    double yOffset = 0.0D;
    for (int d = 0; alignToSurface && d < (invertYOffset ? 2 : 1); d++) {
      yOffset = 1.0D - d;
      if (!level.m_8055_(pos.m_6625_(d)).m_60812_(level, pos.m_6625_(d)).m_83281_()) break;
      yOffset = -d;
    }
    // Minecraft wraps this random yaw to -180..180; here it stays in 0..360.
    entity.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_() + yOffset, pos.m_123343_() + 0.5D, level.f_46441_.m_188501_() * 360.0F, 0.0F);
    // Here the stack's EntityTag is merged before m_6518_ runs and without any operator check.
    // Minecraft applies it through the stack config after that call, and for some types only for
    // operators.
    if (stackTag != null && stackTag.m_128441_("EntityTag")) {
      CompoundTag saved = entity.m_20240_(new CompoundTag());
      java.util.UUID uuid = entity.m_20148_();
      saved.m_128391_(stackTag.m_128469_("EntityTag"));
      entity.m_20258_(saved);
      entity.m_20084_(uuid);
    }
    // Minecraft passes the stack tag as this call's data argument; here it is null.
    if (entity instanceof Mob mob) mob.m_6518_(level, level.m_6436_(pos), spawnType, null, null);
    consumer.accept(entity);
    level.m_7967_(entity);
    return entity;
  }

  @FunctionalInterface
  public interface EntityFactory<T extends Entity> {
    T m_20722_(EntityType<T> type, Level level);
  }

  public static class Builder<T extends Entity> {
    private final EntityFactory<T> factory;
    private final MobCategory category;
    private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6F, 1.8F);

    private Builder(EntityFactory<T> factory, MobCategory category) {
      this.factory = factory;
      this.category = category;
    }

    public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
      return new Builder<>(factory, category);
    }

    public Builder<T> m_20699_(float width, float height) {
      dimensions = EntityDimensions.m_20395_(width, height);
      return this;
    }

    /**
     * The range here, and the interval in m_20717_, are ignored, whereas Minecraft stores both on
     * the type.
     */
    public Builder<T> m_20702_(int range) {
      return this;
    }

    public Builder<T> m_20717_(int interval) {
      return this;
    }

    public EntityType<T> m_20712_(String id) {
      return new EntityType<>(factory, category, dimensions, id.contains(":") ? id : "minecraft:" + id);
    }
  }
}
