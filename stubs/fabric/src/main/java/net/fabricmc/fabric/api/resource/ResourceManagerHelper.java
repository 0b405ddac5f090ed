// Stand-in for Fabric Loader / Fabric API: only the parts that this mod calls.
package net.fabricmc.fabric.api.resource;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.server.ReloadableServerResources;
import net.minecraft.server.packs.PackType;

// Reload listeners per pack type, in registration order.
public final class ResourceManagerHelper {
  private static final Map<PackType, ResourceManagerHelper> HELPERS = new EnumMap<>(PackType.class);
  private final List<SimpleSynchronousResourceReloadListener> listeners = new ArrayList<>();

  static {
    // Fabric API's part in the server's data loading: the listeners registered for server data.
    ReloadableServerResources.LOADER_LISTENERS.add(() -> get(PackType.SERVER_DATA).listeners);
  }

  private ResourceManagerHelper() {}

  public static ResourceManagerHelper get(PackType type) { return HELPERS.computeIfAbsent(type, t -> new ResourceManagerHelper()); }

  public void registerReloadListener(SimpleSynchronousResourceReloadListener listener) { listeners.add(listener); }
}
