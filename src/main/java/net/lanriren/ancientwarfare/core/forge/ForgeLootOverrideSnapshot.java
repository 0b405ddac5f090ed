/*
 * Keeps an in-memory, read-only copy of a loot override data pack and serves it to the game as
 * pack resources. read walks a directory, checks pack.mcmeta and every JSON file, and stores each
 * regular file's bytes under its forward-slash relative path; empty builds a snapshot holding only
 * generated metadata. packResources wraps that one map in an inner resource view, which answers
 * single lookups, path listings and namespace queries from it. Since the map is copied at
 * construction, later changes on disk do not reach resources already handed out.
 */
package net.lanriren.ancientwarfare.core.forge;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.AbstractPackResources;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.metadata.pack.PackMetadataSection;
import net.minecraft.server.packs.resources.IoSupplier;
import net.minecraft.world.level.storage.loot.Deserializers;
import net.minecraftforge.common.ForgeHooks;

public final class ForgeLootOverrideSnapshot {
    /**
     * Built once from Deserializers and used only to check loot tables through
     * ForgeHooks.loadLootTable.
     */
    private static final Gson LOOT_GSON = Deserializers.m_78800_().create();

    /**
     * Keys are relative paths joined with '/', for example
     * "data/ns/loot_tables/chests/tower.json"; iteration follows insertion order, which is also
     * the order listings report.
     */
    private final Map<String, byte[]> files;

    private ForgeLootOverrideSnapshot(Map<String, byte[]> files) {
        // Copying into a LinkedHashMap keeps the caller's order, and the unmodifiable wrapper
        // stops the resource view from ever seeing a changed map.
        this.files = Collections.unmodifiableMap(new LinkedHashMap<>(files));
    }

