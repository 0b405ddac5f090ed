// Stand-in for SlashBlade: only the parts that this mod calls.
package mods.flammpfeil.slashblade;

public class SlashBlade {
  public static class RegistryEvents {
    public static class BlisteringSwords {
    }
    public static class Drive {
    }
    public static class HeavyRainSwords {
    }
    public static class SpiralSwords {
    }
    public static class StormSwords {
    }
    public static class SummonedSword {
    }
  }
}
