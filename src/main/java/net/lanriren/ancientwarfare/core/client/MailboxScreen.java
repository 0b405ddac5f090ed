/*
 * Adds the mailbox controls on top of the shared container screen and draws the grid headings and
 * the current name and target. Name and target open child screens and rely on openingChild to keep
 * the menu open; privacy and auto-export flip the local block entity, send the new value to the
 * server and relabel their button; sides goes out as a menu button click.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.menu.MailboxMenu;
import net.lanriren.ancientwarfare.core.tile.MailboxBlockEntity;

/**
 * Mailbox: the upper grid holds mail that arrived (take only), the lower grid items to mail out.
 * The right column sets name, target, privacy, auto-export and the sides.
 */
public class MailboxScreen extends LegacyContainerScreen<MailboxMenu> {
    private static final int TEXT_COLOR = 16777215;
    /**
     * The column runs from x 180 to 248 of the 256-wide panel, leaving 8 pixels at the right edge.
     */
    private static final int COLUMN_X = 180;
    private static final int COLUMN_WIDTH = 68;
    /**
     * Set just before a name or target screen opens, so the m_7861_ call during the switch keeps
     * the menu open; those screens return here.
     */
    private boolean openingChild;

    public MailboxScreen(MailboxMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, 256, 198);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        MailboxBlockEntity box = f_97732_.box;
        legacyButton("name", COLUMN_X, 20, COLUMN_WIDTH, 12, Component.m_237115_("guistrings.automation.mailbox_name"), button -> {
            openingChild = true;
            f_96541_.m_91152_(new MailboxNameSelectScreen(this, box));
        });
        legacyButton("target", COLUMN_X, 34, COLUMN_WIDTH, 12, Component.m_237115_("guistrings.automation.mailbox_target"), button -> {
            openingChild = true;
            f_96541_.m_91152_(new MailboxTargetScreen(this, box));
        });
        legacyButton("private", COLUMN_X, 48, COLUMN_WIDTH, 12, toggleLabel("guistrings.automation.mailbox_private", box.isPrivateBox()), button -> {
            // Changing privacy clears name and target on both sides.
            boolean value = !box.isPrivateBox();
            // The local block entity changes first, so the relabel below and what this screen
            // shows match at once; the server gets the same value.
            box.setPrivateBox(value);
            AWCorePlatform.sendMailboxConfig(box.m_58899_(), 2, "", value);
            // The button is relabelled in place because toggling does not rebuild the screen.
            button.m_93666_(toggleLabel("guistrings.automation.mailbox_private", value));
        });
        legacyButton("export", COLUMN_X, 62, COLUMN_WIDTH, 12, toggleLabel("guistrings.automation.mailbox_auto_export", box.isAutoExport()), button -> {
            boolean value = !box.isAutoExport();
            box.setAutoExport(value);
            AWCorePlatform.sendMailboxConfig(box.m_58899_(), 3, "", value);
            button.m_93666_(toggleLabel("guistrings.automation.mailbox_auto_export", value));
        });
        // Goes to the server as a button click on this menu's container id; unlike name and
        // target, openingChild is not set here.
        legacyButton("sides", COLUMN_X, 76, COLUMN_WIDTH, 12, Component.m_237115_("guistrings.inventory.setsides"),
                button -> f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, MailboxMenu.SIDES_BUTTON));
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280614_(f_96547_, Component.m_237115_("guistrings.automation.mailbox_received"), 8, 8, TEXT_COLOR, false);
        graphics.m_280614_(f_96547_, Component.m_237115_("guistrings.automation.mailbox_send"), 8, 58, TEXT_COLOR, false);
        MailboxBlockEntity box = f_97732_.box;
        // Name and target are cut to the 68-pixel column and drawn at y 94 and 106, below the last
        // button, which ends at y 88.
        graphics.m_280056_(f_96547_, f_96547_.m_92834_(box.getMailboxName(), COLUMN_WIDTH), COLUMN_X, 94, TEXT_COLOR, false);
        graphics.m_280056_(f_96547_, f_96547_.m_92834_("> " + box.getTargetName(), COLUMN_WIDTH), COLUMN_X, 106, TEXT_COLOR, false);
    }

    @Override
    public void m_7861_() {
        // The flag is used up by the first close only, so a later close from this screen reaches
        // super as usual.
        if (openingChild) {
            openingChild = false;
            return;
        }
        super.m_7861_();
    }

    /**
     * Gives the translated label, then ": ", then the translated on or off word.
     */
    private static Component toggleLabel(String key, boolean value) {
        return Component.m_237115_(key).m_130946_(": ").m_7220_(Component.m_237115_(value ? "options.on" : "options.off"));
    }
}
