/*
 * Lets the player pick a skin name and model flag for one NPC, found by entity id, and sends the
 * choice through AWCorePlatform.setNpcSkin before returning to the parent inventory screen. The
 * edit box text drives everything: filteredSkins narrows NpcSkinRegistry.skinNames by a
 * case-insensitive substring, and drawing, clicks, drags and the wheel all rebuild that list and
 * keep scrollOffset inside it through clampScroll or updateScrollFromMouse. The preview briefly
 * writes the candidate skin and model flag onto the live client entity, draws it, and then
 * restores the old values. Widget setup can run more than once, so the text typed so far is
 * carried over from the previous edit box.
 */
package net.lanriren.ancientwarfare.core.client;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.entity.NpcBaseEntity;

public class NpcSkinSelectionScreen extends Screen {
    /**
     * Layout offsets are relative to the panel's top-left corner, which is recomputed as the
     * centred position each time it is needed; the list holds LIST_HEIGHT / ROW_HEIGHT = 108 / 12
     * = 9 rows, which is the count visibleRows returns.
     */
    private static final int PANEL_WIDTH = 352;
    private static final int PANEL_HEIGHT = 196;
    private static final int PREVIEW_X = 16;
    private static final int PREVIEW_Y = 42;
    private static final int PREVIEW_WIDTH = 130;
    private static final int PREVIEW_HEIGHT = 112;
    private static final int LIST_X = 162;
    private static final int LIST_Y = 56;
    private static final int LIST_WIDTH = 172;
    private static final int LIST_HEIGHT = 108;
    private static final int ROW_HEIGHT = 12;
    private static final int SCROLLBAR_WIDTH = 8;
    private static final int TEXT_COLOR = 0xFFFFFF;
    private static final int MUTED_TEXT_COLOR = 0xFFBDBDBD;

    private final NpcInventoryScreen parent;
    private final int npcEntityId;
    private final String initialSkinName;
    /**
     * Starts from the constructor argument and is flipped by the model button; it is the flag that
     * applySkin sends and the preview shows, not the entity's stored value.
     */
    private boolean alexModel;

    private EditBox skinNameBox;
    /**
     * Index of the first match shown in the list, kept between 0 and matches.size() - 9 against
     * the current filter before rows are drawn.
     */
    private int scrollOffset;
    /**
     * Set by a left click on the scrollbar track so later drags move the list, and cleared when
     * the left button is released.
     */
    private boolean draggingScrollbar;

    public NpcSkinSelectionScreen(NpcInventoryScreen parent, int npcEntityId, String initialSkinName, boolean alexModel) {
        super(Component.m_237115_("container.ancientwarfare.npc_skin"));
        this.parent = parent;
        this.npcEntityId = npcEntityId;
        // A null name is stored as empty, which leaves the edit box blank and so lists every
        // registered skin.
        this.initialSkinName = initialSkinName == null ? "" : initialSkinName;
        this.alexModel = alexModel;
    }

