// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.scores.Scoreboard;

public class ServerLevel extends Level implements ServerLevelAccessor {
  private final MinecraftServer server;
  private final ServerChunkCache chunkSource = new ServerChunkCache(this);
  private final DimensionDataStorage dataStorage = new DimensionDataStorage();
  private final long seed;
  private final BlockPos spawn = new BlockPos(0, 64, 0);
  private final Set<Long> forcedChunks = new HashSet<>();
  /** How many chunks each way around a player the level holds. */
  private static final int VIEW_DISTANCE = 2;

  public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed) {
    super(dimension, false);
    this.server = server;
    this.seed = seed;
  }

  @Override
  public ServerLevel m_6018_() {
    return this;
  }

  @Override
  public MinecraftServer m_7654_() {
    return server;
  }

  /** One scoreboard for the server: the overworld's. */
  @Override
  public Scoreboard m_6188_() {
    ServerLevel overworld = server == null ? null : server.m_129783_();
    return overworld == null || overworld == this ? super.m_6188_() : overworld.m_6188_();
  }

  /** The server's recipes, loaded from data. */
  @Override
  public RecipeManager m_7465_() {
    return server == null ? super.m_7465_() : server.m_129894_();
  }

  /** The ground that the chunk generator lays. */
  @Override
  protected BlockState ground(int y) {
    return chunkSource.m_8481_().groundAt(y);
  }

  public ServerChunkCache m_7726_() {
    return chunkSource;
  }

  public DimensionDataStorage m_8895_() {
    return dataStorage;
  }

  public long m_7328_() {
    return seed;
  }

  public BlockPos m_220360_() {
    // Always the fixed (0, 64, 0) in this stub, where Minecraft reads the shared spawn from the
    // level's saved data.
    return spawn;
  }

  /**
   * Built from the difficulty alone, where Minecraft also weighs the day time, the chunk's
   * inhabited time and the moon phase.
   */
  public DifficultyInstance m_6436_(BlockPos pos) {
    return new DifficultyInstance(m_46791_());
  }

  /**
   * Plains everywhere, in both overloads, where Minecraft looks the biome up in the level's
   * chunks.
   */
  public Holder<Biome> m_204166_(BlockPos pos) {
    return Biomes.PLAINS;
  }

  public Holder<Biome> m_203675_(int x, int y, int z) {
    return Biomes.PLAINS;
  }

  public BiomeManager m_7062_() {
    return new BiomeManager(this::m_203675_);
  }

  public boolean m_143319_(long chunk) {
    return m_7232_(ChunkPos.m_45592_(chunk), ChunkPos.m_45602_(chunk));
  }

  public LongSet m_8902_() {
    return new LongOpenHashSet(forcedChunks);
  }

  /** Returns whether the forced state changed. */
  public boolean setChunkForced(int chunkX, int chunkZ, boolean forced) {
    long chunk = ChunkPos.m_45589_(chunkX, chunkZ);
    if (forced) m_6325_(chunkX, chunkZ);
    return forced ? forcedChunks.add(chunk) : forcedChunks.remove(chunk);
  }

  /** Players first fetch the chunks around them, then the level ticks. */
  @Override
  public void tick() {
    for (ServerPlayer player : m_6907_()) {
      ChunkPos at = player.m_146902_();
      for (int x = -VIEW_DISTANCE; x <= VIEW_DISTANCE; x++) {
        for (int z = -VIEW_DISTANCE; z <= VIEW_DISTANCE; z++) m_6325_(at.f_45578_ + x, at.f_45579_ + z);
      }
    }
    super.tick();
  }

  public List<ServerPlayer> m_6907_() {
    List<ServerPlayer> players = new ArrayList<>();
    for (Entity entity : allEntities()) {
      if (entity instanceof ServerPlayer player) players.add(player);
    }
    return players;
  }

  public Iterable<Entity> m_8583_() {
    return allEntities();
  }

  public Entity m_8791_(UUID id) {
    for (Entity entity : allEntities()) {
      if (entity.m_20148_().equals(id)) return entity;
    }
    return null;
  }

  public boolean m_8860_(Entity entity) {
    if (m_8791_(entity.m_20148_()) != null) return false;
    m_7967_(entity);
    for (Entity passenger : entity.m_20197_()) m_8860_(passenger);
    return true;
  }

  public <T extends Entity> void m_261178_(EntityTypeTest<Entity, T> test, Predicate<? super T> filter, List<? super T> out, int limit) {
    for (Entity entity : allEntities()) {
      T cast = test.m_141992_(entity);
      if (cast != null && filter.test(cast)) {
        out.add(cast);
        if (out.size() >= limit) return;
      }
    }
  }

  /**
   * Sends nothing and always returns 0, where Minecraft sends the particles to the level's players
   * and returns how many of them got them.
   */
  public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy, double dz,
      double speed) {
    return 0;
  }
}
