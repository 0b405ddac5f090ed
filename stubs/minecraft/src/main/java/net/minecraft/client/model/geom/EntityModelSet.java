// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

// Layer definitions by location: the vanilla player layers are built in, mods add theirs with register.
public class EntityModelSet {
  private final Map<ModelLayerLocation, LayerDefinition> roots = new HashMap<>();

  public EntityModelSet() {
    for (ModelLayerLocation layer : new ModelLayerLocation[] {ModelLayers.f_171162_, ModelLayers.f_171166_, ModelLayers.f_171164_, ModelLayers.f_171165_}) {
      MeshDefinition mesh = new MeshDefinition();
      PartDefinition root = mesh.m_171576_();
      for (String part : new String[] {"head", "hat", "body", "right_arm", "left_arm", "right_leg", "left_leg"}) {
        root.m_171599_(part, CubeListBuilder.m_171558_(), PartPose.f_171404_);
      }
      roots.put(layer, LayerDefinition.m_171565_(mesh, 64, 64));
    }
  }

  public void register(ModelLayerLocation layer, LayerDefinition definition) { roots.put(layer, definition); }

  public ModelPart m_171103_(ModelLayerLocation layer) {
    LayerDefinition definition = roots.get(layer);
    if (definition == null) throw new IllegalArgumentException("No model for layer " + layer);
    return definition.m_171564_();
  }
}
