// Stand-in for JEI: only the parts that this mod calls.
package mezz.jei.api.registration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import mezz.jei.api.recipe.RecipeType;

public class IRecipeRegistration {
  private final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();

  public <T> void addRecipes(RecipeType<T> recipeType, List<T> recipes) {
    this.recipes.computeIfAbsent(recipeType, type -> new ArrayList<>()).addAll(recipes);
  }

  /**
   * JEI has no such getter. This returns the live map, keyed in first-use order.
   */
  public Map<RecipeType<?>, List<Object>> getRecipes() { return recipes; }
}
