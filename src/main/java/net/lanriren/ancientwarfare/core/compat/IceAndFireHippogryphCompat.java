/*
 * Lets the mod work with an external hippogryph entity class that it reaches only by name through
 * reflection. The class is looked up once and cached, and each public helper first checks
 * isHippogryph, so calls on other entities do nothing. canBeMountedBy uses vanilla interfaces
 * where the entity implements them and falls back to reflective calls otherwise. takeControl and
 * restoreAfterRider share state through entity tags: takeControl records the mob's prior flags as
 * tags before overriding them, and restoreAfterRider reads those tags back.
 */
package net.lanriren.ancientwarfare.core.compat;

import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Saddleable;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.phys.Vec3;

public final class IceAndFireHippogryphCompat {
    /**
     * Loaded with Class.forName at run time, so this class still works when that entity class is
     * not on the classpath.
     */
    private static final String CLASS_NAME = "com.github.alexthe666.iceandfire.entity.EntityHippogryph";

    private static Class<?> hippogryphClass;
    /**
     * Set on the first lookup even when it fails, so a missing class is looked up only once and
     * then stays null.
     */
    private static boolean searched;

    private IceAndFireHippogryphCompat() {
    }

    /**
     * Synchronized so two threads cannot both run the lookup; any Throwable, including linkage
     * errors, leaves the cached class null.
     */
    private static synchronized Class<?> type() {
        if (!searched) {
            searched = true;
            try {
                hippogryphClass = Class.forName(CLASS_NAME);
            } catch (Throwable ignored) {
                hippogryphClass = null;
            }
        }
        return hippogryphClass;
    }

    public static boolean isHippogryph(Entity entity) {
        Class<?> type = type();
        return type != null && entity != null && type.isInstance(entity);
    }

    /**
     * All four checks must pass: tame, saddled, owned by the given UUID, and an empty m_20197_
     * list. For example, a tame, saddled mount owned by the caller that already lists a passenger
     * returns false.
     */
    public static boolean canBeMountedBy(Entity mount, UUID owner) {
        if (!isHippogryph(mount) || owner == null) {
            return false;
        }
        // Boxed Booleans let a failed reflective call yield null, which Boolean.TRUE.equals below
        // treats as false.
        Boolean tame = mount instanceof TamableAnimal tamable ? Boolean.valueOf(tamable.m_21824_()) : invokeBoolean(mount, "isTame");
        Boolean saddled = mount instanceof Saddleable saddleable ? Boolean.valueOf(saddleable.m_6254_()) : invokeBoolean(mount, "isSaddled");
        UUID mountOwner = null;
        if (mount instanceof TamableAnimal tamable) {
            mountOwner = tamable.m_21805_();
        }
        // Reached when the mount is not a TamableAnimal or m_21805_ gave null; the reflective
        // getter is then the second source for the owner.
        if (mountOwner == null) {
            mountOwner = invokeUuid(mount, "getOwnerUUID");
        }
        return Boolean.TRUE.equals(tame) && Boolean.TRUE.equals(saddled) && owner.equals(mountOwner) && mount.m_20197_().isEmpty();
    }

    private static final String CONTROL = "aw_hippogryph_rider";
    /**
     * The PREVIOUS_ tags exist only when the flag was already true before control was taken, so
     * their absence means false.
     */
    private static final String PREVIOUS_NO_AI = "aw_hippogryph_previous_no_ai";
    private static final String PREVIOUS_NO_GRAVITY = "aw_hippogryph_previous_no_gravity";

    public static boolean hasRiderControl(Entity mount) {
        return mount.m_19880_().contains(CONTROL);
    }

    public static void takeControl(Mob mount) {
        // Returning early keeps a second call from recording the forced true flags as the mob's
        // earlier state.
        if (hasRiderControl(mount)) {
            return;
        }
        if (mount.m_21525_()) {
            mount.m_20049_(PREVIOUS_NO_AI);
        }
        if (mount.m_20068_()) {
            mount.m_20049_(PREVIOUS_NO_GRAVITY);
        }
        // The earlier flags are tagged before m_21557_ and m_20242_ overwrite them; reversing that
        // order would record the forced values.
        mount.m_20049_(CONTROL);
        mount.m_21573_().m_26573_();
        mount.m_6710_(null);
        mount.m_21557_(true);
        mount.m_20242_(true);
        mount.m_20256_(Vec3.f_82478_);
        setControlState(mount, (byte) 0);
        setHovering(mount, false);
    }

    public static void restoreAfterRider(Entity mount) {
        if (!(mount instanceof Mob mob)) {
            return;
        }
        // Without the control tag the mob was never taken over, so its flags are left as they are.
        if (!mount.m_20137_(CONTROL)) {
            return;
        }
        // A missing tag restores false, which matches how takeControl tags only flags that were
        // true.
        mob.m_21557_(mount.m_20137_(PREVIOUS_NO_AI));
        mob.m_20242_(mount.m_20137_(PREVIOUS_NO_GRAVITY));
        mob.m_20256_(Vec3.f_82478_);
        prepareForRider(mob);
    }

    public static void prepareForRider(Entity mount) {
        if (!isHippogryph(mount)) {
            return;
        }
        invoke(mount, "setFlying", boolean.class, false);
        invoke(mount, "setHovering", boolean.class, false);
        invoke(mount, "setControlState", byte.class, (byte) 0);
    }

    public static void setFlying(Entity mount, boolean value) {
        if (isHippogryph(mount)) {
            invoke(mount, "setFlying", boolean.class, value);
        }
    }

    public static void setHovering(Entity mount, boolean value) {
        if (isHippogryph(mount)) {
            invoke(mount, "setHovering", boolean.class, value);
        }
    }

    public static void setAttack(Entity mount, boolean value) {
        if (isHippogryph(mount)) {
            invoke(mount, "attack", boolean.class, value);
        }
    }

    public static void setControlState(Entity mount, byte value) {
        if (isHippogryph(mount)) {
            invoke(mount, "setControlState", byte.class, value);
        }
    }

    /**
     * getMethod finds only public methods, including inherited ones; a missing method or a failed
     * call is swallowed and does nothing.
     */
    private static void invoke(Entity target, String name, Class<?> parameter, Object value) {
        try {
            Method method = target.getClass().getMethod(name, parameter);
            method.invoke(target, value);
        } catch (Throwable ignored) {
        }
    }

    private static Boolean invokeBoolean(Entity target, String name) {
        try {
            // A missing method, a failed call or a non-Boolean result all end in null.
            return (Boolean) target.getClass().getMethod(name).invoke(target);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static UUID invokeUuid(Entity target, String name) {
        try {
            Object value = target.getClass().getMethod(name).invoke(target);
            return value instanceof UUID uuid ? uuid : null;
        } catch (Throwable ignored) {
            return null;
        }
    }
}
