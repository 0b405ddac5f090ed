/*
 * Holds the code that refers to Iron's Spells types directly and is reached only through
 * reflection from IronsSpellbooksCompat after the mod is found loaded. The factories return the
 * Iron's-specific entity subclasses.
 */
package net.lanriren.ancientwarfare.core.compat;

import io.redspace.ironsspellbooks.api.spells.ISpellContainer;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.lanriren.ancientwarfare.core.entity.CombatNpcEntity;
import net.lanriren.ancientwarfare.core.entity.FactionSpellcasterNpcEntity;
import net.lanriren.ancientwarfare.core.entity.IronsCombatNpcEntity;
import net.lanriren.ancientwarfare.core.entity.IronsFactionSpellcasterNpcEntity;

final class IronsSpellbooksCompatImpl {
    private IronsSpellbooksCompatImpl() {
    }

    static CombatNpcEntity createCombatNpc(EntityType<? extends CombatNpcEntity> entityType, Level level) {
        return new IronsCombatNpcEntity(entityType, level);
    }

    static FactionSpellcasterNpcEntity createFactionSpellcaster(
        EntityType<? extends FactionSpellcasterNpcEntity> entityType,
        Level level
    ) {
        return new IronsFactionSpellcasterNpcEntity(entityType, level);
    }

    /**
     * True only when the stack is a spell container, the container it yields is non-null and that
     * container is not empty.
     */
    static boolean isSpellContainer(ItemStack stack) {
        return ISpellContainer.isSpellContainer(stack)
            && ISpellContainer.get(stack) != null
            && !ISpellContainer.get(stack).isEmpty();
    }
}
