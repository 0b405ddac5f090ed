// Stand-in for JEI: only the parts that this mod calls.
package mezz.jei.api.gui.builder;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.ItemStack;

public class IRecipeSlotBuilder {
  private final List<ItemStack> stacks = new ArrayList<>();

  /**
   * The role and the x, y position are dropped in this stub; JEI places the slot at that position.
   */
  IRecipeSlotBuilder(boolean output, int x, int y) {
  }

  public IRecipeSlotBuilder addItemStacks(List<ItemStack> stacks) {
    this.stacks.addAll(stacks);
    return this;
  }

  public IRecipeSlotBuilder addItemStack(ItemStack stack) {
    stacks.add(stack);
    return this;
  }
}
