// Stand-in for Fabric Loader / Fabric API: only the parts that this mod calls.
package net.fabricmc.api;

public interface ModInitializer {
  void onInitialize();
}
