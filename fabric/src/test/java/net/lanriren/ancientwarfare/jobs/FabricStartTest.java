package net.lanriren.ancientwarfare.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.ServerConsole;
import net.lanriren.ancientwarfare.core.common.engineering.EngineeringRecipeRegistry;
import net.lanriren.ancientwarfare.example.FabricStart;
import org.junit.jupiter.api.Test;

/** S3: the Fabric start runs the mod's entrypoints and the server data load, and its commands answer. */
class FabricStartTest {
  static final ServerConsole CONSOLE = FabricStart.start();

  /** Runs a command as the operator player and returns the text of what came back: feedback and chat. */
  private static String command(String line) {
    List<Component> feedback = new ArrayList<>();
    List<Component> chat = CONSOLE.player.receivedMessages();
    int seen = chat.size();
    CONSOLE.server.getCommands().performPrefixedCommand(
        new CommandSourceStack(feedback::add, CONSOLE.overworld, 4, CONSOLE.server, CONSOLE.player), line);
    feedback.addAll(chat.subList(seen, chat.size()));
    return String.join("\n", feedback.stream().map(Component::getString).toList());
  }

  @Test
  void startJoinsTheModAndItsCommandsAnswer() {
    assertFalse(EngineeringRecipeRegistry.all().isEmpty(), "the SERVER_DATA reload listener ran");
    command("awfaction set bandit -20");
    assertEquals("Faction bandit standing: -20", command("awfaction get bandit"));
    command("awspawner creative true");
    assertEquals("Advanced spawner creative activation is true", command("awspawner status"));
    assertTrue(command("awspawner creative maybe").startsWith("Invalid bool"));
  }
}
