/*
 * Finds the AWS template files shipped as resources and lists them as paths relative to the
 * template folder, cached after the first build. A bundled index file is preferred. Only when it
 * yields nothing does the code walk each classpath root of the template folder, recursing through
 * directories or filtering jar entries. Both routes give the same slash-separated form, sorted
 * ignoring case.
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

public final class AwsTemplateIndex {
    private static final String RESOURCE_ROOT = "assets/ancientwarfare/template/";
    private static final String INDEX_RESOURCE = "/assets/ancientwarfare/template_index.txt";
    /**
     * Null until the first allTemplates call, then the cached unmodifiable result for the rest of
     * the run, so templates added afterwards are never picked up.
     */
    private static List<String> templates;

    private AwsTemplateIndex() {
    }

    public static List<String> allTemplates() {
        if (templates == null) {
            templates = Collections.unmodifiableList(scanTemplates());
        }
        return templates;
    }

    /**
     * The first path in case-insensitive order, or "" when nothing was found.
     */
    public static String defaultTemplate() {
        List<String> all = allTemplates();
        return all.isEmpty() ? "" : all.get(0);
    }

    private static List<String> scanTemplates() {
        List<String> indexed = readIndex();
        // A non-empty index skips the classpath scan entirely, so it must list every template.
        if (!indexed.isEmpty()) {
            return indexed;
        }

        List<String> result = new ArrayList<>();
        try {
            Enumeration<URL> roots = AwsTemplateIndex.class.getClassLoader().getResources(RESOURCE_ROOT);
            // Results from several roots are appended without removing duplicates, and roots with
            // other protocols are ignored.
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if ("file".equals(root.getProtocol())) {
                    scanDirectory(result, root);
                } else if ("jar".equals(root.getProtocol())) {
                    scanJar(result, root);
                }
            }
        } catch (IOException exception) {
            // After an IOException, the templates gathered so far are still sorted and returned.
            AncientWarfareCore.LOG.warn("Unable to scan AWS templates", exception);
        }
        result.sort(String.CASE_INSENSITIVE_ORDER);
        return result;
    }

    private static List<String> readIndex() {
        try (InputStream stream = AwsTemplateIndex.class.getResourceAsStream(INDEX_RESOURCE)) {
            // A missing index resource gives an empty list, which sends scanTemplates to the
            // classpath scan.
            if (stream == null) {
                return List.of();
            }
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(stream, StandardCharsets.UTF_8))) {
                // Lines are cleaned first. Blank lines and lines not ending in .aws, in any letter
                // case, are then dropped, and the sorted result is unmodifiable.
                return reader.lines()
                        .map(AwsTemplateIndex::cleanIndexedPath)
                        .filter(line -> !line.isBlank())
                        .filter(line -> line.toLowerCase(Locale.ROOT).endsWith(".aws"))
                        .sorted(String.CASE_INSENSITIVE_ORDER)
                        .toList();
            }
        } catch (IOException exception) {
            AncientWarfareCore.LOG.warn("Unable to read AWS template index", exception);
            return List.of();
        }
    }

    private static String cleanIndexedPath(String line) {
        String cleaned = line == null ? "" : line.trim();
        // Strip leading byte-order marks and replacement characters left by bad encodings
        while (!cleaned.isEmpty() && (cleaned.charAt(0) == '\uFEFF' || cleaned.charAt(0) == '\uFFFD')) {
            cleaned = cleaned.substring(1).trim();
        }
        // A leading question mark is removed only before SamplePack, so "?SamplePack/x.aws"
        // becomes "SamplePack/x.aws"; other lines keep it.
        if (cleaned.startsWith("?SamplePack")) {
            cleaned = cleaned.substring(1);
        }
        return cleaned;
    }

    private static void scanDirectory(List<String> result, URL root) {
        try {
            File directory = new File(root.toURI());
            scanDirectory(result, directory, directory);
        } catch (URISyntaxException exception) {
            AncientWarfareCore.LOG.warn("Unable to scan AWS template directory {}", root, exception);
        }
    }

    private static void scanDirectory(List<String> result, File root, File current) {
        File[] files = current.listFiles();
        // listFiles returns null for anything that is not a readable directory, and that entry is
        // then skipped.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scanDirectory(result, root, file);
            } else if (file.getName().toLowerCase(Locale.ROOT).endsWith(".aws")) {
                // Paths are made relative to the template root and backslashes become slashes, so
                // pack\a.aws is listed as pack/a.aws, the same form the jar scan yields.
                result.add(root.toPath().relativize(file.toPath()).toString().replace('\\', '/'));
            }
        }
    }

    private static void scanJar(List<String> result, URL root) {
        try {
            JarURLConnection connection = (JarURLConnection) root.openConnection();
            // Turning off caching gives a JarFile of its own, so closing it below does not close
            // one shared with other users of the URL.
            connection.setUseCaches(false);
            try (JarFile jar = connection.getJarFile()) {
                Enumeration<JarEntry> entries = jar.entries();
                while (entries.hasMoreElements()) {
                    JarEntry entry = entries.nextElement();
                    String name = entry.getName();
                    // The whole jar is enumerated, so only files under RESOURCE_ROOT ending in
                    // .aws count. That prefix is then cut off to match the directory form.
                    if (!entry.isDirectory() && name.startsWith(RESOURCE_ROOT)
                            && name.toLowerCase(Locale.ROOT).endsWith(".aws")) {
                        result.add(name.substring(RESOURCE_ROOT.length()));
                    }
                }
            }
        } catch (IOException exception) {
            AncientWarfareCore.LOG.warn("Unable to scan AWS templates from jar", exception);
        }
    }
}
