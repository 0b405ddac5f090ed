// Stand-in for Fabric Loader / Fabric API: only the parts that this mod calls.
package net.fabricmc.fabric.api.transfer.v1.storage;

public interface Storage<T> {
  // Holds nothing and accepts nothing.
  static <T> Storage<T> empty() { return new Storage<>() {}; }
}
