/*
 * Scores a task candidate as weighted need, opportunity and readiness minus weighted distance and
 * repetition penalties, and returns negative infinity past the hard range unless the type is
 * forced priority.
 */
package com.welvaren.mogaiverity.autonomy;

/** Pure, deterministic future-work scorer; higher result wins. */
public final class AutonomyScorer {
    private final AutonomyWeights weights;
    private final double normalWorkRange;
    private final double hardWorkRange;
    public AutonomyScorer(AutonomyWeights weights, double normalWorkRange, double hardWorkRange) {
        if (normalWorkRange <= 0.0 || hardWorkRange < normalWorkRange)
            throw new IllegalArgumentException("work ranges must satisfy 0 < normal <= hard");
        this.weights = weights;
        this.normalWorkRange = normalWorkRange;
        this.hardWorkRange = hardWorkRange;
    }
    public static AutonomyScorer defaults() {
        return new AutonomyScorer(AutonomyWeights.defaults(), 128.0, 192.0);
    }
    public double score(TaskCandidate c) {
        if (c.distanceBlocks() > hardWorkRange && !c.type().isForcedPriority()) return Double.NEGATIVE_INFINITY;
        // Distance counts from 0 to 1 up to the normal range and keeps growing past it; with the
        // defaults of 128 and 192, a candidate at 160 blocks gives 1.0 + 32/64 = 1.5.
        double distance01 = Math.min(1.0, c.distanceBlocks() / normalWorkRange);
        if (c.distanceBlocks() > normalWorkRange) {
            distance01 += (c.distanceBlocks() - normalWorkRange) / Math.max(1.0, hardWorkRange - normalWorkRange);
        }
        // High need mutes repetition: a need of 1.0 keeps only 10% of the penalty.
        double effectiveRepetitionPenalty = c.repetitionPenalty() * (1.0 - c.need() * 0.9);
        return c.need() * weights.need()
            + c.opportunity() * weights.opportunity()
            + c.readiness() * weights.readiness()
            - distance01 * weights.distancePenalty()
            - effectiveRepetitionPenalty * weights.repetitionPenalty();
    }
}
