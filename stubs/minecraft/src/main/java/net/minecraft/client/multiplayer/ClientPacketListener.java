// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.world.item.crafting.RecipeManager;

// Knows the players online and the recipes the server sent; packets travel through the loaders' channels.
public class ClientPacketListener {
  private final Map<UUID, PlayerInfo> players = new HashMap<>();
  private final RecipeManager recipes = new RecipeManager();

  public PlayerInfo m_104949_(UUID id) { return players.get(id); }

  public RecipeManager m_105141_() { return recipes; }
}
