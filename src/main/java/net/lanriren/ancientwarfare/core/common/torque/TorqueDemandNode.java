/*
 * Reports network torque demand seen from an entry side, given a set of visited positions and a
 * depth limit.
 */
package net.lanriren.ancientwarfare.core.common.torque;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public interface TorqueDemandNode
{
    double getNetworkTorqueDemand(Direction fromSide, Set<BlockPos> visited, int maxDepth);
}
