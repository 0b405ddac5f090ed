// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;

public class Sheets {
  public static RenderType m_110791_() { return RenderType.of("translucent_item_sheet", VertexFormat.Mode.QUADS); }

  public static RenderType m_110792_() { return RenderType.of("translucent_cull_block_sheet", VertexFormat.Mode.QUADS); }
}
