/*
 * Decides behavior rolls from a native chance or a QA percentage override, and cycles the override
 * through its fixed steps.
 */
package com.welvaren.mogaiverity.companionship;

/** QA probability overrides for behavior rolls. */
public final class BehaviorProbabilityPolicy {
    /**
     * Sentinel meaning that no override applies and the native chance is used.
     */
    public static final int AUTO = -1;
    private static final int[] QA_STEPS = {AUTO, 0, 25, 50, 75, 100};

    private BehaviorProbabilityPolicy() {
    }

    public static boolean isValidOverride(int percent) {
        if (percent == AUTO) {
            return true;
        }
        for (int step : QA_STEPS) {
            if (step == percent) {
                return true;
            }
        }
        return false;
    }

    public static double resolve(double nativeChance, int overridePercent) {
        // The native chance is clamped to 0..1, so 1.5 counts as certain and -0.2 counts as never.
        double base = Math.max(0.0, Math.min(1.0, nativeChance));
        if (overridePercent == AUTO) {
            return base;
        }
        // The override is clamped to 0..100 and scaled, so 75 gives 0.75 and -5 gives 0. Values
        // outside QA_STEPS, such as 30, are used here even though isValidOverride rejects them.
        return Math.max(0, Math.min(100, overridePercent)) / 100.0;
    }

    public static boolean roll(double nativeChance, int overridePercent, double random01) {
        double roll = Math.max(0.0, Math.min(1.0, random01));
        // The comparison is strict, so a chance of 0 never passes. With random01 in [0, 1), a
        // chance of 1.0 always passes.
        return roll < resolve(nativeChance, overridePercent);
    }

    /** Cycles AUTO -> 0% -> 25% -> 50% -> 75% -> 100% -> AUTO. Invalid input returns AUTO. */
    public static int nextQaOverride(int current) {
        for (int i = 0; i < QA_STEPS.length; i++) {
            if (QA_STEPS[i] == current) {
                // The modulo wraps the step after 100 back to AUTO.
                return QA_STEPS[(i + 1) % QA_STEPS.length];
            }
        }
        return AUTO;
    }
}
