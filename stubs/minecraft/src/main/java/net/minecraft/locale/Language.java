// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.network.chat.Component;

/** English texts read from every assets/NAMESPACE/lang/en_us.json on the class path. */
public class Language {
  private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");
  private static Language instance;
  private final Map<String, String> texts = new HashMap<>();

  public static synchronized Language getInstance() {
    if (instance == null) {
      instance = new Language();
      instance.load();
    }
    return instance;
  }

  public boolean has(String key) {
    return texts.containsKey(key);
  }

  public String getOrDefault(String key) {
    return texts.getOrDefault(key, key);
  }

  /** Fills %s, %d, %1$s and %% with the arguments (components give their text). */
  public String format(String key, Object... args) {
    String pattern = getOrDefault(key);
    Matcher matcher = FORMAT.matcher(pattern);
    StringBuilder out = new StringBuilder();
    int next = 0;
    while (matcher.find()) {
      String value;
      if (matcher.group(2).equals("%")) {
        value = "%";
      } else {
        int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
        Object arg = index >= 0 && index < args.length ? args[index] : null;
        if (arg == null && index >= args.length) return pattern;
        value = arg instanceof Component c ? c.getString() : String.valueOf(arg);
      }
      matcher.appendReplacement(out, Matcher.quoteReplacement(value));
    }
    return matcher.appendTail(out).toString();
  }

  /**
   * Only en_us files are ever read, so no other language is loaded. The game client loads the
   * selected language over English.
   */
  private void load() {
    try {
      Enumeration<URL> roots = Language.class.getClassLoader().getResources("assets");
      while (roots.hasMoreElements()) {
        URI uri = roots.nextElement().toURI();
        if (uri.getScheme().equals("jar")) {
          try {
            FileSystems.newFileSystem(uri, Map.of());
          } catch (FileSystemAlreadyExistsException ignored) {
            // already open
          }
        }
        loadFrom(Path.of(uri));
      }
    } catch (Exception e) {
      throw new IllegalStateException("Cannot read language files", e);
    }
  }

  private void loadFrom(Path assets) throws IOException {
    List<Path> files;
    try (Stream<Path> namespaces = Files.list(assets)) {
      files = namespaces.map(ns -> ns.resolve("lang/en_us.json")).filter(Files::isRegularFile).toList();
    }
    for (Path file : files) {
      try (InputStream in = Files.newInputStream(file)) {
        JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        json.entrySet().forEach(e -> texts.put(e.getKey(), e.getValue().getAsString()));
      }
    }
  }
}
