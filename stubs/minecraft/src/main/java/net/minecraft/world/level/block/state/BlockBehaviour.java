// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level.block.state;

import java.util.List;
import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
  protected final Properties f_60439_;

  protected BlockBehaviour(Properties properties) {
    this.f_60439_ = properties;
  }

  public RenderShape m_7514_(BlockState state) {
    return RenderShape.MODEL;
  }

  public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
    return Shapes.m_83144_();
  }

  public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
    return f_60439_.hasCollision ? m_5940_(state, level, pos, context) : Shapes.m_83040_();
  }

  public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
    return InteractionResult.PASS;
  }

  // Whether the block can stay at pos; placing checks it.
  public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
    return true;
  }

  public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
    if (state.m_155947_() && !state.m_60713_(newState.m_60734_())) level.m_46747_(pos);
  }

  public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean moving) {
  }

  public BlockState m_7417_(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos,
      BlockPos neighborPos) {
    return state;
  }

  public BlockState m_6843_(BlockState state, Rotation rotation) {
    return state;
  }

  public BlockState m_6943_(BlockState state, Mirror mirror) {
    return state;
  }

  /** Without loot tables a block drops its own item. */
  public List<ItemStack> m_49635_(BlockState state, LootParams.Builder params) {
    ItemStack stack = new ItemStack(state.m_60734_());
    return stack.m_41619_() || f_60439_.noLoot ? List.of() : List.of(stack);
  }

  public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
    float speed = state.m_60800_(level, pos);
    // Tool and player mining speed are ignored: each tick adds 1 / hardness / 30, so hardness 1.5
    // takes 45 ticks; Minecraft uses 100 instead of 30 for an unsuitable tool and multiplies by
    // the player's speed.
    return speed < 0 ? 0 : speed == 0 ? 1 : 1 / speed / 30;
  }

  public boolean m_7899_(BlockState state) {
    return false;
  }

  public int m_6378_(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
    return 0;
  }

  public int m_7753_(BlockState state, BlockGetter level, BlockPos pos) {
    return 0;
  }

  public MenuProvider m_7246_(BlockState state, Level level, BlockPos pos) {
    return null;
  }

  public static class Properties {
    boolean hasCollision = true;
    boolean canOcclude = true;
    boolean noLoot;
    boolean air;
    boolean replaceable;
    float destroyTime;
    SoundType soundType = SoundType.f_56742_;

    public static Properties m_284310_() {
      return new Properties();
    }

    /**
     * The map colour is not stored here, unlike Minecraft.
     */
    public Properties m_284180_(MapColor color) {
      return this;
    }

    /**
     * The explosion resistance is dropped here; Minecraft keeps it.
     */
    public Properties m_60913_(float destroyTime, float explosionResistance) {
      this.destroyTime = destroyTime;
      return this;
    }

    public Properties m_60978_(float strength) {
      return m_60913_(strength, strength);
    }

    public Properties m_60918_(SoundType soundType) {
      this.soundType = soundType;
      return this;
    }

    /**
     * The light function is not stored here, unlike Minecraft.
     */
    public Properties m_60953_(ToIntFunction<BlockState> lightEmission) {
      return this;
    }

    public Properties m_60955_() {
      canOcclude = false;
      return this;
    }

    public Properties m_60999_() {
      return this;
    }

    public Properties m_222994_() {
      noLoot = true;
      return this;
    }

    // used by the stand-in's own vanilla blocks
    public Properties noCollission() {
      hasCollision = false;
      canOcclude = false;
      return this;
    }

    public Properties air() {
      air = true;
      replaceable = true;
      return noCollission();
    }

    public Properties replaceable() {
      replaceable = true;
      return this;
    }
  }
}
