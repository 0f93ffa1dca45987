package com.welvaren.mogaiverity.companionship;

public enum FollowTier {
    /** No activity radius. */
    TRAVEL,
    /** Close companion mode with a five-block activity radius. */
    LEVEL_ONE,
    /** Wide mode with a 32-block activity radius. */
    LEVEL_TWO
}
