// Stand-in for SlashBlade: only the parts that this mod calls.
package mods.flammpfeil.slashblade.capability.inputstate;

import java.util.EnumSet;
import java.util.Map;
import mods.flammpfeil.slashblade.util.InputCommand;

public interface IInputState {
  EnumSet<InputCommand> getCommands();

  Map<InputCommand, Long> getLastPressTimes();
}
