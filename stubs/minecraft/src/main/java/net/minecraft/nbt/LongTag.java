// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.nbt;

public class LongTag extends NumericTag {
  private LongTag(long value) {
    super(4, value);
  }

  public static LongTag m_128882_(long value) {
    return new LongTag(value);
  }
}
