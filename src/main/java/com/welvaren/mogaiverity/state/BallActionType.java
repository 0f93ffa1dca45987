/*
 * Maps each of the 24 deployment actions to one fixed action category; StateActionCategoryPolicy
 * uses that category alone to decide whether a life state permits the action.
 */
package com.welvaren.mogaiverity.state;

import java.util.Objects;

/** Generic deployment actions, each with its category. */
public enum BallActionType {
    /**
     * Each constant's category is its only link to the state policy, so an action in CONSTRUCTION,
     * such as BUILD_SHELTER, is blocked in FOLLOW_TRAVEL, FOLLOW_CLOSE_LOCAL and FOLLOW_LOCAL.
     */
    MINE_BLOCK(BallActionCategory.RESOURCE_GATHERING),
    CHOP_TREE(BallActionCategory.RESOURCE_GATHERING),
    HARVEST_CROP(BallActionCategory.RESOURCE_GATHERING),
    BREAK_GRASS_FOR_SEEDS(BallActionCategory.RESOURCE_GATHERING),
    REPLANT_CROP(BallActionCategory.MAINTENANCE),
    REPLANT_SAPLING(BallActionCategory.MAINTENANCE),
    PLACE_LIGHT(BallActionCategory.MAINTENANCE),
    REFILL_EXISTING_FARM_WATER(BallActionCategory.MAINTENANCE),
    EXPAND_FARM(BallActionCategory.CONSTRUCTION),
    DIG_IRRIGATION_PIT(BallActionCategory.CONSTRUCTION),
    BUILD_LOCAL_INFINITE_WATER(BallActionCategory.CONSTRUCTION),
    PLACE_STORAGE(BallActionCategory.CONSTRUCTION),
    PLACE_WORKBENCH(BallActionCategory.CONSTRUCTION),
    PLACE_FURNACE(BallActionCategory.CONSTRUCTION),
    BUILD_SHELTER(BallActionCategory.CONSTRUCTION),
    CRAFT_ITEM(BallActionCategory.PROCESSING),
    SMELT_ITEM(BallActionCategory.PROCESSING),
    PICKUP_ITEM(BallActionCategory.LOGISTICS),
    STORE_ITEMS(BallActionCategory.LOGISTICS),
    WITHDRAW_ITEMS(BallActionCategory.LOGISTICS),
    CARRY_WATER(BallActionCategory.LOGISTICS),
    DELIVER_TO_PLAYER(BallActionCategory.LOGISTICS),
    SELL_TO_VILLAGER(BallActionCategory.TRADE),
    BUY_FROM_VILLAGER(BallActionCategory.TRADE);

    private final BallActionCategory category;

    BallActionType(BallActionCategory category) {
        // Because of this check, category() never returns null for any constant.
        this.category = Objects.requireNonNull(category, "category");
    }

    public BallActionCategory category() {
        return category;
    }
}
