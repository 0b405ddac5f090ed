// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

// Each sprite fills its whole atlas: u and v in 0..16 map to 0..1.
public class TextureAtlasSprite {

  public TextureAtlasSprite(ResourceLocation name) {}

  public float m_118367_(double u) { return (float) u / 16.0F; }

  public float m_118393_(double v) { return (float) v / 16.0F; }
}
