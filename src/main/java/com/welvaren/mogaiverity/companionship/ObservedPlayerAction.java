/*
 * Kinds of player action a ball can observe; NONE means nothing to record.
 */
package com.welvaren.mogaiverity.companionship;

public enum ObservedPlayerAction {
    NONE,
    BREAK_GRASS,
    CHOP_TREE,
    MINE_EXPOSED_COAL,
    MINE_EXPOSED_IRON,
    WATCH_HIGH_VALUE_ORE
}
