/*
 * Decides which registered faction, if any, naturally owns a gate by finding generated towns and
 * structures whose bounds enclose the gate's min and max positions and reading the territoryName
 * from their template headers. faction is the entry point: it returns an empty string when the
 * gate sits in claimed territory, when nothing encloses it, or when enclosing sources disagree.
 * Template headers are parsed once per path and kept in a bounded access-ordered cache, and each
 * gate's answer is cached briefly in a weak map until the level data, the gate's bounds or an
 * enclosing town's state changes.
 */
package net.lanriren.ancientwarfare.core.structure;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.lanriren.ancientwarfare.core.common.npc.FactionRegistry;
import net.lanriren.ancientwarfare.core.entity.GateEntity;

public final class NaturalGateTerritory {
    /**
     * Template paths taken from generation data are resolved under this classpath root.
     */
    private static final String RESOURCE_ROOT = "/assets/ancientwarfare/template/";
    /**
     * Header parsing stops after this many lines; going past the character cap below makes the
     * whole template yield no metadata.
     */
    private static final int MAX_METADATA_LINES = 512;
    private static final int MAX_METADATA_CHARS = 64 * 1024;
    private static final int MAX_METADATA_CACHE = 256;
    /**
     * A cached attribution is reused for fewer than this many ticks of the level's m_46467_ time.
     */
    private static final long RECORD_CACHE_TICKS = 20L;
    /**
     * Keyed weakly by gate so cached answers do not keep gates alive.
     */
    private static final Map<GateEntity, Attribution> ATTRIBUTIONS = new WeakHashMap<>();
    /**
     * Access-ordered with removeEldestEntry, so it keeps the 256 most recently used template paths
     * and evicts the least recently used one.
     */
    private static final Map<String, Metadata> METADATA = new LinkedHashMap<String, Metadata>(32, .75F, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Metadata> eldest) {
            return size() > MAX_METADATA_CACHE;
        }
    };

    private NaturalGateTerritory() {
    }

    public static UUID claimedOwner(ServerLevel level, GateEntity gate) {
        return TerritoryProtectionData.get(level).claimedOwner(gate.minPos(), gate.maxPos());
    }

    public static boolean hasClaimedTerritory(ServerLevel level, GateEntity gate) {
        return TerritoryProtectionData.get(level).hasClaimedTerritory(gate.minPos(), gate.maxPos());
    }

    public static String faction(ServerLevel level, GateEntity gate) {
        // Claimed territory overrides any natural faction.
        if (hasClaimedTerritory(level, gate)) return "";
        List<AwsWorldGenerationData.Entry> structures = AwsWorldGenerationData.get(level).entries();
        List<AwtWorldGenerationData.TownTask> towns = AwtWorldGenerationData.get(level).towns();
        long now = level.m_46467_();
        Attribution cached = ATTRIBUTIONS.get(gate);
        // The cached answer is reused only while Attribution.valid holds; otherwise it is
        // recomputed and overwritten below.
        if (cached != null && cached.valid(level, gate, structures.size(), towns.size(), now)) {
            return cached.faction();
        }
        BlockPos min = gate.minPos();
        BlockPos max = gate.maxPos();
        List<TownState> townStates = new ArrayList<>();
        String townFaction = "";
        boolean townConflict = false;
        for (AwtWorldGenerationData.TownTask town : towns) {
            Metadata metadata = metadata(town.path);
            // Towns whose square does not enclose the gate are ignored, including towns whose
            // template gave no metadata and so has zero chunks.
            if (!containsTown(town, metadata.chunks(), min, max)) continue;
            // Failed towns are still recorded so the cache expires if a town's failed status
            // changes, but they never supply a faction.
            boolean failed = town.phase == AwtWorldGenerationData.Phase.FAILED;
            townStates.add(new TownState(new WeakReference<>(town), failed));
            if (!failed && !metadata.faction().isEmpty()) {
                // Two enclosing non-failed towns with different factions mark a conflict, which
                // forces an empty result and skips the structure pass.
                if (!townFaction.isEmpty() && !townFaction.equals(metadata.faction())) townConflict = true;
                townFaction = metadata.faction();
            }
        }
        String result = townConflict ? "" : townFaction;
        // A town faction takes precedence; structures are consulted only when no town claims the gate.
        if (townFaction.isEmpty() && !townConflict) for (var structure : structures) {
            if (!contains(structure, min, max)) continue;
            String candidate = metadata(structure.template()).faction();
            if (candidate.isEmpty()) continue;
            // A second enclosing structure with another faction empties the answer and ends the
            // scan; structures without a faction are ignored.
            if (!result.isEmpty() && !result.equals(candidate)) {
                result = "";
                break;
            }
            result = candidate;
        }
        ATTRIBUTIONS.put(gate, new Attribution(new WeakReference<>(level), min, max, structures.size(),
                towns.size(), now, result, List.copyOf(townStates)));
        return result;
    }

    /**
     * The structure box must enclose the gate's whole min-to-max box on all three axes, bounds
     * inclusive.
     */
    private static boolean contains(AwsWorldGenerationData.Entry entry, BlockPos min, BlockPos max) {
        return entry.minX() <= min.m_123341_() && entry.minY() <= min.m_123342_() && entry.minZ() <= min.m_123343_()
                && entry.maxX() >= max.m_123341_() && entry.maxY() >= max.m_123342_() && entry.maxZ() >= max.m_123343_();
    }

    /**
     * A town covers a square of chunks*16 blocks centred on its x and z, checked only on X and Z;
     * with 9 chunks the side is 144, so a town at x 100 spans 28 to 171.
     */
    private static boolean containsTown(AwtWorldGenerationData.TownTask town, int chunks, BlockPos min, BlockPos max) {
        if (chunks <= 0) return false;
        long size = chunks * 16L;
        long minX = town.x - size / 2L;
        long minZ = town.z - size / 2L;
        return minX <= min.m_123341_() && minZ <= min.m_123343_()
                && minX + size - 1L >= max.m_123341_() && minZ + size - 1L >= max.m_123343_();
    }

    /**
     * Every read result, EMPTY included, is cached, so a missing or rejected template is not read
     * again until evicted.
     */
    private static Metadata metadata(String path) {
        Metadata cached = METADATA.get(path);
        if (cached != null) return cached;
        Metadata loaded = readMetadata(path);
        METADATA.put(path, loaded);
        return loaded;
    }

    private static Metadata readMetadata(String path) {
        // Blank paths and paths that could leave RESOURCE_ROOT get EMPTY without any read.
        if (path == null || path.isBlank() || path.contains("..")
                || path.startsWith("/") || path.indexOf('\\') >= 0) return Metadata.EMPTY;
        // .awt templates are towns and also supply minsize and maxsize; other templates only
        // supply a faction.
        boolean town = path.toLowerCase(Locale.ROOT).endsWith(".awt");
        String faction = "";
        int minSize = 3;
        // Defaults used when a town header omits minsize or maxsize.
        int maxSize = 9;
        int chars = 0;
        boolean ended = false;
        try (InputStream stream = NaturalGateTerritory.class.getResourceAsStream(RESOURCE_ROOT + path)) {
            if (stream == null) return Metadata.EMPTY;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream,
                    StandardCharsets.UTF_8))) {
                for (int count = 0; count < MAX_METADATA_LINES; count++) {
                    String line = reader.readLine();
                    if (line == null) break;
                    // Characters are counted before trimming and summed across the whole header.
                    chars += line.length();
                    if (chars > MAX_METADATA_CHARS) return Metadata.EMPTY;
                    line = line.trim();
                    // The end marker is tested before comment lines are skipped, so the '####
                    // LAYERS' line ends a structure header instead of being treated as a comment.
                    if (town ? line.equalsIgnoreCase(":endheader") : line.startsWith("#### LAYERS")) {
                        ended = true;
                        break;
                    }
                    if (line.isEmpty() || line.startsWith("#")) continue;
                    int split = line.indexOf('=');
                    if (split < 0) continue;
                    String key = line.substring(0, split).trim().toLowerCase(Locale.ROOT);
                    String value = line.substring(split + 1).trim();
                    // Keys are case-insensitive and later lines override earlier ones; a
                    // non-numeric size throws NumberFormatException, an IllegalArgumentException,
                    // so the template yields EMPTY.
                    if ("territoryname".equals(key)) faction = value.toLowerCase(Locale.ROOT);
                    else if (town && "minsize".equals(key)) minSize = Integer.parseInt(value);
                    else if (town && "maxsize".equals(key)) maxSize = Integer.parseInt(value);
                }
            }
        } catch (IOException | IllegalArgumentException exception) {
            return Metadata.EMPTY;
        }
        // A header whose end marker is not found within the line limit is rejected.
        if (!ended) return Metadata.EMPTY;
        // Only names listed by FactionRegistry.factionNames count; any other territoryName is
        // discarded while the town size is kept.
        if (!FactionRegistry.factionNames().contains(faction)) faction = "";
        // A town's square uses the larger of minsize and maxsize, never negative; structures get 0
        // chunks.
        return new Metadata(faction, town ? Math.max(0, Math.max(minSize, maxSize)) : 0);
    }

    private record Metadata(String faction, int chunks) {
        private static final Metadata EMPTY = new Metadata("", 0);
    }

    /**
     * Holds the town task weakly, together with whether it was failed when the attribution was
     * computed.
     */
    private record TownState(WeakReference<AwtWorldGenerationData.TownTask> task, boolean failed) {
        boolean valid() {
            var current = task.get();
            // Invalid once the task has been collected or its FAILED status differs from the
            // recorded one.
            return current != null && (current.phase == AwtWorldGenerationData.Phase.FAILED) == failed;
        }
    }

    private record Attribution(WeakReference<ServerLevel> level, BlockPos min, BlockPos max, int structures,
            int towns, long checkedAt, String faction, List<TownState> townStates) {
        boolean valid(ServerLevel currentLevel, GateEntity gate, int structureCount, int townCount, long now) {
            // Requires the same level object, unchanged structure and town counts, unchanged gate
            // bounds, an age of 0 to 19 ticks with time moving backwards counting as stale, and
            // every recorded town state still matching.
            return level.get() == currentLevel && structures == structureCount && towns == townCount
                    && min.equals(gate.minPos()) && max.equals(gate.maxPos())
                    && now >= checkedAt && now - checkedAt < RECORD_CACHE_TICKS
                    && townStates.stream().allMatch(TownState::valid);
        }
    }
}
