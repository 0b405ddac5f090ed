// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.effect;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public class MobEffectInstance {
  private final MobEffect effect;
  private int duration;
  private final int amplifier;
  private final boolean ambient;
  private final boolean visible;

  public MobEffectInstance(MobEffect effect, int duration) {
    this(effect, duration, 0);
  }

  public MobEffectInstance(MobEffect effect, int duration, int amplifier) {
    this(effect, duration, amplifier, false, true);
  }

  public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
    this(effect, duration, amplifier, ambient, visible, visible);
  }

  /**
   * showIcon is dropped here, whereas Minecraft keeps it as its own flag.
   */
  public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
    this.effect = effect;
    this.duration = duration;
    this.amplifier = amplifier;
    this.ambient = ambient;
    this.visible = visible;
  }

  public MobEffect m_19544_() {
    return effect;
  }

  public int m_19557_() {
    return duration;
  }

  public int m_19564_() {
    return amplifier;
  }

  public boolean m_19571_() {
    return ambient;
  }

  public boolean m_19572_() {
    return visible;
  }

  /** Counts the duration down; false once it has run out. */
  public boolean tick() {
    return --duration > 0;
  }

  /**
   * Minecraft saves the effect as a numeric id, the amplifier as a byte and also a ShowIcon flag;
   * this stub writes a string id and an int amplifier.
   */
  public CompoundTag save() {
    CompoundTag tag = new CompoundTag();
    tag.m_128359_("Id", BuiltInRegistries.f_256974_.m_7981_(effect).toString());
    tag.m_128405_("Duration", duration);
    tag.m_128405_("Amplifier", amplifier);
    tag.m_128379_("Ambient", ambient);
    tag.m_128379_("ShowParticles", visible);
    return tag;
  }

  public static MobEffectInstance load(CompoundTag tag) {
    MobEffect effect = BuiltInRegistries.f_256974_.m_7745_(ResourceLocation.m_135820_(tag.m_128461_("Id")));
    return effect == null ? null : new MobEffectInstance(effect, tag.m_128451_("Duration"), tag.m_128451_("Amplifier"),
        tag.m_128471_("Ambient"), tag.m_128471_("ShowParticles"));
  }
}
