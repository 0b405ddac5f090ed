/*
 * Screen for AnimalFarmMenu, sized 178 by 240, that adds three buttons along the bottom edge and
 * draws four section labels, each shrunk to fit a given width. Each button press passes a numeric
 * id (0, 1 or 2) to clickButton, which sends it together with f_97732_.f_38840_; the screen keeps
 * no state of its own.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.lanriren.ancientwarfare.core.menu.AnimalFarmMenu;

public class AnimalFarmScreen extends LegacyContainerScreen<AnimalFarmMenu> {
    private static final int TEXT_COLOR = 0xFFFFFF;

    public AnimalFarmScreen(AnimalFarmMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, 178, 240);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The three 50-wide buttons sit side by side at x 8, 58 and 108, 20 above f_97727_, and
        // send ids 0, 1 and 2 in that order.
        legacyButton("sides", 8, f_97727_ - 20, 50, 12, Component.m_237115_("guistrings.inventory.setsides"), button -> clickButton(0));
        legacyButton("bounds", 58, f_97727_ - 20, 50, 12, Component.m_237115_("guistrings.automation.bounds"), button -> clickButton(1));
        legacyButton("control", 108, f_97727_ - 20, 50, 12, Component.m_237115_("guistrings.automation.control"), button -> clickButton(2));
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        drawLabel(graphics, Component.m_237115_("guistrings.automation.top"), 8, 8, 162);
        drawLabel(graphics, Component.m_237115_("guistrings.automation.resources"), 8, 72, 68);
        drawLabel(graphics, Component.m_237115_("guistrings.automation.tools"), 8, 102, 162);
        drawLabel(graphics, Component.m_237115_("guistrings.automation.upgrades"), 80, 72, 90);
    }

    /**
     * When f_96541_.f_91072_ is null nothing is sent, so a press has no effect.
     */
    private void clickButton(int buttonId) {
        if (f_96541_.f_91072_ != null) {
            f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, buttonId);
        }
    }

    private void drawLabel(GuiGraphics graphics, Component label, int x, int y, int width) {
        // The scale never exceeds 1, so labels only shrink: a label measuring 85 in a width of 68
        // draws at 0.8. The Math.max floor of 1 avoids dividing by zero for a label that measures
        // 0.
        float scale = Math.min(1.0F, (float) width / Math.max(1, f_96547_.m_92852_(label)));
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(x, y, 0.0F);
        graphics.m_280168_().m_85841_(scale, scale, 1.0F);
        // The text is drawn at 0,0 because x, y and the scale were already passed to the calls on
        // m_280168_() before it.
        graphics.m_280614_(f_96547_, label, 0, 0, TEXT_COLOR, false);
        graphics.m_280168_().m_85849_();
    }
}
