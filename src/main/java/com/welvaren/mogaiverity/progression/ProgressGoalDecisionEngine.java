/*
 * Keeps one goal at a time as a lease and, on each choose call, either keeps it or replaces it
 * with the best-scoring candidate. Between calls, callers report progress and failures through
 * markProgress and markFailure, and choose feeds these counters into GoalRecoveryPolicy.stalled.
 * Goals dropped as infeasible or stalled enter a per-key cooldown map and are skipped until it
 * ends. Every choose call records a DecisionTrace of the outcome and of all candidate scores.
 */
package com.welvaren.mogaiverity.progression;

import com.welvaren.mogaiverity.debug.DecisionCandidateDebug;
import com.welvaren.mogaiverity.debug.DecisionTrace;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public final class ProgressGoalDecisionEngine {
    private final ProgressGoalScorer scorer;
    private final GoalRecoveryPolicy recoveryPolicy;
    /**
     * Maps each key to the first tick at which it may be picked again; expireBlocks removes
     * entries at the start of choose.
     */
    private final Map<String, Long> blockedUntil = new HashMap<>();

    private ProgressGoalLease current;
    /**
     * Reset to the selection tick whenever a goal is chosen, so a fresh goal starts with zero idle
     * time.
     */
    private long lastProgressTick;
    private int consecutiveFailures;
    private DecisionTrace lastTrace;

    public ProgressGoalDecisionEngine(ProgressGoalScorer scorer) {
        this(scorer, GoalRecoveryPolicy.defaults());
    }

    public ProgressGoalDecisionEngine(ProgressGoalScorer scorer, GoalRecoveryPolicy recoveryPolicy) {
        this.scorer = Objects.requireNonNull(scorer, "scorer");
        this.recoveryPolicy = Objects.requireNonNull(recoveryPolicy, "recoveryPolicy");
    }

    public Optional<ProgressGoalLease> current() { return Optional.ofNullable(current); }
    public Optional<DecisionTrace> lastTrace() { return Optional.ofNullable(lastTrace); }

    public void markProgress(long gameTick) {
        if (current != null) markProgress(current.key(), gameTick);
        else requireTick(gameTick);
    }

    /**
     * A report for a key other than the current goal is ignored, but the tick is still checked, so
     * a negative tick throws even then.
     */
    public void markProgress(String key, long gameTick) {
        requireTick(gameTick);
        if (current != null && current.key().equals(key)) {
            lastProgressTick = gameTick;
            consecutiveFailures = 0;
        }
    }

    public void markFailure(long gameTick) {
        if (current != null) markFailure(current.key(), gameTick);
        else requireTick(gameTick);
    }

    /**
     * Failures accumulate until progress, a new selection, cancelCurrent or abandonment resets
     * them; reaching maxConsecutiveFailures makes the next choose abandon the goal.
     */
    public void markFailure(String key, long gameTick) {
        requireTick(gameTick);
        if (current != null && current.key().equals(key)) consecutiveFailures++;
    }

    /**
     * Order matters here. Expired cooldowns are cleared first, then the current goal is resolved,
     * and only then are candidates scored, so a goal abandoned in this call already shows as
     * blocked. A completed goal is dropped without a cooldown and can be reselected at once; an
     * infeasible or stalled one is blocked for retryCooldownTicks.
     */
    public ProgressGoalLease choose(
            long gameTick,
            boolean currentCompleted,
            boolean currentStillFeasible,
            List<ProgressGoalCandidate> candidates
    ) {
        requireTick(gameTick);
        expireBlocks(gameTick);
        String outcome = null;
        if (current != null && currentCompleted) {
            outcome = "completed:" + current.key();
            current = null;
            consecutiveFailures = 0;
        } else if (current != null && !currentStillFeasible) {
            block(current.key(), gameTick);
            outcome = "infeasible:" + current.key();
            current = null;
            consecutiveFailures = 0;
        } else if (current != null && recoveryPolicy.stalled(gameTick, current.startedTick(), lastProgressTick, consecutiveFailures)) {
            block(current.key(), gameTick);
            outcome = "abandon-stalled:" + current.key();
            current = null;
            consecutiveFailures = 0;
        }
        // A kept goal wins regardless of candidate scores; in that case candidates are scored only
        // for the trace.
        if (current != null) {
            trace(gameTick, "keep-goal", current, debugCandidates(candidates, gameTick));
            return current;
        }

        List<DecisionCandidateDebug> debug = debugCandidates(candidates, gameTick);
        // Blocked keys are removed before the maximum is taken. If the best remaining score is
        // negative infinity, every remaining candidate is infeasible and nothing is chosen. On
        // equal scores the earlier candidate in the list wins, because Stream.max keeps the first
        // maximum.
        ProgressGoalCandidate best = candidates == null ? null :
                candidates.stream()
                        .filter(c -> !isBlocked(c.key(), gameTick))
                        .max(Comparator.comparingDouble(scorer::score))
                        .filter(c -> scorer.score(c) != Double.NEGATIVE_INFINITY)
                        .orElse(null);
        if (best == null) {
            // The outcome of dropping the old goal takes precedence over "no-goal", so the trace
            // still shows why the previous goal ended.
            trace(gameTick, outcome == null ? "no-goal" : outcome, null, debug);
            return null;
        }
        current = new ProgressGoalLease(best.type(), best.key(), gameTick);
        lastProgressTick = gameTick;
        consecutiveFailures = 0;
        trace(gameTick, outcome == null ? "select-goal" : outcome, current, debug);
        return current;
    }

    /**
     * Drops the goal without any cooldown, unlike the infeasible and stalled paths in choose.
     */
    public void cancelCurrent() {
        current = null;
        consecutiveFailures = 0;
    }

    private List<DecisionCandidateDebug> debugCandidates(List<ProgressGoalCandidate> candidates, long gameTick) {
        if (candidates == null) return List.of();
        List<DecisionCandidateDebug> debug = new ArrayList<>();
        for (ProgressGoalCandidate c : candidates) {
            boolean blocked = isBlocked(c.key(), gameTick);
            // Blocked candidates are not scored and show negative infinity, and the cooldown note
            // takes precedence over the infeasible note.
            double score = blocked ? Double.NEGATIVE_INFINITY : scorer.score(c);
            String note = blocked ? "retry-cooldown" : (!c.feasible() ? "infeasible" : "");
            debug.add(new DecisionCandidateDebug(c.type().name(), c.key(), score, score != Double.NEGATIVE_INFINITY, note));
        }
        return debug;
    }

    /**
     * With a cooldown of 0 the stored tick equals gameTick, and because isBlocked compares
     * strictly, the key is selectable in the same call. Example: a key blocked at 1000 with
     * cooldown 2400 stays blocked through 3399 and is free at 3400.
     */
    private void block(String key, long gameTick) {
        blockedUntil.put(key, gameTick + recoveryPolicy.retryCooldownTicks());
    }

    private boolean isBlocked(String key, long gameTick) {
        // A key that was never blocked defaults to Long.MIN_VALUE, which is never greater than a
        // tick.
        return blockedUntil.getOrDefault(key, Long.MIN_VALUE) > gameTick;
    }

    private void expireBlocks(long gameTick) {
        blockedUntil.entrySet().removeIf(e -> e.getValue() <= gameTick);
    }

    private void trace(long gameTick, String outcome, ProgressGoalLease selected, List<DecisionCandidateDebug> candidates) {
        // Idle time is reported as 0 when nothing is selected, and clamped at 0 if gameTick is
        // earlier than lastProgressTick.
        long noProgress = selected == null ? 0L : Math.max(0L, gameTick - lastProgressTick);
        lastTrace = new DecisionTrace("goal", gameTick, outcome, selected == null ? null : selected.key(), noProgress, consecutiveFailures, candidates);
    }

    private static void requireTick(long gameTick) {
        if (gameTick < 0) throw new IllegalArgumentException("gameTick cannot be negative");
    }
}
