// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * Unlike vanilla's bed, this stub's bed has no block entity and no colour.
 */
public class BedBlock extends HorizontalDirectionalBlock {
  public static final EnumProperty<BedPart> f_49440_ = EnumProperty.m_61587_("part", BedPart.class);
  public static final BooleanProperty f_49441_ = BooleanProperty.m_61465_("occupied");

  public BedBlock(Properties properties) {
    super(properties);
    m_49959_(m_49966_().m_61124_(f_49440_, BedPart.FOOT).m_61124_(f_49441_, false));
  }

  @Override
  protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
    builder.m_61104_(f_54117_, f_49440_, f_49441_);
  }
}
