/*
 * Compares inventory stacks by how full they are, so a caller scanning slots can keep the least
 * full one as its eviction pick.
 */
package com.welvaren.mogaiverity.companionship;

/** Picks the eviction candidate with the lowest stack occupancy. */
public final class FarmInventoryEvictionPolicy {
    private FarmInventoryEvictionPolicy() {
    }

    /**
     * A count of zero or less gives 0, and a maxStackSize below 1 is treated as 1. For example, 16
     * of 64 gives 0.25.
     */
    public static double occupancy(int count, int maxStackSize) {
        if (count <= 0) {
            return 0.0;
        }
        int max = Math.max(1, maxStackSize);
        return count / (double) max;
    }

    public static boolean shouldReplaceCandidate(int candidateCount, int candidateMax,
            int currentBestCount, int currentBestMax) {
        double candidate = occupancy(candidateCount, candidateMax);
        double best = occupancy(currentBestCount, currentBestMax);
        // A gap within 1.0E-9 counts as a tie, and a tie goes to the smaller raw count. For
        // example, 4 of 16 and 16 of 64 both give 0.25, so a candidate of 4 replaces a best of 16.
        if (candidate < best - 1.0E-9) {
            return true;
        }
        if (Math.abs(candidate - best) <= 1.0E-9) {
            return candidateCount < currentBestCount;
        }
        return false;
    }
}
