/*
 * Gives each rectangular district a terrace grade taken from sampled terrain heights, then relaxes
 * all grades together from the town grade toward those targets, one block at a time. A move is
 * allowed only while every pair of districts differs by at most one block per two blocks of gap
 * between them. `halfGrade` and `districtGrade` then read a column's height from the resulting
 * grades.
 */
package net.lanriren.ancientwarfare.core.structure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class TownTerraces {

    private static final int MAX_DISTRICT_RISE = 6;

    private TownTerraces() {
    }

    record District(int minX, int minZ, int maxX, int maxZ) {

        /**
         * Manhattan gap from the point to the rectangle, with inclusive bounds; it is 0 inside.
         */
        int distance(int x, int z) {
            return gap(minX, maxX, x, x) + gap(minZ, maxZ, z, z);
        }

        private int distance(District other) {
            return gap(minX, maxX, other.minX, other.maxX) + gap(minZ, maxZ, other.minZ, other.maxZ);
        }
    }

    static int[] grades(List<District> districts, List<Integer> samples, int side, int stride, int townX, int townZ, int townSize, int townGrade) {
        int[] wanted = new int[districts.size()];
        for (int index = 0; index < wanted.length; index++) {
            District district = districts.get(index);
            List<Integer> inside = new ArrayList<>();
            for (int sample = 0; sample < samples.size(); sample++) {
                // Samples form a `side`-wide grid spaced `stride` apart, clamped to the town's
                // last row and column; `Integer.MIN_VALUE` samples are skipped.
                int x = townX + Math.min(townSize - 1, sample % side * stride);
                int z = townZ + Math.min(townSize - 1, sample / side * stride);
                if (district.distance(x, z) == 0 && samples.get(sample) != Integer.MIN_VALUE) {
                    inside.add(samples.get(sample));
                }
            }
            inside.sort(Integer::compareTo);
            int median = inside.isEmpty() ? townGrade : inside.get(inside.size() / 2);
            int edge = Math.min(Math.min(district.minX() - townX, district.minZ() - townZ), Math.min(townX + townSize - 1 - district.maxX(), townZ + townSize - 1 - district.maxZ()));
            // Districts deeper inside the town may deviate more, up to 6. For example, town grade
            // 64, median 70 and edge 8 give a limit of 4 and a target of 68; an edge below zero
            // allows no deviation.
            int limit = Math.max(0, Math.min(MAX_DISTRICT_RISE, edge / 2));
            wanted[index] = townGrade + Math.max(-limit, Math.min(limit, median - townGrade));
        }
        int[] result = new int[wanted.length];
        Arrays.fill(result, townGrade);
        // Each pass moves a district at most one step toward its target and never past it, so the
        // loop ends once no district can move.
        while (true) {
            boolean moved = false;
            for (int i = 0; i < result.length; i++) {
                int step = Integer.signum(wanted[i] - result[i]);
                if (step != 0 && fits(districts, result, i, result[i] + step)) {
                    result[i] += step;
                    moved = true;
                }
            }
            if (!moved) {
                return result;
            }
        }
    }

    private static boolean fits(List<District> districts, int[] grades, int index, int grade) {
        for (int i = 0; i < grades.length; i++) {
            // Grades may differ by one per two blocks of gap; touching districts (gap 0) must
            // match.
            if (i != index && 2 * Math.abs(grade - grades[i]) > districts.get(index).distance(districts.get(i))) {
                return false;
            }
        }
        return true;
    }

    /** Feasible doubled-grade surface containing the anchor, minimally adjusted from nominal when needed. */
    static int halfGrade(List<District> districts, int[] grades, int x, int z, int base) {
        if (grades.length != districts.size()) {
            return base * 2;
        }
        int low = Integer.MIN_VALUE;
        int high = Integer.MAX_VALUE;
        for (int i = 0; i < grades.length; i++) {
            int distance = districts.get(i).distance(x, z);
            low = Math.max(low, grades[i] * 2 - distance);
            high = Math.min(high, grades[i] * 2 + distance);
        }
        return Math.max(low, Math.min(high, base * 2));
    }

    static int districtGrade(List<District> districts, int[] grades, int x, int z, int fallback) {
        if (grades.length != districts.size()) {
            return fallback;
        }
        // The first district in list order that contains the column decides.
        for (int i = 0; i < grades.length; i++) {
            if (districts.get(i).distance(x, z) == 0) {
                return grades[i];
            }
        }
        return fallback;
    }

    private static int gap(int min, int max, int otherMin, int otherMax) {
        // Returns 0 when the ranges overlap or touch.
        return Math.max(0, Math.max(min - otherMax, otherMin - max));
    }
}
