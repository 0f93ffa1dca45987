/*
 * Scores a block for tunnel digging by subtracting penalties from 100, after vetoing protected,
 * valuable or fluid-opening blocks with negative infinity.
 */
package com.welvaren.mogaiverity.shelter;

/** Stateless tunnel-dig scorer. */
public final class DigBlockScorer {
    private DigBlockScorer() {}

    public static double score(DigBlockCandidate candidate) {
        if (candidate.containerOrProtected() || candidate.valuableResource() || candidate.opensIntoFluid()) return Double.NEGATIVE_INFINITY;
        // A missing tool vetoes only blocks with positive hardness, so a hardness-0 block stays
        // diggable.
        if (!candidate.correctToolAvailable() && candidate.hardness() > 0.0) return Double.NEGATIVE_INFINITY;
        double hardnessPenalty = Math.max(0.0, candidate.hardness()) * 12.0;
        double valuePenalty = Math.max(0.0, candidate.dropValue()) * 8.0;
        double fallingPenalty = candidate.fallingBlock() ? 40.0 : 0.0;
        // Example: hardness 1.5, dropValue 0.5 and not falling gives 100 - 18 - 4 = 78.
        return 100.0 - hardnessPenalty - valuePenalty - fallingPenalty;
    }
}
