/*
 * Main fish farm screen on a 178 by 240 panel: three scaled labels and a row of three buttons,
 * whose clicks go to the menu as ids 0, 1 and 2. No other state is kept in the screen.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.lanriren.ancientwarfare.core.menu.FishFarmMenu;

public class FishFarmScreen extends LegacyContainerScreen<FishFarmMenu> {
    private static final int TEXT_COLOR = 0xFFFFFF;

    public FishFarmScreen(FishFarmMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, 178, 240);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Three 50 by 12 buttons side by side at x 8, 58 and 108, each 20 pixels above f_97727_.
        legacyButton("sides", 8, f_97727_ - 20, 50, 12,
                Component.m_237115_("guistrings.inventory.setsides"), button -> clickButton(0));
        legacyButton("bounds", 58, f_97727_ - 20, 50, 12,
                Component.m_237115_("guistrings.automation.bounds"), button -> clickButton(1));
        legacyButton("control", 108, f_97727_ - 20, 50, 12,
                Component.m_237115_("guistrings.automation.control"), button -> clickButton(2));
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        // Labels sit at y 8, 72 and 128, each capped at 162 pixels wide; the third is f_169604_.
        drawLabel(graphics, Component.m_237115_("guistrings.automation.top"), 8, 8, 162);
        drawLabel(graphics, Component.m_237115_("guistrings.automation.upgrades"), 8, 72, 162);
        drawLabel(graphics, f_169604_, 8, 128, 162);
    }

    /**
     * Skips sending when f_96541_.f_91072_ is null.
     */
    private void clickButton(int buttonId) {
        if (f_96541_.f_91072_ != null) {
            f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, buttonId);
        }
    }

    /**
     * Scales a label down only when it is wider than width, never up, so a 200-pixel label in 162
     * draws at 0.81. Math.max(1, ...) keeps an empty label from dividing by zero.
     */
    private void drawLabel(GuiGraphics graphics, Component label, int x, int y, int width) {
        float scale = Math.min(1.0F, width / (float) Math.max(1, f_96547_.m_92852_(label)));
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(x, y, 0);
        graphics.m_280168_().m_85841_(scale, scale, 1.0F);
        graphics.m_280614_(f_96547_, label, 0, 0, TEXT_COLOR, false);
        graphics.m_280168_().m_85849_();
    }
}
