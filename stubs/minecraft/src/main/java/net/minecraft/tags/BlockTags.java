// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;

/**
 * Keys for some block tags, each pairing one registry key with a bare tag name; which blocks a tag
 * holds is kept by the registry, not here.
 */
public class BlockTags {
  public static final TagKey<Block> f_13029_ = create("sand");
  public static final TagKey<Block> f_13035_ = create("leaves");
  public static final TagKey<Block> f_13041_ = create("flowers");
  public static final TagKey<Block> f_13043_ = create("gold_ores");
  public static final TagKey<Block> f_13047_ = create("ice");
  public static final TagKey<Block> f_13061_ = create("base_stone_overworld");
  public static final TagKey<Block> f_13062_ = create("base_stone_nether");
  public static final TagKey<Block> f_13077_ = create("nylium");
  public static final TagKey<Block> f_13090_ = create("planks");
  public static final TagKey<Block> f_13098_ = create("wooden_fences");
  public static final TagKey<Block> f_13102_ = create("wooden_trapdoors");
  public static final TagKey<Block> f_13104_ = create("saplings");
  public static final TagKey<Block> f_13106_ = create("logs");
  public static final TagKey<Block> f_144258_ = create("iron_ores");
  public static final TagKey<Block> f_144259_ = create("diamond_ores");
  public static final TagKey<Block> f_144260_ = create("redstone_ores");
  public static final TagKey<Block> f_144261_ = create("lapis_ores");
  public static final TagKey<Block> f_144262_ = create("coal_ores");
  public static final TagKey<Block> f_144263_ = create("emerald_ores");
  public static final TagKey<Block> f_144264_ = create("copper_ores");
  public static final TagKey<Block> f_144274_ = create("dirt");
  public static final TagKey<Block> f_144279_ = create("stone_ore_replaceables");
  public static final TagKey<Block> f_198156_ = create("terracotta");
  public static final TagKey<Block> f_278394_ = create("replaceable_by_trees");
  public static final TagKey<Block> WOODEN_DOORS = create("wooden_doors");

  private static TagKey<Block> create(String name) {
    return TagKey.m_203882_(Registries.f_256747_, new ResourceLocation(name));
  }
}
