/*
 * A vehicle upgrade item identified by a string id, which it exposes through id() and also uses to
 * build its second tooltip line.
 */
package net.lanriren.ancientwarfare.core.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class VehicleUpgradeItem extends Item {

    private final String id;

    public VehicleUpgradeItem(String id) {
        super(new Item.Properties());
        this.id = id;
    }

    public String id() {
        return id;
    }

    /**
     * Adds a shared gray line and then a darker one whose key embeds the id, so an id of x needs
     * the translation key item.ancientwarfare.x.tooltip.
     */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.ancientwarfare.vehicle_upgrade_tooltip").m_130940_(net.minecraft.ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("item.ancientwarfare." + id + ".tooltip").m_130940_(net.minecraft.ChatFormatting.DARK_GRAY));
    }
}
