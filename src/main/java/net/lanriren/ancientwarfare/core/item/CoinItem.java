/*
 * Represents every coin as one item type, with the metal stored as a string id under "metal" in
 * the stack tag. create builds stacks and writes that id, getMetal reads it back, and both the
 * display name and the tooltip are derived from the metal getMetal returns.
 */
package net.lanriren.ancientwarfare.core.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.lanriren.ancientwarfare.core.common.npc.CoinMetal;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;

import org.jetbrains.annotations.Nullable;

/**
 * Coin currency items share one stackable item class; the metal variant in stack NBT drives
 * the name and tooltip.
 */
public class CoinItem extends Item {
    private static final String METAL_TAG = "metal";

    public CoinItem() {
        super(new Properties());
    }

    public static ItemStack create(CoinMetal metal) {
        ItemStack stack = new ItemStack(AWCoreRegistryAccess.item(AWCoreIds.COIN));
        setMetal(stack, metal);
        return stack;
    }

    /**
     * The count is raised to at least one, so create(metal, 0) still returns a single coin.
     */
    public static ItemStack create(CoinMetal metal, int count) {
        ItemStack stack = create(metal);
        stack.m_41764_(Math.max(1, count));
        return stack;
    }

    public static CoinMetal getMetal(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // A stack with no tag reads as COPPER. Otherwise the stored string is resolved through
        // CoinMetal.byId.
        return tag == null ? CoinMetal.COPPER : CoinMetal.byId(tag.m_128461_(METAL_TAG));
    }

    /**
     * Writes the metal id under METAL_TAG, replacing any metal stored before.
     */
    public static void setMetal(ItemStack stack, CoinMetal metal) {
        stack.m_41784_().m_128359_(METAL_TAG, metal.id());
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        // For example, a metal whose id is "gold" gets the key "item.ancientwarfare.coin.gold".
        return Component.m_237115_("item.ancientwarfare.coin." + getMetal(stack).id());
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Only ANCIENT coins get a tooltip line, shown in dark aqua italics. Other metals add
        // nothing.
        if(getMetal(stack) == CoinMetal.ANCIENT) {
            tooltip.add(Component.m_237115_("item.ancientwarfare.coin.ancient.tooltip")
                    .m_130944_(new ChatFormatting[]{ChatFormatting.DARK_AQUA, ChatFormatting.ITALIC}));
        }
    }
}
