/*
 * Shows a crafting station tied to a warehouse, with buttons that each send a numeric id through
 * f_91072_.m_105208_. The ids are 0 for sides, 1 and 2 to step through recipes, 3 to toggle
 * auto-store and 4 to cycle the connection. Unlike the control screen, nothing is changed locally;
 * each background pass re-reads the menu to refresh arrow visibility, checkbox state and the
 * connection tooltip. The label layer draws the output heading and a coloured connection status.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.menu.WarehouseCraftingStationMenu;

public class WarehouseCraftingStationScreen extends LegacyContainerScreen<WarehouseCraftingStationMenu> {
    private static final int TEXT_COLOR = 0xFFFFFF;

    private LegacyArrowButton previousRecipe;
    private LegacyArrowButton nextRecipe;
    private LegacyCheckbox autoStore;
    private LegacyTexturedButton connection;

    public WarehouseCraftingStationScreen(WarehouseCraftingStationMenu menu, Inventory playerInventory,
            Component title) {
        super(menu, playerInventory, title, 176, 190);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        legacyButton("configure sides", 8, 50, 38, 12, Component.m_237115_("guistrings.automation.sides"),
                ignored -> {
                    if (f_96541_.f_91072_ != null) {
                        f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, 0);
                    }
                });
        previousRecipe = addLegacyWidget("previous recipe", new LegacyArrowButton(f_97735_ + 122, f_97736_ + 26,
                false, ignored -> clickRecipeButton(1)), 122, 26, 10, 16);
        nextRecipe = addLegacyWidget("next recipe", new LegacyArrowButton(f_97735_ + 152, f_97736_ + 26, true,
                ignored -> clickRecipeButton(2)), 152, 26, 10, 16);
        // The label is truncated to 124 px, and the tooltip set below carries the full text.
        autoStore = addLegacyWidget("auto store output",
                new LegacyCheckbox(f_97735_ + 8, f_97736_ + 92, 10, Component.m_237113_(
                        f_96547_.m_92834_(Component.m_237115_("guistrings.warehouse.auto_store").getString(), 124)),
                        f_97732_.isAutoStoreOutput(), selected -> clickRecipeButton(3)),
                8, 92, 10, 10);
        autoStore.m_257544_(Tooltip.m_257550_(Component.m_237115_("guistrings.warehouse.auto_store")));
        connection = legacyButton("warehouse connection", 148, 92, 20, 10, Component.m_237113_(">"),
                ignored -> clickRecipeButton(4));
        updateRecipeButtons();
    }

    @Override
    protected void renderLegacyBackground(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // These are refreshed every frame so that the controls follow menu values that change
        // after the widgets were built.
        updateRecipeButtons();
        autoStore.setChecked(f_97732_.isAutoStoreOutput());
        // The tooltip stacks three lines: the cycle hint, the current connection description, and
        // the energy stored out of the maximum.
        connection.m_257544_(Tooltip.m_257550_(Component.m_237115_("guistrings.warehouse.connection_cycle")
                .m_130946_("\n").m_7220_(f_97732_.getConnectionDescription()).m_130946_("\n")
                .m_7220_(Component.m_237110_("guistrings.automation.worksite_status",
                        Component.m_237115_("guistrings.warehouse.crafting_work"), f_97732_.getStoredEnergy(),
                        f_97732_.getMaxEnergy()))));
        graphics.m_280480_(new ItemStack(AWCoreRegistryAccess.item(AWCoreIds.RESEARCH_BOOK)), f_97735_ + 8,
                f_97736_ + 8);
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280614_(f_96547_, Component.m_237115_("guistrings.automation.output"), 8, 64, TEXT_COLOR, false);
        // A connected warehouse takes priority; otherwise status code 2 reads as offline, and any
        // other code reads as missing.
        Component statusText = Component.m_237115_(f_97732_.hasWarehouse() ? "guistrings.warehouse.connected"
                : f_97732_.getConnectionStatus() == 2 ? "guistrings.warehouse.offline"
                : "guistrings.warehouse.connection_missing");
        String status = f_96547_.m_92834_(statusText.getString(), 118);
        // The status turns red whenever there is no warehouse, whether it is offline or missing.
        graphics.m_280056_(f_96547_, status, 50, 64, f_97732_.hasWarehouse() ? TEXT_COLOR : 0xFF3333, false);
    }

    private void clickRecipeButton(int id) {
        if (f_96541_.f_91072_ != null) {
            f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, id);
        }
    }

    /**
     * Both arrows are hidden and disabled together unless the menu reports more than one recipe.
     */
    private void updateRecipeButtons() {
        boolean enabled = f_97732_.hasMultipleRecipes();
        previousRecipe.f_93623_ = previousRecipe.f_93624_ = enabled;
        nextRecipe.f_93623_ = nextRecipe.f_93624_ = enabled;
    }
}
