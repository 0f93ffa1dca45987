/*
 * Records which goal is pursued and the tick it was taken, which the stall check uses; type and
 * key must be non-null and the tick non-negative.
 */
package com.welvaren.mogaiverity.progression;

import java.util.Objects;

public record ProgressGoalLease(ProgressGoalType type, String key, long startedTick) {
    public ProgressGoalLease {
        Objects.requireNonNull(type, "type");
        Objects.requireNonNull(key, "key");
        if (startedTick < 0) throw new IllegalArgumentException("startedTick cannot be negative");
    }
}
