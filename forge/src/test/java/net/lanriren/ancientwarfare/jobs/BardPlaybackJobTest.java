package net.lanriren.ancientwarfare.jobs;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.lanriren.ancientwarfare.core.client.BardMusicLibrary;
import net.lanriren.ancientwarfare.core.client.BardMusicPlaybackManager;
import net.lanriren.ancientwarfare.core.common.npc.BardTrack;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.entity.BardNpcEntity;
import net.lanriren.ancientwarfare.core.item.NpcSpawnerItem;
import org.junit.jupiter.api.Test;

/** K4: the client takes up the nearest bard's playlist and lets it go out of range; region x = 12000..12500. */
class BardPlaybackJobTest {
  @Test
  void clientTakesUpNearbyBardWithoutASoundDeviceAndDropsItBeyondRange() throws Exception {
    ServerPlayer player = ForgeGame.player();
    for (int x = 0; x < 8; x++) {
      for (int z = 0; z < 8; z++) ForgeGame.level().m_7731_(new BlockPos(12000 + x, 63, z), Blocks.f_50069_.m_49966_(), 3);
    }
    player.m_6021_(12000.5, 64, 0.5);
    List<Entity> before = ForgeGame.level().allEntities();
    player.m_21008_(InteractionHand.MAIN_HAND, NpcSpawnerItem.createBard());
    BlockPos floor = new BlockPos(12004, 63, 4);
    player.m_21205_().m_41720_().m_6225_(new UseOnContext(player, InteractionHand.MAIN_HAND,
        new BlockHitResult(Vec3.m_82512_(floor), Direction.UP, floor, false)));
    List<Entity> added = ForgeGame.level().allEntities();
    added.removeAll(before);
    BardNpcEntity bard = (BardNpcEntity) added.get(0);
    // A real (silent) wav: the host may have no mixer, so opening the clip can fail.
    File song = BardMusicLibrary.file("k4_test.wav");
    AudioFormat format = new AudioFormat(8000, 8, 1, true, false);
    AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[8000]), format, 8000), AudioFileFormat.Type.WAVE, song);
    AWCorePlatform.setBardTracks(bard.m_19879_(), List.of(new BardTrack("k4_test.wav", "Test", 1, 0, 0, 1)));
    Minecraft mc = Minecraft.m_91087_();
    mc.f_91073_ = new ClientLevel(ForgeGame.level());
    Field active = BardMusicPlaybackManager.class.getDeclaredField("activeBard");
    active.setAccessible(true);
    try {
      mc.f_91072_.joinedPlayer();
      ForgeGame.ticks(3);
      assertSame(bard, active.get(null));
      player.m_6021_(12200.5, 64, 0.5);
      mc.f_91072_.joinedPlayer();
      ForgeGame.ticks(1);
      assertNull(active.get(null));
    } finally {
      mc.f_91073_ = null;
      song.delete();
      bard.m_146870_();
    }
  }
}
