/*
 * Shows and edits a warehouse interface's filter list: up to nine rows, each with an item slot, a
 * digit-only quantity box and a remove button, plus an add button, inside a clipped viewport 88
 * pixels tall that can scroll. Each edit is first applied to the menu through its preview methods
 * and then sent through AWCorePlatform, so the list shows the change at once. updateControls alone
 * positions, shows and hides the widgets from scrollPixels and the filter count; it runs every
 * frame after refreshClientFilters and after every edit or scroll. Mouse presses go first to the
 * scrollbar, then to filter slots, then to the widgets.
 */
package net.lanriren.ancientwarfare.core.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.menu.WarehouseInterfaceMenu;

public class WarehouseInterfaceScreen extends LegacyContainerScreen<WarehouseInterfaceMenu> {
    /**
     * Rows sit 18 pixels apart, starting 8 pixels below the viewport top; VIEW_PADDING insets both
     * the clip rectangle and the mouse hit area.
     */
    private static final int VIEW_HEIGHT = 88;
    private static final int VIEW_TOP = 0;
    private static final int FILTER_X = 8;
    private static final int QUANTITY_X = 38;
    private static final int REMOVE_X = 150;
    private static final int SCROLLBAR_X = 166;
    private static final int SCROLLBAR_WIDTH = 12;
    private static final int VIEW_PADDING = 3;

    /**
     * Both lists hold nine entries, one per filter index, and updateControls reads them by
     * position, so they must stay the same length and order.
     */
    private final List<EditBox> quantityInputs = new ArrayList<>();
    private final List<LegacyTexturedButton> removeButtons = new ArrayList<>();
    private LegacyTexturedButton addButton;
    private LegacyTexturedButton modeButton;
    private int scrollPixels;
    private boolean draggingScrollbar;
    /**
     * Set while updateControls writes text into the boxes, so the responder in setQuantity ignores
     * those writes instead of sending them back as edits.
     */
    private boolean updatingInputs;
    /**
     * Kept from the current frame because renderFilterControls receives no partial tick but must
     * pass one to the widgets.
     */
    private float framePartialTick;

