/*
 * Resolves NPC skin textures on the client from a name-to-texture map that is built lazily on
 * first use. Every public lookup calls load, which reads name=file pairs from the skin_pack.meta
 * resource and keeps only pairs whose texture resource exists, then adds each png under the skin
 * folder, keyed by its file name. The first registration of a name wins, so meta entries take
 * precedence over loose files.
 */
package net.lanriren.ancientwarfare.core.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.lanriren.ancientwarfare.core.entity.NpcBaseEntity;

public final class NpcSkinRegistry {

	private static final ResourceLocation STEVE = new ResourceLocation("minecraft", "textures/entity/player/wide/steve.png");
	private static final ResourceLocation SKIN_META = new ResourceLocation("ancientwarfare", "skin_pack/skin_pack.meta");
	private static final String SKIN_TEXTURE_PATH = "textures/entity/npc/skin_pack/";

	private static final Map<String, ResourceLocation> SKINS = new LinkedHashMap<>();
	/**
	 * Set before anything is read, so the map is built at most once, even when the client was not
	 * ready or reading failed.
	 */
	private static boolean loaded;

	private NpcSkinRegistry() {
	}

	/**
	 * Tries the entity's chosen skin, then "type.subtype" (or just type), then the bare type, and
	 * finally the default player texture.
	 */
	public static ResourceLocation textureFor(NpcBaseEntity entity) {
		load();
		ResourceLocation selected = textureForKey(entity.getSkinName());
		if (selected != null) {
			return selected;
		}
		ResourceLocation typed = textureForKey(defaultKey(entity));
		if (typed != null) {
			return typed;
		}
		ResourceLocation base = textureForKey(entity.getNpcType());
		return base != null ? base : STEVE;
	}

	public static boolean hasSkin(String skinName) {
		load();
		return textureForKey(skinName) != null;
	}

	public static ResourceLocation textureForName(String skinName) {
		load();
		return textureForKey(skinName);
	}

	public static List<String> skinNames() {
		load();
		return List.copyOf(SKINS.keySet());
	}

	private static ResourceLocation textureForKey(String skinName) {
		if (skinName == null || skinName.isBlank()) {
			return null;
		}
		// Trimming lets " archer " find the key "archer"; blank or null names return null.
		return SKINS.get(skinName.trim());
	}

	private static String defaultKey(NpcBaseEntity entity) {
		String subtype = entity.getNpcSubtype();
		if (subtype == null || subtype.isBlank()) {
			return entity.getNpcType();
		}
		// Type "soldier" with subtype "archer" gives "soldier.archer".
		return entity.getNpcType() + "." + subtype;
	}

	private static void load() {
		if (loaded) {
			return;
		}
		loaded = true;
		Minecraft minecraft = Minecraft.m_91087_();
		if (minecraft == null || minecraft.m_91098_() == null) {
			return;
		}
		try {
			Resource resource = minecraft.m_91098_().m_213713_(SKIN_META).orElse(null);
			// Without a meta file, only loose pngs are registered.
			if (resource == null) {
				addLooseSkinFiles(minecraft);
				return;
			}
			try (BufferedReader reader = resource.m_215508_()) {
				String line;
				while ((line = reader.readLine()) != null) {
					addSkin(line);
				}
			}
			addLooseSkinFiles(minecraft);
		} catch (IOException ignored) {
			// An IOException here ends loading before the loose files are added, so the map stays
			// empty and textureFor returns the default texture.
			SKINS.clear();
		}
	}

	// Meta lines have the form "name=file.png"; blank lines and lines starting with '#' are skipped
	private static void addSkin(String line) {
		String trimmed = line.trim();
		if (trimmed.isEmpty() || trimmed.startsWith("#")) {
			return;
		}
		int separator = trimmed.indexOf('=');
		// A missing '=' or one at index 0 gives an empty name, and a trailing '=' gives no file;
		// for example, "=a.png" and "guard=" are both skipped.
		if (separator <= 0 || separator == trimmed.length() - 1) {
			return;
		}
		String key = trimmed.substring(0, separator).trim();
		String fileName = trimmed.substring(separator + 1).trim();
		if (key.isEmpty() || fileName.isEmpty()) {
			return;
		}
		String texturePath = SKIN_TEXTURE_PATH + fileName;
		ResourceLocation texture = ResourceLocation.m_135820_("ancientwarfare:" + texturePath);
		if (texture == null) {
			return;
		}
		Minecraft minecraft = Minecraft.m_91087_();
		// A listed file with no matching texture resource is not registered.
		if (minecraft == null || minecraft.m_91098_().m_213713_(texture).isEmpty()) {
			return;
		}
		SKINS.putIfAbsent(key, texture);
	}

	private static void addLooseSkinFiles(Minecraft minecraft) {
		// Directory is searched without its trailing slash; each png is registered under its file name
		minecraft.m_91098_()
				.m_214159_(SKIN_TEXTURE_PATH.substring(0, SKIN_TEXTURE_PATH.length() - 1), resource -> resource.m_135815_().endsWith(".png"))
				.keySet()
				.stream()
				.sorted(Comparator.comparing(ResourceLocation::m_135815_))
				.forEach(texture -> {
					String path = texture.m_135815_();
					int fileNameStart = path.lastIndexOf('/') + 1;
					String fileName = path.substring(fileNameStart);
					// For example, ".../skin_pack/archer.png" is registered as "archer".
					String skinName = fileName.substring(0, fileName.length() - ".png".length());
					SKINS.putIfAbsent(skinName, texture);
				});
	}
}
