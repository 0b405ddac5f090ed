/*
 * Supplies the entity reach attribute; the fallback yields null.
 */
package net.lanriren.ancientwarfare.core.common.platform;

import net.minecraft.world.entity.ai.attributes.Attribute;

public interface PlatformAttributeAccess {
  Attribute entityReachAttribute();
}
