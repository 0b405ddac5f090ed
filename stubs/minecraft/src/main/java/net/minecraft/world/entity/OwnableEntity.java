// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;

public interface OwnableEntity {
  UUID m_21805_();

  Level m_9236_();

  default Entity m_269323_() {
    UUID owner = m_21805_();
    return owner == null ? null : m_9236_().m_46003_(owner);
  }
}
