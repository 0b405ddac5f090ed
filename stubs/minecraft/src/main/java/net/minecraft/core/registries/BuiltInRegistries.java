// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

// The game's registries; each one is also listed in the root registry f_257047_ under its registry id.
public class BuiltInRegistries {
  public static final Registry<Registry<?>> f_257047_ = new Registry<>(Registries.key("root"), null);
  public static final Registry<Block> f_256975_ = add(Registries.f_256747_, "air");
  public static final Registry<Item> f_257033_ = add(Registries.f_256913_, "air");
  public static final Registry<EntityType<?>> f_256780_ = add(Registries.f_256939_, "pig");
  public static final Registry<RecipeType<?>> f_256990_ = add(Registries.f_256954_, null);
  public static final Registry<RecipeSerializer<?>> f_256769_ = add(Registries.f_256764_, null);
  public static final Registry<BlockEntityType<?>> f_257049_ = add(Registries.key("block_entity_type"), null);
  public static final Registry<MenuType<?>> f_256818_ = add(Registries.key("menu"), null);
  public static final Registry<Enchantment> f_256876_ = add(Registries.key("enchantment"), null);
  public static final Registry<MobEffect> f_256974_ = add(Registries.key("mob_effect"), null);
  public static final Registry<SoundEvent> f_256894_ = add(Registries.key("sound_event"), null);
  public static final Registry<Attribute> f_256951_ = add(Registries.key("attribute"), null);
  public static final Registry<ParticleType<?>> f_257034_ = add(Registries.key("particle_type"), null);

  static {
    // The creative-tab registry is made and listed in the root registry, but no field holds it in
    // this stub, unlike Minecraft, whose BuiltInRegistries keeps it in a public field.
    add(Registries.f_279569_, null);
  }

  private static <T> Registry<T> add(ResourceKey<Registry<T>> key, String defaultId) {
    Registry<T> registry = new Registry<>(key, defaultId == null ? null : new ResourceLocation(defaultId));
    return Registry.m_122965_(f_257047_, key.m_135782_(), registry);
  }
}
