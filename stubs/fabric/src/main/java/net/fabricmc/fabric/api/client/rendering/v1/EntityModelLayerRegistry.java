// Stand-in for Fabric Loader / Fabric API: only the parts that this mod calls.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;

public final class EntityModelLayerRegistry {
  private static final Map<ModelLayerLocation, TexturedModelDataProvider> PROVIDERS = new LinkedHashMap<>();

  public static void registerModelLayer(ModelLayerLocation layer, TexturedModelDataProvider provider) { PROVIDERS.put(layer, provider); }

  @FunctionalInterface
  public interface TexturedModelDataProvider {
    LayerDefinition createModelData();
  }
}
