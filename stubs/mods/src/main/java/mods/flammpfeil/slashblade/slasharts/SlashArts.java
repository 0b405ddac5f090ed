// Stand-in for SlashBlade: only the parts that this mod calls.
package mods.flammpfeil.slashblade.slasharts;

public class SlashArts {
  public static class ArtsType {
    public static class Jackpot {
    }
    public static class Success {
    }
    public static class Super {
    }
  }
}
