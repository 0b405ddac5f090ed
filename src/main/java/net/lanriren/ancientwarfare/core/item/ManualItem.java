/*
 * Item kept at one per stack that opens a ManualMenu when used, through AWCorePlatform.openMenu,
 * and returns the hand's stack unchanged. The menu is requested only when level.f_46443_ is false.
 */
package net.lanriren.ancientwarfare.core.item;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.menu.ManualMenu;

/**
 * Opens the manual screen on use.
 */
public class ManualItem extends Item {
    public ManualItem() {
        // m_41487_(1) caps the stack at a single manual.
        super(new Item.Properties().m_41487_(1));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        if (!level.f_46443_) {
            // The provider ignores the inventory and player it is given and builds a new slotless
            // ManualMenu from the container id on each opening.
            AWCorePlatform.openMenu(player, new SimpleMenuProvider((containerId, inventory, openedPlayer) -> new ManualMenu(containerId),
                    Component.m_237115_("item.ancientwarfare.manual")));
        }
        // Nothing is consumed; the level's f_46443_ flag is passed to m_19092_ to build the
        // result.
        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
    }
}
