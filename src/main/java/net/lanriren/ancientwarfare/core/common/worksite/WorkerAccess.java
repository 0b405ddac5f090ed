package net.lanriren.ancientwarfare.core.common.worksite;

import net.lanriren.ancientwarfare.core.common.npc.NpcWorkType;

/**
 * Interface for work effectors, like NPCs, to interact with WorkSites.
 */
public interface WorkerAccess {
    float getWorkEffectiveness(NpcWorkType workType);
    
    boolean canWorkAt(NpcWorkType workType);
    
    /**
     * Squared, so it can be compared against squared distances without a square root.
     */
    double getWorkRangeSq();
}
