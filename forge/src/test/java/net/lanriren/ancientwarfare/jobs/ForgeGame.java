package net.lanriren.ancientwarfare.jobs;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.ServerConsole;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.lanriren.ancientwarfare.example.ForgeStart;

/** The Forge start, once per test run: the mod built and its integrated server started. */
final class ForgeGame {
  static final ServerConsole CONSOLE = ForgeStart.start();

  private ForgeGame() {}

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

  /** A stone floor at y=63 from (x, z) over w blocks each way, with air above it up to y=69; returns its corner at y=63. */
  static net.minecraft.core.BlockPos floor(int x, int z, int w) {
    var stone = net.minecraft.world.level.block.Blocks.f_50069_.m_49966_();
    var air = net.minecraft.world.level.block.Blocks.f_50016_.m_49966_();
    for (int i = x; i <= x + w; i++) {
      for (int k = z; k <= z + w; k++) {
        level().m_7731_(new net.minecraft.core.BlockPos(i, 63, k), stone, 2 | 16);
        for (int y = 64; y < 70; y++) level().m_7731_(new net.minecraft.core.BlockPos(i, y, k), air, 2 | 16);
      }
    }
    return new net.minecraft.core.BlockPos(x, 63, z);
  }
}
