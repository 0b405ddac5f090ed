/*
 * Names the six relative sides of a worksite, each holding a translation key string returned by
 * translationKey.
 */
package net.lanriren.ancientwarfare.core.common.worksite;

/**
 * Relative side identifiers for a worksite.
 */
public enum WorksiteRelativeSide {
    TOP("guistrings.automation.side.top"),
    BOTTOM("guistrings.automation.side.bottom"),
    FRONT("guistrings.automation.side.front"),
    BACK("guistrings.automation.side.back"),
    LEFT("guistrings.automation.side.left"),
    RIGHT("guistrings.automation.side.right");
    
    private final String translationKey;
    
    WorksiteRelativeSide(String translationKey) {
        this.translationKey = translationKey;
    }
    
    public String translationKey() {
        return translationKey;
    }
}
