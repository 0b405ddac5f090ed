// Stand-in for Minecraft Forge 1.20.1: only the parts that this mod calls.
package net.minecraftforge.fml.javafmlmod;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;

// What the loader does at launch: every class annotated with @Mod.EventBusSubscriber in the mod
// class's package (and below) gets its static listeners registered on the bus it names.
public class AutomaticEventSubscriber {
  public static void inject(Class<?> modClass) throws IOException, URISyntaxException, ClassNotFoundException {
    Path root = Path.of(modClass.getProtectionDomain().getCodeSource().getLocation().toURI());
    String folder = modClass.getPackageName().replace('.', '/');
    try (FileSystem jar = Files.isDirectory(root) ? null : FileSystems.newFileSystem(root)) {
      Path base = jar == null ? root : jar.getPath("/");
      List<String> names;
      try (Stream<Path> files = Files.walk(base.resolve(folder))) {
        names = files.map(p -> base.relativize(p).toString().replace('\\', '/'))
            .filter(n -> n.endsWith(".class")).map(n -> n.substring(0, n.length() - 6).replace('/', '.')).sorted().toList();
      }
      for (String name : names) {
        Class<?> type = Class.forName(name, false, modClass.getClassLoader());
        Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
        if (subscriber == null) continue;
        (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? FMLJavaModLoadingContext.get().getModEventBus()
            : MinecraftForge.EVENT_BUS).register(type);
      }
    }
  }
}
