// Stand-in for SlashBlade: only the parts that this mod calls.
package mods.flammpfeil.slashblade.item;

import java.util.EnumSet;
import net.minecraft.world.item.ItemStack;

public enum SwordType {
  NONE, EDGEFRAGMENT, BROKEN, ENCHANTED, BEWITCHED, FIERCEREDGE, NOSCABBARD, SEALED;

  // The types come from the blade state, which no stack carries in the stand-in.
  public static EnumSet<SwordType> from(ItemStack stack) { return EnumSet.noneOf(SwordType.class); }
}
