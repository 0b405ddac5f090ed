/*
 * Runs TerritoryProtectionRules.spareFromExplosion at the start of finalizeExplosion, for server
 * levels only, passing the explosion and its m_46081_ result.
 */
package net.lanriren.ancientwarfare.fabric.mixin;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.lanriren.ancientwarfare.core.structure.TerritoryProtectionRules;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Fabric API has no explosion event: protected positions leave the affected list before any block
 * is removed.
 */
@Mixin(Explosion.class)
public abstract class ExplosionMixin {
	@Shadow
	@Final
	private Level level;

	/**
	 * HEAD places the call before any of finalizeExplosion's own code runs.
	 */
	@Inject(method = "finalizeExplosion", at = @At("HEAD"))
	private void ancientwarfare$spareTerritory(boolean spawnParticles, CallbackInfo callback) {
		// Explosions in a client level skip the check.
		if (level instanceof ServerLevel serverLevel) {
			// The cast through Object is needed because the compiler does not treat the mixin
			// class as an Explosion.
			Explosion explosion = (Explosion) (Object) this;
			TerritoryProtectionRules.spareFromExplosion(serverLevel, explosion, explosion.m_46081_());
		}
	}
}
