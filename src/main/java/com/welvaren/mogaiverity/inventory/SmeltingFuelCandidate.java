/*
 * Immutable facts about one item considered as smelting fuel; the four numeric factors must lie in
 * [0,1], while validFuel is stored unchecked.
 */
package com.welvaren.mogaiverity.inventory;

import java.util.Objects;

/** Normalized facts used for deciding whether fuel may be consumed for ore smelting. */
public record SmeltingFuelCandidate(String itemKey,
                                    boolean validFuel,
                                    double burnEfficiency,
                                    double inventorySurplus,
                                    double replacementEase,
                                    double currentGoalNeed) {
    /**
     * A null itemKey throws NullPointerException, and an out-of-range or NaN factor throws
     * IllegalArgumentException naming it, so no instance holds such a number.
     */
    public SmeltingFuelCandidate {
        Objects.requireNonNull(itemKey, "itemKey");
        burnEfficiency = unit(burnEfficiency, "burnEfficiency");
        inventorySurplus = unit(inventorySurplus, "inventorySurplus");
        replacementEase = unit(replacementEase, "replacementEase");
        currentGoalNeed = unit(currentGoalNeed, "currentGoalNeed");
    }

    private static double unit(double value, String name) {
        if (Double.isNaN(value) || value < 0.0D || value > 1.0D) {
            throw new IllegalArgumentException(name + " must be in [0,1]");
        }
        return value;
    }
}
