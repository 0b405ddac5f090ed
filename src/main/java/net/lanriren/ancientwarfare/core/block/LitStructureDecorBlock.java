package net.lanriren.ancientwarfare.core.block;

import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Decor block with one shape for every facing, such as fire pits, braziers and altar pieces. The
 * light level comes with the properties.
 */
public class LitStructureDecorBlock extends StructureDecorBlock {
    public LitStructureDecorBlock(BlockBehaviour.Properties properties, VoxelShape shape) {
        super(properties, Map.of(Direction.NORTH, shape, Direction.SOUTH, shape, Direction.EAST, shape, Direction.WEST, shape));
    }
}
