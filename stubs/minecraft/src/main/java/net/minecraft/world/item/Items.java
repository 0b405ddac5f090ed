// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.item;

import java.util.Map;
import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

// Vanilla items that the mod names, registered under their ids; plain items unless behaviour is read.
public class Items {
  /**
   * Vanilla air is an item tied to the air block; this stub's is a plain item with no block.
   */
  public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
  public static final Item f_151079_ = register("glow_berries", new ItemNameBlockItem(Blocks.f_152538_, foodProperties(2, 0.1F, 64)));
  public static final Item f_271133_ = register("torchflower_seeds", new ItemNameBlockItem(Blocks.f_271410_, new Item.Properties()));
  public static final Item f_276594_ = register("pitcher_pod", new ItemNameBlockItem(Blocks.f_276665_, new Item.Properties()));
  public static final Item f_41830_ = register("sand", new BlockItem(Blocks.f_49992_, new Item.Properties()));
  /**
   * Vanilla places the crafting table, wool, dandelion, furnace, barrier, hay, rail, lever and
   * plank blocks from these items. This stub's plain items place nothing, and their registered ids
   * stop the loop below from adding block items.
   */
  public static final Item f_41859_ = register("crafting_table", new Item(new Item.Properties()));
  public static final Item f_41867_ = register("seagrass", new BlockItem(Blocks.f_50037_, new Item.Properties()));
  public static final Item f_41870_ = register("white_wool", new Item(new Item.Properties()));
  public static final Item f_41871_ = register("orange_wool", new Item(new Item.Properties()));
  public static final Item f_41872_ = register("magenta_wool", new Item(new Item.Properties()));
  public static final Item f_41873_ = register("light_blue_wool", new Item(new Item.Properties()));
  public static final Item f_41874_ = register("yellow_wool", new Item(new Item.Properties()));
  public static final Item f_41875_ = register("lime_wool", new Item(new Item.Properties()));
  public static final Item f_41876_ = register("pink_wool", new Item(new Item.Properties()));
  public static final Item f_41877_ = register("gray_wool", new Item(new Item.Properties()));
  public static final Item f_41878_ = register("light_gray_wool", new Item(new Item.Properties()));
  public static final Item f_41932_ = register("cyan_wool", new Item(new Item.Properties()));
  public static final Item f_41933_ = register("purple_wool", new Item(new Item.Properties()));
  public static final Item f_41934_ = register("blue_wool", new Item(new Item.Properties()));
  public static final Item f_41935_ = register("brown_wool", new Item(new Item.Properties()));
  public static final Item f_41936_ = register("green_wool", new Item(new Item.Properties()));
  public static final Item f_41937_ = register("red_wool", new Item(new Item.Properties()));
  public static final Item f_41938_ = register("black_wool", new Item(new Item.Properties()));
  public static final Item f_41939_ = register("dandelion", new Item(new Item.Properties()));
  public static final Item f_41905_ = register("stone", new BlockItem(Blocks.f_50069_, new Item.Properties()));
  public static final Item f_41909_ = register("sugar_cane", new BlockItem(Blocks.f_50130_, new Item.Properties()));
  public static final Item f_41911_ = register("bamboo", new BlockItem(Blocks.f_50571_, new Item.Properties()));
  public static final Item f_41954_ = register("crimson_fungus", new BlockItem(Blocks.f_50700_, new Item.Properties()));
  public static final Item f_41955_ = register("warped_fungus", new BlockItem(Blocks.f_50691_, new Item.Properties()));
  public static final Item f_41982_ = register("cactus", new BlockItem(Blocks.f_50128_, new Item.Properties()));
  /**
   * Vanilla torches can also be placed as wall torches on a block's side; this stub gives only a
   * block item for the standing torch.
   */
  public static final Item f_42000_ = register("torch", new BlockItem(Blocks.f_50081_, new Item.Properties()));
  public static final Item f_42048_ = register("furnace", new Item(new Item.Properties()));
  public static final Item f_42127_ = register("barrier", new Item(new Item.Properties()));
  public static final Item f_42129_ = register("hay_block", new Item(new Item.Properties()));
  public static final Item f_42155_ = register("rail", new Item(new Item.Properties()));
  public static final Item f_42162_ = register("lever", new Item(new Item.Properties()));
  public static final Item f_42383_ = register("iron_sword", new SwordItem(new Item.Properties().m_41503_(250)));
  public static final Item f_42385_ = register("iron_pickaxe", new PickaxeItem(new Item.Properties().m_41503_(250)));
  public static final Item f_42386_ = register("iron_axe", new AxeItem(new Item.Properties().m_41503_(250)));
  public static final Item f_42387_ = register("iron_hoe", new HoeItem(new Item.Properties().m_41503_(250)));
  public static final Item f_42388_ = register("diamond_sword", new SwordItem(new Item.Properties().m_41503_(1561), 6.0F));
  public static final Item f_42390_ = register("diamond_pickaxe", new PickaxeItem(new Item.Properties().m_41503_(1561)));
  public static final Item f_42391_ = register("diamond_axe", new AxeItem(new Item.Properties().m_41503_(1561)));
  public static final Item f_42392_ = register("diamond_hoe", new HoeItem(new Item.Properties().m_41503_(1561)));
  public static final Item f_42398_ = register("stick", new Item(new Item.Properties()));
  /**
   * Vanilla mushroom stew hands back an empty bowl when eaten; this stub's plain food item does
   * not.
   */
  public static final Item f_42400_ = register("mushroom_stew", food(6, 0.6F, 1));
  public static final Item f_42401_ = register("string", new Item(new Item.Properties()));
  public static final Item f_42402_ = register("feather", new Item(new Item.Properties()));
  public static final Item f_42403_ = register("gunpowder", new Item(new Item.Properties()));
  public static final Item f_42404_ = register("wheat_seeds", new ItemNameBlockItem(Blocks.f_50092_, new Item.Properties()));
  public static final Item f_42799_ = register("oak_sapling", new BlockItem(Blocks.f_50746_, new Item.Properties()));
  public static final Item f_41834_ = register("iron_ore", new BlockItem(Blocks.f_49996_, new Item.Properties()));
  public static final Item f_42405_ = register("wheat", new Item(new Item.Properties()));
  public static final Item f_42406_ = register("bread", food(5, 0.6F, 64));
  public static final Item f_42410_ = register("apple", food(4, 0.3F, 64));
  public static final Item f_42411_ = register("bow", new BowItem(new Item.Properties().m_41503_(384)));
  public static final Item f_42412_ = register("arrow", new Item(new Item.Properties()));
  public static final Item f_42413_ = register("coal", new Item(new Item.Properties()));
  public static final Item f_42414_ = register("charcoal", new Item(new Item.Properties()));
  public static final Item f_42415_ = register("diamond", new Item(new Item.Properties()));
  public static final Item f_42416_ = register("iron_ingot", new Item(new Item.Properties()));
  public static final Item f_42417_ = register("gold_ingot", new Item(new Item.Properties()));
  /**
   * Vanilla golden apples give regeneration and absorption and can be eaten at full hunger; this
   * stub gives food values only.
   */
  public static final Item f_42436_ = register("golden_apple", food(4, 1.2F, 64));
  /**
   * Vanilla enchanted golden apples give stronger regeneration and absorption plus resistance and
   * fire resistance; this stub gives food values only.
   */
  public static final Item f_42437_ = register("enchanted_golden_apple", food(4, 1.2F, 64));
  /**
   * Vanilla empty buckets pick up fluids; here the bucket is a plain item.
   */
  public static final Item f_42446_ = register("bucket", new Item(new Item.Properties().m_41487_(16)));
  public static final Item f_42451_ = register("redstone", new Item(new Item.Properties()));
  public static final Item f_42454_ = register("leather", new Item(new Item.Properties()));
  public static final Item f_42455_ = register("milk_bucket", new Item(new Item.Properties().m_41487_(1)));
  public static final Item f_42459_ = register("tropical_fish_bucket", new Item(new Item.Properties().m_41487_(1)));
  /**
   * Vanilla armour pieces can be worn as armour; here they are plain items that only carry the
   * matching durability.
   */
  public static final Item f_42468_ = register("iron_helmet", new Item(new Item.Properties().m_41503_(165)));
  public static final Item f_42469_ = register("iron_chestplate", new Item(new Item.Properties().m_41503_(240)));
  public static final Item f_42470_ = register("iron_leggings", new Item(new Item.Properties().m_41503_(225)));
  public static final Item f_42471_ = register("iron_boots", new Item(new Item.Properties().m_41503_(195)));
  public static final Item f_42485_ = register("porkchop", food(3, 0.3F, 64));
  public static final Item f_42498_ = register("bone", new Item(new Item.Properties()));
  public static final Item f_42499_ = register("bone_meal", new Item(new Item.Properties()));
  public static final Item f_42516_ = register("paper", new Item(new Item.Properties()));
  public static final Item f_42517_ = register("book", new Item(new Item.Properties()));
  public static final Item f_42518_ = register("slime_ball", new Item(new Item.Properties()));
  public static final Item f_42520_ = register("minecart", new Item(new Item.Properties().m_41487_(1)));
  public static final Item f_42521_ = register("egg", new Item(new Item.Properties().m_41487_(16)));
  public static final Item f_42522_ = register("compass", new Item(new Item.Properties()));
  public static final Item f_42523_ = register("fishing_rod", new Item(new Item.Properties().m_41503_(64)));
  public static final Item f_42526_ = register("cod", food(2, 0.1F, 64));
  public static final Item f_42527_ = register("salmon", food(2, 0.1F, 64));
  public static final Item f_42528_ = register("tropical_fish", food(1, 0.1F, 64));
  public static final Item f_42532_ = register("ink_sac", new Item(new Item.Properties()));
  public static final Item f_42533_ = register("cocoa_beans", new ItemNameBlockItem(Blocks.f_50262_, new Item.Properties()));
  public static final Item f_42534_ = register("lapis_lazuli", new Item(new Item.Properties()));
  public static final Item f_42574_ = register("shears", new Item(new Item.Properties().m_41503_(238)));
  public static final Item f_42577_ = register("pumpkin_seeds", new ItemNameBlockItem(Blocks.f_50189_, new Item.Properties()));
  public static final Item f_42578_ = register("melon_seeds", new ItemNameBlockItem(Blocks.f_50190_, new Item.Properties()));
  public static final Item f_42579_ = register("beef", food(3, 0.3F, 64));
  /**
   * Vanilla raw chicken can cause hunger, and rotten flesh, spider eyes and poisonous potatoes
   * carry effects too; every food here has only nutrition and saturation.
   */
  public static final Item f_42581_ = register("chicken", food(2, 0.3F, 64));
  public static final Item f_42583_ = register("rotten_flesh", food(4, 0.1F, 64));
  public static final Item f_42585_ = register("blaze_rod", new Item(new Item.Properties()));
  public static final Item f_42588_ = register("nether_wart", new ItemNameBlockItem(Blocks.f_50200_, new Item.Properties()));
  public static final Item f_42591_ = register("spider_eye", food(2, 0.8F, 64));
  public static final Item f_42594_ = register("cobblestone", new BlockItem(Blocks.f_50652_, new Item.Properties()));
  public static final Item f_42616_ = register("emerald", new Item(new Item.Properties()));
  public static final Item f_42619_ = register("carrot", new ItemNameBlockItem(Blocks.f_50249_, foodProperties(3, 0.6F, 64)));
  public static final Item f_42620_ = register("potato", new ItemNameBlockItem(Blocks.f_50250_, foodProperties(1, 0.3F, 64)));
  public static final Item f_42647_ = register("oak_planks", new Item(new Item.Properties()));
  public static final Item f_42648_ = register("rabbit_foot", new Item(new Item.Properties()));
  public static final Item f_42649_ = register("rabbit_hide", new Item(new Item.Properties()));
  public static final Item f_42658_ = register("mutton", food(2, 0.3F, 64));
  public static final Item f_42675_ = register("poisonous_potato", food(2, 0.3F, 64));
  public static final Item f_42676_ = register("map", new Item(new Item.Properties()));
  public static final Item f_42677_ = register("golden_carrot", food(6, 1.2F, 64));
  public static final Item f_42697_ = register("rabbit", food(3, 0.3F, 64));
  public static final Item f_42713_ = register("trident", new TridentItem(new Item.Properties().m_41503_(250)));
  public static final Item f_42717_ = register("crossbow", new CrossbowItem(new Item.Properties().m_41503_(465)));
  public static final Item f_42732_ = register("beetroot", food(1, 0.6F, 64));
  public static final Item f_42733_ = register("beetroot_seeds", new ItemNameBlockItem(Blocks.f_50444_, new Item.Properties()));
  public static final Item f_42736_ = register("splash_potion", new Item(new Item.Properties().m_41487_(1)));
  public static final Item f_42749_ = register("iron_nugget", new Item(new Item.Properties()));
  public static final Item f_42780_ = register("sweet_berries", new ItemNameBlockItem(Blocks.f_50685_, foodProperties(2, 0.1F, 64)));

