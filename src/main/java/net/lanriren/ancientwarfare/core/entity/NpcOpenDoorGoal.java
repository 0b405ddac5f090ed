/*
 * Opens a door that lies on the NPC's current path, holds it open while the NPC walks through, and
 * closes it afterwards only if it was shut to begin with. The entry check calls findDoorOnPath,
 * which sets doorPos and hasDoor; the start hook then needs both, since it records the direction
 * from the NPC to the door centre. Each tick spends one unit of a 40-tick budget, keeps the door
 * open and sets passed once that direction has turned around. The goal runs while a door is known,
 * not yet passed and budget remains; stopping closes the door if the NPC opened it and resets all
 * flags.
 */
package net.lanriren.ancientwarfare.core.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;

final class NpcOpenDoorGoal extends Goal {
    private static final int MAX_LOOKAHEAD_NODES = 3;
    /**
     * Two seconds at 20 ticks per second; if the NPC has not passed by then, the goal stops.
     */
    private static final int MAX_DOOR_TICKS = 20 * 2;
    /**
     * This is 1.5 squared, so a door counts only within 1.5 blocks of the NPC.
     */
    private static final double DOOR_LOOKAHEAD_DISTANCE_SQR = 2.25D;
    private final NpcBaseEntity npc;
    private final PathNavigation navigation;
    /**
     * Meaningless until findDoorOnPath sets hasDoor; isOpen and setOpen check hasDoor first.
     */
    private BlockPos doorPos = BlockPos.f_121853_;
    private boolean hasDoor;
    private boolean passed;
    /**
     * Set only if the door was shut at start, so a door that someone else left open stays open.
     */
    private boolean openedByNpc;
    private int forgetTicks;
    /**
     * The NPC-to-door vector captured at start; tick compares the current vector against it.
     */
    private float doorOpenDirX;
    private float doorOpenDirZ;

    NpcOpenDoorGoal(NpcBaseEntity npc) {
        this.npc = npc;
        this.navigation = npc.m_21573_();
    }

    @Override
    public boolean m_8036_() {
        if (npc.m_9236_().f_46443_ || !navigation.m_26572_() || !navigation.m_26575_().m_77360_()) {
            return false;
        }

        return findDoorOnPath();
    }

    @Override
    public boolean m_8045_() {
        return hasDoor && !passed && forgetTicks > 0;
    }

    @Override
    public void m_8056_() {
        passed = false;
        forgetTicks = MAX_DOOR_TICKS;
        // Example: door at x=10 and NPC at x=8.2 gives 10.5 - 8.2 = 2.3 toward the door.
        doorOpenDirX = (float) (doorPos.m_123341_() + 0.5D - npc.m_20185_());
        doorOpenDirZ = (float) (doorPos.m_123343_() + 0.5D - npc.m_20189_());
        openedByNpc = !isOpen();
        setOpen(true);
    }

    @Override
    public void m_8037_() {
        forgetTicks--;
        // Reapplied every tick because something else may close the door mid-crossing; setOpen
        // does nothing if it is already open.
        setOpen(true);
        float curDoorDirX = (float) (doorPos.m_123341_() + 0.5D - npc.m_20185_());
        float curDoorDirZ = (float) (doorPos.m_123343_() + 0.5D - npc.m_20189_());
        // The direction to the door flips once the NPC has walked through it
        if (doorOpenDirX * curDoorDirX + doorOpenDirZ * curDoorDirZ < 0.0F) {
            passed = true;
        }
    }

    @Override
    public void m_8041_() {
        if (openedByNpc) {
            setOpen(false);
        }

        hasDoor = false;
        passed = false;
        openedByNpc = false;
        forgetTicks = 0;
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    private boolean findDoorOnPath() {
        Path path = navigation.m_26570_();
        if (path == null || path.m_77392_()) {
            return false;
        }

        int startNode = path.m_77399_();
        // Example: at node 4 of a 6-node path, nodes 4 and 5 are scanned; the path length caps the
        // usual three.
        int endNode = Math.min(path.m_77398_(), startNode + MAX_LOOKAHEAD_NODES);

        for (int i = startNode; i < endNode; i++) {
            Node node = path.m_77375_(i);
            // One block above the node's y.
            BlockPos pos = new BlockPos(node.f_77271_, node.f_77272_ + 1, node.f_77273_);

            // Passing the NPC's own Y makes this a horizontal distance check only.
            if (npc.m_20275_(pos.m_123341_(), npc.m_20186_(), pos.m_123343_()) > DOOR_LOOKAHEAD_DISTANCE_SQR) {
                continue;
            }

            if (DoorBlock.m_52745_(npc.m_9236_(), pos)) {
                doorPos = pos;
                hasDoor = true;
                return true;
            }
        }

        hasDoor = false;
        return false;
    }

    private boolean isOpen() {
        return hasDoor && npc.m_9236_().m_8055_(doorPos).m_60734_() instanceof DoorBlock
                && npc.m_9236_().m_8055_(doorPos).m_61143_(DoorBlock.f_52727_);
    }

    private void setOpen(boolean open) {
        if (!hasDoor) {
            return;
        }

        BlockState state = npc.m_9236_().m_8055_(doorPos);
        // Returns when the block is no longer a door, has no open property, or already has the
        // wanted state.
        if (!(state.m_60734_() instanceof DoorBlock door) || !state.m_61138_(DoorBlock.f_52727_)
                || state.m_61143_(DoorBlock.f_52727_) == open) {
            return;
        }

        door.m_153165_(npc, npc.m_9236_(), state, doorPos, open);
    }
}
