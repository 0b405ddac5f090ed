// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.client.resources;

import java.util.UUID;
import net.minecraft.resources.ResourceLocation;

public class DefaultPlayerSkin {
  public static ResourceLocation m_118627_(UUID id) {
    return new ResourceLocation((id.hashCode() & 1) == 0 ? "textures/entity/player/wide/steve.png" : "textures/entity/player/slim/alex.png");
  }
}
