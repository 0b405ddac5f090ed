/*
 * Plans a walled or open town from an AWT text template and then builds it in a server level.
 * TownTemplate.load parses the template's sections into a record. Runtime turns that record into a
 * TownPlan: road cells, wall and building placements with their rotated minimum corners, entrance
 * approaches, district bounds and lots marked as movable. Template names resolve to AWS headers
 * through a static index that is built once and keyed by normalized name, with an alias table in
 * between. Runtime fills its lists in a fixed order, and later steps reserve columns around what
 * earlier steps recorded. One Random seeded with layoutSeed drives the main layout, and several
 * stages derive their own Random from that seed.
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
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.lanriren.ancientwarfare.core.AncientWarfareCore;

/** Native AWT town placement using existing AWS template placement. */
public final class AwtTownPlacer {
    /**
     * Classpath prefix that readLines puts before every template path, so both town files and AWS
     * headers are read from under it.
     */
    private static final String RESOURCE_ROOT = "/assets/ancientwarfare/template/";
    /**
     * Border streets run this many cells outside a block's box and this many cells below its floor
     * (see placeRoads(TownBlock)). Landscaped towns also pull the central avenue and its crossing
     * back by this amount.
     */
    private static final int ROAD_SETBACK = 1;
    // Largest footprint area still counted as a compact neighbourhood lot.
    private static final int COMPACT_LOT_AREA = 35;
    /**
     * Keys are written in normalized form because awsTemplate looks them up with the normalized
     * request name. Values are normalized again before the index lookup, so their casing and
     * spacing do not matter.
     */
    private static final Map<String, String> LEGACY_TEMPLATE_ALIASES = Map.ofEntries(
            Map.entry("empirecitywallballstaewalltower", "EmpireCityWallBallistaeWallTower"),
            Map.entry("empirecitygenwatchcommanderstower", "EmpireCityGenWatchCommanderTower"),
            Map.entry("empiretownstockbarn", "EmpireTownGenStockBarn"),
            Map.entry("noggtowngenruinedhouse", "NoggRuinedHouse"),
            Map.entry("smingoltowngenlargeinvasionforce", "NoggTownGenSmingolLargeInvasionForce"),
            Map.entry("norskatowngencraftsmanglasworker", "NorskaTownGenCraftsmanGlassWorker"),
            Map.entry("norskatowngentaverntheragnorok", "NorskaTownGenTavernBaldursBladdered"),
            Map.entry("sarkonidtowngenbank", "SarkonidTownGenInn"));

    /**
     * Filled on the first awsTemplate call and reused for every later lookup. It maps each
     * normalized name to the preferred AWS header.
     */
    private static Map<String, AwsTemplateRef> awsByName;

    private AwtTownPlacer() {}

    /**
     * Returns false without touching the level when the level is not a ServerLevel or the path is
     * blank. Any RuntimeException thrown while planning or placing is logged and also gives false,
     * and blocks already written before the exception stay in the level.
     */
    public static boolean place(Level level, BlockPos origin, String townPath, Direction facing) {
        if(!(level instanceof ServerLevel) || townPath == null || townPath.isBlank())
            return false;
        try {
            // The whole plan is computed before the first level call, so a missing or unreadable
            // template fails before anything is changed.
            TownPlan plan = plan(origin, townPath, facing);
            level.m_7471_(origin, false);
            AwtWorldGenerator.levelMarkerGround((ServerLevel) level, plan);
            // roadY is one below the origin height and is used for every road cell, whatever Y the
            // planned road position carries.
            int roadY = origin.m_123342_() - 1;
            for(BlockPos pos : plan.roads()) {
                // TownRoads.material chooses each road block from the plan's palette using the
                // position.
                level.m_7731_(pos.m_175288_(roadY), TownRoads.material(plan.roadPalette(), pos).m_49966_(), 3);
            }
            // Walls are placed first, then buildings, both against the same occupied set.
            // Approaches are finished last, once every template has been written.
            for(PlannedTemplate wall : plan.walls()) {
                AwsTemplatePlacer.placeOnSurveyedColumns(level, wall, plan.occupiedBlocks(), true);
            }
            for(PlannedTemplate building : plan.buildings()) {
                AwsTemplatePlacer.placeOnSurveyedColumns(level, building, plan.occupiedBlocks(), true);
            }
            for(TownEntrances.Approach approach : plan.approaches()) {
                TownEntrances.finish(level, approach, plan.roadPalette(), false, Integer.MIN_VALUE, true);
            }
            return true;
        }catch(RuntimeException e) {
            AncientWarfareCore.LOG.warn("Unable to place AWT town {}", townPath, e);
            return false;
        }
    }

    /**
     * Full-feature plan: landscaped roads, connected entrances and district layout, seeded from
     * origin.m_121878_(), with occupied blocks collected. The overload chain then turns household
     * yards on, enables every neighbourhood template (Integer.MAX_VALUE) and applies landmark
     * revision 0, which replaces nothing.
     */
    public static TownPlan plan(BlockPos origin, String townPath, Direction facing) {
        return plan(origin, townPath, facing, true, true, true);
    }

