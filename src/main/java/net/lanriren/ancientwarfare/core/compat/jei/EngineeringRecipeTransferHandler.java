/*
 * Lets JEI's move-items button work for engineering recipes in the engineering station,
 * auto-crafting and warehouse crafting menus. Rather than moving items on the client,
 * transferRecipe checks the type of the open menu. When JEI asks for an actual transfer, it sends
 * only the recipe id to the server through AWCoreNetwork.
 */
package net.lanriren.ancientwarfare.core.compat.jei;

import java.util.Optional;

import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.lanriren.ancientwarfare.core.common.engineering.EngineeringRecipe;
import net.lanriren.ancientwarfare.core.forge.AWCoreNetwork;
import net.lanriren.ancientwarfare.core.menu.AutoCraftingMenu;
import net.lanriren.ancientwarfare.core.menu.EngineeringStationMenu;
import net.lanriren.ancientwarfare.core.menu.WarehouseCraftingStationMenu;

public final class EngineeringRecipeTransferHandler implements IRecipeTransferHandler<AbstractContainerMenu, EngineeringRecipe> {
    private final IRecipeTransferHandlerHelper helper;
    /**
     * The one menu class this instance serves, since the plugin creates one instance per menu.
     */
    private final Class<? extends AbstractContainerMenu> containerClass;

    public EngineeringRecipeTransferHandler(IRecipeTransferHandlerHelper helper, Class<? extends AbstractContainerMenu> containerClass) {
        this.helper = helper;
        this.containerClass = containerClass;
    }

    @Override
    public Class<? extends AbstractContainerMenu> getContainerClass() {
        return containerClass;
    }

    @Override
    public Optional<MenuType<AbstractContainerMenu>> getMenuType() {
        // Empty, so JEI matches this handler by container class alone.
        return Optional.empty();
    }

    @Override
    public RecipeType<EngineeringRecipe> getRecipeType() {
        return EngineeringRecipeCategory.TYPE;
    }

    @Override
    public IRecipeTransferError transferRecipe(AbstractContainerMenu container, EngineeringRecipe recipe, IRecipeSlotsView recipeSlots, Player player, boolean maxTransfer, boolean doTransfer) {
        // Any menu other than the three supported types gets a tooltip error instead of a
        // transfer.
        if (!(container instanceof EngineeringStationMenu) && !(container instanceof AutoCraftingMenu) && !(container instanceof WarehouseCraftingStationMenu)) {
            return helper.createUserErrorWithTooltip(Component.m_237115_("jei.ancientwarfare.invalid_container"));
        }
        // The server fills the grid; the client only sends the recipe id
        if (doTransfer) {
            AWCoreNetwork.sendTransferEngineeringRecipe(recipe.id());
        }
        // A null result tells JEI there is no error, both for the check and for the actual
        // transfer.
        return null;
    }
}
