/*
 * Bridges to Ice and Fire's hippocampus through reflection. It loads the class once, decides
 * whether a commander may mount one, forwards control-state and attack flags, and freezes the
 * mount while a rider steers it. takeControl adds a control tag plus tags recording prior no-AI
 * and no-gravity states, and restoreAfterRider reads and removes them. Failed reflective calls do
 * nothing or return null, and canBeMountedBy treats null as a rejection.
 */
package net.lanriren.ancientwarfare.core.compat;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Saddleable;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.phys.Vec3;
import net.lanriren.ancientwarfare.core.AncientWarfareCore;

/** Narrow compatibility boundary for an Ice and Fire hippocampus. */
public final class IceAndFireHippocampusCompat {
    private static final String CLASS_NAME = "com.github.alexthe666.iceandfire.entity.EntityHippocampus";
    private static Class<?> hippocampusClass;
    private static boolean searched;
    /**
     * Entity tag names. CONTROL marks rider control, and the other two are present only if those
     * flags were on before takeControl.
     */
    private static final String CONTROL = "aw_hippocampus_rider";
    private static final String PREVIOUS_NO_AI = "aw_hippocampus_previous_no_ai";
    private static final String PREVIOUS_NO_GRAVITY = "aw_hippocampus_previous_no_gravity";

    private IceAndFireHippocampusCompat() {}

    private static synchronized Class<?> type() {
        if (!searched) {
            searched = true;
            try {
                hippocampusClass = Class.forName(CLASS_NAME);
            } catch (Throwable ignored) {
                hippocampusClass = null;
            }
        }
        return hippocampusClass;
    }

    public static boolean isHippocampus(Entity entity) {
        Class<?> type = type();
        return type != null && entity != null && type.isInstance(entity);
    }

    /** Only a tame, saddled hippocampus owned by the commander and without passengers can be mounted. */
    public static boolean canBeMountedBy(Entity mount, UUID owner) {
        if (!isHippocampus(mount) || owner == null) {
            return false;
        }
        Boolean tame = mount instanceof TamableAnimal tamable ? Boolean.valueOf(tamable.m_21824_()) : invokeBoolean(mount, "isTame");
        Boolean saddled = mount instanceof Saddleable saddleable ? Boolean.valueOf(saddleable.m_6254_()) : invokeBoolean(mount, "isSaddled");
        // A null owner, from a missing method or an untamed mount, never equals the command owner.
        UUID mountOwner = mount instanceof TamableAnimal tamable ? tamable.m_21805_() : invokeUuid(mount, "getOwnerUUID");
        boolean valid = Boolean.TRUE.equals(tame) && Boolean.TRUE.equals(saddled)
                && owner.equals(mountOwner) && mount.m_20197_().isEmpty();
        if (!valid) {
            AncientWarfareCore.LOG.info("Hippocampus mount rejected: tame={}, saddled={}, mountOwner={}, commandOwner={}, passengers={}",
                    tame, saddled, mountOwner, owner, mount.m_20197_());
        }
        return valid;
    }

    public static void setControlState(Entity mount, byte state) {
        if (isHippocampus(mount)) {
            invoke(mount, "setControlState", byte.class, state);
        }
    }

    public static void setAttack(Entity mount, boolean value) {
        if (isHippocampus(mount)) {
            invoke(mount, "attack", boolean.class, value);
        }
    }

    public static boolean hasRiderControl(Entity mount) {
        return mount.m_19880_().contains(CONTROL);
    }

    /** Records the previous no-AI and no-gravity states as tags, then freezes the mount for rider control. */
    public static void takeControl(Entity mount, boolean newSeat) {
        if (!(mount instanceof Mob mob) || hasRiderControl(mount)) {
            return;
        }
        // Without a new seat, a mount that is already frozen keeps its earlier states unrecorded.
        boolean oldMountedSave = !newSeat && mob.m_21525_() && mob.m_20068_();
        // Example: if newSeat is false and the mob already has both AI and gravity off, no
        // previous tags are written, so restoreAfterRider later turns both back on. If newSeat is
        // true, both tags are written and both flags are restored to on.
        if (!oldMountedSave && mob.m_21525_()) {
            mount.m_20049_(PREVIOUS_NO_AI);
        }
        if (!oldMountedSave && mob.m_20068_()) {
            mount.m_20049_(PREVIOUS_NO_GRAVITY);
        }
        // The control tag makes later takeControl calls return at the guard, so the recorded
        // states are not overwritten.
        mount.m_20049_(CONTROL);
        mob.m_21573_().m_26573_();
        mob.m_6710_(null);
        mob.m_21557_(true);
        mob.m_20242_(true);
        mob.m_20256_(Vec3.f_82478_);
        setControlState(mount, (byte) 0);
    }

    public static void restoreAfterRider(Entity mount) {
        // Proceeds only if the control tag was present, and removes it in the same call.
        if (!(mount instanceof Mob mob) || !mount.m_20137_(CONTROL)) {
            return;
        }
        // Each previous-state tag is removed, and whether it was present becomes the restored
        // flag. The control-state byte is left as the rider last set it.
        mob.m_21557_(mount.m_20137_(PREVIOUS_NO_AI));
        mob.m_20242_(mount.m_20137_(PREVIOUS_NO_GRAVITY));
        mob.m_20256_(Vec3.f_82478_);
    }

    /**
     * Missing methods and invoke failures are swallowed.
     */
    private static void invoke(Entity target, String name, Class<?> parameter, Object value) {
        try {
            target.getClass().getMethod(name, parameter).invoke(target, value);
        } catch (Throwable ignored) {
        }
    }

    private static Boolean invokeBoolean(Entity target, String name) {
        try {
            return (Boolean) target.getClass().getMethod(name).invoke(target);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static UUID invokeUuid(Entity target, String name) {
        try {
            Object value = target.getClass().getMethod(name).invoke(target);
            // A non-UUID result is treated as absent.
            return value instanceof UUID uuid ? uuid : null;
        } catch (Throwable ignored) {
            return null;
        }
    }
}
