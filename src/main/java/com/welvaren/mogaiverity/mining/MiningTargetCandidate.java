/*
 * Holds the inputs for scoring one mining target and checks them on construction. A null key is
 * rejected, and each of the six weighted factors must lie in [0,1], with NaN rejected too.
 * Negative reach or distance also throws, so a scorer can rely on these ranges.
 */
package com.welvaren.mogaiverity.mining;

import java.util.Objects;

public record MiningTargetCandidate(
    String targetKey,
    boolean harvestable,
    double currentGoalNeed,
    double resourceValue,
    double exposedness,
    double toolReadiness,
    double routeSafety,
    double accessBlockCost,
    int blocksToReach,
    double distanceBlocks
) {
    public MiningTargetCandidate {
        Objects.requireNonNull(targetKey, "targetKey");
        currentGoalNeed = unit(currentGoalNeed, "currentGoalNeed");
        resourceValue = unit(resourceValue, "resourceValue");
        exposedness = unit(exposedness, "exposedness");
        toolReadiness = unit(toolReadiness, "toolReadiness");
        routeSafety = unit(routeSafety, "routeSafety");
        accessBlockCost = unit(accessBlockCost, "accessBlockCost");
        if (blocksToReach < 0 || distanceBlocks < 0.0) {
            throw new IllegalArgumentException("distance cannot be negative");
        }
    }

    /**
     * NaN is tested on its own because every comparison with NaN is false, so the range checks
     * alone would let it through. For example, 1.0 passes but 1.0000001 throws.
     */
    private static double unit(double value, String name) {
        if (Double.isNaN(value) || value < 0.0 || value > 1.0) {
            throw new IllegalArgumentException(name + " must be in [0,1]");
        }
        return value;
    }
}
