// Stand-in for JEI: only the parts that this mod calls.
package mezz.jei.api.registration;

import java.util.ArrayList;
import java.util.List;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.category.IRecipeCategory;

public class IRecipeCategoryRegistration {
  private final IJeiHelpers helpers = new IJeiHelpers();
  private final List<IRecipeCategory<?>> categories = new ArrayList<>();

  public IJeiHelpers getJeiHelpers() { return helpers; }

  public void addRecipeCategories(IRecipeCategory<?>... categories) { this.categories.addAll(List.of(categories)); }

  /**
   * JEI offers no getter like this. It returns the live list, in the order added.
   */
  public List<IRecipeCategory<?>> getCategories() { return categories; }
}
