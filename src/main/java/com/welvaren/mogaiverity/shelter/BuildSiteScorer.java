/*
 * Ranks build sites for a home as a weighted sum of home affinity and the candidate's [0,1]
 * measures, with unusable candidates sorting below any real score.
 */
package com.welvaren.mogaiverity.shelter;

import com.welvaren.mogaiverity.home.HomeAnchor;

/** Stateless terrain scorer. */
public final class BuildSiteScorer {
    public double score(HomeAnchor home, BuildSiteCandidate candidate) {
        // The null check comes before sameDimension and homeAffinity, so neither of them receives
        // a null center.
        if (!candidate.valid() || candidate.center() == null || !home.center().sameDimension(candidate.center())) return Double.NEGATIVE_INFINITY;
        // Example: affinity 1, every benefit 1 and every cost 0 gives 14.9; hazardRisk has the
        // largest weight, 5.0.
        return home.homeAffinity(candidate.center()) * 3.0
            + candidate.flatness() * 3.2
            + candidate.clearSpace() * 2.0
            + candidate.foundationSupport() * 3.5
            + candidate.entranceAccess() * 2.0
            + candidate.nearbyResourceAccess() * 1.2
            - candidate.terrainModificationCost() * 3.5
            - candidate.hazardRisk() * 5.0
            - candidate.farmConflict() * 3.0;
    }
}
