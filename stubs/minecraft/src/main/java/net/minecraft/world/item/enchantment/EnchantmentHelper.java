// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.item.ItemStack;

public class EnchantmentHelper {
  public static Map<Enchantment, Integer> m_44831_(ItemStack stack) {
    Map<Enchantment, Integer> out = new LinkedHashMap<>();
    CompoundTag tag = stack.m_41783_();
    if (tag == null) return out;
    // Only the Enchantments list is read, so an enchanted book's StoredEnchantments give an empty
    // map here, whereas the game reads those for books.
    ListTag list = tag.m_128437_("Enchantments", 10);
    for (int i = 0; i < list.size(); i++) {
      CompoundTag entry = list.m_128728_(i);
      ResourceLocation id = ResourceLocation.m_135820_(entry.m_128461_("id"));
      Enchantment enchantment = id == null ? null : BuiltInRegistries.f_256876_.m_7745_(id);
      if (enchantment != null) out.put(enchantment, entry.m_128451_("lvl"));
    }
    return out;
  }

  public static void m_44865_(Map<Enchantment, Integer> enchantments, ItemStack stack) {
    stack.m_41784_().m_128473_("Enchantments");
    enchantments.forEach((enchantment, level) -> {
      if (level > 0) stack.m_41663_(enchantment, level);
    });
  }

  public static int m_44843_(Enchantment enchantment, ItemStack stack) {
    return m_44831_(stack).getOrDefault(enchantment, 0);
  }

  public static boolean m_44924_(ItemStack stack) {
    CompoundTag tag = stack.m_41783_();
    if (tag == null) return false;
    ListTag list = tag.m_128437_("Enchantments", 10);
    for (int i = 0; i < list.size(); i++) {
      if ("minecraft:vanishing_curse".equals(list.m_128728_(i).m_128461_("id"))) return true;
    }
    return false;
  }

  // None of the stand-in's enchantments adds damage against a mob type.
  public static float m_44833_(ItemStack stack, MobType type) {
    return 0.0F;
  }
}
