package net.lanriren.ancientwarfare.core.client;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.lanriren.ancientwarfare.core.common.worksite.WorksiteRelativeSide;
import net.lanriren.ancientwarfare.core.menu.WorksiteSideConfigMenu;

/**
 * One row per relative side: the side's name and a button showing its inventory access. Each
 * click cycles that side to the next access mode.
 */
public class WorksiteSideConfigScreen extends LegacyContainerScreen<WorksiteSideConfigMenu> {
    private static final int TEXT_COLOR = 16777215;
    private static final int ROW_HEIGHT = 14;

    public WorksiteSideConfigScreen(WorksiteSideConfigMenu menu, Inventory playerInventory, Component title) {
        // 168 wide; six 14-pixel rows between 8-pixel margins give 100.
        super(menu, playerInventory, title, 168, 16 + WorksiteRelativeSide.values().length * ROW_HEIGHT);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        for (WorksiteRelativeSide side : WorksiteRelativeSide.values()) {
            int id = side.ordinal();
            legacyButton(side.name().toLowerCase(Locale.ROOT), 84, 8 + id * ROW_HEIGHT, 76, 12, accessLabel(side), button -> {
                // Same pattern as the control screens: the side's ordinal is previewed locally and
                // sent as the button id, and the label shows the previewed mode.
                f_97732_.previewButton(id);
                f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, id);
                button.m_93666_(accessLabel(side));
            });
        }
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        for (WorksiteRelativeSide side : WorksiteRelativeSide.values()) {
            graphics.m_280614_(f_96547_, Component.m_237115_(side.translationKey()), 8, 10 + side.ordinal() * ROW_HEIGHT, TEXT_COLOR, false);
        }
    }

    private Component accessLabel(WorksiteRelativeSide side) {
        return Component.m_237115_(f_97732_.getSideAccess(side).translationKey());
    }
}
