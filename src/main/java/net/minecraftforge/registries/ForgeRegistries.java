package net.minecraftforge.registries;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.core.Registry;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.core.registries.BuiltInRegistries;

/**
 * Forge registry entry points used by ported mod code, each backed by the matching vanilla
 * built-in registry.
 */
public final class ForgeRegistries {
	private ForgeRegistries() {
	}

	/**
	 * Each constant is the same object as its BuiltInRegistries field, so registering through one changes
	 * that built-in registry.
	 */
	public static final Registry<Item> ITEMS = BuiltInRegistries.f_257033_;
	public static final Registry<Block> BLOCKS = BuiltInRegistries.f_256975_;
	public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = BuiltInRegistries.f_257049_;
	public static final Registry<EntityType<?>> ENTITY_TYPES = BuiltInRegistries.f_256780_;
	public static final Registry<MenuType<?>> MENU_TYPES = BuiltInRegistries.f_256818_;
	public static final Registry<SoundEvent> SOUND_EVENTS = BuiltInRegistries.f_256894_;

	/**
	 * Looks up a built-in registry by its key.
	 */
	@SuppressWarnings("unchecked")
	static <T> Registry<T> registry(ResourceKey<? extends Registry<T>> key) {
		// The key's m_135782_ id is looked up in BuiltInRegistries.f_257047_. The unchecked cast
		// assumes the registry found there holds T.
		return (Registry<T>) BuiltInRegistries.f_257047_.m_7745_(key.m_135782_());
	}
}
