// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.server.packs.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PackRepository {
  private final List<String> selected = new ArrayList<>(List.of("vanilla"));

  public Collection<String> m_10523_() {
    return selected;
  }
}
