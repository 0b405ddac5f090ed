/*
 * Implements the platform attribute lookup for Forge, returning ForgeMod's entity reach attribute
 * from its registry object on each call.
 */
package net.lanriren.ancientwarfare.core.forge;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.common.ForgeMod;
import net.lanriren.ancientwarfare.core.common.platform.PlatformAttributeAccess;

public final class ForgeAttributeAccess implements PlatformAttributeAccess {
	@Override
	public Attribute entityReachAttribute() {
		return ForgeMod.ENTITY_REACH.get();
	}
}
