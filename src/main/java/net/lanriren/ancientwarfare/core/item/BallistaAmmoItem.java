/*
 * Wraps a BallistaAmmoType in an item so callers can read the ammo stats from a stack; the static
 * ammoType returns null for any stack whose item is not ballista ammo.
 */
package net.lanriren.ancientwarfare.core.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class BallistaAmmoItem extends Item {
    private final BallistaAmmoType ammoType;

    public BallistaAmmoItem(BallistaAmmoType ammoType) {
        super(new Properties().m_41487_(16));
        this.ammoType = ammoType;
    }

    public BallistaAmmoType ammoType() {
        return ammoType;
    }

    public static BallistaAmmoType ammoType(ItemStack stack) {
        return stack.m_41720_() instanceof BallistaAmmoItem ammo ? ammo.ammoType() : null;
    }
}