    /**
     * Loads and parses the whole town file only to read its road block list. Unlandscaped towns
     * get the same single fixed block that Runtime uses.
     */
    static List<Block> roadPalette(String townPath, boolean landscaped) {
        return landscaped ? TownRoads.palette(TownTemplate.load(townPath).roadBlocks()) : List.of(Blocks.f_49994_);
    }
    static TownPlan plan(BlockPos origin, String townPath, Direction facing, boolean landscaped, boolean connectEntrances, boolean districtLayout) {
        return plan(origin, townPath, facing, landscaped, connectEntrances, districtLayout, origin.m_121878_(), true);
    }
    /**
     * With collectBlocks false the plan's occupiedBlocks set stays empty, which skips one template
     * scan per wall and per building.
     */
    static TownPlan plan(BlockPos origin, String townPath, Direction facing, boolean landscaped, boolean connectEntrances, boolean districtLayout, long layoutSeed, boolean collectBlocks) {
        return plan(origin, townPath, facing, landscaped, connectEntrances, districtLayout, layoutSeed, collectBlocks, true, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }
    static TownPlan plan(BlockPos origin, String townPath, Direction facing, boolean landscaped, boolean connectEntrances, boolean districtLayout, long layoutSeed, boolean collectBlocks, boolean householdYards, int neighborhoodTemplateCount) {
        return plan(origin, townPath, facing, landscaped, connectEntrances, districtLayout, layoutSeed, collectBlocks, householdYards, neighborhoodTemplateCount, 0);
    }
    /**
     * Rejects a blank path before loading anything. The town file is parsed again on every call,
     * and a new Runtime holds all per-plan state, so the static AWS name index is the only thing
     * calls share.
     */
    static TownPlan plan(BlockPos origin, String townPath, Direction facing, boolean landscaped, boolean connectEntrances, boolean districtLayout, long layoutSeed, boolean collectBlocks, boolean householdYards, int neighborhoodTemplateCount, int landmarkRevision) {
        if(townPath == null || townPath.isBlank())
            throw new IllegalArgumentException("Missing AWT template path");
        TownTemplate town = TownTemplate.load(townPath);
        return new Runtime(town, origin, landscaped, connectEntrances, districtLayout, layoutSeed)
                .plan(townPath, collectBlocks, householdYards, neighborhoodTemplateCount, landmarkRevision);
    }

    /**
     * Counts every parsed neighbourhood entry, resolvable or not. fillNeighborhoods takes the
     * first N entries in file order, so a caller can enable a prefix of the list by passing a
     * smaller count.
     */
    static int neighborhoodTemplateCount(String townPath) {
        return TownTemplate.load(townPath).neighborhoodStructures().size();
    }
    /**
     * reviseLandmarks applies the first N revisions in file order, so this count enables all of
     * them.
     */
    static int landmarkRevision(String townPath) {
        return TownTemplate.load(townPath).landmarkRevisions().size();
    }

    /**
     * Uses the plan's stored minimum corner and facing directly, and hands the protected block
     * keys to AwsTemplatePlacer.placeAtMinPreserving.
     */
    public static boolean placePlannedTemplate(Level level, PlannedTemplate placement, Set<Long> protectedBlocks) {
        return AwsTemplatePlacer.placeAtMinPreserving(level, placement.min(), placement.templatePath(), placement.facing(), protectedBlocks);
    }

    /**
     * occupiedBlocks holds the m_121878_ keys of the blocks covered by every wall and building
     * template, and is empty when collection is off. min is the town's corner at origin height and
     * totalSize its square side in blocks. districts are the interior block boxes taken before any
     * building is placed.
     */
    public record TownPlan(String path, String name, BlockPos origin, BlockPos min, int totalSize,
                           List<BlockPos> roads, List<PlannedTemplate> walls, List<PlannedTemplate> buildings,
                           Set<Long> occupiedBlocks, List<Block> roadPalette, List<TownEntrances.Approach> approaches, List<TownTerraces.District> districts,
                           List<MovableLot> movableLots) {}
    /**
     * building indexes TownPlan.buildings and approach indexes TownPlan.approaches, or is -1 when
     * the lot got no verified entrance. The indices stay valid because plannedBuildings is only
     * appended to or replaced in place, and approaches is only appended to.
     */
    record MovableLot(int building, int approach, Direction along, boolean exterior) {}

    /**
     * min is the lowest corner of the rotated footprint, produced by structureMin,
     * placementMinForPlot or the roadside and yard placers, not the template's own origin.
     */
    public record PlannedTemplate(String templatePath, BlockPos min, Direction facing) {}

    /**
     * Returns null when nothing matches. Example: "Empire Town Stock-Barn" normalizes to
     * "empiretownstockbarn", matches an alias, and is looked up as "empiretowngenstockbarn".
     */
    private static AwsTemplateRef awsTemplate(String templateName) {
        if(awsByName == null)
            awsByName = buildAwsNameIndex();
        String name = normalizeTemplateName(templateName);
        // Legacy names resolve through the alias table.
        String legacy = LEGACY_TEMPLATE_ALIASES.get(name);
        return awsByName.get(normalizeTemplateName(legacy == null ? templateName : legacy));
    }

    /**
     * Indexes each AWS template twice, by header name and by file name without ".aws". A header
     * that fails to load is logged at debug level and skipped, so one bad file only loses its own
     * entries.
     */
    private static Map<String, AwsTemplateRef> buildAwsNameIndex() {
        Map<String, AwsTemplateRef> result = new HashMap<>();
        for(String path : AwsTemplateIndex.allTemplates()) {
            try {
                AwsTemplateRef ref = AwsTemplateRef.load(path);
                putPreferredAwtTemplate(result, normalizeTemplateName(ref.name()), ref);
                // Only forward slashes are split on. A path with no slash gives lastIndexOf -1, so
                // the whole path is used as the file name.
                String file = path.substring(path.lastIndexOf('/') + 1);
                if(file.endsWith(".aws"))
                    putPreferredAwtTemplate(result, normalizeTemplateName(file.substring(0, file.length() - 4)), ref);
            }catch(RuntimeException e) {
                AncientWarfareCore.LOG.debug("Unable to index AWS template {}", path, e);
            }
        }
        return result;
    }

    // When names collide, prefer templates from the town folders.
    private static void putPreferredAwtTemplate(Map<String, AwsTemplateRef> result, String name, AwsTemplateRef candidate) {
        // On equal priority the first indexed template keeps the name, because replacing it needs
        // a strictly higher priority.
        AwsTemplateRef current = result.get(name);
        if(current == null || awtPathPriority(candidate.path()) > awtPathPriority(current.path()))
            result.put(name, candidate);
    }

    /**
     * Example: ".../Towns/Town Structures/Inn.aws" lowercases to contain "/towns/town structures/"
     * and scores 3. A path under "/towns/wall/" scores 2, any other "/towns/" path scores 1, and
     * everything else scores 0. Backslashes are turned into slashes first so both separators
     * match.
     */
    private static int awtPathPriority(String path) {
        String normalized = path.toLowerCase(Locale.ROOT).replace('\\', '/');
        if(normalized.contains("/towns/town structures/"))
            return 3;
        if(normalized.contains("/towns/unique/") || normalized.contains("/towns/wall/"))
            return 2;
        if(normalized.contains("/towns/"))
            return 1;
        return 0;
    }

    /**
     * Example: "Norska_Town-Gen Bank" becomes "norskatowngenbank". Only spaces, underscores and
     * hyphens are removed; other punctuation is kept.
     */
    private static String normalizeTemplateName(String name) {
        return name.toLowerCase(Locale.ROOT).replace(" ", "").replace("_", "").replace("-", "");
    }

    /**
     * Both a missing resource and a read failure surface as IllegalArgumentException. With
     * headerOnly, lines are taken until the first one whose trimmed text equals ":endheader" (any
     * case), and that marker line is not included. toList runs while the reader is still open.
     */
    private static List<String> readLines(String templatePath, boolean headerOnly) {
        String resource = RESOURCE_ROOT + templatePath;
        try(InputStream stream = AwtTownPlacer.class.getResourceAsStream(resource)) {
            if(stream == null)
                throw new IllegalArgumentException("Missing template resource: " + resource);
            try(BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
                return headerOnly ? reader.lines().takeWhile(line -> !line.trim().equalsIgnoreCase(":endheader")).toList() : reader.lines().toList();
            }
        }catch(IOException e) {
            throw new IllegalArgumentException("Unable to read template: " + templatePath, e);
        }
    }

    /**
     * Sizes are the unrotated template dimensions from the header. The offset triple shifts the
     * build origin in structureMin and sets the height adjustment in the plot placers.
     */
    private record AwsTemplateRef(String path, String name, int sizeX, int sizeY, int sizeZ, int offsetX, int offsetY, int offsetZ) {
        /**
         * Missing keys leave size 1x1x1 and offset 0,0,0. A repeated key overwrites the earlier
         * value. Keys are matched case-sensitively at the start of the raw line. A size or offset
         * with fewer than three comma-separated parts throws, which buildAwsNameIndex catches and
         * logs.
         */
        static AwsTemplateRef load(String path) {
            String name = "";
            int[] size = {1, 1, 1};
            int[] offset = {0, 0, 0};
            for(String line : readLines(path, true)) {
                if(line.startsWith("name=")) {
                    name = line.substring("name=".length()).trim();
                } else if(line.startsWith("size=")) {
                    size = parseTriplet(line.substring("size=".length()));
                } else if(line.startsWith("offset=")) {
                    offset = parseTriplet(line.substring("offset=".length()));
                }
            }
            // A blank or absent name falls back to the file name without ".aws", so every ref has
            // a usable name.
            if(name.isBlank()) {
                String file = path.substring(path.lastIndexOf('/') + 1);
                name = file.endsWith(".aws") ? file.substring(0, file.length() - 4) : file;
            }
            return new AwsTemplateRef(path, name, size[0], size[1], size[2], offset[0], offset[1], offset[2]);
        }

        /**
         * Example: sizeX 7 and sizeZ 11 give width 7 for a facing whose m_122434_ is Axis.Z, and
         * width 11 for an X-axis facing. rotatedLength returns the other value.
         */
        int rotatedWidth(Direction facing) {
            return facing.m_122434_() == Direction.Axis.Z ? sizeX : sizeZ;
        }

        int rotatedLength(Direction facing) {
            return facing.m_122434_() == Direction.Axis.Z ? sizeZ : sizeX;
        }
    }

    /**
     * Parsed from "name:neighbour:neighbour". fillNeighborhoods only offers a structure that has
     * neighbours when at least one of them is already planned within 18 blocks of the road cell.
     */
    private record NeighborhoodStructure(String name, List<String> neighbors) {}

    /**
     * entry is the front entrance returned by TownEntrances.anchorEntrance. neighbors are the
     * planned lots whose path matches one of the listed neighbour templates, captured when the
     * choice is built.
     */
    private record NeighborhoodLot(AwsTemplateRef ref, TownEntrances.Entry entry, List<PlannedTemplate> neighbors) {}

    /**
     * Parsed from "original:replacement", split on the first colon only.
     */
    private record LandmarkRevision(String original, String replacement) {}

    /**
     * Parsed town file. Each scalar mirrors a header key and each list mirrors a section, with the
     * Builder defaults for anything absent. The lists are the Builder's own lists, passed through
     * by reference.
     */
    private record TownTemplate(String name, int minSize, int maxSize, int townBlockSize, int townPlotSize,
                                int buildingExpansion, int wallStyle, int wallSize, int exteriorSize,
                                int exteriorPlotSize, int interiorEmptyPlotChance, List<String> roadBlocks,
                                Map<Integer, TownWallEntry> wallIds, List<TownWallEntry> corners,
                                List<TownWallEntry> walls, List<TownWallEntry> gates, List<TownWallEntry> leftGates,
                                List<TownWallEntry> rightGates, Map<Integer, int[]> wallPatterns,
                                TownStructureEntry lamp, String perimeterWatchtower, int perimeterWatchtowersPerSide, boolean perimeterPatrolRoad, boolean mergeRoads, int roadsideCosmeticCount,
                                List<TownStructureEntry> uniqueStructures, List<TownStructureEntry> mainStructures,
                                List<TownStructureEntry> houseStructures, List<TownStructureEntry> cosmeticStructures,
                                List<TownStructureEntry> yardStructures, List<TownStructureEntry> householdStructures,
                                List<NeighborhoodStructure> neighborhoodStructures,
                                List<LandmarkRevision> landmarkRevisions,
                                List<TownStructureEntry> exteriorStructures) {
        /**
         * Each recognized section start hands off to a parser that returns the index of its end
         * marker, or lines.size() when the marker is missing, and the loop increment resumes after
         * it. Section starts match as case-insensitive prefixes of the trimmed line, and any other
         * line between sections is ignored. A repeated section appends to the same list, and a
         * repeated header key overwrites.
         */
        static TownTemplate load(String path) {
            Builder builder = new Builder();
            List<String> lines = readLines(path, false);
            for(int i = 0; i < lines.size(); i++) {
                String line = lines.get(i).trim();
                String lower = line.toLowerCase(Locale.ROOT);
                if(lower.startsWith("header:")) {
                    i = parseHeader(lines, i + 1, builder);
                } else if(lower.startsWith("walls:")) {
                    i = parseWalls(lines, i + 1, builder);
                } else if(lower.startsWith("wallpatterns:")) {
                    i = parseWallPatterns(lines, i + 1, builder);
                } else if(lower.startsWith("uniquestructures:")) {
                    i = parseStructures(lines, i + 1, ":enduniquestructures", builder.uniqueStructures, false);
                } else if(lower.startsWith("mainstructures:")) {
                    i = parseStructures(lines, i + 1, ":endmainstructures", builder.mainStructures, false);
                } else if(lower.startsWith("housestructures:")) {
                    i = parseStructures(lines, i + 1, ":endhousestructures", builder.houseStructures, true);
                } else if(lower.startsWith("cosmeticstructures:")) {
                    i = parseStructures(lines, i + 1, ":endcosmeticstructures", builder.cosmeticStructures, true);
                } else if(lower.startsWith("yardstructures:")) {
                    i = parseStructures(lines, i + 1, ":endyardstructures", builder.yardStructures, true);
                } else if(lower.startsWith("householdstructures:")) {
                    i = parseStructures(lines, i + 1, ":endhouseholdstructures", builder.householdStructures, true);
                } else if(lower.startsWith("neighborhoodstructures:")) {
                    // Skips blank lines and lines starting with "#"; this section and the landmark
                    // section are the only ones that do. "A:B:C" gives the name A with neighbours
                    // B and C, and the parts are not trimmed.
                    for(i++; i < lines.size() && !lines.get(i).trim().equalsIgnoreCase(":endneighborhoodstructures"); i++) {
                        String entry = lines.get(i).trim();
                        if(!entry.isBlank() && !entry.startsWith("#")) {
                            List<String> names = List.of(entry.split(":"));
                            builder.neighborhoodStructures.add(new NeighborhoodStructure(names.get(0), names.subList(1, names.size())));
                        }
                    }
                } else if(lower.startsWith("landmarkrevisions:")) {
                    for(i++; i < lines.size() && !lines.get(i).trim().equalsIgnoreCase(":endlandmarkrevisions"); i++) {
                        String entry = lines.get(i).trim();
                        if(!entry.isBlank() && !entry.startsWith("#")) {
                            // The limit of 2 lets the replacement contain colons. A line without a
                            // colon is dropped.
                            String[] names = entry.split(":", 2);
                            if(names.length == 2)
                                builder.landmarkRevisions.add(new LandmarkRevision(names[0].trim(), names[1].trim()));
                        }
                    }
                } else if(lower.startsWith("exteriorstructures:")) {
                    i = parseStructures(lines, i + 1, ":endexteriorstructures", builder.exteriorStructures, true);
                }
            }
            return builder.build();
        }
    }

    /**
     * Keys are trimmed and lowercased and values trimmed, and lines without '=' are skipped. An
     * unparsable number keeps the current value. Returns the end-marker index, or lines.size()
     * when the marker is missing so the caller's loop ends.
     */
    private static int parseHeader(List<String> lines, int start, Builder builder) {
        int i = start;
        for(; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            String lower = line.toLowerCase(Locale.ROOT);
            if(lower.startsWith(":endheader"))
                return i;
            int equals = line.indexOf('=');
            if(equals < 0)
                continue;
            String key = line.substring(0, equals).trim().toLowerCase(Locale.ROOT);
            String value = line.substring(equals + 1).trim();
            switch(key) {
                case "name" -> builder.name = value;
                case "minsize" -> builder.minSize = parseInt(value, builder.minSize);
                case "maxsize" -> builder.maxSize = parseInt(value, builder.maxSize);
                case "townblocksize" -> builder.townBlockSize = parseInt(value, builder.townBlockSize);
                case "townplotsize" -> builder.townPlotSize = parseInt(value, builder.townPlotSize);
                case "buildingexpansion" -> builder.buildingExpansion = parseInt(value, builder.buildingExpansion);
                case "wallstyle" -> builder.wallStyle = parseInt(value, builder.wallStyle);
                case "wallsize" -> builder.wallSize = parseInt(value, builder.wallSize);
                case "exteriorsize" -> builder.exteriorSize = parseInt(value, builder.exteriorSize);
                case "exteriorplotsize" -> builder.exteriorPlotSize = parseInt(value, builder.exteriorPlotSize);
                case "interioremptyplotchance" -> builder.interiorEmptyPlotChance = parseInt(value, builder.interiorEmptyPlotChance);
                // Splits on '|' without trimming, so "stone | dirt" keeps its spaces for
                // TownRoads.palette.
                case "roadblock", "roadblocks" -> builder.roadBlocks = List.of(value.split("\\|"));
                // The key only needs to be present for lamp to be non-null, and that alone makes
                // placeBuildings run placeLampLine.
                case "lamp" -> builder.lamp = parseStructure(value, true);
                case "perimeterwatchtower" -> builder.perimeterWatchtower = value;
                // Values below 3, and unparsable values, become 3, so perimeterOffsets always gets
                // at least three towers per side.
                case "perimeterwatchtowersperside" -> builder.perimeterWatchtowersPerSide = Math.max(3, parseInt(value, 3));
                case "perimeterpatrolroad" -> builder.perimeterPatrolRoad = Boolean.parseBoolean(value);
                case "mergeroads" -> builder.mergeRoads = Boolean.parseBoolean(value);
                // Negative values clamp to 0. Zero keeps cosmetics on town plots, and anything
                // higher moves them to the roadside.
                case "roadsidecosmeticcount" -> builder.roadsideCosmeticCount = Math.max(0, parseInt(value, 0));
                default -> {}
            }
        }
        return i;
    }

    /**
     * Entries look like "template:type:id:weight"; lines with fewer than four colon fields are
     * skipped. A missing id parses to 0 and a missing weight to 1. Every entry is indexed by id,
     * with a later duplicate id replacing the earlier one. Entries are also listed by type,
     * ignoring case, so an entry of unknown type can only be reached through a wall pattern.
     */
    private static int parseWalls(List<String> lines, int start, Builder builder) {
        int i = start;
        for(; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            if(line.toLowerCase(Locale.ROOT).startsWith(":endwalls"))
                return i;
            String[] bits = line.split(":", -1);
            if(bits.length < 4)
                continue;
            TownWallEntry entry = new TownWallEntry(bits[0], bits[1], parseInt(bits[2], 0), parseInt(bits[3], 1));
            builder.wallIds.put(entry.id(), entry);
            switch(entry.type().toLowerCase(Locale.ROOT)) {
                case "corner" -> builder.corners.add(entry);
                case "wall" -> builder.walls.add(entry);
                case "gate" -> builder.gates.add(entry);
                case "lgate" -> builder.leftGates.add(entry);
                case "rgate" -> builder.rightGates.add(entry);
                default -> {}
            }
        }
        return i;
    }

    private static int parseWallPatterns(List<String> lines, int start, Builder builder) {
        int i = start;
        for(; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            String lower = line.toLowerCase(Locale.ROOT);
            // Both the correct and the misspelled end marker close the section.
            if(lower.startsWith(":endwallpatterns") || lower.startsWith(":endwallpaterns"))
                return i;
            // Example: "5:1-2-3-2-1" stores the pattern {1,2,3,2,1} under key 5, to be used for
            // walls that are 5 chunks long.
            String[] bits = line.split(":", -1);
            if(bits.length >= 2)
                builder.wallPatterns.put(parseInt(bits[0], 0), parseWallPattern(bits[1]));
        }
        return i;
    }

    /**
     * Every line up to the end marker becomes an entry, so blank lines become empty-name entries
     * with weight 0, which the weighted and fixed placers filter out.
     */
    private static int parseStructures(List<String> lines, int start, String end, List<TownStructureEntry> entries, boolean weighted) {
        int i = start;
        for(; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            if(line.toLowerCase(Locale.ROOT).startsWith(end))
                return i;
            entries.add(parseStructure(line, weighted));
        }
        return i;
    }

    /**
     * Example: "Inn:4" in a weighted list gives ("Inn", 4), and "Inn:x" gives ("Inn", 1). Weights
     * below 1, including an explicit 0, become 1. Unweighted lists ignore any weight. A blank name
     * or "0" gives ("", 0). Names are not trimmed.
     */
    private static TownStructureEntry parseStructure(String line, boolean weighted) {
        String[] bits = line.split(":", -1);
        if(bits[0].isBlank() || "0".equals(bits[0]))
            return new TownStructureEntry("", 0);
        int weight = weighted && bits.length > 1 ? parseInt(bits[1], 1) : 1;
        return new TownStructureEntry(bits[0], Math.max(1, weight));
    }

    /**
     * Ids that cannot be parsed become 0, which wallFor looks up like any other id.
     */
    private static int[] parseWallPattern(String line) {
        String[] bits = line.split("-", -1);
        int[] pattern = new int[bits.length];
        for(int i = 0; i < bits.length; i++)
            pattern[i] = parseInt(bits[i], 0);
        return pattern;
    }

    /**
     * Fewer than three parts throws. Unparsable parts become 1, including offset parts.
     */
    private static int[] parseTriplet(String value) {
        String[] parts = value.split(",");
        return new int[] {parseInt(parts[0], 1), parseInt(parts[1], 1), parseInt(parts[2], 1)};
    }

    /**
     * Trims before parsing, so " 12 " reads as 12. A parse failure returns the fallback instead of
     * throwing.
     */
    private static int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value.trim());
        }catch(NumberFormatException ignored) {
            return fallback;
        }
    }

    private record TownStructureEntry(String templateName, int weight) {}

    /**
     * id keys TownTemplate.wallIds for pattern lookups. weight feeds weightedWall, which treats
     * anything below 1 as 1.
     */
    private record TownWallEntry(String templateName, String type, int id, int weight) {}

    /**
     * Mutable accumulator filled by the section parsers. Defaults are a 3-to-9 chunk size,
     * 24-block town blocks and 12-block plots. build passes its lists by reference.
     */
    private static final class Builder {
        private String name = "";
        private int minSize = 3;
        private int maxSize = 9;
        private int townBlockSize = 24;
        private int townPlotSize = 12;
        private int buildingExpansion = 0;
        private int wallStyle = 0;
        private int wallSize = 0;
        private int exteriorSize = 0;
        private int exteriorPlotSize = 12;
        private int interiorEmptyPlotChance = 0;
        private List<String> roadBlocks = List.of();
        private final Map<Integer, TownWallEntry> wallIds = new LinkedHashMap<>();
        private final List<TownWallEntry> corners = new ArrayList<>();
        private final List<TownWallEntry> walls = new ArrayList<>();
        private final List<TownWallEntry> gates = new ArrayList<>();
        private final List<TownWallEntry> leftGates = new ArrayList<>();
        private final List<TownWallEntry> rightGates = new ArrayList<>();
        private final Map<Integer, int[]> wallPatterns = new HashMap<>();
        private TownStructureEntry lamp;
        private String perimeterWatchtower = "";
        private int perimeterWatchtowersPerSide = 3;
        /**
         * The patrol road is on unless the header sets perimeterpatrolroad to something other than
         * "true".
         */
        private boolean perimeterPatrolRoad = true;
        private boolean mergeRoads;
        private int roadsideCosmeticCount;
        private final List<TownStructureEntry> uniqueStructures = new ArrayList<>();
        private final List<TownStructureEntry> mainStructures = new ArrayList<>();
        private final List<TownStructureEntry> houseStructures = new ArrayList<>();
        private final List<TownStructureEntry> cosmeticStructures = new ArrayList<>();
        private final List<TownStructureEntry> yardStructures = new ArrayList<>();
        private final List<TownStructureEntry> householdStructures = new ArrayList<>();
        private final List<NeighborhoodStructure> neighborhoodStructures = new ArrayList<>();
        private final List<LandmarkRevision> landmarkRevisions = new ArrayList<>();
        private final List<TownStructureEntry> exteriorStructures = new ArrayList<>();

        private TownTemplate build() {
            return new TownTemplate(name, minSize, maxSize, townBlockSize, townPlotSize, buildingExpansion, wallStyle,
                    wallSize, exteriorSize, exteriorPlotSize, interiorEmptyPlotChance, roadBlocks, wallIds, corners,
                    walls, gates, leftGates, rightGates, wallPatterns, lamp, perimeterWatchtower, perimeterWatchtowersPerSide, perimeterPatrolRoad, mergeRoads,
                    roadsideCosmeticCount, uniqueStructures, mainStructures, houseStructures, cosmeticStructures,
                    yardStructures, householdStructures, neighborhoodStructures, landmarkRevisions, exteriorStructures);
        }
    }

    /**
     * Planner for a single call. The constructor seeds it, plan() runs every step once, and its
     * lists are never cleared, so an instance is not reused. Step order matters because each
     * reservation pass reads the roads, buildings and approaches recorded by the earlier steps.
     */
    private static final class Runtime {
        private final TownTemplate town;
        private final BlockPos origin;
        private final Random random;
        private final long layoutSeed;
        private final boolean landscaped;
        private final boolean connectEntrances;
        private final boolean districtLayout;
        /**
         * Filled only with district layout. Used to count same-name repeats and to measure
         * distances between rural roles.
         */
        private final List<PlacedLot> placedLots = new ArrayList<>();
        /**
         * m_121878_ keys of road cells at their planned Y. Frontage search and trimOuterStreets
         * look keys up at origin height minus one, which matches because every road is planned one
         * below the block floor.
         */
        private final Set<Long> streetCells = new HashSet<>();
        /**
         * Entrance approaches of placed lots. reservedColumns reserves them, decorateLot reads
         * them to find a lot's front, and trimOuterStreets keeps curb paths to them.
         */
        private final List<TownEntrances.Approach> approaches = new ArrayList<>();
        private final List<Block> roadPalette;
        /**
         * Without mergeRoads this list may hold the same cell more than once, for example where
         * the two avenues cross.
         */
        private final List<BlockPos> plannedRoads = new ArrayList<>();
        private final List<PlannedTemplate> plannedWalls = new ArrayList<>();
        // Set once the fixed landmarks are placed; only later lots may be recorded as movable.
        private boolean ordinaryLots;
        /**
         * True only while placeExteriorStructures runs. It makes placeBuildingOnPlot record
         * exterior lots as movable even without an approach.
         */
        private boolean placingExterior;
        private final List<MovableLot> movableLots = new ArrayList<>();
        /**
         * Order matters: MovableLot.building indexes this list, and reservedColumns reads it for
         * every later pass.
         */
        private final List<PlannedTemplate> plannedBuildings = new ArrayList<>();

        private Runtime(TownTemplate town, BlockPos origin, boolean landscaped, boolean connectEntrances, boolean districtLayout, long layoutSeed) {
            this.town = town;
            this.origin = origin;
            this.layoutSeed = layoutSeed;
            // Every draw from this stream shifts the choices after it, so adding or reordering
            // draws changes the layout for the same seed.
            this.random = new Random(layoutSeed);
            this.landscaped = landscaped;
            this.connectEntrances = connectEntrances;
            this.districtLayout = districtLayout;
            this.roadPalette = landscaped ? TownRoads.palette(town.roadBlocks()) : List.of(Blocks.f_49994_);
        }

        /**
         * The side is the larger of minSize and maxSize in chunks. Example: maxSize 9 gives 144
         * blocks, with min 72 blocks toward negative X and Z from the origin. Districts are
         * captured before placeBuildings sorts the blocks. Open neighbourhood lots are placed
         * inside placeBuildings and compact ones here afterwards. Revisions run last so they see
         * every planned lot, and occupied blocks are scanned only after that.
         */
        private TownPlan plan(String path, boolean collectBlocks, boolean householdYards, int neighborhoodTemplateCount, int landmarkRevision) {
            int chunks = Math.max(town.minSize(), town.maxSize());
            int totalSize = chunks * 16;
            int y = origin.m_123342_();
            BlockPos min = origin.m_7918_(-totalSize / 2, 0, -totalSize / 2);
            List<TownBlock> blocks = townBlocks(min, totalSize, y);
            List<TownTerraces.District> districts = blocks.stream().map(block -> new TownTerraces.District(
                    block.bb.minX, block.bb.minZ, block.bb.maxX, block.bb.maxZ)).toList();
            List<TownBlock> exteriorBlocks = exteriorTownBlocks(min, totalSize, y);
            placeRoads(min, totalSize, y, blocks);
            placeWalls(min, totalSize, y);
            placeBuildings(min, totalSize, y, blocks, exteriorBlocks, householdYards, neighborhoodTemplateCount);
            if(neighborhoodTemplateCount > 0 && !town.neighborhoodStructures().isEmpty())
                fillNeighborhoods(blocks, y - 1, neighborhoodTemplateCount, true);
            reviseLandmarks(landmarkRevision);
            Set<Long> occupiedBlocks = new HashSet<>();
            if(collectBlocks) {
                for(PlannedTemplate placement : plannedWalls)
                    occupiedBlocks.addAll(AwsTemplatePlacer.occupiedBlocks(
                            placement.min(), placement.templatePath(), placement.facing()));
                for(PlannedTemplate placement : plannedBuildings)
                    occupiedBlocks.addAll(AwsTemplatePlacer.occupiedBlocks(
                            placement.min(), placement.templatePath(), placement.facing()));
            }
            // Lists are copied into the record. Districts come from toList, and the road palette
            // is handed over as is.
            return new TownPlan(path, town.name(), origin, min, totalSize, List.copyOf(plannedRoads),
                    List.copyOf(plannedWalls), List.copyOf(plannedBuildings), Set.copyOf(occupiedBlocks),
                    roadPalette, List.copyOf(approaches), districts, List.copyOf(movableLots));
        }

        // Swaps planned landmark templates for revisions of the same size and entrances,
        // leaving the planned layout unchanged.
        private void reviseLandmarks(int revision) {
            // Only the first `revision` entries are considered. An entry is skipped with a warning
            // if either name fails to resolve, if the X or Z size or any offset differs (height
            // may differ), or if the replacement lacks any of the original's entrances. Extra
            // entrances are allowed. Replacements are keyed by path, so every planned copy of the
            // original is swapped, and a later revision of the same original wins.
            Map<String, String> replacements = new HashMap<>();
            for(LandmarkRevision entry : town.landmarkRevisions().stream().limit(revision).toList()) {
                AwsTemplateRef old = awsTemplate(entry.original());
                AwsTemplateRef updated = awsTemplate(entry.replacement());
                if(old == null || updated == null || old.sizeX() != updated.sizeX()
                        || old.sizeZ() != updated.sizeZ()
                        || old.offsetX() != updated.offsetX() || old.offsetY() != updated.offsetY()
                        || old.offsetZ() != updated.offsetZ()) {
                    AncientWarfareCore.LOG.warn("AWT landmark revision does not fit the original lot: {}", entry);
                    continue;
                }
                List<TownEntrances.Entry> oldEntrances = TownEntrances.entries(old.path(), old.name(),
                        old.sizeX(), old.sizeZ(), old.offsetY());
                List<TownEntrances.Entry> newEntrances = TownEntrances.entries(updated.path(), updated.name(),
                        updated.sizeX(), updated.sizeZ(), updated.offsetY());
                if(!newEntrances.containsAll(oldEntrances)) {
                    AncientWarfareCore.LOG.warn("AWT landmark revision changes required approaches: {}", entry);
                    continue;
                }
                replacements.put(old.path(), updated.path());
            }
            // Each matching lot keeps its min and facing, so approaches, reservations and
            // MovableLot indices stay valid.
            for(int i = 0; i < plannedBuildings.size(); i++) {
                PlannedTemplate lot = plannedBuildings.get(i);
                String replacement = replacements.get(lot.templatePath());
                if(replacement != null)
                    plannedBuildings.set(i, new PlannedTemplate(replacement, lot.min(), lot.facing()));
            }
        }

        /**
         * First lays two avenues three cells wide (center-1 to center+1) across the full square,
         * then each block's border streets. Example: totalSize 144 landscaped gives center 71 and
         * columns 70 to 72 from min; unlandscaped gives center 72 and columns 71 to 73.
         */
        private void placeRoads(BlockPos min, int totalSize, int y, List<TownBlock> blocks) {
            int center = totalSize / 2 - (landscaped ? ROAD_SETBACK : 0);
            for(int i = 0; i < totalSize; i++) {
                for(int w = -1; w <= 1; w++) {
                    BlockPos northSouth = min.m_7918_(center + w, -ROAD_SETBACK, i);
                    BlockPos eastWest = min.m_7918_(i, -ROAD_SETBACK, center + w);
                    roadBlock(northSouth.m_123341_(), northSouth.m_123342_(), northSouth.m_123343_());
                    roadBlock(eastWest.m_123341_(), eastWest.m_123342_(), eastWest.m_123343_());
                }
            }
            for(TownBlock block : blocks) {
                placeRoads(block);
            }
        }

        /**
         * Each bordered side gets a street one cell outside the box. A street is lengthened by one
         * cell at each end where the crossing side also has a road, so adjacent border streets
         * share the corner cell. Example: box x 10 to 33 with north and west roads gives a north
         * street over x 9 to 33, which meets the west street at x 9.
         */
        private void placeRoads(TownBlock block) {
            int minX = block.bb.minX;
            int maxX = block.bb.maxX;
            if(block.hasRoadBorder(GridDir.WEST))
                minX--;
            if(block.hasRoadBorder(GridDir.EAST))
                maxX++;
            for(int x = minX; x <= maxX; x++) {
                if(block.hasRoadBorder(GridDir.NORTH)) {
                    roadBlock(x, block.bb.minY - ROAD_SETBACK, block.bb.minZ - ROAD_SETBACK);
                }
                if(block.hasRoadBorder(GridDir.SOUTH)) {
                    roadBlock(x, block.bb.minY - ROAD_SETBACK, block.bb.maxZ + ROAD_SETBACK);
                }
            }

            int minZ = block.bb.minZ;
            int maxZ = block.bb.maxZ;
            if(block.hasRoadBorder(GridDir.NORTH))
                minZ--;
            if(block.hasRoadBorder(GridDir.SOUTH))
                maxZ++;
            for(int z = minZ; z <= maxZ; z++) {
                if(block.hasRoadBorder(GridDir.WEST)) {
                    roadBlock(block.bb.minX - ROAD_SETBACK, block.bb.minY - ROAD_SETBACK, z);
                }
                if(block.hasRoadBorder(GridDir.EAST)) {
                    roadBlock(block.bb.maxX + ROAD_SETBACK, block.bb.minY - ROAD_SETBACK, z);
                }
            }
        }

        /**
         * Keys include Y, so the same column at two heights counts as two cells.
         */
        private void roadBlock(int x, int y, int z) {
            BlockPos pos = new BlockPos(x, y, z);
            // Merged roads plan each cell once; otherwise cells are only tracked for entrance finding.
            if(town.mergeRoads()) {
                if(!streetCells.add(pos.m_121878_()))
                    return;
            } else if(connectEntrances)
                streetCells.add(pos.m_121878_());
            plannedRoads.add(pos);
        }

        /**
         * Needs wallStyle above 0 and at least one corner entry. The ring's inner coordinates,
         * relative to min, run from 7 + exteriorSize*16 to totalSize - 10 - exteriorSize*16.
         * Example: totalSize 144 and exteriorSize 1 give 23 and 118. Style 1 places only the four
         * corners; style 2 or higher also needs wall entries for the segments.
         */
        private void placeWalls(BlockPos min, int totalSize, int y) {
            if(town.wallStyle() <= 0 || town.corners().isEmpty())
                return;
            int wallInset = 7 + town.exteriorSize() * 16;
            int wallMin = wallInset;
            int wallMax = totalSize - 10 - town.exteriorSize() * 16;
            if(wallMax <= wallMin)
                return;
            placeWallTemplate(weightedWall(town.corners()), min.m_7918_(wallMin, 0, wallMin), Direction.SOUTH);
            placeWallTemplate(weightedWall(town.corners()), min.m_7918_(wallMax, 0, wallMin), Direction.WEST);
            placeWallTemplate(weightedWall(town.corners()), min.m_7918_(wallMax, 0, wallMax), Direction.NORTH);
            placeWallTemplate(weightedWall(town.corners()), min.m_7918_(wallMin, 0, wallMax), Direction.EAST);
            if(town.wallStyle() <= 1 || town.walls().isEmpty())
                return;

            // Example: (118 - 23 + 1) / 16 = 6 chunks, so indices 1 to 4 place four segments per
            // side at 16-block steps, and the first and last chunk positions are left to the
            // corners.
            int chunks = Math.max(1, (wallMax - wallMin + 1) / 16);
            for(int i = 1; i < chunks - 1; i++) {
                placeWallTemplate(wallFor(i, chunks), min.m_7918_(wallMin + i * 16, 0, wallMin), Direction.SOUTH);
                placeWallTemplate(wallFor(i, chunks), min.m_7918_(wallMax, 0, wallMin + i * 16), Direction.WEST);
                placeWallTemplate(wallFor(i, chunks), min.m_7918_(wallMax - i * 16, 0, wallMax), Direction.NORTH);
                placeWallTemplate(wallFor(i, chunks), min.m_7918_(wallMin, 0, wallMax - i * 16), Direction.EAST);
            }
        }

        /**
         * Style 3 first uses the pattern stored for this chunk count, and falls back when the
         * pattern is missing, too short or names an unknown id. Otherwise an even count puts a
         * left gate at chunks/2 and a right gate at chunks/2 - 1, and an odd count puts a gate at
         * chunks/2. Example: 6 chunks gives a left gate at 3 and a right gate at 2; 5 chunks gives
         * a gate at 2. Each side calls this separately, so weighted picks may differ between
         * sides.
         */
        private TownWallEntry wallFor(int index, int chunks) {
            if(town.wallStyle() == 3) {
                int[] pattern = town.wallPatterns().get(chunks);
                if(pattern != null && index < pattern.length) {
                    TownWallEntry patterned = town.wallIds().get(pattern[index]);
                    if(patterned != null)
                        return patterned;
                }
            }
            if(chunks % 2 == 0) {
                int middle = chunks / 2;
                if(index == middle && !town.leftGates().isEmpty())
                    return weightedWall(town.leftGates());
                if(index == middle - 1 && !town.rightGates().isEmpty())
                    return weightedWall(town.rightGates());
            } else if(index == chunks / 2 && !town.gates().isEmpty()) {
                return weightedWall(town.gates());
            }
            return weightedWall(town.walls());
        }

        /**
         * An unresolved name is logged at debug level and skipped, leaving that position empty.
         * The plan stores the resolved template path, not the requested name.
         */
        private void placeWallTemplate(TownWallEntry entry, BlockPos pos, Direction wallFacing) {
            AwsTemplateRef ref = awsTemplate(entry.templateName());
            if(ref == null) {
                AncientWarfareCore.LOG.debug("Skipping unresolved AWT wall template {}", entry.templateName());
                return;
            }
            BlockPos buildOrigin = pos.m_5484_(wallFacing.m_122428_(), 15 - ref.offsetX());
            plannedWalls.add(new PlannedTemplate(ref.path(), structureMin(buildOrigin, ref, wallFacing), wallFacing));
        }

        /**
         * Cumulative draw with weights floored at 1. Example: weights 1 and 3 give a total of 4,
         * so roll 0 picks the first and rolls 1 to 3 the second. The list must not be empty, since
         * nextInt(0) throws; the callers check for this first.
         */
        private TownWallEntry weightedWall(List<TownWallEntry> entries) {
            int total = entries.stream().mapToInt(wall -> Math.max(1, wall.weight())).sum();
            int roll = random.nextInt(total);
            for(TownWallEntry entry : entries) {
                roll -= Math.max(1, entry.weight());
                if(roll < 0)
                    return entry;
            }
            return entries.get(0);
        }

        /**
         * Blocks are sorted nearest-centre first, which also reorders the caller's list used by
         * the later compact neighbourhood pass. Fixed unique and main structures come first.
         * ordinaryLots then switches on so that only houses and later lots can be movable. After
         * that come cosmetics, the exterior ring, lamps, perimeter towers and open neighbourhood
         * lots, and finally either household scenery or yards.
         */
        private void placeBuildings(BlockPos min, int totalSize, int y, List<TownBlock> blocks,
                                    List<TownBlock> exteriorBlocks, boolean householdYards, int neighborhoodTemplateCount) {
            blocks.sort((a, b) -> Float.compare(a.distanceFromCenter, b.distanceFromCenter));
            placeFixedStructures(blocks, town.uniqueStructures(), true);
            placeFixedStructures(blocks, town.mainStructures(), false);
            // Only walled district towns get the stable landmark.
            if(districtLayout && town.wallStyle() > 0) {
                // Walled district towns place their first stable cosmetic as a landmark.
                town.cosmeticStructures().stream()
                        .filter(entry -> TownDistrictLayout.role(entry.templateName()) == TownDistrictLayout.Role.STABLE)
                        .findFirst()
                        .ifPresent(stable -> placeDistrictLandmarks(blocks, List.of(stable), false));
            }
            ordinaryLots = true;
            placeWeightedStructures(blocks, town.houseStructures(), false);
            // The snapshot is taken right after the houses, so it holds unique, main, landmark and
            // house lots but not cosmetics or later scenery. When it is non-empty, household
            // scenery replaces cottage and block yards entirely.
            List<PlannedTemplate> houseLots = householdYards && !town.householdStructures().isEmpty()
                    ? List.copyOf(plannedBuildings) : List.of();
            // Towns with roadside cosmetics place them along the roads later instead of on plots.
            if(town.roadsideCosmeticCount() == 0)
                placeWeightedStructures(blocks, town.cosmeticStructures(), true);
            // The flag brackets exactly the exterior pass, so only lots placed there are treated
            // as exterior.
            placingExterior = true;
            placeExteriorStructures(exteriorBlocks, town.exteriorStructures(), min, totalSize);
            placingExterior = false;
            if(town.lamp() != null)
                placeLampLine(min, totalSize, totalSize / 2);
            // Perimeter towers need an unwalled town with an exterior ring and a named tower
            // template.
            if(town.wallStyle() == 0 && town.exteriorSize() > 0 && !town.perimeterWatchtower().isBlank()) {
                placePerimeterWatchtowers(totalSize);
                // Without a patrol road, drop outer curb streets that serve no junction or entrance.
                if(town.mergeRoads() && !town.perimeterPatrolRoad())
                    trimOuterStreets(blocks, y - 1);
            }
            if(neighborhoodTemplateCount > 0 && !town.neighborhoodStructures().isEmpty())
                fillNeighborhoods(blocks, y - 1, neighborhoodTemplateCount, false);
            if(!houseLots.isEmpty()) {
                placeHouseholdStructures(min, totalSize, y - 1, houseLots);
                if(town.roadsideCosmeticCount() > 0)
                    placeRoadsideCosmetics(min, totalSize);
                return;
            }
            // Holds the centres of placed cottage yards, so fillBlockYards keeps its spacing from
            // them.
            List<BlockPos> yards = town.yardStructures().isEmpty() ? List.of() : placeCottageYards(min, totalSize, y);
            if(town.roadsideCosmeticCount() > 0)
                placeRoadsideCosmetics(min, totalSize);
            // After the cottage yards, fill the town blocks with further yard structures.
            if(!town.yardStructures().isEmpty())
                fillBlockYards(blocks, yards, y);
        }

        /**
         * Builds candidates from the first templateCount entries. A template qualifies if offsetZ
         * equals sizeZ - 1, its area falls in the requested compact or open class, it has an
         * anchor entrance, and, when it names neighbours, one of them is already planned. Then,
         * per block, it visits shuffled road cells within 2 of the block box and tries to place at
         * most one lot per cell. The per-template use count starts fresh on each call.
         */
        private void fillNeighborhoods(List<TownBlock> blocks, int y, int templateCount, boolean compact) {
            List<NeighborhoodLot> choices = new ArrayList<>();
            for(NeighborhoodStructure structure : town.neighborhoodStructures().stream().limit(templateCount).toList()) {
                // Example: a 5x7 template has area 35, which is within COMPACT_LOT_AREA and counts
                // as compact; a 6x6 one counts as open.
                AwsTemplateRef ref = awsTemplate(structure.name());
                // Only templates anchored on their front edge qualify, split by footprint into
                // compact and open lots.
                if(ref == null || ref.offsetZ() != ref.sizeZ() - 1
                        || (ref.sizeX() * ref.sizeZ() <= COMPACT_LOT_AREA) != compact)
                    continue;
                TownEntrances.Entry entry = TownEntrances.anchorEntrance(ref.path(),
                        new BlockPos(ref.offsetX(), ref.offsetY(), ref.offsetZ()),
                        ref.sizeX(), ref.sizeZ());
                if(entry == null)
                    continue;
                List<String> neighborPaths = structure.neighbors().stream()
                        .map(AwtTownPlacer::awsTemplate)
                        .filter(Objects::nonNull)
                        .map(AwsTemplateRef::path)
                        .toList();
                List<PlannedTemplate> neighbors = plannedBuildings.stream()
                        .filter(lot -> neighborPaths.contains(lot.templatePath()))
                        .toList();
                // A structure that names neighbours, none of which are planned, is dropped for the
                // whole pass.
                if(!structure.neighbors().isEmpty() && neighbors.isEmpty())
                    continue;
                choices.add(new NeighborhoodLot(ref, entry, neighbors));
            }
            if(choices.isEmpty())
                return;
            // Reservations are taken once per pass, and placeRoadsideLot adds each new footprint
            // and path to them.
            Set<Long> reserved = reservedColumns(y);
            // Each size class gets its own stream, derived from the layout seed, so it does not
            // disturb the main Random.
            Random infill = new Random(layoutSeed ^ (compact ? 74007962338642L : 80600535485516L));
            Map<NeighborhoodLot, Integer> use = new HashMap<>();
            for(TownBlock block : blocks) {
                Box bounds = block.bb;
                ArrayList<BlockPos> frontage = plannedRoads.stream()
                        .filter(road -> insideLot(bounds, road, road, 2))
                        .collect(Collectors.toCollection(ArrayList::new));
                Collections.shuffle(frontage, infill);
                // Example: a 24x24 block has area 576, and 576 / 270 = 2 lots; blocks smaller than
                // 270 in area get none.
                int remaining = bounds.width() * bounds.length() / 270;
                for(BlockPos road : frontage) {
                    if(remaining == 0)
                        break;
                    for(Direction facing : Direction.Plane.HORIZONTAL) {
                        // The cell reached by stepping inward from the road must land inside the
                        // block after two steps, and the first inward cell must be unreserved,
                        // before any template is tried.
                        Direction inward = TownEntrances.rotate(Direction.SOUTH, facing).m_122424_();
                        if(!insideLot(bounds, road.m_5484_(inward, 2), road.m_5484_(inward, 2), 0)
                                || reserved.contains(road.m_121945_(inward).m_121878_()))
                            continue;
                        // The least-used template comes first, and among equally used ones the
                        // largest footprint comes first.
                        choices.sort(Comparator
                                .comparingInt((NeighborhoodLot lot) -> use.getOrDefault(lot, 0))
                                .thenComparingInt(lot -> -lot.ref().sizeX() * lot.ref().sizeZ()));
                        NeighborhoodLot placed = null;
                        for(NeighborhoodLot choice : choices) {
                            // A template may be used at most four times per pass. Approach length
                            // is capped at 8, and open lots also keep a one-cell clear verge
                            // around the footprint.
                            if(use.getOrDefault(choice, 0) < 4 && nearNeighborhood(road, choice)
                                    && placeRoadsideLot(choice.ref(), choice.entry(), road,
                                    facing, reserved, bounds, 8, compact ? 0 : 1)) {
                                placed = choice;
                                break;
                            }
                        }
                        if(placed != null) {
                            use.merge(placed, 1, Integer::sum);
                            remaining--;
                            break;
                        }
                    }
                }
            }
        }

        /**
         * Measures the Manhattan gap from the road cell to each neighbour's footprint box,
         * counting 0 inside it. Example: a neighbour spanning x 10 to 20 and a road at x 25 inside
         * its z range give 5 + 0 = 5, which is within 18.
         */
        private boolean nearNeighborhood(BlockPos road, NeighborhoodLot choice) {
            if(choice.neighbors().isEmpty())
                return true;
            for(PlannedTemplate neighbor : choice.neighbors()) {
                BlockPos min = neighbor.min();
                BlockPos max = AwsTemplatePlacer.placementMax(neighbor);
                int dx = Math.max(0, Math.max(min.m_123341_() - road.m_123341_(), road.m_123341_() - max.m_123341_()));
                int dz = Math.max(0, Math.max(min.m_123343_() - road.m_123343_(), road.m_123343_() - max.m_123343_()));
                if(dx + dz <= 18)
                    return true;
            }
            return false;
        }

        /**
         * first is checked against the low bounds and last against the high bounds, each widened
         * by extension. Passing one position twice tests a single point.
         */
        private boolean insideLot(Box bounds, BlockPos first, BlockPos last, int extension) {
            return first.m_123341_() >= bounds.minX - extension && last.m_123341_() <= bounds.maxX + extension
                    && first.m_123343_() >= bounds.minZ - extension && last.m_123343_() <= bounds.maxZ + extension;
        }

        // Places household structures beside the given lots, inside the town interior.
        private void placeHouseholdStructures(BlockPos townMin, int totalSize, int y, List<PlannedTemplate> lots) {
            // Weights are otherwise ignored here. The weight filter drops the blank entries that
            // parseStructure gives weight 0, and distinct removes templates listed twice.
            List<AwsTemplateRef> catalog = town.householdStructures().stream()
                    .filter(entry -> entry.weight() > 0)
                    .map(entry -> awsTemplate(entry.templateName()))
                    .filter(Objects::nonNull)
                    .distinct()
                    .toList();
            if(catalog.isEmpty())
                return;
            // Paths of the house templates, used to tell house lots apart from every other
            // snapshot lot.
            Set<String> cottages = new HashSet<>();
            for(TownStructureEntry house : town.houseStructures()) {
                AwsTemplateRef ref = awsTemplate(house.templateName());
                if(ref != null)
                    cottages.add(ref.path());
            }
            Set<Long> reserved = reservedColumns(y);
            // The margin is at least 16 even without an exterior ring, keeping scenery away from
            // the outer edge.
            int margin = Math.max(16, town.exteriorSize() * 16);
            Box interior = new Box(townMin.m_123341_() + margin, y, townMin.m_123343_() + margin,
                    townMin.m_123341_() + totalSize - margin - 1, y, townMin.m_123343_() + totalSize - margin - 1);
            // A separate stream derived from the layout seed, so scenery choices do not shift the
            // main Random.
            Random scenery = new Random(layoutSeed ^ 0x434f_5552_54L);
            Map<AwsTemplateRef, Integer> use = new HashMap<>();
            // Houses first (three structures each), then the other lots (two each).
            for(boolean residential : new boolean[] {true, false})
                for(PlannedTemplate lot : lots) {
                    if(cottages.contains(lot.templatePath()) != residential)
                        continue;
                    decorateLot(lot, residential ? 3 : 2, interior, reserved, catalog, use, scenery);
                }
        }

        /**
         * front starts from the lot facing and is replaced by the outward side of the first
         * approach whose feet lie within the lot's footprint columns. The three other sides are
         * shuffled and front is tried last, so with a count of 3 the front is used only when a
         * side fails. Each side takes at most one structure. Templates are shuffled and then
         * stably sorted by use, so ties break at random while the least-used come first.
         */
        private void decorateLot(PlannedTemplate lot, int count, Box interior, Set<Long> reserved,
                                 List<AwsTemplateRef> catalog, Map<AwsTemplateRef, Integer> use, Random scenery) {
            BlockPos low = lot.min().m_175288_(interior.minY);
            BlockPos high = AwsTemplatePlacer.placementMax(lot).m_175288_(interior.minY);
            Direction front = TownEntrances.rotate(Direction.SOUTH, lot.facing());
            for(TownEntrances.Approach approach : approaches) {
                if(approach.feet().m_123341_() >= low.m_123341_() && approach.feet().m_123341_() <= high.m_123341_()
                        && approach.feet().m_123343_() >= low.m_123343_() && approach.feet().m_123343_() <= high.m_123343_()) {
                    front = approach.outward();
                    break;
                }
            }
            List<Direction> sides = new ArrayList<>(List.of(front.m_122427_(), front.m_122428_(), front.m_122424_()));
            Collections.shuffle(sides, scenery);
            sides.add(front);
            int placed = 0;
            for(Direction side : sides) {
                List<AwsTemplateRef> choices = new ArrayList<>(catalog);
                Collections.shuffle(choices, scenery);
                choices.sort(Comparator.comparingInt(ref -> use.getOrDefault(ref, 0)));
                for(AwsTemplateRef choice : choices) {
                    if(placeHouseholdStructure(low, high, side, lot.facing(), choice, interior, reserved, scenery)) {
                        use.merge(choice, 1, Integer::sum);
                        if(++placed >= count)
                            return;
                        break;
                    }
                }
            }
        }

        /**
         * Width and depth follow the lot's facing, not the side. The footprint keeps a one-cell
         * gap from the lot: for NORTH with lot z 10 to 20 and depth 4 it spans z 5 to 8, leaving
         * row 9 free. Along the side it slides so it stays within the lot's extent. Example: lot x
         * 10 to 20 with width 5 gives positions 10 to 16, walked from either end by a coin flip.
         */
        private boolean placeHouseholdStructure(BlockPos low, BlockPos high, Direction side, Direction facing,
                                                AwsTemplateRef choice, Box interior, Set<Long> reserved, Random scenery) {
            int width = choice.rotatedWidth(facing);
            int depth = choice.rotatedLength(facing);
            boolean alongX = side.m_122434_() == Direction.Axis.Z;
            int first = alongX ? low.m_123341_() : low.m_123343_();
            int last = (alongX ? high.m_123341_() - width : high.m_123343_() - depth) + 1;
            if(last < first)
                return false;
            boolean reverse = scenery.nextBoolean();
            int start = reverse ? last : first;
            int perpendicular = switch(side) {
                case NORTH -> low.m_123343_() - depth - 1;
                case SOUTH -> high.m_123343_() + 2;
                case WEST -> low.m_123341_() - width - 1;
                case EAST -> high.m_123341_() + 2;
                default -> throw new IllegalArgumentException("Expected a horizontal lot side");
            };
            for(int n = 0; n <= last - first; n++) {
                int along = reverse ? start - n : start + n;
                BlockPos min = new BlockPos(alongX ? along : perpendicular, low.m_123342_(),
                        alongX ? perpendicular : along);
                BlockPos max = min.m_7918_(width - 1, 0, depth - 1);
                // The footprint must lie inside the interior box, and the footprint grown by one
                // cell on each side must be free of reserved columns.
                if(min.m_123341_() < interior.minX || max.m_123341_() > interior.maxX
                        || min.m_123343_() < interior.minZ || max.m_123343_() > interior.maxZ
                        || !footprintClear(reserved, min.m_7918_(-1, 0, -1), max.m_7918_(1, 0, 1)))
                    continue;
                reserveFootprint(reserved, min, max);
                plannedBuildings.add(new PlannedTemplate(choice.path(), min.m_6630_(1 - choice.offsetY()), facing));
                return true;
            }
            return false;
        }

        /**
         * Checks every cell in the box at the box's own Y. Callers pass a footprint already grown
         * by their margin.
         */
        private boolean footprintClear(Set<Long> reserved, BlockPos min, BlockPos max) {
            for(BlockPos cell : BlockPos.m_121940_(min, max)) {
                if(reserved.contains(cell.m_121878_()))
                    return false;
            }
            return true;
        }

        /**
         * Example: totalSize 144 gives radius 72; a 9x9 tower gives distance 64, patrol radius 58,
         * corner offset 51 and avenue offset 8. It is rejected if the patrol loop reaches into the
         * exterior band beyond radius - exteriorSize*16 - 7 (49 for exteriorSize 1), if the corner
         * span is not wider than the tower, or if the approach is not 1 to 16 long. The tower
         * needs a south-outward entrance before rotation.
         */
        private void placePerimeterWatchtowers(int totalSize) {
            AwsTemplateRef tower = awsTemplate(town.perimeterWatchtower());
            if(tower == null) {
                AncientWarfareCore.LOG.warn("Missing AWT perimeter watchtower {}", town.perimeterWatchtower());
                return;
            }
            TownEntrances.Entry entrance = TownEntrances.entries(tower.path(), tower.name(), tower.sizeX(),
                    tower.sizeZ(), tower.offsetY()).stream()
                    .filter(candidate -> candidate.outward() == Direction.SOUTH).findFirst().orElse(null);
            if(entrance == null) {
                AncientWarfareCore.LOG.warn("Missing south-facing AWT perimeter watchtower entrance for {}", tower.name());
                return;
            }
            int radius = totalSize / 2;
            int exteriorWidth = town.exteriorSize() * 16;
            // Towers stand just inside the town edge; the patrol loop runs inside the towers.
            int halfWidth = tower.sizeX() / 2;
            int halfDepth = (tower.sizeZ() - 1) / 2;
            int distance = radius - 4 - tower.sizeZ() / 2;
            int patrolRadius = distance - halfDepth - 2;
            int cornerOffset = patrolRadius - halfWidth - 3;
            int avenueOffset = halfWidth + 4;
            int approachLength = distance - patrolRadius + halfDepth - entrance.feet().m_123343_();
            if(patrolRadius < radius - exteriorWidth - 7 || cornerOffset - avenueOffset <= tower.sizeX()
                    || approachLength < 1 || approachLength > 16) {
                AncientWarfareCore.LOG.warn("AWT perimeter watchtower {} does not fit the exterior", tower.name());
                return;
            }

            // Moves the crossing one cell toward negative X and Z in landscaped towns, matching
            // the avenues that placeRoads pulls back by ROAD_SETBACK.
            BlockPos crossing = landscaped ? origin.m_7918_(-1, 0, -1) : origin;
            BlockPos localCenter = new BlockPos(halfWidth, tower.offsetY(), halfDepth);
            List<PlannedTemplate> towers = new ArrayList<>();
            List<TownEntrances.Approach> patrolApproaches = new ArrayList<>();
            int perSide = town.perimeterWatchtowersPerSide();
            Random perimeterRandom = new Random(layoutSeed ^ 0x5041_5452_4f4cL);
            // Each horizontal direction is one side. Towers face along it and stand towerDistance
            // from the crossing, with offsets sideways. Their approaches point back inward,
            // lengthened by towerDistance - distance, so a tower pushed out by 2 gets a path 2
            // longer.
            for(Direction along : Direction.Plane.HORIZONTAL) {
                Direction side = along.m_122427_();
                Direction inward = along.m_122424_();
                BlockPos center = TownEntrances.rotate(localCenter, along, tower.sizeX(), tower.sizeZ());
                BlockPos entry = TownEntrances.rotate(entrance.feet(), along, tower.sizeX(), tower.sizeZ());
                int[] offsets = perimeterOffsets(perSide, avenueOffset, cornerOffset, tower.sizeX() + 3,
                        perimeterRandom);
                for(int offset : offsets) {
                    // Three towers per side keep a fixed distance; longer chains vary it slightly.
                    int towerDistance = perSide == 3
                            ? distance
                            : distance + perimeterRandom.nextInt(5) - 1;
                    // towerDistance ranges from distance - 1 to distance + 3 when a side has more
                    // than three towers.
                    BlockPos min = crossing.m_5484_(along, towerDistance).m_5484_(side, offset)
                            .m_121996_(center);
                    towers.add(new PlannedTemplate(tower.path(), min, along));
                    patrolApproaches.add(new TownEntrances.Approach(min.m_121955_(entry),
                            inward, approachLength + towerDistance - distance, entrance.kind()));
                }
            }
            // The check requires every planned building to lie strictly inside the patrol square;
            // one that touches or crosses it cancels all towers and the patrol road, with a
            // warning. Example: with patrol radius 58, a building must stay strictly between
            // crossing - 58 and crossing + 58 on both axes.
            for(PlannedTemplate building : plannedBuildings) {
                BlockPos min = building.min();
                BlockPos max = AwsTemplatePlacer.placementMax(building);
                if(min.m_123341_() <= crossing.m_123341_() - patrolRadius
                        || max.m_123341_() >= crossing.m_123341_() + patrolRadius
                        || min.m_123343_() <= crossing.m_123343_() - patrolRadius
                        || max.m_123343_() >= crossing.m_123343_() + patrolRadius) {
                    AncientWarfareCore.LOG.warn("AWT perimeter walk for {} overlaps an exterior placement", town.name());
                    return;
                }
            }
            // Towers are added only after the check passes, so a failed check leaves
            // plannedBuildings unchanged.
            plannedBuildings.addAll(towers);
            // Without a patrol road only the towers are kept.
            if(!town.perimeterPatrolRoad())
                return;
            // Each side adds 2*patrolRadius cells, from offset -patrolRadius to patrolRadius - 1,
            // one level below the crossing, through roadBlock so merging and street tracking
            // apply.
            for(Direction along : Direction.Plane.HORIZONTAL) {
                BlockPos edge = crossing.m_5484_(along, patrolRadius).m_7495_();
                Direction side = along.m_122427_();
                for(int offset = -patrolRadius; offset < patrolRadius; offset++) {
                    BlockPos pos = edge.m_5484_(side, offset);
                    roadBlock(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
                }
            }
            // Tower approaches are added only here, after a patrol road was laid for them to
            // reach.
            if(connectEntrances)
                approaches.addAll(patrolApproaches);
        }

        /**
         * The edges are the outer street lines one cell beyond the extreme block boxes. On each
         * edge, street cells are gathered as the curb. Junctions are curb cells, away from both
         * ends, that have a street cell one step inward. An edge without junctions is left alone.
         * Otherwise every curb cell outside the kept set is removed from both streetCells and
         * plannedRoads.
         */
        private void trimOuterStreets(List<TownBlock> blocks, int y) {
            if(blocks.isEmpty())
                return;
            int west = blocks.stream().mapToInt(block -> block.bb.minX).min().orElseThrow() - ROAD_SETBACK;
            int east = blocks.stream().mapToInt(block -> block.bb.maxX).max().orElseThrow() + ROAD_SETBACK;
            int north = blocks.stream().mapToInt(block -> block.bb.minZ).min().orElseThrow() - ROAD_SETBACK;
            int south = blocks.stream().mapToInt(block -> block.bb.maxZ).max().orElseThrow() + ROAD_SETBACK;
            Set<Long> redundant = new HashSet<>();
            for(Direction side : Direction.Plane.HORIZONTAL) {
                int edge = switch(side) {
                    case NORTH -> north;
                    case SOUTH -> south;
                    case WEST -> west;
                    case EAST -> east;
                    default -> throw new IllegalArgumentException("Expected a horizontal town edge");
                };
                boolean alongX = side.m_122434_() == Direction.Axis.Z;
                int start = alongX ? west : north;
                int end = alongX ? east : south;
                List<BlockPos> curb = new ArrayList<>();
                List<BlockPos> junctions = new ArrayList<>();
                for(int offset = start; offset <= end; offset++) {
                    BlockPos road = new BlockPos(alongX ? offset : edge, y, alongX ? edge : offset);
                    if(!streetCells.contains(road.m_121878_()))
                        continue;
                    curb.add(road);
                    // A junction is a curb cell, away from the corners, with a street continuing inward.
                    if(offset > start && offset < end
                            && streetCells.contains(road.m_121945_(side.m_122424_()).m_121878_()))
                        junctions.add(road);
                }
                // No inward street on this edge: leave it untouched.
                if(junctions.isEmpty())
                    continue;
                // Keep the junctions and the curb path from each entrance on this edge to its
                // nearest junction.
                Set<BlockPos> keep = new HashSet<>(junctions);
                for(TownEntrances.Approach approach : approaches) {
                    // An approach counts for this edge when its end cell at curb height lies on
                    // the curb and its outward side matches the edge.
                    BlockPos entrance = approach.at(approach.length()).m_175288_(y);
                    if(approach.outward() == side && curb.contains(entrance)) {
                        // The nearest junction is picked by m_123333_ distance, and every cell in
                        // the box spanned by the entrance end and that junction is kept; on a
                        // straight curb that is the run between them.
                        BlockPos junction = junctions.stream()
                                .min(Comparator.comparingInt(entrance::m_123333_)).orElseThrow();
                        for(BlockPos road : BlockPos.m_121940_(entrance, junction))
                            keep.add(road.m_7949_());
                    }
                }
                for(BlockPos road : curb) {
                    if(!keep.contains(road))
                        redundant.add(road.m_121878_());
                }
            }
            streetCells.removeAll(redundant);
            plannedRoads.removeIf(road -> redundant.contains(road.m_121878_()));
        }

        // Splits the towers of one side over both halves with random slack; three towers, or more
        // than fit, use fixed offsets.
        private int[] perimeterOffsets(int count, int closest, int farthest, int spacing, Random placementRandom) {
            // Example: closest 8, farthest 51 and spacing 12 give 43 / 12 + 1 = 4 slots per half.
            // A count of 3, or more than 8, falls back to three fixed offsets. Otherwise a count
            // of 5 puts 2 or 3 towers on the negative half by a coin flip. Keeping the count
            // within 2*slots keeps each half within its slots, so slack is never negative.
            int slots = (farthest - closest) / spacing + 1;
            if(count == 3 || count > 2 * slots)
                return new int[] {-farthest, closest, farthest};
            int[] offsets = new int[count];
            int negative = count / 2 + (count % 2 == 1 && placementRandom.nextBoolean() ? 1 : 0);
            for(int sign : new int[] {-1, 1}) {
                int sideCount = sign < 0 ? negative : count - negative;
                int start = sign < 0 ? 0 : negative;
                // Example: two towers on one half give slack 43 - 12 = 31. Sorted jitter 5 and 20
                // gives offsets 13 and 40. Sorting keeps the towers in order and at least spacing
                // apart.
                int slack = farthest - closest - (sideCount - 1) * spacing;
                int[] jitter = placementRandom.ints(sideCount, 0, slack + 1).sorted().toArray();
                for(int i = 0; i < sideCount; i++)
                    offsets[start + i] = sign * (closest + i * spacing + jitter[i]);
            }
            return offsets;
        }

        /**
         * Choices are expanded by weight, so a weight-3 cosmetic is three times as likely on each
         * pick. Road cells are shuffled. Cells within the exterior-ring margin of the town edge
         * are skipped, as are cells closer than 13 by m_123333_ to an earlier success. Each
         * remaining cell gets one random template and up to four facings. The pass stops once
         * roadsideCosmeticCount cosmetics are placed.
         */
        private void placeRoadsideCosmetics(BlockPos townMin, int townSize) {
            List<AwsTemplateRef> choices = weightedCopies(town.cosmeticStructures()).stream()
                    .map(entry -> awsTemplate(entry.templateName())).filter(Objects::nonNull).toList();
            if(choices.isEmpty())
                return;
            // Reservations are taken at road height, one below the origin, so road cells and
            // footprints are compared in the same plane.
            int y = origin.m_123342_() - ROAD_SETBACK;
            Set<Long> reserved = reservedColumns(y);
            List<BlockPos> candidates = new ArrayList<>(plannedRoads);
            Random sceneryRandom = new Random(layoutSeed ^ 0x5343_454e_4552_59L);
            Collections.shuffle(candidates, sceneryRandom);
            List<BlockPos> entrances = new ArrayList<>();
            int margin = town.exteriorSize() * 16;
            for(BlockPos road : candidates) {
                int x = road.m_123341_() - townMin.m_123341_();
                int z = road.m_123343_() - townMin.m_123343_();
                if(Math.min(Math.min(x, z), Math.min(townSize - 1 - x, townSize - 1 - z)) < margin
                        || entrances.stream().anyMatch(p -> p.m_123333_(road) < 13))
                    continue;
                AwsTemplateRef choice = choices.get(sceneryRandom.nextInt(choices.size()));
                Direction facing = Direction.m_122407_(sceneryRandom.nextInt(4));
                for(int attempt = 0; attempt < 4; attempt++) {
                    if(placeRoadsideCosmetic(choice, road, facing, reserved)) {
                        entrances.add(road);
                        break;
                    }
                    facing = facing.m_122427_();
                }
                if(entrances.size() >= town.roadsideCosmeticCount())
                    return;
            }
        }

        /**
         * For each planned lot that uses a house template, tries shuffled cells in a 6-cell ring
         * around its footprint as yard centres. At each centre it tries a random template, then
         * the smallest one, and the first success finishes that cottage. Yard centres stay at
         * least 5 apart, and footprints must stay inside an interior box inset exteriorSize*16 + 2
         * from the town edge.
         */
        private List<BlockPos> placeCottageYards(BlockPos townMin, int townSize, int y) {
            List<AwsTemplateRef> available = yardTemplates();
            List<BlockPos> yards = new ArrayList<>();
            if(available.isEmpty())
                return yards;
            Set<Long> reserved = reservedColumns(y);
            AwsTemplateRef smallest = available.stream()
                    .min(Comparator.comparingInt(ref -> ref.sizeX() * ref.sizeZ())).orElseThrow();
            Random gardenRandom = new Random(layoutSeed ^ 0x5941_5244_53L);
            int inset = town.exteriorSize() * 16 + 2;
            Box interior = new Box(townMin.m_123341_() + inset, y, townMin.m_123343_() + inset,
                    townMin.m_123341_() + townSize - inset - 1, y, townMin.m_123343_() + townSize - inset - 1);
            // Iterates a copy because placeYardStructure appends to plannedBuildings during the
            // loop.
            for(PlannedTemplate cottage : List.copyOf(plannedBuildings)) {
                if(town.houseStructures().stream().noneMatch(house -> {
                    AwsTemplateRef ref = awsTemplate(house.templateName());
                    return ref != null && ref.path().equals(cottage.templatePath());
                })) continue;
                BlockPos min = cottage.min();
                BlockPos max = AwsTemplatePlacer.placementMax(cottage);
                List<BlockPos> adjacent = new ArrayList<>();
                for(int x = min.m_123341_() - 6; x <= max.m_123341_() + 6; x++) {
                    for(int z = min.m_123343_() - 6; z <= max.m_123343_() + 6; z++) {
                        if(x >= min.m_123341_() && x <= max.m_123341_() && z >= min.m_123343_() && z <= max.m_123343_())
                            continue;
                        adjacent.add(new BlockPos(x, y, z));
                    }
                }
                Collections.shuffle(adjacent, gardenRandom);
                for(BlockPos center : adjacent) {
                    if(!placeYardStructure(interior, center, available, reserved, yards, 5, gardenRandom)
                            && !placeYardStructure(interior, center, List.of(smallest), reserved, yards, 5, gardenRandom))
                        continue;
                    break;
                }
            }
            return yards;
        }

        /**
         * Candidate centres lie on a 2-cell grid strictly inside each block. The per-block limit
         * is area / 120, at least 1. Example: a 24x24 block allows 576 / 120 = 4 yards. Centres
         * must also stay 11 apart from every earlier yard, cottage yards included.
         */
        private void fillBlockYards(List<TownBlock> blocks, List<BlockPos> yards, int y) {
            List<AwsTemplateRef> choices = yardTemplates();
            if(choices.isEmpty())
                return;
            Set<Long> reserved = reservedColumns(y);
            Random gardenRandom = new Random(layoutSeed ^ 0x424c4f434b53L);
            for(TownBlock block : blocks) {
                List<BlockPos> candidates = new ArrayList<>();
                for(int x = block.bb.minX + 1; x < block.bb.maxX; x += 2) {
                    for(int z = block.bb.minZ + 1; z < block.bb.maxZ; z += 2)
                        candidates.add(new BlockPos(x, y, z));
                }
                Collections.shuffle(candidates, gardenRandom);
                int limit = Math.max(1, block.bb.width() * block.bb.length() / 120);
                int placed = 0;
                for(BlockPos center : candidates) {
                    if(placeYardStructure(block.bb, center, choices, reserved, yards, 11, gardenRandom) && ++placed >= limit)
                        break;
                }
            }
        }

        private List<AwsTemplateRef> yardTemplates() {
            return weightedCopies(town.yardStructures()).stream().map(entry -> awsTemplate(entry.templateName()))
                    .filter(Objects::nonNull).toList();
        }

        /**
         * Rejects a centre closer than spacing (by m_123333_) to an earlier yard. The template and
         * facing are drawn even when the attempt later fails, so every attempt advances the
         * stream. Example: width 5 and depth 4 centred at (100, y, 50) cover x 98 to 102 and z 48
         * to 51. The footprint must fit the bounds and keep a one-cell margin free of reserved
         * columns.
         */
        private boolean placeYardStructure(Box bounds, BlockPos center, List<AwsTemplateRef> choices,
                                           Set<Long> reserved, List<BlockPos> yards, int spacing, Random placementRandom) {
            if(yards.stream().anyMatch(other -> other.m_123333_(center) < spacing))
                return false;
            AwsTemplateRef choice = choices.get(placementRandom.nextInt(choices.size()));
            Direction facing = Direction.m_122407_(placementRandom.nextInt(4));
            int width = choice.rotatedWidth(facing);
            int depth = choice.rotatedLength(facing);
            BlockPos first = center.m_7918_(-width / 2, 0, -depth / 2);
            BlockPos last = first.m_7918_(width - 1, 0, depth - 1);
            if(first.m_123341_() < bounds.minX || last.m_123341_() > bounds.maxX || first.m_123343_() < bounds.minZ || last.m_123343_() > bounds.maxZ)
                return false;
            if(!footprintClear(reserved, first.m_7918_(-1, 0, -1), last.m_7918_(1, 0, 1)))
                return false;
            reserveFootprint(reserved, first, last);
            yards.add(center);
            plannedBuildings.add(new PlannedTemplate(choice.path(), first.m_6630_(1 - choice.offsetY()), facing));
            return true;
        }

        /**
         * Snapshot at height y of road columns, the footprints of all planned buildings, and
         * approach cells 0 to length-1. Each caller builds its own set and adds to it as it
         * places, so later placements in the same pass see earlier ones, and later passes see them
         * through plannedBuildings.
         */
        private Set<Long> reservedColumns(int y) {
            Set<Long> reserved = new HashSet<>();
            for(BlockPos road : plannedRoads)
                reserved.add(road.m_175288_(y).m_121878_());
            for(PlannedTemplate building : plannedBuildings)
                reserveFootprint(reserved, building.min().m_175288_(y), AwsTemplatePlacer.placementMax(building).m_175288_(y));
            for(TownEntrances.Approach approach : approaches) {
                for(int i = 0; i < approach.length(); i++)
                    reserved.add(approach.at(i).m_175288_(y).m_121878_());
            }
            return reserved;
        }

        /**
         * Needs a south-outward entrance on the template's last Z row. Cosmetics then get an
         * approach of at most 4, with no verge and no block bounds.
         */
        private boolean placeRoadsideCosmetic(AwsTemplateRef choice, BlockPos road, Direction facing, Set<Long> reserved) {
            TownEntrances.Entry entry = TownEntrances.entries(choice.path(), choice.name(), choice.sizeX(),
                    choice.sizeZ(), choice.offsetY()).stream()
                    .filter(candidate -> candidate.outward() == Direction.SOUTH).findFirst().orElse(null);
            if(entry == null || entry.feet().m_123343_() != choice.sizeZ() - 1)
                return false;
            return placeRoadsideLot(choice, entry, road, facing, reserved, null, 4, 0);
        }

        /**
         * Tries approach lengths 2 to maxLength, stepping away from the road against the rotated
         * outward side. A reserved path cell ends the search at once, because a blocked path
         * cannot be routed around. Example: at length 3, the cells 1 and 2 steps back are reserved
         * as the path, and the entrance feet sit 3 steps back. The footprint is reserved as well,
         * and an approach is recorded only when entrances are connected.
         */
        private boolean placeRoadsideLot(AwsTemplateRef choice, TownEntrances.Entry entry, BlockPos road,
                                         Direction facing, Set<Long> reserved, Box bounds, int maxLength, int verge) {
            Direction outward = TownEntrances.rotate(entry.outward(), facing);
            for(int length = 2; length <= maxLength; length++) {
                if(reserved.contains(road.m_5484_(outward.m_122424_(), length - 1).m_121878_()))
                    return false;
                BlockPos feet = road.m_5484_(outward.m_122424_(), length).m_7494_();
                BlockPos min = feet.m_121996_(TownEntrances.rotate(entry.feet(), facing,
                        choice.sizeX(), choice.sizeZ()));
                BlockPos first = min.m_175288_(road.m_123342_());
                BlockPos last = first.m_7918_(choice.rotatedWidth(facing) - 1, 0,
                        choice.rotatedLength(facing) - 1);
                if(bounds != null && !insideLot(bounds, first, last, 0))
                    continue;
                // verge grows the clearance box on each side without growing the reserved
                // footprint.
                if(!footprintClear(reserved, first.m_7918_(-verge, 0, -verge), last.m_7918_(verge, 0, verge)))
                    continue;
                reserveFootprint(reserved, first, last);
                for(int along = 1; along < length; along++)
                    reserved.add(road.m_5484_(outward.m_122424_(), along).m_121878_());
                plannedBuildings.add(new PlannedTemplate(choice.path(), min, facing));
                if(connectEntrances)
                    approaches.add(new TownEntrances.Approach(feet, outward, length, entry.kind()));
                return true;
            }
            return false;
        }

        /**
         * Reserves every cell of the inclusive box at its own Y.
         */
        private void reserveFootprint(Set<Long> reserved, BlockPos first, BlockPos last) {
            for(BlockPos cell : BlockPos.m_121940_(first, last))
                reserved.add(cell.m_121878_());
        }

        /**
         * Builds eight regions forming the band between the exterior edge (7 cells in on the min
         * side, 9 on the max side) and the wall line, exteriorSize*16 further in. The north and
         * south strips are split at the centre, and the west and east strips fill between them.
         * The blocks get no grid roads, so exterior plots have no road border and their lots never
         * get an approach.
         */
        private List<TownBlock> exteriorTownBlocks(BlockPos min, int totalSize, int y) {
            if(town.exteriorSize() <= 0 || town.exteriorStructures().isEmpty())
                return List.of();
            // The quadrant split centres sit one block toward the minimum corner.
            int maxX = min.m_123341_() + totalSize - 1;
            int maxZ = min.m_123343_() + totalSize - 1;
            int centerX = min.m_123341_() + totalSize / 2 - 1;
            int centerZ = min.m_123343_() + totalSize / 2 - 1;
            int exteriorMinX = min.m_123341_() + 7;
            int exteriorMinZ = min.m_123343_() + 7;
            int exteriorMaxX = maxX - 9;
            int exteriorMaxZ = maxZ - 9;
            int wallMinX = exteriorMinX + town.exteriorSize() * 16;
            int wallMinZ = exteriorMinZ + town.exteriorSize() * 16;
            int wallMaxX = exteriorMaxX - town.exteriorSize() * 16;
            int wallMaxZ = exteriorMaxZ - town.exteriorSize() * 16;
            int blockSize = Math.max(8, town.exteriorSize() * 16);
            int plotSize = Math.max(1, town.exteriorPlotSize());
            List<TownBlock> result = new ArrayList<>();
            addExteriorRegion(result, GridDir.WEST, GridDir.NORTH, new Box(exteriorMinX, y, exteriorMinZ, centerX - 2, y + 20, wallMinZ - 1), blockSize, plotSize, centerX, centerZ);
            addExteriorRegion(result, GridDir.EAST, GridDir.NORTH, new Box(centerX + 1, y, exteriorMinZ, exteriorMaxX, y + 20, wallMinZ - 1), blockSize, plotSize, centerX, centerZ);
            addExteriorRegion(result, GridDir.WEST, GridDir.NORTH, new Box(exteriorMinX, y, wallMinZ, wallMinX - 1, y + 20, centerZ - 2), blockSize, plotSize, centerX, centerZ);
            addExteriorRegion(result, GridDir.EAST, GridDir.NORTH, new Box(wallMaxX + 1, y, wallMinZ, exteriorMaxX, y + 20, centerZ - 2), blockSize, plotSize, centerX, centerZ);
            addExteriorRegion(result, GridDir.WEST, GridDir.NORTH, new Box(exteriorMinX, y, centerZ + 1, wallMinX - 1, y + 20, wallMaxZ), blockSize, plotSize, centerX, centerZ);
            addExteriorRegion(result, GridDir.EAST, GridDir.NORTH, new Box(wallMaxX + 1, y, centerZ + 1, exteriorMaxX, y + 20, wallMaxZ), blockSize, plotSize, centerX, centerZ);
            addExteriorRegion(result, GridDir.WEST, GridDir.SOUTH, new Box(exteriorMinX, y, wallMaxZ + 1, centerX - 2, y + 20, exteriorMaxZ), blockSize, plotSize, centerX, centerZ);
            addExteriorRegion(result, GridDir.EAST, GridDir.SOUTH, new Box(centerX + 1, y, wallMaxZ + 1, exteriorMaxX, y + 20, exteriorMaxZ), blockSize, plotSize, centerX, centerZ);
            return result;
        }

        /**
         * In landscaped towns a two-cell band around the centre lines is kept clear. Example:
         * centerX 71 leaves a region ending at 69 unchanged and moves one starting at 72 to 73.
         * Regions left empty are dropped.
         */
        private void addExteriorRegion(List<TownBlock> result, GridDir xDir, GridDir zDir, Box bounds,
                                       int blockSize, int plotSize, int centerX, int centerZ) {
            if(landscaped) {
                if(bounds.maxX < centerX)
                    bounds.maxX = Math.min(bounds.maxX, centerX - 2);
                else
                    bounds.minX = Math.max(bounds.minX, centerX + 2);
                if(bounds.maxZ < centerZ)
                    bounds.maxZ = Math.min(bounds.maxZ, centerZ - 2);
                else
                    bounds.minZ = Math.max(bounds.minZ, centerZ + 2);
            }
            if(bounds.maxX < bounds.minX || bounds.maxZ < bounds.minZ)
                return;
            addQuadrantBlocks(result, xDir, zDir, bounds, new boolean[]{false, false, false, false}, centerX, centerZ,
                    blockSize, plotSize, false);
        }

        /**
         * The interior is inset by 7 + exteriorSize*16 + wallSize on the min side and by 9 plus
         * the same amounts on the max side. It is split into four quadrants around centerX and
         * centerZ, with two cells between them. Example: totalSize 144, min x 0 and no exterior or
         * wall give the west quadrant x 7 to 69 and the east quadrant x 72 to 134.
         */
        private List<TownBlock> townBlocks(BlockPos min, int totalSize, int y) {
            int maxX = min.m_123341_() + totalSize - 1;
            int maxZ = min.m_123343_() + totalSize - 1;
            int centerX = min.m_123341_() + totalSize / 2 - 1;
            int centerZ = min.m_123343_() + totalSize / 2 - 1;
            int townMinX = min.m_123341_() + 7 + town.exteriorSize() * 16 + town.wallSize();
            int townMinZ = min.m_123343_() + 7 + town.exteriorSize() * 16 + town.wallSize();
            int townMaxX = maxX - 9 - town.exteriorSize() * 16 - town.wallSize();
            int townMaxZ = maxZ - 9 - town.exteriorSize() * 16 - town.wallSize();

            List<TownBlock> blocks = new ArrayList<>();
            addQuadrantBlocks(blocks, GridDir.WEST, GridDir.NORTH,
                    new Box(townMinX, y, townMinZ, centerX - 2, y + 20, centerZ - 2),
                    new boolean[]{true, false, false, true},
                    centerX, centerZ);
            addQuadrantBlocks(blocks, GridDir.EAST, GridDir.NORTH,
                    new Box(centerX + 1, y, townMinZ, townMaxX, y + 20, centerZ - 2),
                    new boolean[]{true, true, false, false},
                    centerX, centerZ);
            addQuadrantBlocks(blocks, GridDir.EAST, GridDir.SOUTH,
                    new Box(centerX + 1, y, centerZ + 1, townMaxX, y + 20, townMaxZ),
                    new boolean[]{false, true, true, false},
                    centerX, centerZ);
            addQuadrantBlocks(blocks, GridDir.WEST, GridDir.SOUTH,
                    new Box(townMinX, y, centerZ + 1, centerX - 2, y + 20, townMaxZ),
                    new boolean[]{false, false, true, true},
                    centerX, centerZ);
            return blocks;
        }

        /**
         * Interior blocks are at least 8 wide and plots at least 4, and they get grid roads.
         */
        private void addQuadrantBlocks(List<TownBlock> result, GridDir xDir, GridDir zDir, Box bounds,
                                       boolean[] roadBorders, int centerX, int centerZ) {
            int blockSize = Math.max(8, town.townBlockSize());
            int plotSize = Math.max(4, town.townPlotSize());
            addQuadrantBlocks(result, xDir, zDir, bounds, roadBorders, centerX, centerZ, blockSize, plotSize, true);
        }

        private void addQuadrantBlocks(List<TownBlock> result, GridDir xDir, GridDir zDir, Box bounds,
                                       boolean[] roadBorders, int centerX, int centerZ, int blockSize, int plotSize,
                                       boolean gridRoads) {
            // Count the blocks that fit, each followed by a street gap.
            int totalWidth = bounds.maxX - bounds.minX;
            // Example: width 62 (x 7 to 69) with blocks of 24 reduces 61 to 35, then 9, then -17,
            // giving 3 divisions.
            int totalLength = bounds.maxZ - bounds.minZ;
            int widthToUse = totalWidth - 1;
            int lengthToUse = totalLength - 1;
            int xDivs = 0;
            int zDivs = 0;
            while(widthToUse > 0) {
                widthToUse -= blockSize + 2;
                xDivs++;
            }
            while(lengthToUse > 0) {
                lengthToUse -= blockSize + 2;
                zDivs++;
            }
            if(xDivs <= 0 || zDivs <= 0)
                return;

            widthToUse = totalWidth;
            // Blocks are laid from the centre side outward with a 2-cell street gap between them.
            // Example for the west quadrant: 68 to 45, then 42 to 19, then a short 16 to 7, so the
            // last block ends exactly at the quadrant's min edge. Indices count from the outer
            // side.
            int xStart = xDir.x < 0 ? bounds.maxX - 1 : bounds.minX + 1;
            for(int x = 0; x < xDivs; x++) {
                int xSize = Math.min(widthToUse, blockSize);
                int xEnd = xStart + xDir.x * (xSize - 1);
                int xIndex = xDir == GridDir.WEST ? xDivs - 1 - x : x;

                int zStart = zDir.z < 0 ? bounds.maxZ - 1 : bounds.minZ + 1;
                lengthToUse = totalLength;
                for(int z = 0; z < zDivs; z++) {
                    int zSize = Math.min(lengthToUse, blockSize);
                    int zEnd = zStart + zDir.z * (zSize - 1);
                    int zIndex = zDir == GridDir.NORTH ? zDivs - 1 - z : z;
                    Box blockBox = new Box(xStart, bounds.minY, zStart, xEnd, bounds.maxY, zEnd).normalized();
                    boolean[] borders = gridRoads ? gridBorders(xDir, zDir, xIndex, zIndex, xDivs, zDivs) : new boolean[4];
                    // Measured from the block's Box centre to the town centre; placeBuildings uses
                    // it to sort and spreadBlocks to group rings.
                    float distance = distance(blockBox.centerX(), blockBox.centerZ(), centerX, centerZ);
                    result.add(new TownBlock(xDir, zDir, blockBox, xIndex, zIndex, borders, distance, plotSize));

                    lengthToUse -= blockSize + 2;
                    zStart = zEnd + zDir.z * 3;
                }
                widthToUse -= blockSize + 2;
                xStart = xEnd + xDir.x * 3;
            }
        }

        /**
         * Landscaped towns border every block with road. Otherwise the side facing the centre
         * always has road and the outer side only when the block is not outermost, so the
         * outermost blocks have no outer street.
         */
        private boolean[] gridBorders(GridDir xDir, GridDir zDir, int x, int z, int xDivs, int zDivs) {
            boolean[] borders = new boolean[4];
            if(landscaped) {
                Arrays.fill(borders, true);
                return borders;
            }
            if(zDir == GridDir.NORTH) {
                borders[GridDir.SOUTH.ordinal()] = true;
                borders[GridDir.NORTH.ordinal()] = z > 0;
            } else {
                borders[GridDir.NORTH.ordinal()] = true;
                borders[GridDir.SOUTH.ordinal()] = z < zDivs - 1;
            }

            if(xDir == GridDir.WEST) {
                borders[GridDir.EAST.ordinal()] = true;
                borders[GridDir.WEST.ordinal()] = x > 0;
            } else {
                borders[GridDir.WEST.ordinal()] = true;
                borders[GridDir.EAST.ordinal()] = x < xDivs - 1;
            }
            return borders;
        }

        private float distance(int x1, int z1, int x2, int z2) {
            int x = x1 - x2;
            int z = z1 - z2;
            return (float)Math.sqrt(x * x + z * z);
        }

        /**
         * Under district layout the work is delegated to placeDistrictLandmarks. Otherwise plots
         * are walked nearest-centre first, and only open plots with a road border are used. In
         * list mode index 0 is retried on each following plot until it fits; in single-random mode
         * a random remaining entry is tried per plot and the pass ends after the first success.
         */
        private void placeFixedStructures(List<TownBlock> blocks, List<TownStructureEntry> entries,
                                          boolean singleRandom) {
            if(districtLayout) {
                placeDistrictLandmarks(blocks, entries, singleRandom);
                return;
            }
            List<TownStructureEntry> remaining = entries.stream()
                    .filter(entry -> !entry.templateName().isBlank() && entry.weight() > 0)
                    .collect(Collectors.toCollection(ArrayList::new));
            for(TownBlock block : blocks) {
                for(TownPlot plot : block.plots) {
                    if(plot.closed || !plot.hasRoadBorder() || remaining.isEmpty())
                        continue;
                    int index = singleRandom ? random.nextInt(remaining.size()) : 0;
                    if(placeBuildingOnPlot(remaining.get(index), plot, false)) {
                        remaining.remove(index);
                        if(singleRandom)
                            return;
                    }
                }
            }
        }

        /**
         * The road-bordered plots are gathered once, but the closed filter is applied per entry,
         * so each entry skips plots taken by earlier ones. Each entry goes on the first plot in
         * its ranking that fits; if none fits, it is dropped.
         */
        private void placeDistrictLandmarks(List<TownBlock> blocks, List<TownStructureEntry> entries, boolean singleRandom) {
            List<TownStructureEntry> choices = entries.stream()
                    .filter(entry -> !entry.templateName().isBlank() && entry.weight() > 0)
                    .toList();
            if(choices.isEmpty())
                return;
            // A single-random list places only one randomly chosen entry.
            if(singleRandom)
                choices = List.of(choices.get(random.nextInt(choices.size())));
            List<TownPlot> frontage = blocks.stream()
                    .flatMap(block -> block.plots.stream())
                    .filter(TownPlot::hasRoadBorder)
                    .toList();
            for(TownStructureEntry entry : choices) {
                TownDistrictLayout.Role role = TownDistrictLayout.role(entry.templateName());
                List<TownPlot> ranked = frontage.stream()
                        .filter(plot -> !plot.closed)
                        // Lowest district score first.
                        .sorted(Comparator.comparingInt(plot -> districtScore(role, plot)))
                        .toList();
                for(TownPlot plot : ranked) {
                    if(placeBuildingOnPlot(entry, plot, false))
                        break;
                }
            }
        }

        /**
         * Blocks are walked in spreadBlocks order. For houses, plots may be marked skipped by the
         * empty-plot chance, and the cosmetic pass also skips them. Without district layout, a
         * uniform pick from the weight-expanded list makes weights act as counts. A failed
         * placement leaves the plot open for the next pass.
         */
        private void placeWeightedStructures(List<TownBlock> blocks, List<TownStructureEntry> entries, boolean center) {
            if(entries.isEmpty())
                return;
            List<TownStructureEntry> expanded = districtLayout ? List.of() : weightedCopies(entries);
            if(!districtLayout && expanded.isEmpty())
                return;
            for(TownBlock block : spreadBlocks(blocks)) {
                for(TownPlot plot : block.plots) {
                    if(plot.closed || plot.skipped || !plot.hasRoadBorder())
                        continue;
                    if(!center && town.interiorEmptyPlotChance() > 0
                            && random.nextInt(100) < town.interiorEmptyPlotChance()) {
                        plot.skipped = true;
                        continue;
                    }
                    if(districtLayout) {
                        placeDistrictBuilding(entries, plot, center);
                        continue;
                    }
                    placeBuildingOnPlot(expanded.get(random.nextInt(expanded.size())), plot, center);
                }
            }
        }

        private void placeExteriorStructures(List<TownBlock> blocks, List<TownStructureEntry> entries,
                                             BlockPos min, int totalSize) {
            if(blocks.isEmpty() || entries.isEmpty())
                return;
            List<TownStructureEntry> expanded = districtLayout ? List.of() : weightedCopies(entries);
            if(!districtLayout && expanded.isEmpty())
                return;
            // The chance is (1 - clamp(d / range))², where d is the plot centre's distance beyond
            // the wall line. Example: totalSize 144 and exteriorSize 1 give exteriorHalf ≈ 91.9,
            // wallHalf 49 and range ≈ 42.9. A plot 70 from the centre has d = 21 and a chance of
            // about 0.26. Plots at or inside the wall line get chance 1.
            double exteriorHalf = Math.hypot(totalSize / 2.0 - 7.0, totalSize / 2.0 - 7.0);
            double wallHalf = Math.max(0.0, totalSize / 2.0 - 7.0 - town.exteriorSize() * 16.0);
            double distanceRange = Math.max(1.0, exteriorHalf - wallHalf);
            int centerX = min.m_123341_() + totalSize / 2 - 1;
            int centerZ = min.m_123343_() + totalSize / 2 - 1;
            for(TownBlock block : blocks) {
                for(TownPlot plot : block.plots) {
                    if(plot.closed)
                        continue;
                    double plotDistance = distance(plot.bb.centerX(), plot.bb.centerZ(), centerX, centerZ)
                            - wallHalf;
                    double chance = 1.0 - Math.max(0.0, Math.min(1.0, plotDistance / distanceRange));
                    chance *= chance;
                    if(random.nextDouble() < chance) {
                        if(districtLayout)
                            placeDistrictBuilding(entries, plot, true);
                        else
                            placeBuildingOnPlot(expanded.get(random.nextInt(expanded.size())), plot, true);
                    }
                }
            }
        }

        /**
         * x and z are the centre of the placed footprint.
         */
        private record PlacedLot(String name, TownDistrictLayout.Role role, int x, int z) {}

        /**
         * dx and dz are measured from origin - 1, the same crossing used by frontage and the
         * perimeter. The radius is half the town side, using 8 per chunk.
         */
        private int districtScore(TownDistrictLayout.Role role, TownPlot plot) {
            int x = plot.bb.centerX();
            int z = plot.bb.centerZ();
            int dx = Math.abs(x - origin.m_123341_() + 1);
            int dz = Math.abs(z - origin.m_123343_() + 1);
            int ruralDistance = nearestRural(role, x, z);
            int radius = Math.max(town.minSize(), town.maxSize()) * 8;
            return TownDistrictLayout.locationScore(role, dx, dz, frontageCount(plot), radius,
                    townGateRadius(radius), ruralDistance);
        }

        /**
         * Walled towns measure to the wall line, at least 1. Example: radius 72 with exteriorSize
         * 1 gives 49.
         */
        private int townGateRadius(int townRadius) {
            return town.wallStyle() > 0
                    ? Math.max(1, townRadius - 7 - town.exteriorSize() * 16)
                    : townRadius;
        }

        private int frontageCount(TownPlot plot) {
            int count = 0;
            for(boolean road : plot.roadBorders) {
                if(road)
                    count++;
            }
            return count;
        }

        /**
         * Manhattan distance to the nearest placed lot of the opposite rural role. It is -1 when
         * the role is not FARM or FIELD, or when no such lot is placed yet.
         */
        private int nearestRural(TownDistrictLayout.Role role, int x, int z) {
            if(role != TownDistrictLayout.Role.FARM && role != TownDistrictLayout.Role.FIELD)
                return -1;
            TownDistrictLayout.Role counterpart = role == TownDistrictLayout.Role.FARM
                    ? TownDistrictLayout.Role.FIELD
                    : TownDistrictLayout.Role.FARM;
            int nearest = Integer.MAX_VALUE;
            for(PlacedLot lot : placedLots) {
                if(lot.role() == counterpart)
                    nearest = Math.min(nearest, Math.abs(lot.x() - x) + Math.abs(lot.z() - z));
            }
            return nearest == Integer.MAX_VALUE ? -1 : nearest;
        }

        /**
         * Weights come from TownDistrictLayout.weight, with repeats counting same-name lots within
         * Manhattan distance 24. Example draw: weights {3, 0, 5} give a total of 8, and a draw of
         * 4 leaves 1 after the first entry, 1 after the second, and goes below 0 at index 2.
         * Nothing is placed when the total is 0 or less.
         */
        private void placeDistrictBuilding(List<TownStructureEntry> entries, TownPlot plot, boolean center) {
            int x = plot.bb.centerX();
            int z = plot.bb.centerZ();
            int dx = Math.abs(x - origin.m_123341_() + 1);
            int dz = Math.abs(z - origin.m_123343_() + 1);
            int radius = Math.max(town.minSize(), town.maxSize()) * 8;
            int gateRadius = townGateRadius(radius);
            long[] weights = new long[entries.size()];
            boolean[] nearby = new boolean[entries.size()];
            long total = 0;
            for(int i = 0; i < weights.length; i++) {
                TownStructureEntry entry = entries.get(i);
                if(entry.templateName().isBlank() || entry.weight() <= 0)
                    continue;
                AwsTemplateRef template = awsTemplate(entry.templateName());
                if(template == null)
                    continue;
                int repeats = 0;
                for(PlacedLot lot : placedLots) {
                    if(lot.name().equals(template.name())
                            && Math.abs(lot.x() - x) + Math.abs(lot.z() - z) <= 24)
                        repeats++;
                }
                TownDistrictLayout.Role role = TownDistrictLayout.role(template.name());
                weights[i] = TownDistrictLayout.weight(entry.weight(), role, dx, dz, radius,
                        gateRadius, nearestRural(role, x, z), repeats);
                nearby[i] = repeats > 0;
                total += weights[i];
            }
            // At most two draws; after a failed pick, that entry and entries already placed
            // nearby are dropped.
            for(int attempt = 0; attempt < 2 && total > 0; attempt++) {
                long draw = random.nextLong(total);
                int i = 0;
                for(; i < weights.length; i++) {
                    draw -= weights[i];
                    if(draw < 0)
                        break;
                }
                if(i < weights.length) {
                    if(placeBuildingOnPlot(entries.get(i), plot, center))
                        return;
                    total -= weights[i];
                    weights[i] = 0;
                }
                for(int nearIndex = 0; nearIndex < weights.length; nearIndex++) {
                    if(!nearby[nearIndex])
                        continue;
                    total -= weights[nearIndex];
                    weights[nearIndex] = 0;
                }
            }
        }

        /**
         * Example: [("Inn", 2), ("Well", 1)] expands to Inn, Inn, Well. Blank names and zero
         * weights are dropped.
         */
        private List<TownStructureEntry> weightedCopies(List<TownStructureEntry> entries) {
            List<TownStructureEntry> result = new ArrayList<>();
            for(TownStructureEntry entry : entries) {
                if(entry.templateName().isBlank() || entry.weight() <= 0)
                    continue;
                int copies = Math.max(1, entry.weight());
                for(int i = 0; i < copies; i++)
                    result.add(entry);
            }
            return result;
        }

        // Orders blocks by 16-block distance rings, then by a seeded hash within each ring.
        private List<TownBlock> spreadBlocks(List<TownBlock> blocks) {
            // Example: distances 23 and 25 round to rings 1 and 2, so they sort apart. Within a
            // ring, the hash gives a seed-dependent order that does not consume the main Random.
            List<TownBlock> result = new ArrayList<>(blocks);
            result.sort((a, b) -> {
                int ring = Integer.compare(Math.round(a.distanceFromCenter / 16.0f),
                        Math.round(b.distanceFromCenter / 16.0f));
                if(ring != 0)
                    return ring;
                long ay = blockOrderHash(a);
                long by = blockOrderHash(b);
                return Long.compare(ay, by);
            });
            return result;
        }

        /**
         * Mixes the seed with the grid indices and both quadrant directions, then finishes with
         * shift-xor and multiply steps. The direction terms separate blocks that share indices
         * across quadrants.
         */
        private long blockOrderHash(TownBlock block) {
            long value = layoutSeed;
            value ^= block.x * 341873128712L;
            value ^= block.z * 132897987541L;
            value ^= block.xDir.ordinal() * 42317861L;
            value ^= block.zDir.ordinal() * 374761393L;
            value ^= value >>> 33;
            value *= -49064778989728563L;
            value ^= value >>> 33;
            return value;
        }

        /**
         * Size needs include buildingExpansion across the facing axis, plus one spare row for
         * non-centred lots. Example: a 9x7 template with a Z-axis facing and expansion 2 needs 11
         * by 8, which fits a 12x12 plot. A plot that is too small is merged with neighbours or
         * left unchanged on failure. The entrance search, if it succeeds, replaces the bounds, min
         * and facing.
         */
        private boolean placeBuildingOnPlot(TownStructureEntry entry, TownPlot plot, boolean center) {
            AwsTemplateRef ref = awsTemplate(entry.templateName());
            if(ref == null) {
                AncientWarfareCore.LOG.debug("Skipping unresolved AWT structure template {}", entry.templateName());
                return false;
            }
            Direction buildingFacing = faceForPlot(plot).m_122424_();
            int width = ref.rotatedWidth(buildingFacing);
            int length = ref.rotatedLength(buildingFacing);
            int expansion = Math.max(0, town.buildingExpansion());
            int expandedWidth = width;
            int expandedLength = length;
            if(buildingFacing.m_122434_() == Direction.Axis.Z) {
                expandedWidth += expansion;
                if(!center)
                    expandedLength++;
            } else {
                expandedLength += expansion;
                if(!center)
                    expandedWidth++;
            }
            // expand restores the plot on failure, so a rejected template does not leave a
            // half-grown plot for the next try.
            if((plot.width() < expandedWidth || plot.length() < expandedLength)
                    && !plot.expand(expandedWidth, expandedLength)) {
                return false;
            }
            BlockPos min = placementMinForPlot(plot, ref, buildingFacing, width, length, center);
            int approachIndex = -1;
            // Prefer a frontage whose entrance reaches a street, first without expanding the plot.
            if(connectEntrances && plot.hasRoadBorder()) {
                Frontage chosen = frontage(plot, ref, buildingFacing, center, false);
                if(chosen == null)
                    chosen = frontage(plot, ref, buildingFacing, center, true);
                if(chosen != null) {
                    plot.useBounds(chosen.lot());
                    min = chosen.min();
                    buildingFacing = chosen.facing();
                    approachIndex = approaches.size();
                    approaches.add(chosen.approach());
                    AncientWarfareCore.LOG.debug("AWT entrance {} at {} facing {}",
                            ref.name(), chosen.approach().feet(), buildingFacing);
                } else {
                    AncientWarfareCore.LOG.debug("No verified street entrance for AWT plot {} at {}",
                            ref.name(), min);
                }
            }
            // Closes every grid plot the lot now spans, including the ones merged by expansion or
            // taken from a frontage copy.
            plot.markClosed();
            PlacedLot placed = new PlacedLot(ref.name(), TownDistrictLayout.role(ref.name()),
                    min.m_123341_() + ref.rotatedWidth(buildingFacing) / 2,
                    min.m_123343_() + ref.rotatedLength(buildingFacing) / 2);
            if(districtLayout)
                placedLots.add(placed);
            AncientWarfareCore.LOG.debug("AWT lot {} {} at {}, {}",
                    placed.role(), placed.name(), placed.x(), placed.z());
            // Movable lots need an unwalled town, must come after the fixed landmarks, and must be
            // exterior or have an approach.
            if(town.wallStyle() == 0 && ordinaryLots && (placingExterior || approachIndex >= 0)) {
                int dx = plot.bb.centerX() - origin.m_123341_();
                int dz = plot.bb.centerZ() - origin.m_123343_();
                // Exterior lots and lots in the outer half of the town are recorded as movable.
                if(placingExterior || Math.max(Math.abs(dx), Math.abs(dz)) >= Math.max(town.maxSize(), town.minSize()) * 4) {
                    // Interior lots qualify when their Chebyshev distance from the origin is at
                    // least 4 per chunk. Example: maxSize 9 gives 36, half of the 72-block half
                    // side.
                    Direction along = placingExterior
                            ? (Math.abs(dx) > Math.abs(dz) ? Direction.SOUTH : Direction.EAST)
                            : approaches.get(approachIndex).outward().m_122427_();
                    // The index is taken before the add just below, so it points at this lot.
                    movableLots.add(new MovableLot(plannedBuildings.size(), approachIndex, along, placingExterior));
                }
            }
            plannedBuildings.add(new PlannedTemplate(ref.path(), min, buildingFacing));
            return true;
        }

        /**
         * Lower scores win.
         */
        private record Frontage(TownPlot lot, BlockPos min, Direction facing, TownEntrances.Approach approach, int score) {}

        /**
         * Tries baseFacing first and then three facings derived from it, with every entrance. The
         * rotated outward side must face a road border, and non-centred lots need a spare row on
         * that axis. Each candidate walks up to 16 cells outward at road height. The first street
         * cell scores, and the walk stops when it leaves the lot. Ties keep the earlier candidate.
         */
        private Frontage frontage(TownPlot plot, AwsTemplateRef ref, Direction baseFacing, boolean center,
                                  boolean allowExpansion) {
            List<TownEntrances.Entry> entries = TownEntrances.entries(ref.path(), ref.name(),
                    ref.sizeX(), ref.sizeZ(), ref.offsetY());
            Frontage best = null;
            for(Direction facing : List.of(baseFacing, baseFacing.m_122424_(),
                    baseFacing.m_122427_(), baseFacing.m_122428_())) {
                int width = ref.rotatedWidth(facing);
                int depth = ref.rotatedLength(facing);
                for(TownEntrances.Entry entry : entries) {
                    Direction out = TownEntrances.rotate(entry.outward(), facing);
                    if(!plot.roadBorders[gridOrdinal(out)])
                        continue;
                    int spare = center ? 0 : 1;
                    int requiredX = width + (out.m_122434_() == Direction.Axis.X ? spare : 0);
                    int requiredZ = depth + (out.m_122434_() == Direction.Axis.Z ? spare : 0);
                    TownPlot lot = plot;
                    // Candidates that need a larger plot are skipped on the first call and tried
                    // on a copy on the second.
                    if(requiredX > plot.width() || requiredZ > plot.length()) {
                        if(!allowExpansion)
                            continue;
                        lot = new TownPlot(plot.block, plot.bb.copy(), plot.x, plot.z);
                        lot.useBounds(plot);
                        // Expand a copy so a failed attempt leaves the plot unchanged.
                        if(!lot.tryExpand(requiredX, requiredZ))
                            continue;
                    }
                    BlockPos min = placementMinForPlot(lot, ref, out.m_122424_(), width, depth, center);
                    BlockPos feet = TownEntrances.rotate(entry.feet(), facing, ref.sizeX(), ref.sizeZ())
                            .m_121955_(min);
                    for(int length = 1; length <= 16; length++) {
                        BlockPos end = feet.m_5484_(out, length).m_175288_(origin.m_123342_() - 1);
                        if(streetCells.contains(end.m_121878_())) {
                            boolean avenue = Math.abs(end.m_123341_() - origin.m_123341_() + 1) <= 1
                                    || Math.abs(end.m_123343_() - origin.m_123343_() + 1) <= 1;
                            // Shorter approaches win; avenues and gate entrances are preferred.
                            int score = length + (avenue ? 0 : 2) + (entry.kind() == TownEntrances.Kind.GATE ? -3 : 0);
                            if(best != null && score >= best.score())
                                break;
                            best = new Frontage(lot, min, facing,
                                    new TownEntrances.Approach(feet, out, length, entry.kind()), score);
                            break;
                        }
                        if(end.m_123341_() < lot.bb.minX || end.m_123341_() > lot.bb.maxX
                                || end.m_123343_() < lot.bb.minZ || end.m_123343_() > lot.bb.maxZ)
                            break;
                    }
                }
            }
            return best;
        }

        /**
         * Starts from a random direction and returns the first one, checked in turn, whose side
         * has a road. It uses exactly one draw from the main Random either way.
         */
        private Direction faceForPlot(TownPlot plot) {
            Direction face = Direction.m_122407_(random.nextInt(4));
            for(int i = 0; i < 4; i++) {
                face = face.m_122427_();
                if(plot.roadBorders[gridOrdinal(face)])
                    return face;
            }
            return face;
        }

        /**
         * Maps a Direction to its GridDir index for roadBorders lookups. Non-horizontal directions
         * map to SOUTH.
         */
        private int gridOrdinal(Direction direction) {
            return switch(direction) {
                case NORTH -> GridDir.NORTH.ordinal();
                case SOUTH -> GridDir.SOUTH.ordinal();
                case WEST -> GridDir.WEST.ordinal();
                case EAST -> GridDir.EAST.ordinal();
                default -> GridDir.SOUTH.ordinal();
            };
        }

        /**
         * Centred lots are centred on both axes. Otherwise the lot is centred along the face axis
         * and pushed across it, then nudged one cell into the spare row kept by
         * placeBuildingOnPlot. Example: a 12x12 plot with an 8x7 template facing NORTH gives wAdj
         * 2 and lAdj 5 - 1 = 4; facing SOUTH gives lAdj 1. Y is the plot floor minus offsetY.
         */
        private BlockPos placementMinForPlot(TownPlot plot, AwsTemplateRef ref, Direction face, int width, int length, boolean center) {
            int extraWidth = Math.max(0, plot.width() - width);
            int extraLength = Math.max(0, plot.length() - length);
            int wAdj;
            int lAdj;
            if(center) {
                wAdj = extraWidth / 2;
                lAdj = extraLength / 2;
            } else {
                wAdj = face.m_122434_() == Direction.Axis.Z ? extraWidth / 2 : (face == Direction.WEST ? extraWidth : 0);
                lAdj = face.m_122434_() == Direction.Axis.X ? extraLength / 2 : (face == Direction.NORTH ? extraLength : 0);
                switch(face) {
                    case NORTH -> lAdj--;
                    case SOUTH -> lAdj++;
                    case WEST -> wAdj--;
                    case EAST -> wAdj++;
                    default -> {
                    }
                }
            }
            return new BlockPos(plot.bb.minX + wAdj, plot.bb.minY - ref.offsetY(), plot.bb.minZ + lAdj);
        }

        /**
         * Returns a corner of the min to max box chosen by face, keeping min's Y.
         */
        private BlockPos rearLeftCorner(BlockPos min, BlockPos max, Direction face) {
            return switch(face) {
                case NORTH -> min;
                case SOUTH -> new BlockPos(max.m_123341_(), min.m_123342_(), max.m_123343_());
                case WEST -> new BlockPos(min.m_123341_(), min.m_123342_(), max.m_123343_());
                case EAST -> new BlockPos(max.m_123341_(), min.m_123342_(), min.m_123343_());
                default -> min;
            };
        }

        /**
         * Picks the dominant axis of the offset to the origin, and a tie goes to the Z branch.
         */
        private Direction directionTowardCenter(BlockPos pos) {
            int dx = origin.m_123341_() - pos.m_123341_();
            int dz = origin.m_123343_() - pos.m_123343_();
            if(Math.abs(dx) > Math.abs(dz))
                return dx > 0 ? Direction.EAST : Direction.WEST;
            return dz > 0 ? Direction.SOUTH : Direction.NORTH;
        }

        private void placeLampLine(BlockPos min, int totalSize, int center) {
            AwsTemplateRef ref = awsTemplate(town.lamp().templateName());
            if(ref == null)
                return;
            for(int i = 8; i < totalSize - 8; i += 12) {
                placeBuildingOrigin(ref, min.m_7918_(center + 3, 0, i), Direction.SOUTH);
                placeBuildingOrigin(ref, min.m_7918_(i, 0, center + 3), Direction.EAST);
            }
        }

        private void placeBuildingOrigin(AwsTemplateRef ref, BlockPos pos, Direction direction) {
            plannedBuildings.add(new PlannedTemplate(ref.path(), structureMin(pos, ref, direction), direction));
        }

        /**
         * Finds two opposite corners of the rotated template box, one from the offsets and one
         * from the sizes, then takes the minimum of each component. The result is the lowest
         * corner whatever the direction.
         */
        private BlockPos structureMin(BlockPos origin, AwsTemplateRef ref, Direction direction) {
            BlockPos first = origin
                    .m_5484_(direction.m_122428_(), ref.offsetX())
                    .m_5484_(direction, ref.offsetZ())
                    .m_6625_(ref.offsetY());
            BlockPos second = first.m_5484_(direction.m_122427_(), ref.sizeX() - 1)
                    .m_5484_(direction, -(ref.sizeZ() - 1))
                    .m_6630_(ref.sizeY() - 1);
            return new BlockPos(Math.min(first.m_123341_(), second.m_123341_()), Math.min(first.m_123342_(), second.m_123342_()),
                    Math.min(first.m_123343_(), second.m_123343_()));
        }
    }

    /**
     * The ordinals SOUTH, WEST, NORTH, EAST index every four-element roadBorders array, so the
     * constant order must not change. x and z are unit steps.
     */
    private enum GridDir {
        SOUTH(0, 1),
        WEST(-1, 0),
        NORTH(0, -1),
        EAST(1, 0);

        private final int x;
        private final int z;

        GridDir(int x, int z) {
            this.x = x;
            this.z = z;
        }
    }

    /**
     * Inclusive bounds. Fields are mutable so plots can grow in place.
     */
    private static final class Box {
        private int minX;
        private int minY;
        private int minZ;
        private int maxX;
        private int maxY;
        private int maxZ;

        private Box(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
            this.minX = minX;
            this.minY = minY;
            this.minZ = minZ;
            this.maxX = maxX;
            this.maxY = maxY;
            this.maxZ = maxZ;
        }

        /**
         * Orders each axis, so callers can build boxes while walking in either direction.
         */
        private Box normalized() {
            return new Box(Math.min(minX, maxX), Math.min(minY, maxY), Math.min(minZ, maxZ),
                    Math.max(minX, maxX), Math.max(minY, maxY), Math.max(minZ, maxZ));
        }

        private Box copy() {
            return new Box(minX, minY, minZ, maxX, maxY, maxZ);
        }

        private int width() {
            return maxX - minX + 1;
        }

        private int length() {
            return maxZ - minZ + 1;
        }

        /**
         * Example: a 24-wide box from 0 gives 11, and a 5-wide box from 0 gives 1.
         */
        private int centerX() {
            return minX + width() / 2 - 1;
        }

        private int centerZ() {
            return minZ + length() / 2 - 1;
        }
    }

    /**
     * x and z are the block's indices within its quadrant, counted from the outer side. plots
     * keeps creation order, and plotArray is indexed by grid position.
     */
    private static final class TownBlock {
        private final GridDir xDir;
        private final GridDir zDir;
        private final Box bb;
        private final int x;
        private final int z;
        private final boolean[] roadBorders;
        private final float distanceFromCenter;
        private final List<TownPlot> plots = new ArrayList<>();
        private TownPlot[] plotArray;
        private int plotsWidth;
        private int plotsLength;

        private TownBlock(GridDir xDir, GridDir zDir, Box bb, int x, int z, boolean[] roadBorders, float distanceFromCenter, int plotSize) {
            this.xDir = xDir;
            this.zDir = zDir;
            this.bb = bb;
            this.x = x;
            this.z = z;
            this.roadBorders = roadBorders;
            this.distanceFromCenter = distanceFromCenter;
            subdivide(plotSize);
        }

        /**
         * Cuts plotSize plots, starting from the side the quadrant walks from, so any short
         * remainder ends up on the far side. Example: width 30 with plots of 12 gives 12, 12 and
         * 6. Indices are reversed for WEST and NORTH, so index 0 is the lowest coordinate in every
         * block.
         */
        private void subdivide(int plotSize) {
            int xWidth = bb.width();
            int zLength = bb.length();
            plotsWidth = xWidth / plotSize + (xWidth % plotSize == 0 ? 0 : 1);
            plotsLength = zLength / plotSize + (zLength % plotSize == 0 ? 0 : 1);
            plotArray = new TownPlot[plotsWidth * plotsLength];

            int xStart = xDir == GridDir.WEST ? bb.maxX : bb.minX;
            int widthToUse = xWidth;
            for(int px = 0; px < plotsWidth; px++) {
                int xSize = Math.min(widthToUse, plotSize);
                int xEnd = xStart + (xSize - 1) * xDir.x;
                int xIndex = xDir == GridDir.WEST ? plotsWidth - 1 - px : px;

                int zStart = zDir == GridDir.NORTH ? bb.maxZ : bb.minZ;
                int lengthToUse = zLength;
                for(int pz = 0; pz < plotsLength; pz++) {
                    int zSize = Math.min(lengthToUse, plotSize);
                    int zEnd = zStart + (zSize - 1) * zDir.z;
                    int zIndex = zDir == GridDir.NORTH ? plotsLength - 1 - pz : pz;

                    TownPlot plot = new TownPlot(this, new Box(xStart, bb.minY, zStart, xEnd, bb.maxY, zEnd).normalized(), xIndex, zIndex);
                    setRoadBorders(plot);
                    plots.add(plot);
                    plotArray[index(xIndex, zIndex)] = plot;

                    lengthToUse -= plotSize;
                    zStart = zEnd + zDir.z;
                }
                widthToUse -= plotSize;
                xStart = xEnd + xDir.x;
            }
        }

        /**
         * Row-major layout with z as the row.
         */
        private int index(int x, int z) {
            return z * plotsWidth + x;
        }

        private boolean hasRoadBorder(GridDir direction) {
            return roadBorders[direction.ordinal()];
        }

        private TownPlot plot(int x, int z) {
            if(x < 0 || z < 0 || x >= plotsWidth || z >= plotsLength)
                return null;
            return plotArray[index(x, z)];
        }

        /**
         * Only plots on a block edge inherit that edge's road, which is why inner plots fail
         * hasRoadBorder.
         */
        private void setRoadBorders(TownPlot plot) {
            if(roadBorders[GridDir.NORTH.ordinal()] && plot.z == 0)
                plot.roadBorders[GridDir.NORTH.ordinal()] = true;
            if(roadBorders[GridDir.SOUTH.ordinal()] && plot.z == plotsLength - 1)
                plot.roadBorders[GridDir.SOUTH.ordinal()] = true;
            if(roadBorders[GridDir.WEST.ordinal()] && plot.x == 0)
                plot.roadBorders[GridDir.WEST.ordinal()] = true;
            if(roadBorders[GridDir.EAST.ordinal()] && plot.x == plotsWidth - 1)
                plot.roadBorders[GridDir.EAST.ordinal()] = true;
        }
    }

    /**
     * bb is the merged world box. minX to maxZ is the grid range of plots it covers, starting at
     * its own index. closed means a lot covers the plot; skipped means it was chosen to stay
     * empty.
     */
    private static final class TownPlot {
        private final TownBlock block;
        private Box bb;
        private final int x;
        private final int z;
        private int minX;
        private int minZ;
        private int maxX;
        private int maxZ;
        private final boolean[] roadBorders = new boolean[4];
        private boolean closed;
        private boolean skipped;

        private TownPlot(TownBlock block, Box bb, int x, int z) {
            this.block = block;
            this.bb = bb;
            this.x = x;
            this.z = z;
            reseatMinMax();
        }

        private boolean hasRoadBorder() {
            for(boolean roadBorder : roadBorders) {
                if(roadBorder)
                    return true;
            }
            return false;
        }

        private int width() {
            return bb.width();
        }

        private int length() {
            return bb.length();
        }

        /**
         * Closes every plot in the grid range, this one included.
         */
        private void markClosed() {
            for(int px = minX; px <= maxX; px++) {
                for(int pz = minZ; pz <= maxZ; pz++) {
                    TownPlot plot = block.plot(px, pz);
                    if(plot != null)
                        plot.closed = true;
                }
            }
        }

        /**
         * tryExpand may grow one axis before failing on the other, so the saved box and range are
         * restored.
         */
        private boolean expand(int xSize, int zSize) {
            Box oldBox = bb.copy();
            int oldMinX = minX;
            int oldMinZ = minZ;
            int oldMaxX = maxX;
            int oldMaxZ = maxZ;
            if(tryExpand(xSize, zSize))
                return true;

            bb = oldBox;
            minX = oldMinX;
            minZ = oldMinZ;
            maxX = oldMaxX;
            maxZ = oldMaxZ;
            return false;
        }

        /**
         * Copies the Box so the two plots never share or mutate the same bounds.
         */
        private void useBounds(TownPlot source) {
            bb = source.bb.copy();
            minX = source.minX;
            maxX = source.maxX;
            minZ = source.minZ;
            maxZ = source.maxZ;
        }

        /**
         * Grows width first, then length, trying one direction and then the other; each success
         * adds one grid column or row. Example: a 12-wide plot that needs 20 reaches 24 after
         * merging one 12-wide neighbour.
         */
        private boolean tryExpand(int xSize, int zSize) {
            while(width() < xSize) {
                if(!expandEast() && !expandWest())
                    return false;
            }
            while(length() < zSize) {
                if(!expandNorth() && !expandSouth())
                    return false;
            }
            return true;
        }

        /**
         * Every plot in the new row must exist and be open. The new edge comes from the plot in
         * the plot's own column.
         */
        private boolean expandNorth() {
            if(minZ <= 0)
                return false;
            for(int px = minX; px <= maxX; px++) {
                TownPlot plot = block.plot(px, minZ - 1);
                if(plot == null || plot.closed)
                    return false;
            }
            minZ--;
            TownPlot plot = block.plot(x, minZ);
            bb.minZ = plot.bb.minZ;
            return true;
        }

        private boolean expandSouth() {
            if(maxZ + 1 >= block.plotsLength)
                return false;
            for(int px = minX; px <= maxX; px++) {
                TownPlot plot = block.plot(px, maxZ + 1);
                if(plot == null || plot.closed)
                    return false;
            }
            maxZ++;
            TownPlot plot = block.plot(x, maxZ);
            bb.maxZ = plot.bb.maxZ;
            return true;
        }

        /**
         * Grows toward the lower grid column and takes bb.minX from that column, after checking
         * every row in range.
         */
        private boolean expandEast() {
            if(minX <= 0)
                return false;
            for(int pz = minZ; pz <= maxZ; pz++) {
                TownPlot plot = block.plot(minX - 1, pz);
                if(plot == null || plot.closed)
                    return false;
            }
            minX--;
            TownPlot plot = block.plot(minX, z);
            bb.minX = plot.bb.minX;
            return true;
        }

        /**
         * Grows toward the higher grid column and takes bb.maxX from that column, after the same
         * open-plot check.
         */
        private boolean expandWest() {
            if(maxX + 1 >= block.plotsWidth)
                return false;
            for(int pz = minZ; pz <= maxZ; pz++) {
                TownPlot plot = block.plot(maxX + 1, pz);
                if(plot == null || plot.closed)
                    return false;
            }
            maxX++;
            TownPlot plot = block.plot(maxX, z);
            bb.maxX = plot.bb.maxX;
            return true;
        }

        /**
         * Resets the grid range to the plot's own single index.
         */
        private void reseatMinMax() {
            minX = x;
            minZ = z;
            maxX = x;
            maxZ = z;
        }
    }

}
