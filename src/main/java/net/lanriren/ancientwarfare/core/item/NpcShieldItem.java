/*
 * A shield whose durability is set per instance and which can be repaired with a given tier's
 * repair material.
 */
package net.lanriren.ancientwarfare.core.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.Tier;

public class NpcShieldItem extends ShieldItem {

    private final Tier repairTier;

    public NpcShieldItem(Tier repairTier, int durability) {
        super(new Item.Properties().m_41503_(durability));
        this.repairTier = repairTier;
    }

    @Override
    public boolean m_6832_(ItemStack toRepair, ItemStack repair) {
        // Either the tier's repair ingredient or the ingredients the base shield accepts will
        // repair it.
        return repairTier.m_6282_().test(repair) || super.m_6832_(toRepair, repair);
    }
}
