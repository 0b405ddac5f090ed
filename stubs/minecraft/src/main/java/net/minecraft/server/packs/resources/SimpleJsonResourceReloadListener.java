// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.server.packs.resources;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;

/** Reads every DIRECTORY/NAME.json of the resources and hands them over by id NAMESPACE:NAME. */
public abstract class SimpleJsonResourceReloadListener implements PreparableReloadListener {
  private final Gson gson;
  private final String directory;

  public SimpleJsonResourceReloadListener(Gson gson, String directory) {
    this.gson = gson;
    this.directory = directory;
  }

  protected abstract void apply(Map<ResourceLocation, JsonElement> json, ResourceManager manager, ProfilerFiller profiler);

  @Override
  public void reload(ResourceManager manager) {
    Map<ResourceLocation, JsonElement> json = new HashMap<>();
    manager.m_214159_(directory, id -> id.m_135815_().endsWith(".json")).forEach((file, resource) -> {
      String path = file.m_135815_();
      ResourceLocation id = new ResourceLocation(file.m_135827_(), path.substring(directory.length() + 1, path.length() - 5));
      try (Reader reader = resource.m_215508_()) {
        json.put(id, gson.fromJson(reader, JsonElement.class));
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    });
    apply(json, manager, null); // profiling does nothing here
  }
}
