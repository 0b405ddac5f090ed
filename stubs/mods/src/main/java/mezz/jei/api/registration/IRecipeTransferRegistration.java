// Stand-in for JEI: only the parts that this mod calls.
package mezz.jei.api.registration;

import java.util.ArrayList;
import java.util.List;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class IRecipeTransferRegistration {
  // A handler given only by slot ranges.
  public record BasicTransfer(Class<?> containerClass, MenuType<?> menuType, RecipeType<?> recipeType,
      int recipeSlotStart, int recipeSlotCount, int inventorySlotStart, int inventorySlotCount) {
  }

  private final IRecipeTransferHandlerHelper helper = new IRecipeTransferHandlerHelper();
  private final List<Object> handlers = new ArrayList<>();

  public IRecipeTransferHandlerHelper getTransferHelper() { return helper; }

  public <C extends AbstractContainerMenu, R> void addRecipeTransferHandler(IRecipeTransferHandler<C, R> handler,
      RecipeType<R> recipeType) {
    // Only the handler is kept in this stub and the recipe type is ignored; JEI registers the
    // handler under that recipe type.
    handlers.add(handler);
  }

  public <C extends AbstractContainerMenu, R> void addRecipeTransferHandler(Class<? extends C> containerClass,
      MenuType<C> menuType, RecipeType<R> recipeType, int recipeSlotStart, int recipeSlotCount, int inventorySlotStart,
      int inventorySlotCount) {
    handlers.add(new BasicTransfer(containerClass, menuType, recipeType, recipeSlotStart, recipeSlotCount,
        inventorySlotStart, inventorySlotCount));
  }

  public List<Object> getHandlers() { return handlers; }
}
