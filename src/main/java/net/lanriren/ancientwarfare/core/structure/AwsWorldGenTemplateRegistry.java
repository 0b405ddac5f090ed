/*
 * Loads AWS structure metadata from bundled template resources and serves filtered lists of
 * templates for world generation. builtInTemplates parses each path from AwsTemplateIndex once and
 * keeps it. Each filtered view re-applies AWStructureTemplateOverrides through
 * generationTemplates, then filters by enabled state, mods, weight, dimension and type, and caches
 * the result. All entry points are synchronized on the class, so lazy initialisation happens once
 * per cache. invalidateCaches forces the views to be rebuilt with fresh overrides.
 */
package net.lanriren.ancientwarfare.core.structure;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.lanriren.ancientwarfare.core.AncientWarfareCore;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;

public final class AwsWorldGenTemplateRegistry {
    /**
     * Immutable metadata for one template. type selects ground, cliff or aquatic handling, and
     * sizes and offsets are in template-local axes before rotation by a facing.
     */
    public record Template(String path, String name, String type, String mods,
                           int sizeX, int sizeY, int sizeZ, int offsetX, int offsetY, int offsetZ,
                           boolean worldGenEnabled, boolean preserveBlocks, boolean unique,
                           boolean biomeWhiteList, Set<String> biomes, boolean dimensionWhiteList,
                           Set<Integer> dimensions, int selectionWeight, int minDuplicateDistance,
                           int border, int leveling, int fill, int minWaterDepth, int maxWaterDepth,
                           boolean biomeExactMatch, boolean riverbank) {
        public boolean ground() { return "ground".equals(type); }
        public boolean cliff() { return "cliff".equals(type); }
        public boolean aquatic() { return "water".equals(type) || "island".equals(type); }
        public boolean island() { return "island".equals(type); }
        public boolean requiresPhasedPlacement() {
            // Large aquatic templates are split into phases. 100×50×120 passes every axis limit,
            // but its volume of 600,000 exceeds the 500,000 threshold. The long cast keeps the
            // product from overflowing int.
            return aquatic() && (sizeX > 128 || sizeZ > 128 || sizeY > 192 || (long) sizeX * sizeY * sizeZ > PHASED_AQUATIC_VOLUME_THRESHOLD);
        }
        public boolean fitsBuildHeight(BlockPos min, int minimumY, int maximumYExclusive) {
            // The top bound is exclusive: with min Y -64 and sizeY 10 the check is -54 <=
            // maximumYExclusive. Long arithmetic avoids overflow near the int limit.
            return min.m_123342_() >= minimumY && (long) min.m_123342_() + (long) sizeY <= maximumYExclusive;
        }
        public boolean overworldAllowed() {
            // Dimension 0 is the overworld entry. A whitelist must list it and a blacklist must
            // not. With the default whitelist and an empty dimensionList, the template is
            // rejected.
            boolean listed = dimensions.contains(0);
            return dimensionWhiteList == listed;
        }
        public boolean acceptsBiome(Holder<Biome> biome) {
            // Exact-match templates and Nether-only templates are matched by registry key only,
            // not by biome family.
            ResourceLocation key = biome.m_203543_().map(reference -> reference.m_135782_()).orElse(null);
            if (biomeExactMatch || dimensionWhiteList && dimensions.size() == 1 && dimensions.contains(-1)) {
                return biomeWhiteList == (key != null && biomes.contains(key.toString()));
            }
            // A biome with no registry key counts as unlisted. The ocean-family and
            // BiomeFamilyMatcher checks only widen the match before the white/black list decision
            // is applied.
            boolean listed = key != null && (biomes.contains(key.toString()) || matchesLegacyOceanFamily(key));
            if (!listed) listed = BiomeFamilyMatcher.matchesAny(biome, biomes);
            return biomeWhiteList == listed;
        }
        // Matches vanilla ocean variants against the generic ocean, deep_ocean and frozen_ocean entries.
        private boolean matchesLegacyOceanFamily(ResourceLocation key) {
            if (!key.m_135827_().equals("minecraft")) return false;
            String path = key.m_135815_();
            // With minecraft:ocean listed, warm_ocean and lukewarm_ocean match the second rule,
            // while deep variants need the deep_ocean entry. deep_frozen_ocean also matches
            // through frozen_ocean.
            if (biomes.contains("minecraft:deep_ocean") && path.contains("deep_") && path.endsWith("ocean")) return true;
            if (biomes.contains("minecraft:ocean") && path.endsWith("ocean") && !path.contains("deep_")) return true;
            return biomes.contains("minecraft:frozen_ocean") && path.equals("deep_frozen_ocean");
        }
        /**
         * Steps from origin by the offsets relative to facing to get one corner. It then steps
         * sizeX-1 sideways, sizeZ-1 back against facing and sizeY-1 up to reach the opposite
         * corner. The component-wise minimum gives the lowest corner for any rotation.
         */
        public BlockPos minFor(BlockPos origin, Direction facing) {
            BlockPos first = origin.m_5484_(facing.m_122428_(), offsetX).m_5484_(facing, offsetZ).m_6625_(offsetY);
            BlockPos second = first.m_5484_(facing.m_122427_(), sizeX - 1).m_5484_(facing, -(sizeZ - 1)).m_6630_(sizeY - 1);
            return new BlockPos(Math.min(first.m_123341_(), second.m_123341_()),
                    Math.min(first.m_123342_(), second.m_123342_()),
                    Math.min(first.m_123343_(), second.m_123343_()));
        }
        public int rotatedSizeX(Direction facing) {
            // Facing along the X axis swaps the footprint, so a 5×9 template occupies 9 along X.
            return facing.m_122434_() == Direction.Axis.X ? sizeZ : sizeX;
        }
        public int rotatedSizeZ(Direction facing) {
            return facing.m_122434_() == Direction.Axis.X ? sizeX : sizeZ;
        }
    }

