// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.ShaderInstance;
import org.joml.Matrix4f;

// Uploads release their batch; drawing does nothing.
public class VertexBuffer implements AutoCloseable {
  public VertexBuffer(Usage usage) {
  }

  public void m_85921_() {
  }

  public static void m_85931_() {
  }

  public void m_231221_(BufferBuilder.RenderedBuffer buffer) {
    buffer.m_231200_();
  }

  public void m_253207_(Matrix4f modelView, Matrix4f projection, ShaderInstance shader) {
  }

  @Override
  public void close() {
  }

  public enum Usage { STATIC, DYNAMIC }
}
