// Stand-in for JEI: only the parts that this mod calls.
package mezz.jei.api.gui.builder;

public class IRecipeSlotBuilder {
}
