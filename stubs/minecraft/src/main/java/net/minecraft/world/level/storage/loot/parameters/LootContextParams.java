// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

public class LootContextParams {
  public static final LootContextParam<Entity> f_81455_ = create("this_entity");
  public static final LootContextParam<DamageSource> f_81457_ = create("damage_source");
  public static final LootContextParam<Vec3> f_81460_ = create("origin");
  public static final LootContextParam<BlockEntity> f_81462_ = create("block_entity");
  public static final LootContextParam<ItemStack> f_81463_ = create("tool");

  private static <T> LootContextParam<T> create(String id) {
    return new LootContextParam<>(new ResourceLocation("minecraft", id));
  }
}
