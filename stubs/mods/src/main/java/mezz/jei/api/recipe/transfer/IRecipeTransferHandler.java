// Stand-in for JEI: only the parts that this mod calls.
package mezz.jei.api.recipe.transfer;

public interface IRecipeTransferHandler<T, U> {
}
