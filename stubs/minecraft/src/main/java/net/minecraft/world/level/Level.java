// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.BiPredicate;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.scores.Scoreboard;

/**
 * A level held in memory: block states and block entities per position (the ground by default,
 * see ground) and a list of entities. No lighting. A chunk is held once it is fetched or written to
 * (or, on a server level, ticketed, forced or near a player); nothing is unloaded.
 */
public class Level implements LevelAccessor {
  public static final ResourceKey<Level> f_46428_ = dimension("overworld");
  public static final ResourceKey<Level> f_46429_ = dimension("the_nether");
  public final boolean f_46443_;
  public final RandomSource f_46441_ = RandomSource.m_216327_();
  private final ResourceKey<Level> dimension;
  private final Map<BlockPos, BlockState> states = new HashMap<>();
  private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
  private final List<Entity> entities = new ArrayList<>();
  private final Map<Long, LevelChunk> chunks = new HashMap<>();
  /** Told of each chunk when it is first loaded; the loader's start posts its event here. */
  public static final List<BiConsumer<Level, LevelChunk>> chunkLoadHooks = new ArrayList<>();
  // An entity joins only if every join hook agrees; explosion hooks may take blocks off the list before it blows.
  public static final List<BiPredicate<Level, Entity>> joinHooks = new ArrayList<>();
  public static final List<BiConsumer<Level, Explosion>> explosionHooks = new ArrayList<>();
  public static final List<GameEventHook> gameEventHooks = new ArrayList<>();

  public interface GameEventHook {
    void accept(Level level, Entity cause, GameEvent event, Vec3 pos);
  }
  private final WorldBorder border = new WorldBorder();
  private final GameRules gameRules = new GameRules();
  private final Scoreboard scoreboard = new Scoreboard();
  private final DamageSources damageSources = new DamageSources();
  private final RecipeManager recipes = new RecipeManager();
  protected long gameTime;
  private boolean raining;

  public Level(ResourceKey<Level> dimension, boolean clientSide) {
    this.dimension = dimension;
    this.f_46443_ = clientSide;
  }

  private static ResourceKey<Level> dimension(String name) {
    return ResourceKey.m_135785_(ResourceKey.m_135788_(new ResourceLocation("dimension")), new ResourceLocation(name));
  }

  public boolean m_5776_() {
    return f_46443_;
  }

  public ResourceKey<Level> m_46472_() {
    return dimension;
  }

  public MinecraftServer m_7654_() {
    return null;
  }

  /**
   * Every level gives the empty registry access here, where the game gives the world's full
   * registries.
   */
  public RegistryAccess m_9598_() {
    return RegistryAccess.EMPTY;
  }

  @SuppressWarnings("unchecked")
  public <T> HolderGetter<T> m_246945_(ResourceKey<? extends Registry<? extends T>> registry) {
    return (HolderGetter<T>) BuiltInRegistries.f_257047_.m_7745_(registry.m_135782_());
  }

  public RecipeManager m_7465_() {
    return recipes;
  }

  public Scoreboard m_6188_() {
    return scoreboard;
  }

  public DamageSources m_269111_() {
    return damageSources;
  }

  public GameRules m_46469_() {
    return gameRules;
  }

  public WorldBorder m_6857_() {
    return border;
  }

  public Difficulty m_46791_() {
    // Fixed at NORMAL, whereas the game reads the difficulty from the level's data.
    return Difficulty.NORMAL;
  }

  public DimensionType m_6042_() {
    return DimensionType.DEFAULT;
  }

  // time

  public long m_46467_() {
    return gameTime;
  }

  // Night: from 13000 to 23000 of each 24000-tick day.
  public boolean m_46462_() {
    long time = gameTime % 24000;
    return time >= 13000 && time < 23000;
  }

  public boolean m_46471_() {
    return raining;
  }

