// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

// Would draw the entity's item; nothing is drawn.
public class ThrownItemRenderer<T extends Entity> extends EntityRenderer<T> {

  public ThrownItemRenderer(EntityRendererProvider.Context context, float scale, boolean fullBright) {
    super(context);
  }

  @Override
  public ResourceLocation m_5478_(T entity) { return TextureAtlas.f_118259_; }
}
