/*
 * Builds a read-only list of `.awt` template paths, each relative to the template folder, and
 * caches it for all callers. The list comes from a bundled index text file when that file yields
 * any entries. Otherwise every classpath location of the template folder is scanned, walking disk
 * directories or jar entries, and the results are sorted case-insensitively. `allTemplates`
 * computes the list on its first call and returns the same list afterwards, and `defaultTemplate`
 * takes its first entry.
 */
package net.lanriren.ancientwarfare.core.structure;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import net.lanriren.ancientwarfare.core.AncientWarfareCore;

public final class AwtTemplateIndex {
    private static final String RESOURCE_ROOT = "assets/ancientwarfare/template/";
    private static final String INDEX_RESOURCE = "/assets/ancientwarfare/town_template_index.txt";
    private static List<String> templates;

    private AwtTemplateIndex() {}

    public static List<String> allTemplates() {
        // A scan that finds nothing still caches an empty list, so later calls never rescan.
        if (templates == null)
            templates = Collections.unmodifiableList(scanTemplates());
        return templates;
    }

    public static String defaultTemplate() {
        List<String> all = allTemplates();
        // With no templates the result is an empty string, which `AwtTownBlockItem` treats as "no
        // template" through its `isBlank` checks.
        return all.isEmpty() ? "" : all.get(0);
    }

    private static List<String> scanTemplates() {
        List<String> indexed = readIndex();
        // A non-empty index wins outright. Scanning only runs when the index is absent, unreadable
        // or has no `.awt` lines.
        if (!indexed.isEmpty()) return indexed;

        List<String> result = new ArrayList<>();
        try {
            // `getResources` returns every classpath root that holds the folder, so directories
            // and jars are merged and duplicates are kept. Roots with other protocols are skipped.
            Enumeration<URL> roots = AwtTemplateIndex.class.getClassLoader().getResources(RESOURCE_ROOT);
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if ("file".equals(root.getProtocol())) {
                    scanDirectory(result, root);
                } else if ("jar".equals(root.getProtocol())) {
                    scanJar(result, root);
                }
            }
        } catch (IOException exception) {
            // An `IOException` stops at the failing root, but the paths already collected are
            // still sorted and returned.
            AncientWarfareCore.LOG.warn("Unable to scan AWT templates", exception);
        }
        result.sort(String.CASE_INSENSITIVE_ORDER);
        return result;
    }

    private static List<String> readIndex() {
        try (InputStream stream = AwtTemplateIndex.class.getResourceAsStream(INDEX_RESOURCE)) {
            if (stream == null) return List.of();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
                // Each line is trimmed and blank or non-`.awt` lines are dropped, so `"
                // town/Farm.AWT "` becomes `"town/Farm.AWT"`. Entries are not checked against real
                // files.
                return reader.lines()
                        .map(String::trim)
                        .filter(line -> !line.isBlank())
                        .filter(line -> line.toLowerCase(Locale.ROOT).endsWith(".awt"))
                        .sorted(String.CASE_INSENSITIVE_ORDER)
                        .toList();
            }
        } catch (IOException exception) {
            AncientWarfareCore.LOG.warn("Unable to read AWT template index", exception);
            return List.of();
        }
    }

    private static void scanDirectory(List<String> result, URL root) {
        try {
            File directory = new File(root.toURI());
            scanDirectory(result, directory, directory);
        } catch (URISyntaxException exception) {
            AncientWarfareCore.LOG.warn("Unable to scan AWT template directory {}", root, exception);
        }
    }

    private static void scanDirectory(List<String> result, File root, File current) {
        File[] files = current.listFiles();
        // `listFiles` gives null when `current` cannot be listed, and that branch is then skipped.
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                scanDirectory(result, root, file);
            } else if (file.getName().toLowerCase(Locale.ROOT).endsWith(".awt")) {
                // The path is made relative to the scan root with forward slashes, so
                // `...\template\town\farm.awt` becomes `town/farm.awt`, the same form the jar scan
                // produces.
                result.add(root.toPath().relativize(file.toPath()).toString().replace('\\', '/'));
            }
        }
    }

    private static void scanJar(List<String> result, URL root) {
        try {
            JarURLConnection connection = (JarURLConnection) root.openConnection();
            // Without caching the connection hands back its own `JarFile`, so the
            // try-with-resources can close it without affecting other users of the jar.
            connection.setUseCaches(false);
            try (JarFile jar = connection.getJarFile()) {
                Enumeration<JarEntry> entries = jar.entries();
                while (entries.hasMoreElements()) {
                    JarEntry entry = entries.nextElement();
                    // Every entry in the jar is visited and filtered by prefix. Stripping
                    // `RESOURCE_ROOT` turns `assets/ancientwarfare/template/town/farm.awt` into
                    // `town/farm.awt`.
                    String name = entry.getName();
                    // Like the index and directory scans, jar entries match the extension in
                    // any case.
                    if (!entry.isDirectory() && name.startsWith(RESOURCE_ROOT)
                            && name.toLowerCase(Locale.ROOT).endsWith(".awt"))
                        result.add(name.substring(RESOURCE_ROOT.length()));
                }
            }
        } catch (IOException exception) {
            AncientWarfareCore.LOG.warn("Unable to scan AWT templates from jar", exception);
        }
    }
}
