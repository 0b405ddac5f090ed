package net.lanriren.ancientwarfare.core.common.worksite;

import net.lanriren.ancientwarfare.core.common.npc.NpcWorkType;

/**
 * Interface for worksites that workers can operate at.
 */
public interface WorkSite {
    /**
     * Reports whether a worker has anything to do here; each implementation decides what counts.
     */
    boolean hasWork();
    
    /**
     * Called when a worker ticks at this worksite. Does nothing by default.
     */
    default void onWorkerTick(WorkerAccess worker) {
    }
    
    void addEnergyFromWorker(WorkerAccess worker);
    
    NpcWorkType getWorkType();
}
