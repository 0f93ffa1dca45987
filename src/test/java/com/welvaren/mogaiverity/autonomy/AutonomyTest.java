/*
 * Drives the autonomy pieces with hand-built task candidates. AutonomyScorer turns need, distance
 * and repetition into a score, RepetitionMemory decays completion penalties over time, and
 * TaskRecoveryPolicy flags stalls. TaskDecisionEngine combines these and records a trace whose
 * outcome string is checked after each step. The engine keeps state, so the choose calls in the
 * third test depend on their order and on their tick values.
 */
package com.welvaren.mogaiverity.autonomy;

import org.junit.jupiter.api.Test;

import java.util.List;

import static com.welvaren.mogaiverity.autonomy.BallTaskType.*;
import static org.junit.jupiter.api.Assertions.*;

class AutonomyTest {
    private static TaskCandidate task(BallTaskType type, String key, double need, double distance, double repetition) {
        // The constructor's remaining slots are filled with 0, 0 and 100, so only type, key, need,
        // distance and repetition vary between cases.
        return new TaskCandidate(type, key, need, 0, 0, distance, repetition, 100);
    }

    @Test
    void scorerWeighsNeedAgainstDistanceAndRepetitionWithinTheHardRange() {
        AutonomyScorer s = AutonomyScorer.defaults();
        assertEquals(4.0, s.score(task(FARM, "a", 1, 0, 0)), 1e-9);
        assertEquals(4.0 - 2.2, s.score(task(FARM, "a", 1, 128, 0)), 1e-9);
        assertEquals(4.0 - 1.5 * 2.2, s.score(task(FARM, "a", 1, 160, 0)), 1e-9);
        assertEquals(4.0 - 0.1 * 3.0, s.score(task(FARM, "a", 1, 0, 1)), 1e-9);
        assertEquals(-3.0, s.score(task(FARM, "a", 0, 0, 1)), 1e-9);
        // Distance 193 lies past the hard range, so the score is negative infinity rather than a
        // large penalty; a NIGHT_SAFETY task is not cut off even at 500.
        assertEquals(Double.NEGATIVE_INFINITY, s.score(task(FARM, "a", 1, 193, 0)));
        assertTrue(Double.isFinite(s.score(task(NIGHT_SAFETY, "a", 1, 500, 0))));
    }

    @Test
    void repetitionDecaysByHalfLifeAndRecoveryFlagsStalls() {
        RepetitionMemory m = RepetitionMemory.defaults();
        m.recordCompleted(MINE, 100);
        assertEquals(0.35, m.penalty(MINE, 100), 1e-9);
        // One completion at tick 100 gives 0.35, and 1200 ticks later it has halved to 0.175, so
        // the half-life is 1200 ticks. A fresh completion adds 0.35 to make 0.525; two more would
        // reach 1.225, but the penalty is held at 1.0.
        assertEquals(0.175, m.penalty(MINE, 1300), 1e-9);
        m.recordCompleted(MINE, 1300);
        assertEquals(0.525, m.penalty(MINE, 1300), 1e-9);
        m.recordCompleted(MINE, 1300);
        m.recordCompleted(MINE, 1300);
        assertEquals(1.0, m.penalty(MINE, 1300), 1e-9);
        assertEquals(0.0, m.penalty(FARM, 1300));
        m.clear(MINE);
        assertEquals(0.0, m.penalty(MINE, 1300));
        assertThrows(IllegalArgumentException.class, () -> m.recordCompleted(MINE, -1));

        // stalled trips when its first argument reaches 1200 or its third reaches 4: (1199, 0, 3)
        // does not stall, while (1200, 0, 0) and (0, 0, 4) do.
        TaskRecoveryPolicy p = TaskRecoveryPolicy.defaults();
        assertFalse(p.stalled(1199, 0, 3));
        assertTrue(p.stalled(1200, 0, 0));
        assertTrue(p.stalled(0, 0, 4));
    }

    @Test
    void engineHoldsItsLeaseUntilForcedInterruptStallOrCommitmentEnds() {
        TaskDecisionEngine e = new TaskDecisionEngine(AutonomyScorer.defaults());
        assertThrows(IllegalArgumentException.class, () -> e.choose(-1, List.of()));
        assertEquals(IDLE, e.choose(0, null).type());
        // At tick 1 farm wins, because need 1 outscores need 0.5. At tick 2 the lease keeps farm
        // even though only mine is offered.
        assertEquals("farm", e.choose(1, List.of(task(MINE, "mine", 0.5, 0, 0), task(FARM, "farm", 1, 0, 0))).key());
        assertEquals("farm", e.choose(2, List.of(task(MINE, "mine", 1, 0, 0))).key());
        assertEquals("keep-min-commit", outcome(e));
        // A NIGHT_SAFETY candidate with need 0 at distance 500 still displaces the committed farm
        // task, and the trace records this as forced-interrupt.
        assertEquals("night", e.choose(3, List.of(task(NIGHT_SAFETY, "night", 0, 500, 0), task(MINE, "mine", 1, 0, 0))).key());
        assertEquals("forced-interrupt", outcome(e));

        e.complete("night");
        // After complete, the only candidate is 300 away, past the hard range, so the engine falls
        // back to IDLE.
        assertEquals(IDLE, e.choose(4, List.of(task(FARM, "far", 1, 300, 0))).type());
        assertEquals("no-eligible-candidate", outcome(e));
        List<TaskCandidate> both = List.of(task(FARM, "farm", 1, 0, 0), task(MINE, "mine", 0.5, 0, 0));
        assertEquals("farm", e.choose(5, both).key());
        // Four failures reach the recovery policy's stall count of 4, so at tick 6 farm is
        // abandoned for mine.
        for (int i = 0; i < 4; i++) e.markFailure(5);
        assertEquals("mine", e.choose(6, both).key());
        assertEquals("abandon-stalled:farm", outcome(e));
        // Mine, chosen at tick 6, is kept at tick 405 and dropped for the higher-scoring farm at
        // tick 406, which is 400 ticks after it was chosen.
        assertEquals("mine", e.choose(405, both).key());
        assertEquals("keep-same-task", outcome(e));
        assertEquals("farm", e.choose(406, both).key());
        assertEquals("switch-after-commit", outcome(e));
    }

    private static String outcome(TaskDecisionEngine e) {
        return e.lastTrace().orElseThrow().outcome();
    }
}
