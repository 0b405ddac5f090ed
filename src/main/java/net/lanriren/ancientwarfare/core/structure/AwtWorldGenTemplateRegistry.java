/*
 * Reads the header section of each built-in AWT template resource into a Template record and
 * caches the results in two layers. The first layer is an unmodifiable map of every readable
 * header, filled once from AwtTemplateIndex in index order. The second is a filtered list that
 * applies the AWStructureTemplateOverrides enablement, weight and biome settings and then drops
 * entries whose weight is zero or less. invalidateCaches clears only the filtered list, so the
 * next templates call re-applies the overrides to headers that were already parsed, without
 * reading the files again. Template.acceptsBiome decides biome eligibility from the biome set, the
 * exact-match flag and the whitelist flag.
 */
package net.lanriren.ancientwarfare.core.structure;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.lanriren.ancientwarfare.core.AncientWarfareCore;

/** Compiles AWT header metadata without parsing block data. */
public final class AwtWorldGenTemplateRegistry {
    private static final String ROOT = "/assets/ancientwarfare/template/";
    /**
     * Applied to each lowercased biomelist entry, and names not in the map pass through unchanged,
     * e.g. "minecraft:ice_flats" is stored as "minecraft:snowy_plains".
     */
    private static final Map<String, String> LEGACY_BIOMES = Map.ofEntries(
            Map.entry("minecraft:forest_hills", "minecraft:forest"),
            Map.entry("minecraft:birch_forest_hills", "minecraft:birch_forest"),
            Map.entry("minecraft:taiga_cold", "minecraft:snowy_taiga"),
            Map.entry("minecraft:ice_flats", "minecraft:snowy_plains"),
            Map.entry("minecraft:desert_hills", "minecraft:desert"),
            Map.entry("minecraft:mutated_desert", "minecraft:desert"),
            Map.entry("minecraft:swampland", "minecraft:swamp"));
    /**
     * Both caches stay null until first use and are read or replaced only inside the synchronized
     * methods.
     */
    private static Map<String, Template> builtInTemplates;
    private static List<Template> templates;

    private AwtWorldGenTemplateRegistry() {}

    public static synchronized List<Template> templates() {
        if (templates == null) {
            // The filters run in order: disabled paths are removed first, then overrides are
            // applied, and only after that is the weight checked, so an override weight of 0 also
            // removes a template.
            templates = builtInTemplates().values().stream()
                    .filter(template -> AWStructureTemplateOverrides.awtEnabled(template.path()))
                    .map(AwtWorldGenTemplateRegistry::withOverrides)
                    .filter(template -> template.weight() > 0)
                    .toList();
            AncientWarfareCore.LOG.info("Loaded {} AWT world-generation templates", templates.size());
        }
        return templates;
    }

    public static synchronized void invalidateCaches() {
        templates = null;
    }

    /** Returns the header metadata of a built-in AWT path, without configured overrides. */
    public static synchronized Template templateForActivePath(String path) {
        // Returns null for a path that is not indexed or whose header could not be read; a path
        // disabled by awtEnabled is still returned here.
        return builtInTemplates().get(path);
    }

    /**
     * Reached only from synchronized methods, so this lazy build runs under the class lock. The
     * LinkedHashMap keeps index order, which templates() then follows.
     */
    private static Map<String, Template> builtInTemplates() {
        if (builtInTemplates == null) {
            Map<String, Template> loaded = new LinkedHashMap<>();
            for (String path : AwtTemplateIndex.allTemplates()) {
                Template template = load(path);
                if (template != null) loaded.put(path, template);
            }
            builtInTemplates = Collections.unmodifiableMap(loaded);
        }
        return builtInTemplates;
    }

    private static Template withOverrides(Template template) {
        String path = template.path();
        // Only weight, the whitelist flag and the biome set go through the overrides, each call
        // receiving the header value; every other field is copied as parsed.
        return new Template(path, template.name(),
                AWStructureTemplateOverrides.awtWeight(path, template.weight()),
                template.chunks(), template.territory(),
                AWStructureTemplateOverrides.awtBiomeWhiteList(path, template.biomeWhiteList()),
                AWStructureTemplateOverrides.awtBiomes(path, template.biomes()),
                template.preventNaturalHostileSpawns(), template.biomeExactMatch());
    }

