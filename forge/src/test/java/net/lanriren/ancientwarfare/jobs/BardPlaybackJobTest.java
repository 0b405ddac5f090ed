/*
 * On the shared Forge game, spawns a bard on a floor at x 12000 and gives it a one-track playlist
 * naming a small file written into the bard music library. It also gives the client a level built
 * from the server level. SongFileReader records the names of the songs it opens: with the player
 * beside the bard, the song must be opened within three ticks. After the player moves 200 blocks
 * away and one tick passes, the record is cleared, and three more ticks must open nothing. The
 * finally block clears the client level, deletes the file and removes the bard.
 */
package net.lanriren.ancientwarfare.jobs;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.lanriren.ancientwarfare.core.client.BardMusicLibrary;
import net.lanriren.ancientwarfare.core.common.npc.BardTrack;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.entity.BardNpcEntity;
import net.lanriren.ancientwarfare.core.item.NpcSpawnerItem;
import org.junit.jupiter.api.Test;

/** The client takes up the nearest bard's playlist and lets it go out of range; region x = 12000..12500. */
class BardPlaybackJobTest {
  @Test
  void nearbyBardsSongStartsAndStopsBeyondRange() throws Exception {
    ServerPlayer player = ForgeGame.player();
    ForgeGame.floor(12000, 0, 7);
    player.m_6021_(12000.5, 64, 0.5);
    List<Entity> before = ForgeGame.level().allEntities();
    player.m_21008_(InteractionHand.MAIN_HAND, NpcSpawnerItem.createBard());
    BlockPos floor = new BlockPos(12004, 63, 4);
    player.m_21205_().m_41720_().m_6225_(new UseOnContext(player, InteractionHand.MAIN_HAND,
        new BlockHitResult(Vec3.m_82512_(floor), Direction.UP, floor, false)));
    List<Entity> added = ForgeGame.level().allEntities();
    added.removeAll(before);
    // The bard is found by comparing entity lists from before and after the spawner use; the cast
    // fails if the first new entity is not a bard.
    BardNpcEntity bard = (BardNpcEntity) added.get(0);
    // A song file that only the tests' sound reader takes; the host may have no mixer to play it on.
    File song = BardMusicLibrary.file("bard_test.song");
    Files.writeString(song.toPath(), "song");
    AWCorePlatform.setBardTracks(bard.m_19879_(), List.of(new BardTrack("bard_test.song", "Test", 1, 0, 0, 1)));
    Minecraft mc = Minecraft.m_91087_();
    mc.f_91073_ = new ClientLevel(ForgeGame.level());
    try {
      mc.f_91072_.joinedPlayer();
      ForgeGame.ticks(3);
      assertTrue(SongFileReader.OPENED.contains("bard_test.song"), "the bard's song starts");
      // At x 12200.5 the player is about 196 blocks from the bard at x 12004, and the test treats
      // that as beyond range.
      player.m_6021_(12200.5, 64, 0.5);
      mc.f_91072_.joinedPlayer();
      ForgeGame.ticks(1);
      // The record is cleared after one tick at the new position, so an open during that tick is
      // not counted; only the next three ticks must open nothing.
      SongFileReader.OPENED.clear();
      ForgeGame.ticks(3);
      assertTrue(SongFileReader.OPENED.isEmpty(), "out of range, no song starts again");
    } finally {
      mc.f_91073_ = null;
      song.delete();
      bard.m_146870_();
    }
  }
}
