// Stand-in for GeckoLib 4: only the parts that this mod calls.
package software.bernie.geckolib.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationProcessor;
import software.bernie.geckolib.core.animation.AnimationState;

// Bones come from the geo file on the class path; a missing file fails, as in GeckoLib. Animations only run the controllers.
public abstract class GeoModel<T extends GeoAnimatable> {
  private final AnimationProcessor<T> processor = new AnimationProcessor<>();
  private final Map<ResourceLocation, BakedGeoModel> baked = new HashMap<>();

  public abstract ResourceLocation getModelResource(T animatable);

  public abstract ResourceLocation getTextureResource(T animatable);

  public abstract ResourceLocation getAnimationResource(T animatable);

  public RenderType getRenderType(T animatable, ResourceLocation texture) { return RenderType.m_110458_(texture); }

  public AnimationProcessor<T> getAnimationProcessor() { return processor; }

  public Optional<GeoBone> getBone(String name) {
    return Optional.ofNullable((GeoBone) processor.getBone(name));
  }

  public BakedGeoModel getBakedModel(ResourceLocation location) {
    BakedGeoModel model = baked.computeIfAbsent(location, GeoModel::load);
    // Each call registers all bones again without clearing, so bones of a model used earlier stay
    // findable by name; GeckoLib clears and re-registers only when the active model changes.
    model.topLevelBones().forEach(this::register);
    return model;
  }

  private void register(GeoBone bone) {
    processor.registerGeoBone(bone);
    bone.getChildBones().forEach(this::register);
  }

  public void handleAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
    animatable.getAnimatableInstanceCache().getManagerForId(instanceId).getAnimationControllers().values()
        .forEach(controller -> controller.process(animationState.getPartialTick()));
  }

  private static BakedGeoModel load(ResourceLocation location) {
    List<GeoBone> top = new ArrayList<>();
    String path = "assets/" + location.m_135827_() + "/" + location.m_135815_();
    InputStream in = GeoModel.class.getClassLoader().getResourceAsStream(path);
    if (in == null) throw new IllegalStateException("Unable to find geo model file " + path);
    try (in) {
      JsonObject geometry = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
          .getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
      Map<String, GeoBone> bones = new HashMap<>();
      if (geometry.has("bones")) {
        for (JsonElement element : geometry.getAsJsonArray("bones")) {
          JsonObject json = element.getAsJsonObject();
          GeoBone parent = json.has("parent") ? bones.get(json.get("parent").getAsString()) : null;
          // Only bone names and parent links are read; cubes, pivots and rotations in the file are
          // left unread, unlike GeckoLib's baked bones, which carry that geometry.
          GeoBone bone = new GeoBone(parent, json.get("name").getAsString());
          bones.put(bone.getName(), bone);
          (parent == null ? top : parent.getChildBones()).add(bone);
        }
      }
    } catch (Exception e) {
      throw new IllegalStateException("Unable to load geo model " + location, e);
    }
    return new BakedGeoModel(top);
  }
}
