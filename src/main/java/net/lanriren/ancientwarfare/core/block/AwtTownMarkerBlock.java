package net.lanriren.ancientwarfare.core.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.lanriren.ancientwarfare.core.structure.AwtTownBlockItem;
import net.lanriren.ancientwarfare.core.structure.AwtTownPlacer;

import org.jetbrains.annotations.Nullable;

/**
 * Marker of the creative town placer. Placing it builds the AWT town named by the stack around
 * this position, facing the way the placer looked; a built town removes the marker.
 */
public class AwtTownMarkerBlock extends UndeadCemeterySkullMarkerBlock {
    public AwtTownMarkerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        if (!level.f_46443_) {
            AwtTownPlacer.place(level, pos, AwtTownBlockItem.template(stack), state.m_61143_(FACING));
        }
    }
}
