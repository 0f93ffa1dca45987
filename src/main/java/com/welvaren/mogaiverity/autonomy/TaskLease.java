/*
 * Holds the active task and its minimum commitment; commitmentSatisfied becomes true once
 * minCommitTicks have passed since the start, so a lease started at 100 with 40 ticks is satisfied
 * from tick 140.
 */
package com.welvaren.mogaiverity.autonomy;

import java.util.Objects;

/** Active commitment. The minimum commitment prevents goal thrashing. */
public record TaskLease(BallTaskType type, String key, long startedTick, int minCommitTicks) {
    public TaskLease {
        Objects.requireNonNull(type, "type");
        Objects.requireNonNull(key, "key");
        if (startedTick < 0 || minCommitTicks < 0) {
            throw new IllegalArgumentException("ticks cannot be negative");
        }
    }
    public boolean commitmentSatisfied(long gameTick) {
        return gameTick - startedTick >= minCommitTicks;
    }
}
