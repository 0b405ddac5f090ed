package net.lanriren.ancientwarfare.fabric.mixin;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.lanriren.ancientwarfare.core.structure.TerritoryProtectionRules;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Fabric API has no spawn check event: a natural hostile spawn in protected territory is refused
 * where the spawner checks the mob's position.
 */
@Mixin(targets = "net.minecraft.world.level.NaturalSpawner")
abstract class NaturalSpawnerMixin {
	@Inject(method = "isValidPositionForMob", at = @At("HEAD"), cancellable = true)
	private static void ancientwarfare$refuseTerritorySpawn(ServerLevel level, Mob mob, double distance,
			CallbackInfoReturnable<Boolean> result) {
		if (TerritoryProtectionRules.preventsNaturalSpawn(level, mob, MobSpawnType.NATURAL,
				mob.m_20185_(), mob.m_20186_(), mob.m_20189_())) {
			result.setReturnValue(false);
		}
	}
}
