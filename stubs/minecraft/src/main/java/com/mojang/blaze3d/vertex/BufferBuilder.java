// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package com.mojang.blaze3d.vertex;

// Counts vertices of the current batch; nothing is drawn.
public class BufferBuilder implements VertexConsumer {
  private boolean building;
  private int vertices;
  private VertexFormat.Mode mode;
  private VertexSorting sorting;

  /**
   * The capacity is ignored here, while Minecraft allocates a native byte buffer of about this
   * size.
   */
  public BufferBuilder(int capacity) {
  }

  public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
    if (building) throw new IllegalStateException("Already building!");
    building = true;
    this.mode = mode;
    vertices = 0;
  }

  public boolean m_231164_() { return vertices == 0; }

  public RenderedBuffer m_231168_() {
    RenderedBuffer rendered = m_231175_();
    return rendered.vertexCount == 0 ? null : rendered;
  }

  public RenderedBuffer m_231175_() {
    if (!building) throw new IllegalStateException("Not building!");
    building = false;
    return new RenderedBuffer(mode, vertices);
  }

  public void m_277127_(VertexSorting sorting) { this.sorting = sorting; }

  public SortState m_166770_() { return new SortState(mode, vertices, sorting); }

  public void m_166775_(SortState state) {
    mode = state.mode;
    vertices = state.vertexCount;
    sorting = state.sorting;
  }

  public void m_85730_() {
    building = false;
    vertices = 0;
  }

  /**
   * Position, colour, UV, overlay, light and normal values are dropped, and ending a vertex only
   * raises the count, while Minecraft writes them into its buffer.
   */
  @Override public VertexConsumer m_5483_(double x, double y, double z) { return this; }
  @Override public VertexConsumer m_6122_(int red, int green, int blue, int alpha) { return this; }
  @Override public VertexConsumer m_7421_(float u, float v) { return this; }
  @Override public VertexConsumer m_7122_(int u, int v) { return this; }
  @Override public VertexConsumer m_7120_(int u, int v) { return this; }
  @Override public VertexConsumer m_5601_(float x, float y, float z) { return this; }
  @Override public void m_5752_() { vertices++; }
  @Override public void m_7404_(int red, int green, int blue, int alpha) { }
  @Override public void m_141991_() { }

  public static class RenderedBuffer {
    final int vertexCount;

    RenderedBuffer(VertexFormat.Mode mode, int vertexCount) {
      this.vertexCount = vertexCount;
    }

    public void m_231200_() {
    }
  }

  public static class SortState {
    final VertexFormat.Mode mode;
    final int vertexCount;
    final VertexSorting sorting;

    SortState(VertexFormat.Mode mode, int vertexCount, VertexSorting sorting) {
      this.mode = mode;
      this.vertexCount = vertexCount;
      this.sorting = sorting;
    }
  }
}
