// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Tooltip {

  private Tooltip(Component message) {}

  public static Tooltip m_257550_(Component message) { return new Tooltip(message); }
}
