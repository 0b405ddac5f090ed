// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level.block;

import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

public class ChestBlock extends BaseEntityBlock {
  public static final DirectionProperty f_51478_ = HorizontalDirectionalBlock.f_54117_;
  public static final EnumProperty<ChestType> f_51479_ = EnumProperty.m_61587_("type", ChestType.class);
  public static final BooleanProperty f_51480_ = BooleanProperty.m_61465_("waterlogged");
  protected final Supplier<BlockEntityType<? extends ChestBlockEntity>> blockEntityType;

  public ChestBlock(Properties properties, Supplier<BlockEntityType<? extends ChestBlockEntity>> blockEntityType) {
    super(properties);
    this.blockEntityType = blockEntityType;
    m_49959_(m_49966_().m_61124_(f_51478_, Direction.NORTH).m_61124_(f_51479_, ChestType.SINGLE).m_61124_(f_51480_, false));
  }

  public static Direction m_51584_(BlockState state) {
    Direction facing = state.m_61143_(f_51478_);
    return state.m_61143_(f_51479_) == ChestType.LEFT ? facing.m_122427_() : facing.m_122428_();
  }

  @Override
  protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
    builder.m_61104_(f_51478_, f_51479_, f_51480_);
  }

  @Override
  public BlockState m_5573_(BlockPlaceContext context) {
    // Always a single, dry chest here; vanilla also joins a neighbouring chest into a double one
    // and reads waterlogged from the fluid there.
    return m_49966_().m_61124_(f_51478_, context.m_8125_().m_122424_());
  }

  @Override
  public BlockEntity m_142194_(BlockPos pos, BlockState state) {
    return new ChestBlockEntity(blockEntityType.get(), pos, state);
  }

  @Override
  public RenderShape m_7514_(BlockState state) {
    return RenderShape.ENTITYBLOCK_ANIMATED;
  }

  @Override
  public MenuProvider m_7246_(BlockState state, Level level, BlockPos pos) {
    // Returns the one chest's entity; vanilla joins the two halves of a double chest into one
    // menu.
    return level.m_7702_(pos) instanceof ChestBlockEntity chest ? chest : null;
  }

  @Override
  public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
    // the stand-in has no vanilla chest screen to open
    return level.f_46443_ ? InteractionResult.SUCCESS : InteractionResult.CONSUME;
  }
}
