/*
 * Estimates how much torque the blocks downstream of an output face can take. It steps to the
 * neighbour on that face and asks it for its input limit. When the neighbour is a
 * TorqueDemandNode, it hands over the shared visited set and a higher depth, so that node can
 * recurse further. The visited set and a depth cap of 128 keep loops and long chains bounded.
 */
package net.lanriren.ancientwarfare.core.tile;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.lanriren.ancientwarfare.core.common.torque.TorqueAccess;
import net.lanriren.ancientwarfare.core.common.torque.TorqueDemandNode;

final class TorqueNetworkDemand {
    private static final int MAX_SEARCH_DEPTH = 128;

    private TorqueNetworkDemand() {}

    static double downstreamDemand(Level level, BlockPos sourcePos, Direction outputSide) {
        Set<BlockPos> visited = new HashSet<>();
        // The source is marked visited first, so a chain that loops back to it adds nothing.
        visited.add(sourcePos);
        return downstreamDemand(level, sourcePos.m_121945_(outputSide), outputSide.m_122424_(), visited, 0);
    }

    static double downstreamDemand(Level level, BlockPos targetPos, Direction targetSide, Set<BlockPos> visited, int depth) {
        // A position already counted, or a chain past the depth cap, contributes 0, so every block
        // is counted at most once.
        if (depth >= MAX_SEARCH_DEPTH || !visited.add(targetPos)) {
            return 0.0D;
        }

        BlockEntity blockEntity = level.m_7702_(targetPos);
        if (!(blockEntity instanceof TorqueAccess access) || !access.canInputTorque(targetSide)) {
            return 0.0D;
        }
        if (blockEntity instanceof TorqueDemandNode demandNode) {
            return demandNode.getNetworkTorqueDemand(targetSide, visited, depth + 1);
        }
        // Negative input limits are clamped to zero so they cannot reduce the total.
        return Math.max(0.0D, access.getMaxTorqueInput(targetSide));
    }
}