    public WarehouseInterfaceScreen(WarehouseInterfaceMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, 178, 240);
    }

    /**
     * The lists are cleared first so a repeated call does not leave widgets from the earlier
     * build. Nine input and remove pairs are made whether or not each filter exists; each gets a y
     * of f_97736_ only until updateControls positions it.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        quantityInputs.clear();
        removeButtons.clear();
        registerLayoutRect("filter viewport", 0, VIEW_TOP, 178, VIEW_HEIGHT, false);

        // Ids 20 and 21 both go through clickButton, which applies them locally and then sends
        // them.
        modeButton = legacyButton("interface mode", 8, 92, 48, 14, Component.m_237115_(f_97732_.getMode().translationKey()), b -> clickButton(20));
        LegacyTexturedButton controllerButton = legacyButton("controller binding", 138, 92, 24, 14, Component.m_237113_(">"), b -> clickButton(21));
        controllerButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("guistrings.warehouse.change_controller")));
        for (int i = 0; i < 9; i++) {
            final int filterIndex = i;
            EditBox input = new EditBox(f_96547_, f_97735_ + QUANTITY_X, f_97736_, 40, 12, Component.m_237119_());
            input.m_94199_(10);
            // Only digits are accepted, up to 10 characters, so text such as 9999999999 can still
            // exceed the int range; setQuantity handles that.
            input.m_94153_(value -> value.isEmpty() || value.chars().allMatch(Character::isDigit));
            input.m_94151_(value -> setQuantity(filterIndex, value));
            quantityInputs.add(m_7787_(input));

            LegacyTexturedButton remove = new LegacyTexturedButton(f_97735_ + REMOVE_X, f_97736_, 12, 12, Component.m_237113_("-"), b -> removeFilter(filterIndex));
            removeButtons.add(m_7787_(remove));
            remove.m_257544_(Tooltip.m_257550_(Component.m_237115_("guistrings.warehouse.remove_filter")));
        }
        addButton = m_7787_(new LegacyTexturedButton(f_97735_ + FILTER_X, f_97736_, 95, 12, Component.m_237115_("guistrings.automation.new_filter"), b -> addFilter()));
        updateControls();
    }

    /**
     * The menu previews the click before the id is sent through f_96541_.f_91072_ with the menu's
     * f_38840_, and the controls are refreshed so the mode label changes without waiting.
     */
    private void clickButton(int id) {
        f_97732_.previewQuantityButton(id);
        f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, id);
        updateControls();
    }

    private void setQuantity(int index, String value) {
        // Rows beyond the filter count still own edit boxes, so their indexes are ignored here, as
        // are calls made while updateControls fills the boxes.
        if (updatingInputs || index >= f_97732_.getFilterCount()) {
            return;
        }
        int quantity;
        try {
            // Empty text counts as 0.
            quantity = value.isEmpty() ? 0 : Math.min(Integer.MAX_VALUE, Integer.parseInt(value));
        } catch (NumberFormatException ignored) {
            // Digit-only text too large for an int, such as 3000000000, clamps to
            // Integer.MAX_VALUE.
            quantity = Integer.MAX_VALUE;
        }
        // The filter's item is kept; only its quantity changes.
        ItemStack item = f_97732_.getFilterItem(index);
        f_97732_.previewSetFilter(index, item, quantity);
        AWCorePlatform.setWarehouseInterfaceFilter(f_97732_.getPos(), index, item, quantity);
    }

    private void addFilter() {
        // Nine is the number of widget rows built in m_7856_.
        if (f_97732_.getFilterCount() >= 9) {
            return;
        }
        f_97732_.previewAddFilter();
        AWCorePlatform.addWarehouseInterfaceFilter(f_97732_.getPos());
        // Scrolls to the bottom so the new row and the add button come into view.
        scrollPixels = getMaxScroll();
        updateControls();
    }

    private void removeFilter(int index) {
        f_97732_.previewRemoveFilter(index);
        AWCorePlatform.removeWarehouseInterfaceFilter(f_97732_.getPos(), index);
        // The content just shrank by a row, so the old offset may exceed the new maximum.
        scrollPixels = Math.min(scrollPixels, getMaxScroll());
        updateControls();
    }

    /**
     * Each row's y is 8 + i * 18 - scrollPixels, and a row is shown only while it overlaps the
     * padded viewport. With scrollPixels 0, row 4 has y 80 and 82 < 85 holds, so it shows; row 5
     * has y 98 and 100 < 85 fails, so it is hidden.
     */
    private void updateControls() {
        updatingInputs = true;
        modeButton.m_93666_(Component.m_237115_(f_97732_.getMode().translationKey()));
        modeButton.m_257544_(Tooltip.m_257550_(Component.m_237115_(f_97732_.getMode().translationKey())));
        scrollPixels = Math.min(scrollPixels, getMaxScroll());
        int count = f_97732_.getFilterCount();
        for (int i = 0; i < 9; i++) {
            int y = 8 + i * 18 - scrollPixels;
            boolean visible = i < count && y + 2 < VIEW_TOP + VIEW_HEIGHT - VIEW_PADDING && y + 16 > VIEW_TOP + VIEW_PADDING;
            EditBox input = quantityInputs.get(i);
            input.m_252865_(f_97735_ + QUANTITY_X);
            input.m_253211_(f_97736_ + VIEW_TOP + y + 3);
            input.f_93624_ = visible;
            input.f_93623_ = visible;
            if (!visible) {
                // A hidden box loses focus so keystrokes cannot go into a row that cannot be seen.
                input.m_93692_(false);
            }
            String currentQuantity = Integer.toString(f_97732_.getFilterQuantity(i));
            // A focused box is left alone; since this runs every frame, overwriting it would undo
            // the user's typing.
            if (!input.m_93696_() && !input.m_94155_().equals(currentQuantity)) {
                input.m_94144_(currentQuantity);
            }
            LegacyTexturedButton remove = removeButtons.get(i);
            remove.m_252865_(f_97735_ + REMOVE_X);
            remove.m_253211_(f_97736_ + VIEW_TOP + y + 3);
            remove.f_93624_ = visible;
            remove.f_93623_ = visible;
        }
        // The add button takes the slot after the last row and appears only while fewer than nine
        // filters exist.
        int addY = 8 + count * 18 - scrollPixels;
        boolean addVisible = count < 9 && addY < VIEW_TOP + VIEW_HEIGHT - VIEW_PADDING && addY + 12 > VIEW_TOP + VIEW_PADDING;
        addButton.m_252865_(f_97735_ + FILTER_X);
        addButton.m_253211_(f_97736_ + VIEW_TOP + addY);
        addButton.f_93624_ = addVisible;
        addButton.f_93623_ = addVisible;
        updatingInputs = false;
    }

    @Override
    protected void renderLegacyBackground(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        LegacyGuiStyle.background(graphics, f_97735_, f_97736_ + VIEW_TOP, f_97726_, VIEW_HEIGHT);
        beginViewport(graphics);
        for (int i = 0; i < f_97732_.getFilterCount(); i++) {
            int y = 8 + i * 18 - scrollPixels;
            LegacyGuiStyle.slot(graphics, f_97735_, f_97736_, FILTER_X, VIEW_TOP + y);
        }
        endViewport(graphics);
        if (hasScrollableContent()) {
            drawScrollbar(graphics);
        }
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        // Connection status 1 is drawn in dark grey and any other value in amber.
        int color = f_97732_.getConnectionStatus() == 1 ? 0xFF404040 : 0xFFB06B00;
        String status = Component.m_237115_("guistrings.warehouse.connection." + f_97732_.getConnectionStatus()).getString();
        // The text is cut to 48 pixels; m_88315_ shows the full status in a tooltip when the mouse
        // is over this area.
        graphics.m_280056_(f_96547_, f_96547_.m_92834_(status, 48), 8, 112, color, false);

        String workStatus = Component.m_237115_("guistrings.warehouse.interface_status." + f_97732_.getWorkStatus()).getString();
        graphics.m_280056_(f_96547_, f_96547_.m_92834_(workStatus, 48), 126, 112, color, false);
        beginViewport(graphics);
        for (int i = 0; i < f_97732_.getFilterCount(); i++) {
            int y = 8 + i * 18 - scrollPixels;
            ItemStack stack = f_97732_.getFilterItem(i);
            if (!stack.m_41619_()) {
                graphics.m_280480_(stack, FILTER_X, VIEW_TOP + y);
            }
        }
        endViewport(graphics);

        // The widgets hold coordinates that include f_97735_ and f_97736_, while items in this
        // method are drawn without them, so the offset is undone before the widgets are drawn.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(-f_97735_, -f_97736_, 0);
        renderFilterControls(graphics, mouseX, mouseY);
        graphics.m_280168_().m_85849_();
    }

    private void renderFilterControls(GuiGraphics graphics, int mouseX, int mouseY) {
        beginViewport(graphics);
        // Outside the viewport the mouse becomes Integer.MIN_VALUE so widget parts that the clip
        // cuts off cannot show a hover.
        int clippedMouseX = insideViewport(mouseX, mouseY) ? mouseX : Integer.MIN_VALUE;
        int clippedMouseY = insideViewport(mouseX, mouseY) ? mouseY : Integer.MIN_VALUE;
        for (EditBox input : quantityInputs) {
            input.m_88315_(graphics, clippedMouseX, clippedMouseY, framePartialTick);
        }
        for (LegacyTexturedButton remove : removeButtons) {
            remove.m_88315_(graphics, clippedMouseX, clippedMouseY, framePartialTick);
        }
        addButton.m_88315_(graphics, clippedMouseX, clippedMouseY, framePartialTick);
        endViewport(graphics);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The filters are refreshed and the widgets laid out before the parent draws, so each
        // frame shows the menu's latest state.
        framePartialTick = partialTick;
        f_97732_.refreshClientFilters();
        updateControls();
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        int index = filterAt(mouseX, mouseY);
        if (index >= 0 && !f_97732_.getFilterItem(index).m_41619_()) {
            graphics.m_280153_(f_96547_, f_97732_.getFilterItem(index), mouseX, mouseY);
        }
        if (inside(mouseX, mouseY, f_97735_ + 8, f_97736_ + 110, 48, 14)) {
            List<Component> lines = new ArrayList<>();
            lines.add(Component.m_237115_("guistrings.warehouse.connection." + f_97732_.getConnectionStatus()));
            if (f_97732_.getControllerPos() != null) {
                lines.add(Component.m_237110_("guistrings.warehouse.controller_position", f_97732_.getControllerPos().m_123341_(), f_97732_.getControllerPos().m_123342_(), f_97732_.getControllerPos().m_123343_()));
            }
            graphics.m_280677_(f_96547_, lines, Optional.empty(), mouseX, mouseY);
        }
        if (inside(mouseX, mouseY, f_97735_ + 126, f_97736_ + 110, 48, 14)) {
            graphics.m_280557_(f_96547_, Component.m_237115_("guistrings.warehouse.interface_status." + f_97732_.getWorkStatus()), mouseX, mouseY);
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // A left press on the scrollbar track starts a drag and jumps the handle to the mouse.
        if (hasScrollableContent() && button == 0 && inside(mouseX, mouseY, f_97735_ + SCROLLBAR_X, f_97736_ + VIEW_TOP, SCROLLBAR_WIDTH, VIEW_HEIGHT)) {
            draggingScrollbar = true;
            scrollToMouse(mouseY);
            return true;
        }

        int index = filterAt(mouseX, mouseY);
        if (index >= 0 && (button == 0 || button == 1)) {
            // A left click sets the filter to a one-item copy of the stack from m_142621_; a right
            // click clears it to the empty stack.
            ItemStack stack = button == 1 ? ItemStack.f_41583_ : f_97732_.m_142621_().m_41777_();
            if (!stack.m_41619_()) {
                stack.m_41764_(1);
            }
            // An empty stack gets quantity 0. Otherwise the old quantity is kept, and 0 becomes
            // 64, so a filter at 32 stays 32 and one at 0 becomes 64.
            int quantity = stack.m_41619_() ? 0 : Math.max(1, f_97732_.getFilterQuantity(index) == 0 ? 64 : f_97732_.getFilterQuantity(index));
            f_97732_.previewSetFilter(index, stack, quantity);
            AWCorePlatform.setWarehouseInterfaceFilter(f_97732_.getPos(), index, stack, quantity);
            updateControls();
            return true;
        }
        // Outside the viewport the widgets are made inactive for the parent's handling, so a row
        // cut off by the clip cannot be clicked through its hidden part. The finally block
        // restores each widget's active state from its visibility, even if the parent throws.
        if (!insideViewport(mouseX, mouseY)) {
            for (EditBox input : quantityInputs) {
                input.f_93623_ = false;
            }
            for (LegacyTexturedButton remove : removeButtons) {
                remove.f_93623_ = false;
            }
            addButton.f_93623_ = false;
            try {
                return super.m_6375_(mouseX, mouseY, button);
            } finally {
                for (EditBox input : quantityInputs) {
                    input.f_93623_ = input.f_93624_;
                }
                for (LegacyTexturedButton remove : removeButtons) {
                    remove.f_93623_ = remove.f_93624_;
                }
                addButton.f_93623_ = addButton.f_93624_;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (hasScrollableContent() && inside(mouseX, mouseY, f_97735_, f_97736_ + VIEW_TOP, f_97726_, VIEW_HEIGHT)) {
            // Each wheel notch moves one row of 18 pixels, in the direction of delta's sign,
            // clamped between 0 and the maximum scroll.
            scrollPixels = Math.max(0, Math.min(getMaxScroll(), scrollPixels - (int) Math.signum(delta) * 18));
            updateControls();
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (draggingScrollbar && hasScrollableContent()) {
            scrollToMouse(mouseY);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Any release ends a scrollbar drag, whichever button was pressed.
        draggingScrollbar = false;
        return super.m_6348_(mouseX, mouseY, button);
    }

    /**
     * The slot column is 18 pixels wide, starting one pixel left of FILTER_X. Rows are hit from
     * VIEW_PADDING + 4 below the viewport top, so with no scroll row 0 covers 7 to 24 and row 1
     * covers 25 to 42.
     */
    private int filterAt(double mouseX, double mouseY) {
        if (!insideViewport(mouseX, mouseY) || mouseX < f_97735_ + FILTER_X - 1 || mouseX >= f_97735_ + FILTER_X + 17) {
            return -1;
        }
        for (int i = 0; i < f_97732_.getFilterCount(); i++) {
            int y = f_97736_ + VIEW_TOP + VIEW_PADDING + 4 + i * 18 - scrollPixels;
            if (mouseY >= y && mouseY < y + 18) {
                return i;
            }
        }
        return -1;
    }

    private void drawScrollbar(GuiGraphics graphics) {
        LegacyGuiStyle.quarteredTexture(graphics, LegacyGuiStyle.WIDGETS, f_97735_ + SCROLLBAR_X, f_97736_ + VIEW_TOP, SCROLLBAR_WIDTH, VIEW_HEIGHT, 80, 120, 40, 128);
        int max = getMaxScroll();
        // The handle takes the share of the 86-pixel track that the view takes of the content,
        // with a minimum of 10. With nine filters the content is 170, so the handle is 7396 / 170
        // = 43 tall; at the maximum scroll of 85 it sits 43 pixels down.
        int handleHeight = max == 0 ? VIEW_HEIGHT - 2 : Math.max(10, ((VIEW_HEIGHT - 2) * (VIEW_HEIGHT - 2)) / Math.max(VIEW_HEIGHT - 2, contentHeight()));
        int handleY = f_97736_ + VIEW_TOP + 1 + (max == 0 ? 0 : ((VIEW_HEIGHT - 2 - handleHeight) * scrollPixels) / max);
        LegacyGuiStyle.quarteredTexture(graphics, LegacyGuiStyle.WIDGETS, f_97735_ + SCROLLBAR_X + 1, handleY, SCROLLBAR_WIDTH - 2, handleHeight, 120, 120, 32, 128);
    }

    private void scrollToMouse(double mouseY) {
        int max = getMaxScroll();
        if (max <= 0) {
            scrollPixels = 0;
        } else {
            // Uses the same handle size as drawScrollbar, so the handle's centre follows the
            // mouse.
            int handleHeight = Math.max(10, ((VIEW_HEIGHT - 2) * (VIEW_HEIGHT - 2)) / Math.max(VIEW_HEIGHT - 2, contentHeight()));
            double track = VIEW_HEIGHT - 2 - handleHeight;
            double position = mouseY - f_97736_ - VIEW_TOP - 1 - handleHeight / 2.0;
            // The position becomes a fraction of the track clamped to 0 through 1, and the track
            // is at least 1 so the division never uses zero.
            scrollPixels = (int) Math.round(Math.max(0.0D, Math.min(1.0D, position / Math.max(1.0D, track))) * max);
        }
        updateControls();
    }

    private int contentHeight() {
        // 8 pixels of top margin, 18 per row, and 12 more for the add button while fewer than nine
        // filters exist.
        return 8 + f_97732_.getFilterCount() * 18 + (f_97732_.getFilterCount() < 9 ? 12 : 0);
    }

    private int getMaxScroll() {
        // With four filters the content is 8 + 72 + 12 = 92, so the maximum scroll is 92 - 88 + 3
        // = 7.
        return Math.max(0, contentHeight() - VIEW_HEIGHT + VIEW_PADDING);
    }

    private boolean hasScrollableContent() {
        return getMaxScroll() > 0;
    }

    private void beginViewport(GuiGraphics graphics) {
        graphics.m_280262_();
        // The clip spans from the padding on the left to the scrollbar's left edge, and between
        // the top and bottom padding.
        graphics.m_280588_(f_97735_ + VIEW_PADDING, f_97736_ + VIEW_TOP + VIEW_PADDING, f_97735_ + SCROLLBAR_X, f_97736_ + VIEW_TOP + VIEW_HEIGHT - VIEW_PADDING);
    }

    private void endViewport(GuiGraphics graphics) {
        graphics.m_280262_();
        graphics.m_280618_();
    }

    private boolean insideViewport(double x, double y) {
        // This matches the clip rectangle in beginViewport, so only what can be seen receives
        // hovers and clicks.
        return inside(x, y, f_97735_ + VIEW_PADDING, f_97736_ + VIEW_TOP + VIEW_PADDING, SCROLLBAR_X - VIEW_PADDING, VIEW_HEIGHT - VIEW_PADDING * 2);
    }

    private static boolean inside(double x, double y, int left, int top, int width, int height) {
        // The left and top edges are inside and the right and bottom edges are outside.
        return x >= left && x < left + width && y >= top && y < top + height;
    }
}
