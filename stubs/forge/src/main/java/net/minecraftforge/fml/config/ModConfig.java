// Stand-in for Minecraft Forge 1.20.1: only the parts that this mod calls.
package net.minecraftforge.fml.config;

public class ModConfig {
  public enum Type { COMMON, CLIENT, SERVER }

  private final IConfigSpec<?> spec;
  private final String fileName;

  public ModConfig(Type type, IConfigSpec<?> spec, String fileName) {
    this.spec = spec;
    this.fileName = fileName;
  }

  public IConfigSpec<?> getSpec() { return spec; }

  public String getFileName() { return fileName; }
}
