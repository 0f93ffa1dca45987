/*
 * Maps a companion's affection, after clamping to AffectionState's range, to an approach chance
 * and a watch distance, in five bands with upper bounds 20, 40, 60 and 80.
 */
package com.welvaren.mogaiverity.companionship;

public final class WatchAffinityPolicy {

    private WatchAffinityPolicy() {}

    public static double approachChance(int affection) {
        int value = Math.max(AffectionState.MIN, Math.min(AffectionState.MAX, affection));
        if (value <= 20) return 0.20;
        if (value <= 40) return 0.35;
        if (value <= 60) return 0.50;
        if (value <= 80) return 0.70;
        return 0.90;
    }

    /**
     * The roll is clamped to 0..1, so a roll of 1.0 or more never approaches and a negative roll
     * always does. For example, affection 50 gives a chance of 0.50, so a roll of 0.49 approaches
     * and 0.50 does not.
     */
    public static boolean shouldApproach(int affection, double random01) {
        double roll = Math.max(0.0D, Math.min(1.0D, random01));
        return roll < approachChance(affection);
    }

    public static double preferredWatchDistance(int affection) {
        int value = Math.max(AffectionState.MIN, Math.min(AffectionState.MAX, affection));
        if (value <= 20) return 4.5D;
        if (value <= 40) return 4.0D;
        if (value <= 60) return 3.5D;
        if (value <= 80) return 3.0D;
        return 2.5D;
    }
}
