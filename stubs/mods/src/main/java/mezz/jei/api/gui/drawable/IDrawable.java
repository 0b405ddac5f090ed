// Stand-in for JEI: only the parts that this mod calls.
package mezz.jei.api.gui.drawable;

import net.minecraft.client.gui.GuiGraphics;

public interface IDrawable {

  int getHeight();

  void draw(GuiGraphics graphics, int xOffset, int yOffset);
}
