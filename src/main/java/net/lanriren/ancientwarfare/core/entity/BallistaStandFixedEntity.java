/*
 * A ballista stand whose turret never turns sideways: turret yaw stays at 0 and only pitch can be
 * adjusted. BallistaMobileEntity checks for this class to restrict NPC targets to the stand's body
 * yaw. When packed, it becomes the turret stand item with the fixed variant selected.
 */
package net.lanriren.ancientwarfare.core.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.lanriren.ancientwarfare.core.item.BallistaTurretStandItem;

@SuppressWarnings("EntityConstructor")
public class BallistaStandFixedEntity extends BallistaTurretStandEntity {
    private static final Component MENU_TITLE = Component.m_237115_("container.ancientwarfare.ballista_stand_fixed");

    public BallistaStandFixedEntity(EntityType<? extends BallistaStandFixedEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public void adjustTurret(float pitchDelta, float yawDelta) {
        super.adjustTurret(pitchDelta, 0.0F);
        // Yaw is reset explicitly because the parent keeps the current yaw when the fixed flag is
        // off, so a nonzero stored value would otherwise remain.
        setTurretYaw(0.0F);
    }

    @Override
    protected Component getMenuTitle() {
        return MENU_TITLE;
    }

    @Override
    protected ItemStack createPackedItem() {
        // Passing true selects the fixed variant of the turret stand item.
        ItemStack stack = new ItemStack(BallistaTurretStandItem.itemForMaterialLevel(getMaterialLevel(), true));
        CompoundTag tag = new CompoundTag();
        saveCartData(tag);
        stack.m_41784_().m_128365_("BallistaTurretStandData", tag);
        return stack;
    }
}
