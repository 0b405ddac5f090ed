// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
  public LocalPlayer(ClientLevel level, GameProfile profile) {
    super(level, BlockPos.f_121853_, 0.0F, profile);
  }

  // Closing a menu on the client also drops its screen and closes the server's menu.
  @Override
  public void m_6915_() {
    super.m_6915_();
    Minecraft.m_91087_().f_91072_.closeMenu();
    Minecraft.m_91087_().m_91152_(null);
  }
}
