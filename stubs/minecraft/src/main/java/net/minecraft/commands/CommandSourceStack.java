// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
  private final CommandSource output;
  private final ServerLevel level;
  private final int permissionLevel;
  private final MinecraftServer server;
  private final Entity entity;

  public CommandSourceStack(CommandSource output, ServerLevel level, int permissionLevel, MinecraftServer server, Entity entity) {
    this.output = output;
    this.level = level;
    this.permissionLevel = permissionLevel;
    this.server = server;
    this.entity = entity;
  }

  public boolean m_6761_(int level) {
    return permissionLevel >= level;
  }

  public ServerPlayer m_81375_() throws CommandSyntaxException {
    if (entity instanceof ServerPlayer player) return player;
    throw new CommandSyntaxException("A player is required to run this command here");
  }

  public ServerLevel getLevel() {
    return level;
  }

  public MinecraftServer getServer() {
    return server;
  }

  /**
   * allowLogging is ignored and the message always reaches the output; Minecraft also checks the
   * source's success and silent settings and can tell operators.
   */
  public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
    output.m_213846_(message.get());
  }

  public void sendFailure(Component message) {
    output.m_213846_(message.m_6881_().m_130940_(ChatFormatting.RED));
  }
}
