// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.inventory;

public abstract class DataSlot {
  private int prevValue;

  public abstract int m_6501_();

  public abstract void m_6422_(int value);

  public static DataSlot m_39401_() {
    return new DataSlot() {
      private int value;

      @Override
      public int m_6501_() {
        return value;
      }

      @Override
      public void m_6422_(int value) {
        this.value = value;
      }
    };
  }

  boolean checkAndClearUpdateFlag() {
    int value = m_6501_();
    boolean changed = value != prevValue;
    prevValue = value;
    return changed;
  }
}
