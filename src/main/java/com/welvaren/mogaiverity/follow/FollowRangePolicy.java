/*
 * Picks the work radius for a BallActivityMode from the config: the area radius for CLOSE_FOLLOW,
 * the work radius for LOCAL_FOLLOW, and 0 for FREE_ROAM.
 */
package com.welvaren.mogaiverity.follow;

import com.welvaren.mogaiverity.state.BallActivityMode;

public final class FollowRangePolicy {
    private FollowRangePolicy() {}

    public static int localWorkRadius(BallActivityMode mode, FollowActivityConfig config) {
        return switch (mode) {
            case CLOSE_FOLLOW -> config.localAreaRadius();
            case LOCAL_FOLLOW -> config.localWorkRadius();
            case FREE_ROAM -> 0;
        };
    }
}
