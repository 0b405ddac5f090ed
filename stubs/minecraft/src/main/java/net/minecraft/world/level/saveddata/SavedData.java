// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {

  public abstract CompoundTag m_7176_(CompoundTag tag);

  public void m_77762_() {
    m_77760_(true);
  }

  public void m_77760_(boolean dirty) {
  }
}
