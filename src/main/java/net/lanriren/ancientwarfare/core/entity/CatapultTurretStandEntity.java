/*
 * A stationary catapult that pins itself in place every tick and lets a rider turn the turret and
 * change launch velocity in small scaled steps. A fixed-turret flag changes several things at
 * once: yaw input is ignored, and the menu title, rider offset, hitbox size, muzzle height and
 * packed item all switch. Packing stores the cart data in the item under CatapultTurretStandData.
 */
package net.lanriren.ancientwarfare.core.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.lanriren.ancientwarfare.core.item.CatapultTurretStandItem;

public class CatapultTurretStandEntity extends CatapultMobileEntity {
    private static final Component MENU_TITLE = Component.m_237115_("container.ancientwarfare.catapult_turret_stand");
    private static final Component FIXED_MENU_TITLE = Component.m_237115_("container.ancientwarfare.catapult_stand_fixed");
    /**
     * Full yaw input turns the turret 2 degrees per call, and full velocity input adds 0.01.
     */
    private static final float YAW_SPEED = 2.0F;
    private static final float VELOCITY_STEP = 0.01F;

    public CatapultTurretStandEntity(EntityType<? extends CatapultTurretStandEntity> entityType, Level level) {
        super(entityType, level);
        this.m_20242_(true);
    }

    public void applyStandInput(float velocityInput, float yawInput) {
        // Inputs smaller than 1.0E-4 in magnitude count as zero, so a control at rest does not
        // nudge the turret.
        if (!this.hasFixedTurret() && Math.abs(yawInput) > 1.0E-4F) {
            this.adjustTurret(yawInput * YAW_SPEED);
        }
        if (Math.abs(velocityInput) > 1.0E-4F) {
            this.adjustLaunchVelocity(velocityInput * VELOCITY_STEP);
        }
    }

    @Override
    protected float clampTurretYaw(float yaw) {
        // Wraps into 0..360 instead of clamping: -30 becomes 330 and 370 becomes 10.
        float wrapped = yaw % 360.0F;
        return wrapped < 0.0F ? wrapped + 360.0F : wrapped;
    }

    @Override
    public void m_8119_() {
        // The position is recorded, motion is zeroed before and after the parent tick, and the
        // recorded position is restored, so nothing in the parent tick can move the stand while
        // its rotation is kept.
        this.m_20242_(true);
        double x = this.m_20185_();
        double y = this.m_20186_();
        double z = this.m_20189_();
        this.m_20256_(Vec3.f_82478_);
        super.m_8119_();
        this.m_20256_(Vec3.f_82478_);
        this.m_7678_(x, y, z, this.m_146908_(), this.m_146909_());
    }

    @Override
    protected Component getMenuTitle() {
        return this.hasFixedTurret() ? FIXED_MENU_TITLE : MENU_TITLE;
    }

    @Override
    protected Vec3 getPassengerOffset() {
        return this.hasFixedTurret() ? new Vec3(0.0D, 0.0D, 1.2D) : new Vec3(0.0D, 0.55D, 1.2D);
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return this.hasFixedTurret() ? EntityDimensions.m_20395_(2.0F, 1.7F) : super.m_6972_(pose);
    }

    @Override
    protected void m_19956_(Entity passenger, Entity.MoveFunction moveFunction) {
        // Non-passengers are ignored; the offset is rotated by body yaw plus turret yaw (body yaw
        // alone when the turret is fixed), converted to radians.
        if (!this.m_20363_(passenger)) {
            return;
        }
        float riderYaw = this.m_146908_() + (this.hasFixedTurret() ? 0.0F : this.getTurretYaw());
        Vec3 offset = this.getPassengerOffset().m_82524_(-riderYaw * 0.017453292F);
        moveFunction.m_20372_(passenger, this.m_20185_() + offset.f_82479_, this.m_20186_() + offset.f_82480_, this.m_20189_() + offset.f_82481_);
    }

    @Override
    protected ItemStack createPackedItem() {
        // The item is chosen from the material level and the fixed flag.
        ItemStack packed = new ItemStack(CatapultTurretStandItem.itemForMaterialLevel(this.getMaterialLevel(), this.hasFixedTurret()));
        CompoundTag data = new CompoundTag();
        this.saveCartData(data);
        packed.m_41784_().m_128365_("CatapultTurretStandData", data);
        return packed;
    }

    @Override
    public double muzzleHeight() {
        // Fixed stands fire from lower down: 0.1875 against 0.4.
        return this.hasFixedTurret() ? 0.1875D : 0.4D;
    }
}
