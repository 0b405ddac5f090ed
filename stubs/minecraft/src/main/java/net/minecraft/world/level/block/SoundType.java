// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;

public class SoundType {
  /**
   * All four have volume and pitch 1 and no place sound, unlike Minecraft's types.
   */
  public static final SoundType f_56736_ = new SoundType(1.0F, 1.0F, null);
  public static final SoundType f_56742_ = new SoundType(1.0F, 1.0F, null);
  public static final SoundType f_56743_ = new SoundType(1.0F, 1.0F, null);
  public static final SoundType f_271215_ = new SoundType(1.0F, 1.0F, null);
  private final float volume;
  private final float pitch;
  private final SoundEvent placeSound;

  public SoundType(float volume, float pitch, SoundEvent placeSound) {
    this.volume = volume;
    this.pitch = pitch;
    this.placeSound = placeSound;
  }

  public float m_56773_() {
    return volume;
  }

  public float m_56774_() {
    return pitch;
  }

  public SoundEvent m_56777_() {
    return placeSound;
  }
}
