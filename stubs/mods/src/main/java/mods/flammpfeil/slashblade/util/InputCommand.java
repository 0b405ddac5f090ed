// Stand-in for SlashBlade: only the parts that this mod calls.
package mods.flammpfeil.slashblade.util;

import java.util.EnumSet;

public enum InputCommand {
  FORWARD, BACK, LEFT, RIGHT, SNEAK, SPRINT, L_CLICK, R_CLICK;

  public static final EnumSet<InputCommand> move = EnumSet.of(FORWARD, BACK, LEFT, RIGHT);
}
