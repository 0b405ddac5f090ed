// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.client.model.geom.builders;

import net.minecraft.client.model.geom.ModelPart;

public class LayerDefinition {
  private final MeshDefinition mesh;

  private LayerDefinition(MeshDefinition mesh, int textureWidth, int textureHeight) {
    this.mesh = mesh;
  }

  public static LayerDefinition m_171565_(MeshDefinition mesh, int textureWidth, int textureHeight) {
    return new LayerDefinition(mesh, textureWidth, textureHeight);
  }

  public ModelPart m_171564_() { return mesh.m_171576_().bake(); }
}