    @Override
    protected void m_7856_() {
        int left = (this.f_96543_ - PANEL_WIDTH) / 2;
        int top = (this.f_96544_ - PANEL_HEIGHT) / 2;

        // On the first call the box does not exist yet, so it starts from the initial name; on
        // later calls the text typed into the old box is kept.
        String text = this.skinNameBox == null ? this.initialSkinName : this.skinNameBox.m_94155_();
        this.skinNameBox = new EditBox(this.f_96547_, left + LIST_X, top + 31, LIST_WIDTH, 18,
                Component.m_237115_("guistrings.npc.skin_search"));
        this.skinNameBox.m_94199_(128);
        this.skinNameBox.m_94144_(text);
        this.m_142416_(skinNameBox);
        this.m_264313_(skinNameBox);

        // This button only fills the search box with "custom" and resets scrolling; nothing is
        // applied.
        this.m_142416_(Button.m_253074_(Component.m_237115_("guistrings.npc.skin_custom"), button -> setSearchPrefix("custom"))
                .m_252987_(left + PREVIEW_X, top + 160, 58, 20).m_253136_());
        // Toggling updates the label in place; the flag is sent only when a skin is applied.
        this.m_142416_(Button.m_253074_(alexButtonLabel(), button -> {
            this.alexModel = !this.alexModel;
            button.m_93666_(alexButtonLabel());
        }).m_252987_(left + PREVIEW_X + 64, top + 160, 58, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237115_("guistrings.npc.skin_apply"), button -> applySkin(skinNameBox.m_94155_()))
                .m_252987_(left + LIST_X, top + 169, 52, 20).m_253136_());
        // Sends an empty skin name together with the current model flag.
        this.m_142416_(Button.m_253074_(Component.m_237115_("guistrings.npc.skin_default"), button -> applySkin(""))
                .m_252987_(left + LIST_X + 58, top + 169, 52, 20).m_253136_());
        // Returns to the parent without sending anything.
        this.m_142416_(Button.m_253074_(Component.m_237115_("guistrings.npc.back"), button -> this.f_96541_.m_91152_(this.parent))
                .m_252987_(left + LIST_X + 116, top + 169, 52, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        int left = (this.f_96543_ - PANEL_WIDTH) / 2;
        int top = (this.f_96544_ - PANEL_HEIGHT) / 2;
        // The match list is rebuilt every frame and the offset clamped against it before any row
        // is drawn, so a narrowing filter never leaves the list scrolled past its end.
        List<String> matches = filteredSkins();
        clampScroll(matches);

        this.drawPanel(graphics, left, top);
        graphics.m_280614_(this.f_96547_, this.f_96539_, left + 10, top + 10, TEXT_COLOR, false);
        graphics.m_280614_(this.f_96547_, Component.m_237115_("guistrings.npc.skin_preview"), left + PREVIEW_X, top + 28, TEXT_COLOR, false);
        graphics.m_280614_(this.f_96547_, Component.m_237115_("guistrings.npc.skin_search"), left + LIST_X, top + 21, TEXT_COLOR, false);

        drawPreview(graphics, left, top, previewSkin(matches), mouseX, mouseY);
        drawSkinList(graphics, left, top, matches, mouseX, mouseY);
        // Widgets are drawn after the panel and list so the buttons and edit box sit on top of
        // them.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        // The warning appears only when the typed text is non-blank, is not an exact registered
        // name, and matches no name as a substring, for example "zz" when no skin name contains
        // "zz".
        if (!skinNameBox.m_94155_().isBlank() && !NpcSkinRegistry.hasSkin(skinNameBox.m_94155_()) && matches.isEmpty()) {
            graphics.m_280614_(this.f_96547_, Component.m_237115_("guistrings.npc.skin_unknown"), left + LIST_X, top + 44, 0xFFFF7777, false);
        }
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // These two key codes apply the typed name at once and leave the screen instead of
        // reaching the edit box.
        if (keyCode == 257 || keyCode == 335) {
            applySkin(this.skinNameBox.m_94155_());
            return true;
        }
        boolean handled = super.m_7933_(keyCode, scanCode, modifiers);
        // Other keys, such as deletions, can change the filter, so the offset is clamped again
        // afterwards.
        clampScroll(filteredSkins());
        return handled;
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        boolean handled = super.m_5534_(codePoint, modifiers);
        // Any typed character changes the filter, so the list jumps back to the top whether or not
        // the box accepted the character.
        this.scrollOffset = 0;
        return handled;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        int left = (this.f_96543_ - PANEL_WIDTH) / 2;
        int top = (this.f_96544_ - PANEL_HEIGHT) / 2;
        // The scrollbar is tested before the rows because its track lies inside the list's right
        // edge.
        if (button == 0 && isInside(mouseX, mouseY, scrollbarX(left), scrollbarY(top), SCROLLBAR_WIDTH, scrollbarHeight())) {
            this.draggingScrollbar = true;
            List<String> matches = filteredSkins();
            updateScrollFromMouse(mouseY, matches);
            return true;
        }

        // Row clicks leave out the scrollbar strip plus a 2-pixel gap.
        if (isInside(mouseX, mouseY, left + LIST_X, top + LIST_Y, LIST_WIDTH - SCROLLBAR_WIDTH - 2, LIST_HEIGHT)) {
            List<String> matches = filteredSkins();
            // Row index is the offset plus the pixel distance from the list top divided by 12;
            // with offset 3 and a click 30 pixels down, that is 3 + 2 = 5.
            int index = this.scrollOffset + ((int) mouseY - (top + LIST_Y)) / ROW_HEIGHT;
            if (index >= 0 && index < matches.size()) {
                // A click only copies the name into the edit box; that text becomes the new
                // filter, so the list narrows to names containing it.
                this.skinNameBox.m_94144_(matches.get(index));
                // Clamped at once because the narrowed list may be too short for the current
                // offset.
                this.scrollOffset = Math.min(this.scrollOffset, Math.max(0, matches.size() - visibleRows()));
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button == 0 && this.draggingScrollbar) {
            updateScrollFromMouse(mouseY, filteredSkins());
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (button == 0 && this.draggingScrollbar) {
            this.draggingScrollbar = false;
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        int left = (this.f_96543_ - PANEL_WIDTH) / 2;
        int top = (this.f_96544_ - PANEL_HEIGHT) / 2;
        if (isInside(mouseX, mouseY, left + LIST_X, top + LIST_Y, LIST_WIDTH, LIST_HEIGHT)) {
            List<String> matches = filteredSkins();
            // Moves exactly one row per wheel event whatever the delta's size; a positive delta
            // scrolls toward the top.
            this.scrollOffset -= (int) Math.signum(delta);
            clampScroll(matches);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Three inset rectangles form the border, then two darker wells mark the preview and list
     * areas.
     */
    private void drawPanel(GuiGraphics graphics, int left, int top) {
        graphics.m_280509_(left, top, left + PANEL_WIDTH, top + PANEL_HEIGHT, 0xDD1F1F1F);
        graphics.m_280509_(left + 1, top + 1, left + PANEL_WIDTH - 1, top + PANEL_HEIGHT - 1, 0xDD4B4B4B);
        graphics.m_280509_(left + 3, top + 3, left + PANEL_WIDTH - 3, top + PANEL_HEIGHT - 3, 0xDD2B2B2B);

        graphics.m_280509_(left + PREVIEW_X, top + PREVIEW_Y, left + PREVIEW_X + PREVIEW_WIDTH, top + PREVIEW_Y + PREVIEW_HEIGHT, 0xAA121212);
        graphics.m_280509_(left + LIST_X, top + LIST_Y, left + LIST_X + LIST_WIDTH, top + LIST_Y + LIST_HEIGHT, 0xAA121212);
    }

    private void drawSkinList(GuiGraphics graphics, int left, int top, List<String> matches, int mouseX, int mouseY) {
        int rows = visibleRows();
        String selected = this.skinNameBox.m_94155_().trim();
        // With no matches only a placeholder is drawn and the scrollbar is skipped.
        if (matches.isEmpty()) {
            graphics.m_280614_(this.f_96547_, Component.m_237115_("guistrings.npc.skin_no_matches"), left + LIST_X + 5, top + LIST_Y + 5, MUTED_TEXT_COLOR, false);
            return;
        }
        int listRight = left + LIST_X + LIST_WIDTH;
        for (int row = 0; row < rows; row++) {
            int index = this.scrollOffset + row;
            if (index >= matches.size()) {
                break;
            }
            String skinName = matches.get(index);
            int rowX = left + LIST_X + 2;
            int rowY = top + LIST_Y + row * ROW_HEIGHT;
            boolean hovered = isInside(mouseX, mouseY, rowX, rowY, LIST_WIDTH - SCROLLBAR_WIDTH - 1, ROW_HEIGHT);
            // An exact, case-sensitive match with the trimmed box text picks the highlighted row;
            // a hovered row gets a fainter highlight.
            boolean active = skinName.equals(selected);
            if (hovered || active) {
                graphics.m_280509_(rowX, rowY, listRight - SCROLLBAR_WIDTH, rowY + ROW_HEIGHT, active ? 0xAA5F744D : 0x665F744D);
            }
            // Names are cut to the row width minus the scrollbar and padding.
            graphics.m_280056_(this.f_96547_, this.f_96547_.m_92834_(skinName, LIST_WIDTH - SCROLLBAR_WIDTH - 9),
                    rowX + 2, rowY + 2, active ? 0xFFE6FFB0 : TEXT_COLOR, false);
        }
        drawScrollbar(graphics, left, top, matches.size());
    }

    private void drawScrollbar(GuiGraphics graphics, int left, int top, int totalRows) {
        int trackX = scrollbarX(left);
        int trackY = scrollbarY(top);
        int trackHeight = scrollbarHeight();
        // Track and thumb use only the left half of the scrollbar width.
        graphics.m_280509_(trackX, trackY, trackX + SCROLLBAR_WIDTH / 2, trackY + trackHeight, 0xFF383838);

        int maxScroll = Math.max(0, totalRows - visibleRows());
        // The thumb is sized by the visible share with a 14-pixel minimum; with a 104-pixel track
        // and 9 of 30 rows visible it is 104*9/30 = 31, and thumbY moves from trackY to trackY +
        // 73 as the offset goes from 0 to 21.
        int thumbHeight = maxScroll == 0 ? trackHeight : Math.max(14, trackHeight * visibleRows() / totalRows);
        int thumbY = maxScroll == 0 ? trackY : trackY + (trackHeight - thumbHeight) * this.scrollOffset / maxScroll;
        graphics.m_280509_(trackX, thumbY, trackX + SCROLLBAR_WIDTH / 2, thumbY + thumbHeight, 0xFFB6B6B6);
    }

    private void drawPreview(GuiGraphics graphics, int left, int top, String skinName, int mouseX, int mouseY) {
        int centerX = left + PREVIEW_X + 65;
        int centerY = top + PREVIEW_Y + PREVIEW_HEIGHT - 18;
        // A loaded level holding an NpcBaseEntity with this id is required; otherwise a
        // placeholder message is drawn.
        if (this.f_96541_.f_91073_ != null) {
            Entity entity = this.f_96541_.f_91073_.m_6815_(this.npcEntityId);
            if (entity instanceof NpcBaseEntity npc) {
                String oldSkin = npc.getSkinName();
                boolean oldAlex = npc.isAlexModel();
                // The real entity is borrowed for the preview, with the candidate skin and flag
                // set only for this draw call.
                npc.setSkinName(skinName == null ? "" : skinName);
                npc.setAlexModel(this.alexModel);
                try {
                    InventoryScreen.m_274545_(graphics, centerX, centerY, 28, centerX - mouseX, centerY - mouseY, npc);
                } finally {
                    npc.setSkinName(oldSkin);
                    npc.setAlexModel(oldAlex);
                }
                graphics.m_280056_(this.f_96547_, this.f_96547_.m_92834_(skinName == null ? "" : skinName, PREVIEW_WIDTH - 10),
                        left + PREVIEW_X + 5, top + PREVIEW_Y + PREVIEW_HEIGHT - 12, TEXT_COLOR, false);
                return;
            }
        }
        graphics.m_280614_(this.f_96547_, Component.m_237115_("guistrings.npc.skin_preview_empty"), left + PREVIEW_X + 12, top + PREVIEW_Y + 48, MUTED_TEXT_COLOR, false);
    }

    private List<String> filteredSkins() {
        // Before the edit box exists the query is empty and every registered name is returned;
        // otherwise each lowercased name is tested for the trimmed, lowercased text, keeping
        // registry order.
        String query = this.skinNameBox == null ? "" : this.skinNameBox.m_94155_().trim().toLowerCase(Locale.ROOT);
        List<String> names = NpcSkinRegistry.skinNames();
        if (query.isEmpty()) {
            return names;
        }
        return names.stream().filter(name -> name.toLowerCase(Locale.ROOT).contains(query)).toList();
    }

    /**
     * An exact registered name previews itself; otherwise the first match is shown, or an empty
     * name when nothing matches, so typing "kni" previews the first name containing it.
     */
    private String previewSkin(List<String> matches) {
        String selected = this.skinNameBox.m_94155_().trim();
        if (NpcSkinRegistry.hasSkin(selected)) {
            return selected;
        }
        return matches.isEmpty() ? "" : matches.get(0);
    }

    private int visibleRows() {
        // Must stay equal to LIST_HEIGHT / ROW_HEIGHT, or rows and scroll limits stop matching the
        // list area.
        return 9;
    }

    private void clampScroll(List<String> matches) {
        // An empty or short list gives maxScroll 0, which pins the offset at the top.
        int maxScroll = Math.max(0, matches.size() - visibleRows());
        if (this.scrollOffset < 0) {
            this.scrollOffset = 0;
        } else if (this.scrollOffset > maxScroll) {
            this.scrollOffset = maxScroll;
        }
    }

    private boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    private void applySkin(String skinName) {
        // The given name is sent as is, empty included, with the current model flag, and then the
        // parent screen is shown again.
        AWCorePlatform.setNpcSkin(this.npcEntityId, skinName, this.alexModel);
        this.f_96541_.m_91152_(this.parent);
    }

    private void setSearchPrefix(String prefix) {
        this.skinNameBox.m_94144_(prefix);
        this.scrollOffset = 0;
    }

    private Component alexButtonLabel() {
        return Component.m_237115_(this.alexModel ? "guistrings.npc.skin_alex_on" : "guistrings.npc.skin_alex_off");
    }

    private int scrollbarX(int left) {
        return left + LIST_X + LIST_WIDTH - SCROLLBAR_WIDTH;
    }

    private int scrollbarY(int top) {
        return top + LIST_Y + 2;
    }

    private int scrollbarHeight() {
        return LIST_HEIGHT - 4;
    }

    private void updateScrollFromMouse(double mouseY, List<String> matches) {
        int maxScroll = Math.max(0, matches.size() - visibleRows());
        // With nothing to scroll the offset is reset, which also avoids dividing by an empty match
        // count below.
        if (maxScroll == 0) {
            this.scrollOffset = 0;
            return;
        }
        int top = (this.f_96544_ - PANEL_HEIGHT) / 2;
        int trackY = scrollbarY(top);
        int trackHeight = scrollbarHeight();
        int thumbHeight = Math.max(14, trackHeight * visibleRows() / matches.size());
        // The thumb's centre follows the cursor; with 30 matches the thumb is 31 and travel is 73,
        // so a cursor 52 pixels below trackY gives (52 - 15.5) / 73 = 0.5, and 0.5 * 21 rounds to
        // offset 11.
        double ratio = (mouseY - trackY - thumbHeight / 2.0) / Math.max(1, trackHeight - thumbHeight);
        this.scrollOffset = (int) Math.round(Math.max(0.0, Math.min(1.0, ratio)) * maxScroll);
    }
}
