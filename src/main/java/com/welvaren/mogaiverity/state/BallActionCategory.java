package com.welvaren.mogaiverity.state;

/** Coarse categories of ball actions. */
public enum BallActionCategory {
    RESOURCE_GATHERING,
    MAINTENANCE,
    CONSTRUCTION,
    PROCESSING,
    LOGISTICS,
    TRADE
}