  /** The weather the host sets: starts or stops the rain. */
  public void setRaining(boolean raining) {
    this.raining = raining;
  }

  // height and chunks

  public int m_141937_() {
    // The overworld limits (-64 up to 320, sea level 63) hold in every dimension here, the nether
    // included; the game takes build limits from the dimension type.
    return -64;
  }

  public int m_151558_() {
    return 320;
  }

  public int m_5736_() {
    return 63;
  }

  public boolean m_151570_(BlockPos pos) {
    return pos.m_123342_() < m_141937_() || pos.m_123342_() >= m_151558_();
  }

  public boolean m_46805_(BlockPos pos) {
    return !m_151570_(pos);
  }

  public boolean m_46749_(BlockPos pos) {
    return m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
  }

  public boolean m_7232_(int chunkX, int chunkZ) {
    return chunks.containsKey(ChunkPos.m_45589_(chunkX, chunkZ));
  }

  /** Whether every chunk of the block area is held. */
  public boolean m_151572_(int minX, int minZ, int maxX, int maxZ) {
    for (int x = minX >> 4; x <= maxX >> 4; x++) {
      for (int z = minZ >> 4; z <= maxZ >> 4; z++) {
        if (!m_7232_(x, z)) return false;
      }
    }
    return true;
  }

  public LevelChunk m_6325_(int chunkX, int chunkZ) {
    LevelChunk chunk = chunks.get(ChunkPos.m_45589_(chunkX, chunkZ));
    if (chunk == null) {
      chunk = new LevelChunk(this, new ChunkPos(chunkX, chunkZ));
      chunks.put(ChunkPos.m_45589_(chunkX, chunkZ), chunk);
      // A chunk first touched counts as newly generated and loaded.
      for (BiConsumer<Level, LevelChunk> hook : chunkLoadHooks) hook.accept(this, chunk);
    }
    return chunk;
  }

  public LevelChunk m_46745_(BlockPos pos) {
    return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
  }

  public LevelChunk m_46865_(BlockPos pos) {
    return m_46745_(pos);
  }

  /** Block entities of one chunk, keyed by position. */
  public Map<BlockPos, BlockEntity> blockEntitiesIn(ChunkPos chunk) {
    Map<BlockPos, BlockEntity> found = new LinkedHashMap<>();
    blockEntities.forEach((pos, be) -> {
      if (pos.m_123341_() >> 4 == chunk.f_45578_ && pos.m_123343_() >> 4 == chunk.f_45579_) found.put(pos, be);
    });
    return found;
  }

  // blocks

  @Override
  public BlockState m_8055_(BlockPos pos) {
    BlockState state = states.get(pos);
    return state == null ? ground(pos.m_123342_()) : state;
  }

  /** What a position never set holds at this height: air, unless the level has ground. */
  protected BlockState ground(int y) {
    return Blocks.f_50016_.m_49966_();
  }

  @Override
  public FluidState m_6425_(BlockPos pos) {
    return m_8055_(pos).m_60819_();
  }

  @Override
  public BlockEntity m_7702_(BlockPos pos) {
    return blockEntities.get(pos);
  }

  public boolean m_46859_(BlockPos pos) {
    return m_8055_(pos).m_60795_();
  }

