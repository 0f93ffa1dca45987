/*
 * Holds one resource's demand as units needed (current goal, prerequisite, near future) and units
 * held (carried, stored), and derives a target, an available count, a shortage and a 0 to 1
 * shortage ratio from them. Sums saturate at Integer.MAX_VALUE, so large counts never wrap
 * negative.
 */
package com.welvaren.mogaiverity.resource;

import java.util.Objects;

/**
 * Immutable aggregate demand for one resource needed by a goal.
 */
public record ResourceDemand(
    String resourceKey,
    int currentGoalUnits,
    int prerequisiteUnits,
    int nearFutureUnits,
    int carriedUnits,
    int storedUnits
) {

    /**
     * Rejects a null or blank key and any negative count, so every derived value below starts from
     * non-negative inputs.
     */
    public ResourceDemand {
        Objects.requireNonNull(resourceKey, "resourceKey");
        if (resourceKey.isBlank()) {
            throw new IllegalArgumentException("resourceKey cannot be blank");
        }
        requireNonNegative(currentGoalUnits, "currentGoalUnits");
        requireNonNegative(prerequisiteUnits, "prerequisiteUnits");
        requireNonNegative(nearFutureUnits, "nearFutureUnits");
        requireNonNegative(carriedUnits, "carriedUnits");
        requireNonNegative(storedUnits, "storedUnits");
    }

    public int targetUnits() {
        return saturatedAdd(currentGoalUnits, prerequisiteUnits, nearFutureUnits);
    }

    public int availableUnits() {
        return saturatedAdd(carriedUnits, storedUnits);
    }

    public int shortageUnits() {
        // A surplus clamps to zero: target 10 with 15 available gives 0, not -5.
        return Math.max(0, targetUnits() - availableUnits());
    }

    public boolean satisfied() {
        return shortageUnits() == 0;
    }

    public double shortageRatio() {
        int target = targetUnits();
        // A zero target yields 0.0 instead of dividing by zero; target 8 with 2 available gives
        // shortage 6 and ratio 0.75.
        return target <= 0 ? 0.0 : Math.min(1.0, (double) shortageUnits() / target);
    }

    /**
     * Adds into a long so the int sum cannot wrap before it is capped.
     */
    private static int saturatedAdd(int... values) {
        long sum = 0;
        for (int value : values) {
            sum += value;
        }
        return (int) Math.min(Integer.MAX_VALUE, sum);
    }

    private static void requireNonNegative(int value, String name) {
        if (value < 0) {
            throw new IllegalArgumentException(name + " cannot be negative");
        }
    }
}
