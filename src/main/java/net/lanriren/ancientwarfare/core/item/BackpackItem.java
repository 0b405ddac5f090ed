/*
 * Defines a backpack item whose level is stored on the stack through BackpackData, which also
 * supplies the slot count. create takes a backpack stack from the registry and sets its level. The
 * display name and the tooltip are translation keys built from that level and slot count. Using
 * the item opens a BackpackMenu for the hand that holds it, through AWCorePlatform.openMenu.
 */
package net.lanriren.ancientwarfare.core.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.lanriren.ancientwarfare.core.common.backpack.BackpackData;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.menu.BackpackMenu;

public class BackpackItem extends Item {
    public static final String LEVEL_TAG = "backpackLevel";
    public static final String ITEMS_TAG = "backpackItems";
    public static final int MAX_LEVEL = 3;

    public BackpackItem() {
        super(new Properties().m_41487_(1));
    }

    public static int getLevel(ItemStack stack) {
        return BackpackData.getLevel(stack);
    }

    public static void setLevel(ItemStack stack, int level) {
        BackpackData.setLevel(stack, level);
    }

    /**
     * create passes the level through unchanged, so any range check on it is left to
     * BackpackData.setLevel.
     */
    public static ItemStack create(int level) {
        ItemStack stack = AWCoreRegistryAccess.stack(AWCoreIds.BACKPACK);
        setLevel(stack, level);
        return stack;
    }

    public static int getSlotCount(ItemStack stack) {
        return BackpackData.getSlotCount(stack);
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        // Example: a stack at level 2 is named by the key item.ancientwarfare.backpack.2, so every
        // level needs its own translation entry.
        return Component.m_237115_("item.ancientwarfare.backpack." + getLevel(stack));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The menu is opened only in the branch where f_46443_ is false, and the menu factory
        // captures the hand so that BackpackMenu works on the same held stack.
        if (!level.f_46443_) {
            // The hand is sent to the client so it can open the menu for the same stack
            AWCorePlatform.openMenu(player, new SimpleMenuProvider((containerId, inventory, openedPlayer) -> new BackpackMenu(containerId, inventory, hand), Component.m_237115_("container.ancientwarfare.backpack")), buffer -> buffer.m_130068_(hand));
        }
        // m_19092_ receives f_46443_ as its flag, so the two sides report different results for
        // the same use.
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The size line takes the slot count as its argument, while the open hint takes no
        // arguments.
        tooltip.add(Component.m_237110_("tooltip.ancientwarfare.backpack.size", getSlotCount(stack)).m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("tooltip.ancientwarfare.backpack.open").m_130940_(ChatFormatting.DARK_GRAY));
    }
}
