// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.server.packs.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.server.packs.PackResources;

// The server's data packs: on reload each source offers its packs; "vanilla" (the class path's
// data) and every pack offered are selected, later ones over earlier ones.
public class PackRepository {
  /** Filled by the loaders before the server starts: Forge from AddPackFindersEvent. */
  public static final List<RepositorySource> LOADER_SOURCES = new ArrayList<>();
  private final Set<RepositorySource> f_10497_ = new LinkedHashSet<>(LOADER_SOURCES);
  private final Map<String, Pack> available = new LinkedHashMap<>();
  private final List<String> selected = new ArrayList<>(List.of("vanilla"));

  public void m_10506_() {
    available.clear();
    f_10497_.forEach(source -> source.m_7686_(pack -> available.put(pack.id(), pack)));
    selected.retainAll(List.of("vanilla"));
    selected.addAll(available.keySet());
  }

  public Collection<String> m_10523_() {
    return selected;
  }

  /** The resources of the selected packs that a source offered, in order. */
  public List<PackResources> openSelected() {
    List<PackResources> packs = new ArrayList<>();
    selected.stream().filter(available::containsKey).forEach(id -> packs.add(available.get(id).open()));
    return packs;
  }
}
