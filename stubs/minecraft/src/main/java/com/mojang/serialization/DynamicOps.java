// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package com.mojang.serialization;

// Names the serialized form T (only NBT here).
public interface DynamicOps<T> {
}
