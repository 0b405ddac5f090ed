// Stand-in for SlashBlade: only the parts that this mod calls.
package mods.flammpfeil.slashblade.registry;

import net.minecraft.resources.ResourceLocation;

/**
 * Each entry holds only an id in the slashblade namespace; in SlashBlade these fields are registry
 * entries that also carry each combo state's behaviour.
 */
public class ComboStateRegistry {
  public static final Entry NONE = new Entry("none");
  public static final Entry COMBO_A1 = new Entry("combo_a1");
  public static final Entry COMBO_A2 = new Entry("combo_a2");
  public static final Entry COMBO_A3 = new Entry("combo_a3");
  public static final Entry COMBO_A4 = new Entry("combo_a4");
  public static final Entry COMBO_A4_EX = new Entry("combo_a4_ex");
  public static final Entry COMBO_A5 = new Entry("combo_a5");
  public static final Entry COMBO_B1 = new Entry("combo_b1");
  public static final Entry COMBO_C = new Entry("combo_c");
  public static final Entry RAPID_SLASH = new Entry("rapid_slash");
  public static final Entry UPPERSLASH = new Entry("upperslash");
  public static final Entry UPPERSLASH_JUMP = new Entry("upperslash_jump");
  public static final Entry RISING_STAR = new Entry("rising_star");
  public static final Entry AERIAL_RAVE_A1 = new Entry("aerial_rave_a1");
  public static final Entry AERIAL_RAVE_A2 = new Entry("aerial_rave_a2");
  public static final Entry AERIAL_RAVE_A3 = new Entry("aerial_rave_a3");
  public static final Entry AERIAL_RAVE_B3 = new Entry("aerial_rave_b3");
  public static final Entry AERIAL_RAVE_B4 = new Entry("aerial_rave_b4");
  public static final Entry AERIAL_CLEAVE = new Entry("aerial_cleave");

  public static class Entry {
    private final ResourceLocation id;

    Entry(String path) { this.id = new ResourceLocation("slashblade", path); }

    public ResourceLocation getId() { return id; }
  }
}
