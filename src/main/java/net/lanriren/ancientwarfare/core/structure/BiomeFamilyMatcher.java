/*
 * Sorts biomes into coarse families such as ocean, forest or snowy, and decides whether a biome
 * fits any configured biome id. matchesAny derives one family set from the live biome holder,
 * using its tags, platform tags and the name path of its key. It derives another set from each
 * configured id string by name fragments alone. A configured id matches when all of its families
 * appear in the biome's set. The two derivations keep parallel fragment lists, so an edit to one
 * list usually needs the same edit in the other.
 */
package net.lanriren.ancientwarfare.core.structure;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.biome.Biome;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.common.platform.PlatformTagAccess;

/** Platform-neutral biome classifier that matches biomes against configured biome ids by family. */
public final class BiomeFamilyMatcher {
    private BiomeFamilyMatcher() {}

    public static boolean matchesAny(Holder<Biome> biome, Set<String> configuredBiomeIds) {
        // Null or empty input matches nothing.
        if (biome == null || configuredBiomeIds == null || configuredBiomeIds.isEmpty()) return false;
        EnumSet<Family> actual = familiesOf(biome);
        // A biome with no families cannot contain any non-empty requirement, so the loop is
        // skipped.
        if (actual.isEmpty()) return false;
        for (String configuredId : configuredBiomeIds) {
            // Example: "minecraft:snowy_taiga" requires TAIGA and SNOWY, so the biome must carry
            // both; a biome that is only SNOWY fails. Ids whose name yields no family are skipped
            // rather than matching everything.
            EnumSet<Family> required = familiesOf(configuredId);
            if (!required.isEmpty() && actual.containsAll(required)) return true;
        }
        return false;
    }

    private static EnumSet<Family> familiesOf(Holder<Biome> biome) {
        EnumSet<Family> families = EnumSet.noneOf(Family.class);
        // When the holder yields no key, the path is empty and only the tag checks and the final
        // threshold test can add families.
        ResourceLocation key = biome.m_203543_().map(ResourceKey::m_135782_).orElse(null);
        String path = key == null ? "" : key.m_135815_().toLowerCase(Locale.ROOT);

        // The deep check runs first and OCEAN is its else branch, so a deep biome never also gets
        // OCEAN. This matters because "deep_ocean" also ends in "_ocean".
        if (biome.m_203656_(BiomeTags.f_207602_) || contains(path, "deep_ocean", "deep_frozen_ocean", "deep_cold_ocean", "deep_lukewarm_ocean")) families.add(Family.DEEP_OCEAN);
        else if (biome.m_203656_(BiomeTags.f_207603_) || oceanName(path)) families.add(Family.OCEAN);
        if (biome.m_203656_(BiomeTags.f_207604_) || contains(path, "beach", "shore", "coast")) families.add(Family.BEACH);
        if (biome.m_203656_(BiomeTags.f_207605_) || contains(path, "river", "stream")) families.add(Family.RIVER);
        if (biome.m_203656_(BiomeTags.f_207607_) || contains(path, "badlands", "mesa")) families.add(Family.BADLANDS);
        if (biome.m_203656_(BiomeTags.f_207606_)
            || AWCorePlatform.isBiomeTagged(biome, PlatformTagAccess.BiomeTag.MOUNTAIN)
            || AWCorePlatform.isBiomeTagged(biome, PlatformTagAccess.BiomeTag.PEAK)
            || AWCorePlatform.isBiomeTagged(biome, PlatformTagAccess.BiomeTag.SLOPE)
            || contains(path, "mountain", "peak", "cliff", "highland", "alps", "plateau")) families.add(Family.MOUNTAIN);

        // Birch wins over the later tree families, so "birch_forest" gets BIRCH_FOREST and not
        // FOREST. Only one of the four tree families is added, chosen in this order.
        boolean birch = contains(path, "birch");
        if (birch) families.add(Family.BIRCH_FOREST);
        else if (biome.m_203656_(BiomeTags.f_207609_) || AWCorePlatform.isBiomeTagged(biome, PlatformTagAccess.BiomeTag.CONIFEROUS)
            || contains(path, "taiga", "conifer", "redwood", "spruce", "pine")) families.add(Family.TAIGA);
        else if (biome.m_203656_(BiomeTags.f_207610_) || contains(path, "jungle", "rainforest", "bamboo")) families.add(Family.JUNGLE);
        else if (biome.m_203656_(BiomeTags.f_207611_) || contains(path, "forest", "woods", "woodland", "grove", "orchard")) families.add(Family.FOREST);

        if (biome.m_203656_(BiomeTags.f_215816_) || contains(path, "savanna")) families.add(Family.SAVANNA);
        if (AWCorePlatform.isBiomeTagged(biome, PlatformTagAccess.BiomeTag.PLAINS)
            || contains(path, "plains", "meadow", "field", "pasture", "prairie", "steppe", "heath", "moorland")) families.add(Family.PLAINS);
        if (AWCorePlatform.isBiomeTagged(biome, PlatformTagAccess.BiomeTag.DESERT) || contains(path, "desert", "dune", "sahel")) families.add(Family.DESERT);
        if (AWCorePlatform.isBiomeTagged(biome, PlatformTagAccess.BiomeTag.SWAMP) || contains(path, "swamp", "bayou", "marsh", "wetland", "fen", "mangrove", "sludge")) families.add(Family.SWAMP);
        if (AWCorePlatform.isBiomeTagged(biome, PlatformTagAccess.BiomeTag.SNOWY) || contains(path, "snow", "frozen", "ice", "glacier", "tundra")) families.add(Family.SNOWY);
        if (AWCorePlatform.isBiomeTagged(biome, PlatformTagAccess.BiomeTag.MUSHROOM) || contains(path, "mushroom", "fungal")) families.add(Family.MUSHROOM);
        if (AWCorePlatform.isBiomeTagged(biome, PlatformTagAccess.BiomeTag.WASTELAND)
            || AWCorePlatform.isBiomeTagged(biome, PlatformTagAccess.BiomeTag.DEAD)
            || contains(path, "wasteland", "dead_", "barren", "eroded")) families.add(Family.WASTELAND);
        if (AWCorePlatform.isBiomeTagged(biome, PlatformTagAccess.BiomeTag.SPOOKY)
            || contains(path, "spooky", "ghost", "witch", "ominous", "bloodied", "seeping")) families.add(Family.SPOOKY);
        if (AWCorePlatform.isBiomeTagged(biome, PlatformTagAccess.BiomeTag.MAGICAL) || contains(path, "mystic", "magical", "enchanted")) families.add(Family.MAGICAL);
        if (contains(path, "flower", "floral", "blossom", "cherry", "lavender")) families.add(Family.FLORAL);

        // Any biome whose value here is below 0.15F is counted as SNOWY even when neither tags nor
        // name say so. The string form has no such fallback.
        if (!families.contains(Family.SNOWY) && biome.m_203334_().m_47554_() < 0.15F) families.add(Family.SNOWY);
        return families;
    }

