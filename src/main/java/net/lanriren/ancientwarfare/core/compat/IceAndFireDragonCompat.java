/*
 * Bridges to Ice and Fire's dragon entity through reflection, so the mod can check, mount, steer,
 * pose and make a dragon breathe or bite without linking against that mod. dragonClass() loads the
 * base class and caches method and field handles once in static fields. The accessors then use
 * those handles, and either fall back to plain entity values, do nothing, or throw
 * IllegalStateException when a cached call fails. Rider control is marked by a persistent-data key
 * that stopNativeAI writes and restoreNativeAI removes. restrictNativeGrief reads that key
 * together with a thread-local that canAlterBlock sets during its break check.
 */
package net.lanriren.ancientwarfare.core.compat;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;
import net.lanriren.ancientwarfare.core.AncientWarfareCore;

/** Small reflective helper for Ice and Fire's dragons. */
public final class IceAndFireDragonCompat {
    /**
     * Resolved once by dragonClass(). If it cannot be loaded, isDragon is false for every entity
     * and every dragon-only method returns early.
     */
    private static final String DRAGON_BASE = "com.github.alexthe666.iceandfire.entity.EntityDragonBase";
    private static Class<?> dragonClass;
    private static Method riderAnchor;
    private static Method headPosition;
    private static Method renderSize;
    private static Method canGrief;
    private static Method canDragonBreak;
    /**
     * Holds the dragon whose block break canAlterBlock is checking on this thread, so
     * restrictNativeGrief can let that one check through while rider control is on.
     */
    private static final ThreadLocal<Entity> checkingBreach = new ThreadLocal<>();
    private static Constructor<?> griefEvent;
    private static Method dragonStage;
    private static Method dragonPitch;
    private static Method breathReady;
    private static Method stimulateFire;
    private static Field fireTicks;
    private static Field previousDragonPitch;
    /**
     * Set before the lookup so a failed lookup is never retried. The lookup is synchronized;
     * these fields are not.
     */
    private static boolean searched;
    /**
     * Persistent-data key. Its presence marks rider control, and its boolean value is the mob's
     * no-AI flag from before stopNativeAI.
     */
    private static final String PREVIOUS_AI = "AncientWarfareDragonPriorNoAi";

    private IceAndFireDragonCompat() {}

    private static synchronized Class<?> dragonClass() {
        if (!searched) {
            searched = true;
            try {
                dragonClass = Class.forName(DRAGON_BASE);
                // Handles are filled in order. If one lookup fails, those before it stay set and
                // the rest stay null, while dragonClass itself is kept. Example: a missing
                // getDragonStage leaves riderAnchor, headPosition and renderSize usable, and
                // stage() then returns its fallback.
                try {
                    riderAnchor = dragonClass.getMethod("getRiderPosition");
                    headPosition = dragonClass.getMethod("getHeadPosition");
                    renderSize = dragonClass.getMethod("getRenderSize");
                    dragonStage = dragonClass.getMethod("getDragonStage");
                    dragonPitch = dragonClass.getMethod("setDragonPitch", float.class);
                    previousDragonPitch = dragonClass.getField("prevDragonPitch");
                    breathReady = dragonClass.getMethod("isActuallyBreathingFire");
                    stimulateFire = dragonClass.getMethod("stimulateFire", double.class, double.class, double.class, int.class);
                    // fireTicks is reached with getDeclaredField and made accessible, because
                    // getField only finds public members.
                    fireTicks = dragonClass.getDeclaredField("fireTicks");
                    fireTicks.setAccessible(true);
                    Class<?> utils = Class.forName("com.github.alexthe666.iceandfire.entity.util.DragonUtils");
                    canGrief = utils.getMethod("canGrief", dragonClass);
                    canDragonBreak = utils.getMethod("canDragonBreak", BlockState.class, Entity.class);
                    griefEvent = Class.forName("com.github.alexthe666.iceandfire.api.event.GenericGriefEvent").getConstructor(
                            LivingEntity.class,
                            double.class,
                            double.class,
                            double.class);
                } catch (ReflectiveOperationException ex) {
                    AncientWarfareCore.LOG.warn("An Ice and Fire dragon pose method is unavailable", ex);
                }
            } catch (Throwable ignored) {
                dragonClass = null;
            }
        }
        return dragonClass;
    }

