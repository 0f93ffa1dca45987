package com.welvaren.mogaiverity.inventory;

/** Fuel score. Higher scores are safer choices; invalid fuel is unusable. */
public final class SmeltingFuelScorer {
    public double score(SmeltingFuelCandidate candidate) {
        if (!candidate.validFuel()) return Double.NEGATIVE_INFINITY;
        return candidate.burnEfficiency() * 2.5D
                + candidate.inventorySurplus() * 3.0D
                + candidate.replacementEase() * 1.5D
                - candidate.currentGoalNeed() * 5.0D;
    }
}
