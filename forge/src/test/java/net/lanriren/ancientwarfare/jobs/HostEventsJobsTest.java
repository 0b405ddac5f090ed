/*
 * Checks that events the game posts on its own are handled by the mod: an explosion, a block
 * placed by another player, and damage dealt to a player. The first two are judged against
 * protection-flag territories and the third against combat followers. Each test builds in its own
 * part of the shared ForgeGame level at offsets from X and Z, using the placing, standing and
 * spawning helpers of the sibling job tests. It removes the entities it made so they do not remain
 * in the level for later tests.
 */
package net.lanriren.ancientwarfare.jobs;

import static net.lanriren.ancientwarfare.jobs.GameplayJobsTest.place;
import static net.lanriren.ancientwarfare.jobs.GameplayJobsTest.standAt;
import static net.lanriren.ancientwarfare.jobs.GameplayJobsTest.stranger;
import static net.lanriren.ancientwarfare.jobs.NpcLifeJobsTest.spawn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.lanriren.ancientwarfare.core.entity.PlayerOwnedNpcEntity;
import net.lanriren.ancientwarfare.core.forge.init.AWCoreBlocks;
import net.lanriren.ancientwarfare.core.item.NpcSpawnerItem;
import net.lanriren.ancientwarfare.core.tile.ProtectionFlagBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Forge events that the game itself posts reach the mod's handlers. Region x = 11000..11900, z = 5000..5900. */
class HostEventsJobsTest {
  /**
   * Origin of this class's region; each test offsets its build from here so that builds do not
   * meet.
   */
  static final int X = 11000, Z = 5000;

  static ServerLevel level() {
    return ForgeGame.level();
  }

  @Test
  void explosionLeavesTheBlocksOfAProtectedTerritory() {
    Player player = standAt(X, Z, 14);
    BlockPos flag = new BlockPos(X + 1, 64, Z + 1);
    place(player, AWCoreBlocks.PROTECTION_FLAG.get(), flag);
    ((ProtectionFlagBlockEntity) level().m_7702_(flag)).configureTerritory(new BlockPos(X, 60, Z), new BlockPos(X + 10, 70, Z + 10), false);
    BlockPos inside = new BlockPos(X + 10, 64, Z + 5), outside = new BlockPos(X + 12, 64, Z + 5);
    level().m_7731_(inside, Blocks.f_50069_.m_49966_(), 3);
    level().m_7731_(outside, Blocks.f_50069_.m_49966_(), 3);
    // The blast centre at X+11.5 is 1.5 blocks from both test blocks, so only the territory can
    // explain why one survives and the other is gone.
    level().m_254849_(null, X + 11.5, 64.5, Z + 5.5, 2.0F, Level.ExplosionInteraction.TNT);
    assertTrue(level().m_8055_(inside).m_60713_(Blocks.f_50069_));
    assertTrue(level().m_8055_(outside).m_60795_());
  }

  @Test
  void strangerCannotPlaceBlocksInAnOwnedTerritory() {
    Player player = standAt(X, Z + 20, 10);
    BlockPos flag = new BlockPos(X + 1, 64, Z + 21);
    place(player, AWCoreBlocks.PROTECTION_FLAG.get(), flag);
    ((ProtectionFlagBlockEntity) level().m_7702_(flag)).configureTerritory(new BlockPos(X, 60, Z + 20), new BlockPos(X + 10, 70, Z + 30), false);
    Player thief = stranger("Builder");
    thief.m_6034_(X + 5, 64, Z + 25);
    BlockPos pos = new BlockPos(X + 5, 64, Z + 27);
    // The refusal must show in three ways: a FAIL result, an unchanged target position and a held
    // count still at 1, so nothing was spent.
    assertEquals(InteractionResult.FAIL, place(thief, Blocks.f_50069_, pos));
    assertTrue(level().m_8055_(pos).m_60795_());
    assertEquals(1, thief.m_21205_().m_41613_());
    thief.m_146870_();
  }

  @Test
  void followerTurnsOnWhoeverHurtsThePlayer() {
    Player player = standAt(X + 20, Z, 8);
    PlayerOwnedNpcEntity follower = spawn(NpcSpawnerItem.createCombat(), new BlockPos(X + 21, 64, Z + 1));
    // Same kind of NPC as the follower, but never told to follow, so it shows that only followers
    // react.
    PlayerOwnedNpcEntity idle = spawn(NpcSpawnerItem.createCombat(), new BlockPos(X + 21, 64, Z + 3));
    Mob spider = EntityType.f_20479_.m_20615_(level());
    spider.m_6034_(X + 26, 64, Z + 6);
    level().m_7967_(spider);
    follower.toggleFollow(player);
    // The spider is the damage source, so the follower's target must become exactly that spider.
    player.m_6469_(player.m_269291_().m_269333_(spider), 1.0F);
    player.m_21153_(player.m_21233_());
    assertSame(spider, ((Mob) follower).m_5448_());
    assertNull(((Mob) idle).m_5448_());
    spider.m_146870_();
    follower.m_146870_();
    idle.m_146870_();
  }
}
