package net.lanriren.ancientwarfare.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.ServerConsole;
import net.lanriren.ancientwarfare.example.NeoForgeStart;

/** S2: the NeoForge start joins the mod, and its typed commands answer. */
class NeoForgeStartJobTest {
  @Test
  void commandsAnswerOnTheNeoForgeStart() {
    ServerConsole console = NeoForgeStart.start();
    List<Component> chat = console.player.receivedMessages();
    List<Component> feedback = new ArrayList<>();
    CommandSourceStack source = new CommandSourceStack(feedback::add, console.overworld, 4, console.server, console.player);
    for (String line : List.of("awfaction set bandit 25", "awspawner creative true", "awworldgen locate")) {
      console.server.getCommands().performPrefixedCommand(source, line);
    }
    feedback.addAll(chat);
    assertEquals(List.of("Faction bandit standing set to 25", "Advanced spawner creative activation: enabled",
        "No Ancient Warfare structure is recorded in this dimension."),
        feedback.stream().map(Component::getString).toList());
  }
}
