/*
 * Fixes the slot layout: the book at index 0 followed by nine resource slots at 1 to 9, 10 slots
 * in total.
 */
package net.lanriren.ancientwarfare.core.common.station;

public final class ResearchStationInventory {
    public static final int BOOK_SLOT = 0;
    public static final int RESOURCE_SLOT_START = 1;
    public static final int RESOURCE_SLOT_COUNT = 9;
    public static final int SLOT_COUNT = BOOK_SLOT + 1 + RESOURCE_SLOT_COUNT;

    private ResearchStationInventory() {
    }
}
