// Stand-in for JEI: only the parts that this mod calls.
package mezz.jei.api.helpers;

import mezz.jei.api.gui.drawable.IDrawable;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

// Drawables only know their size: nothing is drawn in the stand-in.
public class IGuiHelper {
  private record Blank(int getWidth, int getHeight) implements IDrawable {
    @Override
    public void draw(GuiGraphics graphics, int xOffset, int yOffset) {
    }
  }

  public IDrawable createDrawableItemStack(ItemStack stack) { return new Blank(16, 16); }

  public IDrawable getSlotDrawable() { return new Blank(18, 18); }

  public IDrawable getRecipeArrow() { return new Blank(24, 17); }
}
