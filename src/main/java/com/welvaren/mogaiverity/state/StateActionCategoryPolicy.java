/*
 * Lists the action categories each life state permits and answers membership checks for a category
 * or, through its category, an action type.
 */
package com.welvaren.mogaiverity.state;

import java.util.EnumSet;
import java.util.Set;

/**
 * Shared policy for the action categories allowed in each life state.
 * Concrete capabilities have their own policy.
 */
public final class StateActionCategoryPolicy {
    private StateActionCategoryPolicy() {}

    /**
     * Each call builds a new EnumSet, so a caller that changes the returned set does not change
     * the policy.
     */
    public static Set<BallActionCategory> allowedCategories(BallLifeState state) {
        return switch (state) {
            // Permissions widen by state: travel allows two categories, close-local four without
            // TRADE or CONSTRUCTION, local adds TRADE, and the remaining three allow every
            // category.
            case FOLLOW_TRAVEL -> EnumSet.of(
                BallActionCategory.MAINTENANCE,
                BallActionCategory.LOGISTICS);
            case FOLLOW_CLOSE_LOCAL -> EnumSet.of(
                BallActionCategory.RESOURCE_GATHERING,
                BallActionCategory.MAINTENANCE,
                BallActionCategory.PROCESSING,
                BallActionCategory.LOGISTICS);
            case FOLLOW_LOCAL -> EnumSet.of(
                BallActionCategory.RESOURCE_GATHERING,
                BallActionCategory.MAINTENANCE,
                BallActionCategory.PROCESSING,
                BallActionCategory.LOGISTICS,
                BallActionCategory.TRADE);
            // allOf covers every BallActionCategory constant, including any added to the enum.
            case FOLLOW_HOME_LOCAL, INDEPENDENT_HOME, INDEPENDENT_BOOTSTRAP ->
                EnumSet.allOf(BallActionCategory.class);
        };
    }

    public static boolean allows(BallLifeState state, BallActionCategory category) {
        return allowedCategories(state).contains(category);
    }

    public static boolean allows(BallLifeState state, BallActionType actionType) {
        return allows(state, actionType.category());
    }
}
