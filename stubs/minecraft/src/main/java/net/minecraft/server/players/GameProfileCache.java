// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public class GameProfileCache {
  private final Map<UUID, GameProfile> profiles = new HashMap<>();

  public Optional<GameProfile> m_11002_(UUID id) {
    return Optional.ofNullable(profiles.get(id));
  }
}