    public static boolean isDragon(Entity entity) {
        Class<?> type = dragonClass();
        return type != null && entity != null && type.isInstance(entity);
    }

    /** Command ownership only mounts a tame Ice and Fire dragon of stage 3 or more that has no real player already. */
    public static boolean canBeMountedBy(Entity dragon, UUID owner) {
        if (isDragon(dragon) && owner != null) {
            long playerPassengers = dragon.m_20197_().stream().filter(p -> p instanceof Player).count();
            if (playerPassengers > 0) {
                AncientWarfareCore.LOG.info("Dragon mount rejected: dragon has {} real player passenger(s), passengers={}", playerPassengers, dragon.m_20197_());
                return false;
            }
            // A null result from the reflective fallback counts as not tame, because only
            // Boolean.TRUE passes the check below.
            Boolean tame = dragon instanceof TamableAnimal tamable ? Boolean.valueOf(tamable.m_21824_()) : invokeBoolean(dragon, "isTame");
            // Read reflectively even when the getDragonStage handle was cached. A null stage
            // rejects. Example: stage 2 is rejected and stage 3 is accepted.
            Integer stage = invokeInt(dragon, "getDragonStage");
            UUID dragonOwner = ownerUuid(dragon);
            boolean valid = Boolean.TRUE.equals(tame)
                    && stage != null && stage >= 3
                    && owner.equals(dragonOwner);
            if (!valid) {
                AncientWarfareCore.LOG.info("Dragon mount rejected: tame={}, stage={}, dragonOwner={}, commandOwner={}, passengers={}, class={}",
                        tame, stage, dragonOwner, owner, dragon.m_20197_().size(), dragon.getClass().getName());
            }
            return valid;
        }
        return false;
    }

    /**
     * Works on any entity, not only a dragon. The dismount call only runs when the guard on the
     * rider holds.
     */
    public static void detachRealPassenger(Entity rider) {
        if (rider != null && rider.m_20159_()) {
            rider.m_8127_();
        }
    }

    /** Drops non-player passengers and clears target, flight state and animation before a rider is attached. */
    public static void prepareForRider(Entity dragon) {
        if (!isDragon(dragon)) {
            return;
        }
        // Iterates over a copy because dismounting changes the passenger list while it is being
        // walked.
        for (Entity passenger : new ArrayList<>(dragon.m_20197_())) {
            if (!(passenger instanceof Player)) {
                passenger.m_8127_();
            }
        }
        clearNativeTarget(dragon);
        // Each reflective setter does nothing when the method is missing, so a partial Ice and
        // Fire API still lets the rest of the preparation run.
        invoke(dragon, "setFlying", new Class[]{boolean.class}, new Object[]{false});
        invoke(dragon, "setHovering", new Class[]{boolean.class}, new Object[]{false});
        invoke(dragon, "setTackling", new Class[]{boolean.class}, new Object[]{false});
        clearAnimation(dragon);
    }

    public static void clearNativeTarget(Entity dragon) {
        // Applies to any Mob and only calls the setter when a target is set.
        if (dragon instanceof Mob mob && mob.m_5448_() != null) {
            mob.m_6710_(null);
        }
    }

    public static void setFlightTarget(Entity dragon, Vec3 target) {
        if (!isDragon(dragon) || target == null) {
            return;
        }
        try {
            // flightManager is looked up on every call rather than cached. A missing field, a null
            // manager or a missing method is swallowed.
            Object manager = dragon.getClass().getField("flightManager").get(dragon);
            Method method = manager.getClass().getMethod("setFlightTarget", Vec3.class);
            method.invoke(manager, target);
        } catch (Throwable ignored) {
        }
    }

    public static void setFlying(Entity dragon, boolean flying) {
        if (isDragon(dragon)) {
            invoke(dragon, "setFlying", new Class[]{boolean.class}, new Object[]{flying});
        }
    }

