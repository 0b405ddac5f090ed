/*
 * A ballista stand that keeps itself in one spot while its turret turns. Each update records its
 * coordinates, runs the parent update, turns the turret from the stored input, then puts itself
 * back at the recorded coordinates with its current rotations. setVehicleInput only stores input,
 * and the update applies it. Turret pitch stays within ±15 and yaw within ±45.
 */
package net.lanriren.ancientwarfare.core.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.lanriren.ancientwarfare.core.item.BallistaTurretStandItem;

public class BallistaTurretStandEntity extends BallistaMobileEntity {

    private static final Component MENU_TITLE = Component.m_237115_("container.ancientwarfare.ballista_turret_stand");
    private static final float MIN_PITCH = -15.0F;
    private static final float MAX_PITCH = 15.0F;
    private static final float MAX_YAW = 45.0F;

    /**
     * Each input stays between -1 and 1 after setVehicleInput and is read on every update.
     */
    private float inputPitch;
    private float inputYaw;

    public BallistaTurretStandEntity(EntityType<? extends BallistaTurretStandEntity> entityType, Level level) {
        super(entityType, level);
        m_20242_(true);
    }

    @Override
    public void setVehicleInput(float inputPitch, float inputYaw) {
        this.inputPitch = Math.max(-1.0F, Math.min(1.0F, inputPitch));
        this.inputYaw = Math.max(-1.0F, Math.min(1.0F, inputYaw));
    }

    @Override
    public void m_8119_() {
        m_20242_(true);

        //the stand is world fixed rather than player controlled
        double fixedX = this.m_20185_();
        double fixedY = this.m_20186_();
        double fixedZ = this.m_20189_();
        m_20256_(Vec3.f_82478_);

        super.m_8119_();

        // Inputs within 0.0001 of zero count as none, so the turret is left as it is. Yaw input is
        // doubled, so full input of 1 adds 1 to pitch and 2 to yaw per update.
        if (!this.m_9236_().f_46443_
                && (Math.abs(this.inputPitch) > 0.0001F || Math.abs(this.inputYaw) > 0.0001F)) {
            adjustTurret(this.inputPitch, this.inputYaw * 2.0F);
        }

        // Setting the recorded coordinates back undoes any movement from the parent update.
        m_20256_(Vec3.f_82478_);
        this.m_7678_(fixedX, fixedY, fixedZ, this.m_146908_(), this.m_146909_());
    }

    @Override
    public void adjustTurret(float pitchDelta, float yawDelta) {
        // For example, pitch 14.5 plus delta 1 gives 15.5, which is cut to 15, and yaw -44 plus
        // delta -2 gives -46, which is cut to -45.
        setTurretPitch(clamp(getTurretPitch() + pitchDelta, MIN_PITCH, MAX_PITCH));
        setTurretYaw(clamp(getTurretYaw() + yawDelta, -MAX_YAW, MAX_YAW));
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    @Override
    protected Component getMenuTitle() {
        return MENU_TITLE;
    }

    @Override
    protected Vec3 getPassengerOffset() {
        return new Vec3(0.0D, 0.35D, -1.8D);
    }

    @Override
    public double muzzleHeight() {
        return 1.125D;
    }

    @Override
    protected double muzzleForwardOffset() {
        return 0.0D;
    }

    @Override
    protected void m_19956_(Entity passenger, Entity.MoveFunction pMoveFunction) {
        if (this.m_20363_(passenger)) {
            // The seat offset turns by body yaw plus turret yaw, converted from degrees to
            // radians, so the rider swings around with the turret.
            Vec3 passengerOffset = this.getPassengerOffset().m_82524_(-(this.m_146908_() + getTurretYaw()) * 0.017453292F);
            pMoveFunction.m_20372_(passenger, this.m_20185_() + passengerOffset.f_82479_, this.m_20186_() + passengerOffset.f_82480_, this.m_20189_() + passengerOffset.f_82481_);
        }
    }

    @Override
    protected ItemStack createPackedItem() {
        ItemStack stack = new ItemStack(BallistaTurretStandItem.itemForMaterialLevel(getMaterialLevel()));
        CompoundTag tag = new CompoundTag();
        saveCartData(tag);
        stack.m_41784_().m_128365_("BallistaTurretStandData", tag);
        return stack;
    }
}
