// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

public class GameRules {
  public static final Key<BooleanValue> f_46132_ = new Key<>("mobGriefing");
  public static final Key<BooleanValue> f_46135_ = new Key<>("doMobLoot");
  /** Rule values by key; every rule the stand-in knows starts true. */
  private final Map<Key<?>, Boolean> values = new HashMap<>();

  public boolean m_46207_(Key<BooleanValue> key) {
    return values.getOrDefault(key, true);
  }

  public static final class Key<T> {
    private final String id;

    public Key(String id) {
      this.id = id;
    }

    @Override
    public String toString() {
      return id;
    }
  }

  public static class BooleanValue {
  }
}
