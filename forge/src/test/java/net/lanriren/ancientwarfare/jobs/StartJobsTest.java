/*
 * JUnit tests that send typed commands through ForgeGame.command and compare the replies, covering
 * faction standing, the advanced spawner's creative setting and world-generation status. All tests
 * run in one shared game, so settings and queued generation left by one test can still be there in
 * another.
 */
package net.lanriren.ancientwarfare.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The Forge start joins the mod, and its typed commands answer. */
class StartJobsTest {
  @Test
  void factionStandingIsSetReadAndAdded() {
    assertEquals("Faction bandit standing set to -20", ForgeGame.command("awfaction set bandit -20"));
    assertEquals("Faction bandit standing: -20 (hostile)", ForgeGame.command("awfaction get bandit"));
    // Adding 30 to the standing of -20 set just before gives 10, and that number is all this check
    // looks for.
    assertTrue(ForgeGame.command("awfaction add bandit 30").contains("10"));
  }

  @Test
  void spawnerCreativeActivationIsToggled() {
    ForgeGame.command("awspawner creative true");
    assertEquals("Advanced spawner creative activation is enabled", ForgeGame.command("awspawner status"));
  }

  @Test
  void worldGenerationReportsItsAwsAndAwtState() {
    String idle = "AWS pending candidates: 0; idle\nAWT pending candidates: 0; idle";
    // Candidates and builds that other tests started may still be under way: let them be worked off.
    for (int i = 0; i < 100 && !ForgeGame.command("awworldgen status").equals(idle); i++) {
      // At most 100 rounds of 20 ticks, 2000 ticks in all, before the check below reports whatever
      // state is left.
      ForgeGame.ticks(20);
    }
    assertEquals(idle, ForgeGame.command("awworldgen status"));
  }

  @Test
  void mistypedCommandLeavesTheSettingAlone() {
    ForgeGame.command("awspawner creative false");
    // "maybe" is not true or false, so the command should change nothing, and the disabled state
    // set just before stays.
    ForgeGame.command("awspawner creative maybe");
    assertEquals("Advanced spawner creative activation is disabled", ForgeGame.command("awspawner status"));
  }
}
