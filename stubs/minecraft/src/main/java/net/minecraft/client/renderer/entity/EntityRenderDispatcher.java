// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.client.renderer.entity;

import java.util.Map;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import org.joml.Quaternionf;

// Builds the registered renderers on first use.
public class EntityRenderDispatcher {
  public Camera f_114358_;
  private final Minecraft minecraft;
  private final Quaternionf cameraOrientation = new Quaternionf();
  private Map<EntityType<?>, EntityRenderer<?>> renderers;

  public EntityRenderDispatcher(Minecraft minecraft) { this.minecraft = minecraft; }

  @SuppressWarnings("unchecked")
  public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
    if (renderers == null) renderers = EntityRenderers.m_174049_(new EntityRendererProvider.Context(this, minecraft.m_167973_()));
    return (EntityRenderer<? super T>) renderers.get(entity.m_6095_());
  }

  public double m_114471_(Entity entity) {
    return f_114358_ == null ? Double.MAX_VALUE : entity.m_20238_(f_114358_.m_90583_());
  }

  public Quaternionf m_253208_() { return cameraOrientation; }
}
