// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.server.packs.metadata.pack;

import com.google.gson.JsonObject;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.metadata.MetadataSectionType;

public record PackMetadataSection(Component description, int packFormat) {
  public static final MetadataSectionType<PackMetadataSection> f_243696_ = (JsonObject json) -> new PackMetadataSection(
      json.has("description") ? Component.Serializer.m_130701_(json.get("description").toString()) : Component.m_237119_(),
      json.get("pack_format").getAsInt());
}
