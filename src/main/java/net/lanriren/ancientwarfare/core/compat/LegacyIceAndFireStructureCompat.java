/*
 * Rewrites legacy entity and block identifiers that belong to the "iceandfire" namespace;
 * identifiers from any other namespace, and null ids, come back unchanged. remapEntity renames
 * known old entity paths through an alias table and keeps all other paths. remapBlock renames
 * through a smaller alias table and keeps the result if the block registry check accepts it.
 * Otherwise it substitutes a vanilla block chosen by the original legacy path, and uses air when
 * none is listed. Both methods are static and keep no state.
 */
package net.lanriren.ancientwarfare.core.compat;

import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Converts Ice and Fire identities retained in legacy structure data to the identities exposed by the installed Ice and
 * Fire release, falling back to vanilla blocks when the Ice and Fire block is not registered.
 */
public final class LegacyIceAndFireStructureCompat {
	private static final String MOD_ID = "iceandfire";
	/**
	 * Keys are legacy entity paths and values are their current paths, all within the same
	 * namespace.
	 */
	private static final Map<String, String> ENTITY_ALIASES = Map.of(
			"firedragon", "fire_dragon",
			"icedragon", "ice_dragon",
			"if_hydra", "hydra",
			"if_troll", "troll",
			"if_mob_skull", "mob_skull"
	);
	private static final Map<String, String> BLOCK_ALIASES = Map.of(
			"goldpile", "gold_pile"
	);
	/**
	 * Keyed by the legacy path before aliasing, so an entry here applies even when the legacy path
	 * also has a block alias.
	 */
	private static final Map<String, String> VANILLA_BLOCK_FALLBACKS = Map.ofEntries(
			Map.entry("ash", "minecraft:gray_concrete_powder"),
			Map.entry("chared_cobblestone", "minecraft:blackstone"),
			Map.entry("chared_dirt", "minecraft:coarse_dirt"),
			Map.entry("chared_grass", "minecraft:podzol"),
			Map.entry("chared_gravel", "minecraft:gravel"),
			Map.entry("chared_stone", "minecraft:basalt"),
			Map.entry("dragon_bone_block", "minecraft:bone_block"),
			Map.entry("dragonforge_ice_brick", "minecraft:packed_ice"),
			Map.entry("dragonforge_ice_input", "minecraft:blue_ice"),
			Map.entry("dread_spawner", "minecraft:chiseled_deepslate"),
			Map.entry("dread_stone", "minecraft:deepslate"),
			Map.entry("dread_stone_bricks", "minecraft:deepslate_bricks"),
			Map.entry("dread_stone_bricks_chiseled", "minecraft:chiseled_deepslate"),
			Map.entry("dread_stone_bricks_cracked", "minecraft:cracked_deepslate_bricks"),
			Map.entry("dread_stone_bricks_mossy", "minecraft:mossy_stone_bricks"),
			Map.entry("dread_stone_face", "minecraft:chiseled_deepslate"),
			Map.entry("dread_stone_slab", "minecraft:deepslate_brick_slab"),
			Map.entry("dread_stone_stairs", "minecraft:deepslate_brick_stairs"),
			Map.entry("dread_stone_tile", "minecraft:deepslate_tiles"),
			Map.entry("dread_torch", "minecraft:soul_torch"),
			Map.entry("dreadwood_planks", "minecraft:dark_oak_planks"),
			Map.entry("dreadwood_planks_lock", "minecraft:chiseled_deepslate"),
			Map.entry("frozen_stone", "minecraft:packed_ice"),
			Map.entry("goldpile", "minecraft:gold_block"),
			Map.entry("nest", "minecraft:hay_block"),
			Map.entry("silver_ore", "minecraft:iron_ore")
	);

	private LegacyIceAndFireStructureCompat() {
	}

	public static ResourceLocation remapEntity(ResourceLocation legacyId) {
		if (legacyId == null || !MOD_ID.equals(legacyId.m_135827_())) {
			return legacyId;
		}
		// Example: "iceandfire:firedragon" becomes "iceandfire:fire_dragon", while a path with no
		// alias is rebuilt unchanged as a new ResourceLocation.
		String path = ENTITY_ALIASES.getOrDefault(legacyId.m_135815_(), legacyId.m_135815_());
		return new ResourceLocation(MOD_ID, path);
	}

	public static String remapBlock(String legacyName) {
		// If m_135820_ yields null for the string, the input string itself is returned unchanged
		// by the check below.
		ResourceLocation legacyId = ResourceLocation.m_135820_(legacyName);
		if (legacyId == null || !MOD_ID.equals(legacyId.m_135827_())) {
			return legacyName;
		}
		String aliasPath = BLOCK_ALIASES.getOrDefault(legacyId.m_135815_(), legacyId.m_135815_());
		ResourceLocation iceAndFireId = new ResourceLocation(MOD_ID, aliasPath);
		// Only the aliased id is tested, so "goldpile" is checked as "iceandfire:gold_pile".
		if (BuiltInRegistries.f_256975_.m_7804_(iceAndFireId)) {
			return iceAndFireId.toString();
		}
		// Example: if "iceandfire:gold_pile" is not registered, the lookup uses "goldpile" and
		// returns "minecraft:gold_block". An unlisted path becomes "minecraft:air", so the block
		// is dropped instead of keeping a mod id that is not registered.
		return VANILLA_BLOCK_FALLBACKS.getOrDefault(legacyId.m_135815_(), "minecraft:air");
	}
}
