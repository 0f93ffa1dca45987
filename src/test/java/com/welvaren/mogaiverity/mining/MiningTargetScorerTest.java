/*
 * Pins the mining target score: a base term minus reach and distance penalties that stop growing
 * at their caps, with unharvestable targets rejected.
 */
package com.welvaren.mogaiverity.mining;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class MiningTargetScorerTest {
    @Test
    void scorePenalisesReachAndDistanceUpToTheirCapsAndRejectsUnharvestable() {
        MiningTargetScorer s = new MiningTargetScorer();
        // Reach 12 and distance 48 each give a factor of 0.5 on the weights 2.5 and 1.5. With 100
        // and 500 in the next case, both factors are held at 1.5.
        assertEquals(5.0 - 0.5 * 2.5 - 0.5 * 1.5, s.score(new MiningTargetCandidate("ore", true, 1, 0, 0, 0, 0, 0, 12, 48)), 1e-9);
        assertEquals(5.0 + 3.0 - 3.5 - 1.5 * 2.5 - 1.5 * 1.5,
            s.score(new MiningTargetCandidate("ore", true, 1, 1, 0, 0, 0, 1, 100, 500)), 1e-9);
        assertEquals(Double.NEGATIVE_INFINITY, s.score(new MiningTargetCandidate("ore", false, 1, 1, 1, 1, 1, 0, 0, 0)));
    }
}
