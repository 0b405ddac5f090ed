// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

// One instance per kind and texture, so callers may compare types by identity; no state is set up.
public class RenderType {
  /**
   * One shared empty format and a 256-byte buffer size serve every type, unlike vanilla, where
   * entity, line and block-layer types differ in format and buffer size.
   */
  private static final Map<String, RenderType> TYPES = new HashMap<>();
  private static final VertexFormat FORMAT = new VertexFormat();
  private final String name;
  private final VertexFormat.Mode mode;

  private RenderType(String name, VertexFormat.Mode mode) {
    this.name = name;
    this.mode = mode;
  }

  static RenderType of(String name, VertexFormat.Mode mode) {
    return TYPES.computeIfAbsent(name, key -> new RenderType(key, mode));
  }

  private static RenderType of(String name, ResourceLocation texture) {
    return of(name + ":" + texture, VertexFormat.Mode.QUADS);
  }

  public static RenderType m_110463_() { return of("cutout", VertexFormat.Mode.QUADS); }

  public static RenderType m_110466_() { return of("translucent", VertexFormat.Mode.QUADS); }

  public static RenderType m_110469_() { return of("translucent_moving_block", VertexFormat.Mode.QUADS); }

  public static RenderType m_110472_() { return of("translucent_no_crumbling", VertexFormat.Mode.QUADS); }

  public static RenderType m_110504_() { return of("lines", VertexFormat.Mode.LINES); }

  public static RenderType m_110446_(ResourceLocation texture) { return of("entity_cutout", texture); }

  public static RenderType m_110458_(ResourceLocation texture) { return of("entity_cutout_no_cull", texture); }

  public static RenderType m_110467_(ResourceLocation texture) { return of("entity_translucent_cull", texture); }

  public static RenderType m_110470_(ResourceLocation texture) { return of("item_entity_translucent_cull", texture); }

  public static RenderType m_110473_(ResourceLocation texture) { return of("entity_translucent", texture); }

  public VertexFormat.Mode m_173186_() { return mode; }

  public VertexFormat m_110508_() { return FORMAT; }

  public int m_110507_() { return 256; }

  public void m_110185_() {
  }

  public void m_110188_() {
  }

  @Override
  public String toString() { return name; }
}
