// Stand-in for Minecraft Forge 1.20.1: only the parts that this mod calls.
package net.minecraftforge.common;

import java.util.List;
import java.util.function.Predicate;
import net.minecraftforge.fml.config.IConfigSpec;

// Values hold their defaults until set; no file is read or written.
public class ForgeConfigSpec implements IConfigSpec<ForgeConfigSpec> {
  public static class Builder {
    public Builder comment(String... lines) { return this; }

    public Builder push(String name) { return this; }

    public Builder pop() { return this; }

    public Builder pop(int count) { return this; }

    public BooleanValue define(String name, boolean defaultValue) { return new BooleanValue(defaultValue); }

    public IntValue defineInRange(String name, int defaultValue, int min, int max) { return new IntValue(defaultValue); }

    public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
      return new DoubleValue(defaultValue);
    }

    public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String name, List<? extends T> defaultValue,
        Predicate<Object> validator) {
      return new ConfigValue<>(defaultValue);
    }

    public ForgeConfigSpec build() { return new ForgeConfigSpec(); }
  }

  public static class ConfigValue<T> {
    private T value;

    ConfigValue(T defaultValue) { this.value = defaultValue; }

    public T get() { return value; }
  }

  public static class BooleanValue extends ConfigValue<Boolean> {
    BooleanValue(boolean defaultValue) { super(defaultValue); }
  }

  public static class IntValue extends ConfigValue<Integer> {
    IntValue(int defaultValue) { super(defaultValue); }
  }

  public static class DoubleValue extends ConfigValue<Double> {
    DoubleValue(double defaultValue) { super(defaultValue); }
  }
}
