/*
 * Gates an idle grass-break action: a check runs at most once every 600 ticks, and each check
 * succeeds on a 5% roll.
 */
package com.welvaren.mogaiverity.companionship;

public final class IdleGrassBreakPolicy {

    public static final long COOLDOWN_TICKS = 600L;

    private IdleGrassBreakPolicy() {
    }

    public static boolean shouldCheck(long gameTick, long lastCheckTick) {
        // If lastCheckTick is ahead of gameTick, the result is false rather than a check on a
        // negative gap.
        return gameTick >= lastCheckTick && gameTick - lastCheckTick >= COOLDOWN_TICKS;
    }

    /** 5% chance per 600-tick check. */
    public static boolean shouldTrigger(double random01) {
        return random01 < 0.05D;
    }
}
