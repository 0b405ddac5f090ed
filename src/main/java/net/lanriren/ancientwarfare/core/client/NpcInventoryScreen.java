package net.lanriren.ancientwarfare.core.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.lanriren.ancientwarfare.core.menu.NpcInventoryMenu;

/**
 * NPC equipment, order, upkeep and food slots, with a column of command buttons: follow, home,
 * repack, skin, and the bard, trade order and creative sub-screens where they apply.
 */
public class NpcInventoryScreen extends LegacyContainerScreen<NpcInventoryMenu> {
    private static final int TEXT_COLOR = 16777215;
    private static final int COLUMN_X = 100;
    private static final int COLUMN_WIDTH = 68;
    /**
     * Set just before the skin screen opens, so the m_7861_ call during the switch keeps the menu
     * open; the skin screen returns here.
     */
    private boolean openingSkins;
    private int nextRow;

    public NpcInventoryScreen(NpcInventoryMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, 176, 206);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        nextRow = 0;
        addButton("follow", Component.m_237115_(f_97732_.isFollowing() ? "guistrings.npc.stop_following" : "guistrings.npc.follow"),
                NpcInventoryMenu.BUTTON_TOGGLE_FOLLOW);
        addButton("home", Component.m_237115_(f_97732_.hasHome() ? "guistrings.npc.clear_home" : "guistrings.npc.set_home"),
                f_97732_.hasHome() ? NpcInventoryMenu.BUTTON_CLEAR_HOME : NpcInventoryMenu.BUTTON_SET_HOME);
        if (f_97732_.canRepack(f_96541_.f_91074_)) {
            // The server packs the NPC into a spawner item and drops the menu, so the screen closes.
            legacyButton("repack", COLUMN_X, row(), COLUMN_WIDTH, 12, Component.m_237115_("guistrings.npc.repack"), button -> {
                click(NpcInventoryMenu.BUTTON_REPACK);
                m_7379_();
            });
        }
        legacyButton("skin", COLUMN_X, row(), COLUMN_WIDTH, 12, f_97732_.getSkinButtonLabel(), button -> {
            openingSkins = true;
            f_96541_.m_91152_(new NpcSkinSelectionScreen(this, f_97732_.getNpcEntityId(), f_97732_.getSkinName(), f_97732_.isAlexModel()));
        });
        if (f_97732_.isBard()) {
            addButton("bard", Component.m_237115_("guistrings.npc.bard_music"), NpcInventoryMenu.BUTTON_ADVANCED_GUI);
        }
        if (f_97732_.canOpenTradeOrderGui()) {
            addButton("trade order", Component.m_237115_("guistrings.npc.trade_order"), NpcInventoryMenu.BUTTON_TRADE_ORDER_GUI);
        }
        if (f_97732_.canOpenCreativeGui(f_96541_.f_91074_)) {
            addButton("creative", Component.m_237115_("guistrings.npc.creative"), NpcInventoryMenu.BUTTON_CREATIVE_GUI);
        }
    }

    private void addButton(String id, Component label, int buttonId) {
        legacyButton(id, COLUMN_X, row(), COLUMN_WIDTH, 12, label, button -> click(buttonId));
    }

    private int row() {
        return 8 + 14 * nextRow++;
    }

    private void click(int buttonId) {
        f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, buttonId);
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280056_(f_96547_, f_96547_.m_92834_(f_97732_.getNpcDisplayName().getString(), COLUMN_X - 32), 28, 12, TEXT_COLOR, false);
        // Workers report a state id such as "idle" or "working"; other NPCs report none.
        String workState = f_97732_.getWorkState();
        if (!workState.isEmpty()) {
            String text = Component.m_237115_("guistrings.npc.work_state." + workState).getString();
            graphics.m_280056_(f_96547_, f_96547_.m_92834_(text, COLUMN_X - 32), 28, 30, TEXT_COLOR, false);
        }
    }

    @Override
    public void m_7861_() {
        if (openingSkins) {
            openingSkins = false;
            return;
        }
        super.m_7861_();
    }
}