    private static final String RESOURCE_ROOT = "/assets/ancientwarfare/template/";
    /**
     * Block-volume limit above which an aquatic template counts as large even when each axis is
     * within limits.
     */
    private static final long PHASED_AQUATIC_VOLUME_THRESHOLD = 500_000L;
    // Maps legacy biome ids found in template metadata to their current ids.
    private static final Map<String, String> LEGACY_BIOMES = Map.ofEntries(
            Map.entry("minecraft:beaches", "minecraft:beach"), Map.entry("minecraft:stone_beach", "minecraft:stony_shore"),
            Map.entry("minecraft:cold_beach", "minecraft:snowy_beach"), Map.entry("minecraft:ice_flats", "minecraft:snowy_plains"),
            Map.entry("minecraft:taiga_cold", "minecraft:snowy_taiga"), Map.entry("minecraft:taiga_cold_hills", "minecraft:snowy_taiga"),
            Map.entry("minecraft:forest_hills", "minecraft:forest"), Map.entry("minecraft:birch_forest_hills", "minecraft:birch_forest"),
            Map.entry("minecraft:mutated_birch_forest", "minecraft:old_growth_birch_forest"), Map.entry("minecraft:mutated_birch_forest_hills", "minecraft:old_growth_birch_forest"),
            Map.entry("minecraft:roofed_forest", "minecraft:dark_forest"), Map.entry("minecraft:mutated_roofed_forest", "minecraft:dark_forest"),
            Map.entry("minecraft:swampland", "minecraft:swamp"), Map.entry("minecraft:extreme_hills", "minecraft:windswept_hills"),
            Map.entry("minecraft:smaller_extreme_hills", "minecraft:windswept_hills"), Map.entry("minecraft:mutated_extreme_hills", "minecraft:windswept_gravelly_hills"),
            Map.entry("minecraft:extreme_hills_with_trees", "minecraft:windswept_forest"), Map.entry("minecraft:ice_mountains", "minecraft:frozen_peaks"),
            Map.entry("minecraft:desert_hills", "minecraft:desert"), Map.entry("minecraft:jungle_hills", "minecraft:jungle"),
            Map.entry("minecraft:jungle_edge", "minecraft:sparse_jungle"), Map.entry("minecraft:redwood_taiga", "minecraft:old_growth_pine_taiga"),
            Map.entry("minecraft:redwood_taiga_hills", "minecraft:old_growth_spruce_taiga"), Map.entry("minecraft:mesa", "minecraft:badlands"),
            Map.entry("minecraft:mesa_rock", "minecraft:wooded_badlands"), Map.entry("minecraft:mesa_clear_rock", "minecraft:eroded_badlands"),
            Map.entry("minecraft:mutated_mesa", "minecraft:eroded_badlands"), Map.entry("minecraft:mutated_mesa_rock", "minecraft:wooded_badlands"),
            Map.entry("minecraft:mutated_mesa_clear_rock", "minecraft:eroded_badlands"));
    /**
     * Cache of parsed metadata keyed by resource path, in index order. It is built once and never
     * cleared.
     */
    private static Map<String, Template> builtInTemplates;
    private static List<Template> templates;
    private static List<Template> cliffTemplates;
    private static List<Template> netherTemplates;
    private static List<Template> largeAquaticTemplates;
    /**
     * Remembers path:min:max keys already warned about, so each bad range is logged once. This
     * holds even though both load and withOverrides check it.
     */
    private static final Set<String> WARNED_DEPTH_RANGES = new HashSet<>();

