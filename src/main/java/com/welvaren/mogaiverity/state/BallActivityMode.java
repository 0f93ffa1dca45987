package com.welvaren.mogaiverity.state;

/** Activity boundary of a ball. */
public enum BallActivityMode {
    CLOSE_FOLLOW,
    LOCAL_FOLLOW,
    FREE_ROAM;

    public boolean allowsPlayerRescue() {
        return this != FREE_ROAM;
    }
}
