/*
 * A chest pushcart that travels as a boat. It steers and drives only while ridden in water, and
 * out of water it drifts and gains downward motion. It seats the rider on a yaw-rotated offset and
 * packs back into the item for its material level.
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
import net.lanriren.ancientwarfare.core.item.TransportBoatItem;

import software.bernie.geckolib.core.animation.AnimatableManager;

public class TransportBoatEntity extends ChestPushcartEntity {

    private static final Component MENU_TITLE = Component.m_237115_("container.ancientwarfare.transport_boat");

    public TransportBoatEntity(EntityType<? extends TransportBoatEntity> type, Level level) {
        super(type, level);
        m_20242_(true);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    protected void updateVehicleMotion() {
        // The result sets both the vertical pull and the drag for the whole tick.
        boolean inWater = m_20069_() || m_9236_().m_6425_(m_20183_()).m_205070_(FluidTags.f_13131_);
        LivingEntity rider = m_6688_();
        double yMotion = inWater ? 0.0D : -0.04D;
        if (m_20160_() && rider != null && inWater) {
            // Turn input rotates yaw by three degrees per unit each tick; for example, inputTurn 1
            // takes yaw 90 to 87.
            if (Math.abs(this.inputTurn) > 0.0001F) {
                m_146922_(m_146908_() - this.inputTurn * 3.0F);
                m_5616_(m_146908_());
                m_5618_(m_146908_());
            }
            this.f_19859_ = m_146908_();

            if (Math.abs(this.inputForward) > 0.0001F) {
                // Forward input is scaled by 0.13 and reverse input by 0.055, then projected on
                // the heading. At yaw 0 with input 1 the velocity is (0, 0, 0.13); at yaw 90 it is
                // about (-0.13, 0, 0).
                double speed = this.inputForward > 0.0F ? 0.13D : 0.055D;
                double yaw = Math.toRadians(m_146908_());
                double motion = this.inputForward * speed;
                m_20334_(-Math.sin(yaw) * motion, yMotion, Math.cos(yaw) * motion);
                this.f_19812_ = true;
            } else {
                // With no forward input, the hull coasts, keeping 72% of its horizontal speed and
                // none of its vertical speed.
                m_20256_(m_20184_().m_82542_(0.72, 0.0, 0.72));
            }
        } else {
            m_20256_(m_20184_().m_82542_(0.8D, 1.0D, 0.8D).m_82520_(0.0D, yMotion, 0.0D));
        }
        m_6478_(MoverType.SELF, m_20184_());
        // Final drag after the move: in water, 0.92 horizontally with vertical zeroed; out of
        // water, 0.7 horizontally and 0.8 vertically.
        m_20256_(m_20184_().m_82542_(inWater ? 0.92D : 0.7D, inWater ? 0.0D : 0.8D, inWater ? 0.92D : 0.7D));
    }

    @Override
    protected Component getMenuTitle() {
        return MENU_TITLE;
    }

    @Override
    protected Vec3 getPassengerOffset() {
        return new Vec3(0.0D, 0.55D, 1.4D);
    }

    @Override
    protected void m_19956_(Entity passenger, MoveFunction moveFunction) {
        if (m_20363_(passenger)) {
            // The offset is turned by the negated yaw in radians, so the seat swings with the
            // hull. At yaw 0 the rider sits 0.55 up and 1.4 along +z.
            Vec3 offset = getPassengerOffset().m_82524_(-m_146908_() * ((float)Math.PI / 180.0F));
            moveFunction.m_20372_(passenger, m_20185_() + offset.f_82479_, m_20186_() + offset.f_82480_, m_20189_() + offset.f_82481_);
        }
    }

    @Override
    protected ItemStack createPackedItem() {
        ItemStack stack = new ItemStack(TransportBoatItem.itemForMaterialLevel(getMaterialLevel()));
        CompoundTag tag = new CompoundTag();
        saveCartData(tag);
        stack.m_41784_().m_128365_("TransportBoatData", tag);
        return stack;
    }
}
