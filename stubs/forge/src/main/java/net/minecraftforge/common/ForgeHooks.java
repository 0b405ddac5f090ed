// Stand-in for Minecraft Forge 1.20.1: only the parts that this mod calls.
package net.minecraftforge.common;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.storage.loot.LootTable;

public class ForgeHooks {
  // A few common fuels, in ticks as the furnace counts them.
  public static int getBurnTime(ItemStack stack, RecipeType<?> recipeType) {
    Item item = stack.m_41720_();
    if (item == Items.f_42413_ || item == Items.f_42414_) return 1600;
    if (item == Items.f_42585_) return 2400;
    if (item == Items.f_42398_) return 100;
    return 0;
  }

  public static LootTable loadLootTable(Gson gson, ResourceLocation name, JsonElement data, boolean custom) {
    return gson.fromJson(data, LootTable.class);
  }
}
