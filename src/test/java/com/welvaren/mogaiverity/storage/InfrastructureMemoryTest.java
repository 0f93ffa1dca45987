/*
 * Exercises InfrastructureMemory, which keeps one record per type and position together with the
 * tick it was last validated. Its nearest lookups are limited by range and by the origin's
 * dimension.
 */
package com.welvaren.mogaiverity.storage;

import com.welvaren.mogaiverity.core.position.BlockPoint;
import com.welvaren.mogaiverity.core.position.WorldPoint;
import org.junit.jupiter.api.Test;

import java.util.Optional;

import static com.welvaren.mogaiverity.storage.InfrastructureType.*;
import static org.junit.jupiter.api.Assertions.*;

class InfrastructureMemoryTest {
    private static WorldPoint at(String dim, int x) {
        return new WorldPoint(dim, new BlockPoint(x, 64, 0));
    }

    @Test
    void remembersOnePerPositionAndFindsTheNearestInRangeAndDimension() {
        InfrastructureMemory m = new InfrastructureMemory();
        WorldPoint origin = at("overworld", 0);
        m.remember(STORAGE, at("overworld", 10), 0);
        m.remember(STORAGE, at("overworld", 3), 1);
        m.remember(STORAGE, at("nether", 1), 2);
        // Remembering a known position again replaces its tick instead of adding an entry, so the
        // size stays 3 and that record's tick reads 5.
        m.remember(STORAGE, at("overworld", 10), 5);
        assertEquals(3, m.all(STORAGE).size());
        assertEquals(5, m.all(STORAGE).stream().filter(k -> k.pos().equals(at("overworld", 10))).findFirst().orElseThrow().lastValidatedTick());
        // The overworld point at x 3 is exactly 3 blocks from the origin, so range 3 includes it
        // and 2.9 does not. The nether point at x 1 is nearer but is not returned, because it is
        // in another dimension.
        assertEquals(at("overworld", 3), m.nearest(STORAGE, origin, 3).orElseThrow().pos());
        assertEquals(Optional.empty(), m.nearest(STORAGE, origin, 2.9));
        m.invalidate(STORAGE, at("overworld", 3));
        assertEquals(at("overworld", 10), m.nearest(STORAGE, origin, 100).orElseThrow().pos());
        assertEquals(Optional.empty(), m.nearest(FURNACE, origin, 100));
        assertEquals(Optional.empty(), m.nearest(STORAGE, origin, -1));
        assertEquals(Optional.empty(), m.nearest(STORAGE, null, 100));
        assertThrows(IllegalArgumentException.class, () -> m.remember(FURNACE, origin, -1));
    }
}
