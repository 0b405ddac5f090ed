package net.lanriren.ancientwarfare.core.common.registry;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;

/**
 * The mod's particle types. Each loader registers them under their ids.
 */
public final class AWCoreParticleTypes {
	public static final ResourceLocation PROTECTION_FLAG_SUN_ID = AWCoreIds.id("protection_flag_sun");
	public static final SimpleParticleType PROTECTION_FLAG_SUN = new SimpleParticleType(false);

	private AWCoreParticleTypes() {
	}
}