    public static void setHovering(Entity dragon, boolean hovering) {
        if (isDragon(dragon)) {
            invoke(dragon, "setHovering", new Class[]{boolean.class}, new Object[]{hovering});
        }
    }

    public static void setTackling(Entity dragon, boolean tackling) {
        if (isDragon(dragon)) {
            invoke(dragon, "setTackling", new Class[]{boolean.class}, new Object[]{tackling});
        }
    }

    /** Uses Ice and Fire's own grief rules, and posts its grief event when committing. */
    public static boolean canAlterBlock(Entity dragon, BlockPos pos, boolean committing) {
        // All three grief handles must be present. If any lookup failed, every block change is
        // refused.
        if (!isDragon(dragon) || canGrief == null || canDragonBreak == null || griefEvent == null) {
            return false;
        }
        try {
            if (!(Boolean) canGrief.invoke(null, dragon)) {
                return false;
            }
            // Marks this dragon so restrictNativeGrief returns false for it during Ice and Fire's
            // own break check. The finally clears the mark even if the invoke throws.
            checkingBreach.set(dragon);
            try {
                if (!(Boolean) canDragonBreak.invoke(null, dragon.m_9236_().m_8055_(pos), dragon)) {
                    return false;
                }
            } finally {
                checkingBreach.remove();
            }
            // A dry run stops here, so it never posts the grief event.
            if (!committing) {
                return true;
            }
            Event event = (Event) griefEvent.newInstance(dragon, (double) pos.m_123341_(), (double) pos.m_123342_(), (double) pos.m_123343_());
            // post returns true when a listener cancels the event, so a cancelled event means the
            // block may not be changed.
            return !MinecraftForge.EVENT_BUS.post(event);
        } catch (ReflectiveOperationException ex) {
            return false;
        }
    }

    /** True while rider control is active, except during this class's own break check. */
    public static boolean restrictNativeGrief(Entity dragon) {
        // Takes no instance check, so it works on any entity. Example: with the key present and no
        // break check running, it returns true. Inside canAlterBlock for the same dragon, it
        // returns false.
        return hasRiderControl(dragon) && checkingBreach.get() != dragon;
    }

    public static void setBreathingFire(Entity dragon, boolean breathing) {
        if (!isDragon(dragon)) {
            return;
        }
        invoke(dragon, "setBreathingFire", new Class[]{boolean.class}, new Object[]{breathing});
    }

    /** Resets the dragon's private fire timer and starts breathing fire. */
    public static void beginBreath(Entity dragon) {
        // The field is written without an instance check, so the caller must pass a dragon once
        // the handle exists.
        if (fireTicks != null) {
            try {
                fireTicks.setInt(dragon, 0);
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException("Ice and Fire breath timer", ex);
            }
        }
        setBreathingFire(dragon, true);
    }

    public static boolean breathReady(Entity dragon) {
        // A missing handle means not ready. A failing invoke throws instead of reporting false.
        if (breathReady == null) {
            return false;
        }
        try {
            return (Boolean) breathReady.invoke(dragon);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("Ice and Fire breath readiness", ex);
        }
    }

    /** Plays the species' breath sound from Ice and Fire's sound registry. */
    public static void playBreathSound(Entity dragon) {
        // Maps the entity type's registry path to an Ice and Fire sound name. Example: fire_dragon
        // becomes iceandfire:firedragon_breath. Any other type plays nothing.
        String species = BuiltInRegistries.f_256780_.m_7981_(dragon.m_6095_()).m_135815_();
        String sound = switch (species) {
            case "fire_dragon" -> "firedragon_breath";
            case "ice_dragon" -> "icedragon_breath";
            case "lightning_dragon" -> "lightningdragon_breath";
            default -> null;
        };
        if (sound != null) {
            SoundEvent event = BuiltInRegistries.f_256894_
                    .m_7745_(new ResourceLocation("iceandfire", sound));
            if (event != null) {
                // Volume 4 and pitch 1. Nothing plays if the sound is not registered.
                dragon.m_5496_(event, 4F, 1F);
            }
        }
    }

