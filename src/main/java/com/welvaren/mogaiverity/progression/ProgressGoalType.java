/*
 * Kinds of goal a candidate or lease can name; the engine matches and blocks goals by key, not by
 * type.
 */
package com.welvaren.mogaiverity.progression;

public enum ProgressGoalType {
    GATHER_WOOD,
    MAKE_WORKBENCH,
    MAKE_STORAGE,
    UPGRADE_TOOL,
    MINE_RESOURCE,
    ESTABLISH_FARM,
    BUILD_SHELTER,
    TRADE_SURPLUS
}
