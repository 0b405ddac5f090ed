/*
 * Cannon ammunition item bound to one CannonAmmoType. The static ammoType(ItemStack) recovers that
 * type from any stack. The tooltip shows the type's weight, its damage when above zero, and a line
 * keyed by the type's kind that is given the pellet count.
 */
package net.lanriren.ancientwarfare.core.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class CannonAmmoItem extends Item
{
    private final CannonAmmoType ammoType;

    public CannonAmmoItem(CannonAmmoType ammoType)
    {
        super(new Item.Properties().m_41487_(16));
        this.ammoType = ammoType;
    }

    public CannonAmmoType ammoType()
    {
        return ammoType;
    }

    public static CannonAmmoType ammoType(ItemStack stack)
    {
        // Returns null for any stack whose item is not a CannonAmmoItem, so callers must check the
        // result before using it.
        return stack.m_41720_() instanceof CannonAmmoItem ammo ? ammo.ammoType() : null;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag)
    {
        tooltip.add(Component.m_237110_("tooltip.ancientwarfare.cannon_ammo.weight", ammoType.weight()).m_130940_(ChatFormatting.GRAY));
        if(ammoType.damage() > 0.0F)
        {
            // The damage line appears only when damage is above zero, so GRAPE shots, whose damage
            // is 0, show none.
            tooltip.add(Component.m_237110_("tooltip.ancientwarfare.cannon_ammo.damage", formatNumber(ammoType.damage())).m_130940_(ChatFormatting.GRAY));
        }
        // The pellet count is passed as the format argument for every kind, including IRON, where
        // it is 0.
        tooltip.add(Component.m_237110_(ammoType.effectTranslationKey(), ammoType.pelletCount()).m_130940_(ChatFormatting.DARK_GRAY));
    }

    private static String formatNumber(float value)
    {
        // Whole values print with no decimals and other values with one place: 8.0 gives "8" and
        // 2.5 gives "2.5".
        return value == (int)value ? Integer.toString((int)value) : String.format("%.1f", value);
    }
}
