/*
 * A crafting material item whose only behaviour is one tooltip line, chosen by the MaterialType
 * given at construction; each MaterialType stores the translation key for that line.
 */
package net.lanriren.ancientwarfare.core.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class VehicleCraftingMaterialItem extends Item {

    private final MaterialType materialType;

    /**
     * The two kinds differ only in which translation key the tooltip shows.
     */
    public enum MaterialType {
        AMMO_MATERIAL("item.ancientwarfare.ammo_material.tooltip"),
        VEHICLE_COMPONENT("item.ancientwarfare.vehicle_component.tooltip");

        private final String tooltipKey;

        MaterialType(String tooltipKey) {
            this.tooltipKey = tooltipKey;
        }
    }

    public VehicleCraftingMaterialItem(MaterialType materialType) {
        super(new Item.Properties());
        this.materialType = materialType;
    }

    /**
     * Adds exactly one gray line, read from the enum's private tooltipKey; that field is reachable
     * here because the enum is nested in this class.
     */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_(materialType.tooltipKey).m_130940_(net.minecraft.ChatFormatting.GRAY));
    }
}
