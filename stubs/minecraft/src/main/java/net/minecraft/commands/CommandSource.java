// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

/** Where a command source's messages go (a player's chat, a console, ...). */
@FunctionalInterface
public interface CommandSource {
  void m_213846_(Component message);
}
