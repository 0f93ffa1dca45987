/*
 * Tests goal progression. The scorer applies capped step and distance penalties, and the recovery
 * policy applies stall thresholds. The decision engine keeps a chosen goal across calls and drops
 * it when it is completed, infeasible or stalled. Each outcome is recorded in a trace that the
 * outcome helper reads.
 */
package com.welvaren.mogaiverity.progression;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class ProgressionTest {
    /**
     * Builds a GATHER_WOOD candidate that varies only feasibility, need, steps and distance; the
     * six middle values are zero.
     */
    private static ProgressGoalCandidate goal(String key, boolean feasible, double need, int steps, double distance) {
        return new ProgressGoalCandidate(ProgressGoalType.GATHER_WOOD, key, feasible, need, 0, 0, 0, 0, 0, 0, steps, distance);
    }

    @Test
    void scorerPenalisesStepsAndDistanceUpToTheirCaps() {
        ProgressGoalScorer s = new ProgressGoalScorer();
        // 6 steps and distance 64 each cost half a penalty. 48 steps reach the full 1.8, and
        // distance 1000 is capped at 1.5 times 1.5.
        assertEquals(4.0 - 0.5 * 1.8 - 0.5 * 1.5, s.score(goal("a", true, 1, 6, 64)), 1e-9);
        assertEquals(4.0 - 1.8 - 1.5 * 1.5, s.score(goal("a", true, 1, 48, 1000)), 1e-9);
        assertEquals(Double.NEGATIVE_INFINITY, s.score(goal("a", false, 1, 0, 0)));
    }

    @Test
    void recoveryStallsOnFailuresSilenceOrALongLifeWithoutProgress() {
        GoalRecoveryPolicy p = GoalRecoveryPolicy.defaults();
        // 5999 with 7 is not stalled, but 6000 is, and 8 in the last argument stalls even at 10.
        // With 24000 first, a third value of 22800 stalls and 22801 does not, while 23999 with
        // 20000 does not.
        assertFalse(p.stalled(5999, 0, 0, 7));
        assertTrue(p.stalled(6000, 0, 0, 0));
        assertTrue(p.stalled(10, 0, 10, 8));
        assertTrue(p.stalled(24000, 0, 22800, 0));
        assertFalse(p.stalled(24000, 0, 22801, 0));
        assertFalse(p.stalled(23999, 0, 20000, 0));
    }

    @Test
    void engineKeepsAGoalUntilDoneInfeasibleOrStalledAndBlocksDroppedGoals() {
        ProgressGoalDecisionEngine e = new ProgressGoalDecisionEngine(new ProgressGoalScorer());
        // A null candidate list yields null and the trace no-goal.
        assertNull(e.choose(0, false, true, null));
        assertEquals("no-goal", outcome(e));
        ProgressGoalCandidate a = goal("a", true, 0.5, 0, 0);
        ProgressGoalCandidate b = goal("b", true, 1, 0, 0);
        // The higher-need feasible candidate b wins over a, and c is infeasible.
        assertEquals("b", e.choose(1, false, true, List.of(a, b, goal("c", false, 1, 0, 0))).key());
        // b is kept even though it is no longer offered and a now has equal need.
        assertEquals("b", e.choose(2, false, true, List.of(goal("a", true, 1, 0, 0))).key());
        assertEquals("keep-goal", outcome(e));
        // With the third flag false the current goal b counts as infeasible, and a is chosen
        // instead.
        assertEquals("a", e.choose(3, false, false, List.of(a, b)).key());
        assertEquals("infeasible:b", outcome(e));
        // The second flag completes a, and this call picks nothing even though b is offered.
        assertNull(e.choose(4, true, true, List.of(b)));
        assertEquals("completed:a", outcome(e));
        // By 2403, b, dropped earlier as infeasible, can be chosen again.
        assertEquals("b", e.choose(2403, false, true, List.of(b)).key());
        // Eight failures make b stalled, so the next call abandons it and returns null while b is
        // still offered.
        for (int i = 0; i < 8; i++) e.markFailure(2404);
        assertNull(e.choose(2405, false, true, List.of(b)));
        assertEquals("abandon-stalled:b", outcome(e));
        // A negative progress tick throws.
        assertThrows(IllegalArgumentException.class, () -> e.markProgress(-1));
    }

    private static String outcome(ProgressGoalDecisionEngine e) {
        return e.lastTrace().orElseThrow().outcome();
    }
}
