// Stand-in for Minecraft Forge 1.20.1: only the parts that this mod calls.
package net.minecraftforge.fml;

import net.minecraftforge.fml.config.IConfigSpec;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public class ModLoadingContext {
  private static final ModLoadingContext INSTANCE = new ModLoadingContext();

  public static ModLoadingContext get() { return INSTANCE; }

  // No file is read: the config keeps its defaults and is reported as loaded at once.
  public void registerConfig(ModConfig.Type type, IConfigSpec<?> spec, String fileName) {
    ModConfig config = new ModConfig(type, spec, fileName);
    FMLJavaModLoadingContext.get().getModEventBus().post(new ModConfigEvent.Loading(config));
  }
}
