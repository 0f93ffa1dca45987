/*
 * Computes a weighted keep score for an InventoryItemCandidate, weighting goal relevance most and
 * subtracting saturation.
 */
package com.welvaren.mogaiverity.inventory;

/** Applies the weighted keep formula to normalized inventory facts. */
public final class InventoryItemScorer {
    /**
     * With inputs in [0,1] the score ranges from -3.5 to 12.5; for example, relevance 1 and
     * saturation 1 with everything else 0 give 1.5.
     */
    public double keepScore(InventoryItemCandidate candidate) {
        return candidate.currentGoalRelevance() * 5.0D
                + candidate.nearFutureUtility() * 2.5D
                + candidate.rarity() * 2.0D
                + candidate.replacementDifficulty() * 2.0D
                + candidate.storageValue() * 1.0D
                - candidate.quantitySaturation() * 3.5D;
    }
}
