// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.client.renderer;

public class GameRenderer {
  private static final ShaderInstance POSITION_COLOR = new ShaderInstance();

  public static ShaderInstance m_172649_() { return POSITION_COLOR; }
}
