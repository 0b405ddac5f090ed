/*
 * A container screen for the drafting station, with a left column for choosing a template and
 * starting crafting, and a right column holding a building preview above a scrollable list of the
 * selected template's materials. Template changes and the start button both go through
 * f_91072_.m_105208_ with the menu id: template indexes for selection, 1000 for start. Mouse
 * events reach the building preview first, then the material scrollbar, then the parent screen.
 * While the selector screen is open, the openingSelector flag keeps the preview from being closed,
 * and selectorRemoved closes it later. The material panel helpers are static and take all geometry
 * as parameters.
 */
package net.lanriren.ancientwarfare.core.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.lanriren.ancientwarfare.core.menu.DraftingStationMenu;

public class DraftingStationScreen extends LegacyContainerScreen<DraftingStationMenu> {
    static final int PADDING = 3;
    static final int SCROLLBAR_WIDTH = 12;
    /**
     * One material row in pixels, also the distance one mouse-wheel notch scrolls.
     */
    static final int MATERIAL_ROW_HEIGHT = 18;

    /**
     * Panel rectangles are relative to the screen origin; drawing and hit tests add f_97735_ and
     * f_97736_.
     */
    private static final int MATERIAL_X = 176, MATERIAL_Y = 104, MATERIAL_WIDTH = 224, MATERIAL_HEIGHT = 136;
    private static final int PREVIEW_X = 176, PREVIEW_Y = 8, PREVIEW_WIDTH = 224, PREVIEW_HEIGHT = 80;

    private final DraftingBuildingPreview buildingPreview;
    /**
     * Local copy of the chosen template index, seeded from the menu and changed only by
     * chooseTemplate.
     */
    private int selected;
    /**
     * Pixel offset into the material list, kept between 0 and maxMaterialScroll by the background
     * pass and the wheel handler.
     */
    private int materialScroll;
    private boolean draggingScrollbar;
    private boolean openingSelector;
    /**
     * Written during the background pass and read later in the tooltip pass; ItemStack.f_41583_
     * means nothing is hovered.
     */
    private ItemStack hoveredMaterial = ItemStack.f_41583_;

