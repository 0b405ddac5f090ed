// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
  public enum Mode { LINES, TRIANGLES, QUADS }
}
