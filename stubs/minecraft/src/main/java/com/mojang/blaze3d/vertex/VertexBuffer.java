// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.ShaderInstance;
import org.joml.Matrix4f;

// Keeps the uploaded batch; drawing does nothing.
public class VertexBuffer implements AutoCloseable {
  private BufferBuilder.RenderedBuffer uploaded;

  public VertexBuffer(Usage usage) {
  }

  public void m_85921_() {
  }

  public static void m_85931_() {
  }

  public void m_231221_(BufferBuilder.RenderedBuffer buffer) {
    uploaded = buffer;
    buffer.m_231200_();
  }

  public void m_253207_(Matrix4f modelView, Matrix4f projection, ShaderInstance shader) {
  }

  @Override
  public void close() { uploaded = null; }

  public enum Usage { STATIC, DYNAMIC }
}
