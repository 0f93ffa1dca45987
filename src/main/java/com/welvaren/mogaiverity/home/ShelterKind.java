/*
 * Three constants naming kinds of shelter, with no data or behavior.
 */
package com.welvaren.mogaiverity.home;

public enum ShelterKind {
    PLAYER_HOME,
    BALL_SAFE_HOUSE,
    TEMPORARY_BURROW
}
