package net.lanriren.ancientwarfare.core.structure;

import java.util.Arrays;

/** Pure terrain height and noise formulas. */
public final class FoundationGeometry {

	private FoundationGeometry() {
	}

	/** Selects a shared floor height, or Integer.MIN_VALUE when no height fits the budgets. */
	public static int groundGrade(int[] topBlocks, int preferred, int cutBudget, int fillBudget,
		boolean preferTerrain) {
		// Sorts the caller's array in place. An empty array throws.
		Arrays.sort(topBlocks);
		int lowest = topBlocks[0], highest = topBlocks[topBlocks.length - 1];
		cutBudget = Math.max(0, cutBudget);
		fillBudget = Math.max(0, fillBudget);
		// The spread must fit the larger budget, which also keeps the range below non-empty.
		if (highest - lowest > Math.max(cutBudget, fillBudget))
			return Integer.MIN_VALUE;
		// Long arithmetic avoids overflow near the int limits.
		long minimum = (long) highest - cutBudget;
		long maximum = (long) lowest + fillBudget;
		if (preferTerrain)
			return preferred >= minimum && preferred <= maximum ? preferred : Integer.MIN_VALUE;
		// Clamps preferred between the lower and upper median, then into range. Example: tops
		// 61,62,63,65, preferred 70, cut 3 and fill 4 give range 62..65 and result 63.
		int middle = topBlocks.length / 2;
		int median = Math.max(topBlocks[(topBlocks.length - 1) / 2],
			Math.min(preferred, topBlocks[middle]));
		return (int) Math.max(minimum, Math.min(maximum, median));
	}

	/** Eases from the flat height to the surface height across the band; steep surroundings use a quadratic ramp. */
	public static int blendHeight(int flatY, int surfaceY, int neighborhoodY, double distance,
		double band) {
		if (band <= 0.0)
			return flatY;
		double progress = Math.max(0.0, Math.min(1.0, distance / band));
		int rise = surfaceY - flatY;
		// Steep when the neighborhood keeps rising or falling past the surface by more than 2.
		boolean steep = rise >= 0 ? neighborhoodY - surfaceY > 2 : neighborhoodY - surfaceY < -2;
		if (steep)
			return flatY + (int) Math.round(rise * progress * progress);
		// Eases in and out, meeting halfway at the midpoint. Flat 60 and surface 70 give 61 at
		// progress 0.25 and 69 at 0.75.
		if (progress <= 0.5)
			return flatY + (int) Math.round(rise / 2.0 * 4.0 * progress * progress);
		double approach = 1.0 - progress;
		return surfaceY - (int) Math.round(rise / 2.0 * 4.0 * approach * approach);
	}

	/** Pulls the natural surface toward the local ground near the apron, clamped between foundation and surface. */
	public static int meetLocalSurface(int foundation, int surfaceY, int localSurfaceY,
		double distance, int apron) {
		// Full pull at distance 0 and none from apron + 1 outward. Apron 3 at distance 2 gives
		// 0.5.
		double confidence = Math.max(0.0, 1.0 - distance / (apron + 1.0));
		int unsettlingExit = surfaceY
			+ (int) Math.round((localSurfaceY - surfaceY) * confidence);
		int low = Math.min(foundation, surfaceY);
		int high = Math.max(foundation, surfaceY);
		return Math.max(low, Math.min(high, unsettlingExit));
	}

	/** Mixes exact integer bits into a stable value in the range [0, 1). */
	public static double materialNoise(long seed, int x, int z) {
		// The same seed and coordinates always give the same value.
		long bits = seed ^ x * 341873128712L ^ z * 132897987541L;
		bits ^= bits >>> 30;
		bits *= -4658895280553007687L;
		bits ^= bits >>> 27;
		bits *= -7723592293110705685L;
		bits ^= bits >>> 31;
		// The top 53 bits divided by 2^53 give a double below 1.
		return (bits >>> 11) * (1.0 / (1L << 53));
	}

	/**
	 * The floor must be at or above the minimum and no more than 128 blocks below the underside.
	 */
	public static boolean supportDepthAllowed(int floorY, int undersideY,
		int minimumY) {
		// An underside of 200 allows floors down to 72. Floors above the underside always pass the
		// depth test.
		return floorY >= minimumY && (long) undersideY - floorY <= 128L;
	}

}
