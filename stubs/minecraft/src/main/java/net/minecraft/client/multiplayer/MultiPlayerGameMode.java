// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;

// Menu button clicks go straight to the server-side player that the stand-in links to this client.
public class MultiPlayerGameMode {
  private final Minecraft minecraft;
  private Player serverPlayer;

  public MultiPlayerGameMode(Minecraft minecraft) { this.minecraft = minecraft; }

  public void setServerPlayer(Player serverPlayer) { this.serverPlayer = serverPlayer; }

  // What the server last sent of its player: the client's own player, in a client-side view of
  // the server player's level, with a copy of its place, abilities and inventory.
  public LocalPlayer joinedPlayer() {
    LocalPlayer player = new LocalPlayer(new ClientLevel(serverPlayer.m_9236_()), serverPlayer.m_36316_());
    player.m_6034_(serverPlayer.m_20185_(), serverPlayer.m_20186_(), serverPlayer.m_20189_());
    player.m_150110_().f_35937_ = serverPlayer.m_150110_().f_35937_;
    player.m_150110_().f_35938_ = serverPlayer.m_150110_().f_35938_;
    Inventory from = serverPlayer.m_150109_(), to = player.m_150109_();
    for (int i = 0; i < from.m_6643_(); i++) to.m_6836_(i, from.m_8020_(i).m_41777_());
    to.f_35977_ = from.f_35977_;
    minecraft.f_91074_ = player;
    return player;
  }

  // The server's open menu of the same id sends its contents to the client's copy, now and on each broadcast.
  public void joinMenu(AbstractContainerMenu menu) {
    if (serverPlayer != null && serverPlayer.f_36096_.f_38840_ == menu.f_38840_) serverPlayer.f_36096_.syncTo(menu);
  }

  // The client closed its menu: the server closes its own.
  public void closeMenu() {
    if (serverPlayer != null && serverPlayer.f_36096_ != serverPlayer.f_36095_) serverPlayer.m_6915_();
  }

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
