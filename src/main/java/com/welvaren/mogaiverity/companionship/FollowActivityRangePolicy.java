/*
 * Classifies the distance to the player against radii set per tier: TRAVEL 0, LEVEL_ONE 5 and
 * LEVEL_TWO 32. Every check returns false for a negative distance. LEVEL_TWO also has two outer
 * bands: a retraction band from 28 to 32 and a buffer band above 32 up to 36.
 */
package com.welvaren.mogaiverity.companionship;

import java.util.Objects;

/** Pure following-distance rules. */
public final class FollowActivityRangePolicy {
    public static final double LEVEL_ONE_RADIUS = 5.0;
    public static final double LEVEL_TWO_RADIUS = 32.0;
    public static final double APPROACHING_THRESHOLD = 28.0;
    public static final double BUFFER_ZONE_RADIUS = 36.0;

    private FollowActivityRangePolicy() {
    }

    public static double activityRadius(FollowTier tier) {
        return switch (Objects.requireNonNull(tier, "tier")) {
            // With radius 0, TRAVEL counts as in range only at distance 0, and any non-negative
            // distance counts as at or past the boundary.
            case TRAVEL -> 0.0;
            case LEVEL_ONE -> LEVEL_ONE_RADIUS;
            case LEVEL_TWO -> LEVEL_TWO_RADIUS;
        };
    }

    public static boolean isWithinActivityRange(FollowTier tier, double distanceToPlayer) {
        if (distanceToPlayer < 0) {
            return false;
        }
        return distanceToPlayer <= activityRadius(tier);
    }

    public static boolean isApproachingOrExceedingBoundary(FollowTier tier, double distanceToPlayer) {
        if (distanceToPlayer < 0) {
            return false;
        }
        // LEVEL_TWO flags early, at 28 instead of 32, so a distance of 30 is both within range and
        // approaching.
        if (tier == FollowTier.LEVEL_TWO) {
            return distanceToPlayer >= APPROACHING_THRESHOLD;
        }
        return distanceToPlayer >= activityRadius(tier);
    }

    public static boolean isInRetractionZone(FollowTier tier, double distanceToPlayer) {
        if (distanceToPlayer < 0 || tier != FollowTier.LEVEL_TWO) {
            return false;
        }
        // The two bands do not overlap. A distance of 32 falls in the retraction band, 32.5 in the
        // buffer band, and beyond 36 in neither.
        return distanceToPlayer >= APPROACHING_THRESHOLD && distanceToPlayer <= LEVEL_TWO_RADIUS;
    }

    public static boolean isInBufferZone(FollowTier tier, double distanceToPlayer) {
        if (distanceToPlayer < 0 || tier != FollowTier.LEVEL_TWO) {
            return false;
        }
        return distanceToPlayer > LEVEL_TWO_RADIUS && distanceToPlayer <= BUFFER_ZONE_RADIUS;
    }
}
