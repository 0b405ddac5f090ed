/*
 * Fixes the slot layout with offsets derived from one another: the book at 0, crafting at 1 to 9
 * and storage at 10 to 27.
 */
package net.lanriren.ancientwarfare.core.common.station;

public final class EngineeringStationInventory {
    public static final int BOOK_SLOT = 0;
    public static final int CRAFT_SLOT_START = 1;
    public static final int CRAFT_SLOT_COUNT = 9;
    public static final int STORAGE_SLOT_START = CRAFT_SLOT_START + CRAFT_SLOT_COUNT;
    public static final int STORAGE_SLOT_COUNT = 18;
    /**
     * 0 + 1 + 9 + 18 = 28; adding BOOK_SLOT gives the right total only while the book sits at
     * index 0.
     */
    public static final int SLOT_COUNT = BOOK_SLOT + 1 + CRAFT_SLOT_COUNT + STORAGE_SLOT_COUNT;

    private EngineeringStationInventory() {
    }
}
