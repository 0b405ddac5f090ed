// Stand-in for JEI: only the parts that this mod calls.
package mezz.jei.api.gui.builder;

import java.util.ArrayList;
import java.util.List;

public class IRecipeLayoutBuilder {
  /**
   * Slots are only stored here, and nothing ever draws them, unlike in JEI.
   */
  private final List<IRecipeSlotBuilder> slots = new ArrayList<>();

  public IRecipeSlotBuilder addInputSlot(int x, int y) { return add(new IRecipeSlotBuilder(false, x, y)); }

  public IRecipeSlotBuilder addOutputSlot(int x, int y) { return add(new IRecipeSlotBuilder(true, x, y)); }

  private IRecipeSlotBuilder add(IRecipeSlotBuilder slot) {
    slots.add(slot);
    return slot;
  }
}
