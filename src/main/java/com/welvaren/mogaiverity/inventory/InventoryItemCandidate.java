/*
 * Immutable bundle of one item's scoring factors, each checked on construction to lie in [0,1], so
 * InventoryItemScorer always receives bounded inputs.
 */
package com.welvaren.mogaiverity.inventory;

import java.util.Objects;

/** Normalized facts for one item type or stack bucket. */
public record InventoryItemCandidate(String itemKey,
                                     double currentGoalRelevance,
                                     double nearFutureUtility,
                                     double rarity,
                                     double replacementDifficulty,
                                     double quantitySaturation,
                                     double storageValue) {
    /**
     * A null itemKey throws NullPointerException, and any factor outside [0,1] throws
     * IllegalArgumentException naming that field.
     */
    public InventoryItemCandidate {
        Objects.requireNonNull(itemKey, "itemKey");
        currentGoalRelevance = unit(currentGoalRelevance, "currentGoalRelevance");
        nearFutureUtility = unit(nearFutureUtility, "nearFutureUtility");
        rarity = unit(rarity, "rarity");
        replacementDifficulty = unit(replacementDifficulty, "replacementDifficulty");
        quantitySaturation = unit(quantitySaturation, "quantitySaturation");
        storageValue = unit(storageValue, "storageValue");
    }

    private static double unit(double value, String name) {
        // The explicit NaN test is needed because every comparison with NaN is false, so NaN would
        // otherwise pass the range check.
        if (Double.isNaN(value) || value < 0.0D || value > 1.0D) {
            throw new IllegalArgumentException(name + " must be in [0,1]");
        }
        return value;
    }
}
