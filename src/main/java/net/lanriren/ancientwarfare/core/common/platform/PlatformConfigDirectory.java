/*
 * Supplies the config folder; AWCorePlatform asks again on every call.
 */
package net.lanriren.ancientwarfare.core.common.platform;

import java.nio.file.Path;

public interface PlatformConfigDirectory {
  Path configDirectory();
}
