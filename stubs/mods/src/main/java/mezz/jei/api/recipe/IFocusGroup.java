// Stand-in for JEI: only the parts that this mod calls.
package mezz.jei.api.recipe;

public interface IFocusGroup {
}