    /** Restarts the dragon's bite animation. */
    public static void startBiteAnimation(Entity dragon) {
        if (!isDragon(dragon)) {
            return;
        }
        try {
            // Reads the static bite animation from the runtime class. The tick is reset to 0
            // before the animation is set, so it starts from its first frame. Any failure is
            // swallowed.
            Object animation = dragon.getClass().getField("ANIMATION_BITE").get(null);
            if (animation != null) {
                invoke(dragon, "setAnimationTick", new Class[]{int.class}, new Object[]{0});
                invoke(dragon, "setAnimation", new Class[]{animation.getClass()}, new Object[]{animation});
            }
        } catch (Throwable ignored) {
        }
    }

    public static void stimulateFireAt(Entity dragon, Vec3 point) {
        if (!isDragon(dragon) || point == null || stimulateFire == null) {
            return;
        }
        try {
            // Passes the point's x, y and z coordinates with an int argument of 1. Without the
            // handle, or for a non-dragon, nothing is emitted.
            stimulateFire.invoke(dragon, point.f_82479_, point.f_82480_, point.f_82481_, 1);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("Ice and Fire breath emission", ex);
        }
    }

    /** Ice and Fire's own rider anchor, falling back to the passengers' riding offset. */
    public static Vec3 riderPosition(Entity dragon) {
        if (isDragon(dragon) && riderAnchor != null) {
            try {
                return (Vec3) riderAnchor.invoke(dragon);
            } catch (ReflectiveOperationException ex) {
                AncientWarfareCore.LOG.warn("Could not read the Ice and Fire rider position", ex);
                // Clearing the handle makes the warning appear once, and later calls go straight
                // to the fallback offset.
                riderAnchor = null;
            }
        }
        return dragon.m_20182_().m_82520_(0D, dragon.m_6048_(), 0D);
    }

    /** The rider anchor raised by the rider's height. */
    public static Vec3 riderPosition(Entity dragon, LivingEntity rider) {
        // Adds the rider's height on top of the anchor, so the result is the top of the seated
        // rider.
        return riderPosition(dragon).m_82520_(0D, rider.m_20206_(), 0D);
    }

    public static Vec3 headPosition(Entity dragon) {
        // Not guarded by isDragon. Once the handle exists, a non-dragon argument makes invoke
        // throw. Without the handle, it uses a vanilla entity position.
        if (headPosition != null) {
            try {
                return (Vec3) headPosition.invoke(dragon);
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException("Ice and Fire dragon head position", ex);
            }
        }
        return dragon.m_146892_();
    }

    public static int stage(Entity dragon) {
        if (dragonStage != null) {
            try {
                return (Integer) dragonStage.invoke(dragon);
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException("Ice and Fire dragon stage", ex);
            }
        }
        // Every entity reports 5 when the getDragonStage handle is missing.
        return 5;
    }

    /** The dragon's render size, or three times its width without it. */
    public static double size(Entity dragon) {
        if (renderSize != null) {
            try {
                // getRenderSize returns a boxed float, which is unboxed and widened to double.
                return (Float) renderSize.invoke(dragon);
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException("Ice and Fire dragon size", ex);
            }
        }
        return dragon.m_20205_() * 3D;
    }

    public static float previousPitch(Entity dragon) {
        if (previousDragonPitch != null) {
            try {
                return previousDragonPitch.getFloat(dragon);
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException("Ice and Fire previous dragon pitch", ex);
            }
        }
        // Without the field, the entity's own current rotation value stands in for the previous
        // pitch.
        return dragon.m_146909_();
    }

    /** Sets the dragon's pitch through Ice and Fire's own setter. */
    public static void pitch(Entity dragon, float angle) {
        // Without the setter, the call does nothing.
        if (dragonPitch != null) {
            try {
                dragonPitch.invoke(dragon, angle);
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException("Ice and Fire dragon pitch", ex);
            }
        }
    }

