/*
 * A vehicle armor item whose Type carries an id and three damage-reduction values: general,
 * explosive and fire. The id builds the per-type tooltip key. fromStack recovers the Type from any
 * stack and returns null for stacks of other items.
 */
package net.lanriren.ancientwarfare.core.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class VehicleArmorItem extends Item {

    private final Type type;

    public VehicleArmorItem(Type type) {
        super(new Item.Properties());
        this.type = type;
    }

    public Type type() {
        return type;
    }

    /**
     * Returning null rather than a default lets callers tell a non-armor stack apart from all
     * three types.
     */
    @Nullable
    public static Type fromStack(ItemStack stack) {
        return stack.m_41720_() instanceof VehicleArmorItem armor ? armor.type() : null;
    }

    /**
     * Adds a shared gray line, then a darker per-type line whose key is built from the Type id;
     * for example, IRON gives item.ancientwarfare.armor_iron.tooltip.
     */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.ancientwarfare.vehicle_armor_tooltip").m_130940_(net.minecraft.ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("item.ancientwarfare." + type.id() + ".tooltip").m_130940_(net.minecraft.ChatFormatting.DARK_GRAY));
    }

    /**
     * Each type puts 7.0 in one reduction and 2.5 in the other two: STONE is highest in fire, IRON
     * in general and OBSIDIAN in explosive.
     */
    public enum Type {
        STONE("armor_stone", 2.5F, 2.5F, 7.0F),
        IRON("armor_iron", 7.0F, 2.5F, 2.5F),
        OBSIDIAN("armor_obsidian", 2.5F, 7.0F, 2.5F);

        /**
         * Inserted between item.ancientwarfare. and .tooltip to form the per-type tooltip
         * translation key.
         */
        private final String id;
        private final float generalReduction;
        private final float explosiveReduction;
        private final float fireReduction;

        Type(String id, float generalReduction, float explosiveReduction, float fireReduction) {
            this.id = id;
            this.generalReduction = generalReduction;
            this.explosiveReduction = explosiveReduction;
            this.fireReduction = fireReduction;
        }

        public String id() {
            return id;
        }

        public float generalReduction() {
            return generalReduction;
        }

        public float explosiveReduction() {
            return explosiveReduction;
        }

        public float fireReduction() {
            return fireReduction;
        }
    }
}
