/*
 * Container screen for the fruit farm, 178 by 240 pixels, with two buttons for sides and bounds
 * and four section labels. Button clicks send ids 0 and 1 through clickButton, together with the
 * menu's f_38840_ value. Labels are drawn through drawLabel, which scales text down to fit a fixed
 * width.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.lanriren.ancientwarfare.core.menu.FruitFarmMenu;

public class FruitFarmScreen extends LegacyContainerScreen<FruitFarmMenu> {
    private static final int TEXT_COLOR = 0xFFFFFF;

    public FruitFarmScreen(FruitFarmMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, 178, 240);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Both buttons sit 20 pixels above f_97727_, side by side at x 8 and 58, each 50 wide, so
        // they stay aligned with the bottom edge if the height changes.
        legacyButton("sides", 8, f_97727_ - 20, 50, 12, Component.m_237115_("guistrings.inventory.setsides"), button -> clickButton(0));
        legacyButton("bounds", 58, f_97727_ - 20, 50, 12, Component.m_237115_("guistrings.automation.bounds"), button -> clickButton(1));
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        // Each width argument is the space available at that position: 162 across the full row, or
        // 68 and 90 for the two halves that share y 72.
        drawLabel(graphics, Component.m_237115_("guistrings.automation.top"), 8, 8, 162);
        drawLabel(graphics, Component.m_237115_("guistrings.automation.resources"), 8, 72, 68);
        drawLabel(graphics, Component.m_237115_("guistrings.automation.upgrades"), 80, 72, 90);
        drawLabel(graphics, Component.m_237115_("guistrings.automation.special_resources"), 8, 102, 162);
    }

    /**
     * Id 0 is the sides button and id 1 is the bounds button. Nothing is sent when f_91072_ is
     * null.
     */
    private void clickButton(int buttonId) {
        if (f_96541_.f_91072_ != null) {
            f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, buttonId);
        }
    }

    // Draws a label shrunk horizontally so it never exceeds the given width
    private void drawLabel(GuiGraphics graphics, Component label, int x, int y, int width) {
        // Scale is width divided by the measured text width, capped at 1. A 200-pixel label in a
        // 162 slot gives 0.81. Max(1, …) keeps an empty label from dividing by zero. The same
        // factor is applied to x and y.
        float scale = Math.min(1.0F, (float) width / Math.max(1, f_96547_.m_92852_(label)));
        // The push and pop pair around the translate and scale keeps these transforms from leaking
        // into the next label.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(x, y, 0.0F);
        graphics.m_280168_().m_85841_(scale, scale, 1.0F);
        graphics.m_280614_(f_96547_, label, 0, 0, TEXT_COLOR, false);
        graphics.m_280168_().m_85849_();
    }
}
