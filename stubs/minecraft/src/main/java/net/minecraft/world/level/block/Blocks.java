// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;

// Vanilla blocks that the mod names, registered under their ids.
public class Blocks {
  public static final Block f_50016_ = register("air", new Block(Properties.m_284310_().air()));
  public static final Block f_50627_ = register("cave_air", new Block(Properties.m_284310_().air()));
  public static final Block f_49990_ = register("water", new LiquidBlock(Fluids.f_76193_, Properties.m_284310_().noCollission().replaceable().m_60978_(100F)));
  public static final Block f_49991_ = register("lava", new LiquidBlock(Fluids.f_76195_, Properties.m_284310_().noCollission().replaceable().m_60978_(100F)));
  public static final Block f_50069_ = register("stone", new Block(solid()));
  public static final Block f_50652_ = register("cobblestone", new Block(solid()));
  public static final Block f_50079_ = register("mossy_cobblestone", new Block(solid()));
  public static final Block f_50222_ = register("stone_bricks", new Block(solid()));
  public static final Block f_50223_ = register("mossy_stone_bricks", new Block(solid()));
  public static final Block f_50224_ = register("cracked_stone_bricks", new Block(solid()));
  public static final Block f_50440_ = register("grass_block", new GrassBlock(solid()));
  public static final Block f_50493_ = register("dirt", new Block(solid()));
  public static final Block f_50546_ = register("coarse_dirt", new Block(solid()));
  public static final Block f_50599_ = register("podzol", new Block(solid()));
  public static final Block f_152481_ = register("dirt_path", new Block(solid()));
  public static final Block f_152549_ = register("rooted_dirt", new Block(solid()));
  public static final Block f_50093_ = register("farmland", new Block(solid()));
  public static final Block f_50752_ = register("bedrock", new Block(Properties.m_284310_().m_60913_(-1F, 3600000F)));
  public static final Block f_49992_ = register("sand", new Block(solid()));
  public static final Block f_49993_ = register("red_sand", new Block(solid()));
  public static final Block f_49994_ = register("gravel", new Block(solid()));
  public static final Block f_50062_ = register("sandstone", new Block(solid()));
  public static final Block f_50394_ = register("red_sandstone", new Block(solid()));
  public static final Block f_50157_ = register("cobblestone_stairs", new StairBlock(solid()));
  public static final Block f_50406_ = register("sandstone_stairs", new StairBlock(solid()));
  public static final Block f_50409_ = register("stone_stairs", new StairBlock(solid()));
  public static final Block f_50467_ = register("red_sandstone_stairs", new StairBlock(solid()));
  public static final Block f_50034_ = register("grass", new TallGrassBlock(plant()));
  /**
   * Fern is a plain Block here, so it is not a BonemealableBlock; vanilla builds fern as a
   * TallGrassBlock like grass.
   */
  public static final Block f_50035_ = register("fern", new Block(plant()));
  public static final Block f_50036_ = register("dead_bush", new Block(plant()));
  public static final Block f_50359_ = register("tall_grass", new DoublePlantBlock(plant()));
  public static final Block f_50360_ = register("large_fern", new DoublePlantBlock(plant()));
  public static final Block f_50037_ = register("seagrass", new Block(plant()));
  public static final Block f_50038_ = register("tall_seagrass", new DoublePlantBlock(plant()));
  public static final Block f_50567_ = register("sea_pickle", new Block(plant()));
  public static final Block f_50570_ = register("bamboo_sapling", new Block(plant()));
  public static final Block f_50571_ = register("bamboo", new Block(solid()));
  public static final Block f_50575_ = register("kelp", new Block(plant()));
  public static final Block f_50576_ = register("kelp_plant", new Block(plant()));
  public static final Block f_50126_ = register("ice", new Block(solid()));
  public static final Block f_50354_ = register("packed_ice", new Block(solid()));
  public static final Block f_50449_ = register("frosted_ice", new Block(solid()));
  public static final Block f_50568_ = register("blue_ice", new Block(solid()));
  /**
   * Snow has no layers property here and is always passable and replaceable; vanilla snow holds
   * one to eight layers, gains collision as they stack and is replaceable only when one layer
   * deep, save when more snow is added.
   */
  public static final Block f_50125_ = register("snow", new Block(plant()));
  public static final Block f_50127_ = register("snow_block", new Block(solid()));
  public static final Block f_50129_ = register("clay", new Block(solid()));
  public static final Block f_152544_ = register("moss_block", new Block(solid()));
  public static final Block f_220864_ = register("mud", new Block(solid()));
  public static final Block f_220834_ = register("mud_bricks", new Block(solid()));
  public static final Block f_50195_ = register("mycelium", new Block(solid()));
  public static final Block f_50134_ = register("netherrack", new Block(solid()));
  public static final Block f_50135_ = register("soul_sand", new Block(solid()));
  public static final Block f_50136_ = register("soul_soil", new Block(solid()));
  public static final Block f_50259_ = register("terracotta", new Block(solid()));
  public static final Block f_50331_ = register("white_terracotta", new Block(solid()));
  public static final Block f_152497_ = register("calcite", new Block(solid()));
  public static final Block f_152537_ = register("tuff", new Block(solid()));
  public static final Block f_152588_ = register("smooth_basalt", new Block(solid()));
  /**
   * Powder snow is replaceable here; in vanilla it is not, and it is a full block that entities
   * sink into.
   */
  public static final Block f_152499_ = register("powder_snow", new Block(plant()));
  public static final Block f_50450_ = register("magma_block", new Block(solid()));
  public static final Block f_50137_ = register("obsidian", new Block(solid()));
  public static final Block f_50730_ = register("crying_obsidian", new Block(solid()));
  public static final Block f_50072_ = register("brown_mushroom", new Block(plant()));
  public static final Block f_50073_ = register("red_mushroom", new Block(plant()));
  public static final Block f_50690_ = register("warped_nylium", new Block(solid()));
  public static final Block f_50691_ = register("warped_fungus", new Block(plant()));
  public static final Block f_50692_ = register("warped_wart_block", new Block(solid()));
  public static final Block f_50693_ = register("warped_roots", new Block(plant()));
  public static final Block f_50694_ = register("nether_sprouts", new Block(plant()));
  public static final Block f_50699_ = register("crimson_nylium", new Block(solid()));
  public static final Block f_50700_ = register("crimson_fungus", new Block(plant()));
  public static final Block f_50701_ = register("shroomlight", new Block(solid()));
  public static final Block f_50702_ = register("weeping_vines", new Block(plant()));
  public static final Block f_50703_ = register("weeping_vines_plant", new Block(plant()));
  public static final Block f_50704_ = register("twisting_vines", new Block(plant()));
  public static final Block f_50653_ = register("twisting_vines_plant", new Block(plant()));
  public static final Block f_50654_ = register("crimson_roots", new Block(plant()));
  public static final Block f_50451_ = register("nether_wart_block", new Block(solid()));
  public static final Block f_50180_ = register("brown_mushroom_block", new Block(solid()));
  public static final Block f_50181_ = register("red_mushroom_block", new Block(solid()));
  public static final Block f_50182_ = register("mushroom_stem", new Block(solid()));
  public static final Block f_50141_ = register("glowstone", new Block(solid()));
  public static final Block f_50722_ = register("blackstone", new Block(solid()));
  public static final Block f_50490_ = register("chorus_plant", new Block(solid()));
  public static final Block f_50491_ = register("chorus_flower", new Block(solid()));
  public static final Block f_152541_ = register("azalea", new Block(plant()));
  public static final Block f_152542_ = register("flowering_azalea", new Block(plant()));
  public static final Block f_152543_ = register("moss_carpet", new Block(plant()));
  public static final Block f_152475_ = register("hanging_roots", new Block(plant()));
  public static final Block f_220831_ = register("mangrove_propagule", new Block(plant()));
  public static final Block f_50191_ = register("vine", new Block(plant()));
  /**
   * Lily pads here have no collision and are replaceable; vanilla lily pads can be stood on and
   * are not replaceable.
   */
  public static final Block f_50226_ = register("lily_pad", new Block(plant()));
  public static final Block f_50128_ = register("cactus", new Block(solid()));
  public static final Block f_50130_ = register("sugar_cane", new Block(crop()));
  public static final Block f_50133_ = register("pumpkin", new Block(solid()));
  public static final Block f_50186_ = register("melon", new Block(solid()));
  /**
   * Stems, sugar cane, kelp and the torchflower crop are plain blocks here with no age property,
   * unlike vanilla.
   */
  public static final Block f_50189_ = register("pumpkin_stem", new Block(crop()));
  public static final Block f_50190_ = register("melon_stem", new Block(crop()));
  public static final Block f_50092_ = register("wheat", new CropBlock(crop(), () -> Items.f_42404_, () -> Items.f_42405_));
  public static final Block f_50249_ = register("carrots", new CropBlock(crop(), () -> Items.f_42619_, () -> Items.f_42619_));
  public static final Block f_50250_ = register("potatoes", new CropBlock(crop(), () -> Items.f_42620_, () -> Items.f_42620_));
  public static final Block f_50444_ = register("beetroots", new CropBlock(crop(), () -> Items.f_42733_, () -> Items.f_42732_));
  public static final Block f_271410_ = register("torchflower_crop", new Block(crop()));
  public static final Block f_50262_ = register("cocoa", new CocoaBlock(crop()));
  public static final Block f_50685_ = register("sweet_berry_bush", new SweetBerryBushBlock(crop()));
  public static final Block f_50200_ = register("nether_wart", new NetherWartBlock(crop()));
  public static final Block f_276665_ = register("pitcher_crop", new PitcherCropBlock(crop()));
  public static final Block f_152538_ = register("cave_vines", new CaveVinesBlock(crop()));
  public static final Block f_50083_ = register("fire", new Block(plant()));
  public static final Block f_50084_ = register("soul_fire", new Block(plant()));
  public static final Block f_50085_ = register("spawner", new Block(solid()));
  public static final Block RED_BED = register("red_bed", new BedBlock(solid()));
  public static final Block CHEST = register("chest", new ChestBlock(solid(), () -> BlockEntityType.f_58918_));
  /**
   * The torch is a plain Block here, not vanilla's TorchBlock, so it has none of that class's
   * support check or flame particles.
   */
  public static final Block f_50081_ = register("torch", new Block(Properties.m_284310_().noCollission().m_60953_(state -> 14)));
  public static final Block f_49999_ = register("oak_log", new RotatedPillarBlock(solid()));
  public static final Block f_50050_ = register("oak_leaves", new LeavesBlock(solid()));
  /**
   * This sapling accepts only blocks in tag f_144274_ below it; vanilla saplings also grow on
   * farmland. It has no stage property either.
   */
  public static final Block f_50746_ = register("oak_sapling", new Block(crop()) {
    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
      return level.m_8055_(pos.m_7495_()).m_204336_(BlockTags.f_144274_);
    }
  });
  public static final Block f_49996_ = register("iron_ore", new Block(solid()));
  public static final Block f_50154_ = register("oak_door", new DoorBlock(solid()));
  public static final Block f_50454_ = register("structure_void", new Block(plant()));
  public static final Block f_50717_ = register("lantern", new Block(solid()));
  public static final Block f_50735_ = register("scaffolding", new Block(solid()));
  public static final Block f_50579_ = register("tube_coral_block", new Block(solid()));
  public static final Block f_50580_ = register("brain_coral_block", new Block(solid()));
  public static final Block f_50581_ = register("bubble_coral_block", new Block(solid()));
  public static final Block f_50582_ = register("fire_coral_block", new Block(solid()));
  public static final Block f_50583_ = register("horn_coral_block", new Block(solid()));

  static {
    // Tag contents are fixed here at class setup; in vanilla they come from data packs, are bound
    // on reload and include far more blocks.
    Registry<Block> blocks = BuiltInRegistries.f_256975_;
    blocks.addToTag(BlockTags.f_144274_, f_50493_, f_50440_, f_50546_, f_50599_, f_152549_, f_152544_, f_220864_, f_50195_);
    blocks.addToTag(BlockTags.f_13029_, f_49992_, f_49993_);
    blocks.addToTag(BlockTags.f_13047_, f_50126_, f_50354_, f_50449_, f_50568_);
    blocks.addToTag(BlockTags.f_13062_, f_50134_, f_50722_);
    blocks.addToTag(BlockTags.f_13077_, f_50690_, f_50699_);
    blocks.addToTag(BlockTags.f_198156_, f_50259_, f_50331_);
    blocks.addToTag(BlockTags.f_13061_, f_50069_, f_152537_);
    blocks.addToTag(BlockTags.f_144279_, f_50069_);
    blocks.addToTag(BlockTags.f_13106_, f_49999_);
    blocks.addToTag(BlockTags.f_13035_, f_50050_);
    blocks.addToTag(BlockTags.f_13104_, f_50746_);
    blocks.addToTag(TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("forge", "ores")), f_49996_);
    blocks.addToTag(BlockTags.f_278394_, f_50034_, f_50035_, f_50036_, f_50359_, f_50360_, f_50191_, f_50125_);
  }

  /**
   * Every block built from this gets strength 1.5, so dirt, sand, leaves, ice and obsidian all
   * break alike; vanilla gives each its own strength, such as 0.5 for dirt and 50 for obsidian.
   */
  private static Properties solid() {
    return Properties.m_284310_().m_60978_(1.5F);
  }

  // Crops, bushes and saplings are not replaced by placing a block into them.
  private static Properties crop() {
    return Properties.m_284310_().noCollission();
  }

  private static Properties plant() {
    return Properties.m_284310_().noCollission().replaceable();
  }

  private static Block register(String id, Block block) {
    return Registry.m_122965_(BuiltInRegistries.f_256975_, new ResourceLocation("minecraft", id), block);
  }
}
