package net.lanriren.ancientwarfare.core.structure;

/** Pure deep-water constraints for ocean structure selection and generation. */
public final class OceanGenerationPolicy {
    private OceanGenerationPolicy() {}

    public static int normalizedMinDepth(int min, int max) {
        // An inverted range resets the minimum to 1, and the minimum is never below 1.
        return min > max ? 1 : Math.max(1, min);
    }

    public static int normalizedMaxDepth(int min, int max) {
        return Math.max(normalizedMinDepth(min, max), max);
    }

    /**
     * Checks a water depth against the normalized range. Islands use half the
     * minimum (capped at 8) and a relaxed maximum of twice the maximum plus 8.
     */
    public static boolean depthAcceptable(boolean island, int min, int max, int depth) {
        int minimum = normalizedMinDepth(min, max);
        int maximum = normalizedMaxDepth(min, max);
        if (island) {
            // Example: a 5..20 range becomes 3..48 for islands.
            minimum = (int) Math.max(1L, Math.min(8L, (minimum + 1L) / 2L));
            maximum = (int) Math.min(Integer.MAX_VALUE, Math.max(minimum, maximum * 2L + 8L));
        }
        return depth >= minimum && depth <= maximum;
    }

    public static boolean coverageAcceptable(long water, long total) {
        return meetsPercentage(water, total, 75);
    }

    public static boolean islandDepthAcceptable(long suitable, long water) {
        return meetsPercentage(suitable, water, 70);
    }

    /** Dampens the weight of recently repeated picks, never going below 1. */
    public static int selectionWeight(int base, int recentOccurrences) {
        // Example: base 10 with 2 recent picks gives divisor 5 and weight 2.
        long divisor = 1L + Math.max(0, recentOccurrences) * 2L;
        return (int) Math.max(1L, base / divisor);
    }

    private static boolean meetsPercentage(long count, long total, int percentage) {
        // A non-positive total, or a count outside 0..total, never passes.
        if (total <= 0 || count < 0 || count > total) return false;
        // This is the ceiling of total*percentage/100, computed without overflowing the product.
        // For 10 at 75%: 0*75 + (750+99)/100 = 8.
        long threshold = total / 100 * percentage + (total % 100 * percentage + 99) / 100;
        return count >= threshold;
    }
}
