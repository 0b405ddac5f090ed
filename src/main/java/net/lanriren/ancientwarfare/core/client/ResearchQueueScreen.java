/*
 * Draws a research screen over a ResearchStationMenu with two 200-pixel panels. The left panel
 * lists the active research, when there is one, followed by the queued goals, each with a "-"
 * button. The right panel lists the learnable goals, each with a "+" button. Each panel keeps its
 * own pixel scroll offset, which is clamped every frame and changed by the wheel or by pressing
 * and dragging a scrollbar that is drawn only when that panel's content is taller than 200 pixels.
 * A hit on a row button sends an id through m_105208_, and closing or certain keys swap in a new
 * ResearchStationScreen over the same menu.
 */
package net.lanriren.ancientwarfare.core.client;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.lanriren.ancientwarfare.core.menu.ResearchStationMenu;
import net.lanriren.ancientwarfare.core.research.ResearchGoal;
import net.lanriren.ancientwarfare.core.research.ResearchRegistry;

public class ResearchQueueScreen extends AbstractContainerScreen<ResearchStationMenu> {

    private static final int PANEL_Y = 40;
    private static final int PANEL_WIDTH = 200;
    private static final int PANEL_HEIGHT = 200;
    private static final int SCROLLBAR_WIDTH = 12;
    private static final int ROW_HEIGHT = 12;
    private static final int TEXT_COLOR = 0xffffffff;

    /**
     * Pixel offset subtracted from every left-panel row's y; clampScroll keeps it between 0 and
     * the overflow height.
     */
    private int queueScroll;
    private int selectionScroll;
    /**
     * -1 when no scrollbar is held, otherwise 0 for the left panel or 1 for the right; a press
     * sets it, a release clears it, and drag events read it.
     */
    private int draggingPanel = -1;

    public ResearchQueueScreen(ResearchStationMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // 400 by 240 fits two 200-pixel panels side by side beneath the 40-pixel header (40 + 200
        // = 240).
        this.f_97726_ = 400;
        this.f_97727_ = 240;
        this.f_97728_ = 10_000;
        this.f_97731_ = 10_000;
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        LegacyGuiStyle.background(graphics, this.f_97735_, this.f_97736_, this.f_97726_, this.f_97727_);
        // Clamping before the label pass keeps each offset valid after the menu's lists shrink,
        // since m_88315_ runs this pass first.
        queueScroll = clampScroll(queueScroll, queueRowCount());
        selectionScroll = clampScroll(selectionScroll, this.f_97732_.getLearnableResearch().size());
        drawPanel(graphics, 0, queueRowCount(), queueScroll, false);
        drawPanel(graphics, PANEL_WIDTH, this.f_97732_.getLearnableResearch().size(), selectionScroll, true);
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280614_(this.f_96547_, Component.m_237115_("guistrings.research.queued_research"), 8, 8, TEXT_COLOR, false);
        graphics.m_280614_(this.f_96547_, Component.m_237115_("guistrings.research.learnable_research"), 248, 8, TEXT_COLOR, false);
        drawQueuedRows(graphics);
        drawLearnableRows(graphics);
    }

    private void drawPanel(GuiGraphics graphics, int panelX, int count, int scroll, boolean add) {
        LegacyGuiStyle.quarteredTexture(graphics, LegacyGuiStyle.BACKGROUND, this.f_97735_ + panelX, this.f_97736_ + PANEL_Y, PANEL_WIDTH, PANEL_HEIGHT, 0, 0, 256, 240);
        int contentHeight = contentHeight(count);
        // Drawing only on overflow also guarantees a max of at least 1 inside drawScrollbar, so
        // its division never sees zero.
        if (contentHeight > PANEL_HEIGHT) {
            drawScrollbar(graphics, panelX + PANEL_WIDTH - SCROLLBAR_WIDTH, contentHeight, scroll);
        }
    }

