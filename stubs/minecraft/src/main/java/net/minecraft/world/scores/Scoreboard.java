// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;

// Teams by member name; nothing in the game stand-in fills them yet.
public class Scoreboard {
  private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

  public PlayerTeam m_83500_(String member) {
    return teamsByPlayer.get(member);
  }
}
