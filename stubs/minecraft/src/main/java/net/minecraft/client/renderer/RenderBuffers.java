// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.client.renderer;

public class RenderBuffers {
  private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

  public MultiBufferSource.BufferSource m_110104_() { return bufferSource; }
}