    private void drawQueuedRows(GuiGraphics graphics) {
        List<String> queued = this.f_97732_.getQueuedResearch();
        int row = 0;
        // These bounds are absolute, so they add f_97735_ and f_97736_, while the text below uses
        // panel-local coordinates because m_88315_ shifts the origin before this pass.
        graphics.m_280588_(this.f_97735_, this.f_97736_ + PANEL_Y, this.f_97735_ + PANEL_WIDTH, this.f_97736_ + this.f_97727_);
        String active = this.f_97732_.getActiveResearchName();
        if (!active.isEmpty()) {
            // The active research takes row 0 and has no button; 48 is PANEL_Y plus the 8-pixel
            // top padding that the click math subtracts again.
            int y = 48 - queueScroll;
            graphics.m_280614_(this.f_96547_, Component.m_237113_(active)
                            .m_130946_(" (")
                            .m_7220_(Component.m_237115_("guistrings.research.current_goal"))
                            .m_130946_(")"),
                    8, y + 1, TEXT_COLOR, false);
            row++;
        }
        for (int index = 0; index < queued.size(); index++) {
            int y = 48 + row * ROW_HEIGHT - queueScroll;
            // A null goal falls back to the raw queued string as the label.
            ResearchGoal goal = this.f_97732_.getQueuedGoal(index);
            graphics.m_280614_(this.f_96547_,
                    goal == null ? Component.m_237113_(queued.get(index)) : goal.translatedName(),
                    8, y + 1, TEXT_COLOR, false);
            // This is the same 12x12 box at local x 168 that m_6375_ hit-tests.
            LegacyGuiStyle.buttonWithText(graphics, this.f_96547_, 0, 0, 168, y, 12, 12, Component.m_237113_("-"), -1, -1);
            row++;
        }
        graphics.m_280618_();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        m_7286_(graphics, partialTick, mouseX, mouseY);
        // The label pass runs between m_85836_ and m_85849_ with the origin moved by f_97735_ and
        // f_97736_, which is why its x values like 8 and 248 are local.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(this.f_97735_, this.f_97736_, 0.0F);
        m_280003_(graphics, mouseX, mouseY);
        graphics.m_280168_().m_85849_();
    }

    private void drawLearnableRows(GuiGraphics graphics) {
        List<ResearchGoal> goals = this.f_97732_.getLearnableResearch();
        graphics.m_280588_(this.f_97735_ + PANEL_WIDTH, this.f_97736_ + PANEL_Y, this.f_97735_ + this.f_97726_, this.f_97736_ + this.f_97727_);
        for (int index = 0; index < goals.size(); index++) {
            // The right panel has no active row, so its rows start directly at 48.
            int y = 48 + index * ROW_HEIGHT - selectionScroll;
            graphics.m_280614_(this.f_96547_, goals.get(index).translatedName(), 208, y + 1, TEXT_COLOR, false);
            LegacyGuiStyle.buttonWithText(graphics, this.f_96547_, 0, 0, 368, y, 12, 12, Component.m_237113_("+"), -1, -1);
        }
        graphics.m_280618_();
    }

