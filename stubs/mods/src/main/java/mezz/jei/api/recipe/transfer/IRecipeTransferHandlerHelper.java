// Stand-in for JEI: only the parts that this mod calls.
package mezz.jei.api.recipe.transfer;

import net.minecraft.network.chat.Component;

public class IRecipeTransferHandlerHelper {
  public IRecipeTransferError createUserErrorWithTooltip(Component message) { return new IRecipeTransferError(message); }
}
