/*
 * Runs three typed commands through the shared NeoForge start and compares the whole returned
 * text, feedback and chat joined by newlines, so one extra message line fails the match.
 */
package net.lanriren.ancientwarfare.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The NeoForge start joins the mod, and its typed commands answer. */
class NeoForgeStartJobTest {
  @Test
  void commandsAnswerOnTheNeoForgeStart() {
    assertEquals("Faction bandit standing set to 25", NeoForgeGame.command("awfaction set bandit 25"));
    assertEquals("Advanced spawner creative activation: enabled", NeoForgeGame.command("awspawner creative true"));
    assertEquals("No recorded Ancient Warfare structure matches: Nowhere", NeoForgeGame.command("awworldgen locate Nowhere"));
  }
}