  // Vanilla blocks that have an item of the same id but no field here get a block item.
  private static final Set<String> NO_ITEM = Set.of("cave_air", "water", "lava", "frosted_ice", "tall_seagrass", "kelp_plant",
      "weeping_vines_plant", "twisting_vines_plant", "bamboo_sapling", "fire", "soul_fire");

  static {
    // Vanilla declares each block item as its own field. This stub registers the rest here, where
    // they can be reached only through the item registry, after the fields above so that those ids
    // are skipped.
    for (Map.Entry<ResourceKey<Block>, Block> entry : BuiltInRegistries.f_256975_.m_6579_()) {
      ResourceLocation id = entry.getKey().m_135782_();
      if (id.m_135827_().equals("minecraft") && !NO_ITEM.contains(id.m_135815_()) && !Item.f_41373_.containsKey(entry.getValue())
          && !BuiltInRegistries.f_257033_.m_7804_(id)) {
        register(id.m_135815_(), new BlockItem(entry.getValue(), new Item.Properties()));
      }
    }
  }

  private static Item food(int nutrition, float saturation, int stackSize) {
    return new Item(foodProperties(nutrition, saturation, stackSize));
  }

  private static Item.Properties foodProperties(int nutrition, float saturation, int stackSize) {
    return new Item.Properties().m_41487_(stackSize)
        .m_41489_(new FoodProperties.Builder().m_38760_(nutrition).m_38758_(saturation).m_38767_());
  }

  private static Item register(String id, Item item) {
    return Registry.m_122965_(BuiltInRegistries.f_257033_, new ResourceLocation("minecraft", id), item);
  }
}