    private AwsWorldGenTemplateRegistry() {}

    public static synchronized List<Template> templates() {
        if (templates == null) {
            // Only ground and aquatic types (water, island) allowed in the overworld are kept.
            // Cliff templates use their own list.
            templates = generationTemplates()
                    .filter(Template::overworldAllowed).filter(template -> template.ground() || template.aquatic()).toList();
            long aquatic = templates.stream().filter(Template::aquatic).count();
            AncientWarfareCore.LOG.info("Loaded {} compatible AWS world-generation templates ({} aquatic)", templates.size(), aquatic);
        }
        return templates;
    }

    public static synchronized List<Template> cliffTemplates() {
        if (cliffTemplates == null) {
            // Ravine and city templates are always kept; other cliff templates need a non-empty cliff shell.
            cliffTemplates = generationTemplates()
                    .filter(Template::overworldAllowed)
                    .filter(Template::cliff)
                    .filter(template -> DwarfMountainSites.isRavine(template.path())
                            || DwarfMountainSites.isCity(template.path())
                            || !AwsTemplatePlacer.cliffShell(template.path()).cells().isEmpty())
                    .toList();
        }
        return cliffTemplates;
    }

    public static synchronized List<Template> netherTemplates() {
        if (netherTemplates == null) {
            // Only AWS structures scoped exclusively to the Nether are eligible.
            netherTemplates = generationTemplates()
                    .filter(Template::ground)
                    .filter(template -> template.dimensionWhiteList()
                            && template.dimensions().equals(Set.of(-1)))
                    .toList();
        }
        return netherTemplates;
    }

    private static Stream<Template> generationTemplates() {
        // Overrides are applied before the enabled and weight filters, so an override can switch a
        // template on or off or zero its weight.
        return builtInTemplates().values().stream()
                .map(AwsWorldGenTemplateRegistry::withOverrides)
                .filter(Template::worldGenEnabled)
                // Water-balancing proxy templates are never generated.
                .filter(template -> !template.name().startsWith("EmptyWaterBalancingProxy"))
                .filter(template -> compatibleMods(template.mods()))
                .filter(template -> template.selectionWeight() > 0);
    }

    public static synchronized List<Template> largeAquaticTemplates() {
        if (largeAquaticTemplates == null) {
            // Built from templates(), so it inherits the overworld and type filters and then keeps
            // only aquatic entries needing phased placement.
            largeAquaticTemplates = templates().stream()
                    .filter(Template::requiresPhasedPlacement).toList();
            AncientWarfareCore.LOG.info("Loaded {} large aquatic AWS templates for phased generation",
                    largeAquaticTemplates.size());
        }
        return largeAquaticTemplates;
    }

