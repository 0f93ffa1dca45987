/*
 * Pins the resource need formula, the rule for when to stop gathering, and the batch key format.
 */
package com.welvaren.mogaiverity.resource;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ResourceDemandPolicyTest {
    @Test
    void needGrowsWithShortageAndStopsWhenCarriedPlusStoredCoverTheTarget() {
        ResourceDemand half = new ResourceDemand("oak_log", 6, 2, 2, 3, 2);
        // Base 0.35 plus 0.65 times the shortage fraction. For this half-short demand that is 0.35
        // + 0.325 = 0.675.
        assertEquals(0.35 + 0.65 * 0.5, ResourceDemandPolicy.collectionNeed(half), 1e-9);
        assertTrue(ResourceDemandPolicy.shouldContinueGathering(half));
        // Target 4 with its last two values 1 and 3 summing to 4 gives zero need and stops
        // gathering.
        ResourceDemand covered = new ResourceDemand("oak_log", 4, 0, 0, 1, 3);
        assertEquals(0.0, ResourceDemandPolicy.collectionNeed(covered));
        assertFalse(ResourceDemandPolicy.shouldContinueGathering(covered));
        // A zero target gives zero need instead of dividing by zero.
        assertEquals(0.0, ResourceDemandPolicy.collectionNeed(new ResourceDemand("oak_log", 0, 0, 0, 0, 0)));
        // A target of Integer.MAX_VALUE neither overflows nor pushes the need above 1.0.
        assertEquals(1.0, ResourceDemandPolicy.collectionNeed(new ResourceDemand("oak_log", Integer.MAX_VALUE, 1, 0, 0, 0)), 1e-9);
        // The key joins gather, the batch name and the resource id with colons.
        assertEquals("gather:house:oak_log", ResourceDemandPolicy.batchKey("house", half));
        // A null demand throws NullPointerException.
        assertThrows(NullPointerException.class, () -> ResourceDemandPolicy.collectionNeed(null));
    }
}
