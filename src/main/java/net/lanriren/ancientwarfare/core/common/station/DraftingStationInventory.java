/*
 * Fixes the slot layout: indices 0 to 26 hold materials and index 27 is the output, 28 slots in
 * total.
 */
package net.lanriren.ancientwarfare.core.common.station;

public final class DraftingStationInventory {
    public static final int MATERIAL_SLOT_START = 0;
    public static final int MATERIAL_SLOT_COUNT = 27;
    public static final int OUTPUT_SLOT = 27;
    public static final int SLOT_COUNT = 28;

    private DraftingStationInventory() {
    }
}
