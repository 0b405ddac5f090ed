// Stand-in for Iron's Spells 'n Spellbooks: only the parts that this mod calls.
package io.redspace.ironsspellbooks.registries;

import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class ItemRegistry {
  private static Item copperSpellBook;

  // Registered on first use; its spells go into the stack's tag.
  public static final Supplier<Item> COPPER_SPELL_BOOK = () -> {
    if (copperSpellBook == null) {
      copperSpellBook = Registry.m_122965_(BuiltInRegistries.f_257033_,
          new ResourceLocation("irons_spellbooks", "copper_spell_book"), new Item(new Item.Properties()));
    }
    return copperSpellBook;
  };
}
