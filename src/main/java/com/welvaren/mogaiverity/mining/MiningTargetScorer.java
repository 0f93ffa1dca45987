/*
 * Gives a candidate one weighted score. Needs and benefits add, while block cost, reach and
 * distance subtract. A target that cannot be harvested gets negative infinity, so it ranks below
 * every harvestable one.
 */
package com.welvaren.mogaiverity.mining;

public final class MiningTargetScorer {
    public double score(MiningTargetCandidate c) {
        if (!c.harvestable()) return Double.NEGATIVE_INFINITY;
        // The penalty is capped at 1.5, so 48 blocks gives min(1.5, 2.0) = 1.5, a cost of 3.75,
        // and anything farther costs no more.
        double reachPenalty = Math.min(1.5, c.blocksToReach() / 24.0);
        double distancePenalty = Math.min(1.5, c.distanceBlocks() / 96.0);
        return c.currentGoalNeed() * 5.0
            + c.resourceValue() * 3.0
            + c.exposedness() * 2.5
            + c.toolReadiness() * 2.0
            + c.routeSafety() * 2.0
            - c.accessBlockCost() * 3.5
            - reachPenalty * 2.5
            - distancePenalty * 1.5;
    }
}
