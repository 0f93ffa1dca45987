/*
 * Kinds of short task a follower can be offered, each with a fixed type bonus in
 * FollowMicroTaskScorer.
 */
package com.welvaren.mogaiverity.follow;

public enum FollowMicroTaskType {
    MINE_NEARBY_ORE,
    PICKUP_NEARBY_ITEMS,
    PLACE_NEARBY_LIGHT,
    WANDER_NEAR_PLAYER
}
