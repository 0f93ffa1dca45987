/*
 * Carries one candidate task for scoring; the compact constructor rejects a null type or key, unit
 * scores outside [0,1] or NaN, and negative distance or commit ticks, so AutonomyScorer receives
 * values in known ranges.
 */
package com.welvaren.mogaiverity.autonomy;

import java.util.Objects;

/**
 * Immutable candidate snapshot. Scores are normalized to [0,1] before entering the
 * scorer, so caller-specific inventory/world units cannot accidentally dominate
 * safety or player-owned goals.
 */
public record TaskCandidate(
    BallTaskType type,
    String key,
    double need,
    double opportunity,
    double readiness,
    double distanceBlocks,
    double repetitionPenalty,
    int minCommitTicks
) {
    public TaskCandidate {
        Objects.requireNonNull(type, "type");
        // TaskDecisionEngine uses the key to recognise the same task and to block it after a
        // stall.
        Objects.requireNonNull(key, "key");
        need = unit(need, "need");
        opportunity = unit(opportunity, "opportunity");
        readiness = unit(readiness, "readiness");
        repetitionPenalty = unit(repetitionPenalty, "repetitionPenalty");
        if (distanceBlocks < 0.0) throw new IllegalArgumentException("distanceBlocks cannot be negative");
        if (minCommitTicks < 0) throw new IllegalArgumentException("minCommitTicks cannot be negative");
    }

    private static double unit(double value, String name) {
        // NaN fails both range comparisons, so it needs its own check to be rejected.
        if (value < 0.0 || value > 1.0 || Double.isNaN(value)) {
            throw new IllegalArgumentException(name + " must be in [0, 1]");
        }
        return value;
    }
}
