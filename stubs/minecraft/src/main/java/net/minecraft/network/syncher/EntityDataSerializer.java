// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.network.syncher;

import java.util.function.UnaryOperator;

// Copies a value when it is stored, so that mutable values (stacks) are not shared.
public record EntityDataSerializer<T>(UnaryOperator<T> copier) {
  public T copy(T value) {
    return copier.apply(value);
  }
}
