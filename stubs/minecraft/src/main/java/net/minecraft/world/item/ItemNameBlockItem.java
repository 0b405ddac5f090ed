// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/** Places its block but keeps its own name (seeds of a crop). */
public class ItemNameBlockItem extends BlockItem {
  public ItemNameBlockItem(Block block, Item.Properties properties) {
    super(block, properties);
  }

  @Override
  public String m_5524_() {
    ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(this);
    return id == null ? "item.unregistered" : "item." + id.m_135827_() + "." + id.m_135815_();
  }
}
