// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level.entity;

public interface EntityTypeTest<B, T extends B> {
  static <B, T extends B> EntityTypeTest<B, T> m_156916_(Class<T> type) {
    return entity -> type.isInstance(entity) ? type.cast(entity) : null;
  }

  T m_141992_(B entity);
}
