// Stand-in for JEI: only the parts that this mod calls.
package mezz.jei.api.helpers;

public class IJeiHelpers {
  private final IGuiHelper guiHelper = new IGuiHelper();

  public IGuiHelper getGuiHelper() { return guiHelper; }
}
