/*
 * NPC updates keyed by entity id; the default ignores each one.
 */
package net.lanriren.ancientwarfare.core.common.platform;

import java.util.List;

import net.lanriren.ancientwarfare.core.common.npc.BardTrack;

public interface PlatformNpcNetwork {
  void setSkin(int entityId, String skin, boolean slim);
  void setBardTracks(int entityId, List<BardTrack> tracks);
}
