/*
 * Checks ChatterGate timing under ChatterPolicy.defaults. Each category keeps its own cooldown:
 * IDLE 1800 ticks, EVENT 200, and WORK is free right after the others have spoken. IDLE also waits
 * 600 ticks after the owner's last message, a wait that WORK ignores.
 */
package com.welvaren.mogaiverity.chatter;

import org.junit.jupiter.api.Test;

import static com.welvaren.mogaiverity.chatter.ChatterCategory.*;
import static org.junit.jupiter.api.Assertions.*;

class ChatterGateTest {
    @Test
    void categoriesKeepSeparateCooldownsAndIdleWaitsForOwnerSilence() {
        ChatterGate g = new ChatterGate(ChatterPolicy.defaults());
        assertTrue(g.canSpeak(IDLE, 0));
        // Before any owner message the quiet time is Long.MAX_VALUE, so idle chatter is not held
        // back at the start.
        assertEquals(Long.MAX_VALUE, g.ownerQuietTicks(0));
        g.markSpoken(IDLE, 0);
        g.markSpoken(EVENT, 0);
        assertFalse(g.canSpeak(IDLE, 1799));
        assertTrue(g.canSpeak(IDLE, 1800));
        assertFalse(g.canSpeak(EVENT, 199));
        assertTrue(g.canSpeak(EVENT, 200));
        assertTrue(g.canSpeak(WORK, 0));
        g.markOwnerMessage(2000);
        assertFalse(g.canSpeak(IDLE, 2599));
        assertTrue(g.canSpeak(IDLE, 2600));
        assertTrue(g.canSpeak(WORK, 2000));
        assertEquals(50, g.ownerQuietTicks(2050));
        assertThrows(IllegalArgumentException.class, () -> g.markOwnerMessage(-1));
        // A policy whose first flag is false blocks even an EVENT line at tick 0, with nothing
        // spoken before.
        assertFalse(new ChatterGate(new ChatterPolicy(false, 0, 0, 0, 0)).canSpeak(EVENT, 0));
        assertThrows(IllegalArgumentException.class, () -> new OwnerSilenceGate().idleChatterEligible(0, -1));
    }
}
