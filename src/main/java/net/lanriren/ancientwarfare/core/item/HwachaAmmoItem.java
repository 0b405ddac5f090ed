/*
 * Gives each hwacha rocket its own item type, stacking to 64, with a gray tooltip line naming its
 * effect.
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

public class HwachaAmmoItem extends Item {

    private final HwachaAmmoType ammoType;

    public HwachaAmmoItem(HwachaAmmoType ammoType) {
        super(new Item.Properties().m_41487_(64));
        this.ammoType = ammoType;
    }

    public HwachaAmmoType ammoType() {
        return ammoType;
    }

    /**
     * Returns null for any stack that is not hwacha ammo, so callers must check before using the
     * type.
     */
    public static HwachaAmmoType ammoType(ItemStack stack) {
        return stack.m_41720_() instanceof HwachaAmmoItem ammo ? ammo.ammoType() : null;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_(ammoType.effectTranslationKey()).m_130940_(ChatFormatting.GRAY));
    }
}
