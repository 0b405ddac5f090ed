// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.client.resources;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftProfileTexture;
import net.minecraft.resources.ResourceLocation;

// No skins are downloaded here: callbacks never fire and default skins stay in use.
public class SkinManager {
  public void m_118817_(GameProfile profile, SkinTextureCallback callback, boolean requireSecure) {
  }

  public interface SkinTextureCallback {
    void m_118856_(MinecraftProfileTexture.Type type, ResourceLocation location, MinecraftProfileTexture texture);
  }
}
