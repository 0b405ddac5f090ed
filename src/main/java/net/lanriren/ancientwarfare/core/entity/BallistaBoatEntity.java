/*
 * A ballista boat that steers and moves only while ridden and in water; otherwise it drifts,
 * slows, and falls. updateVehicleMotion sets the velocity from the rider's inputs, moves the
 * entity, applies drag, and then turns the distance actually travelled into wheelRotation. The
 * passenger seat, muzzle geometry, menu title and packed item override the mobile ballista base.
 * Firing, ammo and turret aiming are all inherited.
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
import net.lanriren.ancientwarfare.core.item.BallistaBoatItem;

@SuppressWarnings("EntityConstructor")
public class BallistaBoatEntity extends BallistaMobileEntity {
    private static final Component MENU_TITLE = Component.m_237115_("container.ancientwarfare.ballista_boat");
    /**
     * The muzzle sits 23/16 = 1.4375 blocks ahead of the entity origin along the firing direction,
     * further forward than the cart's 1.0.
     */
    private static final double MUZZLE_FORWARD_OFFSET = 23.0 / 16.0;
    private static final double MUZZLE_HEIGHT = 1.675;

    public BallistaBoatEntity(EntityType<? extends BallistaBoatEntity> type, Level level) {
        super(type, level);
        m_20242_(true);
    }

    @Override
    protected void updateVehicleMotion() {
        // The boat counts as in water if the entity reports it or if the fluid at its block
        // position carries the checked fluid tag. While in water, yMotion is zero, so the boat
        // holds its height; out of water it gains -0.04 per tick.
        boolean inWater = m_20069_() || m_9236_().m_6425_(m_20183_()).m_205070_(FluidTags.f_13131_);
        LivingEntity rider = m_6688_();
        double yMotion = inWater ? 0.0 : -0.04;

        // Steering and throttle work only with a rider and while in water. Any other state falls
        // to the else branch, where horizontal velocity decays to 80% and yMotion is added.
        if (m_20160_() && rider != null && inWater) {
            if (Math.abs(inputTurn) > 0.0001F) {
                // Yaw changes by 3 degrees per tick per unit of inputTurn. Head and body yaw are
                // copied so the model turns with the hull.
                m_146922_(m_146908_() - inputTurn * 3.0F);
                m_5616_(m_146908_());
                m_5618_(m_146908_());
            }
            f_19859_ = m_146908_();
            if (Math.abs(inputForward) > 0.0001F) {
                // Forward input is faster than reverse: inputForward 1 gives 0.14 blocks/tick,
                // while -1 gives -0.06.
                double speed = inputForward > 0.0F ? 0.14 : 0.06;
                double yaw = Math.toRadians(m_146908_());
                double motion = inputForward * speed;
                // Facing uses the (-sin yaw, cos yaw) convention, the same one tryFire uses for
                // the bolt direction.
                m_20334_(-Math.sin(yaw) * motion, yMotion, Math.cos(yaw) * motion);
                f_19812_ = true;
            } else {
                // With no throttle, horizontal speed is cut to 72% and vertical speed is zeroed.
                m_20256_(m_20184_().m_82542_(0.72, 0.0, 0.72));
            }
        } else {
            m_20256_(m_20184_().m_82542_(0.8, 1.0, 0.8).m_82520_(0.0, yMotion, 0.0));
        }

        double startX = m_20185_();
        double startZ = m_20189_();
        m_6478_(MoverType.SELF, m_20184_());
        // Drag is applied after the move. In water the boat keeps 92% of its horizontal speed and
        // loses all vertical speed; on land it keeps 70% horizontally and 80% vertically.
        m_20256_(m_20184_().m_82542_(inWater ? 0.92 : 0.7, inWater ? 0.0 : 0.8, inWater ? 0.92 : 0.7));
        double yaw = Math.toRadians(m_146908_());
        // Real displacement is projected onto the facing, so a blocked move adds nothing. A
        // forward move of 0.14 blocks adds 0.14 * 110 = 15.4 to wheelRotation, and reversing
        // subtracts.
        double forwardDistance = (m_20185_() - startX) * -Math.sin(yaw) + (m_20189_() - startZ) * Math.cos(yaw);
        wheelRotation += (float)(forwardDistance * 110.0);
    }

    @Override
    protected Component getMenuTitle() {
        return MENU_TITLE;
    }

    @Override
    protected Vec3 getPassengerOffset() {
        return new Vec3(0.0, 0.9, -1.0);
    }

    @Override
    public double muzzleHeight() {
        return MUZZLE_HEIGHT;
    }

    @Override
    protected double muzzleForwardOffset() {
        return MUZZLE_FORWARD_OFFSET;
    }

    @Override
    protected void m_19956_(Entity passenger, Entity.MoveFunction moveFunction) {
        if (m_20363_(passenger)) {
            // The seat offset (0, 0.9, -1) is rotated by the body yaw in radians (0.017453292 is
            // pi/180), so the rider stays at the same spot on the hull as it turns.
            Vec3 offset = getPassengerOffset().m_82524_(-m_146908_() * 0.017453292F);
            moveFunction.m_20372_(
                    passenger,
                    m_20185_() + offset.f_82479_,
                    m_20186_() + offset.f_82480_,
                    m_20189_() + offset.f_82481_);
        }
    }

    @Override
    protected ItemStack createPackedItem() {
        ItemStack stack = new ItemStack(BallistaBoatItem.itemForMaterialLevel(getMaterialLevel()));
        CompoundTag tag = new CompoundTag();
        saveCartData(tag);
        // The cart data is nested under "BallistaBoatData", and the item is chosen by material
        // level.
        stack.m_41784_().m_128365_("BallistaBoatData", tag);
        return stack;
    }
}
