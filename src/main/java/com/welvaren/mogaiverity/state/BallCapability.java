package com.welvaren.mogaiverity.state;

/** Capabilities a ball may have in a life state. */
public enum BallCapability {
    FOLLOW_PLAYER,
    WANDER_NEAR_PLAYER,
    WANDER_AROUND_HOME,
    MINE,
    CHOP_TREE,
    FARM,
    BUILD,
    TRADE,
    PICKUP_ITEMS,
    PLACE_LIGHT,
    STORE_ITEMS,
    CRAFT,
    RETURN_HOME,
    DELIVER_TO_PLAYER,
    CHATTER,
    PLAYER_LOCATION_REPLY
}
