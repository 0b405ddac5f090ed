// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.util;

public interface StringRepresentable {
  String m_7912_();
}
