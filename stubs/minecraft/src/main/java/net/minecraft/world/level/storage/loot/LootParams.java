// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

public class LootParams {
  private final ServerLevel level;

  // Parameters and luck are not read by the stand-in's loot tables.
  LootParams(ServerLevel level) {
    this.level = level;
  }

  public ServerLevel m_287258_() {
    return level;
  }

  public static class Builder {
    private final ServerLevel level;
    private final Map<LootContextParam<?>, Object> params = new HashMap<>();

    public Builder(ServerLevel level) {
      this.level = level;
    }

    public <T> Builder m_287286_(LootContextParam<T> param, T value) {
      params.put(param, value);
      return this;
    }

    public Builder m_287239_(float luck) {
      return this;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T m_287159_(LootContextParam<T> param) {
      return (T) params.get(param);
    }

    public LootParams m_287235_(LootContextParamSet set) {
      return new LootParams(level);
    }
  }
}
