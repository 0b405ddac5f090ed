/*
 * Runs an NPC engineer that operates one siege weapon at a time. findNearestWeapon locates a
 * candidate and setSiegeWeapon stores it. tickWeapon is then called repeatedly: it drops a weapon
 * that can no longer be used, starts operation if needed, lets a battering ram go for gates first,
 * and otherwise picks a living target through chooseTarget. It then aims, moves a mobile cart
 * toward its firing band, and fires once the caller-held FireDelay reaches zero.
 */
package net.lanriren.ancientwarfare.core.entity;

import java.util.Comparator;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.lanriren.ancientwarfare.core.common.npc.NpcCommandType;
import net.lanriren.ancientwarfare.core.common.siege.SiegeWeaponControl;

final class SiegeEngineerBrain {
    static final double SIEGE_SEARCH_RANGE = 32.0D;
    static final double ENEMY_SEARCH_RANGE = 96.0D;
    static final double OPERATE_DISTANCE = 3.0D;

    private final NpcBaseEntity engineer;
    private SiegeWeaponControl siegeWeapon;

    SiegeEngineerBrain(NpcBaseEntity engineer) {
        this.engineer = engineer;
    }

    Optional<SiegeWeaponControl> getSiegeWeapon() {
        return Optional.ofNullable(siegeWeapon);
    }

    void setSiegeWeapon(SiegeWeaponControl value) {
        this.siegeWeapon = value;
    }

    /**
     * Calls stopOperation before dropping the reference so the weapon is released from this
     * engineer; a null weapon simply stays null.
     */
    void clearSiegeWeapon() {
        if(siegeWeapon != null)
        {
            siegeWeapon.stopOperation(engineer);
        }
        siegeWeapon = null;
    }

    /**
     * Searches a box grown by SIEGE_SEARCH_RANGE around the engineer and returns the operable
     * weapon with the smallest m_20280_ value, or empty if none qualifies.
     */
    Optional<Entity> findNearestWeapon() {
        AABB box = engineer.m_20191_().m_82400_(SIEGE_SEARCH_RANGE);
        return engineer.m_9236_().m_6249_(engineer, box, entity ->
          entity instanceof SiegeWeaponControl && ((SiegeWeaponControl) entity).canBeOperatedBy(engineer)).stream()
          .min(Comparator.comparingDouble(engineer::m_20280_));
    }

    boolean isCloseEnoughToOperate(Entity weapon) {
        // Compares with OPERATE_DISTANCE squared (3.0 gives 9.0), the same squared scale every
        // range test in this class uses.
        return engineer.m_20280_(weapon) <= OPERATE_DISTANCE * OPERATE_DISTANCE;
    }

    /**
     * Returns null when no weapon is stored or no candidate passes; otherwise keeps a still-valid
     * current target if an ATTACK command is active or the weapon can already hit it.
     */
    LivingEntity chooseTarget(Predicate<LivingEntity> targetFilter) {
        SiegeWeaponControl weapon = siegeWeapon;
        if(weapon == null)
        {
            return null;
        }
        LivingEntity currentTarget = engineer.m_5448_();
        boolean validCurrentTarget = currentTarget != null &&
          currentTarget.m_6084_() &&
          currentTarget != engineer &&
          !engineer.m_7307_(currentTarget) &&
          targetFilter.test(currentTarget) &&
          canTrackTarget(weapon, currentTarget);
        boolean forcedAttackCommand = engineer instanceof PlayerOwnedNpcEntity &&
          ((PlayerOwnedNpcEntity) engineer).getCurrentCommand() == NpcCommandType.ATTACK;
        if(forcedAttackCommand && validCurrentTarget)
        {
            return currentTarget;
        }
        if(validCurrentTarget && weapon.canAttackTarget(currentTarget))
        {
            return currentTarget;
        }
        AABB box = engineer.m_20191_().m_82400_(ENEMY_SEARCH_RANGE);
        return engineer.m_9236_().m_6443_(LivingEntity.class, box, target ->
          target != engineer &&
            !engineer.m_7307_(target) &&
            targetFilter.test(target) &&
            engineer.m_20280_(target) <= ENEMY_SEARCH_RANGE * ENEMY_SEARCH_RANGE &&
            canTrackTarget(weapon, target) &&
            (weapon.isMobile() || weapon.canAttackTarget(target))).stream()
          .min(Comparator.comparingInt((LivingEntity target) -> weapon.canAttackTarget(target) ? 0 : 1)
            .thenComparingInt(SiegeEngineerBrain::targetPriority)
            .thenComparingDouble(engineer::m_20280_))
          .orElse(null);
    }

