/*
 * The four outcomes FollowActivityPolicy.decide can return for a follower.
 */
package com.welvaren.mogaiverity.follow;

public enum FollowActivityState {
    FOLLOW_PLAYER,
    LOCAL_ACTIVITY,
    RETURN_TO_PLAYER,
    RETURN_AND_DELIVER
}
