// Stand-in for Minecraft Forge 1.20.1: only the parts that this mod calls.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraftforge.fml.config.IConfigSpec;

// The values a mod defines, each at the path of the sections pushed before it, with its comment.
// Until a config file is given (see ModLoadingContext.registerConfig) values hold their defaults;
// then each value reads the file's entry.
public class ForgeConfigSpec implements IConfigSpec<ForgeConfigSpec> {
  private final List<ConfigValue<?>> values;
  private final Map<List<String>, String> sectionComments;
  private CommentedConfig config;

  private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
    this.values = values;
    this.sectionComments = sectionComments;
  }

  /** An entry that is missing or not valid gets its default, every entry its comment; a file that this changed is saved. */
  @Override
  public void acceptConfig(CommentedFileConfig file) {
    boolean changed = false;
    // Only entries that a defined value names are checked, so entries the file has beyond these
    // stay in it, whereas Forge's correction removes them.
    for (ConfigValue<?> value : values) {
      if (!value.valid.test(file.get(value.path))) {
        file.set(value.path, value.defaultValue);
        changed = true;
      }
      if (value.comment != null) changed |= !value.comment.equals(file.setComment(value.path, value.comment));
    }
    for (Map.Entry<List<String>, String> section : sectionComments.entrySet()) {
      changed |= !section.getValue().equals(file.setComment(section.getKey(), section.getValue()));
    }
    if (changed) file.save();
    config = file;
  }

  public static class Builder {
    private final List<String> path = new ArrayList<>();
    private final List<ConfigValue<?>> values = new ArrayList<>();
    private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
    private String comment;

    public Builder comment(String... lines) {
      comment = String.join("\n", lines);
      return this;
    }

    public Builder push(String name) {
      path.add(name);
      if (comment != null) sectionComments.put(List.copyOf(path), comment);
      comment = null;
      return this;
    }

    public Builder pop() { return pop(1); }

    public Builder pop(int count) {
      // Popping more sections than were pushed throws IndexOutOfBoundsException here; Forge throws
      // IllegalArgumentException.
      for (int i = 0; i < count; i++) path.remove(path.size() - 1);
      return this;
    }

    public BooleanValue define(String name, boolean defaultValue) {
      return add(new BooleanValue(this, name, defaultValue));
    }

    public IntValue defineInRange(String name, int defaultValue, int min, int max) {
      return add(new IntValue(this, name, defaultValue, min, max));
    }

    public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
      return add(new DoubleValue(this, name, defaultValue, min, max));
    }

    public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String name, List<? extends T> defaultValue,
        Predicate<Object> validator) {
      return add(new ConfigValue<>(this, name, defaultValue,
          value -> value instanceof List<?> list && list.stream().allMatch(validator)));
    }

    public ForgeConfigSpec build() {
      ForgeConfigSpec spec = new ForgeConfigSpec(values, sectionComments);
      values.forEach(value -> value.spec = spec);
      return spec;
    }

    private <V extends ConfigValue<?>> V add(V value) {
      values.add(value);
      comment = null;
      return value;
    }
  }

  public static class ConfigValue<T> {
    private final List<String> path;
    private final T defaultValue;
    private final String comment;
    private final Predicate<Object> valid;
    private ForgeConfigSpec spec;

    ConfigValue(Builder builder, String name, T defaultValue, Predicate<Object> valid) {
      List<String> path = new ArrayList<>(builder.path);
      path.add(name);
      this.path = List.copyOf(path);
      this.defaultValue = defaultValue;
      this.comment = builder.comment;
      this.valid = valid;
    }

    /**
     * A value read before build() has given it a spec also gives its default; Forge throws for a
     * value read before its spec is built.
     */
    public T get() { return spec == null || spec.config == null ? defaultValue : spec.config.get(path); }
  }

  public static class BooleanValue extends ConfigValue<Boolean> {
    BooleanValue(Builder builder, String name, boolean defaultValue) {
      super(builder, name, defaultValue, value -> value instanceof Boolean);
    }
  }

  public static class IntValue extends ConfigValue<Integer> {
    IntValue(Builder builder, String name, int defaultValue, int min, int max) {
      super(builder, name, defaultValue, value -> value instanceof Integer number && number >= min && number <= max);
    }
  }

  public static class DoubleValue extends ConfigValue<Double> {
    DoubleValue(Builder builder, String name, double defaultValue, double min, double max) {
      super(builder, name, defaultValue, value -> value instanceof Double number && number >= min && number <= max);
    }
  }
}
