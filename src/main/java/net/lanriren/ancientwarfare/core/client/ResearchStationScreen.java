package net.lanriren.ancientwarfare.core.client;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.lanriren.ancientwarfare.core.menu.ResearchStationMenu;

/**
 * Research station: book slot with the researcher's name, the current goal with its progress bar
 * and resource list, the resource grid, and a button that opens the queue editor.
 */
public class ResearchStationScreen extends LegacyContainerScreen<ResearchStationMenu> {
    private static final int TEXT_COLOR = 16777215;
    private static final int BAR_WIDTH = 160;
    /**
     * Set just before switching to the queue screen, so the m_7861_ call during the switch does
     * not remove the open menu; ResearchQueueScreen hands the same menu back.
     */
    private boolean openingQueue;

    public ResearchStationScreen(ResearchStationMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, 176, 240);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        legacyButton("queue", 90, 98, 78, 12, Component.m_237115_("guistrings.research.queued_research"), button -> {
            openingQueue = true;
            f_96541_.m_91152_(new ResearchQueueScreen(f_97732_, f_96541_.f_91074_.m_150109_(), f_96539_));
        });
    }

    @Override
    protected void renderLegacyBackground(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int filled = (int) (BAR_WIDTH * f_97732_.getProgressRatio());
        graphics.m_280509_(f_97735_ + 8, f_97736_ + 56, f_97735_ + 8 + BAR_WIDTH, f_97736_ + 62, 0xFF202020);
        graphics.m_280509_(f_97735_ + 8, f_97736_ + 56, f_97735_ + 8 + filled, f_97736_ + 62, 0xFF3FA03F);
        // Up to nine resource icons of the current goal, in one row under the bar.
        List<ItemStack> resources = f_97732_.getCurrentResearchResources();
        for (int i = 0; i < Math.min(9, resources.size()); i++) {
            graphics.m_280480_(resources.get(i), f_97735_ + 8 + i * 18, f_97736_ + 76);
            graphics.m_280370_(f_96547_, resources.get(i), f_97735_ + 8 + i * 18, f_97736_ + 76);
        }
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        String researcher = f_97732_.getResearcherName();
        graphics.m_280614_(f_96547_, researcher.isEmpty() ? Component.m_237115_("guistrings.research.no_researcher") : Component.m_237113_(researcher), 28, 26, TEXT_COLOR, false);
        String goal = f_97732_.getCurrentResearchName();
        graphics.m_280614_(f_96547_, Component.m_237115_("guistrings.research.current_goal").m_130946_(": " + goal), 8, 44, TEXT_COLOR, false);
        if (!goal.isEmpty()) {
            graphics.m_280614_(f_96547_, Component.m_237110_("guistrings.research.progress_value", f_97732_.getCurrentProgress(), f_97732_.getCurrentResearchTime()), 8, 64, TEXT_COLOR, false);
        }
    }

    @Override
    public void m_7861_() {
        if (openingQueue) {
            // Only the call made by the switch is skipped.
            openingQueue = false;
            return;
        }
        super.m_7861_();
    }
}
