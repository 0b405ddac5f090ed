// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.server.packs;

public enum PackType {
  CLIENT_RESOURCES("assets"), SERVER_DATA("data");

  private final String directory;

  PackType(String directory) {
    this.directory = directory;
  }

  public String m_10305_() {
    return directory;
  }
}
