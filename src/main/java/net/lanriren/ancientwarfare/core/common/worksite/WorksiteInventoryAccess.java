/*
 * Lists the access modes a worksite side can be set to, each carrying a translation key string
 * that translationKey returns.
 */
package net.lanriren.ancientwarfare.core.common.worksite;

/**
 * Enum for the inventory access configuration for a specific side of a SideConfigurableWorksite.
 */
public enum WorksiteInventoryAccess {
    NONE("guistrings.automation.side_access.none"),
    OUTPUT("guistrings.automation.side_access.output"),
    INPUT("guistrings.automation.side_access.input"),
    SPECIAL("guistrings.automation.side_access.special"),
    UPGRADE("guistrings.automation.side_access.upgrade");
    
    private final String translationKey;
    
    WorksiteInventoryAccess(String translationKey) {
        this.translationKey = translationKey;
    }
    
    public String translationKey() {
        return translationKey;
    }
    
    /**
     * Cycles in declaration order and wraps around, so UPGRADE is followed by NONE; reordering the
     * constants changes this cycle.
     */
    public WorksiteInventoryAccess next() {
        var values = values();
        return values[(ordinal() + 1) % values.length];
    }
}
