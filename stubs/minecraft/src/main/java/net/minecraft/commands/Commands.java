// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;

public class Commands {
  private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

  public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
    return LiteralArgumentBuilder.literal(name);
  }

  public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
    return RequiredArgumentBuilder.argument(name, type);
  }

  public CommandDispatcher<CommandSourceStack> getDispatcher() {
    return dispatcher;
  }

  /** Runs a command line (leading "/" optional); errors go to the source as failures. Returns the result, 0 on error. */
  public int performPrefixedCommand(CommandSourceStack source, String command) {
    String line = command.startsWith("/") ? command.substring(1) : command;
    try {
      return dispatcher.execute(line, source);
    } catch (CommandSyntaxException e) {
      source.sendFailure(Component.m_237113_(e.getMessage()));
    } catch (RuntimeException e) {
      source.sendFailure(Component.m_237113_("An unexpected error occurred trying to execute that command: " + e));
    }
    return 0;
  }
}