    private void drawScrollbar(GuiGraphics graphics, int x, int contentHeight, int scroll) {
        LegacyGuiStyle.quarteredTexture(graphics, LegacyGuiStyle.WIDGETS, this.f_97735_ + x, this.f_97736_ + PANEL_Y, SCROLLBAR_WIDTH, PANEL_HEIGHT, 80, 120, 40, 128);
        int view = PANEL_HEIGHT - 2;
        // The handle length is proportional to view squared over content, with a minimum of 10.
        // For example, 30 goals give content 376 and a handle of 39204 / 376 = 104. With max 176,
        // full scroll places the handle 94 pixels down.
        int handleHeight = Math.max(10, view * view / contentHeight);
        int max = contentHeight - PANEL_HEIGHT;
        int handleY = this.f_97736_ + PANEL_Y + 1 + (view - handleHeight) * scroll / max;
        LegacyGuiStyle.quarteredTexture(graphics, LegacyGuiStyle.WIDGETS, this.f_97735_ + x + 1, handleY, 10, handleHeight, 120, 120, 32, 128);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only button 0 is handled, and only between the header and the bottom edge.
        if (button != 0 || mouseY < this.f_97736_ + PANEL_Y || mouseY >= this.f_97736_ + this.f_97727_) {
            return false;
        }
        int localX = (int) mouseX - this.f_97735_;
        int panel = localX < PANEL_WIDTH ? 0 : 1;
        int count = panel == 0 ? queueRowCount() : this.f_97732_.getLearnableResearch().size();
        // The scrollbar strip is the last 12 pixels of each panel, which is local x 188–199 or
        // 388–399.
        if (contentHeight(count) > PANEL_HEIGHT && localX >= (panel + 1) * PANEL_WIDTH - SCROLLBAR_WIDTH) {
            draggingPanel = panel;
            scrollToMouse(panel, mouseY);
            return true;
        }
        int scroll = panel == 0 ? queueScroll : selectionScroll;
        // The header and padding are removed and the scroll is added before dividing. With scroll
        // 0, local y 70 gives (70 - 40 - 8) / 12 = row 1. Truncation maps the padding above row 0
        // to row 0, which the box test below then rejects.
        int row = ((int) mouseY - this.f_97736_ - PANEL_Y - 8 + scroll) / ROW_HEIGHT;
        if (row < 0 || row >= count) {
            return false;
        }
        int activeRows = this.f_97732_.getActiveResearchName().isEmpty() ? 0 : 1;
        // In the left panel, row 0 is the active research when present, so subtracting it leaves
        // that row with a negative index and no action.
        int index = panel == 0 ? row - activeRows : row;
        if (index < 0) {
            return false;
        }
        int buttonX = panel == 0 ? 168 : 368;
        int rowY = 48 + row * ROW_HEIGHT - scroll;
        // This exact 12x12 test against the drawn button is what makes a click inside a row but
        // off its button do nothing.
        if (localX < buttonX || localX >= buttonX + 12 || mouseY < this.f_97736_ + rowY || mouseY >= this.f_97736_ + rowY + 12) {
            return false;
        }
        if (this.f_96541_.f_91072_ != null) {
            if (panel == 0) {
                // queued entries are sent as button ids offset by 100
                this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, 100 + index);
            } else {
                // The learnable entry is sent as its position in ResearchRegistry.all(). When no
                // match is found, nothing is sent but the click is still consumed.
                int registryIndex = registryIndex(this.f_97732_.getLearnableResearch().get(index));
                if (registryIndex >= 0) {
                    this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, registryIndex);
                }
            }
        }
        return true;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (mouseY < this.f_97736_ + PANEL_Y || mouseY >= this.f_97736_ + this.f_97727_) {
            return false;
        }
        int panel = mouseX < this.f_97735_ + PANEL_WIDTH ? 0 : 1;
        int count = panel == 0 ? queueRowCount() : this.f_97732_.getLearnableResearch().size();
        // When the content fits, the event is left unhandled.
        if (contentHeight(count) <= PANEL_HEIGHT) {
            return false;
        }
        // Only the sign is used, so each notch moves one row of 12 pixels, and a positive delta
        // lowers the offset.
        int amount = (int) Math.signum(delta) * ROW_HEIGHT;
        if (panel == 0) {
            queueScroll = clampScroll(queueScroll - amount, count);
        } else {
            selectionScroll = clampScroll(selectionScroll - amount, count);
        }
        return true;
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (draggingPanel >= 0) {
            scrollToMouse(draggingPanel, mouseY);
            return true;
        }
        return false;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Any release ends a drag and still returns false.
        draggingPanel = -1;
        return false;
    }

    private void scrollToMouse(int panel, double mouseY) {
        int count = panel == 0 ? queueRowCount() : this.f_97732_.getLearnableResearch().size();
        int content = contentHeight(count);
        // Max is floored at 0 in case the list shrank during a drag, which then yields an offset
        // of 0. Content is at least 16, so the division below is safe.
        int max = Math.max(0, content - PANEL_HEIGHT);
        int view = PANEL_HEIGHT - 2;
        // This uses the same handle formula as drawScrollbar, so the cursor tracks the visible
        // handle.
        int handle = Math.max(10, view * view / content);
        // The handle is centred on the cursor, and its position is turned into a 0–1 fraction of
        // the travel. With handle 104, the travel is 94, so a position of 47 gives 0.5 × 176 = 88.
        double position = mouseY - this.f_97736_ - PANEL_Y - 1.0D - handle / 2.0D;
        int value = (int) Math.round(Math.max(0.0D, Math.min(1.0D, position / Math.max(1.0D, view - handle))) * max);
        if (panel == 0) {
            queueScroll = value;
        } else {
            selectionScroll = value;
        }
    }

    private static int contentHeight(int count) {
        // This is 16 pixels of padding plus 12 per row. For example, 15 rows give 196 and fit,
        // while 16 rows give 208 and overflow.
        return 16 + count * ROW_HEIGHT;
    }

    private static int clampScroll(int value, int count) {
        // The result lies in 0..max(0, content - 200), so any list that fits pins the offset to 0.
        return Math.max(0, Math.min(Math.max(0, contentHeight(count) - PANEL_HEIGHT), value));
    }

    private static int registryIndex(ResearchGoal goal) {
        int index = 0;
        for (ResearchGoal candidate : ResearchRegistry.all()) {
            // Goals are matched by id, and the result is the position in iteration order of
            // ResearchRegistry.all().
            if (candidate.id().equals(goal.id())) return index;
            index++;
        }
        return -1;
    }

    private int queueRowCount() {
        // The active research, when named, adds one row ahead of the queue.
        return this.f_97732_.getQueuedResearch().size() + (this.f_97732_.getActiveResearchName().isEmpty() ? 0 : 1);
    }

    @Override
    public boolean m_6913_() {
        return false;
    }

    @Override
    public void m_7379_() {
        // Instead of simply closing, control goes back to the station screen.
        returnToStation();
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // keyCode 256, or any key accepted by f_92092_'s m_90832_, returns to the station screen,
        // and other keys go to the superclass.
        if (keyCode == 256 || this.f_96541_.f_91066_.f_92092_.m_90832_(keyCode, scanCode)) {
            returnToStation();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    private void returnToStation() {
        // The new screen is built over the same f_97732_ menu and f_96539_, with the inventory
        // taken from f_91074_.
        this.f_96541_.m_91152_(new ResearchStationScreen(this.f_97732_, this.f_96541_.f_91074_.m_150109_(), this.f_96539_));
    }
}
