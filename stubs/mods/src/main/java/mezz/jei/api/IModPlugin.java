// Stand-in for JEI: only the parts that this mod calls.
package mezz.jei.api;

import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;
import net.minecraft.resources.ResourceLocation;

public interface IModPlugin {
  ResourceLocation getPluginUid();

  default void registerCategories(IRecipeCategoryRegistration registration) {
  }

  default void registerRecipes(IRecipeRegistration registration) {
  }

  default void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
  }

  default void registerRecipeTransferHandlers(IRecipeTransferRegistration registration) {
  }
}
