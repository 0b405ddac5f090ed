/*
 * A fixed trebuchet whose turret rotates freely. Forward input adjusts launch velocity, turn input
 * swings the turret, and the rider's seat follows the body yaw plus the turret yaw.
 */
package net.lanriren.ancientwarfare.core.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.lanriren.ancientwarfare.core.item.TrebuchetTurretItem;

public class TrebuchetTurretEntity extends TrebuchetFixedEntity {

    private static final Component MENU_TITLE = Component.m_237115_("container.ancientwarfare.trebuchet_turret");

    public TrebuchetTurretEntity(EntityType<? extends TrebuchetTurretEntity> type, Level level) {
        super(type, level);
        // This call and the one in the mobile trebuchet's constructor both reach the override
        // below, so every setFixedTurret call leaves the turret unfixed.
        setFixedTurret(false);
    }

    @Override
    public void setFixedTurret(boolean fixedTurret) {
        setFixedTurretRaw(false);
    }

    @Override
    public void setVehicleInput(float forward, float turn) {
        if (Math.abs(forward) > 0.0001F) {
            adjustLaunchVelocity(forward * 0.01F);
        }
        if (Math.abs(turn) > 0.0001F) {
            // Swings the turret by twice the turn input, reversed; for example, turn 1 passes -2
            // to adjustTurret.
            adjustTurret(-turn * 2.0F);
        }
        this.inputForward = 0.0F;
        this.inputTurn = 0.0F;
    }

    @Override
    protected float clampTurretYaw(float yaw) {
        // Wraps into the range 0 to 360 with no limit on travel: -30 gives 330, and 725 gives 5.
        float wrapped = yaw % 360.0F;
        return wrapped < 0.0F ? wrapped + 360.0F : wrapped;
    }

    @Override
    protected Component getMenuTitle() {
        return MENU_TITLE;
    }

    @Override
    protected Vec3 getPassengerOffset() {
        return new Vec3(0.0D, 0.55D, 1.275D);
    }

    @Override
    protected void m_19956_(Entity passenger, MoveFunction moveFunction) {
        if (m_20363_(passenger)) {
            // Adds turret yaw to body yaw before rotating the offset, so the seat swings round
            // with the turret. At body yaw 0 and turret yaw 90, it is carried a quarter turn
            // round.
            Vec3 offset = getPassengerOffset().m_82524_(-(m_146908_() + getTurretYaw()) * ((float)Math.PI / 180.0F));
            moveFunction.m_20372_(passenger, m_20185_() + offset.f_82479_, m_20186_() + offset.f_82480_, m_20189_() + offset.f_82481_);
        }
    }

    @Override
    protected ItemStack createPackedItem() {
        ItemStack stack = new ItemStack(TrebuchetTurretItem.itemForMaterialLevel(getMaterialLevel()));
        CompoundTag tag = new CompoundTag();
        saveCartData(tag);
        stack.m_41784_().m_128365_("TrebuchetTurretData", tag);
        return stack;
    }

    @Override
    public double muzzleHeight() {
        // Falls between the fixed trebuchet's 7.84375 and the mobile trebuchet's 8.59375.
        return 8.4375D;
    }
}
