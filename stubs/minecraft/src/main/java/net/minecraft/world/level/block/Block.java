// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.IdMapper;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements ItemLike {
  public static final IdMapper<BlockState> f_49791_ = new IdMapper<>();
  public static final int f_152383_ = 11;
  protected final StateDefinition<Block, BlockState> f_49792_;
  private BlockState defaultState;

  public Block(Properties properties) {
    super(properties);
    StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
    m_7926_(builder);
    f_49792_ = builder.m_61101_(this);
    // States get ids as each block is built, registered or not; vanilla numbers them only for
    // registered blocks, inside Blocks' static setup.
    f_49792_.m_61056_().forEach(f_49791_::m_122667_);
    defaultState = f_49792_.m_61090_();
  }

  public static VoxelShape m_49796_(double x1, double y1, double z1, double x2, double y2, double z2) {
    return Shapes.m_83048_(x1 / 16, y1 / 16, z1 / 16, x2 / 16, y2 / 16, z2 / 16);
  }

  public static int m_49956_(BlockState state) {
    return state == null ? 0 : f_49791_.m_7447_(state);
  }

  /**
   * Only the very instance from Shapes.m_83144_ counts here; vanilla tests whether any shape fills
   * the whole cube.
   */
  public static boolean m_49916_(VoxelShape shape) {
    return shape == Shapes.m_83144_();
  }

  public static List<ItemStack> m_49874_(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity, Entity entity,
      ItemStack tool) {
    LootParams.Builder params = new LootParams.Builder(level).m_287286_(LootContextParams.f_81460_, Vec3.m_82512_(pos));
    if (blockEntity != null) params.m_287286_(LootContextParams.f_81462_, blockEntity);
    if (entity != null) params.m_287286_(LootContextParams.f_81455_, entity);
    if (tool != null) params.m_287286_(LootContextParams.f_81463_, tool);
    return state.m_60734_().m_49635_(state, params);
  }

  /**
   * Drops land exactly at the block's centre, with no random offset, pickup delay or block-drop
   * game rule check, unlike vanilla.
   */
  public static void m_49840_(Level level, BlockPos pos, ItemStack stack) {
    if (level.f_46443_ || stack.m_41619_()) return;
    level.m_7967_(new ItemEntity(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, stack));
  }

  protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
  }

  protected final void m_49959_(BlockState state) {
    defaultState = state;
  }

  public final BlockState m_49966_() {
    return defaultState;
  }

  public BlockState m_5573_(BlockPlaceContext context) {
    return m_49966_();
  }

  public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
  }

  public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
  }

  public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
  }

  @Override
  public Item m_5456_() {
    return Item.m_41439_(this);
  }

  public String m_7705_() {
    ResourceLocation key = BuiltInRegistries.f_256975_.m_7981_(this);
    return key == null ? "block.unregistered" : "block." + key.m_135827_() + "." + key.m_135815_();
  }

  public MutableComponent m_49954_() {
    return Component.m_237115_(m_7705_());
  }

  @Override
  public String toString() {
    return "Block{" + BuiltInRegistries.f_256975_.m_7981_(this) + "}";
  }
}
