/*
 * Decides whether the companion copies an observed player action in three steps: a tick-interval
 * gate, an eligibility check by tier and action, and for grass breaking only, an affection-scaled
 * random roll. Callers supply the ticks, the affection, a confidence value and a random number, so
 * the class keeps no state.
 */
package com.welvaren.mogaiverity.companionship;

import java.util.Objects;

public final class ImitationPolicy {

    public static final long COOLDOWN_TICKS = 2400L;
    public static final long CHECK_INTERVAL_TICKS = 2400L;
    public static final long TEST_CHECK_INTERVAL_TICKS = CHECK_INTERVAL_TICKS;

    private ImitationPolicy() {
    }

    public static boolean shouldCheck(long gameTick, long lastCheckTick) {
        // A tick counter that went backwards gives false. With the last check at 1000, tick 3400
        // passes and tick 3399 does not.
        return gameTick >= lastCheckTick && gameTick - lastCheckTick >= CHECK_INTERVAL_TICKS;
    }

    public static boolean canImitate(FollowTier tier, ObservedPlayerAction action) {
        Objects.requireNonNull(tier, "tier");
        Objects.requireNonNull(action, "action");
        if (tier == FollowTier.TRAVEL) {
            return false;
        }
        return switch (action) {
            case BREAK_GRASS, CHOP_TREE, MINE_EXPOSED_IRON, MINE_EXPOSED_COAL -> true;
            case WATCH_HIGH_VALUE_ORE, NONE -> false;
        };
    }

    public static double baseChance(int affection) {
        // Affection 45 falls in the 41–60 band and gives 0.30.
        int clamped = Math.max(AffectionState.MIN, Math.min(AffectionState.MAX, affection));
        if (clamped <= 20) return 0.05D;
        if (clamped <= 40) return 0.15D;
        if (clamped <= 60) return 0.30D;
        if (clamped <= 80) return 0.50D;
        return 0.70D;
    }

    public static double chance(int affection, double actionConfidence) {
        double confidence = Math.max(0.0D, Math.min(1.0D, actionConfidence));
        // Affection 70 with confidence 0.5 gives 0.50 × 0.5 = 0.25.
        return baseChance(affection) * confidence;
    }

    public static boolean shouldImitate(FollowTier tier, ObservedPlayerAction action, int affection,
                                        double actionConfidence, double random01) {
        if (!canImitate(tier, action)) {
            return false;
        }
        // Only grass breaking is probabilistic. The other eligible actions always imitate.
        if (action != ObservedPlayerAction.BREAK_GRASS) {
            return true;
        }
        // A roll of 0.2 against a chance of 0.25 imitates, and a roll of 0.25 does not.
        double roll = Math.max(0.0D, Math.min(1.0D, random01));
        return roll < chance(affection, actionConfidence);
    }
}
