/*
 * Pure tick and chance rules for a short idle performance. Once the player has stood still for 200
 * ticks, one attempt per stationary cycle rolls against an affection-based chance. After the ball
 * arrives, the elapsed ticks select the sub-phase until DONE lets normal activity resume. Nothing
 * is stored here: callers keep the tick counts and the attempted flag.
 */
package com.welvaren.mogaiverity.companionship;

public final class IdleAttentionPerformancePolicy {

    public static final long STATIONARY_TRIGGER_TICKS = 200L;
    public static final long PERFORMANCE_MAX_TICKS = 200L;
    /**
     * FRONT_ROLL_TICKS plus LOOK_UP_TICKS equals PERFORMANCE_MAX_TICKS (120 + 80 = 200), which is
     * how phaseAfterArrival splits the performance.
     */
    public static final long FRONT_ROLL_TICKS = 120L;
    public static final long LOOK_UP_TICKS = 80L;

    private IdleAttentionPerformancePolicy() {}

    public enum Phase {
        INACTIVE,
        APPROACH_FRONT,
        FRONT_ROLL,
        LOOK_UP,
        DONE
    }

    public static boolean shouldAttempt(long stationaryTicks, boolean attemptedThisStationaryCycle) {
        return stationaryTicks >= STATIONARY_TRIGGER_TICKS && !attemptedThisStationaryCycle;
    }

    /** Uses the watch-affinity approach chance for the given affection. */
    public static double triggerChance(int affection) {
        return WatchAffinityPolicy.approachChance(affection);
    }

    public static boolean shouldTrigger(int affection, double random01) {
        // Clamping to [0, 1] makes a roll of 1.5 act as 1.0, which only succeeds if the chance
        // exceeds 1; a negative roll acts as 0.
        double roll = Math.max(0.0D, Math.min(1.0D, random01));
        return roll < triggerChance(affection);
    }

    /** Aborts when the player moves away. */
    public static boolean shouldAbort(boolean playerMovingAway) {
        return playerMovingAway;
    }

    /** Sub-phase once the ball reaches the front of the player (not the approach itself). */
    public static Phase phaseAfterArrival(long performanceTicksAfterArrival) {
        // Negative counts clamp to 0, so 0 to 119 gives FRONT_ROLL, 120 to 199 gives LOOK_UP, and
        // 200 or more gives DONE.
        long ticks = Math.max(0L, performanceTicksAfterArrival);
        if (ticks < FRONT_ROLL_TICKS) {
            return Phase.FRONT_ROLL;
        }
        if (ticks < PERFORMANCE_MAX_TICKS) {
            return Phase.LOOK_UP;
        }
        return Phase.DONE;
    }

    public static boolean shouldResumeFreeActivity(Phase phase) {
        return phase == Phase.DONE;
    }
}
