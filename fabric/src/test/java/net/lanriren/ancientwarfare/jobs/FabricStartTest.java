/*
 * One test runs commands as the operator player through FabricGame.command and compares the text
 * that comes back. It also checks that the engineering recipe registry is not empty, which the
 * SERVER_DATA reload listener fills during the start.
 */
package net.lanriren.ancientwarfare.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import net.lanriren.ancientwarfare.core.common.engineering.EngineeringRecipeRegistry;
import org.junit.jupiter.api.Test;

/** The Fabric start runs the mod's entrypoints and the server data load, and its commands answer. */
class FabricStartTest {
  @Test
  void startJoinsTheModAndItsCommandsAnswer() {
    FabricGame.command("awfaction set bandit -20");
    assertFalse(EngineeringRecipeRegistry.all().isEmpty(), "the SERVER_DATA reload listener ran");
    assertEquals("Faction bandit standing: -20", FabricGame.command("awfaction get bandit"));
    FabricGame.command("awspawner creative true");
    assertEquals("Advanced spawner creative activation is true", FabricGame.command("awspawner status"));
    // An argument other than true or false leaves the setting as it was, so the status still reads
    // true from the previous command.
    FabricGame.command("awspawner creative maybe");
    assertEquals("Advanced spawner creative activation is true", FabricGame.command("awspawner status"));
  }
}
