package net.lanriren.ancientwarfare.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** S2: the NeoForge start joins the mod, and its typed commands answer. */
class NeoForgeStartJobTest {
  @Test
  void commandsAnswerOnTheNeoForgeStart() {
    assertEquals("Faction bandit standing set to 25", NeoForgeGame.command("awfaction set bandit 25"));
    assertEquals("Advanced spawner creative activation: enabled", NeoForgeGame.command("awspawner creative true"));
    assertEquals("No previous AWS record existed, so a compatible nearby structure was generated for this search.\n"
        + "No Ancient Warfare structure is recorded in this dimension.", NeoForgeGame.command("awworldgen locate"));
  }
}
