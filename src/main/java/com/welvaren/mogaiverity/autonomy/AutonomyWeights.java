package com.welvaren.mogaiverity.autonomy;

/**
 * Weights intentionally keep need and opportunity above mere distance so ball can
 * travel when the reward is justified.
 */
public record AutonomyWeights(
    double need,
    double opportunity,
    double readiness,
    double distancePenalty,
    double repetitionPenalty
) {
    public static AutonomyWeights defaults() {
        return new AutonomyWeights(4.0, 3.0, 2.0, 2.2, 3.0);
    }
}