    private static Template load(String path) {
        try (InputStream stream = AwtWorldGenTemplateRegistry.class.getResourceAsStream(ROOT + path)) {
            if (stream == null) return null;
            List<String> lines;
            try (var reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
                // Reading stops before the first line that equals ":endheader" after trimming,
                // ignoring case, so block data after it is never read; a file without that line is
                // read to its end.
                lines = reader.lines().takeWhile(line -> !line.trim().equalsIgnoreCase(":endheader")).toList();
            }
            // The split is on the first "=" only, keys are trimmed and lowercased, and a later
            // duplicate key wins, e.g. "Name = Farm=Big" yields key "name" with value "Farm=Big".
            Map<String, String> values = lines.stream()
                    .filter(line -> line.contains("=") && !line.startsWith("#"))
                    .map(line -> line.split("=", 2))
                    .collect(Collectors.toMap(parts -> parts[0].trim().toLowerCase(Locale.ROOT),
                            parts -> parts[1].trim(), (first, second) -> second));
            Set<String> biomes = csv(values.getOrDefault("biomelist", "")).stream()
                    .map(value -> LEGACY_BIOMES.getOrDefault(value, value)).collect(Collectors.toSet());
            // Defaults when a key is absent: the name is the file name, the weight is 1, and the
            // size uses maxsize, then minsize, then 8. The territory is the path, the whitelist
            // flag is true, the hostile-spawn flag is true and exact matching is false.
            return new Template(path, values.getOrDefault("name", fileName(path)),
                    integer(values.getOrDefault("selectionweight", "1")),
                    integer(values.getOrDefault("maxsize", values.getOrDefault("minsize", "8"))),
                    values.getOrDefault("territoryname", path),
                    Boolean.parseBoolean(values.getOrDefault("biomewhitelist", "true")), biomes,
                    Boolean.parseBoolean(values.getOrDefault("preventnaturalhostilespawns", "true")),
                    Boolean.parseBoolean(values.getOrDefault("biomeexactmatch", "false")));
        } catch (IOException | RuntimeException exception) {
            // A read or parse failure is logged and yields null, so builtInTemplates leaves just
            // that path out.
            AncientWarfareCore.LOG.warn("Unable to read AWT metadata from {}", path, exception);
            return null;
        }
    }

    private static List<String> csv(String value) {
        return value.isBlank() ? List.of() : Arrays.stream(value.split(",")).map(String::trim)
                .map(text -> text.toLowerCase(Locale.ROOT)).filter(text -> !text.isBlank()).toList();
    }

    private static int integer(String value) {
        // Any unparseable number becomes 1, e.g. "maxsize=large" gives a size of 1, not the
        // default of 8.
        try {return Integer.parseInt(value.trim());} catch (NumberFormatException ignored) {return 1;}
    }

    private static String fileName(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        // e.g. "town/farm.awt" gives "farm"; a name without the ".awt" suffix is kept whole.
        return name.endsWith(".awt") ? name.substring(0, name.length() - 4) : name;
    }

    public record Template(String path, String name, int weight, int chunks, String territory,
                           boolean biomeWhiteList, Set<String> biomes, boolean preventNaturalHostileSpawns,
                           boolean biomeExactMatch) {
        public boolean acceptsBiome(Holder<Biome> biome) {
            // The key comes from the optional value of m_203543_ mapped through m_135782_, or is
            // null when that is empty, and a null key never counts as an exact match.
            ResourceLocation key = biome.m_203543_().map(value -> value.m_135782_()).orElse(null);
            boolean listed = key != null && biomes.contains(key.toString());
            // A family match is tried only when the exact lookup failed and exact matching is off.
            if (!listed && !biomeExactMatch) listed = BiomeFamilyMatcher.matchesAny(biome, biomes);
            // With whitelist true only listed biomes are accepted; with whitelist false only
            // unlisted ones are.
            return biomeWhiteList == listed;
        }
    }
}
