/*
 * Immutable tuning values for follow behaviour, checked once in the compact constructor so every
 * policy that receives a config can rely on them.
 */
package com.welvaren.mogaiverity.follow;

public record FollowActivityConfig(
        int localAreaRadius,
        int settleTicks,
        int localWorkRadius,
        int recallDistance,
        int maxWorkUnitsPerTrip,
        int maxMicroTaskTicks
) {
    public FollowActivityConfig {
        if (localAreaRadius <= 0) throw new IllegalArgumentException("localAreaRadius must be positive");
        if (settleTicks < 0) throw new IllegalArgumentException("settleTicks cannot be negative");
        if (localWorkRadius <= 0) throw new IllegalArgumentException("localWorkRadius must be positive");
        // recallDistance may not be smaller than localWorkRadius, which keeps the recall threshold
        // at or beyond the radius in which FollowMicroTaskScorer accepts candidates.
        if (recallDistance < localWorkRadius) {
            throw new IllegalArgumentException("recallDistance must be >= localWorkRadius");
        }
        if (maxWorkUnitsPerTrip <= 0 || maxMicroTaskTicks <= 0) {
            throw new IllegalArgumentException("work limits must be positive");
        }
    }

    /**
     * Defaults are a 32 area radius, 160 settle ticks, a 192 work radius, a 256 recall distance, 8
     * work units and 600 micro-task ticks, and they pass every check above.
     */
    public static FollowActivityConfig defaults() {
        return new FollowActivityConfig(
                32,
                160,
                192,
                256,
                8,
                600
        );
    }
}
