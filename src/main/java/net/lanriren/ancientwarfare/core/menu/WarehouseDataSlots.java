/*
 * Splits longs and ints across several data slots, each carrying a 16-bit chunk, low bits first.
 * Getters read their chunk from the live value, and setters rebuild it by replacing only that
 * chunk, so the whole value is right once every chunk has arrived.
 */
package net.lanriren.ancientwarfare.core.menu;

import java.util.function.IntConsumer;
import java.util.function.IntSupplier;
import java.util.function.LongConsumer;
import java.util.function.LongSupplier;

import net.minecraft.world.inventory.DataSlot;

public final class WarehouseDataSlots {
    private WarehouseDataSlots() {
    }

    // Splits a long into four 16-bit data slots.
    public static DataSlot[] longValue(LongSupplier getter, LongConsumer setter) {
        DataSlot[] slots = new DataSlot[4];
        for (int i = 0; i < slots.length; i++) {
            int shift = i * 16;
            slots[i] = new DataSlot() {
                @Override
                public int m_6501_() {
                    // The unsigned shift keeps negative values splitting cleanly; for
                    // 0x0001000200030004, slot 0 sends 0x0004 and slot 3 sends 0x0001.
                    return (int) (getter.getAsLong() >>> shift & 0xFFFF);
                }

                @Override
                public void m_6422_(int value) {
                    long mask = 0xFFFFL << shift;
                    // Masking the incoming value to 16 bits drops any sign-extended high bits
                    // before it is placed into its chunk.
                    setter.accept((getter.getAsLong() & ~mask) | ((long) (value & 0xFFFF) << shift));
                }
            };
        }
        return slots;
    }

    // Splits an int into two 16-bit data slots.
    public static DataSlot[] intValue(IntSupplier getter, IntConsumer setter) {
        DataSlot[] slots = new DataSlot[2];
        for (int i = 0; i < slots.length; i++) {
            int shift = i * 16;
            slots[i] = new DataSlot() {
                @Override
                public int m_6501_() {
                    return getter.getAsInt() >>> shift & 0xFFFF;
                }

                @Override
                public void m_6422_(int value) {
                    int mask = 0xFFFF << shift;
                    // Same chunk replacement as the long version, over two slots instead of four.
                    setter.accept((getter.getAsInt() & ~mask) | ((value & 0xFFFF) << shift));
                }
            };
        }
        return slots;
    }
}
