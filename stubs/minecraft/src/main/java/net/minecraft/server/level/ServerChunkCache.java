// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.RandomState;

/** The level's chunks: a ticket fetches its chunk at once and is remembered; nothing is unloaded. */
public class ServerChunkCache {
  private final ServerLevel level;
  private final ChunkGenerator generator;
  private final RandomState randomState = new RandomState();
  private final List<Object> tickets = new ArrayList<>();

  public ServerChunkCache(ServerLevel level) {
    this.level = level;
    this.generator = new ChunkGenerator(level);
  }

  /** The chunk if the level holds it, else null; asking loads nothing. */
  public LevelChunk m_7131_(int chunkX, int chunkZ) {
    return level.m_7232_(chunkX, chunkZ) ? level.m_6325_(chunkX, chunkZ) : null;
  }

  public <T> void m_8387_(TicketType<T> type, ChunkPos pos, int distance, T value) {
    tickets.add(List.of(type, pos, value));
    level.m_6325_(pos.f_45578_, pos.f_45579_);
  }

  public <T> void m_8438_(TicketType<T> type, ChunkPos pos, int distance, T value) {
    tickets.remove(List.of(type, pos, value));
  }

  // Forge overloads with forced ticking
  public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value, boolean forceTicks) {
    m_8387_(type, pos, distance, value);
  }

  public <T> void removeRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value, boolean forceTicks) {
    m_8438_(type, pos, distance, value);
  }

  public ChunkGenerator m_8481_() {
    return generator;
  }

  public RandomState m_214994_() {
    return randomState;
  }
}