    private boolean canTrackTarget(SiegeWeaponControl weapon, LivingEntity target) {
        if(!withinSearchDistance(target))
        {
            return false;
        }
        if(weapon instanceof Entity)
        {
            Entity weaponEntity = (Entity) weapon;
            // A battering ram's reach is capped only by ENEMY_SEARCH_RANGE; other entity weapons
            // use the smaller of that and maximumAttackRange, so a 40-range weapon tracks to 40,
            // not 96.
            double maximumRange = weapon instanceof BatteringRamEntity
              ? ENEMY_SEARCH_RANGE
              : Math.min(ENEMY_SEARCH_RANGE, weapon.maximumAttackRange());
            return weaponEntity.m_20280_(target) <= maximumRange * maximumRange;
        }
        return true;
    }

    private boolean withinSearchDistance(LivingEntity target) {
        return engineer.m_20280_(target) <= ENEMY_SEARCH_RANGE * ENEMY_SEARCH_RANGE;
    }

    private static int targetPriority(LivingEntity target) {
        return target instanceof NpcBaseEntity ? 0 : 1;
    }

    void tickWeapon(Predicate<LivingEntity> targetFilter, FireDelay fireDelay) {
        SiegeWeaponControl weapon = siegeWeapon;
        if(weapon == null || !weapon.canBeOperatedBy(engineer))
        {
            clearSiegeWeapon();
            return;
        }
        if(weapon instanceof Entity)
        {
            Entity weaponEntity = (Entity) weapon;
            // beginOperation is asked only when m_20202_ is not already the weapon; a refusal
            // drops the weapon.
            if(engineer.m_20202_() != weaponEntity && !weapon.beginOperation(engineer))
            {
                clearSiegeWeapon();
                return;
            }
        }
        if(weapon instanceof BatteringRamEntity)
        {
            BatteringRamEntity ram = (BatteringRamEntity) weapon;
            // When a gate is found, the tick ends inside this branch whether it fired, counted
            // down or waited.
            GateEntity gate = ram.chooseGateTarget(engineer, targetFilter);
            if(gate != null)
            {
                engineer.m_21563_().m_148051_(gate);
                ram.aimAtGate(engineer, gate);
                if(fireDelay.value > 0)
                {
                    fireDelay.value--;
                }
                else if(ram.fireAtGate(engineer, gate))
                {
                    engineer.m_6674_(InteractionHand.MAIN_HAND);
                    fireDelay.value = 20;
                }
                return;
            }
        }
        LivingEntity target = chooseTarget(targetFilter);
        if(target == null)
        {
            if(weapon instanceof BatteringRamEntity)
            {
                ((BatteringRamEntity) weapon).stopNpcControl();
            }
            return;
        }
        engineer.m_21563_().m_148051_(target);
        weapon.aimAt(engineer, target);
        if(weapon instanceof ChestPushcartEntity && weapon.isMobile() && !(weapon instanceof BatteringRamEntity))
        {
            ChestPushcartEntity cart = (ChestPushcartEntity) weapon;
            double distance = cart.m_20280_(target);
            double min = weapon.minimumAttackRange();
            double max = weapon.maximumAttackRange();
            // Example: min 10 and max 40 give advanceUntil 34 and retreatUntil 15, so the cart
            // drives forward beyond 34, backs up inside 15 and holds still between them.
            double advanceUntil = max * 0.85D;
            double retreatUntil = min + Math.max(4.0D, min * 0.5D);
            float forward = 0.0F;
            if(distance > advanceUntil * advanceUntil)
            {
                forward = 1.0F;
            }
            else if(distance < retreatUntil * retreatUntil)
            {
                forward = -1.0F;
            }
            cart.setVehicleInput(forward, 0.0F);
        }
        // The cooldown is counted only after aiming and moving, so the engineer keeps tracking
        // while it waits.
        if(fireDelay.value > 0)
        {
            fireDelay.value--;
            return;
        }
        if(weapon.fireAt(engineer, target))
        {
            engineer.m_6674_(InteractionHand.MAIN_HAND);
            // The delay is reset only after a successful shot: 5 calls for a Hwacha, 20 for other
            // weapons.
            fireDelay.value = weapon instanceof HwachaEntity ? 5 : 20;
        }
    }

    static boolean canOperateAsEntity(Entity entity) {
        return entity instanceof SiegeWeaponControl;
    }

    /**
     * Mutable holder owned by the caller, so the countdown persists between tickWeapon calls.
     */
    static final class FireDelay {
        int value;
    }
}