    /**
     * Name-only classification of a configured id. It mirrors the holder version, but adds
     * "stone_hills" for MOUNTAIN and "cold_" for SNOWY, and has no threshold fallback.
     */
    private static EnumSet<Family> familiesOf(String biomeId) {
        if (biomeId == null || biomeId.isBlank()) return EnumSet.noneOf(Family.class);
        String path = biomeId.toLowerCase(Locale.ROOT);
        int separator = path.indexOf(':');
        // Only the namespace before the first colon is dropped. An id ending in a colon keeps its
        // whole text.
        if (separator >= 0 && separator + 1 < path.length()) path = path.substring(separator + 1);
        EnumSet<Family> families = EnumSet.noneOf(Family.class);
        if (contains(path, "deep_ocean", "deep_frozen_ocean", "deep_cold_ocean", "deep_lukewarm_ocean")) families.add(Family.DEEP_OCEAN);
        else if (oceanName(path)) families.add(Family.OCEAN);
        if (contains(path, "beach", "shore", "coast")) families.add(Family.BEACH);
        if (contains(path, "river", "stream")) families.add(Family.RIVER);
        if (contains(path, "badlands", "mesa")) families.add(Family.BADLANDS);
        if (contains(path, "mountain", "peak", "cliff", "highland", "alps", "plateau", "stone_hills")) families.add(Family.MOUNTAIN);
        if (contains(path, "birch")) families.add(Family.BIRCH_FOREST);
        else if (contains(path, "taiga", "conifer", "redwood", "spruce", "pine")) families.add(Family.TAIGA);
        else if (contains(path, "jungle", "rainforest", "bamboo")) families.add(Family.JUNGLE);
        else if (contains(path, "forest", "woods", "woodland", "grove", "orchard")) families.add(Family.FOREST);
        if (contains(path, "savanna")) families.add(Family.SAVANNA);
        if (contains(path, "plains", "meadow", "field", "pasture", "prairie", "steppe", "heath", "moorland")) families.add(Family.PLAINS);
        if (contains(path, "desert", "dune", "sahel")) families.add(Family.DESERT);
        if (contains(path, "swamp", "bayou", "marsh", "wetland", "fen", "mangrove", "sludge")) families.add(Family.SWAMP);
        if (contains(path, "snow", "frozen", "ice", "glacier", "tundra", "cold_")) families.add(Family.SNOWY);
        if (contains(path, "mushroom", "fungal")) families.add(Family.MUSHROOM);
        if (contains(path, "wasteland", "dead_", "barren", "eroded")) families.add(Family.WASTELAND);
        if (contains(path, "spooky", "ghost", "witch", "ominous", "bloodied", "seeping")) families.add(Family.SPOOKY);
        if (contains(path, "mystic", "magical", "enchanted")) families.add(Family.MAGICAL);
        if (contains(path, "flower", "floral", "blossom", "cherry", "lavender")) families.add(Family.FLORAL);
        return families;
    }

    /**
     * Examples: "ocean", "warm_ocean" and "ocean_monument" all count. A deep name such as
     * "deep_ocean" or "deep_cold_ocean" gets the deep family instead.
     */
    private static boolean oceanName(String path) {
        // The "kelp_forest" and "coral_reef" names also count as ocean, even though "kelp_forest"
        // also picks up FOREST through the tree checks.
        return path.equals("ocean") || path.endsWith("_ocean") || path.contains("ocean_") || path.contains("kelp_forest") || path.contains("coral_reef");
    }

    /**
     * Plain substring test. It returns true on the first fragment found anywhere in the value, so
     * short fragments such as "ice" or "fen" can match inside longer words.
     */
    private static boolean contains(String value, String... fragments) {
        for (String fragment : fragments) if (value.contains(fragment)) return true;
        return false;
    }

    /**
     * Each family is a single element, so the checks above build sets of them rather than a single
     * category per biome.
     */
    private enum Family {
        OCEAN, DEEP_OCEAN, BEACH, RIVER, MOUNTAIN, BADLANDS, TAIGA, JUNGLE, FOREST, BIRCH_FOREST,
        SAVANNA, PLAINS, DESERT, SWAMP, SNOWY, MUSHROOM, WASTELAND, SPOOKY, MAGICAL, FLORAL
    }
}
