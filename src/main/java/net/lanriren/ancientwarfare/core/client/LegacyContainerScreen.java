/*
 * Base screen for container menus that draws a styled panel with a frame under each active slot
 * and logs layout problems. Each active slot registered in init, and each widget added through
 * addLegacyWidget or legacyButton, is kept as a panel-relative rectangle. Every new rectangle is
 * checked against the panel size and against earlier ones, and the only result is a logged
 * warning. Subclasses add drawing through hook methods called at fixed points of the render order,
 * since the background method is final.
 */
package net.lanriren.ancientwarfare.core.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.lanriren.ancientwarfare.core.AncientWarfareCore;

public abstract class LegacyContainerScreen<T extends AbstractContainerMenu> extends AbstractContainerScreen<T>
{
    /**
     * Rectangles in panel coordinates, rebuilt on each init.
     */
    private final List<LayoutRect> layoutRects = new ArrayList<>();

    protected LegacyContainerScreen(T menu, Inventory inventory, Component title, int width, int height)
    {
        super(menu, inventory, title);
        // These sizes are the panel drawn by the background and the bounds that registerLayoutRect
        // checks against.
        this.f_97726_ = width;
        this.f_97727_ = height;
        // push the default labels off screen
        this.f_97728_ = 10_000;
        this.f_97731_ = 10_000;
    }

    @Override
    protected void m_7856_()
    {
        // Cleared first so a repeated init, such as after a resize, does not compare new
        // rectangles with the previous layout and log false overlaps.
        layoutRects.clear();
        super.m_7856_();
        for (int i = 0; i < f_97732_.f_38839_.size(); i++)
        {
            Slot slot = f_97732_.f_38839_.get(i);
            // Inactive slots are neither checked nor framed; each active slot counts as a 16 by 16
            // item area at its position.
            if (slot.m_6659_())
            {
                registerLayoutRect("slot " + i, slot.f_40220_, slot.f_40221_, 16, 16, true);
            }
        }
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers)
    {
        // While a text box has focus, every key but Escape (256) goes to it, so typing the
        // inventory key's letter does not close the screen.
        return m_7222_() instanceof EditBox box && box.m_93696_() && keyCode != 256
            ? box.m_7933_(keyCode, scanCode, modifiers) : super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * x and y are relative to the panel and serve only the layout check; the caller must set the
     * widget's own screen position, as legacyButton does by adding the panel's left and top.
     */
    protected final <W extends AbstractWidget> W addLegacyWidget(String id, W widget, int x, int y, int width, int height)
    {
        registerLayoutRect(id, x, y, width, height, true);
        return m_142416_(widget);
    }

    protected final void registerLayoutRect(String id, int x, int y, int width, int height, boolean checkOverlap)
    {
        LayoutRect next = new LayoutRect(id, x, y, width, height, checkOverlap);
        // With a panel 176 wide, a rect at x 170 with width 10 ends at 180 and is logged, while
        // one ending exactly at 176 is not.
        if (x < 0 || y < 0 || x + width > f_97726_ || y + height > f_97727_)
        {
            AncientWarfareCore.LOG.warn("Legacy GUI element {} lies outside {}x{} at {},{} {}x{}", id, f_97726_,
                f_97727_, x, y, width, height);
        }
        // A rect that opts out is never tested, and later rects are never tested against it.
        // Duplicate ids are allowed, and the rect is stored even after a warning.
        if (checkOverlap)
        {
            for (LayoutRect current : layoutRects)
            {
                if (current.checkOverlap && next.intersects(current))
                {
                    AncientWarfareCore.LOG.warn("Legacy GUI elements {} and {} overlap", current.id, id);
                }
            }
        }
        layoutRects.add(next);
    }

    protected final LegacyTexturedButton legacyButton(String id, int x, int y, int width, int height,
        Component message, LegacyTexturedButton.OnPress onPress)
    {
        return addLegacyWidget(id, new LegacyTexturedButton(f_97735_ + x, f_97736_ + y, width, height,
            message, onPress), x, y, width, height);
    }

    @Override
    protected final void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY)
    {
        LegacyGuiStyle.background(graphics, f_97735_, f_97736_, f_97726_, f_97727_);
        for (Slot slot : f_97732_.f_38839_)
        {
            // A subclass can return false from renderMenuSlotBackground to frame a slot itself;
            // the hook below runs after all frames, so it paints over them.
            if (slot.m_6659_() && renderMenuSlotBackground(slot))
            {
                LegacyGuiStyle.slot(graphics, f_97735_, f_97736_, slot.f_40220_, slot.f_40221_);
            }
        }
        renderLegacyBackground(graphics, partialTick, mouseX, mouseY);
    }

    protected boolean renderMenuSlotBackground(Slot slot)
    {
        return true;
    }

    protected void renderLegacyBackground(GuiGraphics graphics, float partialTick, int mouseX, int mouseY)
    {
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick)
    {
        // The hooks run inside a fixed order: the before hook draws under the container's slots
        // and items, the after hook draws over them, and the final call comes last so its output
        // is on top of both.
        m_280273_(graphics);
        beforeContainerRender(graphics, mouseX, mouseY, partialTick);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        afterContainerRender(graphics, mouseX, mouseY, partialTick);
        m_280072_(graphics, mouseX, mouseY);
    }

    protected void beforeContainerRender(GuiGraphics graphics, int mouseX, int mouseY, float partialTick)
    {
    }

    protected void afterContainerRender(GuiGraphics graphics, int mouseX, int mouseY, float partialTick)
    {
    }

    private record LayoutRect(String id, int x, int y, int width, int height, boolean checkOverlap)
    {
        /**
         * The comparisons are strict, so rects that only share an edge do not overlap: for a
         * 16-wide slot at x 0 and another at x 16, the test 16 > 16 is false.
         */
        private boolean intersects(LayoutRect other)
        {
            return x < other.x + other.width
                && x + width > other.x
                && y < other.y + other.height
                && y + height > other.y;
        }
    }
}
