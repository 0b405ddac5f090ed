package net.lanriren.ancientwarfare.core.common.worksite;

import java.util.Map;

/**
 * Interface for a worksite that is configurable with inventory access.
 */
public interface SideConfigurableWorksite {
    /**
     * Gets the inventory access type for the specified side of this worksite.
     *
     * @param side The relative side to get access for.
     * @return The inventory access type for the specified side.
     */
    WorksiteInventoryAccess getSideAccess(WorksiteRelativeSide side);
    
    /**
     * Sets the inventory access type for the specified side of this worksite.
     *
     * @param side   The relative side to set access for.
     * @param access The inventory access type to set.
     */
    void setSideAccess(WorksiteRelativeSide side, WorksiteInventoryAccess access);
    
    /**
     * @return the current side access map of this worksite
     */
    Map<WorksiteRelativeSide, WorksiteInventoryAccess> getSideAccessMap();
}
