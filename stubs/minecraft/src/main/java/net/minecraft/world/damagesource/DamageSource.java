// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class DamageSource {
  private final Holder<DamageType> type;
  private final Entity directEntity;
  private final Entity causingEntity;

  public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) {
    this.type = type;
    this.directEntity = directEntity;
    this.causingEntity = causingEntity;
  }

  public Holder<DamageType> m_269150_() {
    return type;
  }

  public boolean m_276093_(ResourceKey<DamageType> key) {
    return type.m_203565_(key);
  }

  public boolean m_269533_(TagKey<DamageType> tag) {
    return type.m_203656_(tag);
  }

  public String m_19385_() {
    return type.m_203334_().msgId();
  }

  public Entity m_7640_() {
    return directEntity;
  }

  public Entity m_7639_() {
    return causingEntity;
  }

  /**
   * With a causing entity this stub picks the ".player" key. Minecraft uses the plain key plus the
   * attacker's name in that case, and uses ".player" only for kill credit when no entity is
   * involved.
   */
  public Component m_6157_(LivingEntity victim) {
    String key = "death.attack." + m_19385_();
    return causingEntity == null ? Component.m_237110_(key, victim.m_5446_())
        : Component.m_237110_(key + ".player", victim.m_5446_(), causingEntity.m_5446_());
  }
}
