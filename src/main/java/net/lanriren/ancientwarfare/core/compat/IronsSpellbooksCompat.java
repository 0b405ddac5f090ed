/*
 * Gives the rest of the code factory methods and an item test that work whether or not Iron's
 * Spells is installed. When the mod is loaded, each call reaches IronsSpellbooksCompatImpl through
 * reflection, so the classes that depend on Iron's Spells are only loaded in that case. If the
 * lookup or the call fails, the error is logged. The factories then build the plain entity, and
 * isSpellContainer returns false.
 */
package net.lanriren.ancientwarfare.core.compat;

import java.lang.reflect.Method;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.lanriren.ancientwarfare.core.AncientWarfareCore;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.entity.CombatNpcEntity;
import net.lanriren.ancientwarfare.core.entity.FactionSpellcasterNpcEntity;

public final class IronsSpellbooksCompat {
    private static final String MOD_ID = "irons_spellbooks";

    private IronsSpellbooksCompat() {
    }

    public static boolean isLoaded() {
        return AWCorePlatform.isModLoaded(MOD_ID);
    }

    public static CombatNpcEntity createCombatNpc(EntityType<? extends CombatNpcEntity> entityType, Level level) {
        if (isLoaded()) {
            try {
                return (CombatNpcEntity) invoke("createCombatNpc", new Class<?>[] { EntityType.class, Level.class },
                    entityType, level);
            } catch (ReflectiveOperationException | LinkageError error) {
                // Falls through to the plain CombatNpcEntity after logging, so spawning still
                // succeeds.
                AncientWarfareCore.LOG.error("Iron's Spells is present but its NPC compatibility API could not be linked",
                    error);
            }
        }
        return new CombatNpcEntity(entityType, level);
    }

    public static FactionSpellcasterNpcEntity createFactionSpellcaster(
        EntityType<? extends FactionSpellcasterNpcEntity> entityType,
        Level level
    ) {
        if (isLoaded()) {
            try {
                return (FactionSpellcasterNpcEntity) invoke(
                    "createFactionSpellcaster",
                    new Class<?>[] { EntityType.class, Level.class },
                    entityType,
                    level
                );
            } catch (ReflectiveOperationException | LinkageError error) {
                AncientWarfareCore.LOG.error(
                    "Iron's Spells is present but its faction spellcaster compatibility API could not be linked",
                    error
                );
            }
        }
        return new FactionSpellcasterNpcEntity(entityType, level);
    }

    public static boolean isSpellContainer(ItemStack stack) {
        // Null stacks and stacks reported empty are rejected before any reflective call.
        if (!isLoaded() || stack == null || stack.m_41619_()) {
            return false;
        }
        try {
            return Boolean.TRUE.equals(invoke("isSpellContainer", new Class<?>[] { ItemStack.class }, stack));
        } catch (ReflectiveOperationException | LinkageError error) {
            AncientWarfareCore.LOG.error("Failed to inspect an Iron's Spells item", error);
            return false;
        }
    }

    /**
     * The class and method are looked up again on every call. setAccessible is needed because the
     * implementation class and its methods are package-private. Exceptions thrown inside the
     * target arrive as InvocationTargetException, which is a ReflectiveOperationException and so
     * is caught by the callers.
     */
    private static Object invoke(String name, Class<?>[] parameterTypes, Object... arguments)
        throws ReflectiveOperationException {
        Class<?> implementation = Class.forName(
            "net.lanriren.ancientwarfare.core.compat.IronsSpellbooksCompatImpl"
        );
        Method method = implementation.getDeclaredMethod(name, parameterTypes);
        method.setAccessible(true);
        return method.invoke(null, arguments);
    }
}