    public static ForgeLootOverrideSnapshot empty() {
        // Holds nothing but a generated pack.mcmeta, so the pack is valid but overrides no loot
        // table.
        return new ForgeLootOverrideSnapshot(Map.of("pack.mcmeta", ("{\"pack\":{\"pack_format\":15,"
                + "\"description\":\"Ancient Warfare editable structure loot overrides\"}}")
                .getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Fails with IOException on the first invalid JSON file or when pack.mcmeta is absent; any
     * other file is stored unchecked.
     */
    public static ForgeLootOverrideSnapshot read(Path root) throws IOException {
        var files = new LinkedHashMap<String, byte[]>();
        try (Stream<Path> paths = Files.walk(root)) {
            // Symlinked files are skipped, and sorting gives a stable key order whatever order the
            // walk returns.
            for (var file : paths.filter(path -> Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS))
                    .sorted().toList()) {
                // Backslashes become '/', so "data\ns\loot_tables\a.json" is stored as
                // "data/ns/loot_tables/a.json", matching the keys the resource view builds with
                // '/'.
                String relative = root.relativize(file).toString().replace('\\', '/');
                byte[] bytes = Files.readAllBytes(file);
                if (relative.endsWith(".json") || relative.equals("pack.mcmeta")) {
                    validate(relative, bytes);
                }
                files.put(relative, bytes);
            }
        }
        // Checked only after the walk, so a folder holding only loot tables still fails.
        if (!files.containsKey("pack.mcmeta")) {
            throw new IOException("Missing loot override pack metadata: " + root.resolve("pack.mcmeta"));
        }
        return new ForgeLootOverrideSnapshot(files);
    }

    /**
     * Every RuntimeException raised while checking, whether from parsing, intValueExact or
     * loading, is rethrown as an IOException that names the path.
     */
    private static void validate(String path, byte[] bytes) throws IOException {
        try {
            JsonElement parsed = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
            if (!parsed.isJsonObject()) {
                throw new IllegalArgumentException("JSON root must be an object");
            }
            JsonObject json = parsed.getAsJsonObject();
            if (path.equals("pack.mcmeta")) {
                if (!json.has("pack") || !json.get("pack").isJsonObject()) {
                    throw new IllegalArgumentException("pack.mcmeta requires a pack object");
                }
                JsonObject pack = json.getAsJsonObject("pack");
                // pack_format must be a JSON number holding an exact integer of at least 1: 15
                // passes, 0 fails here, and 2.5 makes intValueExact throw, which the catch below
                // turns into an IOException.
                if (!pack.has("pack_format") || !pack.get("pack_format").isJsonPrimitive()
                        || !pack.getAsJsonPrimitive("pack_format").isNumber()
                        || pack.getAsJsonPrimitive("pack_format").getAsBigDecimal().intValueExact() < 1) {
                    throw new IllegalArgumentException("pack_format must be a positive integer");
                }
                // Also handed to PackMetadataSection.f_243696_; a RuntimeException from it fails
                // the file like the checks above.
                PackMetadataSection.f_243696_.m_6322_(pack);
            } else {
                // Only data/<namespace>/loot_tables/<path>.json entries are parsed as loot tables
                String[] parts = path.split("/", 4);
                // The split limit of 4 keeps sub-folders in the last part, so
                // "a/ns/loot_tables/chests/x.json" gives [a, ns, loot_tables, chests/x.json]; JSON
                // files in any other layout only had to be objects.
                if (parts.length == 4 && parts[0].equals(PackType.SERVER_DATA.m_10305_())
                        && parts[2].equals("loot_tables")) {
                    // Dropping the ".json" suffix turns "chests/x.json" into "chests/x"; a null
                    // result from m_214293_ marks the path as unusable.
                    ResourceLocation location = ResourceLocation.m_214293_(parts[1],
                            parts[3].substring(0, parts[3].length() - ".json".length()));
                    if (location == null) {
                        throw new IllegalArgumentException("Invalid loot-table resource path");
                    }
                    if (ForgeHooks.loadLootTable(LOOT_GSON, location, json, true) == null) {
                        throw new IllegalArgumentException("Loot table must not be null");
                    }
                }
            }
        } catch (RuntimeException exception) {
            throw new IOException("Invalid loot override resource " + path + ": " + exception.getMessage(),
                    exception);
        }
    }

    /**
     * Each call returns a new view, but all views read the same map.
     */
    public PackResources packResources(String id) {
        return new SnapshotResources(id);
    }

    private final class SnapshotResources extends AbstractPackResources {
        private SnapshotResources(String id) {
            super(id, true);
        }

        /**
         * Each element must be a single non-empty segment without "." or "..", so the joined key
         * can only be a literal stored path such as "pack.mcmeta".
         */
        @Override
        public IoSupplier<InputStream> m_8017_(String... elements) {
            // Reject empty, relative or separator-containing path elements
            for (String element : elements) {
                if (element.isEmpty() || element.equals(".") || element.equals("..")
                        || element.indexOf('/') >= 0 || element.indexOf('\\') >= 0) {
                    return null;
                }
            }
            return resource(String.join("/", elements));
        }

        @Override
        public IoSupplier<InputStream> m_214146_(PackType type, ResourceLocation location) {
            // The key is built from the type's m_10305_ string followed by the location's two
            // parts, joined with '/'.
            return resource(type.m_10305_() + "/" + location.m_135827_() + "/" + location.m_135815_());
        }

        /**
         * Reports every file under the namespace root whose key starts with the path prefix; the
         * location path is everything after the namespace root, so it still holds the searched
         * path, and an empty path lists the whole namespace.
         */
        @Override
        public void m_8031_(PackType type, String namespace, String path,
                ResourceOutput output) {
            String namespaceRoot = type.m_10305_() + "/" + namespace + "/";
            // The trailing '/' stops a search for "loot_tables" from also matching keys under
            // "loot_tables_extra/".
            String prefix = namespaceRoot + (path.isEmpty() ? "" : path + "/");
            for (String name : files.keySet()) {
                if (name.startsWith(prefix)) {
                    ResourceLocation location = ResourceLocation.m_214293_(namespace,
                            name.substring(namespaceRoot.length()));
                    if (location != null) {
                        // Names that m_214293_ rejects are skipped silently rather than failing
                        // the listing.
                        output.accept(location, resource(name));
                    }
                }
            }
        }

        @Override
        public Set<String> m_5698_(PackType type) {
            // The set drops duplicates while keeping the order namespaces are first seen.
            Set<String> namespaces = new LinkedHashSet<>();
            String prefix = type.m_10305_() + "/";
            for (String name : files.keySet()) {
                if (name.startsWith(prefix)) {
                    int end = name.indexOf('/', prefix.length());
                    // Rejects keys with no further '/' (end is -1) and keys with an empty segment
                    // right after the prefix (end equals the prefix length).
                    if (end > prefix.length()) {
                        String namespace = name.substring(prefix.length(), end);
                        // Only names that pass ResourceLocation.m_135843_ are reported.
                        if (ResourceLocation.m_135843_(namespace)) {
                            namespaces.add(namespace);
                        }
                    }
                }
            }
            return Collections.unmodifiableSet(namespaces);
        }

        /**
         * Returns null for an unknown path; each supplier opens a new stream over the same bytes,
         * so every read starts at the beginning.
         */
        private IoSupplier<InputStream> resource(String path) {
            byte[] bytes = files.get(path);
            return bytes == null ? null : () -> new ByteArrayInputStream(bytes);
        }

        /**
         * Nothing is opened or held, so closing has nothing to release.
         */
        @Override
        public void close() {}
    }
}
