// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level.block.state;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
  public static final Codec<BlockState> f_61039_ = new Codec<>() {
    @SuppressWarnings("unchecked")
    @Override
    public <T> DataResult<T> encodeStart(DynamicOps<T> ops, BlockState input) {
      // Whatever ops is given, the NBT compound is cast to T, so only NBT ops get a usable result,
      // while the game's codec encodes through any ops.
      return DataResult.success((T) NbtUtils.m_129202_(input));
    }

    @Override
    public <T> DataResult<BlockState> parse(DynamicOps<T> ops, T input) {
      return input instanceof CompoundTag tag ? DataResult.success(NbtUtils.m_247651_(null, tag))
          : DataResult.error(() -> "Not a block state: " + input);
    }
  };
  private final Block owner;
  private final Map<Property<?>, Comparable<?>> values;
  private final Map<Map<Property<?>, Comparable<?>>, BlockState> table;

  BlockState(Block owner, Map<Property<?>, Comparable<?>> values, Map<Map<Property<?>, Comparable<?>>, BlockState> table) {
    this.owner = owner;
    this.values = values;
    this.table = table;
  }

  public Block m_60734_() {
    return owner;
  }

  public boolean m_60713_(Block block) {
    return owner == block;
  }

  public boolean m_204336_(TagKey<Block> tag) {
    return BuiltInRegistries.f_256975_.m_263177_(owner).m_203656_(tag);
  }

  public RenderShape m_60799_() {
    return owner.m_7514_(this);
  }

  public boolean m_60795_() {
    return owner.f_60439_.air;
  }

  public boolean m_155947_() {
    return owner instanceof EntityBlock;
  }

  public boolean m_247087_() {
    return owner.f_60439_.replaceable;
  }

  public boolean m_60629_(BlockPlaceContext context) {
    // The context is ignored in this stub, unlike the game, where even the default also refuses
    // when the placing item is this block's own item.
    return m_247087_();
  }

  public boolean m_60815_() {
    return owner.f_60439_.canOcclude;
  }

  public boolean m_60710_(LevelReader level, BlockPos pos) {
    return owner.m_7898_(this, level, pos);
  }

  public float m_60800_(BlockGetter level, BlockPos pos) {
    return owner.f_60439_.destroyTime;
  }

  public SoundType m_60827_() {
    return owner.f_60439_.soundType;
  }

  public FluidState m_60819_() {
    // Only liquid blocks give a fluid in this stub, while the game asks every block, so
    // waterlogged states report water there.
    return owner instanceof LiquidBlock liquid ? liquid.m_5888_(this) : Fluids.f_76191_.m_76145_();
  }

  public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
    // This stub passes a null collision context where the game passes an empty one.
    return owner.m_5939_(this, level, pos, null);
  }

  public VoxelShape m_60768_(BlockGetter level, BlockPos pos) {
    return owner.m_5940_(this, level, pos, null);
  }

  public boolean m_60838_(BlockGetter level, BlockPos pos) {
    return Block.m_49916_(m_60812_(level, pos));
  }

  public boolean m_60804_(BlockGetter level, BlockPos pos) {
    return m_60815_() && m_60838_(level, pos);
  }

  public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) {
    // The face is ignored in this stub, unlike the game, which checks the support shape of that
    // face.
    return m_60838_(level, pos);
  }

  /** Forge: whether an entity may break this block; only unbreakable blocks refuse. */
  public boolean canEntityDestroy(BlockGetter level, BlockPos pos, Entity entity) {
    return m_60800_(level, pos) >= 0;
  }

  public BlockState m_60717_(Rotation rotation) {
    return owner.m_6843_(this, rotation);
  }

  public void m_60690_(Level level, BlockPos pos, Block block, BlockPos fromPos, boolean moving) {
    owner.m_6861_(this, level, pos, block, fromPos, moving);
  }

  public BlockState m_60728_(Direction direction, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
    return owner.m_7417_(this, direction, neighbor, level, pos, neighborPos);
  }

  public void m_60753_(Level level, BlockPos pos, BlockState newState, boolean moving) {
    owner.m_6810_(this, level, pos, newState, moving);
  }

  public int m_60746_(BlockGetter level, BlockPos pos, Direction direction) {
    return owner.m_6378_(this, level, pos, direction);
  }

  public Collection<Property<?>> m_61147_() {
    return values.keySet();
  }

  public boolean m_61138_(Property<?> property) {
    return values.containsKey(property);
  }

  @SuppressWarnings("unchecked")
  public <T extends Comparable<T>> T m_61143_(Property<T> property) {
    Comparable<?> value = values.get(property);
    if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
    return (T) value;
  }

  public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
    if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
    if (!property.m_6908_().contains(value)) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
    Map<Property<?>, Comparable<?>> wanted = new LinkedHashMap<>(values);
    wanted.put(property, value);
    return table.get(wanted);
  }

  @Override
  public String toString() {
    return owner + (values.isEmpty() ? "" : values.entrySet().stream()
        .map(e -> e.getKey().m_61708_() + "=" + e.getValue()).collect(Collectors.joining(",", "[", "]")));
  }
}
