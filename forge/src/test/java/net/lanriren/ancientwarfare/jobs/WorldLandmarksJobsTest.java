package net.lanriren.ancientwarfare.jobs;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.lanriren.ancientwarfare.core.structure.AwsWorldGenerationData;
import net.lanriren.ancientwarfare.core.structure.AwsWorldGenerator;
import net.lanriren.ancientwarfare.core.structure.AwtWorldGenerator;
import org.junit.jupiter.api.Test;

/** W3 dwarf city and W4 Nether landmarks, generated from chunk loads and server ticks. Region x = 10000.. */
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

  /** The world seed's roll (1 in 6 for the city's weight 1) that lets a cliff chunk try the city. */
  static boolean cityRoll(long seed, ChunkPos c) {
    return RandomSource.m_216335_(seed ^ c.f_45578_ * 341873128712L ^ c.f_45579_ * 132897987541L ^ 0x39410c11f5L).m_188503_(6) < 1;
  }

  @Test
  void dwarfCityIsSurveyedAndCarvedIntoADeepMountain() {
    ServerLevel level = ForgeGame.level();
    // The first candidate chunk whose roll tries the city, away from its region's town candidate.
    ChunkPos chunk;
    for (int rx = 10000 / 16 / 12; ; rx++) {
      chunk = candidate(level, rx, 30000 / 16 / 12);
      ChunkPos town = AwtWorldGenerator.candidateChunk(level.m_7328_(), chunk);
      if (cityRoll(level.m_7328_(), chunk) && Math.max(Math.abs(town.f_45578_ - chunk.f_45578_), Math.abs(town.f_45579_ - chunk.f_45579_)) >= 10) break;
    }
    // A stone plain south of a cliff face at z0; the mountain behind it reaches 26 blocks up and
    // 124 blocks in (the roof and street samples), and a dry ledge lies beyond its east flank.
    int x0 = chunk.m_45604_(), z0 = chunk.m_45605_() + 8;
    fill(level, x0 - 8, 63, z0, x0 + 24, 63, z0 + 16, Blocks.f_50069_);
    fill(level, x0 - 30, 62, z0 - 124, x0 + 38, 89, z0 - 1, Blocks.f_50069_);
    fill(level, x0 + 59, 45, z0 - 135, x0 + 70, 45, z0 - 135, Blocks.f_50069_);
    fill(level, x0 + 59, 46, z0 - 135, x0 + 70, 63, z0 - 135, Blocks.f_50016_);
    level.m_6325_(chunk.f_45578_, chunk.f_45579_);
    String city = "MohawkyPack1.12.2V72/normal/AWNationDwarf/DwarfRiftcrestCity.aws";
    assertTrue(tickUntil(6000, () -> entry(level, city) != null));
    AwsWorldGenerationData.Entry e = entry(level, city);
    assertTrue(e.maxZ() <= z0 && e.minZ() < z0 - 2, "carved into the cliff face");
    assertTrue(count(level, e, Blocks.f_50222_) > 20);
  }

  /** Whether the seed picks this region for a landmark of the given stride (one region in stride²). */
  static boolean landmarkRegion(long seed, int stride, int rx, int rz) {
    long cx = Math.floorDiv(rx, stride), cz = Math.floorDiv(rz, stride);
    RandomSource random = RandomSource.m_216335_(seed ^ cx * 341873128712L ^ cz * 132897987541L ^ 4931118805679L + stride);
    return Math.floorMod(rx, stride) == random.m_188503_(stride) && Math.floorMod(rz, stride) == random.m_188503_(stride);
  }

  @Test
  void netherPortIsBuiltOnALavaShore() {
    ServerLevel nether = ForgeGame.CONSOLE.nether;
    long seed = nether.m_7328_();
    int rx = 10000 / 16 / 12, rz = 20000 / 16 / 12;
    // A region chosen for the port only (stride 4), not for the valley city (6) or capital (9).
    while (!landmarkRegion(seed, 4, rx, rz) || landmarkRegion(seed, 6, rx, rz) || landmarkRegion(seed, 9, rx, rz)) rx++;
    ChunkPos chunk = candidate(nether, rx, rz);
    // A netherrack ledge at y 40 in the chunk's middle, the port's dock floor 15 above to the
    // south-east and an open lava sea just below the ledge to the east (the layout's survey points).
    int ax = chunk.m_151390_(), ay = 40, az = chunk.m_151393_();
    fill(nether, ax - 3, ay, az - 6, ax + 3, ay, az + 6, Blocks.f_50134_);
    fill(nether, ax + 13, ay + 15, az + 36, ax + 79, ay + 15, az + 48, Blocks.f_50134_);
    fill(nether, ax + 8, ay - 1, az - 2, ax + 84, ay - 1, az + 26, Blocks.f_49991_);
    nether.m_6325_(chunk.f_45578_, chunk.f_45579_);
    String port = "SamplePack1.12.2V72/normal/AWNationDemon/DemonLavaSeaFreightPort.aws";
    assertTrue(tickUntil(6000, () -> entry(nether, port) != null));
    assertTrue(count(nether, entry(nether, port), Blocks.f_50722_) > 20);
  }
}
