// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.tags.TagKey;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.loot.Deserializers;
import net.minecraft.world.level.storage.loot.LootDataType;
import net.minecraft.world.level.storage.loot.LootTable;
import org.slf4j.Logger;

/**
 * The server's data, read from every data/ folder on the class path and then from the selected data
 * packs of the server's pack repository: tags, loot tables and recipes,
 * then the mod loaders' reload listeners, all at once on the calling thread.
 */
public class ReloadableServerResources {
  private static final Logger LOG = LogUtils.getLogger();
  private static final Gson GSON = new Gson();
  private static final Gson LOOT = Deserializers.m_78800_().create();
  /** Registries whose tag folder keeps the old plural name. */
  private static final Set<String> PLURAL_TAG_DIRS = Set.of("block", "item", "entity_type", "fluid", "game_event");
  /** Filled by the loaders: Forge asks AddReloadListenerEvent, Fabric its ResourceManagerHelper. */
  public static final List<Supplier<? extends Collection<? extends PreparableReloadListener>>> LOADER_LISTENERS = new ArrayList<>();

  static void load(MinecraftServer server) {
    // the vanilla content registers itself as its classes load: load them first, as the game's bootstrap does
    for (Class<?> type : List.of(Blocks.class, Items.class, EntityType.class, MobEffects.class)) {
      try {
        Class.forName(type.getName(), true, type.getClassLoader());
      } catch (ClassNotFoundException e) {
        throw new IllegalStateException(e);
      }
    }
    // the data packs the loaders offer load over the class path's data
    server.m_129891_().m_10506_();
    ResourceManager manager = MultiPackResourceManager.classPath(PackType.SERVER_DATA, server.m_129891_().openSelected());
    List<PreparableReloadListener> listeners = new ArrayList<>();
    for (Registry<?> registry : BuiltInRegistries.f_257047_) listeners.add(tags(registry));
    listeners.add(json("loot_tables", (id, json) -> server.m_278653_().put(id, LOOT.fromJson(json, LootTable.class)), () -> {}));
    List<Recipe<?>> recipes = new ArrayList<>();
    listeners.add(json("recipes", (id, json) -> recipe(id, json.getAsJsonObject()).ifPresent(recipes::add),
        () -> server.m_129894_().m_44024_(recipes)));
    LOADER_LISTENERS.forEach(source -> listeners.addAll(source.get()));
    for (PreparableReloadListener listener : listeners) {
      try {
        listener.reload(manager);
      } catch (RuntimeException e) {
        LOG.error("Reload listener {} failed", listener, e);
      }
    }
    LOG.info("Loaded {} recipes and {} loot tables", recipes.size(), server.m_278653_().m_278706_(LootDataType.f_278413_).size());
  }

  private interface Entry {
    void read(ResourceLocation id, JsonElement json);
  }

  /** Reads each DIR/**.json; a file that fails is logged and skipped. */
  private static PreparableReloadListener json(String dir, Entry entry, Runnable done) {
    return new SimpleJsonResourceReloadListener(GSON, dir) {
      @Override
      protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        files.forEach((id, json) -> {
          try {
            entry.read(id, json);
          } catch (RuntimeException e) {
            LOG.error("Couldn't load {} {}", dir, id, e);
          }
        });
        done.run();
      }
    };
  }

  /** A recipe through the serializer registered for its type; unknown types are skipped. */
  private static Optional<Recipe<?>> recipe(ResourceLocation id, JsonObject json) {
    ResourceLocation type = new ResourceLocation(json.get("type").getAsString());
    RecipeSerializer<?> serializer = BuiltInRegistries.f_256769_.m_7745_(type);
    if (serializer == null) {
      LOG.warn("Skipped recipe {}: unknown type {}", id, type);
      return Optional.empty();
    }
    return Optional.of(serializer.m_6729_(id, json));
  }

  /** tags/DIR/NAME.json of one registry: values are ids, "#tag" references or {"id", "required"}. */
  private static <T> PreparableReloadListener tags(Registry<T> registry) {
    ResourceLocation registryId = BuiltInRegistries.f_257047_.m_7981_(registry);
    String path = registryId.m_135815_();
    ResourceKey<Registry<T>> key = ResourceKey.m_135788_(registryId);
    Map<ResourceLocation, List<String>> read = new HashMap<>();
    return json("tags/" + (PLURAL_TAG_DIRS.contains(path) ? path + "s" : path), (id, json) -> {
      List<String> values = new ArrayList<>();
      for (JsonElement value : json.getAsJsonObject().getAsJsonArray("values")) {
        values.add(value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString());
      }
      read.put(id, values);
    }, () -> read.keySet().forEach(tag -> {
      Set<T> members = new LinkedHashSet<>();
      collect(registry, key, read, tag, members, new LinkedHashSet<>());
      registry.addToTag(TagKey.m_203882_(key, tag), members.stream().toArray(size -> newArray(size)));
    }));
  }

  private static <T> void collect(Registry<T> registry, ResourceKey<Registry<T>> key, Map<ResourceLocation, List<String>> read,
      ResourceLocation tag, Set<T> out, Set<ResourceLocation> seen) {
    if (!seen.add(tag)) return;
    if (!read.containsKey(tag)) {
      // a tag that the data does not hold, e.g. one the stand-ins filled
      registry.m_203431_(TagKey.m_203882_(key, tag)).ifPresent(set -> set.m_203614_().map(Holder::m_203334_).forEach(out::add));
      return;
    }
    for (String value : read.get(tag)) {
      if (value.startsWith("#")) {
        collect(registry, key, read, new ResourceLocation(value.substring(1)), out, seen);
      } else {
        registry.m_6612_(new ResourceLocation(value)).ifPresent(out::add);
      }
    }
  }

  @SuppressWarnings("unchecked")
  private static <T> T[] newArray(int size) {
    return (T[]) new Object[size];
  }
}
