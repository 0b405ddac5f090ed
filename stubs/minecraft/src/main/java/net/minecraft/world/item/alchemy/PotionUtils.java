// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.item.alchemy;

import java.util.Collection;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;

public class PotionUtils {
  public static ItemStack m_43552_(ItemStack stack, Collection<MobEffectInstance> effects) {
    if (effects.isEmpty()) return stack;
    ListTag list = stack.m_41784_().m_128437_("CustomPotionEffects", 10);
    for (MobEffectInstance effect : effects) {
      CompoundTag entry = new CompoundTag();
      // Vanilla saves a numeric Id and display flags; this stub writes only name, duration and
      // amplifier.
      entry.m_128359_("RegistryName", String.valueOf(BuiltInRegistries.f_256974_.m_7981_(effect.m_19544_())));
      entry.m_128405_("Duration", effect.m_19557_());
      entry.m_128405_("Amplifier", effect.m_19564_());
      list.add(entry);
    }
    stack.m_41784_().m_128365_("CustomPotionEffects", list);
    return stack;
  }
}
