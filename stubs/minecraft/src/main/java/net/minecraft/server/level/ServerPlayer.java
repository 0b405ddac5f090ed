// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class ServerPlayer extends Player {
  private final MinecraftServer server;
  private final List<Component> messages = new ArrayList<>();
  private Consumer<Component> chatListener = message -> {};
  private BiConsumer<MenuProvider, AbstractContainerMenu> menuListener = (provider, menu) -> {};
  private Runnable menuCloseListener = () -> {};

  public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
    super(level, level.m_220360_(), 0.0F, profile);
    this.server = server;
  }

  public MinecraftServer m_20194_() {
    return server;
  }

  public ServerLevel m_284548_() {
    return (ServerLevel) m_9236_();
  }

  /** Chat and feedback sent to this player, oldest first. */
  public List<Component> receivedMessages() {
    return messages;
  }

  /** Where the stand-in console shows this player's chat. */
  public void setChatListener(Consumer<Component> listener) {
    this.chatListener = listener;
  }

  /** Where a menu opened on the server reaches this player's client (the loader's start sets it). */
  public void setMenuListener(BiConsumer<MenuProvider, AbstractContainerMenu> listener) {
    this.menuListener = listener;
  }

  /** Where the server closing this player's menu reaches its client. */
  public void setMenuCloseListener(Runnable listener) {
    this.menuCloseListener = listener;
  }

  @Override
  public void m_6915_() {
    super.m_6915_();
    menuCloseListener.run();
  }

  // Each tick the open menu sends what changed to the client.
  @Override
  public void m_8119_() {
    super.m_8119_();
    f_36096_.m_38946_();
  }

  @Override
  public OptionalInt m_5893_(MenuProvider provider) {
    OptionalInt id = super.m_5893_(provider);
    if (id.isPresent()) menuListener.accept(provider, f_36096_);
    return id;
  }

  public void m_213846_(Component message) {
    messages.add(message);
    chatListener.accept(message);
  }
}
