// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.item;

import java.util.function.Supplier;
import net.minecraft.world.item.crafting.Ingredient;

public enum Tiers implements Tier {
  /**
   * Vanilla repairs wood and stone tiers from item tags; this stub takes only oak planks or
   * cobblestone.
   */
  WOOD(59, 0.0F, 15, () -> Items.f_42647_),
  STONE(131, 1.0F, 5, () -> Items.f_42594_),
  IRON(250, 2.0F, 14, () -> Items.f_42416_),
  DIAMOND(1561, 3.0F, 10, () -> Items.f_42415_),
  GOLD(32, 0.0F, 22, () -> Items.f_42417_);

  private final int uses;
  private final float damage;
  private final int enchantmentValue;
  private final Supplier<Item> repairItem;

  Tiers(int uses, float damage, int enchantmentValue, Supplier<Item> repairItem) {
    this.uses = uses;
    this.damage = damage;
    this.enchantmentValue = enchantmentValue;
    this.repairItem = repairItem;
  }

  @Override
  public int m_6609_() {
    return uses;
  }

  @Override
  public float m_6631_() {
    return damage;
  }

  @Override
  public int m_6601_() {
    return enchantmentValue;
  }

  @Override
  public Ingredient m_6282_() {
    return Ingredient.m_43929_(repairItem.get());
  }
}
