// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance implements SoundInstance {

  public SimpleSoundInstance(SoundEvent sound, float pitch) {
  }

  public static SimpleSoundInstance m_263171_(Holder<SoundEvent> sound, float pitch) {
    return new SimpleSoundInstance(sound.m_203334_(), pitch);
  }
}
