/*
 * Loot is dropped at the player's feet only when the state is RETURN_AND_DELIVER and the caller
 * still reports collected loot.
 */
package com.welvaren.mogaiverity.follow;

public final class FollowLootDeliveryPolicy {
    private FollowLootDeliveryPolicy() {}

    public static boolean shouldDropAtPlayerFeet(FollowActivityState state, boolean hasCollectedLoot) {
        return state == FollowActivityState.RETURN_AND_DELIVER && hasCollectedLoot;
    }
}
