// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;

// Menu button clicks go straight to the server-side player that the stand-in links to this client.
public class MultiPlayerGameMode {
  private final Minecraft minecraft;
  private Player serverPlayer;

  public MultiPlayerGameMode(Minecraft minecraft) { this.minecraft = minecraft; }

  public void setServerPlayer(Player serverPlayer) { this.serverPlayer = serverPlayer; }

  public void m_105208_(int containerId, int buttonId) {
    if (serverPlayer == null) return;
    AbstractContainerMenu menu = serverPlayer.f_36096_;
    if (menu != null && menu.f_38840_ == containerId && menu.m_6366_(serverPlayer, buttonId)) menu.m_38946_();
  }

  public void m_171799_(int containerId, int slotId, int button, ClickType type, Player player) {
    if (serverPlayer == null) return;
    AbstractContainerMenu menu = serverPlayer.f_36096_;
    if (menu == null || menu.f_38840_ != containerId) return;
    menu.m_150399_(slotId, button, type, serverPlayer);
    menu.m_38946_();
  }
}
