/*
 * Maps a FollowActivityContext to one FollowActivityState using the thresholds in
 * FollowActivityConfig, and keeps no state of its own. decide tests in a fixed order: too far from
 * the player, player not settled, trip finished, and otherwise local work is allowed. In the first
 * three cases, collected loot turns the result into RETURN_AND_DELIVER.
 */
package com.welvaren.mogaiverity.follow;

import java.util.Objects;

/**
 * Decides whether a follower should keep following, perform short local work,
 * return to the player, or return and deliver loot.
 */
public final class FollowActivityPolicy {
    private final FollowActivityConfig config;

    public FollowActivityPolicy(FollowActivityConfig config) {
        this.config = Objects.requireNonNull(config, "config");
    }

    public static FollowActivityPolicy defaults() {
        return new FollowActivityPolicy(FollowActivityConfig.defaults());
    }

    public FollowActivityState decide(FollowActivityContext context) {
        Objects.requireNonNull(context, "context");

        // Only a distance strictly above recallDistance forces a return, so with defaults a
        // follower exactly 256 away is not recalled.
        if (context.distanceToPlayer() > config.recallDistance()) {
            return context.hasCollectedLoot()
                    ? FollowActivityState.RETURN_AND_DELIVER
                    : FollowActivityState.RETURN_TO_PLAYER;
        }

        if (!context.locallySettled()) {
            return context.hasCollectedLoot()
                    ? FollowActivityState.RETURN_AND_DELIVER
                    : FollowActivityState.FOLLOW_PLAYER;
        }

        // Any one limit ends the trip: with defaults, 8 completed units, or 600 running ticks, or
        // an active task that is no longer useful.
        boolean tripFinished = context.completedWorkUnits() >= config.maxWorkUnitsPerTrip()
                || context.microTaskRunningTicks() >= config.maxMicroTaskTicks()
                || (context.hasActiveMicroTask() && !context.currentMicroTaskStillUseful());

        if (tripFinished) {
            return context.hasCollectedLoot()
                    ? FollowActivityState.RETURN_AND_DELIVER
                    : FollowActivityState.FOLLOW_PLAYER;
        }

        return FollowActivityState.LOCAL_ACTIVITY;
    }

    public FollowActivityConfig config() {
        return config;
    }
}