    public DraftingStationScreen(DraftingStationMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, 400, 240);
        selected = menu.selectedTemplateIndex();
        buildingPreview = new DraftingBuildingPreview(menu);
        // The preview starts on the same template the menu reports, so the first frame matches the
        // material list.
        buildingPreview.setTemplate(selected);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        legacyButton("select structure", 8, 8, 95, 12, Component.m_237115_("gui.ancientwarfare.drafting.select"), b -> {
            // Set before switching screens, because the switch removes this screen and m_7861_
            // must skip closing the preview once.
            openingSelector = true;
            f_96541_.m_91152_(new DraftingStationSelectScreen(this));
        });
        LegacyTexturedButton start = legacyButton("start crafting", 8, 32, 55, 12, Component.m_237115_(
                "gui.ancientwarfare.drafting.start"), b -> {
            // Clicks do nothing when there are no templates, matching the f_93623_ value set
            // below.
            if (f_97732_.templateCount() > 0) {
                f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, 1000);
            }
        });
        start.f_93623_ = f_97732_.templateCount() > 0;
        registerLayoutRect("selected structure", 8, 20, 160, 9, true);
        registerLayoutRect("material preview", MATERIAL_X, MATERIAL_Y, MATERIAL_WIDTH, MATERIAL_HEIGHT, false);
        registerLayoutRect("building preview", PREVIEW_X, PREVIEW_Y, PREVIEW_WIDTH, PREVIEW_HEIGHT, false);
        LegacyTexturedButton reset = legacyButton("reset preview", 378, 8, 14, 12, Component.m_237113_("↺"), b -> buildingPreview.resetView());
        reset.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.ancientwarfare.drafting.preview_reset")));
        // Clears any drag left over from an earlier layout, so a later mouse move cannot scroll
        // the list.
        draggingScrollbar = false;
    }

    @Override
    protected void renderLegacyBackground(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        LegacyGuiStyle.background(graphics, f_97735_ + PREVIEW_X, f_97736_ + PREVIEW_Y, PREVIEW_WIDTH, PREVIEW_HEIGHT);
        buildingPreview.render(graphics, f_97735_ + PREVIEW_X + 8, f_97736_ + PREVIEW_Y + 8 * 2, PREVIEW_WIDTH - 8 * 2, PREVIEW_HEIGHT - 20, mouseX, mouseY, partialTick);

        // Re-clamped every frame because the selected template can change the content height; for
        // example, 10 rows give 10+180=190, so the maximum is 190-136+6=60.
        materialScroll = Math.max(0, Math.min(maxMaterialScroll(f_97732_, selected, MATERIAL_HEIGHT), materialScroll));
        hoveredMaterial = renderMaterialPanel(graphics, f_96547_, f_97732_, selected, f_97735_ + MATERIAL_X, f_97736_ + MATERIAL_Y,
                MATERIAL_WIDTH, MATERIAL_HEIGHT, materialScroll, mouseX, mouseY);
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        // Label coordinates here leave out f_97735_ and f_97736_, unlike the background pass.
        graphics.m_280056_(f_96547_, fittedText(f_96547_, Component.m_237115_("gui.ancientwarfare.drafting.preview").getString(),
                76), PREVIEW_X + 8, PREVIEW_Y, 0xFFFFFFFF, false);
        graphics.m_280056_(f_96547_, fittedText(f_96547_, buildingPreview.dimensions().getString(),
                106), PREVIEW_X + 88, PREVIEW_Y, 0xFFFFFFFF, false);
        // 160 pixels wide, the same width as the "selected structure" rect and the tooltip check
        // in m_280072_.
        graphics.m_280056_(f_96547_, fittedText(f_96547_, selectedName(), MATERIAL_X - 16), PADDING + 5, PADDING + 17, 0xFFFFFFFF, false);
        graphics.m_280614_(f_96547_, Component.m_237115_("gui.ancientwarfare.drafting.output"), PADDING + 5, 48, 0xFFFFFFFF, false);
        graphics.m_280614_(f_96547_, Component.m_237115_("gui.ancientwarfare.drafting.input"), PADDING + 5, 80, 0xFFFFFFFF, false);
        graphics.m_280056_(f_96547_, fittedText(f_96547_, Component.m_237115_("gui.ancientwarfare.drafting.materials").getString(),
                MATERIAL_WIDTH - 16), MATERIAL_X + 8, MATERIAL_Y - 12, 0xFFFFFFFF, false);
    }

    private String selectedName() {
        List<String> names = f_97732_.templateNames();
        // With no templates a translated "none" label is shown; otherwise selected is clamped into
        // the list range, so a stale index still shows a name.
        return names.isEmpty() ? Component.m_237115_("gui.ancientwarfare.drafting.none").getString() :
                names.get(Math.max(0, Math.min(selected, names.size() - 1)));
    }

    @Override
    protected void m_280072_(GuiGraphics graphics, int mouseX, int mouseY) {
        // Tooltip priority: hovered material first, then the full template name if the title was
        // shortened, else the parent's tooltips.
        if (!hoveredMaterial.m_41619_()) {
            graphics.m_280153_(f_96547_, hoveredMaterial, mouseX, mouseY);
        } else if (mouseX >= f_97735_ + PADDING + 5 && mouseX < f_97735_ + MATERIAL_X - 8 &&
                mouseY >= f_97736_ + PADDING + 17 && mouseY < f_97736_ + PADDING + 26 &&
                f_96547_.m_92895_(selectedName()) > MATERIAL_X - 16) {
            // full name of a truncated template title
            graphics.m_280557_(f_96547_, Component.m_237113_(selectedName()), mouseX, mouseY);
        } else {
            super.m_280072_(graphics, mouseX, mouseY);
        }
    }

    public void chooseTemplate(int index) {
        // Out-of-range indexes are ignored and nothing is sent.
        if (index >= 0 && index < f_97732_.templateCount()) {
            selected = index;
            // A new template has a different material list, so scrolling restarts at the top.
            materialScroll = 0;
            f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, index);
            buildingPreview.setTemplate(index);
        }
    }

    public int selectedIndex() {
        return selected;
    }

    @Override
    public DraftingStationMenu m_6262_() {
        return f_97732_;
    }

    @Override
    public boolean m_6375_(double x, double y, int button) {
        // The preview gets first refusal, so clicks it handles never start a scrollbar drag.
        if (buildingPreview.mouseClicked(x, y, button)) {
            return true;
        }
        // Dragging starts only on the left button and only when the list is longer than the panel.
        if (button == 0 && insideScrollbar(x, y, f_97735_ + MATERIAL_X, f_97736_ + MATERIAL_Y, MATERIAL_WIDTH, MATERIAL_HEIGHT) &&
                maxMaterialScroll(f_97732_, selected, MATERIAL_HEIGHT) > 0) {
            draggingScrollbar = true;
            // The thumb jumps to the mouse at once instead of waiting for the first drag event.
            scrollToMouse(y);
            return true;
        }
        return super.m_6375_(x, y, button);
    }

    @Override
    public boolean m_6050_(double x, double y, double delta) {
        if (buildingPreview.mouseScrolled(x, y, delta)) {
            return true;
        }
        // Wheel events outside both the rows and the scrollbar go to the parent.
        if (!insideMaterialViewport(x, y, f_97735_ + MATERIAL_X, f_97736_ + MATERIAL_Y, MATERIAL_WIDTH, MATERIAL_HEIGHT) &&
                !insideScrollbar(x, y, f_97735_ + MATERIAL_X, f_97736_ + MATERIAL_Y, MATERIAL_WIDTH, MATERIAL_HEIGHT)) {
            return super.m_6050_(x, y, delta);
        }
        // Only the sign of delta counts, so each notch moves one row; positive delta scrolls up,
        // e.g. 40 with delta 1 becomes 22, and 50 with delta -1 at a maximum of 60 clamps to 60.
        materialScroll = Math.max(0, Math.min(maxMaterialScroll(f_97732_, selected, MATERIAL_HEIGHT),
                materialScroll - (int) Math.signum(delta) * MATERIAL_ROW_HEIGHT));
        return true;
    }

    @Override
    public boolean m_7979_(double x, double y, int button, double dragX, double dragY) {
        if (buildingPreview.mouseDragged(x, y, button, dragX, dragY)) {
            return true;
        }
        if (button == 0 && draggingScrollbar) {
            scrollToMouse(y);
            return true;
        }
        return super.m_7979_(x, y, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double x, double y, int button) {
        // The preview is told about every release before the drag flag is cleared, so it can end
        // its own drag whatever the button.
        boolean previewReleased = buildingPreview.mouseReleased(x, y, button);
        if (button == 0) {
            draggingScrollbar = false;
        }
        return previewReleased || super.m_6348_(x, y, button);
    }

    private void scrollToMouse(double y) {
        int contentHeight = materialContentHeight(f_97732_, selected);
        // Turns the mouse height into an offset by the same thumb geometry drawScrollbar uses.
        materialScroll = scrollOffsetAtMouse(y, f_97736_ + MATERIAL_Y, MATERIAL_HEIGHT, contentHeight,
                maxMaterialScroll(f_97732_, selected, MATERIAL_HEIGHT));
    }

    @Override
    public void m_7861_() {
        // keep the preview alive while the selector screen is open
        if (openingSelector) {
            openingSelector = false;
            return;
        }
        buildingPreview.close();
        super.m_7861_();
    }

    /**
     * Finishes the removal that m_7861_ skipped while the selector was open.
     */
    void selectorRemoved() {
        buildingPreview.close();
        super.m_7861_();
    }

    static String fittedText(Font font, String text, int width) {
        // Text that fits is returned unchanged; otherwise it is cut to the width less the width of
        // "...", never below 0, and "..." is appended.
        return font.m_92895_(text) <= width ? text :
                font.m_92834_(text, Math.max(0, width - font.m_92895_("..."))) + "...";
    }

    static int materialContentHeight(DraftingStationMenu menu, int index) {
        // 10 pixels of fixed inset above and below the rows.
        return 10 + menu.materials(index).size() * MATERIAL_ROW_HEIGHT;
    }

    static int maxMaterialScroll(DraftingStationMenu menu, int index, int panelHeight) {
        // The content height that does not fit, plus both paddings; 0 when everything fits.
        return Math.max(0, materialContentHeight(menu, index) - panelHeight + PADDING * 2);
    }

    static boolean insideMaterialViewport(double x, double y, int left, int top, int width, int height) {
        // The rows area inside the padding, leaving out the scrollbar strip on the right.
        return x >= left + PADDING && x < left + width - SCROLLBAR_WIDTH &&
                y >= top + PADDING && y < top + height - PADDING;
    }

    static boolean insideScrollbar(double x, double y, int left, int top, int width, int height) {
        return x >= left + width - SCROLLBAR_WIDTH && x < left + width && y >= top && y < top + height;
    }

    private static int thumbHeight(int panelHeight, int contentHeight) {
        // Thumb size follows the visible share of the content, between 10 and the track height;
        // with 136 and 190 it is 134*130/190=91. The long cast keeps the product from overflowing.
        return Math.min(panelHeight - 2, Math.max(10,
                (int) ((long) (panelHeight - 2) * (panelHeight - PADDING * 2) /
                        Math.max(panelHeight - PADDING * 2, contentHeight))));
    }

    static int scrollOffsetAtMouse(double y, int top, int panelHeight, int contentHeight, int maximum) {
        int thumb = thumbHeight(panelHeight, contentHeight);
        // The thumb's centre follows the mouse across the free travel (134-91=43 pixels in that
        // example); the fraction is clamped to 0..1 and then scaled to maximum.
        double fraction = (y - top - 1.0 - thumb / 2.0) / Math.max(1, panelHeight - 2 - thumb);
        return (int) Math.round(Math.max(0.0, Math.min(1.0, fraction)) * maximum);
    }

    static void drawScrollbar(GuiGraphics graphics, int left, int top, int width, int height,
                              int contentHeight, int offset, int maximum) {
        int trackX = left + width - SCROLLBAR_WIDTH;
        LegacyGuiStyle.quarteredTexture(graphics, LegacyGuiStyle.WIDGETS, trackX, top, SCROLLBAR_WIDTH, height,
                80, 120, 40, 128);
        int thumb = thumbHeight(height, contentHeight);
        // Offset over maximum places the thumb along its travel; Math.max(1, maximum) avoids
        // dividing by zero when the list fits, leaving the thumb at the top.
        int thumbY = top + 1 + (int) ((long) (height - 2 - thumb) * offset / Math.max(1, maximum));
        LegacyGuiStyle.quarteredTexture(graphics, LegacyGuiStyle.WIDGETS, trackX + 1, thumbY,
                SCROLLBAR_WIDTH - 2, thumb, 120, 120, 32, 128);
    }

    static ItemStack renderMaterialPanel(GuiGraphics graphics, Font font, DraftingStationMenu menu, int index,
                                         int left, int top, int width, int height, int offset, int mouseX, int mouseY) {
        LegacyGuiStyle.background(graphics, left, top, width, height);
        drawScrollbar(graphics, left, top, width, height, materialContentHeight(menu, index), offset,
                maxMaterialScroll(menu, index, height));

        int right = left + width - SCROLLBAR_WIDTH;
        graphics.m_280262_();
        // Rows are limited to the inner rectangle, from the padding to the scrollbar edge.
        graphics.m_280588_(left + PADDING, top + PADDING, right, top + height - PADDING);
        List<DraftingStationMenu.MaterialSummary> materials = menu.materials(index);
        // First possibly visible row; the extra rows added below it cover partly visible rows at
        // both edges.
        int first = Math.max(0, (offset - PADDING - 2) / MATERIAL_ROW_HEIGHT);
        int last = Math.min(materials.size(), first + height / MATERIAL_ROW_HEIGHT + 3);
        ItemStack hovered = ItemStack.f_41583_;
        for (int row = first; row < last; row++) {
            // Row position shifted up by the scroll; e.g. row 2 at offset 20 sits at
            // top+3+5+36-20.
            int y = top + PADDING + 5 + row * MATERIAL_ROW_HEIGHT - offset;
            ItemStack stack = materials.get(row).stack();
            LegacyGuiStyle.slot(graphics, left, top, 8, y - top);
            graphics.m_280480_(stack, left + PADDING + 5, y);
            // Hover also requires the viewport, so rows scrolled out of the clipped area give no
            // tooltip.
            if (insideMaterialViewport(mouseX, mouseY, left, top, width, height) &&
                    mouseY >= y - 1 && mouseY < y + MATERIAL_ROW_HEIGHT - 1) {
                hovered = stack;
            }
        }
        // text is drawn in a second pass so it lands above the item icons
        graphics.m_280262_();
        // With depth testing off, the text draws over the item icons from the first pass.
        RenderSystem.disableDepthTest();
        for (int row = first; row < last; row++) {
            int y = top + PADDING + 5 + row * MATERIAL_ROW_HEIGHT - offset;
            ItemStack stack = materials.get(row).stack();
            // The shown number comes from remainingMaterialCount, not from the stack's own count.
            String count = Integer.toString(menu.remainingMaterialCount(index, row));
            // Counts are right-aligned 5 pixels left of the scrollbar, and names get the space up
            // to 4 pixels before them.
            int countX = right - 5 - font.m_92895_(count);
            int nameX = left + PADDING + 25;
            graphics.m_280056_(font, fittedText(font, stack.m_41786_().getString(),
                    Math.max(0, countX - nameX - 4)), nameX, y + 4, 0xFFFFFFFF, false);
            graphics.m_280056_(font, count, countX, y + 4, 0xFFFFFFFF, false);
        }
        graphics.m_280262_();
        graphics.m_280618_();
        // Depth testing is turned back on so later drawing behaves as before.
        RenderSystem.enableDepthTest();
        return hovered;
    }
}
