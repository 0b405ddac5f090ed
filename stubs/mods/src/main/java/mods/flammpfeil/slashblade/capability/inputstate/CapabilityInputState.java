// Stand-in for SlashBlade: only the parts that this mod calls.
package mods.flammpfeil.slashblade.capability.inputstate;

import net.minecraftforge.common.capabilities.Capability;

public class CapabilityInputState {
  public static final Capability<IInputState> INPUT_STATE = new Capability<>();
}
