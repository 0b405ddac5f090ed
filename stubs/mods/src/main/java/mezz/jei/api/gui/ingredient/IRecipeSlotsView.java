// Stand-in for JEI: only the parts that this mod calls.
package mezz.jei.api.gui.ingredient;

public interface IRecipeSlotsView {
}