  /**
   * Flags as in the game: 1 notifies neighbours, 16 skips neighbour shape updates. The old block
   * is told it is removed (dropping its block entity) and a block entity is made for the new one.
   */
  public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
    if (m_151570_(pos)) return false;
    pos = pos.m_7949_();
    BlockState old = m_8055_(pos);
    if (old == state) return false;
    // Writing to a chunk fetches it, as the game does.
    m_46745_(pos);
    if (state == ground(pos.m_123342_())) states.remove(pos);
    else states.put(pos, state);
    // Only the old state's removal callback runs; unlike the game, the new state's placement
    // callback is never called.
    old.m_60753_(this, pos, state, false);
    if (state.m_60734_() instanceof EntityBlock entityBlock) {
      BlockEntity existing = blockEntities.get(pos);
      if (existing == null) {
        BlockEntity created = entityBlock.m_142194_(pos, state);
        if (created != null) m_151523_(created);
      } else {
        existing.m_155250_(state);
      }
    }
    if ((flags & 1) != 0) m_46672_(pos, state.m_60734_());
    if ((flags & 16) == 0) {
      for (Direction direction : Direction.values()) {
        BlockPos neighbor = pos.m_121945_(direction);
        BlockState neighborState = m_8055_(neighbor);
        BlockState updated = neighborState.m_60728_(direction.m_122424_(), state, this, neighbor, pos);
        if (updated != neighborState) m_7731_(neighbor, updated, flags & ~1);
      }
    }
    return true;
  }

  public boolean m_7471_(BlockPos pos, boolean moving) {
    return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
  }

  public boolean m_46961_(BlockPos pos, boolean drop) {
    return m_46953_(pos, drop, null);
  }

  public boolean m_46953_(BlockPos pos, boolean drop, Entity breaker) {
    BlockState state = m_8055_(pos);
    if (state.m_60795_()) return false;
    if (drop && this instanceof net.minecraft.server.level.ServerLevel server) {
      for (ItemStack stack : Block.m_49874_(state, server, pos, m_7702_(pos), breaker, ItemStack.f_41583_)) {
        Block.m_49840_(this, pos, stack);
      }
    }
    return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
  }

  public void m_151523_(BlockEntity blockEntity) {
    BlockPos pos = blockEntity.m_58899_();
    BlockEntity old = blockEntities.put(pos, blockEntity);
    if (old != null && old != blockEntity) old.m_7651_();
    blockEntity.m_142339_(this);
    blockEntity.m_6339_();
  }

  public void m_46747_(BlockPos pos) {
    BlockEntity removed = blockEntities.remove(pos);
    if (removed != null) removed.m_7651_();
  }

  public void m_46672_(BlockPos pos, Block block) {
    for (Direction direction : Direction.values()) {
      BlockPos neighbor = pos.m_121945_(direction);
      m_8055_(neighbor).m_60690_(this, neighbor, block, pos, false);
    }
  }

  public boolean m_276867_(BlockPos pos) {
    for (Direction direction : Direction.values()) {
      BlockPos neighbor = pos.m_121945_(direction);
      if (m_8055_(neighbor).m_60746_(this, neighbor, direction) > 0) return true;
    }
    return false;
  }

  /**
   * Does nothing here; in the game a server level sends the change to the clients watching that
   * chunk.
   */
  public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
  }

  public boolean m_7966_(Player player, BlockPos pos) {
    // Only the world border decides; spawn protection, which the game's server level also checks,
    // plays no part.
    return border.m_61937_(pos);
  }

  public int m_6924_(Heightmap.Types type, int x, int z) {
    BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
    for (int y = m_151558_() - 1; y >= m_141937_(); y--) {
      if (type.matches(m_8055_(pos.m_122178_(x, y, z)))) return y + 1;
    }
    return m_141937_();
  }

  public boolean m_45527_(BlockPos pos) {
    return pos.m_123342_() >= m_6924_(Heightmap.Types.WORLD_SURFACE, pos.m_123341_(), pos.m_123343_());
  }

  public int m_46803_(BlockPos pos) {
    // Sky light only, all or nothing: 15 by day where the sky is open above, otherwise 0; block
    // light from torches or lava never counts.
    return !m_46462_() && m_45527_(pos) ? 15 : 0;
  }

  /** Steps along the ray in small increments and reports the first block whose collision box it enters. */
  public BlockHitResult m_45547_(ClipContext context) {
    Vec3 from = context.from;
    Vec3 to = context.to;
    Vec3 delta = to.m_82546_(from);
    // Twenty samples per block of length: a 3-block ray takes 60 steps, one every 0.05 blocks,
    // where the game walks each crossed block exactly.
    int steps = Math.max(1, (int) Math.ceil(delta.m_82553_() * 20));
    BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
    for (int i = 0; i <= steps; i++) {
      Vec3 point = from.m_82549_(delta.m_82490_((double) i / steps));
      pos.m_122178_((int) Math.floor(point.f_82479_), (int) Math.floor(point.f_82480_), (int) Math.floor(point.f_82481_));
      BlockState state = m_8055_(pos);
      boolean hit = context.fluid == ClipContext.Fluid.ANY && !state.m_60819_().m_76178_()
          || context.fluid == ClipContext.Fluid.SOURCE_ONLY && state.m_60819_().m_76170_();
      for (AABB box : state.m_60812_(this, pos).m_83299_()) {
        hit |= box.m_82386_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()).m_82390_(point);
      }
      if (hit) {
        Vec3 back = i == 0 ? from : from.m_82549_(delta.m_82490_((double) (i - 1) / steps));
        return new BlockHitResult(point, Direction.m_122366_(back.f_82479_ - point.f_82479_, back.f_82480_ - point.f_82480_,
            back.f_82481_ - point.f_82481_), pos.m_7949_().m_7918_(0, 0, 0), false);
      }
    }
    return BlockHitResult.m_82426_(to, Direction.m_122366_(-delta.f_82479_, -delta.f_82480_, -delta.f_82481_), BlockPos.m_274446_(to));
  }

  /** Collision shapes of the blocks that the box touches. */
  public Iterable<VoxelShape> m_186434_(Entity entity, AABB box) {
    List<VoxelShape> shapes = new ArrayList<>();
    for (BlockPos pos : BlockPos.m_121940_(BlockPos.m_274561_(box.f_82288_, box.f_82289_, box.f_82290_),
        BlockPos.m_274561_(box.f_82291_, box.f_82292_, box.f_82293_))) {
      VoxelShape shape = m_8055_(pos).m_60812_(this, pos);
      for (AABB part : shape.m_83299_()) {
        if (part.m_82386_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()).m_82381_(box)) {
          shapes.add(shape);
          break;
        }
      }
    }
    return shapes;
  }

  public boolean m_45756_(Entity entity, AABB box) {
    return !m_186434_(entity, box).iterator().hasNext();
  }

  public boolean m_46855_(AABB box) {
    for (BlockPos pos : BlockPos.m_121940_(BlockPos.m_274561_(box.f_82288_, box.f_82289_, box.f_82290_),
        BlockPos.m_274561_(box.f_82291_, box.f_82292_, box.f_82293_))) {
      if (!m_6425_(pos).m_76178_()) return true;
    }
    return false;
  }

  /** Removes the breakable blocks within the radius unless the interaction is NONE; entities are not hurt. */
  public Explosion m_254849_(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
    Explosion explosion = new Explosion(this, source, x, y, z, radius);
    // BLOCK, MOB and TNT act alike here; the game turns MOB into no block damage when mobGriefing
    // is false.
    if (interaction != ExplosionInteraction.NONE) {
      int r = (int) Math.ceil(radius);
      BlockPos center = BlockPos.m_274561_(x, y, z);
      for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-r, -r, -r), center.m_7918_(r, r, r))) {
        BlockState state = m_8055_(pos);
        // Resistance is ignored: every block that can be broken at all (destroy speed not
        // negative, so not bedrock) inside the sphere goes, where the game casts rays weakened by
        // each block's resistance.
        if (!state.m_60795_() && state.m_60800_(this, pos) >= 0 && pos.m_123331_(center) <= radius * radius) {
          explosion.m_46081_().add(pos.m_7949_());
        }
      }
      if (!f_46443_) {
        for (BiConsumer<Level, Explosion> hook : explosionHooks) hook.accept(this, explosion);
        explosion.blowUp();
      }
    }
    return explosion;
  }

  // effects the stand-in does not show

  public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
  }

  public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
  }

  public void m_46796_(int type, BlockPos pos, int data) {
  }

  public void m_7696_(BlockPos pos, Block block, int type, int data) {
  }

  public void m_7605_(Entity entity, byte event) {
  }

  // Game events reach only the hooks (no listeners or vibrations).
  public void m_220400_(Entity entity, GameEvent event, Vec3 pos) {
    for (GameEventHook hook : gameEventHooks) hook.accept(this, entity, event, pos);
  }

  public void m_142346_(Entity entity, GameEvent event, BlockPos pos) {
    m_220400_(entity, event, Vec3.m_82512_(pos));
  }

  // entities

  public boolean m_7967_(Entity entity) {
    if (entity == null || entities.contains(entity)) return false;
    for (BiPredicate<Level, Entity> hook : joinHooks) if (!hook.test(this, entity)) return false;
    entities.add(entity);
    return true;
  }

  public Entity m_6815_(int id) {
    for (Entity entity : entities) {
      if (entity.m_19879_() == id) return entity;
    }
    return null;
  }

  public Player m_46003_(UUID id) {
    for (Entity entity : entities) {
      if (entity instanceof Player player && entity.m_20148_().equals(id)) return player;
    }
    return null;
  }

  /** Every entity still in the level, in the order they were added. */
  public List<Entity> allEntities() {
    entities.removeIf(Entity::m_213877_);
    return new ArrayList<>(entities);
  }

  public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
    List<T> found = new ArrayList<>();
    for (Entity entity : allEntities()) {
      if (type.isInstance(entity) && entity.m_20191_().m_82381_(box) && filter.test(type.cast(entity))) found.add(type.cast(entity));
    }
    return found;
  }

  public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
    return m_6443_(type, box, entity -> true);
  }

  public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
    return m_6443_(Entity.class, box, entity -> entity != except && filter.test(entity));
  }

  public List<Entity> m_45933_(Entity except, AABB box) {
    return m_6249_(except, box, entity -> true);
  }

  public <T extends Entity> List<T> m_142425_(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> filter) {
    List<T> found = new ArrayList<>();
    for (Entity entity : m_6443_(Entity.class, box, e -> true)) {
      T cast = test.m_141992_(entity);
      if (cast != null && filter.test(cast)) found.add(cast);
    }
    return found;
  }

  /** One game tick: time, block entity tickers, then entities (riders follow their vehicles). */
  public void tick() {
    gameTime++;
    for (BlockEntity blockEntity : new ArrayList<>(blockEntities.values())) {
      if (!blockEntity.m_58901_()) tickBlockEntity(blockEntity);
    }
    for (Entity entity : allEntities()) {
      if (!entity.m_213877_() && !entity.m_20159_()) {
        entity.m_8119_();
        tickPassengers(entity);
      }
    }
    entities.removeIf(Entity::m_213877_);
  }

  private void tickPassengers(Entity vehicle) {
    for (Entity passenger : List.copyOf(vehicle.m_20197_())) {
      if (!passenger.m_213877_()) {
        passenger.m_6083_();
        tickPassengers(passenger);
      }
    }
  }

  @SuppressWarnings("unchecked")
  private <T extends BlockEntity> void tickBlockEntity(T blockEntity) {
    BlockState state = blockEntity.m_58900_();
    if (state.m_60734_() instanceof EntityBlock entityBlock) {
      BlockEntityTicker<T> ticker = entityBlock.m_142354_(this, state,
          (net.minecraft.world.level.block.entity.BlockEntityType<T>) blockEntity.m_58903_());
      if (ticker != null) ticker.m_155252_(this, blockEntity.m_58899_(), state, blockEntity);
    }
  }

  public enum ExplosionInteraction {
    NONE, BLOCK, MOB, TNT
  }
}
