/*
 * Builds the screen for a mailbox block entity: two 18-slot grids taken from the box's send and
 * received containers, then the player's 27 main slots and 9 hotbar slots, giving 72 slots in that
 * index order. Button 0 opens a side-configuration menu for the box's position. Validity is left
 * to the box, and the m_7648_ override moves stacks between the 36 mailbox slots and the player
 * slots.
 */
package net.lanriren.ancientwarfare.core.menu;

import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.tile.MailboxBlockEntity;

public class MailboxMenu extends AbstractContainerMenu
{
    public final MailboxBlockEntity box;

    public MailboxMenu(final int id, final Inventory inv, final MailboxBlockEntity box)
    {
        super(AWCoreRegistryAccess.menu(AWCoreIds.MAILBOX), id);
        this.box = box;

        // Send grid, menu indices 0 to 17, laid out in rows of nine with x = 8 + column*18 and y =
        // 20 + row*18, so i = 10 lands at (26, 38). Its m_5857_ override returns false for every
        // stack.
        for(int i = 0; i < 3 * 6; i++)
        {
            this.m_38897_(new Slot(box.sendContainer(), i, 8 + i % 9 * 18, 20 + i / 9 * 18)
            {
                @Override
                public boolean m_5857_(final ItemStack stack)
                {
                    return false;
                }
            });
        }
        // Received grid, indices 18 to 35, same layout starting at y = 68.
        for(int i = 0; i < 3 * 6; ++i)
        {
            this.m_38897_(new Slot(box.receivedContainer(), i, 8 + i % 9 * 18, 68 + i / 9 * 18));
        }

        // Container indices 9 to 35 (x + y*9 + 9) become menu indices 36 to 62, then hotbar 0 to 8
        // becomes 63 to 71 at y = 174.
        for(int y = 0; y < 3; y++)
        {
            for(int x = 0; x < 9; x++)
            {
                this.m_38897_(new Slot(inv, x + y * 9 + 9, 8 + x * 18, 116 + y * 18));
            }
        }
        for(int x = 0; x < 9; x++)
        {
            this.m_38897_(new Slot(inv, x, 8 + x * 18, 174));
        }
    }

    /**
     * The side menu gets the box's block position both in its constructor and in the buffer
     * written with the open request.
     */
    public static final int SIDES_BUTTON = 0;

    @Override
    public boolean m_6366_(final Player player, final int id)
    {
        // Skipped when the level's f_46443_ flag is set; other ids go to the superclass.
        if(id == SIDES_BUTTON && !player.m_9236_().f_46443_)
        {
            AWCorePlatform.openMenu(player, new SimpleMenuProvider((menuId, inventory, viewer) -> new WorksiteSideConfigMenu(menuId, inventory, box.m_58899_()), Component.m_237115_("container.ancientwarfare.worksite_side_config")), buffer -> buffer.m_130064_(box.m_58899_()));
            return true;
        }
        return super.m_6366_(player, id);
    }

    @Override
    public boolean m_6875_(final Player player)
    {
        return this.box.stillValid(player);
    }

    @Override
    public ItemStack m_7648_(final Player player, final int num)
    {
        // An index outside the slot list or an empty slot yields an empty stack, meaning nothing
        // moved.
        if(num < 0 || num >= this.f_38839_.size())
        {
            return ItemStack.f_41583_;
        }
        if(!this.f_38839_.get(num).m_6657_())
        {
            return ItemStack.f_41583_;
        }
        // The copy keeps the original for the return value, while the live stack is what m_38903_
        // works on.
        final ItemStack previousStack = this.f_38839_.get(num).m_7993_().m_41777_();
        final ItemStack stack = this.f_38839_.get(num).m_7993_();

        // 36 is the size of the two mailbox grids: mailbox stacks are sent to indices 36 onward,
        // player stacks to 0 to 35.
        if(num < 3 * 12)
        {
            if(!this.m_38903_(stack, 3 * 12, this.f_38839_.size(), true))
            {
                return ItemStack.f_41583_;
            }
        }
        else
        {
            if(!this.m_38903_(stack, 0, 3 * 12, false))
            {
                return ItemStack.f_41583_;
            }
        }

        this.f_38839_.get(num).m_6654_();
        return previousStack;
    }
}
