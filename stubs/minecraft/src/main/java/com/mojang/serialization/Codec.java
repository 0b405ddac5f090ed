// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package com.mojang.serialization;

public interface Codec<A> {
  <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

  <T> DataResult<A> parse(DynamicOps<T> ops, T input);
}
