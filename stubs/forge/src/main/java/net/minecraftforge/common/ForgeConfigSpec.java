// Stand-in for Minecraft Forge 1.20.1: only the parts that this mod calls.
package net.minecraftforge.common;

public class ForgeConfigSpec {
  public static class BooleanValue {
  }
  public static class Builder {
  }
  public static class ConfigValue<T> {
  }
  public static class DoubleValue {
  }
  public static class IntValue {
  }
}
