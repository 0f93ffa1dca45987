package com.welvaren.mogaiverity.state;

/** Life states of a ball. */
public enum BallLifeState {
    FOLLOW_TRAVEL,
    FOLLOW_CLOSE_LOCAL,
    FOLLOW_LOCAL,
    FOLLOW_HOME_LOCAL,
    INDEPENDENT_HOME,
    INDEPENDENT_BOOTSTRAP
}
