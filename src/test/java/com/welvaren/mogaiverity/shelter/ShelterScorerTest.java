/*
 * Checks two scorers. The build site scorer adds a weighted home affinity to a site's terms and
 * rejects invalid sites, sites in another dimension and sites without a centre. The dig block
 * scorer subtracts penalties from a base of 100 or rejects the block outright.
 */
package com.welvaren.mogaiverity.shelter;

import com.welvaren.mogaiverity.core.position.BlockPoint;
import com.welvaren.mogaiverity.core.position.WorldPoint;
import com.welvaren.mogaiverity.home.HomeAnchor;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ShelterScorerTest {
    /**
     * Apart from centre and validity every site uses the same fixed factors, so only the home
     * affinity changes between cases.
     */
    private static BuildSiteCandidate site(WorldPoint center, boolean valid) {
        return new BuildSiteCandidate(center, valid, 1, 0, 0, 0, 0, 0, 1, 0);
    }

    @Test
    void buildSiteScoreAddsHomeAffinityAndRejectsInvalidOrForeignSites() {
        HomeAnchor home = HomeAnchor.defaults(new WorldPoint("overworld", new BlockPoint(0, 64, 0)));
        BuildSiteScorer s = new BuildSiteScorer();
        // At x 96 the affinity is 0.5, weighted by 3.0, plus 3.2 and minus 5.0 from the fixed
        // factors.
        assertEquals(0.5 * 3.0 + 3.2 - 5.0, s.score(home, site(new WorldPoint("overworld", new BlockPoint(96, 70, 0)), true)), 1e-9);
        // A site in another dimension, an invalid site and one with a null centre are all rejected
        // with negative infinity.
        assertEquals(Double.NEGATIVE_INFINITY, s.score(home, site(new WorldPoint("nether", new BlockPoint(0, 64, 0)), true)));
        assertEquals(Double.NEGATIVE_INFINITY, s.score(home, site(home.center(), false)));
        assertEquals(Double.NEGATIVE_INFINITY, s.score(home, site(null, true)));
    }

    @Test
    void digScoreRefusesProtectedValuableFluidOrToollessHardBlocks() {
        // Penalties of 18, 8 and 40 come off the base of 100 for this candidate.
        assertEquals(100.0 - 18.0 - 8.0 - 40.0, DigBlockScorer.score(new DigBlockCandidate(1.5, 1, true, false, false, true, false)), 1e-9);
        assertEquals(100.0, DigBlockScorer.score(new DigBlockCandidate(0, 0, false, false, false, false, false)), 1e-9);
        // A nonzero first value with the third flag false is rejected, while zero with the same
        // flags scores the full 100.
        assertEquals(Double.NEGATIVE_INFINITY, DigBlockScorer.score(new DigBlockCandidate(0.5, 0, false, false, false, false, false)));
        // Setting the fourth, fifth or seventh flag rejects the block even when the other values
        // are harmless.
        assertEquals(Double.NEGATIVE_INFINITY, DigBlockScorer.score(new DigBlockCandidate(0, 0, true, true, false, false, false)));
        assertEquals(Double.NEGATIVE_INFINITY, DigBlockScorer.score(new DigBlockCandidate(0, 0, true, false, true, false, false)));
        assertEquals(Double.NEGATIVE_INFINITY, DigBlockScorer.score(new DigBlockCandidate(0, 0, true, false, false, false, true)));
    }
}
