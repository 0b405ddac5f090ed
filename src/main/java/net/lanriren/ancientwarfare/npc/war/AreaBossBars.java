package net.lanriren.ancientwarfare.npc.war;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.BossInfo;
import net.minecraft.world.BossInfoServer;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

/** Boss bars shown to the players inside a certain area.
 *
 *  Every update carries the current viewers along: players that left the area are
 *  removed from the bar, players inside are added.
 */
public class AreaBossBars {

  private AreaBossBars() {
  }

  /**
   * Keys are shared across all worlds, so each bar also remembers the world it was made for.
   */
  private static final Map<String, AreaBar> bars = new HashMap<>();

  /** Shows or updates a bar to all players inside an area - a bar without players inside
   *  is removed.
   *
   * @param world     dimension the area lies in
   * @param key       caller-assigned unique id
   * @param area      area the viewers have to be in
   * @param name      bar text
   * @param color     bar color
   * @param overlay   division style of the bar
   * @param percent   fill share, clamped to 0 to 1
   */
  public static void show(WorldServer world, String key, AxisAlignedBB area, ITextComponent name,
                          BossInfo.Color color, BossInfo.Overlay overlay, float percent) {
    List<EntityPlayerMP> players = getPlayersIn(world, area);
    if (players.isEmpty()) {
      hide(key);
      return;
    }
    AreaBar areaBar = bars.get(key);
    // A bar recorded for another world, or for a world that has been collected, is replaced by a
    // fresh bar under the same key.
    if (areaBar == null || areaBar.world.get() != world) {
      if (areaBar != null) {
        hide(key);
      }
      areaBar = new AreaBar(world, new BossInfoServer(name, color, overlay));
      bars.put(key, areaBar);
    }
    BossInfoServer bar = areaBar.bar;
    bar.func_186739_a(name);
    bar.func_186745_a(color);
    bar.func_186746_a(overlay);
    // The fill is clamped to 0 to 1, so 1.4 shows as full and -0.2 as empty.
    bar.func_186735_a(Math.max(0f, Math.min(1f, percent)));
    // A copy of the viewers is iterated because removing a player changes the bar's own set.
    for (EntityPlayerMP player : new ArrayList<>(bar.func_186757_c())) {
      if (!players.contains(player)) {
        bar.func_186761_b(player);
      }
    }
    players.forEach(bar::func_186760_a);
  }

  /** Removes a bar from all of its viewers. */
  public static void hide(String key) {
    AreaBar areaBar = bars.remove(key);
    if (areaBar != null) {
      for (EntityPlayerMP player : new ArrayList<>(areaBar.bar.func_186757_c())) {
        areaBar.bar.func_186761_b(player);
      }
    }
  }

  /** Keeps only the given bars of a prefix in this world - every other one of that
   *  prefix in this world is removed. Bars whose world is gone, or was replaced by another
   *  one of the same dimension, are dropped as well. */
  public static void retainOnly(WorldServer world, String prefix, Set<String> keys) {
    Iterator<Map.Entry<String, AreaBar>> it = bars.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry<String, AreaBar> entry = it.next();
      World barWorld = entry.getValue().world.get();
      // A collected world leaves a dead entry. An entry whose world differs from this one but has
      // the same dimension belongs to a replaced world. Both are dropped here.
      if (barWorld == null || (barWorld != world && barWorld.field_73011_w.getDimension() == world.field_73011_w.getDimension())) {
        for (EntityPlayerMP player : new ArrayList<>(entry.getValue().bar.func_186757_c())) {
          entry.getValue().bar.func_186761_b(player);
        }
        it.remove();
      } else if (barWorld == world && entry.getKey().startsWith(prefix) && !keys.contains(entry.getKey())) {
        for (EntityPlayerMP player : new ArrayList<>(entry.getValue().bar.func_186757_c())) {
          entry.getValue().bar.func_186761_b(player);
        }
        it.remove();
      }
    }
  }

  private static List<EntityPlayerMP> getPlayersIn(WorldServer world, AxisAlignedBB area) {
    List<EntityPlayerMP> players = new ArrayList<>();
    for (EntityPlayer player : world.field_73010_i) {
      // Only living server players whose position lies inside the area count as viewers.
      if (player instanceof EntityPlayerMP && player.func_70089_S() && area.func_72318_a(player.func_174791_d())) {
        players.add((EntityPlayerMP) player);
      }
    }
    return players;
  }

  private static class AreaBar {
    /**
     * The reference is weak so that the static map does not keep an unloaded world alive.
     */
    private final WeakReference<World> world;
    private final BossInfoServer bar;

    private AreaBar(World world, BossInfoServer bar) {
      this.world = new WeakReference<>(world);
      this.bar = bar;
    }
  }

}
