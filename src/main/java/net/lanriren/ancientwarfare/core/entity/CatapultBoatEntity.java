/*
 * Water-going catapult whose turret is always fixed. Rider input steers it only while it is in
 * water; otherwise it drifts and falls. Each motion update also advances a rotation counter. The
 * seat and muzzle positions are set for this vehicle, and packing writes its data under its own
 * tag.
 */
package net.lanriren.ancientwarfare.core.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.lanriren.ancientwarfare.core.item.CatapultBoatItem;

public class CatapultBoatEntity extends CatapultMobileEntity {
    private static final Component MENU_TITLE = Component.m_237115_("container.ancientwarfare.catapult_boat");

    public CatapultBoatEntity(EntityType<? extends CatapultBoatEntity> entityType, Level level) {
        super(entityType, level);
        setFixedTurret(true);
        m_20242_(true);
    }

    /**
     * The argument is ignored. Because the constructor and loading both route through this method,
     * the turret cannot be unfixed.
     */
    @Override
    public void setFixedTurret(boolean fixedTurret) {
        // A boat always keeps its turret fixed
        setFixedTurretRaw(true);
    }

    /**
     * In water, gravity is 0; out of water, it is -0.04. When ridden in water, each unit of turn
     * input lowers yaw by 3°. Forward input uses 0.12 per unit going forward and 0.05 in reverse,
     * so full forward gives 0.12. With no forward input, horizontal motion is damped by 0.72 and
     * vertical motion is cleared. Unridden or out of water, horizontal motion is damped by 0.8 and
     * gravity is added.
     */
    @Override
    protected void updateVehicleMotion() {
        boolean inWater = m_20069_() || m_9236_().m_6425_(m_20183_()).m_205070_(FluidTags.f_13131_);
        LivingEntity passenger = m_6688_();
        double gravity = inWater ? 0.0 : -0.04;

        if (m_20160_() && passenger != null && inWater) {
            if (Math.abs(inputTurn) > 0.0001F) {
                m_146922_(m_146908_() - inputTurn * 3.0F);
                m_5618_(m_146908_());
                m_5616_(m_146908_());
            }
            f_19859_ = m_146908_();
            if (Math.abs(inputForward) > 0.0001F) {
                double speed = inputForward > 0.0F ? 0.12 : 0.05;
                double radians = Math.toRadians(m_146908_());
                double motion = inputForward * speed;
                m_20334_(-Math.sin(radians) * motion, gravity, Math.cos(radians) * motion);
                f_19812_ = true;
            } else {
                m_20256_(m_20184_().m_82542_(0.72, 0.0, 0.72));
            }
        } else {
            m_20256_(m_20184_().m_82542_(0.8, 1.0, 0.8).m_82520_(0.0, gravity, 0.0));
        }

        double previousX = m_20185_();
        double previousZ = m_20189_();
        m_6478_(MoverType.SELF, m_20184_());
        // After the move, motion in water keeps 0.92 horizontally and loses its vertical part. Out
        // of water it keeps 0.7 horizontally and 0.8 vertically.
        m_20256_(m_20184_().m_82542_(inWater ? 0.92 : 0.7, inWater ? 0.0 : 0.8, inWater ? 0.92 : 0.7));

        double radians = Math.toRadians(m_146908_());
        // Movement is projected onto the facing direction, so reversing gives a negative value. A
        // 0.12 step forward adds 13.2 to wheelRotation.
        double forwardDistance = (m_20185_() - previousX) * -Math.sin(radians) + (m_20189_() - previousZ) * Math.cos(radians);
        wheelRotation += (float) (forwardDistance * 110.0);
    }

    @Override
    protected Component getMenuTitle() {
        return MENU_TITLE;
    }

    @Override
    protected Vec3 getPassengerOffset() {
        return new Vec3(0.0, 0.9, 1.1);
    }

    @Override
    protected void m_19956_(Entity passenger, Entity.MoveFunction moveFunction) {
        if (m_20363_(passenger)) {
            // Only the body yaw rotates the seat offset; turret yaw is not added because the
            // turret is always fixed.
            Vec3 offset = getPassengerOffset().m_82524_(-m_146908_() * 0.017453292F);
            moveFunction.m_20372_(passenger, m_20185_() + offset.f_82479_, m_20186_() + offset.f_82480_, m_20189_() + offset.f_82481_);
        }
    }

    @Override
    protected ItemStack createPackedItem() {
        ItemStack stack = new ItemStack(CatapultBoatItem.itemForMaterialLevel(getMaterialLevel()));
        CompoundTag tag = new CompoundTag();
        saveCartData(tag);
        stack.m_41784_().m_128365_("CatapultBoatData", tag);
        return stack;
    }

    @Override
    public double muzzleHeight() {
        return 1.475;
    }

    @Override
    protected double muzzleForwardOffset() {
        return -2.3125;
    }
}
