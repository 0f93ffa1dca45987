/*
 * Holds the follower's situation as FollowActivityPolicy.decide reads it for one decision. The
 * constructor rejects a negative or NaN distance and negative work counters, so a bad sample fails
 * when it is created instead of steering a decision.
 */
package com.welvaren.mogaiverity.follow;

public record FollowActivityContext(
        double distanceToPlayer,
        boolean locallySettled,
        boolean hasCollectedLoot,
        int completedWorkUnits,
        long microTaskRunningTicks,
        boolean hasActiveMicroTask,
        boolean currentMicroTaskStillUseful
) {
    public FollowActivityContext {
        if (distanceToPlayer < 0 || Double.isNaN(distanceToPlayer)) {
            throw new IllegalArgumentException("distanceToPlayer cannot be negative");
        }
        if (completedWorkUnits < 0 || microTaskRunningTicks < 0) {
            throw new IllegalArgumentException("work counters cannot be negative");
        }
    }
}
