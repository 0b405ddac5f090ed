/*
 * A stationary trebuchet. It keeps the mobile trebuchet's firing but zeroes its velocity every
 * tick. The rider's forward input changes launch velocity, and turning is ignored.
 */
package net.lanriren.ancientwarfare.core.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.lanriren.ancientwarfare.core.item.TrebuchetFixedItem;

public class TrebuchetFixedEntity extends TrebuchetMobileEntity {

    private static final Component MENU_TITLE = Component.m_237115_("container.ancientwarfare.trebuchet_fixed");

    public TrebuchetFixedEntity(EntityType<? extends TrebuchetFixedEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public void setVehicleInput(float forward, float turn) {
        // Passes forward × 0.01 to adjustLaunchVelocity, for example 0.01 for full forward and
        // -0.01 for full reverse. The turn argument is discarded.
        if (Math.abs(forward) > 0.0001F) {
            adjustLaunchVelocity(forward * 0.01F);
        }
        // Clears the stored inputs, so no movement or turning input outlives the call.
        this.inputForward = 0.0F;
        this.inputTurn = 0.0F;
    }

    @Override
    protected void updateVehicleMotion() {
        // Velocity is reset every tick, so this method never produces motion.
        m_20256_(Vec3.f_82478_);
    }

    @Override
    protected Component getMenuTitle() {
        return MENU_TITLE;
    }

    @Override
    protected Vec3 getPassengerOffset() {
        return new Vec3(0.0D, 0.35D, 1.425D);
    }

    @Override
    protected void m_19956_(Entity passenger, MoveFunction moveFunction) {
        if (m_20363_(passenger)) {
            // The seat turns with body yaw only, unlike the turret subclass, which adds turret
            // yaw.
            Vec3 offset = getPassengerOffset().m_82524_(-m_146908_() * ((float)Math.PI / 180.0F));
            moveFunction.m_20372_(passenger, m_20185_() + offset.f_82479_, m_20186_() + offset.f_82480_, m_20189_() + offset.f_82481_);
        }
    }

    @Override
    protected ItemStack createPackedItem() {
        ItemStack stack = new ItemStack(TrebuchetFixedItem.itemForMaterialLevel(getMaterialLevel()));
        CompoundTag tag = new CompoundTag();
        saveCartData(tag);
        stack.m_41784_().m_128365_("TrebuchetFixedData", tag);
        return stack;
    }

    @Override
    public double muzzleHeight() {
        // Overrides the mobile trebuchet's 8.59375.
        return 7.84375D;
    }
}
