/*
 * Screen for a tree farm's inventory. It adds two buttons that send numeric ids (0 for sides, 1
 * for bounds) to the menu, and draws four section labels, each shrunk to fit the width it is
 * given.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.lanriren.ancientwarfare.core.menu.TreeFarmMenu;

public class TreeFarmScreen extends LegacyContainerScreen<TreeFarmMenu> {
    /**
     * No alpha byte is set here, unlike the colours in the upkeep screen.
     */
    private static final int TEXT_COLOR = 0xFFFFFF;

    public TreeFarmScreen(TreeFarmMenu menu, Inventory playerInventory, Component title) {
        // The panel is 178 wide and 240 tall. The buttons below are placed relative to that
        // height.
        super(menu, playerInventory, title, 178, 240);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Both buttons sit 20 pixels above the bottom edge, so with a height of 240 they land at y
        // 220, side by side at x 8 and x 58.
        legacyButton("sides", 8, this.f_97727_ - 20, 50, 12, Component.m_237115_("guistrings.inventory.setsides"),
                button -> clickButton(0));
        legacyButton("bounds", 58, this.f_97727_ - 20, 50, 12, Component.m_237115_("guistrings.automation.bounds"),
                button -> clickButton(1));
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        drawLabel(graphics, Component.m_237115_("guistrings.automation.top"), 8, 8, 162);
        drawLabel(graphics, Component.m_237115_("guistrings.automation.saplings"), 8, 72, 68);
        drawLabel(graphics, Component.m_237115_("guistrings.automation.upgrades"), 80, 72, 90);
        drawLabel(graphics, Component.m_237115_("guistrings.automation.bonemeal_shears"), 8, 102, 162);
    }

    /**
     * Sends the id to f_91072_'s m_105208_ together with the menu's f_38840_ value. If f_91072_ is
     * null, the click does nothing.
     */
    private void clickButton(int buttonId) {
        if (this.f_96541_.f_91072_ != null) {
            this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, buttonId);
        }
    }

    private void drawLabel(GuiGraphics graphics, Component label, int x, int y, int width) {
        // The scale is capped at 1, so labels only ever shrink. For example, a label that measures
        // 200 in a 162 slot gets 0.81. Max(1, …) avoids dividing by zero when the label measures
        // 0.
        float scale = Math.min(1.0F, width / (float) Math.max(1, this.f_96547_.m_92852_(label)));
        // The save and restore pair around the translate and scale keeps this label's transform
        // from affecting later drawing.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(x, y, 0.0F);
        graphics.m_280168_().m_85841_(scale, scale, 1.0F);
        graphics.m_280614_(this.f_96547_, label, 0, 0, TEXT_COLOR, false);
        graphics.m_280168_().m_85849_();
    }
}
