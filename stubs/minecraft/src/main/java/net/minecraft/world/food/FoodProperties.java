// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.food;

public class FoodProperties {
  private final int nutrition;
  private final float saturation;

  FoodProperties(int nutrition, float saturation, boolean alwaysEat) {
    this.nutrition = nutrition;
    // alwaysEat is dropped; Minecraft keeps it and reports it through canAlwaysEat.
    this.saturation = saturation;
  }

  public int m_38744_() {
    return nutrition;
  }

  public float m_38745_() {
    return saturation;
  }

  public static class Builder {
    private int nutrition;
    private float saturation;
    private boolean alwaysEat;

    public Builder m_38760_(int nutrition) {
      this.nutrition = nutrition;
      return this;
    }

    public Builder m_38758_(float saturation) {
      this.saturation = saturation;
      return this;
    }

    public Builder m_38757_() {
      this.alwaysEat = true;
      return this;
    }

    public FoodProperties m_38767_() {
      return new FoodProperties(nutrition, saturation, alwaysEat);
    }
  }
}
