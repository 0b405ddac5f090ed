package net.minecraftforge.registries;

import net.minecraft.class_1299;
import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2591;
import net.minecraft.class_3414;
import net.minecraft.class_3917;
import net.minecraft.class_5321;
import net.minecraft.class_7923;

/**
 * Forge registry entry points used by ported mod code, each backed by the matching vanilla
 * built-in registry.
 */
public final class ForgeRegistries {
	private ForgeRegistries() {
	}

	/**
	 * Each constant is the same object as its class_7923 field, so registering through one changes
	 * that built-in registry.
	 */
	public static final class_2378<class_1792> ITEMS = class_7923.field_41178;
	public static final class_2378<class_2248> BLOCKS = class_7923.field_41175;
	public static final class_2378<class_2591<?>> BLOCK_ENTITY_TYPES = class_7923.field_41181;
	public static final class_2378<class_1299<?>> ENTITY_TYPES = class_7923.field_41177;
	public static final class_2378<class_3917<?>> MENU_TYPES = class_7923.field_41187;
	public static final class_2378<class_3414> SOUND_EVENTS = class_7923.field_41172;

	/**
	 * Looks up a built-in registry by its key.
	 */
	@SuppressWarnings("unchecked")
	static <T> class_2378<T> registry(class_5321<? extends class_2378<T>> key) {
		// The key's method_29177 id is looked up in class_7923.field_41167. The unchecked cast
		// assumes the registry found there holds T.
		return (class_2378<T>) class_7923.field_41167.method_10223(key.method_29177());
	}
}
