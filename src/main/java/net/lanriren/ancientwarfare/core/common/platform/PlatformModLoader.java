/*
 * Reports whether a mod id is loaded; the default answers false.
 */
package net.lanriren.ancientwarfare.core.common.platform;

public interface PlatformModLoader {
  boolean isLoaded(String modId);
}
