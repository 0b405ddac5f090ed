package net.lanriren.ancientwarfare.core.structure;

import java.util.function.LongSupplier;

/**
 * A budget limited by work, scans and elapsed time. Scans are counted separately from work,
 * so checks that reject a cell still use up the budget.
 */
public final class IslandWorkBudget {
    private final int workLimit;
    private final int scanLimit;
    private final LongSupplier clock;
    private final long deadline;
    private int work;
    private int scans;

    /**
     * The scan limit defaults to the larger of 256 and workLimit * 32. Work 100 with 5 ms gives
     * 3200 scans and 5,000,000 ns.
     */
    public IslandWorkBudget(int workLimit, int millis) {
        this(workLimit, Math.max(256, Math.multiplyExact(Math.max(1, workLimit), 32)),
            Math.max(1, millis) * 1_000_000L, System::nanoTime);
    }

    public IslandWorkBudget(int workLimit, int scanLimit, long nanos, LongSupplier clock) {
        this.workLimit = Math.max(1, workLimit);
        this.scanLimit = Math.max(1, scanLimit);
        this.clock = clock;
        this.deadline = clock.getAsLong() + Math.max(1L, nanos);
    }

    public boolean available() {
        // Subtracting before comparing keeps the deadline check correct if nanoTime wraps.
        return work < workLimit && scans < scanLimit && clock.getAsLong() - deadline < 0L;
    }

    /**
     * A refused try consumes nothing.
     */
    public boolean tryScan() {
        if (!available()) return false;
        scans++;
        return true;
    }

    public boolean tryWork() {
        if (!available()) return false;
        work++;
        return true;
    }

    public int workUsed() { return work; }

    public int scansUsed() { return scans; }
}
