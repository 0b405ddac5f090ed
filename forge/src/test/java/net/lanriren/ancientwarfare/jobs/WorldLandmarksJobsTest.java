package net.lanriren.ancientwarfare.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.lanriren.ancientwarfare.core.entity.GateEntity;
import net.lanriren.ancientwarfare.core.structure.AwsWorldGenerationData;
import net.lanriren.ancientwarfare.core.structure.AwsWorldGenerator;
import net.lanriren.ancientwarfare.core.structure.AwtWorldGenerator;
import net.lanriren.ancientwarfare.core.structure.NaturalGateTerritory;
import org.junit.jupiter.api.Test;

/** The dwarf city, Nether landmarks and a generated gate's faction, generated as the game does. Region x = 10000.. */
class WorldLandmarksJobsTest {
  /** Fills the box from a to b (inclusive) with the block. */
  static void fill(ServerLevel level, int x1, int y1, int z1, int x2, int y2, int z2, Block block) {
    for (int x = x1; x <= x2; x++) {
      for (int z = z1; z <= z2; z++) {
        for (int y = y1; y <= y2; y++) level.m_7731_(new BlockPos(x, y, z), block.m_49966_(), 2 | 16);
      }
    }
  }

  static AwsWorldGenerationData.Entry entry(ServerLevel level, String template) {
    return AwsWorldGenerationData.get(level).entries().stream().filter(e -> e.template().equals(template)).findFirst().orElse(null);
  }

  static boolean tickUntil(int max, BooleanSupplier test) {
    for (int i = 0; i < max && !test.getAsBoolean(); i++) ForgeGame.ticks(1);
    return test.getAsBoolean();
  }

  static long count(ServerLevel level, AwsWorldGenerationData.Entry e, Block block) {
    long n = 0;
    for (BlockPos pos : BlockPos.m_121940_(new BlockPos(e.minX(), e.minY(), e.minZ()), new BlockPos(e.maxX(), e.maxY(), e.maxZ()))) {
      if (level.m_8055_(pos).m_60713_(block)) n++;
    }
    return n;
  }

  /** The AWS candidate chunk of region (rx, rz) (regions of 12 by 12 chunks). */
  static ChunkPos candidate(ServerLevel level, int rx, int rz) {
    for (int i = 0; ; i++) {
      ChunkPos c = new ChunkPos(rx * 12 + i % 12, rz * 12 + i / 12);
      if (AwsWorldGenerator.isCandidateChunk(level.m_7328_(), c)) return c;
    }
  }

  @Test
  void dwarfCityIsCarvedIntoADeepMountainByTheGenerateCommand() {
    ServerLevel level = ForgeGame.level();
    // A chunk away from its region's town candidate; the command tries the chunk north-west of the player first.
    ChunkPos chunk = new ChunkPos(10000 >> 4, 30000 >> 4);
    for (ChunkPos town; Math.max(Math.abs((town = AwtWorldGenerator.candidateChunk(level.m_7328_(), chunk)).f_45578_ - chunk.f_45578_),
        Math.abs(town.f_45579_ - chunk.f_45579_)) < 10; ) {
      chunk = new ChunkPos(chunk.f_45578_ + 1, chunk.f_45579_);
    }
    // A stone plain south of a cliff face at z0; the mountain behind it reaches 26 blocks up and
    // 124 blocks in (the roof and street samples), and a dry ledge lies beyond its east flank.
    int x0 = chunk.m_45604_(), z0 = chunk.m_45605_() + 8;
    fill(level, x0 - 8, 63, z0, x0 + 24, 63, z0 + 16, Blocks.f_50069_);
    fill(level, x0 - 30, 62, z0 - 124, x0 + 38, 89, z0 - 1, Blocks.f_50069_);
    fill(level, x0 + 59, 45, z0 - 135, x0 + 70, 45, z0 - 135, Blocks.f_50069_);
    fill(level, x0 + 59, 46, z0 - 135, x0 + 70, 63, z0 - 135, Blocks.f_50016_);
    ForgeGame.player().m_6034_(chunk.m_45604_() + 24, 64, chunk.m_45605_() + 24);
    assertTrue(ForgeGame.command("awworldgen generate").startsWith("AWS generation accepted"));
    String city = "MohawkyPack1.12.2V72/normal/AWNationDwarf/DwarfRiftcrestCity.aws";
    assertTrue(tickUntil(6000, () -> entry(level, city) != null));
    AwsWorldGenerationData.Entry e = entry(level, city);
    assertTrue(e.maxZ() <= z0 && e.minZ() < z0 - 2, "carved into the cliff face");
    assertTrue(count(level, e, Blocks.f_50222_) > 20);
  }

  @Test
  void netherPortIsBuiltOnALavaShore() {
    ServerLevel nether = ForgeGame.CONSOLE.nether;
    ChunkPos chunk = new ChunkPos(10000 >> 4, 20000 >> 4);
    // A netherrack ledge at y 40 in the chunk's middle, the port's dock floor 15 above to the
    // south-east and an open lava sea just below the ledge to the east (the layout's survey points).
    int ax = chunk.m_151390_(), ay = 40, az = chunk.m_151393_();
    fill(nether, ax - 3, ay, az - 6, ax + 3, ay, az + 6, Blocks.f_50134_);
    fill(nether, ax + 13, ay + 15, az + 36, ax + 79, ay + 15, az + 48, Blocks.f_50134_);
    fill(nether, ax + 8, ay - 1, az - 2, ax + 84, ay - 1, az + 26, Blocks.f_49991_);
    // What the generate command does where its player stands.
    assertTrue(AwsWorldGenerator.generateAt(nether, chunk, true));
    String port = "SamplePack1.12.2V72/normal/AWNationDemon/DemonLavaSeaFreightPort.aws";
    assertTrue(tickUntil(6000, () -> entry(nether, port) != null));
    assertTrue(count(nether, entry(nether, port), Blocks.f_50722_) > 20);
  }

  @Test
  void naturalHutsGateTakesTheHutsFaction() {
    ServerLevel level = ForgeGame.level();
    ChunkPos chunk = candidate(level, 10000 / 16 / 12, 40000 / 16 / 12);
    ForgeGame.floor(chunk.m_45604_() - 40, chunk.m_45605_() - 40, 96);
    level.m_6325_(chunk.f_45578_, chunk.f_45579_);
    Supplier<AwsWorldGenerationData.Entry> hut = () -> AwsWorldGenerationData.get(level).entries().stream()
        .filter(e -> e.template().equals("basic/ground/StoneHut.aws") && e.horizontalDistanceSquared(chunk.m_151390_(), chunk.m_151393_()) < 64 * 64)
        .findFirst().orElse(null);
    assertTrue(tickUntil(6000, () -> hut.get() != null));
    AwsWorldGenerationData.Entry e = hut.get();
    GateEntity gate = level.m_45976_(GateEntity.class, new AABB(e.minX(), e.minY(), e.minZ(), e.maxX() + 1, e.maxY() + 1, e.maxZ() + 1)).get(0);
    assertEquals("bandit", NaturalGateTerritory.faction(level, gate));
  }
}