    /** Deals the dragon's attack damage to the target as a mob attack. */
    public static void bite(Entity dragon, LivingEntity target) {
        // Works for any Mob that has an attack-damage attribute. The damage source is a mob attack
        // from the dragon, and the hurt result is ignored.
        if (dragon instanceof Mob mob && mob.m_21051_(Attributes.f_22281_) != null) {
            target.m_6469_(mob.m_269291_().m_269333_(mob), (float) mob.m_21133_(Attributes.f_22281_));
        }
    }

    /** Clears the dragon's active animation. */
    public static void clearAnimation(Entity dragon) {
        if (isDragon(dragon)) {
            clearDragonAnimation(dragon);
        }
    }

    public static boolean hasRiderControl(Entity dragon) {
        // The key lives in Forge persistent data, which is saved with the entity, so the control
        // state lasts until restoreNativeAI removes it.
        return dragon.getPersistentData().m_128441_(PREVIOUS_AI);
    }

    public static void stopNativeAI(Entity dragon) {
        // Records only on the first call, so a repeated stop cannot overwrite the saved prior flag
        // with the frozen one. It then stops navigation and turns AI off.
        if (dragon instanceof Mob mob && !mob.getPersistentData().m_128441_(PREVIOUS_AI)) {
            mob.getPersistentData().m_128379_(PREVIOUS_AI, mob.m_21525_());
            mob.m_21573_().m_26573_();
            mob.m_21557_(true);
        }
    }

    public static void restoreNativeAI(Entity dragon) {
        if (dragon instanceof Mob mob && mob.getPersistentData().m_128441_(PREVIOUS_AI)) {
            mob.m_21557_(mob.getPersistentData().m_128471_(PREVIOUS_AI));
            mob.getPersistentData().m_128473_(PREVIOUS_AI);
            // Gravity is switched back on without any saved prior value.
            mob.m_20242_(false);
        }
    }

    private static void clearDragonAnimation(Entity dragon) {
        try {
            // The Citadel interface is looked up on every call. A missing class, field or matching
            // setAnimation is silently ignored.
            Class<?> animated = Class.forName("com.github.alexthe666.citadel.animation.IAnimatedEntity");
            Object none = animated.getField("NO_ANIMATION").get(null);
            java.lang.reflect.Method set = dragon.getClass().getMethod("setAnimation", none.getClass());
            set.invoke(dragon, none);
        } catch (Throwable ignored) {
        }
    }

    /**
     * getMethod finds only public methods, including inherited ones. Every failure is swallowed,
     * so callers get no signal.
     */
    private static void invoke(Object target, String name, Class<?>[] types, Object[] args) {
        try {
            target.getClass().getMethod(name, types).invoke(target, args);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Any failure, including a non-Boolean result, gives null.
     */
    private static Boolean invokeBoolean(Object target, String name) {
        try {
            return (Boolean) target.getClass().getMethod(name).invoke(target);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Any failure, including a non-Integer result, gives null.
     */
    private static Integer invokeInt(Object target, String name) {
        try {
            return (Integer) target.getClass().getMethod(name).invoke(target);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static UUID invokeUuid(Object target, String name) {
        try {
            return (UUID) target.getClass().getMethod(name).invoke(target);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Tries the stored UUID, then the resolved owner entity, then reflective getOwnerUUID, then
     * reflective getOwner when it yields a LivingEntity. It returns null if none gives an answer.
     */
    private static UUID ownerUuid(Entity dragon) {
        if (dragon instanceof OwnableEntity ownable) {
            UUID direct = ownable.m_21805_();
            if (direct != null) {
                return direct;
            }
            Entity owner = ownable.m_269323_();
            if (owner != null) {
                return owner.m_20148_();
            }
        }
        UUID direct = invokeUuid(dragon, "getOwnerUUID");
        if (direct != null) {
            return direct;
        }
        try {
            Object owner = dragon.getClass().getMethod("getOwner").invoke(dragon);
            if (!(owner instanceof LivingEntity living)) {
                return null;
            }
            return living.m_20148_();
        } catch (Throwable ignored) {
            return null;
        }
    }
}
