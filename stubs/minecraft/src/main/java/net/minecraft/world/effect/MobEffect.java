// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.effect;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;

public class MobEffect {
  private final boolean beneficial;

  public MobEffect(boolean beneficial) {
    this.beneficial = beneficial;
  }

  public boolean m_19486_() {
    return beneficial;
  }

  public Component m_19482_() {
    return Component.m_237115_("effect.minecraft." + BuiltInRegistries.f_256974_.m_7981_(this).m_135815_());
  }
}