    public static synchronized void invalidateCaches() {
        // Keeps the parsed metadata; clears only the filtered views built over it.
        templates = null;
        cliffTemplates = null;
        netherTemplates = null;
        largeAquaticTemplates = null;
    }

    public static synchronized Template templateForActivePath(String path) {
        // Returns raw metadata without overrides. It gives null for a path that is not indexed or
        // whose resource failed to load.
        return builtInTemplates().get(path);
    }

    private static Map<String, Template> builtInTemplates() {
        if (builtInTemplates == null) {
            Map<String, Template> loaded = new LinkedHashMap<>();
            // Templates that fail to load are left out of the map rather than stored as null.
            for (String path : AwsTemplateIndex.allTemplates()) {
                Template template = load(path);
                if (template != null) loaded.put(path, template);
            }
            builtInTemplates = Collections.unmodifiableMap(loaded);
        }
        return builtInTemplates;
    }

    private static Template withOverrides(Template template) {
        String path = template.path();
        // Only the enabled state, biome selection and weight can be overridden.
        Template overridden = new Template(path, template.name(), template.type(), template.mods(),
                template.sizeX(), template.sizeY(), template.sizeZ(), template.offsetX(),
                template.offsetY(), template.offsetZ(),
                AWStructureTemplateOverrides.awsEnabled(path, template.worldGenEnabled()),
                template.preserveBlocks(), template.unique(),
                AWStructureTemplateOverrides.awsBiomeWhiteList(path, template.biomeWhiteList()),
                AWStructureTemplateOverrides.awsBiomes(path, template.biomes()),
                template.dimensionWhiteList(), template.dimensions(),
                AWStructureTemplateOverrides.awsWeight(path, template.selectionWeight()),
                template.minDuplicateDistance(), template.border(), template.leveling(),
                template.fill(), template.minWaterDepth(), template.maxWaterDepth(),
                template.biomeExactMatch(), template.riverbank());
        // Rechecked here because the copied depths are checked against a possibly changed type.
        warnInvalidDepthRange(overridden);
        return overridden;
    }

