package net.lanriren.ancientwarfare.jobs;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.ServerConsole;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.lanriren.ancientwarfare.example.NeoForgeStart;

/** The NeoForge start, once per test run: the mod built and its integrated server started. */
final class NeoForgeGame {
  static final ServerConsole CONSOLE = NeoForgeStart.start();

  private NeoForgeGame() {}

  static ServerLevel level() {
    return CONSOLE.overworld;
  }

  static ServerPlayer player() {
    return CONSOLE.player;
  }

  /** Runs a command as the operator player and returns the text of what came back: feedback and chat. */
  static String command(String line) {
    List<Component> feedback = new ArrayList<>();
    List<Component> chat = player().receivedMessages();
    int seen = chat.size();
    CONSOLE.server.getCommands().performPrefixedCommand(
        new CommandSourceStack(feedback::add, level(), 4, CONSOLE.server, player()), line);
    feedback.addAll(chat.subList(seen, chat.size()));
    return String.join("\n", feedback.stream().map(Component::getString).toList());
  }

  /** Lets game time pass: the server ticks its levels and posts the tick events. */
  static void ticks(int count) {
    for (int i = 0; i < count; i++) {
      CONSOLE.server.tick();
    }
  }
}
