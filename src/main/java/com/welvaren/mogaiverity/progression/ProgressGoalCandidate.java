/*
 * Immutable description of one possible goal and the inputs used to score it. The constructor
 * rejects a null type or key, any of the seven weighted factors that is NaN or outside [0,1], and
 * negative step or distance counts.
 */
package com.welvaren.mogaiverity.progression;

import java.util.Objects;

public record ProgressGoalCandidate(
        ProgressGoalType type,
        String key,
        boolean feasible,
        double need,
        double unlockValue,
        double inventoryCoverage,
        double storageCoverage,
        double environmentOpportunity,
        double effort,
        double risk,
        int estimatedSteps,
        double distanceBlocks
) {
    public ProgressGoalCandidate {
        Objects.requireNonNull(type, "type");
        Objects.requireNonNull(key, "key");
        need = unit(need, "need");
        unlockValue = unit(unlockValue, "unlockValue");
        inventoryCoverage = unit(inventoryCoverage, "inventoryCoverage");
        storageCoverage = unit(storageCoverage, "storageCoverage");
        environmentOpportunity = unit(environmentOpportunity, "environmentOpportunity");
        effort = unit(effort, "effort");
        risk = unit(risk, "risk");
        if (estimatedSteps < 0 || distanceBlocks < 0) {
            throw new IllegalArgumentException("steps/distance cannot be negative");
        }
    }

    /**
     * Returns the value unchanged when it is valid, so the reassignments in the constructor only
     * validate. Both ends of [0,1] are accepted.
     */
    private static double unit(double value, String name) {
        if (Double.isNaN(value) || value < 0.0D || value > 1.0D) {
            throw new IllegalArgumentException(name + " must be in [0,1]");
        }
        return value;
    }
}
