/*
 * Turns a candidate into one number: weighted benefits minus weighted effort, risk, step and
 * distance penalties, or negative infinity when the candidate is infeasible.
 */
package com.welvaren.mogaiverity.progression;

public final class ProgressGoalScorer {
    public double score(ProgressGoalCandidate c) {
        if (!c.feasible()) return Double.NEGATIVE_INFINITY;
        // The step penalty caps at 1 from 12 steps, and the distance penalty caps at 1.5 from 192
        // blocks. Example: need 0.5, inventory 0.5, effort 0.2, 6 steps, 64 blocks, others 0 gives
        // 2.0 + 1.2 − 0.6 − 0.9 − 0.75 = 0.95.
        double stepPenalty = Math.min(1.0D, c.estimatedSteps() / 12.0D);
        double distancePenalty = Math.min(1.5D, c.distanceBlocks() / 128.0D);
        return c.need() * 4.0D
                + c.unlockValue() * 3.4D
                + c.inventoryCoverage() * 2.4D
                + c.storageCoverage() * 2.0D
                + c.environmentOpportunity() * 2.6D
                - c.effort() * 3.0D
                - c.risk() * 4.0D
                - stepPenalty * 1.8D
                - distancePenalty * 1.5D;
    }
}
