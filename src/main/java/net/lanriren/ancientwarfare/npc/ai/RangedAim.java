package net.lanriren.ancientwarfare.npc.ai;

import javax.annotation.Nullable;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.util.math.Vec3d;
import net.lanriren.ancientwarfare.npc.entity.NpcBase;

/**
 * Line-of-sight gate for the ranged combat AIs. The raycast is throttled and cached per target,
 * and the shooter is forced to move after too many shots failed to damage the same target.
 */
public class RangedAim {

    /** Minimum time between raycasts toward the same target. */
    private static final int CLEAR_SHOT_CHECK_TICKS = 10;
    /** Consecutive misses on one target before the shooter repositions. */
    private static final int MISSES_BEFORE_MOVING = 3;
    /** How long the forced reposition lasts. */
    private static final int MOVE_TICKS = 60;

    private final NpcBase npc;
    @Nullable
    private EntityLivingBase checkedTarget;
    /**
     * Cached result of the last raycast, valid for checkedTarget only.
     */
    private long clearShotCheckTick = Long.MIN_VALUE;
    private boolean clearShot;

    @Nullable
    private EntityLivingBase shotTarget;
    private float shotTargetHealth;
    private int misses;
    private long moveUntil;

    public RangedAim(NpcBase npc) {
        this.npc = npc;
    }

    /** True when the shooter should reposition instead of firing this tick. */
    public boolean mustMove(EntityLivingBase target) {
        long now = npc.field_70170_p.func_82737_E();
        // While a forced move is running, no raycast is made and firing stays blocked, even with a
        // clear line.
        if (now < moveUntil) {
            return true;
        }
        // The cached result is reused for the same target for 10 ticks. A different target is
        // raycast at once.
        if (target != checkedTarget || now - clearShotCheckTick >= CLEAR_SHOT_CHECK_TICKS) {
            checkedTarget = target;
            clearShotCheckTick = now;
            clearShot = hasClearShot(target);
        }
        return !clearShot;
    }

    /** Called after each shot; counts shots that left the same target's health unchanged. */
    public void onShot(EntityLivingBase target) {
        // Health must drop by more than 0.01 to count as a hit. Equal or higher health counts as a
        // miss.
        if (target != shotTarget || target.func_110143_aJ() < shotTargetHealth - 0.01F) {
            //a new target, or a hit (healing back keeps the streak):
            //either way, no miss
            shotTarget = target;
            misses = 0;
        } else if (++misses >= MISSES_BEFORE_MOVING) {
            misses = 0;
            moveUntil = npc.field_70170_p.func_82737_E() + MOVE_TICKS;
        }
        // Recorded after every shot, so each shot is judged against the health left by the
        // previous one.
        shotTargetHealth = target.func_110143_aJ();
    }

    /** A shot is clear when it can be threaded to the target's center or its head. */
    private boolean hasClearShot(EntityLivingBase target) {
        // Ray starts at the shooter's eye height.
        Vec3d eyes = new Vec3d(npc.field_70165_t, npc.field_70163_u + npc.func_70047_e(), npc.field_70161_v);
        //both aim points ignore blocks without a collision box
        Vec3d body = new Vec3d(target.field_70165_t, target.func_174813_aQ().field_72338_b + target.field_70131_O * 0.5D, target.field_70161_v);
        Vec3d head = new Vec3d(target.field_70165_t, target.field_70163_u + target.func_70047_e(), target.field_70161_v);
        // Liquids don't stop the ray. Either aim point being unobstructed is enough.
        return npc.field_70170_p.func_147447_a(eyes, body, false, true, false) == null
                || npc.field_70170_p.func_147447_a(eyes, head, false, true, false) == null;
    }

}
