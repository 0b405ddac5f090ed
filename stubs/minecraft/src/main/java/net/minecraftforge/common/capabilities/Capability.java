// Stand-in for Minecraft Forge 1.20.1: only the parts that this mod calls.
// Kept beside the Minecraft stand-in because getCapability of its classes names it.
package net.minecraftforge.common.capabilities;

import java.util.function.BiFunction;

import net.minecraft.core.Direction;

// A key, with what a holder that attaches nothing of its own answers (vanilla chests expose their
// items this way); null for none.
public class Capability<T> {
  private final BiFunction<Object, Direction, T> fallback;

  public Capability() {
    this((holder, side) -> null);
  }

  public Capability(BiFunction<Object, Direction, T> fallback) {
    this.fallback = fallback;
  }

  public T fallback(Object holder, Direction side) {
    return fallback.apply(holder, side);
  }
}
