// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvent {

  private SoundEvent(ResourceLocation location) {
  }

  public static SoundEvent m_262824_(ResourceLocation location) {
    return new SoundEvent(location);
  }
}
