// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class SwordItem extends Item {
  private final float attackDamage;

  public SwordItem(Item.Properties properties) {
    this(properties, 5.0F);
  }

  // The damage a sword adds to the holder's attack in the main hand.
  SwordItem(Item.Properties properties, float attackDamage) {
    super(properties);
    this.attackDamage = attackDamage;
  }

  @Override
  public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
    return slot == EquipmentSlot.MAINHAND ? ImmutableMultimap.of(Attributes.f_22281_,
        new AttributeModifier(f_41374_, "Weapon modifier", attackDamage, AttributeModifier.Operation.ADDITION)) : super.m_7167_(slot);
  }
}
