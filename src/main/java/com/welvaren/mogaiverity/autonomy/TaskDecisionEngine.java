/*
 * Keeps one active task lease and, on each choose call, picks the next task from a fresh candidate
 * list. Progress and failure reports feed TaskRecoveryPolicy, and a stalled non-idle lease is
 * dropped with its key blocked for the retry cooldown. Eligible forced-priority candidates are
 * preferred over everything else; otherwise the highest score wins. A different task replaces the
 * lease only on a forced interrupt, after the minimum commitment, or over IDLE or WANDER.
 */
package com.welvaren.mogaiverity.autonomy;

import com.welvaren.mogaiverity.debug.DecisionCandidateDebug;
import com.welvaren.mogaiverity.debug.DecisionTrace;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * Selects the best-future task while protecting an active economic commitment from
 * impulsive thrashing. Callers should refresh a candidate list from current state and
 * then call {@link #choose}. Forced safety tasks, new player commands, completion, and
 * commitment timeout may interrupt a lower-priority active lease.
 */
public final class TaskDecisionEngine {
    private final AutonomyScorer scorer;
    private final TaskRecoveryPolicy recoveryPolicy;
    /**
     * Maps a task key to the tick from which it may be chosen again.
     */
    private final Map<String, Long> blockedUntil = new HashMap<>();
    private TaskLease current;
    /**
     * Holds the tick of the lease start or of the last progress mark on it; recovery measures
     * stalling from this tick.
     */
    private long lastProgressTick;
    private int consecutiveFailures;
    private DecisionTrace lastTrace;

    public TaskDecisionEngine(AutonomyScorer scorer) { this(scorer, TaskRecoveryPolicy.defaults()); }
    public TaskDecisionEngine(AutonomyScorer scorer, TaskRecoveryPolicy recoveryPolicy) {
        this.scorer = Objects.requireNonNull(scorer, "scorer");
        this.recoveryPolicy = Objects.requireNonNull(recoveryPolicy, "recoveryPolicy");
    }
    public Optional<TaskLease> current() { return Optional.ofNullable(current); }
    public Optional<DecisionTrace> lastTrace() { return Optional.ofNullable(lastTrace); }

    public void markProgress(long gameTick) {
        if (current != null) markProgress(current.key(), gameTick);
        else requireTick(gameTick);
    }

    /**
     * Reports for any key other than the current lease's key are ignored, so late reports from a
     * replaced task cannot reset the new task's stall clock.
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

    public void markFailure(String key, long gameTick) {
        requireTick(gameTick);
        if (current != null && current.key().equals(key)) {
            consecutiveFailures++;
        }
    }

    public TaskLease choose(long gameTick, List<TaskCandidate> candidates) {
        requireTick(gameTick);
        expireBlocks(gameTick);
        String recoveryOutcome = null;
        // IDLE and WANDER are never treated as stalled, so only concrete work is abandoned and
        // blocked.
        boolean currentNeedsRecovery = current != null
            && current.type() != BallTaskType.IDLE
            && current.type() != BallTaskType.WANDER
            && recoveryPolicy.stalled(gameTick, lastProgressTick, consecutiveFailures);
        if (currentNeedsRecovery) {
            block(current.key(), gameTick);
            // Because current is now null, every later path records this label in the trace
            // instead of its usual one.
            recoveryOutcome = "abandon-stalled:" + current.key();
            current = null;
            consecutiveFailures = 0;
        }
        // With no candidates, the current lease is kept, or a 40-tick IDLE lease is created if
        // there is none.
        if (candidates == null || candidates.isEmpty()) {
            TaskLease chosen = keepOrIdle(gameTick);
            trace(gameTick, recoveryOutcome == null ? "no-candidates" : recoveryOutcome, chosen, List.of());
            return chosen;
        }

        List<DecisionCandidateDebug> debugCandidates = new ArrayList<>();
        for (TaskCandidate c : candidates) {
            // A blocked candidate still counts if it is forced priority, so safety tasks ignore
            // the retry cooldown; other blocked candidates are listed with a score of negative
            // infinity.
            boolean blocked = isBlocked(c.key(), gameTick) && !c.type().isForcedPriority();
            double score = blocked ? Double.NEGATIVE_INFINITY : scorer.score(c);
            debugCandidates.add(new DecisionCandidateDebug(c.type().name(), c.key(), score,
                score != Double.NEGATIVE_INFINITY,
                blocked ? "retry-cooldown" : c.type().isForcedPriority() ? "forced-priority" : ""));
        }

        // Prefer forced priorities only if some forced candidate is eligible.
        TaskCandidate best = candidates.stream()
            .filter(c -> !isBlocked(c.key(), gameTick) || c.type().isForcedPriority())
            .filter(c -> c.type().isForcedPriority())
            .max(Comparator.<TaskCandidate>comparingInt(c -> c.type().interruptPriority())
                .thenComparingDouble(scorer::score))
            .orElseGet(() -> candidates.stream()
                .filter(c -> !isBlocked(c.key(), gameTick))
                .max(Comparator.comparingDouble(scorer::score))
                .orElse(null));
        // Forced candidates compare by interrupt priority before score. A null or
        // negative-infinity best means that no candidate was unblocked or that every unblocked one
        // lay beyond the hard range; the lease is then kept or IDLE is started.
        if (best == null || scorer.score(best) == Double.NEGATIVE_INFINITY) {
            TaskLease chosen = keepOrIdle(gameTick);
            trace(gameTick, recoveryOutcome == null ? "no-eligible-candidate" : recoveryOutcome, chosen, debugCandidates);
            return chosen;
        }

        if (current == null) {
            TaskLease chosen = startLease(best, gameTick);
            trace(gameTick, recoveryOutcome == null ? "start-best" : recoveryOutcome, chosen, debugCandidates);
            return chosen;
        }

        // A forced best interrupts only a lease of lower priority; for example, NIGHT_SAFETY (700)
        // interrupts FARM (400) before its commitment ends, but not PLAYER_COMMAND (800).
        boolean forcedInterrupt = best.type().isForcedPriority() && best.type().canInterrupt(current.type());
        boolean currentCommitmentDone = current.commitmentSatisfied(gameTick);
        // A matching type and key returns the existing lease unchanged, which preserves its start
        // tick and stall state.
        boolean sameTask = current.type() == best.type() && current.key().equals(best.key());
        if (sameTask) {
            trace(gameTick, "keep-same-task", current, debugCandidates);
            return current;
        }
        boolean currentIsSoftIdle = current.type() == BallTaskType.IDLE || current.type() == BallTaskType.WANDER;
        // A non-forced switch otherwise waits until the lease's minCommitTicks have elapsed,
        // unless the lease is only IDLE or WANDER; for example, a FARM lease started at tick 100
        // with 200 commit ticks holds until tick 300.
        if (!(forcedInterrupt || currentCommitmentDone || currentIsSoftIdle)) {
            trace(gameTick, "keep-min-commit", current, debugCandidates);
            return current;
        }
        TaskLease chosen = startLease(best, gameTick);
        trace(gameTick, forcedInterrupt ? "forced-interrupt" : "switch-after-commit", chosen, debugCandidates);
        return chosen;
    }

    /**
     * Ends the lease only when the key matches, and unlike the stall path it does not block the
     * key.
     */
    public void complete(String key) {
        if (current != null && current.key().equals(key)) {
            current = null;
            consecutiveFailures = 0;
        }
    }

    public void cancelCurrent() {
        current = null;
        consecutiveFailures = 0;
    }

    private TaskLease keepOrIdle(long gameTick) {
        if (current != null) return current;
        current = new TaskLease(BallTaskType.IDLE, "idle", gameTick, 40);
        lastProgressTick = gameTick;
        consecutiveFailures = 0;
        return current;
    }

    /**
     * Starting a lease resets the stall clock and the failure count, so a new task gets a full
     * recovery window.
     */
    private TaskLease startLease(TaskCandidate candidate, long tick) {
        current = new TaskLease(candidate.type(), candidate.key(), tick, candidate.minCommitTicks());
        lastProgressTick = tick;
        consecutiveFailures = 0;
        return current;
    }

    private void block(String key, long gameTick) {
        blockedUntil.put(key, gameTick + recoveryPolicy.retryCooldownTicks());
    }

    private boolean isBlocked(String key, long gameTick) {
        return blockedUntil.getOrDefault(key, Long.MIN_VALUE) > gameTick;
    }

    private void expireBlocks(long gameTick) {
        blockedUntil.entrySet().removeIf(e -> e.getValue() <= gameTick);
    }

    private void trace(long gameTick, String outcome, TaskLease selected,
                       List<DecisionCandidateDebug> candidates) {
        // noProgress is clamped at zero, so a progress tick later than the trace tick cannot
        // produce a negative value.
        long noProgress = selected == null ? 0 : Math.max(0, gameTick - lastProgressTick);
        lastTrace = new DecisionTrace("task", gameTick, outcome,
            selected == null ? null : selected.key(), noProgress, consecutiveFailures, candidates);
    }

    private static void requireTick(long gameTick) {
        if (gameTick < 0) throw new IllegalArgumentException("gameTick cannot be negative");
    }
}
