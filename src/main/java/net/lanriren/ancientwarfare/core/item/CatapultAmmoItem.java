/*
 * Catapult ammunition item bound to one CatapultAmmoType. The static ammoType(ItemStack) recovers
 * that type from any stack. The tooltip always lists weight, adds damage and explosion power only
 * when each is above zero, and ends with an effect line keyed by the type.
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

public class CatapultAmmoItem extends Item
{
    private final CatapultAmmoType ammoType;

    public CatapultAmmoItem(CatapultAmmoType ammoType)
    {
        super(new Item.Properties().m_41487_(16));
        this.ammoType = ammoType;
    }

    public CatapultAmmoType ammoType()
    {
        return ammoType;
    }

    public static CatapultAmmoType ammoType(ItemStack stack)
    {
        // Returns null for any stack whose item is not a CatapultAmmoItem, so callers must check
        // the result before use.
        return stack.m_41720_() instanceof CatapultAmmoItem ammo ? ammo.ammoType() : null;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag)
    {
        tooltip.add(Component.m_237110_("tooltip.ancientwarfare.catapult_ammo.weight", ammoType.weight()).m_130940_(ChatFormatting.GRAY));
        // Damage is listed only when positive, so a type with 0 damage shows no damage line.
        if(ammoType.damage() > 0.0F)
        {
            tooltip.add(Component.m_237110_("tooltip.ancientwarfare.catapult_ammo.damage", formatNumber(ammoType.damage())).m_130940_(ChatFormatting.GRAY));
        }
        // Explosion power follows the same rule: a value of 0 or below adds no line.
        if(ammoType.explosionPower() > 0.0F)
        {
            tooltip.add(Component.m_237110_("tooltip.ancientwarfare.catapult_ammo.explosion_power", formatNumber(ammoType.explosionPower())).m_130940_(ChatFormatting.GRAY));
        }
        // Two format arguments are passed to the effect line for every type: the submunition count
        // first and the area tier second. The translation decides which of them it shows.
        tooltip.add(Component.m_237110_(ammoType.effectTranslationKey(), ammoType.submunitionCount(), ammoType.areaTier()).m_130940_(ChatFormatting.DARK_GRAY));
    }

    private static String formatNumber(float value)
    {
        // Whole values print without decimals and other values with one place, so 4.0 shows "4"
        // and 1.5 shows "1.5".
        return value == (int)value ? Integer.toString((int)value) : String.format("%.1f", value);
    }
}
