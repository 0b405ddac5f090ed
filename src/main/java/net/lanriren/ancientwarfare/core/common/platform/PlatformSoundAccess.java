/*
 * Looks up an NPC voice by name; the default returns null.
 */
package net.lanriren.ancientwarfare.core.common.platform;

import net.minecraft.sounds.SoundEvent;

public interface PlatformSoundAccess {
  SoundEvent npcVoice(String name);
}
