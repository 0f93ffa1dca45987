/*
 * Tracks, per task type, a strength in [0,1] that halves every half-life; recordCompleted decays
 * the stored value to the current tick and adds the increment, capped at 1, while penalty reads
 * the decayed value without storing it.
 */
package com.welvaren.mogaiverity.autonomy;

import java.util.EnumMap;
import java.util.Map;

/**
 * Small exponentially-decaying memory used to keep ball from repeatedly performing
 * the same economic action even when it remains locally profitable.
 */
public final class RepetitionMemory {
    private final long halfLifeTicks;
    private final double increment;
    private final Map<BallTaskType, Entry> entries = new EnumMap<>(BallTaskType.class);

    private record Entry(long lastTick, double strength) {}

    public RepetitionMemory(long halfLifeTicks, double increment) {
        if (halfLifeTicks <= 0 || increment <= 0.0 || increment > 1.0) {
            throw new IllegalArgumentException("invalid repetition decay settings");
        }
        this.halfLifeTicks = halfLifeTicks;
        this.increment = increment;
    }

    public static RepetitionMemory defaults() { return new RepetitionMemory(1200, 0.35); }

    public double penalty(BallTaskType type, long gameTick) {
        Entry entry = entries.get(type);
        if (entry == null) return 0.0;
        // With the defaults, a strength of 0.35 read 1200 ticks later gives 0.175; a tick earlier
        // than lastTick returns the stored strength unchanged.
        return decay(entry.strength(), gameTick - entry.lastTick());
    }

    public void recordCompleted(BallTaskType type, long gameTick) {
        if (gameTick < 0) throw new IllegalArgumentException("gameTick cannot be negative");
        double decayed = penalty(type, gameTick);
        // Two completions at the same tick give 0.7, and a third gives 1.0, capped from 1.05.
        entries.put(type, new Entry(gameTick, Math.min(1.0, decayed + increment)));
    }

    public void clear(BallTaskType type) { entries.remove(type); }

    private double decay(double strength, long elapsedTicks) {
        if (elapsedTicks <= 0) return strength;
        return strength * Math.pow(0.5, (double) elapsedTicks / halfLifeTicks);
    }
}
