// Stand-in for Minecraft Forge 1.20.1: only the parts that this mod calls.
package net.minecraftforge.fml;

import java.util.Map;

public class ModList {
  private static final ModList INSTANCE = new ModList();
  // A mod with a stand-in counts as loaded when that stand-in is on the class path.
  private static final Map<String, String> PROBES = Map.of(
      "geckolib", "software.bernie.geckolib.animatable.GeoEntity",
      "jei", "mezz.jei.api.IModPlugin",
      "irons_spellbooks", "io.redspace.ironsspellbooks.api.spells.AbstractSpell",
      "slashblade", "mods.flammpfeil.slashblade.SlashBlade",
      "curios", "top.theillusivec4.curios.api.SlotContext");

  public static ModList get() { return INSTANCE; }

  public boolean isLoaded(String modId) {
    if (modId.equals("minecraft") || modId.equals("forge") || modId.equals("ancientwarfare")) return true;
    String probe = PROBES.get(modId);
    if (probe == null) return false;
    try {
      Class.forName(probe, false, ModList.class.getClassLoader());
      return true;
    } catch (ClassNotFoundException e) {
      return false;
    }
  }
}
