/*
 * Holds the limits that decide when a pursued goal counts as stalled, and judges that from tick
 * counters the caller keeps; the constructor rejects non-positive limits, while the cooldown and
 * grace may be zero.
 */
package com.welvaren.mogaiverity.progression;

public record GoalRecoveryPolicy(
        long maxNoProgressTicks,
        int maxConsecutiveFailures,
        long retryCooldownTicks,
        long longLifetimeTicks,
        long longLifetimeGraceNoProgressTicks
) {
    public GoalRecoveryPolicy {
        if (maxNoProgressTicks <= 0 || maxConsecutiveFailures <= 0 || retryCooldownTicks < 0
                || longLifetimeTicks <= 0 || longLifetimeGraceNoProgressTicks < 0) {
            throw new IllegalArgumentException("invalid goal recovery policy");
        }
    }

    public static GoalRecoveryPolicy defaults() {
        return new GoalRecoveryPolicy(6000L, 8, 2400L, 24000L, 1200L);
    }

    /**
     * A goal is stalled when failures reach the limit, when progress has been absent for
     * maxNoProgressTicks, or when the goal is older than longLifetimeTicks and has been idle for
     * the grace. With defaults, started 0, last progress 23000, now 24500: idle 1500 < 6000, but
     * 24500 ≥ 24000 and 1500 ≥ 1200, so true.
     */
    public boolean stalled(long gameTick, long startedTick, long lastProgressTick, int consecutiveFailures) {
        long noProgress = gameTick - lastProgressTick;
        if (consecutiveFailures >= maxConsecutiveFailures || noProgress >= maxNoProgressTicks) {
            return true;
        }
        return gameTick - startedTick >= longLifetimeTicks && noProgress >= longLifetimeGraceNoProgressTicks;
    }
}
