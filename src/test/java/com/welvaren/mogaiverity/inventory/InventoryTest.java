/*
 * Pins the numeric weights of the inventory keep scorer and the smelting fuel scorer, and the
 * table of slot preferences by item role.
 */
package com.welvaren.mogaiverity.inventory;

import org.junit.jupiter.api.Test;

import static com.welvaren.mogaiverity.inventory.InventoryPlacementPolicy.preference;
import static org.junit.jupiter.api.Assertions.*;

class InventoryTest {
    @Test
    void keepAndFuelScoresWeighNeedAgainstSurplus() {
        // The expected value is written out as its weighted terms: 5.0 + 2.0 - 3.5 = 3.5.
        assertEquals(5.0 + 2.0 - 3.5, new InventoryItemScorer().keepScore(new InventoryItemCandidate("x", 1, 0, 1, 0, 1, 0)), 1e-9);
        SmeltingFuelScorer fuel = new SmeltingFuelScorer();
        assertEquals(2.5 + 3.0 - 5.0, fuel.score(new SmeltingFuelCandidate("coal", true, 1, 1, 0, 1)), 1e-9);
        // A fuel candidate whose boolean is false is rejected with negative infinity, whatever its
        // counts.
        assertEquals(Double.NEGATIVE_INFINITY, fuel.score(new SmeltingFuelCandidate("dirt", false, 1, 1, 1, 0)));
    }

    @Test
    void placementPrefersToolSlotZeroBucketSlotOneAndStockFromSlotTwo() {
        // Tools peak in slot 0 and buckets in slot 1. Food at slot 2 and task resources at slot 4
        // get 0.85, and OTHER gets 0.5.
        assertEquals(1.0, preference(0, ItemRole.TOOL));
        assertEquals(0.45, preference(1, ItemRole.TOOL));
        assertEquals(1.0, preference(1, ItemRole.BUCKET));
        assertEquals(0.45, preference(4, ItemRole.BUCKET));
        assertEquals(0.85, preference(2, ItemRole.FOOD));
        assertEquals(0.5, preference(1, ItemRole.BUILDING_BLOCK));
        assertEquals(0.85, preference(4, ItemRole.TASK_RESOURCE));
        assertEquals(0.5, preference(0, ItemRole.OTHER));
        // Slot indices outside 0 to 4, such as 5 and -1, throw instead of being clamped.
        assertThrows(IllegalArgumentException.class, () -> preference(5, ItemRole.TOOL));
        assertThrows(IllegalArgumentException.class, () -> preference(-1, ItemRole.TOOL));
    }
}
