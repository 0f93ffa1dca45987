package com.welvaren.mogaiverity.rescue;

/**
 * Chance-based rescue when the player's health drops below a threshold. Pure logic — no
 * Minecraft dependencies.
 *
 * <p>At or below 40% health a rescue roll may be made. The chance scales with Verity's
 * affection from 20% (affection 0) to 80% (affection 100, the cap). A successful roll is
 * followed by a 30s cooldown, and rescue re-arms once health climbs back above 60%.
 */
public final class LowHealthRescuePolicy {
    public static final double TRIGGER_HEALTH_FRACTION = 0.40D;
    public static final double REARM_HEALTH_FRACTION = 0.60D;
    public static final long SUCCESS_COOLDOWN_TICKS = 30L * 20L;
    public static final double MIN_CHANCE = 0.20D;
    public static final double MAX_CHANCE = 0.80D;

    private LowHealthRescuePolicy() {
    }

    /** Rescue chance in [0.2, 0.8] for an affection in [0, 100]. */
    public static double chanceForAffection(int affection) {
        double t = Math.max(0.0D, Math.min(1.0D, affection / 100.0D));
        return MIN_CHANCE + (MAX_CHANCE - MIN_CHANCE) * t;
    }

    public static boolean shouldRoll(
            double healthFraction,
            boolean armed,
            long now,
            long cooldownUntil
    ) {
        return armed && now >= cooldownUntil && healthFraction <= TRIGGER_HEALTH_FRACTION;
    }

    /** True with the affection-scaled chance, given a uniform random roll in [0, 1). */
    public static boolean rollSucceeds(int affection, double randomRoll) {
        return randomRoll >= 0.0D && randomRoll < chanceForAffection(affection);
    }

    public static boolean shouldRearm(double healthFraction) {
        return healthFraction > REARM_HEALTH_FRACTION;
    }
}
