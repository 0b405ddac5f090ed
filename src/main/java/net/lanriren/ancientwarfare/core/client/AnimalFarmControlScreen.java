/*
 * Edits per-animal limits for an animal farm across pages of eight rows, each with minus/plus
 * buttons, plus page arrows. Every button applies its id to the client menu through previewButton
 * and also sends it with the menu's f_38840_ through the client's f_91072_. Row buttons use ids
 * 2·row and 2·row+1, and paging uses 1000/1001. Names, limits and the page counter come from the
 * menu's getters and are shrunk to fit their boxes.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.lanriren.ancientwarfare.core.menu.AnimalFarmControlMenu;

public class AnimalFarmControlScreen extends LegacyContainerScreen<AnimalFarmControlMenu> {
    private static final int ROW_Y = 20;
    private static final int ROW_HEIGHT = 14;

    public AnimalFarmControlScreen(AnimalFarmControlMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, 168, 154);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Row y is 20 + 14·row. For example, row 3 sits at y 62, with minus id 6 and plus id 7.
        for (int row = 0; row < 8; row++) {
            int y = ROW_Y + row * ROW_HEIGHT;
            addLimitButton(110, y, "-", row * 2);
            addLimitButton(148, y, "+", row * 2 + 1);
            registerLayoutRect("animal name " + row, 8, y + 2, 98, 9, true);
            registerLayoutRect("animal limit " + row, 124, y, 24, 12, true);
        }

        // The page ids lie outside the 0–15 range used by the row buttons.
        legacyButton("previous page", 50, 136, 20, 12, Component.m_237113_("<"), button -> clickButton(1000));
        legacyButton("next page", 98, 136, 20, 12, Component.m_237113_(">"), button -> clickButton(1001));
        registerLayoutRect("page label", 72, 138, 24, 9, true);
    }

    private void addLimitButton(int x, int y, String label, int id) {
        legacyButton("animal adjustment " + id, x, y, 12, 12, Component.m_237113_(label), button -> clickButton(id));
    }

    /**
     * Previews the id on the client menu, then passes the same id on with the menu's f_38840_.
     */
    private void clickButton(int id) {
        f_97732_.previewButton(id);
        f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, id);
    }

    @Override
    protected void renderLegacyBackground(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Draws a light frame with a black inner box behind each limit value, at the same x 124 as
        // the registered limit rect.
        for (int row = 0; row < 8; row++) {
            int y = f_97736_ + ROW_Y + row * ROW_HEIGHT;
            graphics.m_280509_(f_97735_ + 124, y, f_97735_ + 148, y + 12, 0xFFE6E6E6);
            graphics.m_280509_(f_97735_ + 125, y + 1, f_97735_ + 147, y + 11, 0xFF000000);
        }
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        drawLabel(graphics, Component.m_237115_("guistrings.automation.animal_limits"), 8, 6, 152);
        for (int row = 0; row < 8; row++) {
            ResourceLocation animalType = f_97732_.getAnimalType(row);
            // Rows without an animal type get no text, but their buttons remain.
            if (animalType == null) continue;
            int y = ROW_Y + row * ROW_HEIGHT + 2;
            // Builds the standard "entity.namespace.path" translation key from the type's id.
            drawLabel(graphics, Component.m_237115_("entity." + animalType.m_135827_() + "." + animalType.m_135815_()), 8, y, 98);
            Component limit = Component.m_237113_(Integer.toString(f_97732_.getAnimalLimit(row)));
            drawCenteredLabel(graphics, limit, 136, y, 20);
        }
        // The page is shown one-based: page index 0 of 3 reads "1/3".
        drawCenteredLabel(graphics, Component.m_237113_((f_97732_.getPage() + 1) + "/" + f_97732_.getPageCount()), 84, 138, 24);
    }

    /**
     * Only ever shrinks text: a 196-pixel name in a 98-pixel box draws at scale 0.5. Math.max
     * guards against a zero text width.
     */
    private void drawLabel(GuiGraphics graphics, Component label, int x, int y, int width) {
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(x, y, 0);
        float scale = Math.min(1.0F, width / (float) Math.max(1, f_96547_.m_92852_(label)));
        graphics.m_280168_().m_85841_(scale, scale, 1.0F);
        graphics.m_280614_(f_96547_, label, 0, 0, 0xFFFFFFFF, false);
        graphics.m_280168_().m_85849_();
    }

    /**
     * Same scaling as drawLabel, but the text is centred on centerX.
     */
    private void drawCenteredLabel(GuiGraphics graphics, Component label, int centerX, int y, int width) {
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(centerX, y, 0);
        float scale = Math.min(1.0F, width / (float) Math.max(1, f_96547_.m_92852_(label)));
        graphics.m_280168_().m_85841_(scale, scale, 1.0F);
        graphics.m_280653_(f_96547_, label, 0, 0, 0xFFFFFFFF);
        graphics.m_280168_().m_85849_();
    }
}
