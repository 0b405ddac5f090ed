// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.server.packs.repository;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import com.google.gson.JsonParser;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.metadata.pack.PackMetadataSection;
import net.minecraft.server.packs.resources.IoSupplier;

public class Pack {
  private final String id;
  private final ResourcesSupplier resources;

  private Pack(String id, ResourcesSupplier resources) {
    this.id = id;
    this.resources = resources;
  }

  public String id() { return id; }

  public PackResources open() { return resources.open(id); }

  /** Null when the pack has no readable pack.mcmeta. */
  public static Pack m_245429_(String id, Component title, boolean required, ResourcesSupplier resources,
      PackType type, Position position, PackSource source) {
    // Parses pack.mcmeta only to reject a pack without one; the title, required flag, type,
    // position and source are ignored, where Minecraft's Pack keeps them.
    try (PackResources pack = resources.open(id)) {
      IoSupplier<InputStream> meta = pack.m_8017_("pack.mcmeta");
      if (meta == null) return null;
      try (InputStream in = meta.get()) {
        PackMetadataSection.f_243696_.m_6322_(JsonParser.parseReader(
            new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("pack"));
      }
    } catch (Exception e) {
      return null;
    }
    return new Pack(id, resources);
  }

  @FunctionalInterface
  public interface ResourcesSupplier {
    PackResources open(String id);
  }

  public enum Position {
    TOP
  }
}
