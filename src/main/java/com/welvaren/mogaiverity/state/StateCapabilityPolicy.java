/*
 * Gives the concrete capabilities of each life state; neither this table nor the category policy
 * is derived from the other, so INDEPENDENT_BOOTSTRAP allows the TRADE category yet lacks the
 * TRADE capability.
 */
package com.welvaren.mogaiverity.state;

import java.util.EnumSet;
import java.util.Set;

/** Authoritative state-to-capability table. */
public final class StateCapabilityPolicy {
    private StateCapabilityPolicy() {}

    /**
     * Each call returns a new EnumSet; CHATTER, PLAYER_LOCATION_REPLY, PICKUP_ITEMS and
     * PLACE_LIGHT appear in all six states.
     */
    public static Set<BallCapability> capabilities(BallLifeState state) {
        return switch (state) {
            // Travel is the only state without MINE, CHOP_TREE and CRAFT.
            case FOLLOW_TRAVEL -> EnumSet.of(
                BallCapability.FOLLOW_PLAYER, BallCapability.PICKUP_ITEMS,
                BallCapability.PLACE_LIGHT, BallCapability.DELIVER_TO_PLAYER,
                BallCapability.CHATTER, BallCapability.PLAYER_LOCATION_REPLY
            );
            case FOLLOW_CLOSE_LOCAL -> EnumSet.of(
                BallCapability.FOLLOW_PLAYER, BallCapability.WANDER_NEAR_PLAYER,
                BallCapability.MINE, BallCapability.CHOP_TREE, BallCapability.FARM,
                BallCapability.CRAFT, BallCapability.PICKUP_ITEMS,
                BallCapability.PLACE_LIGHT, BallCapability.DELIVER_TO_PLAYER,
                BallCapability.CHATTER, BallCapability.PLAYER_LOCATION_REPLY
            );
            // This set equals FOLLOW_CLOSE_LOCAL's plus TRADE.
            case FOLLOW_LOCAL -> EnumSet.of(
                BallCapability.FOLLOW_PLAYER, BallCapability.WANDER_NEAR_PLAYER,
                BallCapability.MINE, BallCapability.CHOP_TREE, BallCapability.FARM,
                BallCapability.CRAFT, BallCapability.PICKUP_ITEMS,
                BallCapability.PLACE_LIGHT, BallCapability.TRADE,
                BallCapability.DELIVER_TO_PLAYER, BallCapability.CHATTER,
                BallCapability.PLAYER_LOCATION_REPLY
            );
            // Near home, BUILD and STORE_ITEMS are added to FOLLOW_LOCAL's set.
            case FOLLOW_HOME_LOCAL -> EnumSet.of(
                BallCapability.FOLLOW_PLAYER, BallCapability.WANDER_NEAR_PLAYER,
                BallCapability.MINE, BallCapability.CHOP_TREE, BallCapability.FARM,
                BallCapability.BUILD, BallCapability.TRADE, BallCapability.PICKUP_ITEMS,
                BallCapability.PLACE_LIGHT, BallCapability.STORE_ITEMS,
                BallCapability.CRAFT, BallCapability.DELIVER_TO_PLAYER,
                BallCapability.CHATTER, BallCapability.PLAYER_LOCATION_REPLY
            );
            // Independent with a home drops FOLLOW_PLAYER, WANDER_NEAR_PLAYER and
            // DELIVER_TO_PLAYER from the home-local set and adds WANDER_AROUND_HOME and
            // RETURN_HOME.
            case INDEPENDENT_HOME -> EnumSet.of(
                BallCapability.WANDER_AROUND_HOME, BallCapability.MINE,
                BallCapability.CHOP_TREE, BallCapability.FARM, BallCapability.BUILD,
                BallCapability.TRADE, BallCapability.PICKUP_ITEMS, BallCapability.PLACE_LIGHT,
                BallCapability.STORE_ITEMS, BallCapability.CRAFT, BallCapability.RETURN_HOME,
                BallCapability.CHATTER, BallCapability.PLAYER_LOCATION_REPLY
            );
            // Without a home there is no FARM, TRADE, STORE_ITEMS or any follow, wander or return
            // capability, but BUILD remains.
            case INDEPENDENT_BOOTSTRAP -> EnumSet.of(
                BallCapability.MINE, BallCapability.CHOP_TREE, BallCapability.PICKUP_ITEMS,
                BallCapability.PLACE_LIGHT, BallCapability.CRAFT, BallCapability.BUILD,
                BallCapability.CHATTER, BallCapability.PLAYER_LOCATION_REPLY
            );
        };
    }
}