    /**
     * Parses the header section of a template resource into a Template. It returns null when the
     * resource is missing or any read or parse step throws, and logs the failure.
     */
    private static Template load(String path) {
        try (InputStream stream = AwsWorldGenTemplateRegistry.class.getResourceAsStream(RESOURCE_ROOT + path)) {
            if (stream == null) return null;
            List<String> lines;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
                // Stops at the layers marker so block data is never read or parsed as metadata.
                lines = reader.lines().takeWhile(line -> !line.startsWith("#### LAYERS")).toList();
            }
            // Split limit 2 keeps any further '=' inside the value. For repeated keys the last
            // line wins.
            Map<String, String> values = lines.stream()
                    .filter(line -> line.contains("=") && !line.startsWith("#"))
                    .map(line -> line.split("=", 2))
                    .collect(Collectors.toMap(parts -> parts[0].trim(), parts -> parts[1].trim(), (first, second) -> second));
            // A size or offset that doesn't have exactly three parts becomes 1,1,1. This also
            // applies to offset, whose missing-key default is 0,0,0.
            int[] size = triplet(values.getOrDefault("size", "1,1,1"));
            int[] offset = triplet(values.getOrDefault("offset", "0,0,0"));
            Set<String> biomes = csv(values.getOrDefault("biomeList", "")).stream()
                    .map(value -> LEGACY_BIOMES.getOrDefault(value, value))
                    .collect(Collectors.toSet());
            Set<Integer> dimensions = csv(values.getOrDefault("dimensionList", "")).stream()
                    .map(AwsWorldGenTemplateRegistry::integer).collect(Collectors.toSet());
            Template template = new Template(path, values.getOrDefault("name", path), values.getOrDefault("type", ""),
                    values.getOrDefault("mods", ""), size[0], size[1], size[2], offset[0], offset[1], offset[2],
                    bool(values, "worldGenEnabled", false), bool(values, "preserveBlocks", false),
                    bool(values, "unique", false), bool(values, "biomeWhiteList", true), biomes,
                    bool(values, "dimensionWhiteList", true), dimensions,
                    integer(values.getOrDefault("selectionWeight", "1")),
                    integer(values.getOrDefault("minDuplicateDistance", "1")),
                    integer(values.getOrDefault("border", "0")), integer(values.getOrDefault("leveling", "0")),
                    integer(values.getOrDefault("fill", "0")), integer(values.getOrDefault("minWaterDepth", "0")),
                    integer(values.getOrDefault("maxWaterDepth", "255")), bool(values, "biomeExactMatch", false),
                    bool(values, "riverbank", false));
            warnInvalidDepthRange(template);
            return template;
        } catch (IOException | RuntimeException exception) {
            AncientWarfareCore.LOG.warn("Unable to read AWS world-generation metadata from {}", path, exception);
            return null;
        }
    }

    private static void warnInvalidDepthRange(Template template) {
        // Only aquatic templates with min greater than max are reported. The metadata keeps its
        // values, and the logged range comes from OceanGenerationPolicy normalisation.
        if (!template.aquatic() || template.minWaterDepth() <= template.maxWaterDepth()) return;
        if (WARNED_DEPTH_RANGES.add(template.path() + ":" + template.minWaterDepth() + ":" + template.maxWaterDepth())) {
            AncientWarfareCore.LOG.warn("AWS template {} has invalid water-depth range {}..{}; generation uses {}..{} before island adaptation. Original metadata is retained",
                    template.path(), template.minWaterDepth(), template.maxWaterDepth(),
                    OceanGenerationPolicy.normalizedMinDepth(template.minWaterDepth(), template.maxWaterDepth()),
                    OceanGenerationPolicy.normalizedMaxDepth(template.minWaterDepth(), template.maxWaterDepth()));
        }
    }

    private static boolean compatibleMods(String requirements) {
        if (requirements.isBlank()) return true;
        // Requirements may be separated by commas, semicolons or spaces. iceandfire is always
        // treated as present, and any other unloaded mod rejects the template:
        // "iceandfire;twilightforest" needs only twilightforest loaded.
        for (String requirement : requirements.toLowerCase(Locale.ROOT).split("[,; ]+")) {
            if (!requirement.isBlank() && !"iceandfire".equals(requirement) && !AWCorePlatform.isModLoaded(requirement)) return false;
        }
        return true;
    }

    private static int[] triplet(String value) {
        int[] result = Arrays.stream(value.split(",")).map(String::trim)
                .mapToInt(AwsWorldGenTemplateRegistry::integer).toArray();
        // A non-numeric part becomes 0 rather than failing, so "4,x,6" yields 4,0,6.
        return result.length == 3 ? result : new int[]{1, 1, 1};
    }

    private static List<String> csv(String value) {
        if (value.isBlank()) return List.of();
        List<String> result = new ArrayList<>();
        for (String part : value.split(",")) {
            // Entries are trimmed and lowercased, and blanks from ",," or trailing commas are
            // dropped.
            String normalized = part.trim().toLowerCase(Locale.ROOT);
            if (!normalized.isBlank()) result.add(normalized);
        }
        return result;
    }

    private static int integer(String value) {
        // Malformed numbers become 0. A bad selectionWeight therefore removes the template from
        // generation through the weight filter.
        try { return Integer.parseInt(value.trim()); }
        catch (NumberFormatException ignored) { return 0; }
    }

    private static boolean bool(Map<String, String> values, String key, boolean fallback) {
        // A present key is true only for "true" in any case. Any other text gives false, not the
        // fallback.
        return values.containsKey(key) ? Boolean.parseBoolean(values.get(key)) : fallback;
    }
}
