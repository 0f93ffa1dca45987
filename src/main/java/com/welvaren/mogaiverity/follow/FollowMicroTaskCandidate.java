/*
 * One possible short task near the player, as passed to FollowMicroTaskScorer.choose.
 */
package com.welvaren.mogaiverity.follow;

import com.welvaren.mogaiverity.core.position.WorldPoint;

import java.util.Objects;

public record FollowMicroTaskCandidate(
        FollowMicroTaskType type,
        WorldPoint target,
        double usefulness,
        double distanceToPlayer,
        boolean reachable,
        boolean safe
) {
    public FollowMicroTaskCandidate {
        Objects.requireNonNull(type, "type");
        Objects.requireNonNull(target, "target");
        // usefulness is a weight in [0, 1] that the scorer doubles; NaN is rejected explicitly
        // because every comparison with NaN is false.
        if (usefulness < 0 || usefulness > 1 || Double.isNaN(usefulness)) {
            throw new IllegalArgumentException("usefulness must be in [0, 1]");
        }
        if (distanceToPlayer < 0 || Double.isNaN(distanceToPlayer)) {
            throw new IllegalArgumentException("distanceToPlayer cannot be negative");
        }
    }
}
