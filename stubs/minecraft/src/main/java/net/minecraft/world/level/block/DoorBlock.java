// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class DoorBlock extends Block {
  public static final DirectionProperty f_52726_ = HorizontalDirectionalBlock.f_54117_;
  public static final BooleanProperty f_52727_ = BooleanProperty.m_61465_("open");
  public static final EnumProperty<DoorHingeSide> f_52728_ = EnumProperty.m_61587_("hinge", DoorHingeSide.class);
  public static final BooleanProperty f_52729_ = BooleanProperty.m_61465_("powered");
  public static final EnumProperty<DoubleBlockHalf> f_52730_ = EnumProperty.m_61587_("half", DoubleBlockHalf.class);

  public DoorBlock(Properties properties) {
    super(properties);
    m_49959_(m_49966_().m_61124_(f_52727_, false).m_61124_(f_52729_, false).m_61124_(f_52730_, DoubleBlockHalf.LOWER));
  }

  public static boolean m_52745_(Level level, BlockPos pos) {
    return m_52817_(level.m_8055_(pos));
  }

  /**
   * Every door counts here, iron included; Minecraft counts only doors that open by hand.
   */
  public static boolean m_52817_(BlockState state) {
    return state.m_60734_() instanceof DoorBlock;
  }

  public void m_153165_(Entity entity, Level level, BlockState state, BlockPos pos, boolean open) {
    if (!state.m_60713_(this) || state.m_61143_(f_52727_) == open) return;
    // Plays no sound and sends no game event, unlike Minecraft, and sets the other half directly
    // instead of through shape updates.
    level.m_7731_(pos, state.m_61124_(f_52727_, open), 10);
    BlockPos other = state.m_61143_(f_52730_) == DoubleBlockHalf.LOWER ? pos.m_7494_() : pos.m_7495_();
    BlockState otherState = level.m_8055_(other);
    if (otherState.m_60713_(this)) level.m_7731_(other, otherState.m_61124_(f_52727_, open), 10);
  }

  @Override
  protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
    builder.m_61104_(f_52730_, f_52726_, f_52727_, f_52728_, f_52729_);
  }
}
