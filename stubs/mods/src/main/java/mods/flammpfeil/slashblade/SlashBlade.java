// Stand-in for SlashBlade: only the parts that this mod calls.
package mods.flammpfeil.slashblade;

import mods.flammpfeil.slashblade.entity.EntityAbstractSummonedSword;
import mods.flammpfeil.slashblade.entity.EntityBlisteringSwords;
import mods.flammpfeil.slashblade.entity.EntityDrive;
import mods.flammpfeil.slashblade.entity.EntityHeavyRainSwords;
import mods.flammpfeil.slashblade.entity.EntitySpiralSwords;
import mods.flammpfeil.slashblade.entity.EntityStormSwords;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public class SlashBlade {
  public static class RegistryEvents {
    public static final EntityType<EntityAbstractSummonedSword> SummonedSword = type("summoned_sword", EntityAbstractSummonedSword::new);
    public static final EntityType<EntitySpiralSwords> SpiralSwords = type("spiral_swords", EntitySpiralSwords::new);
    public static final EntityType<EntityStormSwords> StormSwords = type("storm_swords", EntityStormSwords::new);
    public static final EntityType<EntityBlisteringSwords> BlisteringSwords = type("blistering_swords", EntityBlisteringSwords::new);
    public static final EntityType<EntityHeavyRainSwords> HeavyRainSwords = type("heavy_rain_swords", EntityHeavyRainSwords::new);
    public static final EntityType<EntityDrive> Drive = type("drive", EntityDrive::new);

    private static <T extends Entity> EntityType<T> type(String name, EntityType.EntityFactory<T> factory) {
      // Each type is built when this class loads, all six with the same 0.5 by 0.5 size and no
      // registry entry, while the mod fills these fields as it registers its entities.
      return EntityType.Builder.m_20704_(factory, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20712_("slashblade:" + name);
    }
  }
}
