// Stand-in for JEI: only the parts that this mod calls.
package mezz.jei.api.registration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import mezz.jei.api.recipe.RecipeType;
import net.minecraft.world.level.ItemLike;

public class IRecipeCatalystRegistration {
  private final Map<RecipeType<?>, List<ItemLike>> catalysts = new LinkedHashMap<>();

  public void addRecipeCatalysts(RecipeType<?> recipeType, ItemLike... items) {
    catalysts.computeIfAbsent(recipeType, type -> new ArrayList<>()).addAll(List.of(items));
  }

  /**
   * JEI's registration has no such getter. This returns the live map, in first-registration order.
   */
  public Map<RecipeType<?>, List<ItemLike>> getCatalysts() { return catalysts; }
}
