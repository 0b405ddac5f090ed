// Stand-in for Minecraft Forge 1.20.1: only the parts that this mod calls.
package net.minecraftforge.fml;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.file.FileWatcher;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraftforge.fml.config.IConfigSpec;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;

public class ModLoadingContext {
  private static final ModLoadingContext INSTANCE = new ModLoadingContext();

  public static ModLoadingContext get() { return INSTANCE; }

  // The file under config/ is written with the defaults when it is missing, then read; the spec
  // takes its values from it and the config is reported as loaded. Each later save of the file is
  // read again the same way and reported as reloaded.
  public void registerConfig(ModConfig.Type type, IConfigSpec<?> spec, String fileName) {
    Path path = FMLPaths.CONFIGDIR.get().resolve(fileName);
    try {
      Files.createDirectories(path.getParent());
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    // entries keep the file's order, sections included
    Config.setInsertionOrderPreserved(true);
    CommentedFileConfig file = CommentedFileConfig.builder(path, TomlFormat.instance()).sync().build();
    // a load here and a reload on the watcher's thread take their turns, so the later one wins
    synchronized (spec) {
      file.load();
      spec.acceptConfig(file);
    }
    ModConfig config = new ModConfig(type, spec, fileName);
    FMLJavaModLoadingContext.get().getModEventBus().post(new ModConfigEvent.Loading(config));
    try {
      FileWatcher.defaultInstance().setWatch(path, () -> {
        // read into a new config, so that values read meanwhile still come from the last one
        CommentedFileConfig saved = CommentedFileConfig.builder(path, TomlFormat.instance()).sync().build();
        synchronized (spec) {
          saved.load();
          spec.acceptConfig(saved);
        }
        FMLJavaModLoadingContext.get().getModEventBus().post(new ModConfigEvent.Reloading(config));
      });
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
