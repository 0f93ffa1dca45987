/*
 * Holds the limits for judging when a task has stopped progressing, checked against the current
 * game tick and a count of consecutive failures.
 */
package com.welvaren.mogaiverity.autonomy;

/** Tunables for detecting and temporarily abandoning tasks that stop producing progress. */
public record TaskRecoveryPolicy(
    long maxNoProgressTicks,      // 1,200 = one minute of game time.
    int maxConsecutiveFailures,
    long retryCooldownTicks
) {
    public TaskRecoveryPolicy {
        // A zero cooldown is allowed, but limits at or below zero are rejected because they would
        // mark every task stalled at once.
        if (maxNoProgressTicks <= 0
            || maxConsecutiveFailures <= 0
            || retryCooldownTicks < 0) {
            throw new IllegalArgumentException("invalid task recovery policy");
        }
    }

    public static TaskRecoveryPolicy defaults() {
        return new TaskRecoveryPolicy(1_200, 4, 400);
    }

    public boolean stalled(long gameTick, long lastProgressTick, int consecutiveFailures) {
        // Either limit is enough on its own: with the defaults, a task that last progressed at
        // tick 1000 is stalled at tick 2200, or after its fourth consecutive failure.
        return consecutiveFailures >= maxConsecutiveFailures
            || gameTick - lastProgressTick >= maxNoProgressTicks;
    }
}
