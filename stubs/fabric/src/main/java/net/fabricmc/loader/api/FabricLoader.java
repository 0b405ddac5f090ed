// Stand-in for Fabric Loader / Fabric API: only the parts that this mod calls.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

public final class FabricLoader {
  private static final FabricLoader INSTANCE = new FabricLoader();
  private static final Set<String> ALWAYS = Set.of("minecraft", "java", "fabricloader", "fabric-api", "ancientwarfare");
  // A mod with a stand-in counts as loaded when that stand-in is on the class path.
  private static final Map<String, String> PROBES = Map.of(
      "geckolib", "software.bernie.geckolib.animatable.GeoEntity",
      "jei", "mezz.jei.api.IModPlugin",
      "irons_spellbooks", "io.redspace.ironsspellbooks.api.spells.AbstractSpell",
      "slashblade", "mods.flammpfeil.slashblade.SlashBlade",
      "curios", "top.theillusivec4.curios.api.SlotContext");

  private FabricLoader() {}

  public static FabricLoader getInstance() { return INSTANCE; }

  public boolean isModLoaded(String id) {
    if (ALWAYS.contains(id)) return true;
    String probe = PROBES.get(id);
    if (probe == null) return false;
    try {
      Class.forName(probe, false, FabricLoader.class.getClassLoader());
      return true;
    } catch (ClassNotFoundException e) {
      return false;
    }
  }

  // The config folder below the working directory, as in a game folder.
  public Path getConfigDir() { return Path.of("config").toAbsolutePath(); }
}
