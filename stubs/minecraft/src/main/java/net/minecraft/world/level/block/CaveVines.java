// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BooleanProperty;

public interface CaveVines {
  BooleanProperty f_152949_ = BooleanProperty.m_61465_("berries");
}
