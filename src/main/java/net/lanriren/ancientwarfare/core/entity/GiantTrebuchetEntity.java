/*
 * A larger trebuchet variant: it accepts only ammo weighing 45 or less, supplies its own menu
 * title, seats a passenger at a fixed offset that turns with the entity, and packs itself into an
 * item holding its saved cart data. Its fixed launch height is reported through muzzleHeight.
 */
package net.lanriren.ancientwarfare.core.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.lanriren.ancientwarfare.core.item.CatapultAmmoType;
import net.lanriren.ancientwarfare.core.item.GiantTrebuchetItem;

public class GiantTrebuchetEntity extends TrebuchetFixedEntity {
    private static final Component MENU_TITLE = Component.m_237115_("container.ancientwarfare.giant_trebuchet");

    public GiantTrebuchetEntity(EntityType<? extends GiantTrebuchetEntity> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    protected boolean canFireAmmo(CatapultAmmoType type) {
        // The bound is inclusive, so ammo of weight exactly 45 is accepted and 46 is refused.
        return type.weight() <= 45;
    }

    @Override
    protected Component getMenuTitle() {
        return MENU_TITLE;
    }

    @Override
    protected Vec3 getPassengerOffset() {
        return new Vec3(0D, 0.35D, 3.5625D);
    }

    @Override
    protected void m_19956_(Entity passenger, Entity.MoveFunction moveFunction) {
        if (m_20363_(passenger)) {
            // The angle is converted from degrees to radians and negated before rotating the
            // offset, so the seat keeps its place relative to the frame as it turns; at zero
            // rotation the offset is added unchanged.
            Vec3 offset = getPassengerOffset().m_82524_(-m_146908_() * ((float) Math.PI / 180F));
            moveFunction.m_20372_(passenger, m_20185_() + offset.f_82479_, m_20186_() + offset.f_82480_, m_20189_() + offset.f_82481_);
        }
    }

    @Override
    protected ItemStack createPackedItem() {
        ItemStack stack = new ItemStack(GiantTrebuchetItem.itemForMaterialLevel(getMaterialLevel()));
        CompoundTag tag = new CompoundTag();
        saveCartData(tag);
        // The cart state is nested under a single key in the stack's tag, so it travels with the
        // packed item.
        stack.m_41784_().m_128365_("GiantTrebuchetData", tag);
        return stack;
    }

    @Override
    public double muzzleHeight() {
        return 19.609375D;
    }
}
