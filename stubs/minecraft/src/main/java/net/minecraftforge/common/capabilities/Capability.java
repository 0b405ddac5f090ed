// Stand-in for Minecraft Forge 1.20.1: only the parts that this mod calls.
// Kept beside the Minecraft stand-in because getCapability of its classes names it.
package net.minecraftforge.common.capabilities;

// A key only: no object in the stand-in carries a capability, so lookups answer empty.
public class Capability<T> {
}
