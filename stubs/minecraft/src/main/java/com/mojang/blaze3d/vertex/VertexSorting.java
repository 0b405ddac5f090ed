// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package com.mojang.blaze3d.vertex;

import org.joml.Vector3f;

// Nothing is drawn, so sorting keeps only its distance function.
public final class VertexSorting {

  private VertexSorting(DistanceFunction distance) {}

  public static VertexSorting m_277161_(DistanceFunction distance) { return new VertexSorting(distance); }

  public interface DistanceFunction {
    float apply(Vector3f point);
  }
}
