/*
 * Holds a mutable affection score. Every write passes through clamp, so the score stays within
 * 0..100 whatever input is given.
 */
package com.welvaren.mogaiverity.companionship;

/** Affection value clamped to [MIN, MAX]. */
public final class AffectionState {
    public static final int MIN = 0;
    public static final int MAX = 100;
    public static final int DEFAULT = 50;

    private int value;

    public AffectionState() {
        this(DEFAULT);
    }

    public AffectionState(int initialValue) {
        this.value = clamp(initialValue);
    }

    public int value() {
        return this.value;
    }

    /**
     * Because MIN is 0, the result lies in 0.0..1.0. For example, 50 gives 0.5.
     */
    public double normalized() {
        return this.value / (double) MAX;
    }

    /**
     * Clamps after adding, so 95 + 10 gives 100 and 3 - 10 gives 0. It returns the stored result.
     */
    public int adjust(int delta) {
        this.value = clamp(this.value + delta);
        return this.value;
    }

    public void set(int newValue) {
        this.value = clamp(newValue);
    }

    private static int clamp(int value) {
        return Math.max(MIN, Math.min(MAX, value));
    }
}
