// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

/** Sounds named by their field only; playing them does nothing here. */
public class SoundEvents {
  public static final SoundEvent f_11705_ = of("f_11705_");
  public static final SoundEvent f_11745_ = of("f_11745_");
  public static final SoundEvent f_11757_ = of("f_11757_");
  public static final SoundEvent f_11847_ = of("f_11847_");
  public static final SoundEvent f_11887_ = of("f_11887_");
  public static final SoundEvent f_11894_ = of("f_11894_");
  public static final SoundEvent f_12055_ = of("f_12055_");
  public static final SoundEvent f_12056_ = of("f_12056_");
  public static final SoundEvent f_12311_ = of("f_12311_");
  public static final SoundEvent f_12312_ = of("f_12312_");
  public static final SoundEvent f_12346_ = of("f_12346_");
  public static final SoundEvent f_12382_ = of("f_12382_");
  public static final SoundEvent f_12457_ = of("f_12457_");
  public static final SoundEvent f_12520_ = of("f_12520_");
  public static final SoundEvent f_12626_ = of("f_12626_");
  public static final SoundEvent f_12627_ = of("f_12627_");
  public static final SoundEvent f_144088_ = of("f_144088_");
  /**
   * These holders wrap a direct, unregistered event, whereas Minecraft's holder fields are
   * references into the sound event registry.
   */
  public static final Holder<SoundEvent> f_12208_ = Holder.m_205709_(of("f_12208_"));
  public static final Holder<SoundEvent> f_12209_ = Holder.m_205709_(of("f_12209_"));
  public static final Holder<SoundEvent> f_12212_ = Holder.m_205709_(of("f_12212_"));
  public static final Holder<SoundEvent> f_12214_ = Holder.m_205709_(of("f_12214_"));
  public static final Holder<SoundEvent> f_12490_ = Holder.m_205709_(of("f_12490_"));

  /**
   * Each event's location here is minecraft: plus the field's own name, not the sound id that
   * Minecraft gives it, and it is never put in a registry.
   */
  private static SoundEvent of(String name) {
    return SoundEvent.m_262824_(new ResourceLocation("minecraft", name));
  }
}
