/*
 * Holds the mod identifier string and one shared logger; the class cannot be instantiated.
 */
package net.lanriren.ancientwarfare.core;

import com.mojang.logging.LogUtils;

import org.slf4j.Logger;

public final class AncientWarfareCore {
  public static final String MOD_ID = "ancientwarfare";
  public static final Logger LOG = LogUtils.getLogger();

  private AncientWarfareCore() {}
}
