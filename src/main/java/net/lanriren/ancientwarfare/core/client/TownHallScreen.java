/*
 * Shows a town hall menu: a background, three slot grids, the menu's labels, a count of its death
 * notices, and a button that replaces this screen with a TownHallDeathScreen. The
 * openingDeathRecords flag makes the m_7861_ override skip the parent's m_7861_ once, right after
 * that button is used. deathRecordsRemoved runs the parent's m_7861_ directly, whatever the flag
 * holds.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.lanriren.ancientwarfare.core.menu.TownHallMenu;

public class TownHallScreen extends AbstractContainerScreen<TownHallMenu> {
    private static final ResourceLocation BACKGROUND = new ResourceLocation("ancientwarfare", "textures/gui/guibackgroundlarge.png");
    private static final ResourceLocation WIDGETS = new ResourceLocation("ancientwarfare", "textures/gui/guibuttons1.png");
    private static final int TEXT_COLOR = 0xFFFFFF;
    /**
     * Set only by the records button and cleared by the next m_7861_ call, so exactly one such
     * call is held back from the parent.
     */
    private boolean openingDeathRecords;

    public TownHallScreen(TownHallMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        f_97726_ = 230;
        f_97727_ = 174;
        f_97728_ = 8;
        f_97729_ = 6;
        f_97731_ = 80;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The button spans x 176 to 222 and y 22 to 46 from the panel corner, just above the
        // record count drawn at 178, 52.
        m_142416_(new LegacyTexturedButton(f_97735_ + 176, f_97736_ + 22, 46, 24,
                Component.m_237115_("gui.ancientwarfare.town_hall.open_records"),
                button -> {
                    // Set before m_91152_ so that an m_7861_ call on this screen during the switch
                    // does not reach the parent.
                    openingDeathRecords = true;
                    f_96541_.m_91152_(new TownHallDeathScreen(this));
                }));
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.m_280218_(BACKGROUND, f_97735_, f_97736_, 0, 0, f_97726_, f_97727_);
        drawSlotGrid(graphics, 8, 22, 9, 3);
        drawSlotGrid(graphics, 8, 92, 9, 3);
        drawSlotGrid(graphics, 8, 150, 9, 1);
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280614_(f_96547_, f_96539_, f_97728_, f_97729_, TEXT_COLOR, false);
        graphics.m_280614_(f_96547_, f_169604_, 8, f_97731_, TEXT_COLOR, false);
        // fittedText cuts the count text to 44 pixels so it stays in the narrow column under the
        // button.
        graphics.m_280056_(f_96547_, DraftingStationScreen.fittedText(f_96547_,
                Component.m_237110_("gui.ancientwarfare.town_hall.record_count", f_97732_.getDeathNotices().size()).getString(), 44),
                178, 52, TEXT_COLOR, false);
    }

    @Override
    public void m_7861_() {
        if (openingDeathRecords) {
            openingDeathRecords = false;
            return;
        }
        super.m_7861_();
    }

    /**
     * Package-visible so other code in this package can run the parent's m_7861_ that the flag
     * held back.
     */
    void deathRecordsRemoved() {
        super.m_7861_();
    }

    @Override
    public TownHallMenu m_6262_() {
        return f_97732_;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // m_280273_ runs before the parent render and m_280072_ after it, so whatever m_280072_
        // draws lies on top.
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        m_280072_(graphics, mouseX, mouseY);
    }

    /**
     * Cells are 18 pixels apart and each sprite is placed one pixel up and left of its slot
     * position; in the grid at 8, 22, column 2 row 1 lands at 43, 39 from the panel corner.
     */
    private void drawSlotGrid(GuiGraphics graphics, int x, int y, int columns, int rows) {
        for (int row = 0; row < rows; row++)
            for (int col = 0; col < columns; col++)
                graphics.m_280218_(WIDGETS, f_97735_ + x + col * 18 - 1, f_97736_ + y + row * 18 - 1,
                        152, 120, 18, 18);
    }
}
