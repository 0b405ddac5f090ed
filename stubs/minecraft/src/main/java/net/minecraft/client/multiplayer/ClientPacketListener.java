// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

// Knows the players online; packets themselves travel through the loaders' channels.
public class ClientPacketListener {
  private final Map<UUID, PlayerInfo> players = new HashMap<>();

  public PlayerInfo m_104949_(UUID id) { return players.get(id); }

  public void addPlayer(PlayerInfo info) { players.put(info.id(), info); }
}
