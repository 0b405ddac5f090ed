/*
 * A transportable trebuchet built on the mobile catapult. It always keeps a fixed turret, refuses
 * ammo heavier than weight 30, fires with zero forward muzzle offset, and packs into the item for
 * its material level together with its cart data.
 */
package net.lanriren.ancientwarfare.core.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.lanriren.ancientwarfare.core.item.CatapultAmmoType;
import net.lanriren.ancientwarfare.core.item.TrebuchetMobileItem;

public class TrebuchetMobileEntity extends CatapultMobileEntity {

    private static final Component MENU_TITLE = Component.m_237115_("container.ancientwarfare.trebuchet_mobile");

    public TrebuchetMobileEntity(EntityType<? extends TrebuchetMobileEntity> type, Level level) {
        super(type, level);
        // In a subclass that overrides setFixedTurret, this call dispatches to the override during
        // construction.
        setFixedTurret(true);
    }

    @Override
    protected boolean canFireAmmo(CatapultAmmoType ammoType) {
        // Ammo of weight 30 is accepted; weight 31 is rejected.
        return ammoType.weight() <= 30;
    }

    @Override
    public void setFixedTurret(boolean fixedTurret) {
        // Any requested value is replaced with true, so callers cannot unfix the turret on this
        // class.
        super.setFixedTurret(true);
    }

    @Override
    protected Component getMenuTitle() {
        return MENU_TITLE;
    }

    @Override
    protected Vec3 getPassengerOffset() {
        return new Vec3(0.0D, 0.65D, 1.275D);
    }

    @Override
    public double muzzleHeight() {
        return 8.59375D;
    }

    @Override
    protected double muzzleForwardOffset() {
        return 0.0D;
    }

    @Override
    protected ItemStack createPackedItem() {
        ItemStack stack = new ItemStack(TrebuchetMobileItem.itemForMaterialLevel(getMaterialLevel()));
        CompoundTag tag = new CompoundTag();
        saveCartData(tag);
        // Uses its own key, separate from the fixed and turret variants, so each packed item
        // carries its variant's data.
        stack.m_41784_().m_128365_("TrebuchetMobileData", tag);
        return stack;
    }
}
