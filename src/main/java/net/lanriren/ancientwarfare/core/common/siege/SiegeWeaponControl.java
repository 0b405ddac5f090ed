package net.lanriren.ancientwarfare.core.common.siege;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

/**
 * Contract between a siege weapon and the PathfinderMob operating it: checking and starting or
 * stopping operation, testing targets, aiming and firing. Defaults give projectile speed 3.0,
 * gravity 0.03, muzzle height 1.5, an attack range from 0 to 128 and a stationary weapon, which
 * implementers may override.
 */
public interface SiegeWeaponControl {
    boolean canBeOperatedBy(PathfinderMob operator);

    boolean beginOperation(PathfinderMob operator);

    void stopOperation(PathfinderMob operator);

    boolean canAttackTarget(LivingEntity target);

    default float projectileSpeed() {
        return 3.0F;
    }

    default float projectileGravity() {
        return 0.03F;
    }

    default double muzzleHeight() {
        return 1.5D;
    }

    default double minimumAttackRange() {
        return 0.0D;
    }

    default double maximumAttackRange() {
        return 128.0D;
    }

    default boolean isMobile() {
        return false;
    }

    void aimAt(PathfinderMob operator, LivingEntity target);

    boolean fireAt(PathfinderMob operator, LivingEntity target);
}
