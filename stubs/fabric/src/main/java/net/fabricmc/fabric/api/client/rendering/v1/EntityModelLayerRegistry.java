// Stand-in for Fabric Loader / Fabric API: only the parts that this mod calls.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;

public final class EntityModelLayerRegistry {
  // The layer reaches the client's model set, where renderers look it up.
  public static void registerModelLayer(ModelLayerLocation layer, TexturedModelDataProvider provider) {
    Minecraft.m_91087_().m_167973_().register(layer, provider.createModelData());
  }

  @FunctionalInterface
  public interface TexturedModelDataProvider {
    LayerDefinition createModelData();
  }
}
