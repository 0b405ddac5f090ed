/*
 * Hooks the mod into JEI. It registers one engineering category and fills it with recipes. It
 * names three crafting blocks as catalysts for both that category and vanilla crafting, and
 * attaches transfer handlers to the three matching menus. JEI calls these methods itself during
 * registration, and EngineeringRecipeCategory.TYPE is the shared key that ties the category, its
 * recipes, catalysts and handlers together. Engineering transfers go through
 * EngineeringRecipeTransferHandler, while vanilla crafting transfers use JEI's built-in slot-range
 * handler.
 */
package net.lanriren.ancientwarfare.core.compat.jei;

import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.resources.ResourceLocation;
import net.lanriren.ancientwarfare.core.common.engineering.EngineeringRecipe;
import net.lanriren.ancientwarfare.core.common.engineering.EngineeringRecipeRegistry;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.forge.init.AWCoreMenuTypes;
import net.lanriren.ancientwarfare.core.forge.init.AWCoreRecipeTypes;
import net.lanriren.ancientwarfare.core.menu.AutoCraftingMenu;
import net.lanriren.ancientwarfare.core.menu.EngineeringStationMenu;
import net.lanriren.ancientwarfare.core.menu.WarehouseCraftingStationMenu;

@JeiPlugin
public final class AncientWarfareJeiPlugin implements IModPlugin {
    /**
     * Unique plugin id under the mod's namespace, which JEI uses to tell plugins apart.
     */
    private static final ResourceLocation UID = AWCoreIds.id("jei_plugin");

    @Override
    public ResourceLocation getPluginUid() {
        return UID;
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        registration.addRecipeCategories(new EngineeringRecipeCategory(registration.getJeiHelpers().getGuiHelper()));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        ClientPacketListener connection = Minecraft.m_91087_().m_91403_();
        // Without a server connection, fall back to the locally registered recipes
        List<EngineeringRecipe> recipes = connection == null ? EngineeringRecipeRegistry.all()
                : connection.m_105141_().m_44013_(AWCoreRecipeTypes.ENGINEERING.get());
        // The list goes in the same way whether it came from the connection's recipes of the
        // engineering type or from EngineeringRecipeRegistry, and each entry is laid out by
        // EngineeringRecipeCategory.
        registration.addRecipes(EngineeringRecipeCategory.TYPE, recipes);
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        // The same three blocks are listed again for vanilla crafting below, so JEI shows them as
        // places to craft under both categories.
        registration.addRecipeCatalysts(EngineeringRecipeCategory.TYPE,
                AWCoreRegistryAccess.block(AWCoreIds.ENGINEERING_STATION),
                AWCoreRegistryAccess.block(AWCoreIds.AUTO_CRAFTING),
                AWCoreRegistryAccess.block(AWCoreIds.WAREHOUSE_CRAFTING));
        registration.addRecipeCatalysts(RecipeTypes.CRAFTING,
                AWCoreRegistryAccess.block(AWCoreIds.ENGINEERING_STATION),
                AWCoreRegistryAccess.block(AWCoreIds.AUTO_CRAFTING),
                AWCoreRegistryAccess.block(AWCoreIds.WAREHOUSE_CRAFTING));
    }

    @Override
    public void registerRecipeTransferHandlers(IRecipeTransferRegistration registration) {
        IRecipeTransferHandlerHelper helper = registration.getTransferHelper();
        // One handler instance per menu class, because each handler reports a single container
        // class, yet all three send the same request.
        registration.addRecipeTransferHandler(new EngineeringRecipeTransferHandler(helper, EngineeringStationMenu.class), EngineeringRecipeCategory.TYPE);
        registration.addRecipeTransferHandler(new EngineeringRecipeTransferHandler(helper, AutoCraftingMenu.class), EngineeringRecipeCategory.TYPE);
        registration.addRecipeTransferHandler(new EngineeringRecipeTransferHandler(helper, WarehouseCraftingStationMenu.class), EngineeringRecipeCategory.TYPE);
        // The numbers after the recipe type are JEI's slot ranges: crafting grid start and count,
        // then player inventory start and count. Here the grid is slots 1 to 9 and the inventory
        // is slots 11 to 64.
        registration.addRecipeTransferHandler(EngineeringStationMenu.class, AWCoreMenuTypes.ENGINEERING_STATION.get(), RecipeTypes.CRAFTING, 1, 9, 11, 54);
        // The grid is slots 2 to 10 and the inventory is slots 20 to 73.
        registration.addRecipeTransferHandler(AutoCraftingMenu.class, AWCoreMenuTypes.AUTO_CRAFTING.get(), RecipeTypes.CRAFTING, 2, 9, 20, 54);
        // The grid is the same as the auto-crafting menu, but there are only 36 inventory slots,
        // 20 to 55.
        registration.addRecipeTransferHandler(WarehouseCraftingStationMenu.class, AWCoreMenuTypes.WAREHOUSE_CRAFTING.get(), RecipeTypes.CRAFTING, 2, 9, 20, 36);
    }
}
