// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;

// Sounds are not played; the last ones asked for are kept.
public class SoundManager {
  private final List<SoundInstance> played = new ArrayList<>();

  public void m_120367_(SoundInstance sound) { played.add(sound); }
}
