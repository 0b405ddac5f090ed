// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.item;

import net.minecraft.world.item.crafting.Ingredient;

public interface Tier {
  int m_6609_();

  float m_6631_();

  int m_6601_();

  Ingredient m_6282_();
}
