// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
  private final Level server;

  public ClientLevel(ResourceKey<Level> dimension) {
    super(dimension, true);
    this.server = null;
  }

  // Nothing is synced: a joined client sees the server's level itself (blocks, block entities,
  // also through its chunks, entities, time, recipes) but as a client-side level.
  public ClientLevel(Level server) {
    super(server.m_46472_(), true);
    this.server = server;
  }

  public Iterable<Entity> m_104735_() { return allEntities(); }

  @Override
  public BlockState m_8055_(BlockPos pos) { return server == null ? super.m_8055_(pos) : server.m_8055_(pos); }

  @Override
  public BlockEntity m_7702_(BlockPos pos) { return server == null ? super.m_7702_(pos) : server.m_7702_(pos); }

  @Override
  public Map<BlockPos, BlockEntity> blockEntitiesIn(ChunkPos chunk) { return server == null ? super.blockEntitiesIn(chunk) : server.blockEntitiesIn(chunk); }

  @Override
  public Entity m_6815_(int id) { return server == null ? super.m_6815_(id) : server.m_6815_(id); }

  @Override
  public List<Entity> allEntities() { return server == null ? super.allEntities() : server.allEntities(); }

  @Override
  public long m_46467_() { return server == null ? super.m_46467_() : server.m_46467_(); }

  @Override
  public RecipeManager m_7465_() { return server == null ? super.m_7465_() : server.m_7465_(); }
}
