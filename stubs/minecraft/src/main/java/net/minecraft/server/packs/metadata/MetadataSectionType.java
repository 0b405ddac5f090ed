// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.server.packs.metadata;

import com.google.gson.JsonObject;

@FunctionalInterface
public interface MetadataSectionType<T> {
  T m_6322_(JsonObject json);
}
